/*
 * Shows a splash image under a dark status bar, then opens MainActivity after one second and
 * closes itself. When it is relaunched with the brought-to-front flag, it closes at once and shows
 * nothing. Every finish, including the delayed one, skips the exit animation.
 */
package com.belritra.okmusi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

public class SplashActivity extends KyoBaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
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
        // When the intent carries the brought-to-front flag, the activity closes before loading
        // the image or scheduling MainActivity.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.iv_slogan);
        UltimateBar.Companion.with(this).statusDark(true).create().immersionBar();
        PicassoUtils.loadResImage(this, R.drawable.splash_img1, imageView);

        // The delay is 1000 milliseconds. The Runnable starts MainActivity and then calls the
        // overridden finish, so the splash leaves without an animation.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }, 1000);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animation resources removes the transition, and this holds for every
        // caller of finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

}
