/*
 * Shows a CustomPopUpTip bubble over a transparent BackGroundPopUpMenu on the same anchor view.
 * The bubble's canDismiss flag decides whether a background tap may close both. The timed show
 * methods hand the tip a 3000 ms CountDownTimer whose onFinish sets the flag, while the offset and
 * distance variants set it right after showing. onBackGroundClick clears the flag on both windows
 * before dismissing them. Bubble text, colours and offsets are set through chained setters that
 * forward to the tip.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;

import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.brimevia.lib.log.L;

public class CustomPopTip implements BackGroundPopUpMenu.OnBackGroundClickLisntener {

    private Context mContext;
    private View mParent;

    private BackGroundPopUpMenu mBackGroundPop;
    private CustomPopUpTip mPopUpTip;

    private PopupWindow.OnDismissListener listener;
    private BasePoppuWindow.PopItemListener popItemListener;

    public CustomPopTip(Context context, View view){
        mContext = context;
        mParent = view;
        mBackGroundPop = new BackGroundPopUpMenu(context, view);
        mPopUpTip = new CustomPopUpTip(context, view);
        mBackGroundPop.setListener(this);
        // The background is made non-focusable and not outside-touchable here, after both windows
        // are built.
        mBackGroundPop.setOutsideTouchable(false);
        mBackGroundPop.setFocusable(false);
    }

    @Override
    public void onBackGroundClick(View view) {
        // Background taps are ignored until canDismiss is true, for example during the first 3000
        // ms after showCustomPopTip.
        if(!mPopUpTip.isCanDismiss()) return;
        // The flag is cleared on both windows before dismissing, so a second tap that arrives
        // before they close is ignored. The next show then starts locked unless its show method
        // sets the flag.
        mPopUpTip.setCanDismiss(false);
        mBackGroundPop.setCanDismiss(false);
        dismiss();
        L.e("onBackGroundClick","onBackGroundClick");
    }


    /**
     * Public here, unlike in the other wrappers, so callers can close both windows without a
     * background tap. Each window is dismissed only if it is showing.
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
     * Doesn't touch canDismiss, so background taps stay gated by whatever value the flag already
     * holds.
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
     * The background is anchored with showBackPop. The timer runs 3000 ms in 1000 ms ticks; only
     * onFinish does anything, and it unlocks background-tap dismissal.
     */
    public void showCustomPopTip(){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }
        if(!mPopUpTip.isShowing()){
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

    public void showCustomPopTipWithoutTimer(float offsetx){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }
        if(!mPopUpTip.isShowing()){
            mPopUpTip.show3(false,offsetx);
        }
        // Runs even when the tip was already showing, so this call also unlocks an earlier timed
        // tip at once.
        mPopUpTip.setCanDismiss(true);
    }

    public void showCustomPopTipRight(float offsetx,boolean isAnim){
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }
        if(!mPopUpTip.isShowing()){
            mPopUpTip.showRightTop(false,offsetx,isAnim);
        }
        // As in showCustomPopTipWithoutTimer, background-tap dismissal is allowed right away.
        mPopUpTip.setCanDismiss(true);
    }

    public void showCustomPopTipWithDistance(float distance) {
        if(!mBackGroundPop.isShowing()){
            mBackGroundPop.showBackPop();
        }
        if(!mPopUpTip.isShowing()){
        mPopUpTip.show3(distance);
        }
        // Dismissal is allowed immediately here too, with no timer.
        mPopUpTip.setCanDismiss(true);
    }

    /**
     * Same 3000 ms unlock as showCustomPopTip, but the timer is passed to the tip's show2 instead
     * of show.
     */
    public void showCustomPopTip2() {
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

    /**
     * These setters forward to the tip and return this, so they can be chained before a show
     * method, as in setTip(text).center(true).showCustomPopTip().
     */
    public CustomPopTip setTip(CharSequence tip) {
        mPopUpTip.setTip(tip);
        return this;
    }

    public CustomPopTip setTipColor(@ColorInt int color) {
        mPopUpTip.setTipColor(color);
        return this;
    }

    public CustomPopTip setBubbleBgColor(@ColorInt int bgColor) {
        mPopUpTip.setBubbleBgColor(bgColor);
        return this;
    }

    public CustomPopTip center(boolean center) {
        mPopUpTip.centerTip(center);
        return this;
    }

    public CustomPopTip offsetx(int offset) {
        mPopUpTip.offsetX(offset);
        return this;
    }

    public CustomPopTip offsetY(int offset) {
        mPopUpTip.offsetY(offset);
        return this;
    }

    public CustomPopTip interval(boolean is) {
        mPopUpTip.interval(is);
        return this;
    }

    /**
     * Both windows receive the listener, so it may fire once for each as they close.
     */
    public CustomPopTip setListener(PopupWindow.OnDismissListener listener){
        this.listener = listener;
        mPopUpTip.setOnDismissListener(listener);
        mBackGroundPop.setOnDismissListener(listener);
        return this;
    }

    /**
     * Item callbacks go only to the tip; the background has no item listener.
     */
    public CustomPopTip setListener(BasePoppuWindow.PopItemListener listener){
        this.popItemListener = listener;
        mPopUpTip.setPopListener(listener);
        return this;
    }
}
