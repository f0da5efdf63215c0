/*
 * Hosts the update flow. onCreate reads the extras and puts the first page straight into
 * android.R.id.content, and the update prompt later calls showDownloadDialog() to swap in the
 * download page. currentTab follows the page on screen, survives recreation through the saved
 * state and drives onBackPressed().
 */
package com.brimevia.lib.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.utils.PackageUtils;

/**
 * Screen of the update check. Extras: "model" (VersionModel, required), "last_version" (present:
 * show the latest-version page instead of the update prompt), "toast_msg", "is_show_toast",
 * "notification_icon", "is_show_background_download". Subclasses supply the three pages.
 */
public abstract class UpdateActivity extends FragmentActivity {
    protected VersionModel mModel;
    protected String mToastMsg;
    protected boolean mIsShowToast;
    protected int notificationIcon;
    protected boolean mIsShowBackgroundDownload;
    /**
     * The page shown: 1 update prompt, 2 latest version, 3 download.
     */
    protected int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mModel = (VersionModel) intent.getSerializableExtra("model");
        mToastMsg = intent.getStringExtra("toast_msg");
        mIsShowToast = intent.getBooleanExtra("is_show_toast", false);
        notificationIcon = intent.getIntExtra("notification_icon", 0);
        mIsShowBackgroundDownload = intent.getBooleanExtra("is_show_background_download", false);
        // Without a model none of the pages can work, so the screen closes at once.
        if (mModel == null) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the page itself; only the tab number has to
        // be brought back.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_tab", 0);
            return;
        }
        if (intent.hasExtra("last_version")) {
            showPage(getLastestDialogFragment(), 2);
        } else {
            showPage(getUpdateDialogFragment(), 1);
        }
    }

    /**
     * Replaces the update prompt with the download page, which starts the download.
     */
    public void showDownloadDialog() {
        showPage(getDownloadDialog(), 3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    private void showPage(Fragment fragment, int tab) {
        currentTab = tab;
        // Pages replace the window content, so the activity needs no layout of its own.
        // commitAllowingStateLoss lets a page change through even after state was saved, at the
        // risk of it not being restored.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * True when this version may not be kept: the update is forced or the installed version code
     * is below minSupport.
     */
    protected boolean isMustUpdate() {
        // Example: installed code 5 and minSupport 7 give true even when forceUpdate is false.
        return mModel.isForceUpdate() || PackageUtils.getVersionCode(getApplicationContext()) < mModel.getMinSupport();
    }

    /**
     * Back does not leave a forced update (except from the latest-version page).
     */
    @Override
    public void onBackPressed() {
        // currentTab is 0 before any page is shown, which counts like the prompt here.
        if (currentTab != 2 && isMustUpdate()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The activity sets no arguments, so each page returned must already carry the arguments it
     * reads.
     */
    protected abstract Fragment getUpdateDialogFragment();

    protected abstract DownLoadDialog getDownloadDialog();

    protected abstract Fragment getLastestDialogFragment();
}
