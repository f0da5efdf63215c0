/*
 * Shows web video full screen by reusing WebActivity's web layout with a transparent title and a
 * black background. Every exit path goes through backPressed, which restores portrait orientation
 * before finishing. onDestroy tears down the web layout and clears the music player's video flag.
 */
package com.belritra.okmusi.view.browser;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.belritra.okmusi.R;
import com.belritra.okmusi.WebActivity;
import com.belritra.okmusi.music.player.MusicPlayerList;

public class WebVideoActivity extends WebActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_video;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        linkWebviewLayout.shouldOverride(true);
        // Setting a null title listener detaches the web page from the title view.
        linkWebviewLayout.setWebTitleListener(null);
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.transparent));
        linkWebviewLayout.setBackGroundColor(android.R.color.black);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkWebviewLayout.destroy();
        // The web layout is destroyed before the player's video flag is cleared, so no web content
        // is left playing once the flag is false.
        MusicPlayerList.getPlayer().setVideo(false);
    }

    @Override
    public void onTitleLeft() {
        backPressed();
    }
    @Override
    protected void backPressed() {
        // Orientation is reset to portrait before finish(), so the screen returns in portrait
        // after a video may have rotated to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
