/*
 * Shows keyword search results as three tabbed pages (music, videos, shorts) in a ViewPager2, and
 * offers a label filter popup for the videos page. onViewCreated runs a fixed sequence: bind the
 * views, build the parallel title and page lists, wire the pager to the tab strip, then register
 * the page listener that shows or hides the filter button. The keyword, title view and frame
 * layout given to the constructor are passed unchanged to each page fragment. A label picked in
 * the popup is sent back down into the video page through its receive method.
 */
package com.belritra.okmusi.view.search.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.pop.SearchFilterPopWindow_New;
import com.belritra.okmusi.view.search.adapter.ViewPagerAdapter;
import com.belritra.okmusi.view.search.fragment.keyword.KeyMusicFragment;
import com.belritra.okmusi.view.search.fragment.keyword.KeyShortFragment;
import com.belritra.okmusi.view.search.fragment.keyword.KeyVideoFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class KeyWordFragment extends Fragment {
    private String searchKeyword = "";
    private SearchWebTitleView mRlDownload;
    private boolean mBelriTraList;
    private FrameLayout associateFrameLayout;
    private LinearLayout llKeywordTop;
    private TabLayout ctSearchTab;
    private TextView tvFilerLine;
    private ImageView ivFilerSelect;
    private RelativeLayout tvFilerSelect;
    private ViewPager2 vpContent;
    private ViewPagerAdapter orderManageAdapter;
    private TabLayoutMediator tabLayoutMediator;
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;
    private TextView tvPopLine;

    /**
     * Only stores values; no view exists yet, and initDate later passes searchKeyword, mRlDownload
     * and associateFrameLayout into each page fragment.
     */
    public KeyWordFragment(String searchKeyword, SearchWebTitleView mRlDownload, boolean mBelriTraList, FrameLayout associateFrameLayout) {
        this.searchKeyword = searchKeyword;
        this.mRlDownload = mRlDownload;
        this.mBelriTraList = mBelriTraList;
        this.associateFrameLayout = associateFrameLayout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keyword, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order is required: initView binds vpContent and ctSearchTab before initViewPager
        // uses them, and initDate fills fragmentList and titleList before the adapter and the tab
        // labels read them.
        initView(view);
        initDate();
        initViewPager();
        setupPageChangeListener();
        // tvFilerSelect is only bound in initView above, so the click listener must come after it.
        tvFilerSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPop();
            }
        });
    }

    private void initView(View view) {
        llKeywordTop = view.findViewById(R.id.ll_keyword_top);
        ctSearchTab = view.findViewById(R.id.ct_search_tab);
        tvFilerLine = view.findViewById(R.id.tv_filer_line);
        tvFilerSelect = view.findViewById(R.id.tv_filer_select);
        ivFilerSelect = view.findViewById(R.id.iv_filer_select);
        vpContent = view.findViewById(R.id.vp_content);
        tvPopLine = view.findViewById(R.id.tv_pop_line);
    }

    /**
     * The two lists are parallel and their indices must stay aligned: 0 is music, 1 videos, 2
     * shorts, because the tab strategy reads titleList at the same position the adapter uses for
     * fragmentList.
     */
    private void initDate() {
        titleList = new ArrayList<>();
        titleList.add(getString(R.string.yt_music));
        titleList.add(getString(R.string.videos));
        titleList.add(getString(R.string.shorts));

        fragmentList = new ArrayList<>();
        fragmentList.add(new KeyMusicFragment(searchKeyword, mRlDownload,associateFrameLayout));
        fragmentList.add(new KeyVideoFragment(searchKeyword, mRlDownload,associateFrameLayout));
        fragmentList.add(new KeyShortFragment(searchKeyword, mRlDownload,associateFrameLayout));
    }

    private void initViewPager() {
        orderManageAdapter = new ViewPagerAdapter(getChildFragmentManager(), getLifecycle(), fragmentList);
        // With the limit equal to the page count (3), every page stays within the retained range
        // from any position, so changing tabs does not rebuild a page.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        vpContent.setAdapter(orderManageAdapter);
        // Swiping is off, so the page changes only through the tabs or setCurrentItem.
        vpContent.setUserInputEnabled(false);
        // Index 1 is the videos page; setting it before the mediator attaches lets attach() select
        // the matching tab instead of the first one.
        vpContent.setCurrentItem(1,false);
        ctSearchTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutMediator = new TabLayoutMediator(ctSearchTab, vpContent, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titleList.get(position));
            }
        });
        // attach() creates one tab per adapter item, labels each through onConfigureTab, and keeps
        // tab selection and pager position in step; onDestroy reverses this with detach().
        tabLayoutMediator.attach();
    }

    private void setupPageChangeListener() {
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The filter button is only shown on the videos page
                if (position == 1) {
                   tvFilerSelect.setVisibility(View.VISIBLE);
                } else {
                    tvFilerSelect.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up the page by the pager's current index, and acts only when that page is the
     * KeyVideoFragment (index 1); any other page makes the tap do nothing.
     */
    private void showFilterPop(){
        int currentPosition = vpContent.getCurrentItem();
        Fragment currentFragment = fragmentList.get(currentPosition);
        if (currentFragment instanceof KeyVideoFragment) {
            List fitLabelBeanList = ((KeyVideoFragment) currentFragment).provideFitBeanToKeyWord();
            Log.d("KeyWordFragment", "showFilterPop: "+fitLabelBeanList.size());
            // A null or empty label list leaves nothing to filter, so no popup is built.
            if (fitLabelBeanList!=null&&fitLabelBeanList.size()>0){
                SearchFilterPopWindow_New searchFilterPopWindowNew = new SearchFilterPopWindow_New(getContext(),tvPopLine);
                searchFilterPopWindowNew.setFitLabelPopDate(fitLabelBeanList);
                searchFilterPopWindowNew.setOnSearchFilterLabelListener(new SearchFilterPopWindow_New.OnSearchFilterLabelListener() {
                    @Override
                    public void onSearchFilterLabel(String fitLabel, boolean labelFilter) {
                        // currentFragment is captured when the popup opens, so the choice always
                        // goes to that video page; a chosen label is passed through, while
                        // clearing the filter (labelFilter false) sends an empty string.
                        if (labelFilter) {
                            ((KeyVideoFragment) currentFragment).receiveSearchFilterDataFromKeyWord(fitLabel);
                        }else {
                            ((KeyVideoFragment) currentFragment).receiveSearchFilterDataFromKeyWord("");
                        }
                    }
                });
                searchFilterPopWindowNew.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The mediator is only created in initViewPager, so this check covers a fragment destroyed
        // before its view was built.
        if(tabLayoutMediator != null){
            tabLayoutMediator.detach();
        }
    }
}
