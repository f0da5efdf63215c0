/*
 * Shows a bottom sheet that lists sites in a three-column grid, with a search box that filters
 * them as the user types. A tapped site is reported, together with the search field, to the
 * registered listener. initView builds the adapter before calling setSitesData, which needs it to
 * load the full list and attach the filter watcher. The listener is dropped in onDestroyView.
 */
package com.belritra.okmusi.dialog;

import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.manager.CustomGridLayoutManager;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.dialog.adapter.SearchSiteAdapter;
import com.belritra.okmusi.dialog.bottom.BaseBottomSheetFragment;
import com.belritra.okmusi.entity.MoreSiteEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.tcking.viewquery.ViewQuery;

import java.util.ArrayList;
import java.util.List;

public class SearchSiteFragmentDialog extends BaseBottomSheetFragment {
    /**
     * Full, unfiltered site list given at construction; each filter pass reads from it and never
     * changes it.
     */
    private final List<MoreSiteEntity.SitesBean> mSitesBean;

    private CustomEditText etSearchSite;
    private SearchSiteAdapter searchSiteAdapter;

    private RecyclerView rvSearchSite;

    private OnSearchSiteKeyListener mListener;

    public interface OnSearchSiteKeyListener {
        void onConfirm(MoreSiteEntity.SitesBean sitesBean, CustomEditText editText);
    }


    public SearchSiteFragmentDialog(List<MoreSiteEntity.SitesBean> mSitesBean) {
        this.mSitesBean = mSitesBean;
    }


    @Override
    protected int initLayout() {
        return R.layout.layout_search_site_new;
    }


    @Override
    protected void initView(View view) {
        etSearchSite = view.findViewById(R.id.et_search_site);
        rvSearchSite = view.findViewById(R.id.rv_search_site);
        initAdapter();
        setSitesData();
    }

    private void initAdapter() {
        searchSiteAdapter = new SearchSiteAdapter(R.layout.item_search_site, getContext());
        // Three columns per row.
        rvSearchSite.setLayoutManager(new CustomGridLayoutManager(getContext(), 3));
        rvSearchSite.setAdapter(searchSiteAdapter);
        searchSiteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the adapter, so a position in the filtered grid maps to
                // the filtered list, not to mSitesBean.
                MoreSiteEntity.SitesBean sitesBean = searchSiteAdapter.getItem(position);
                if (mListener != null) {
                    mListener.onConfirm(sitesBean, etSearchSite);
                }
            }
        });
    }

    private View getEmptyDataView() {
        View notDataView = getLayoutInflater().inflate(R.layout.item_empty_view, rvSearchSite, false);
        return notDataView;
    }


    public void setOnSearchSiteKeyListener(OnSearchSiteKeyListener listener) {
        mListener = listener;
    }

    public void setSitesData(){
        // A single list is reused for every filter pass; it is cleared and refilled rather than
        // recreated.
        List<MoreSiteEntity.SitesBean> searchSite = new ArrayList<>();
        // The full list is shown until the first text change.
        searchSiteAdapter.setNewData(mSitesBean);
        etSearchSite.addTextChangedListener(new ViewQuery.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchSite.clear();
                for (MoreSiteEntity.SitesBean sitesBean : mSitesBean) {
                    // A case-insensitive substring test on the trimmed query: " Rock " becomes
                    // "rock" and keeps "RockRadio". An empty or blank query keeps every site,
                    // because every string contains the empty string.
                    if (sitesBean.getName().toLowerCase().contains(s.toString().trim().toLowerCase())){
                        searchSite.add(sitesBean);
                    }
                }
                searchSiteAdapter.setNewData(searchSite);
                // When nothing matches, the empty-state layout is inflated and set as the
                // adapter's empty view.
                if (searchSiteAdapter.getData() == null || searchSiteAdapter.getData().size() == 0){
                    searchSiteAdapter.setEmptyView(getEmptyDataView());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the host's listener once the sheet's view is gone.
        mListener = null;
    }



}
