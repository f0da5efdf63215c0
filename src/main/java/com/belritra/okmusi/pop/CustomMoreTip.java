/*
 * Same pairing as CustomDownloadTip, with CustomMorePopUpTip_New as the foreground tip. The
 * constructor creates the transparent background and the tip on the same anchor view and registers
 * this object for background clicks. show opens the background and then the tip when each is not
 * yet showing, and setListener gives both windows the same dismiss callback.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CustomMoreTip implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mParent;

    private BackGroundPopUpMenu mBackGroundPop;
    private CustomMorePopUpTip_New mPopUpTip;

    private PopupWindow.OnDismissListener listener;

    public CustomMoreTip(Context context, View view){
        mContext = context;
        mParent = view;
        mBackGroundPop = new BackGroundPopUpMenu(context, view);
        mPopUpTip = new CustomMorePopUpTip_New(context, view);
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
     * Repeated calls are harmless because each window is shown only when it isn't already on
     * screen.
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
     * Each window receives the listener, so a caller may see it fire once per window that closes.
     */
    public CustomMoreTip setListener(PopupWindow.OnDismissListener listener){
        this.listener = listener;
        mPopUpTip.setOnDismissListener(listener);
        mBackGroundPop.setOnDismissListener(listener);
        return this;
    }
}
