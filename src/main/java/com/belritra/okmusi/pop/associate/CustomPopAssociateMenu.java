/*
 * Pairs a background pop with the suggestion list so that both open and close together. show opens
 * the background before the list, so the list window is added after it. A tap on the background
 * reaches onBackGroundClick and closes both. The other methods chain calls through to the list
 * pop; addData here always replaces the rows.
 */
package com.belritra.okmusi.pop.associate;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.okmusi.pop.BackGroundPopUpMenu;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;

import java.util.List;

/**
 * 下拉列表
 */
public class CustomPopAssociateMenu implements BackGroundPopUpMenu.OnBackGroundClickLisntener{
    private Context mContext;
    private CustomPopAssociate mPopMenu;
    private BackGroundPopUpMenu mBackGroundPop;

    private View mParent;
    private PopupWindow.OnDismissListener listener;

    public CustomPopAssociateMenu(Context context, View view) {
        mContext = context;
        mParent = view;

        mBackGroundPop = new BackGroundPopUpMenu(context, view);
        mPopMenu = new CustomPopAssociate(context, view);
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View view) {
        dismiss();
    }

    /**
     * Each pop is checked separately, so closing works even when only one of them is still open.
     */
    private void dismiss() {
        if (mBackGroundPop.isShowing()) {
            mBackGroundPop.dismiss();
        }
        if (mPopMenu.isShowing()) {
            mPopMenu.dismiss();
        }
    }

    public void show() {
        if (!mBackGroundPop.isShowing()) {
            mBackGroundPop.show();
        }
        if (!mPopMenu.isShowing()) {
            mPopMenu.show();
        }
    }

    public CustomPopAssociateMenu addData(List<String> list){
        // Always clears first, so each call replaces the suggestions rather than appending to
        // them.
        mPopMenu.addData(list, true);
        return this;
    }

    public CustomPopAssociateMenu maxWidth(int width) {
        mPopMenu.setMaxWidth( width);
        return this;
    }


    public CustomPopAssociateMenu setPopUpBackground(int bgRes) {
        mPopMenu.setPopUpBackground(bgRes);
        return this;
    }
    public CustomPopAssociateMenu setKeyWord(String key) {
        mPopMenu.setKeyWord(key);
        return this;
    }

    public CustomPopAssociateMenu setListener(BasePoppuWindow.PopItemListener listener) {
        mPopMenu.setListener(listener);
        return this;
    }

    /**
     * The same listener goes to both windows, so it runs once for each window that gets dismissed,
     * which means up to twice per close.
     */
    public CustomPopAssociateMenu setListener(PopupWindow.OnDismissListener dismissListener) {
        listener = dismissListener;
        mPopMenu.setOnDismissListener(dismissListener);
        mBackGroundPop.setOnDismissListener(listener);
        return this;
    }




}
