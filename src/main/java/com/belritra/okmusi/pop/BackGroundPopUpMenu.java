/*
 * Full-screen transparent popup that catches taps on its root view and passes them to an
 * OnBackGroundClickLisntener. The wrapper classes in this package pair it with a second popup so
 * that a tap around that popup can close both. configPop sizes the window to the whole screen and
 * wires the click. showBackPop anchors it under the parent view, and setListener supplies the
 * callback that onClick calls.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;

public class BackGroundPopUpMenu extends BasePoppuWindow implements View.OnClickListener {


    /**
     * Set through setListener and may stay null; while it is null, background clicks are ignored.
     */
    private OnBackGroundClickLisntener mListener ;

    public BackGroundPopUpMenu(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_background;
    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // ColorDrawable(0) is fully transparent, so the window covers the screen without hiding
        // anything. The root view gets the same transparent background.
        setBackgroundDrawable(new ColorDrawable(0x0000_0000));
        RelativeLayout rl_menu = view.findViewById(R.id.background);
        rl_menu.setBackground(new ColorDrawable(0x0000_0000));
        rl_menu.setOnClickListener(this);
        setOutsideTouchable(true);
        setFocusable(true);

    }

    public void show() {
        if(isShowing()){
            return;
        }
    }

    /**
     * Returns early when the window is already on screen, so repeated calls don't show it again.
     * Otherwise it anchors the window below the parent view.
     */
    public void showBackPop() {
        if(isShowing()){
            return;
        }
        showAsDropDown(getParentView());
    }

    @Override
    public void onClick(View view) {
        // Only the root view with id background has this listener, so any other id falls through
        // to default and does nothing.
        switch (view.getId()){
            case R.id.background:
                if(null != mListener){
                    mListener.onBackGroundClick(view);
                }
                break;
            default:
                break;
        }
    }

    public void setListener(OnBackGroundClickLisntener listener){
        mListener = listener;
    }

    public interface OnBackGroundClickLisntener{
        void onBackGroundClick(View view);
    }





}
