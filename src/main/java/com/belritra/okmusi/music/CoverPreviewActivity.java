/*
 * Shows a track's cover full screen, with zoom and pan. The intent supplies an image URL, a media
 * URL and a file id. The image is shown at once through Picasso. Unless PlayerActivity.isBigPic
 * says no more is needed, Glide then fetches the URL that PlayerActivity.getBigPic gives. Only if
 * that load succeeds is the URL stored as the cover for the file id, both in the player's list and
 * in the database. Both buttons close the screen, and every close fades.
 */
package com.belritra.okmusi.music;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.bga.BGABrowserPhotoViewAttacher;
import com.belritra.okmusi.custom.bga.BGAImageView;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.PixelUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CoverPreviewActivity extends KyoBaseActivity {

    /**
     * Filled by xUtils view injection from activity_cover_preview.
     */
    @ViewInject(R.id.iv_cover)
    private BGAImageView mCover;


    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {

        UltimateBar.Companion.with(this)
                .statusDark(true)
                .create()
                .immersionBar();

        // An intent without a file id yields -1, and that value is passed unchanged to the cover
        // update.
        loadCover(getIntent().getStringExtra("EXTRA_URL"), getIntent().getStringExtra("EXTRA_URL_MEDIA_URL"), getIntent().getIntExtra("EXTRA_FILE_ID", - 1));

        // The attacher adds zoom and pan to mCover. The delegate below fits the image again each
        // time the drawable changes, for example when Picasso replaces the placeholder colour with
        // the loaded image.
        final BGABrowserPhotoViewAttacher photoViewAttacher = new BGABrowserPhotoViewAttacher(mCover);
        mCover.setDelegate(new BGAImageView.Delegate() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                // Only a picture that is taller than it is wide, and also taller than the screen,
                // is cropped from the top. For example, a 1080x3000 image on a 2000-pixel-high
                // screen opens at its top edge. Every other drawable, or a null one, is simply
                // refitted.
                if (drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()
                        && drawable.getIntrinsicHeight() > PixelUtils.getScreenHeight2(CoverPreviewActivity.this)) {
                    photoViewAttacher.setIsSetTopCrop(true);
                    photoViewAttacher.setUpdateBaseMatrix();
                } else {
                    photoViewAttacher.update();
                }
            }
        });
    }


    private void loadCover(String image, final String mediaUrl, final int fileId) {
        PicassoUtils.loadImage(this, image, mCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        // When isBigPic is true for this pair, the Picasso image is final and no larger cover is
        // fetched.
        if (PlayerActivity.isBigPic(image, mediaUrl)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // These only affect the Glide target. The bitmap is never drawn here; a successful load
        // serves to show that the larger URL works.
        options.placeholder(R.drawable.music_plate).error(R.drawable.music_plate);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        final String cover = PlayerActivity.getBigPic(image, mediaUrl);
        Glide.with(this)
                .asBitmap()
                .load(cover)
                .apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Runs only after a successful load, so a URL that fails never replaces the saved
                // cover.
                MusicPlayerList.getPlayer().updateMusicCover(fileId, cover);
                DataBaseManager.Instance(CoverPreviewActivity.this).updateToCoverUrl(fileId, cover);
            }
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load leaves both the player list and the database as they were.
                super.onLoadFailed(errorDrawable);

            }
        });
    }

    @Event(R.id._more)
    private void toHome(View button) {
        // Both buttons just close the preview.
        finish();
    }

    @Event(R.id.back2Home)
    private void back2Home(View button) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close animation with a fade on every call to finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cover_preview;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // This screen has no presenters.
        return new KyoBasePresenter[0];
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
    protected void onInitPresenters() {

    }
    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
