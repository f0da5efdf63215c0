/*
 * Pairs a BackGroundPopUpMenu with a SearchFilterPop on the same parent view so they open and
 * close together, and forwards the filter popup's listener, reset, cache and page calls unchanged.
 * show opens the background before the filter popup, and a tap reported by the background closes
 * both through dismiss.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.brimevia.lib.log.L;

import java.util.Map;

public class SearchFilterPopWindow implements BackGroundPopUpMenu.OnBackGroundClickLisntener{

    private Context mContext;
    private BackGroundPopUpMenu mBackGroundPop;
    private SearchFilterPop mSearchFilterPop;
    private PopupWindow.OnDismissListener listener;
    private View mParent;

    public SearchFilterPopWindow(Context context, View parent){
        this.mContext = context;
        this.mParent = parent;

        mBackGroundPop = new BackGroundPopUpMenu(mContext,mParent);
        mSearchFilterPop = new SearchFilterPop(mContext,mParent);
        // Registering for background clicks is what lets a tap on the background close both
        // windows.
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View childClick) {
        dismiss();
        L.e("onBackGroundClick","onBackGroundClick");
    }

    /**
     * Each window is dismissed only if it is showing, so a closed one is left alone.
     */
    private void dismiss(){
        if(mBackGroundPop.isShowing()){
            mBackGroundPop.dismiss();
        }
        if(mSearchFilterPop.isShowing()){
            mSearchFilterPop.dismiss();
        }
    }

    /**
     * Opens the background first, then the filter popup through showPop, which also decides
     * whether the filter card is visible; each step is skipped if that window is already showing.
     */
    public void show(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.show();
        }
        if(!mSearchFilterPop.isShowing()){
            mSearchFilterPop.showPop();
        }
    }

    public void initSearchFilter(){
        mSearchFilterPop.initSearchFilter();
    }

    public void setCache(int site,String response){
        mSearchFilterPop.setCache(site, response);
    }

    public String getCache(int site){
        return mSearchFilterPop.getCache(site);
    }

    public Map<Integer, String> getCaches(){
        return mSearchFilterPop.getCaches();
    }
    public void setPage(int site,int page){
        mSearchFilterPop.setPage(site, page);
    }

    public int getPage(int site){
        return mSearchFilterPop.getPage(site);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SearchFilterPopWindow setListener(BasePoppuWindow.PopItemListener listener) {
        mSearchFilterPop.setListener(listener);
        return this;
    }


}
