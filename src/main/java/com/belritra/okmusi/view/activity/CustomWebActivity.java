/*
 * Shows a web page under a white title bar with a black back icon and a share icon. The activity
 * registers itself as the web view's listener, puts each received page title into the bar, and
 * sends both the system back key and the left title button through backPressed.
 */
package com.belritra.okmusi.view.activity;

import android.os.Bundle;

import com.belritra.okmusi.R;
import com.belritra.okmusi.WebActivity;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.web.LinkWebView;

public class CustomWebActivity extends WebActivity implements LinkWebView.LinkWebViewListener {
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Registering this activity here is what lets the onWeb callbacks below reach it.
        linkWebviewLayout.setWebListener(this);
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));
        mTitleView.setBackIcon(R.drawable.ic_back_black,0,0,0);
        mTitleView.setOperateIcon(0,0, R.drawable.ic_share,0);
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWebLoadStart() {
    }

    @Override
    public void onWebLoadFinished(String url) {

    }

    @Override
    public void onWebProgressChange(int progress) {

    }

    @Override
    public void onWebLoadFailed() {

    }

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onTitleRight(int index) {
        super.onTitleRight(index);
        // The right title button shares the url field as plain text, and 124 is passed to
        // ShareUtils unchanged.
        ShareUtils.shareText(this, "Share", url,124);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    public void onReceivedTitle(String title) {
        super.onReceivedTitle(title);
        mTitleView.setTitle(title);
    }
}
