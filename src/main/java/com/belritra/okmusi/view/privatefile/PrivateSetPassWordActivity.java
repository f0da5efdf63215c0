/*
 * Set-password screen shell that gives the base activity the activity_private_setpassword layout
 * and answers false to both needTitle and isHome. initView, initListener, presenter setup and both
 * permission callbacks have empty bodies, so the screen shows only what that layout declares.
 */
package com.belritra.okmusi.view.privatefile;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.belritra.okmusi.view.base.BaseLinkActivity;

public class PrivateSetPassWordActivity extends BaseLinkActivity {

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        initView();
        initListener();
    }

    private void initListener() {

    }

    private void initView() {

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
        return R.layout.activity_private_setpassword;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
