/*
 * A speech-bubble tip window drawn by a BubbleRelativeLayout. The setters fill in the text and
 * colors, and several show methods place the window relative to the parent view and set which side
 * the bubble's leg is on. A tap on the bubble closes the window when canDismiss allows and always
 * notifies the listener. Timing is held in countDownTimer: interval(true) prepares a 5-second
 * auto-dismiss timer that show() starts, while show(CountDownTimer) and show2 start a timer
 * supplied by the caller instead.
 */
package com.belritra.okmusi.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.BubbleRelativeLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;
import com.brimevia.lib.utils.PixelUtils;

public class CustomPopUpTip extends BasePoppuWindow{

    /**
     * Holds either the auto-dismiss timer from interval or a timer passed to show/show2; setting
     * one overwrites the other.
     */
    protected CountDownTimer countDownTimer;

    protected boolean center;
    protected boolean countDown;

    protected CustomTextSkinView mTip;
    protected BubbleRelativeLayout bubbleRelativeLayout;
    protected LinearLayout ll_parent;


    /**
     * These are pixel shifts subtracted in show(). xOff starts at the dp17 dimension and yOff at
     * 10 pixels, and offsetX/offsetY overwrite them.
     */
    protected int xOff = (int) getParentView().getResources().getDimension(R.dimen.dp17);
    protected int yOff =(int)10;

    public CustomPopUpTip(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_pop_tip;
    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);
        // The window spans the full screen width, and mContext must be an Activity or this cast
        // fails.
        setWidth(PixelUtils.getScreenWidth((Activity) mContext));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(canDismiss);
        setFocusable(canDismiss);

