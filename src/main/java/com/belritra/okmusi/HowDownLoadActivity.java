/*
 * Guide screen that shows a series of images in a SplashView and closes itself once the last image
 * is reached. The int extra EXTRA_DOWNLOAD_INTRODUCTION picks the set: 0 gives four download guide
 * images, and any other value gives three site guide images. It declares no title and no home role
 * to its base activity and leaves both permission callbacks empty.
 */
package com.belritra.okmusi;

import android.os.Bundle;

import com.belritra.okmusi.custom.slpash.SplashView;
import com.belritra.okmusi.view.base.AbstractLinkActivity;

public class HowDownLoadActivity extends AbstractLinkActivity {
    private SplashView guideDownload;

    // 0表示视频下载引导页   其他表示网站引导页
    private int downloadIntroduction = 0;//判断是哪一页

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_howdownload;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        guideDownload = (SplashView) findViewById(R.id.guide_download);
        showImmersion();
        // The listener is registered before the images are set; onLastSplash ends this activity.
        guideDownload.setListener(new SplashView.SplashListener() {
            @Override
            public void onLastSplash() {
               finish();
            }
        });
        if (getIntent() != null) {
            // getIntExtra falls back to 0, so a missing extra also selects the download guide set.
            downloadIntroduction = getIntent().getIntExtra("EXTRA_DOWNLOAD_INTRODUCTION", 0);
        }
        if (downloadIntroduction == 0) {
            guideDownload.setRes(new int[]{R.drawable.guard_download_1,
                    R.drawable.guard_download_2,
                    R.drawable.guard_download_3,
                    R.drawable.guard_download_4}, false);
        } else {
            guideDownload.setRes(new int[]{
                    R.drawable.guard_site_2,
                    R.drawable.guard_site_3,
                    R.drawable.guard_site_4}, false);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
