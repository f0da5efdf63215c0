/*
 * Wraps CustomPopSubtitle with a transparent full-screen BackGroundPopUpMenu on the same anchor
 * view, so a tap on the background closes both windows. Data, width and listeners are set through
 * chained calls that forward to the subtitle popup. show brings up the background and then the
 * list, each only if it is not already on screen.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;

import java.util.List;

public class CustomPopSubtitleMenu implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mParent;

    private BackGroundPopUpMenu mBackGroundPop;
    private CustomPopSubtitle mPopMenu;

    private PopupWindow.OnDismissListener listener;
    public CustomPopSubtitleMenu(Context context, View view){
        mContext = context;
        mParent = view;
        mBackGroundPop = new BackGroundPopUpMenu(context, view);
        mPopMenu = new CustomPopSubtitle(context, view);
        mBackGroundPop.setListener(this);
    }

    @Override
    public void onBackGroundClick(View view) {
        // A background tap closes the list as well, even though the list also dismisses itself on
        // its own frame and row clicks.
        dismiss();
    }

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

    public CustomPopSubtitleMenu addData(List<OriginDownloadData.DataBean.SubtitlesBean> list) {
        // Always passes true, so each call replaces the previous entries instead of appending to
        // them.
        mPopMenu.addData(list, true);
        return this;
    }

    /**
     * Forwards the pixel cap to the subtitle popup's RecyclerView.
     */
    public CustomPopSubtitleMenu maxWidth(int maxWidth) {
        mPopMenu.setMaxWidth(maxWidth);
        return this;
    }

    public CustomPopSubtitleMenu setPopUpBackground(int resourceId) {
        mPopMenu.setPopUpBackground(resourceId);
        return this;
    }



    /**
     * Overloaded by parameter type with the dismiss-listener version below, so a bare null
     * argument would be ambiguous and needs a cast.
     */
    public CustomPopSubtitleMenu setListener(BasePoppuWindow.PopItemListener listener) {
        mPopMenu.setListener(listener);
        return this;
    }

    /**
     * Given to both windows, so it may run once for each of them when they close.
     */
    public CustomPopSubtitleMenu setListener(PopupWindow.OnDismissListener listener){
        this.listener = listener;
        mPopMenu.setOnDismissListener(listener);
        mBackGroundPop.setOnDismissListener(listener);
        return this;
    }

}
