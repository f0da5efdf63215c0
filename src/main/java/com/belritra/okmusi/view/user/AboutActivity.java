/*
 * Shows the app version name and a sentence with one tappable underlined link that opens the
 * system browser, binds to DownLoadService so the update check can tell whether a download is
 * already running, and starts an update check on tap. The download service reference is filled in
 * asynchronously by the connection callbacks, so until the bind completes it is null. Both
 * check4Update and initUpdateConfig treat a null service as "not downloading" and carry on.
 * Binding starts in initEvent, and the connection is released in onDestroy.
 */
package com.belritra.okmusi.view.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.net.DownLoadService;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AboutActivity extends BaseLinkActivity implements CustomTitleSkinView.TitleListener {

    @ViewInject(R.id.tv_version)
    private CustomTextSkinView mTvVersion;
    @ViewInject(R.id.tv_check_update)
    private CustomTextSkinView mTvCheckUpdate;
    @ViewInject(R.id.tv_tearms_of_use)
    private CustomTextSkinView mTvTearmsUse;
    /**
     * Created only in bindService; onDestroy uses it to unbind.
     */
    private ServiceConnection mDownloadConnection;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it can be null at any time,
     * so every use is null-checked.
     */
    private DownLoadService downloadService;

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        mTitle.setTitle(getResources().getString(R.string.about));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // Set the version label and the link span before binding, since neither depends on the
        // service.
        setVersin();
        setUnderLine();
        bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where bindService never ran, so there is no connection to unbind.
        if (mDownloadConnection != null) {
            unbindService(mDownloadConnection);
        }
    }

    private void setVersin() {
        String name = PackageUtils.getVersionName(this);
        // The version prefix string is followed directly by the name, with no separator added
        // here.
        mTvVersion.setText(getString(R.string.okmusic_version) + name);
    }

    private void setUnderLine() {
        String total = getResources().getString(R.string.visit_belritra);
        String linkStr = getResources().getString(R.string.acekit_com);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link colour comes from the theme's colorPrimary attribute, so it follows the
                // current skin rather than a fixed colour.
                ds.setColor(ColorHelper.getColorHelper().getColorFromAttr(AboutActivity.this, R.attr.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toSystemBrowser(AboutActivity.this, getResources().getString(R.string.belritra_link));
            }
        };
        // Only the first occurrence of the link text inside the full sentence becomes clickable.
        // For example, a link starting at character 6 that is 10 long gives a span of 6..16.
        int index = total.indexOf(linkStr);
        mTvTearmsUse.setText(StringUtil.getUnderLineSpannable(clickableSpan, total, index, index + linkStr.length()));
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would draw but do nothing.
        mTvTearmsUse.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindService() {
        mDownloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownLoadService.DownLoadBinder binder = (DownLoadService.DownLoadBinder) service;
                downloadService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadService = null;
            }
        };
        Intent intent = new Intent(this, DownLoadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
        // onServiceConnected, not on return from this call.
        bindService(intent, mDownloadConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initUpdateConfig() {
        super.initUpdateConfig();
        // Before the bind completes this step is skipped, and the base config runs alone.
        if (downloadService != null) {
            downloadService.setBackground(false);
        }
    }

    // Skips the update check when offline or while an update is already downloading
    @Event(2131297363)
    private void check4Update(View view) {
        if (!NetWorkUtils.isNetAvaliable(this)) {
            CustomToast.showToast(this, getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
            return;
        }
        if (downloadService != null && downloadService.isDownloading()) {
            CustomToast.showToast(this, getResources().getString(R.string.download_in_background), R.drawable.ic_toast_success);
            return;
        }
        checkUpdate(getResources().getString(R.string.app_update_url), false);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onTitleLeft() {

    }


    @Override
    public void onTitleRight(int index) {

    }
}
