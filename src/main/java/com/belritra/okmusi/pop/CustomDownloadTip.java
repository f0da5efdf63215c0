/*
 * Pairs a transparent BackGroundPopUpMenu with a CustomDownloadPopUpTip_New, both anchored to the
 * same view, so they can be shown and given a dismiss callback together. The constructor builds
 * both windows and registers this object as the background's click listener. show brings up the
 * background and then the tip, skipping each one that is already on screen.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CustomDownloadTip implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mParent;

    private BackGroundPopUpMenu mBackGroundPop;
    private CustomDownloadPopUpTip_New mPopUpTip;

    private PopupWindow.OnDismissListener listener;

    public CustomDownloadTip(Context context, View view){
        mContext = context;
        mParent = view;
        mBackGroundPop = new BackGroundPopUpMenu(context, view);
        mPopUpTip = new CustomDownloadPopUpTip_New(context, view);
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View view) {
    }


    private void dismiss(){
        if(mBackGroundPop.isShowing()){
            mBackGroundPop.dismiss();
        }
        if(mPopUpTip.isShowing()){
            mPopUpTip.dismiss();
        }
    }

    /**
     * The background is handled before the tip, and the isShowing checks keep repeated calls from
     * re-showing a window that is already up.
     */
    public void show(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.show();
        }
        if(!mPopUpTip.isShowing()){
            mPopUpTip.show();
        }
    }

    /**
     * The same dismiss listener goes to both windows, so it can run once for each window that
     * closes. Returns this for chaining.
     */
    public CustomDownloadTip setListener(PopupWindow.OnDismissListener listener){
        this.listener = listener;
        mPopUpTip.setOnDismissListener(listener);
        mBackGroundPop.setOnDismissListener(listener);
        return this;
    }
}
