/*
 * Loads the address passed in the launching intent into the web view inherited from WebActivity,
 * and sends both the title bar's left button and the system back key through the same backPressed
 * handler.
 */
package com.belritra.okmusi;

import android.os.Bundle;

import com.belritra.okmusi.router.IntentHelper;

/**
 * Shows the verification page given under recaptcha_url_extra, so the user can pass it in the
 * app's web view.
 */
public class ReCaptchaActivity extends WebActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        linkWebviewLayout.loadUrl(getIntent().getStringExtra(IntentHelper.RECAPTCHA_URL_EXTRA));
    }

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
