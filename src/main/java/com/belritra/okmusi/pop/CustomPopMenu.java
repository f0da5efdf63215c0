/*
 * Builds a popup menu from a transparent full-screen BackGroundPopUpMenu and a CustomPopUpMenu
 * that share one anchor view; a tap on the background closes both. The fluent setters only forward
 * to the menu window, so items, item listener, background, width and text colour can be chained
 * before show. show and the private dismiss each skip any window that is already in the wanted
 * state.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;

import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;

public class CustomPopMenu implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mParent;

    private BackGroundPopUpMenu mBackGroundPop;
    private CustomPopUpMenu mPopMenu;


    public CustomPopMenu(Context context, View view){
        mContext = context;
        mParent = view;
        mBackGroundPop = new BackGroundPopUpMenu(context, view);
        mPopMenu = new CustomPopUpMenu(context, view);
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View view) {
        // Any background tap closes the menu together with the background.
        dismiss();
    }


    /**
     * Each window is checked separately, so calling this when only one window is showing still
     * closes that one.
     */
    private void dismiss(){
        if(mBackGroundPop.isShowing()){
            mBackGroundPop.dismiss();
        }
        if(mPopMenu.isShowing()){
            mPopMenu.dismiss();
        }
    }

    public void show(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.show();
        }
        if(!mPopMenu.isShowing()){
            mPopMenu.show();
        }
    }

    /**
     * Items are passed to the menu unchanged; whether repeats or nulls are kept is up to
     * CustomPopUpMenu.
     */
    public CustomPopMenu addItem(PopMenuItem item) {
        mPopMenu.addItem(item);
        return this;
    }


    public CustomPopMenu setListener(BasePoppuWindow.PopItemListener listener) {
        mPopMenu.setListener(listener);
        return this;
    }

    /**
     * Takes a resource id rather than a colour; it is forwarded to the menu's background.
     */
    public CustomPopMenu setPopUpBackground(int resourceId) {
        mPopMenu.setPopUpBackground(resourceId);
        return this;
    }


    public CustomPopMenu setPopUpWidth(int width) {
        mPopMenu.setPopUpWidth(width);
        return this;
    }

    public CustomPopMenu setPopUpTextColor(@ColorInt int textColor) {
        mPopMenu.setPopUpTextColor(textColor);
        return this;
    }
}
