/*
 * Sends both the title's left icon and the system back key to WebActivity's backPressed.
 */
package com.belritra.okmusi.view.user;

import com.belritra.okmusi.WebActivity;

/**
 * Shows the help page whose URL and title come in the intent (url_extra, url_title). Back and the
 * title's back icon step back through the page's history before closing.
 */
public class HelpCenterActivity extends WebActivity {

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing the screen is left to backPressed.
        backPressed();
    }
}
