/*
 * Screen that plays three pulse animations on the images iv_mid, iv_out and iv_finger. The first
 * two grow slightly while fading for a few passes, and the third pulses without end. initEvent
 * wires the title bar, applies status-bar sizing when immersive mode is on, and starts all three
 * animations together. Every other hook is left empty or returns a fixed value.
 */
package com.belritra.okmusi.view.demo;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;

import org.xutils.view.annotation.ViewInject;

public class TestActivity extends BaseLinkActivity implements CustomTitleSkinView.TitleListener {

    @ViewInject(R.id.iv_mid)
    private ImageView mIvMid;
    @ViewInject(R.id.iv_out)
    private ImageView mIvOut;
    @ViewInject(R.id.iv_finger)
    private ImageView mIvFinger;

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        mTitle.setTitle(getResources().getString(R.string.speed_up));
        // Only when showImmersion() is true is the title bar passed to StatusBarUtils for
        // status-bar height and padding.
        if(showImmersion()){
            StatusBarUtils.setHeightAndPadding(this,mTitle.getTitleBar());
        }
        setAnim1();
        setAnim2();
        setAnim3();
    }

    private void setAnim1(){
        // true makes the set share its LinearInterpolator with both child animations.
        AnimationSet set=new AnimationSet(true);
        // Scales from 100% to 104% around the view's centre, given by the 0.5 relative pivots.
        Animation scale =new ScaleAnimation(1,1.04f,1,1.04f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alpha =new AlphaAnimation(1,0.5f);
        // Repeat count 2 means three passes in total, after which the view returns to its resting
        // state because fill-after is not set.
        scale.setRepeatCount(2);
        alpha.setRepeatCount(2);
        // The set pushes its duration to each child, so scale and fade both run 1000 ms per pass.
        set.setDuration(1000);//动画时间。
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setInterpolator(new LinearInterpolator());//都采取了线性插值器
        mIvMid.startAnimation(set);
    }

    private void setAnim2(){
        AnimationSet set=new AnimationSet(true);
        Animation scale =new ScaleAnimation(1,1.02f,1,1.02f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        // Starts at half opacity and fades to 0.1, so this layer stays fainter than the middle
        // image throughout.
        AlphaAnimation alpha =new AlphaAnimation(0.5f,0.1f);
        scale.setRepeatCount(2);
        alpha.setRepeatCount(2);
        set.setDuration(1000);//动画时间。
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setInterpolator(new LinearInterpolator());//都采取了线性插值器
        mIvOut.startAnimation(set);
    }

    private void setAnim3(){
        AnimationSet set=new AnimationSet(true);
        Animation scale =new ScaleAnimation(1,1.02f,1,1.02f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        // Unlike the other two, this pulse repeats until the view's animation is cleared; with no
        // alpha child the finger image keeps full opacity.
        scale.setRepeatCount(Animation.INFINITE);
        set.setDuration(1000);//动画时间。
        set.addAnimation(scale);
        set.setInterpolator(new LinearInterpolator());//都采取了线性插值器
        mIvFinger.startAnimation(set);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int ids) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }




}
