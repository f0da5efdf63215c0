/*
 * Subclasses the library's UpdateActivity to supply this app's three dialog fragments, built from
 * the inherited mModel and flags, and to show toasts for download events sent over EventBus. The
 * download dialog is created once and reused, so back presses can be forwarded to that same
 * instance.
 */
package com.belritra.okmusi.update;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.brimevia.lib.dialog.DownLoadDialog;
import com.brimevia.lib.dialog.UpdateActivity;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.utils.PackageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomsUpdateActivity extends UpdateActivity {

    private CustomDownloadFragment customDownloadFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this activity only while it
        // exists.
        EventBusManager.register(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    protected Fragment getUpdateDialogFragment() {

        return CustomsUpdateFragment.newInstance(
                mModel,
                getResources().getString(R.string.lastUpdateStr));
    }

    @Override
    protected DownLoadDialog getDownloadDialog() {
        // Built on the first call and then cached, so values read from mModel here are fixed at
        // that call. mustUpdate is true when the model forces an update or the installed version
        // code is below minSupport: version code 5 with minSupport 7 gives true even when
        // isForceUpdate is false.
        if (customDownloadFragment == null) {
            customDownloadFragment = CustomDownloadFragment.newInstance(
                    getResources().getString(R.string.app_name),
                    getClass(),
                    mModel.getUrl(),
                    notificationIcon,
                    mModel.isForceUpdate() || PackageUtils.getVersionCode(getApplicationContext()) < mModel.getMinSupport(),
                    mIsShowBackgroundDownload
            );
        }
        return customDownloadFragment;
    }

    @Override
    protected Fragment getLastestDialogFragment() {
        return CustomsLastestFragment.newInstance(mModel, mToastMsg, mIsShowToast);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Forwarded only when currentTab is 3 and the download dialog has already been built;
        // super.onBackPressed runs first either way.
        if (currentTab == 3) {
            if (null != customDownloadFragment) {
                customDownloadFragment.backpress();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        // Runs on the main thread, as the toasts need; only codes 20023 and 20024 show a toast,
        // and any other code is ignored.
        switch (eventBase.getCode()) {
            case 20023:
                CustomToast.showToast(this, this.getResources().getString(R.string.download_cancel), R.drawable.ic_toast_success);
                break;
            case 20024:
                CustomToast.showToast(this, this.getResources().getString(R.string.download_in_background), R.drawable.ic_toast_success);
                break;
        }
    }
}