        mTip = (CustomTextSkinView) view.findViewById(R.id.tv_tip);
        bubbleRelativeLayout = (BubbleRelativeLayout)view.findViewById(R.id.brlBackground);
        ll_parent = view.findViewById(R.id.ll_parent);
        bubbleRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified whether or not the window closed, always with index 0
                // and an empty title.
                if(canDismiss){
                    dismiss();
                }
                if(mListener!=null){
                    mListener.onPopItemSelect(0,"");
                }
            }
        });

    }

    public CustomPopUpTip setTip(CharSequence tip){
        mTip.setText(tip);
        return this;
    }
    public CustomPopUpTip setTipColor(int color){
        mTip.setTextColor(color);
        return this;
    }
    public CustomPopUpTip setBubbleBgColor(int color){
        bubbleRelativeLayout.setFillColor(color);
        return this;
    }

    public CustomPopUpTip centerTip(boolean center){
        return this;
    }

    public CustomPopUpTip offsetX(int offsetX){
        this.xOff = offsetX;
        return this;
    }

    public CustomPopUpTip offsetY(int offsetY){
        this.yOff = offsetY;
        return this;
    }

    /**
     * With start false, no timer is created; an existing timer is kept, but show() will not start
     * it.
     */
    public CustomPopUpTip interval(boolean start){
        countDown = start;
        if(start){
            // After 5000 ms the window dismisses itself; the ticks every 1000 ms are ignored.
            countDownTimer = new CountDownTimer(5000,1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            };

        }
        return this;
    }

    public void show(){
        if(isShowing())return;
        // Example: for a computed position of (200, 500) and an xOff of 51 pixels, the window
        // opens at (149, 490). The leg is then set to BOTTOM with that final x.
        int[] location = UIUtil.calculatePopWindowPos(getParentView(),getContentView(),true);
        location[0] -= xOff;
        location[1] -= yOff;

        showAtLocation(getParentView(), Gravity.START|Gravity.TOP,location[0],location[1]);
        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM, location[0]);

        // The timer starts only when interval(true) created it.
        if(countDown){
            countDownTimer.start();
        }
    }

    public void show(CountDownTimer countDownTimer){
        if(isShowing())return;
        this.countDownTimer = countDownTimer;

        int[] location = UIUtil.calculatePopWindowPos(getParentView(),getContentView(),true);
        location[1] +=10;//需要手工设置才能显示到顶部

        //通过屏幕中心显示
        showAtLocation(getParentView(), Gravity.CENTER_HORIZONTAL|Gravity.TOP,location[0],location[1]);
        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.CENTER, location[0]);

        // A null timer is allowed and simply starts nothing. Because the field was overwritten
        // first, any interval timer is no longer referenced.
        if(this.countDownTimer!=null){
            this.countDownTimer.start();
        }
    }

    public void show2(CountDownTimer countDownTimer){
        if(isShowing())return;
        this.countDownTimer = countDownTimer;

        // Same as show(CountDownTimer), except the position comes from calculatePopWindowPos4 and
        // y moves down 5 pixels instead of 10.
        int[] location = UIUtil.calculatePopWindowPos4(getParentView(),getContentView(),true);
        location[1] +=5;//需要手工设置才能显示到顶部

        //通过屏幕中心显示
        showAtLocation(getParentView(), Gravity.CENTER_HORIZONTAL|Gravity.TOP,location[0],location[1]);
        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.CENTER, location[0]);

        if(this.countDownTimer!=null){
            this.countDownTimer.start();
        }
    }

    public void show3(boolean center,float distance){
        if(isShowing())return;

        // With RIGHT gravity, the x offset is measured from the right screen edge. After showing,
        // the text and bubble are switched to WRAP_CONTENT and the parent row is right-aligned, so
        // the bubble sits on the right. The leg is set to TOP_RIGHT before distance is passed to
        // the bubble.
        int[] location = UIUtil.calculatePopWindowPos5(getParentView(),getContentView(),center);
        showAtLocation(getParentView(), Gravity.RIGHT|Gravity.TOP,location[0],location[1]);

        setTextLayoutParams();
        setBubbleLayoutParams();
        setParentLayoutParams();

        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT, location[0]);
        bubbleRelativeLayout.setDistance(distance);


    }

    /**
     * @param distance
     */
    public void show3(float distance){
        if(isShowing())return;

        // The position calculation is always centered, and the leg is BOTTOM_RIGHT. The parent
        // row's gravity is left as the layout defines it.
        int[] location = UIUtil.calculatePopWindowPos5(getParentView(),getContentView(),true);
        showAtLocation(getParentView(), Gravity.RIGHT|Gravity.TOP,location[0],location[1]);

        setTextLayoutParams();
        setBubbleLayoutParams();

        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.BOTTOM_RIGHT,
                location[0]);
        bubbleRelativeLayout.setDistance(distance);


    }

    /**
     * Same placement as show3(boolean, float), with rightLong also applied to the bubble.
     */
    public void showRightTop(boolean isCenter,float distance,boolean isRightlong){
        if(isShowing())return;

        int[] location = UIUtil.calculatePopWindowPos5(getParentView(),getContentView(),isCenter);
        showAtLocation(getParentView(), Gravity.RIGHT|Gravity.TOP,location[0],location[1]);

        setTextLayoutParams();
        setBubbleLayoutParams();
        setParentLayoutParams();

        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT,
                location[0]);
        bubbleRelativeLayout.setDistance(distance);
        bubbleRelativeLayout.rightLong(isRightlong);


    }




    /**
     * The cast requires the tip text's parent to supply MarginLayoutParams.
     */
    protected void setTextLayoutParams(){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTip.getLayoutParams();
        params.width =ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTip.setLayoutParams(params);
    }
    protected void setBubbleLayoutParams(){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bubbleRelativeLayout.getLayoutParams();
        params.width =ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bubbleRelativeLayout.setLayoutParams(params);
    }

    protected void setParentLayoutParams(){
        // The cast requires ll_parent to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_parent.getLayoutParams();

        params.gravity = Gravity.RIGHT;
        ll_parent.setLayoutParams(params);
    }





}
