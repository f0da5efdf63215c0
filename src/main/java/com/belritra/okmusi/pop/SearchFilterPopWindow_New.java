/*
 * Pairs a BackGroundPopUpMenu with a SearchFilterPop_New on one parent view so both open and close
 * together, and passes fit label data and a label listener through to the filter popup. A tap on
 * the background dismisses both.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;

import com.belritra.okmusi.entity.SearchResults;

import java.util.List;

public class SearchFilterPopWindow_New implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mViewParent;
    private BackGroundPopUpMenu mBackGroundPop;
    private SearchFilterPop_New mSearchFilterPop;

    public SearchFilterPopWindow_New(Context context, View mParent) {
        mContext = context;
        mViewParent = mParent;
        mBackGroundPop = new BackGroundPopUpMenu(mContext, mViewParent);
        mSearchFilterPop = new SearchFilterPop_New(mContext, mViewParent);
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View childClick) {
        dismiss();
    }

    /**
     * Each window is dismissed only if it is showing.
     */
    private void dismiss() {
        if (mBackGroundPop.isShowing()){
            mBackGroundPop.dismiss();
        }

        if (mSearchFilterPop.isShowing()){
            mSearchFilterPop.dismiss();
        }
    }

    /**
     * Opens the background before the filter popup; each step is skipped if that window is already
     * showing.
     */
    public void show() {
        if (!mBackGroundPop.isShowing()){
            mBackGroundPop.show();
        }

        if (!mSearchFilterPop.isShowing()){
            mSearchFilterPop.showPop();
        }
    }


    /**
     * Hands the list straight to SearchFilterPop_New.setFitLabelDate.
     */
    public void setFitLabelPopDate(List<SearchResults.FitBean> fitBeanList) {
        mSearchFilterPop.setFitLabelDate(fitBeanList);
    }

    /**
     * Returns this for chaining.
     */
    public SearchFilterPopWindow_New setOnSearchFilterLabelListener(SearchFilterPopWindow_New.OnSearchFilterLabelListener onSearchFilterLabelListener) {

        mSearchFilterPop.setListener(onSearchFilterLabelListener);

        return this;
    }

    /**
     * Callback type that this wrapper passes to SearchFilterPop_New; it receives a search string
     * and an isRemoteSearch flag.
     */
    public interface OnSearchFilterLabelListener {
        void onSearchFilterLabel(String searchStr,boolean isRemoteSearch);
    }

}
