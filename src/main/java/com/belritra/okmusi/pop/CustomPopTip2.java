/*
 * Pairs a full-screen background popup with a bubble tip popup, and shows, configures and
 * dismisses the two together. The constructor builds both windows on the same parent view and
 * registers itself as the background's click listener, so a tap on the background arrives at
 * onBackGroundClick. Whether that tap closes anything depends on the tip's canDismiss flag. The
 * timed show methods raise the flag when their 3-second timer finishes, while the distance-based
 * ones raise it at once. The setters forward to the tip and return this for chaining.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.brimevia.lib.log.L;

public class CustomPopTip2 implements BackGroundPopUpMenu.OnBackGroundClickLisntener{


    private View mParent;

    private Context mContext;

    private PopupWindow.OnDismissListener listener;
    //兼容listener
    private BasePoppuWindow.PopItemListener popItemListener;

    private CustomPopUpTip2 mPopUpTip;

    private BackGroundPopUpMenu mBackGroundPop;

    public CustomPopTip2(Context context, View parentView) {

        mContext = context;
        mParent = parentView;

        mBackGroundPop = new BackGroundPopUpMenu(context,parentView);
        mPopUpTip = new CustomPopUpTip2(context,parentView);

        mBackGroundPop.setListener(this);

        // The background window is neither outside-touchable nor focusable, so outside touches are
        // not used to close it here; closing is routed through onBackGroundClick instead.
        mBackGroundPop.setOutsideTouchable(false);
        mBackGroundPop.setFocusable(false);
    }


    @Override
    public void onBackGroundClick(View view) {
        // Background taps are ignored until the tip allows dismissal, which for the timed show
        // methods is 3 seconds after showing.
        if(!mPopUpTip.isCanDismiss()){
            return;
        }
        // Both flags are lowered before closing, so after this dismissal the tip stays
        // non-dismissable until a later show method raises the flag again.
        mPopUpTip.setCanDismiss(false);
        mBackGroundPop.setCanDismiss(false);
        dismiss();
        L.e("onBackGroundClick","onBackGroundClick");
    }

    /**
     * Each window is dismissed only if it is showing, so calling this twice, or after one window
     * has already closed, does nothing for the closed one.
     */
    public void dismiss(){
        if(mBackGroundPop.isShowing()){
            mBackGroundPop.dismiss();
        }

        if(mPopUpTip.isShowing()){
            mPopUpTip.dismiss();
        }
    }

    /**
     * Shows the background first and then the tip, and leaves canDismiss as it is, unlike the
     * other show methods.
     */
    public void show(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.show();
        }

        if(!mPopUpTip.isShowing()){
            mPopUpTip.show();
        }
    }

    public void showCustomPopTip(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }

        if(!mPopUpTip.isShowing()){
            // The timer finishes after 3000 ms, and its ticks every 1000 ms are ignored. Only then
            // can a background tap close both windows. The tip's show(CountDownTimer) starts it.
            mPopUpTip.show(new CountDownTimer(3000,1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    mPopUpTip.setCanDismiss(true);
                }
            });
        }
    }

    /**
     * Shows the tip through show3 with a top-right leg and allows dismissal at once. The flag is
     * raised even when the tip was already showing.
     */
    public void showCustomPopTipWithoutTimer(float distance){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }

        if(!mPopUpTip.isShowing()){
            mPopUpTip.show3(false,distance);
        }
        mPopUpTip.setCanDismiss(true);
    }

    /**
     * Same as showCustomPopTipWithoutTimer, but uses the show3(float) variant, which always
     * centers the position calculation and draws a bottom-right leg.
     */
    public void showCustomPopTipWithDistance(float distance){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }

        if(!mPopUpTip.isShowing()){
            mPopUpTip.show3(distance);
        }
        mPopUpTip.setCanDismiss(true);
    }

    /**
     * Same as showCustomPopTip, but positions the tip through show2, which uses a different
     * position helper and a 5-pixel downward shift.
     */
    public void showCustomPopTip2(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }

        if(!mPopUpTip.isShowing()){
            mPopUpTip.show2(new CountDownTimer(3000,1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    mPopUpTip.setCanDismiss(true);
                }
            });
        }
    }

    public CustomPopTip2 setTip(CharSequence tip){
        mPopUpTip.setTip(tip);
        return this;
    }
    public CustomPopTip2 setTipColor(int color){
        mPopUpTip.setTipColor(color);
        return this;
    }
    public CustomPopTip2 setBubbleBgColor(int color){
        mPopUpTip.setBubbleBgColor(color);
        return this;
    }

    public CustomPopTip2 center(boolean center){
        mPopUpTip.centerTip(center);
        return this;
    }

    public CustomPopTip2 offsetx(int offsetX){
        mPopUpTip.offsetX(offsetX);
        return this;
    }

    public CustomPopTip2 offsetY(int offsetY){
        mPopUpTip.offsetY(offsetY);
        return this;
    }

    public CustomPopTip2 interval(boolean start){
        mPopUpTip.interval(start);
        return this;
    }


    /**
     * The same dismiss listener goes to both windows, so a full dismiss can report once for each
     * window that was showing.
     */
    public CustomPopTip2 setListener(PopupWindow.OnDismissListener listener) {
        this.listener = listener;
        mPopUpTip.setOnDismissListener(listener);
        mBackGroundPop.setOnDismissListener(listener);
        return this;
    }



    /**
     * The tip reports a bubble tap as onPopItemSelect(0, "").
     */
    public CustomPopTip2 setListener(BasePoppuWindow.PopItemListener popItemListener) {
        this.popItemListener = popItemListener;

        /**
         * 只处理tip的点击事件
         * 背景的点击事件另行处理
         */
        mPopUpTip.setPopListener(popItemListener);
        return this;
    }

}
