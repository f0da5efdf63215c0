/*
 * Forgotten-password screen built on the base activity, which is given its layout resource. The
 * title bar's left action closes the screen. A countdown timer is created once the views are
 * wired; its callbacks only log start and finish, it is cancelled on pause and destroyed on
 * destroy, and nothing shown starts it. Permission, presenter and right-title callbacks are empty.
 */
package com.belritra.okmusi.view.privatefile;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.CustomTitleSkinWhiteView;
import com.belritra.okmusi.presenter.privatefile.PrivateFilePresenter;
import com.belritra.okmusi.utils.CountdownTimerUtil;
import com.belritra.okmusi.view.base.BaseLinkActivity;

public class PrivateForgetPasswordActivity extends BaseLinkActivity implements CountdownTimerUtil.TimerCallbacks, CustomTitleSkinWhiteView.TitleListener{

    private CustomTitleSkinWhiteView titleView;
    private CountdownTimerUtil countdownTimerUtil;

    /**
     * Built during field initialization with this activity, before initEvent runs.
     */
    PrivateFilePresenter privateFilePresenter = new PrivateFilePresenter<>(this);

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // initView must come before initListener, because initListener dereferences the titleView
        // that initView looks up.
        initView();
        // Created after the views exist, so the lifecycle hooks below only see it once initEvent
        // has run.
        countdownTimerUtil = new CountdownTimerUtil(this);
        initListener();
    }

    private void initListener() {
        titleView.setTitleListener(this);
    }

    private void initView() {
        titleView = findViewById(R.id.title_view);
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
    }

    @Override
    public void onTimerCancel(long millisUntilFinished) {
    }

    @Override
    public void onTimerStart() {
        Log.d("PrivateForgetPasswordActivity", "onTimerStart: 开始计时");
    }

    @Override
    public void onTimerFinish() {
        Log.d("PrivateForgetPasswordActivity", "onTimerFinish: 结束计时");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that arrives before initEvent has created the timer.
        if (countdownTimerUtil != null) {
            countdownTimerUtil.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same null guard; destroy is the timer's final release, after the cancel done in onPause.
        if (countdownTimerUtil != null) {
            countdownTimerUtil.destroy();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_private_forget;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    public void onTitleRight(int editMode) {

    }
}
