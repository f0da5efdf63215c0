/*
 * Plays the file path passed in the "filepath" intent extra through a VideoFragment placed in the
 * content container, reusing one already there or adding a new one, then hides the status and
 * navigation bars in sticky immersive mode. Configuration changes and back presses go to the
 * shared PlayerManager first, and the activity handles back only when the manager returns false.
 */
package com.belritra.okmusi.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.tcking.viewquery.ViewQuery;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerManager;

public class VideoPlayerActivity extends AppCompatActivity {
    private ViewQuery $;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are static on GiraffePlayer, so this turns debug output off for every player.
        GiraffePlayer.debug = false;
        GiraffePlayer.nativeDebug = false;
        Intent intent = getIntent();
        String uri = intent.getStringExtra("filepath");
        // Looking up the content container first avoids adding a second fragment when one is
        // already attached.
        Fragment existing = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (existing instanceof VideoFragment) {
            ((VideoFragment) existing).setPlayFilePath(uri);
        } else {
            VideoFragment videoFragment = new VideoFragment();
            videoFragment.setPlayFilePath(uri);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, videoFragment).commit();
        }
        VideoPlayerActivity.hideBottomNav((this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
        PlayerManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (PlayerManager.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static void hideBottomNav(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);//先全部清除
        // Starting from 0 means the options hold only the flags set in setHideOptions.
        int uiOptions = setHideOptions(0);
        decorView.setSystemUiVisibility(uiOptions);
    }

    private static int setHideOptions(int flags){
        // 布局位于状态栏下方
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // 全屏
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // 隐藏导航栏
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Sticky immersive mode lets a swipe show the bars briefly without clearing these flags.
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return flags;
    }

}
