/*
 * Shows a channel page: a header with avatar, name and video count above three tabbed
 * ChannelCommonFragment pages, plus a batch download button tied to the page on screen. The pages
 * are built with indices 0, 1 and 2, and this class implements the three ChannelCommonFragment
 * listener interfaces for header data, a no data signal, and a per index load URL with its
 * download list. Each index has its own URL and list slot; the page callback, the tab listener and
 * the batch callback all show the button only when the relevant slot's list has items. A tap hands
 * the current index's list and URL to IntentHelper.toSearchBatch_New.
 */
package com.belritra.okmusi.view.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.search.adapter.ViewPagerAdapter;
import com.belritra.okmusi.view.search.fragment.channel.ChannelCommonFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class YouTubeChannelFragment extends Fragment implements ChannelCommonFragment.OnChannelHeaderDataListener , ChannelCommonFragment.OnChannelNODataListener , ChannelCommonFragment.OnChannelBatchUrlListener{
    private String searchKeyword = "";
    private ConstraintLayout clChannel;
    private ImageFilterView ifChannelImg;
    private View viewChannel;
    private TextView tvChannelName, tvChannelNum;
    private CustomTextSkinView tvChannelDownload;
    private TabLayout ctChannelTab;
    private ViewPager2 vpChannelContent;
    private ViewPagerAdapter orderManageAdapter;
    private TabLayoutMediator tabLayoutMediator;
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;
    /**
     * Together with isLoadHeardBean, holds the first non-null header received; the flag blocks any
     * later header from replacing it.
     */
    private SearchResults.HeaderBean mHeaderBean = null;
    private boolean isLoadHeardBean = false;
    private SearchWebTitleView mRlDownload;
    private boolean mBelriTraList;
    private FrameLayout mFrameLayout;
    /**
     * Kept in a field so onDestroy can unregister the same instance. On each page change it shows
     * the download button only when the list for that index has items; for example, moving to
     * index 1 while batchShortDownloadList is empty hides it. An index outside 0 to 2 leaves the
     * visibility unchanged.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            switch (position) {
                case 0:
                    if (batchVideoDownloadList.size() > 0) {
                        tvChannelDownload.setVisibility(View.VISIBLE);
                    } else {
                        tvChannelDownload.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (batchShortDownloadList.size() > 0) {
                        tvChannelDownload.setVisibility(View.VISIBLE);
                    } else {
                        tvChannelDownload.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (batchLiveDownloadList.size() > 0) {
                        tvChannelDownload.setVisibility(View.VISIBLE);
                    } else {
                        tvChannelDownload.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * One load URL per page index, 0, 1 and 2 matching the index given to each
     * ChannelCommonFragment; OnChannelBatchUrl overwrites them and the button click reads them.
     */
    private String loadVideoUrl = "";
    private String loadShortUrl = "";
    private String loadLiveUrl = "";
    /**
     * The lists are created once and refilled in place by OnChannelBatchUrl, so these references
     * never change during the fragment's life.
     */
    private List<SearchResultEntity> batchVideoDownloadList = new ArrayList<>();
    private List<SearchResultEntity> batchShortDownloadList = new ArrayList<>();
    private List<SearchResultEntity> batchLiveDownloadList = new ArrayList<>();

    /**
     * Only stores values; initDate passes all four into each ChannelCommonFragment, and
     * searchKeyword also chooses the tab labels and the starting tab.
     */
    public YouTubeChannelFragment(String searchKeyword, SearchWebTitleView mRlDownload,boolean mBelriTraList,FrameLayout frameLayout) {
        this.searchKeyword = searchKeyword;
        this.mRlDownload = mRlDownload;
        this.mBelriTraList = mBelriTraList;
        this.mFrameLayout = frameLayout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtubechannel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initViewPager and initListener use the bound views, and
        // initDate must fill the lists before the adapter and tab labels read them.
        initView(view);
        initDate();
        initViewPager();
        initListener();
    }

    private void initView(View view) {
        clChannel = view.findViewById(R.id.cl_channel);
        ifChannelImg = view.findViewById(R.id.if_channel_img);
        viewChannel = view.findViewById(R.id.view_channel);
        tvChannelName = view.findViewById(R.id.tv_channel_name);
        tvChannelNum = view.findViewById(R.id.tv_channel_num);
        tvChannelDownload = view.findViewById(R.id.tv_channel_download);
        ctChannelTab = view.findViewById(R.id.ct_channel_tab);
        vpChannelContent = view.findViewById(R.id.vp_channel_content);
    }

    private void initDate() {
        titleList = new ArrayList<>();
        // Keywords containing "tiktok.com" get the videos, like and favorites labels; any other
        // keyword gets videos, shorts and live.
        if (searchKeyword.contains("tiktok.com")) {
            titleList.add(getString(R.string.videos));
            titleList.add(getString(R.string.like));
            titleList.add(getString(R.string.favorites));
        } else {
            titleList.add(getString(R.string.videos));
            titleList.add(getString(R.string.shorts));
            titleList.add(getString(R.string.live));
        }

        fragmentList = new ArrayList<>();
        // The three pages differ only in the index passed last, which is also the position of
        // their title in titleList and of their slot in the URL and list fields.
        fragmentList.add(new ChannelCommonFragment(searchKeyword, mRlDownload,mBelriTraList,mFrameLayout,0));
        fragmentList.add(new ChannelCommonFragment(searchKeyword, mRlDownload,mBelriTraList,mFrameLayout,1));
        fragmentList.add(new ChannelCommonFragment(searchKeyword, mRlDownload,mBelriTraList,mFrameLayout,2));

    }

    private void initViewPager() {
        orderManageAdapter = new ViewPagerAdapter(getChildFragmentManager(), getLifecycle(), fragmentList);
        vpChannelContent.setOffscreenPageLimit(fragmentList.size());
        vpChannelContent.setAdapter(orderManageAdapter);
        vpChannelContent.setUserInputEnabled(false);
        // The initial tab follows the suffix of the channel URL
        int currentTab = 2;
        // For example, a keyword ending in "/shorts" opens index 1, while one ending in "/shorts/"
        // matches no suffix and falls back to index 0; a "tiktok.com" keyword ending in "/like"
        // also opens index 1.
        if (searchKeyword.contains("tiktok.com")) {
            if (searchKeyword.endsWith("/videos")) {
                currentTab = 0;
            } else if (searchKeyword.endsWith("/like")) {
                currentTab = 1;
            } else if (searchKeyword.endsWith("/favorites")) {
                currentTab = 2;
            } else {
                currentTab = 0;
            }
        } else {
            if (searchKeyword.endsWith("/videos")) {
                currentTab = 0;
            } else if (searchKeyword.endsWith("/shorts")) {
                currentTab = 1;
            } else if (searchKeyword.endsWith("/streams")) {
                currentTab = 2;
            } else {
                currentTab = 0;
            }
        }
        // Set before the mediator attaches, so attach() selects the tab at currentTab rather than
        // the first tab.
        vpChannelContent.setCurrentItem(currentTab, false);
        ctChannelTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutMediator = new TabLayoutMediator(ctChannelTab, vpChannelContent, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titleList.get(position));
            }
        });
        tabLayoutMediator.attach();

        // Both values read the same dimension; horizontalPadding becomes each tab view's left
        // padding and verticalPadding its right, while top and bottom are copied from the custom
        // view.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.dp4);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.dp4);

        // Runs after attach(), since the tabs exist only once the mediator has created them; every
        // tab gets the custom_tab_channel layout, its title from titleList at the same index, and
        // the unselected style (grey background, dark text).
        for (int i = 0; i < ctChannelTab.getTabCount(); i++) {
            TabLayout.Tab tab = ctChannelTab.getTabAt(i);
            if (tab != null) {
                View customView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_channel, null);
                TextView textView = customView.findViewById(R.id.tv_tab_channel_title);
                textView.setText(titleList.get(i));
                textView.setBackgroundResource(R.drawable.f1f4f8_radius8_bg);
                textView.setTextColor(getContext().getResources().getColor(R.color.color_5c5c5c));
                tab.setCustomView(customView);
                tab.view.setPadding(horizontalPadding, customView.getPaddingTop(), verticalPadding, customView.getPaddingBottom());
            }
        }

        // The initial tab was selected during attach(), before the listener below was added, so
        // its selected style (blue background, white text) has to be applied here by hand.
        TabLayout.Tab tabAt = ctChannelTab.getTabAt(currentTab);
        if (tabAt != null) {
            View customView = tabAt.getCustomView();
            if (customView != null) {
                TextView textView = customView.findViewById(R.id.tv_tab_channel_title);
                textView.setBackgroundResource(R.drawable.blue_radius8_bg);
                textView.setTextColor(getContext().getResources().getColor(R.color.fousWhite));
            }
        }

        // Swaps each tab's custom view between the selected and unselected styles, and on
        // selection reads the pager's current index to decide whether the download button shows.
        ctChannelTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.tv_tab_channel_title);
                    textView.setBackgroundResource(R.drawable.blue_radius8_bg);
                    textView.setTextColor(getContext().getResources().getColor(R.color.fousWhite));
                }
                // Same index to list mapping as in pageChangeCallback: the button is visible only
                // when the slot for this index has at least one item.
                int currentPosition = vpChannelContent.getCurrentItem();
                switch (currentPosition) {
                    case 0:
                        if (batchVideoDownloadList.size() > 0) {
                            tvChannelDownload.setVisibility(View.VISIBLE);
                        } else {
                            tvChannelDownload.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (batchShortDownloadList.size() > 0) {
                            tvChannelDownload.setVisibility(View.VISIBLE);
                        } else {
                            tvChannelDownload.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (batchLiveDownloadList.size() > 0) {
                            tvChannelDownload.setVisibility(View.VISIBLE);
                        } else {
                            tvChannelDownload.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.tv_tab_channel_title);
                    textView.setBackgroundResource(R.drawable.f1f4f8_radius8_bg);
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_5c5c5c));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        vpChannelContent.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * A tap on the download button acts only when the current index's list is non-empty, so an
     * empty slot makes the tap do nothing.
     */
    private void initListener() {
        tvChannelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = vpChannelContent.getCurrentItem();
                switch (currentPosition) {
                    case 0:
                        if (batchVideoDownloadList.size() > 0) {
                            // The fourth argument is true only when the slot's load URL is
                            // non-empty; "1" is passed as given for all three indices.
                            IntentHelper.toSearchBatch_New(getActivity(), batchVideoDownloadList, loadVideoUrl, !TextUtils.isEmpty(loadVideoUrl), "1");
                        }
                        break;
                    case 1:
                        if (batchShortDownloadList.size() > 0) {
                            IntentHelper.toSearchBatch_New(getActivity(), batchShortDownloadList, loadShortUrl, !TextUtils.isEmpty(loadShortUrl), "1");
                        }
                        break;
                    case 2:
                        if (batchLiveDownloadList.size() > 0) {
                            IntentHelper.toSearchBatch_New(getActivity(), batchLiveDownloadList, loadLiveUrl, !TextUtils.isEmpty(loadLiveUrl), "1");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
        }
        // Removes the callback registered at the end of initViewPager, using the same field
        // instance.
        vpChannelContent.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Takes only the first non-null header: it shows the download button, fills the name and
     * count, sets the latch so later headers are ignored, and loads the first cover URL into the
     * avatar with ic_channel_default_avatar passed for both drawable arguments. With no cover
     * entries the avatar is left as it is.
     */
    @Override
    public void OnChannelHeaderData(SearchResults.HeaderBean headerBean) {
        if (headerBean != null && !isLoadHeardBean) {
            tvChannelDownload.setVisibility(View.VISIBLE);
            isLoadHeardBean = true;
            mHeaderBean = headerBean;
            tvChannelName.setText(headerBean.getTitle());
            // For example, a videoCount of 42 gives "42 " followed by the videos string resource.
            tvChannelNum.setText(mHeaderBean.getVideoCount() + " " + getString(R.string.videos));
            if (mHeaderBean != null && mHeaderBean.getCover() != null && mHeaderBean.getCover().size() > 0) {
                PicassoUtils.loadImage(getContext(), mHeaderBean.getCover().get(0).getUrl(), ifChannelImg, R.drawable.ic_channel_default_avatar, R.drawable.ic_channel_default_avatar);
            }
        }
    }

    /**
     * When a page reports no data, keywords containing "tiktok.com" keep the header and tab strip
     * visible, while any other keyword hides both and leaves only the pager.
     */
    @Override
    public void OnChannelNOData() {
        if (searchKeyword.contains("tiktok.com")) {
            clChannel.setVisibility(View.VISIBLE);
            ctChannelTab.setVisibility(View.VISIBLE);
        } else {
            clChannel.setVisibility(View.GONE);
            ctChannelTab.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the slot for the reported index instead of appending to it: the URL is overwritten
     * and the list cleared and refilled, so a second report for index 1 with 3 items leaves
     * exactly those 3. The button visibility then follows that slot's size, and an index outside 0
     * to 2 is only logged.
     */
    @Override
    public void OnChannelBatchUrl(int type, String loadUrl, List<SearchResultEntity> batchDownloadList) {
        Log.d("YouTubeChannelFragment", "OnChannelBatchUrl: "+type);
        Log.d("YouTubeChannelFragment", "OnChannelBatchUrl: "+loadUrl);
        Log.d("YouTubeChannelFragment", "OnChannelBatchUrl: "+batchDownloadList.size());
        switch (type) {
            case 0:
                loadVideoUrl = loadUrl;
                // The list is cleared and refilled rather than reassigned, so the same list object
                // keeps serving the page callback and the click handler.
                batchVideoDownloadList.clear();
                batchVideoDownloadList.addAll(batchDownloadList);
                if (batchVideoDownloadList.size() > 0) {
                    tvChannelDownload.setVisibility(View.VISIBLE);
                } else {
                    tvChannelDownload.setVisibility(View.GONE);
                }
                break;
            case 1:
                loadShortUrl = loadUrl;
                batchShortDownloadList.clear();
                batchShortDownloadList.addAll(batchDownloadList);
                if (batchShortDownloadList.size() > 0) {
                    tvChannelDownload.setVisibility(View.VISIBLE);
                } else {
                    tvChannelDownload.setVisibility(View.GONE);
                }
                break;
            case 2:
                loadLiveUrl = loadUrl;
                batchLiveDownloadList.clear();
                batchLiveDownloadList.addAll(batchDownloadList);
                if (batchLiveDownloadList.size() > 0) {
                    tvChannelDownload.setVisibility(View.VISIBLE);
                } else {
                    tvChannelDownload.setVisibility(View.GONE);
                }
                break;
        }
    }
}
