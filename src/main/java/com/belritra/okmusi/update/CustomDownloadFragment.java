/*
 * Supplies the library's download dialog with this app's layout and a factory that packs its
 * settings into fragment arguments.
 */
package com.belritra.okmusi.update;

import android.os.Bundle;

import com.belritra.okmusi.R;
import com.brimevia.lib.dialog.DownLoadDialog;

public class CustomDownloadFragment extends DownLoadDialog {

    /**
     * Title, url, icon and both flags go in the argument Bundle, which the framework keeps if it
     * recreates the fragment; the activity class is passed through setmClzAct rather than the
     * Bundle.
     */
    public static CustomDownloadFragment newInstance(
            String downloadTitle,
            Class clzAct,
            String url,
            int notificationIcon,
            boolean mustUpdate,
            boolean isShowBackgroundDownload
            ) {
        Bundle args = new Bundle();
        args.putString("download_title", downloadTitle);
        args.putString("url", url);
        args.putInt("notification_icon", notificationIcon);
        args.putBoolean("must_update", mustUpdate);
        args.putBoolean("is_show_background_download", isShowBackgroundDownload);
        CustomDownloadFragment downloadFragment = new CustomDownloadFragment();
        downloadFragment.setArguments(args);
        downloadFragment.setmClzAct(clzAct);
        return downloadFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.custom_fragment_download;
    }
}
