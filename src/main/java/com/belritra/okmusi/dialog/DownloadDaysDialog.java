/*
 * Reuses the exit-app web dialog and, after every page load and on every show, tells the page
 * whether a user is logged in.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;

import com.belritra.okmusi.LinkApplication;

public class DownloadDaysDialog extends ExitAppDialog {
    public DownloadDaysDialog(Activity act) {
        super(act);
    }

    @Override
    public void onWebLoadFinished(String url) {
        super.onWebLoadFinished(url);
        refreshLogin();
    }

    @Override
    public void showExitDialog(boolean isExit) {
        super.showExitDialog(isExit);
        refreshLogin();
    }

    public void refreshLogin() {
        if (LinkApplication.getApplication().getUserInfo() != null) {
            // 0 is sent when user info exists, 1 when it is absent.
            loadJs("window.setWebLogin(0)");
        } else {
            loadJs("window.setWebLogin(1)");
        }
    }
}
