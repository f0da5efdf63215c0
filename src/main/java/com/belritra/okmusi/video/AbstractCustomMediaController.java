/*
 * Base controller for a GiraffePlayer video view that binds a play/pause button, a full-screen
 * button, a cover image and a retry label from the controller layout. Clicks drive the player
 * attached to videoView. Close, full-screen and retry requests go out through controllerListener,
 * which the host sets. A start position given to seekTo is held until the player reports it is
 * prepared. initView must have run before setMusic or setFullScreenImg, which use the views it
 * finds.
 */
package com.belritra.okmusi.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.brimevia.lib.log.L;

import tcking.github.com.giraffeplayer2.DefaultMediaController;
import tcking.github.com.giraffeplayer2.GiraffePlayer;

public abstract class AbstractCustomMediaController extends DefaultMediaController {
    protected ImageView mIvPlayState;
    protected ImageView mIvFullScreen;
    protected ImageView mIvCover;
    protected GradientTextSkinView mTvRetry;
    /**
     * Pending start position; a value above zero is applied once in onPrepared and then cleared.
     */
    protected int seekTo;
    protected boolean music;
    /**
     * Image ids kept for the portrait and landscape full-screen states; the setters only store
     * them and leave the shown image unchanged.
     */
    protected int portraitRes = R.drawable.ic_full_screen;
    protected int landScapeRes = R.drawable.ic_player_landscape;
    protected controllerListener controllerListener;
    protected boolean portraitFastForWard;
    protected BackPressListener backPressListener;

    public AbstractCustomMediaController(Context context) {
        super(context);
    }

    @Override
    protected void initView(View rootView) {
        mIvPlayState = (ImageView) rootView.findViewById(R.id.app_video_pause_icon);

        mIvFullScreen = (ImageView) rootView.findViewById(R.id.app_video_fullscreen);

        mIvCover = (ImageView) rootView.findViewById(R.id.iv_cover);

        mTvRetry = (GradientTextSkinView) rootView.findViewById(R.id.tv_retry);

        mIvPlayState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiraffePlayer player = videoView.getPlayer();
                if (player != null) {
                    // Only starting playback broadcasts the pause-music action; pausing sends
                    // nothing, and with no player the click is ignored.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                        context.sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_pause_music"));
                    }
                }
            }
        });

        mTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiraffePlayer player = videoView.getPlayer();
                if (player != null) {
                    // The old player is released before onRetry, which clears errorCode and tells
                    // the listener; with no player the click does nothing.
                    player.release();
                    onRetry();
                }
            }
        });
    }

    @Override
    public void onPrepared(GiraffePlayer player) {
        // Example: after seekTo(15000) the first prepare seeks to 15000 and resets the field to 0,
        // so a later prepare does not seek again. Zero or negative values never seek.
        if (seekTo > 0) {
            L.e("seekTo",""+seekTo+",");
            player.seekTo(seekTo);
            seekTo = 0;
        }
    }

    @Override
    protected void updatePlayState(boolean playing) {
        // Sets the shadowed icons; FloatMediaController calls this and then replaces them with
        // plain ones.
        if (playing) {
            mIvPlayState.setImageResource(R.drawable.ic_player_pause_shadow);
        } else {
            mIvPlayState.setImageResource(R.drawable.ic_player_play_shadow);
        }
    }

    public void setFullScreenImg(int res){
        mIvFullScreen.setImageResource(res);
    }

    public ImageView getCover() {
        return mIvCover;
    }

    public boolean isMusic() {
        return music;
    }

    /**
     * The cover shows only for music items; initView must already have set mIvCover.
     */
    public void setMusic(boolean music) {
        this.music = music;
        mIvCover.setVisibility(music?View.VISIBLE:View.GONE);
    }

    public int getPortraitRes() {
        return portraitRes;
    }

    public void setPortraitRes(int portraitRes) {
        this.portraitRes = portraitRes;
    }

    public int getLandScapeRes() {
        return landScapeRes;
    }

    public void setLandScapeRes(int landScapeRes) {
        this.landScapeRes = landScapeRes;
    }

    public void setPortraitFastForWard(boolean portraitFastForWard) {
        this.portraitFastForWard = portraitFastForWard;
    }

    public void seekTo(int seekTo) {
        this.seekTo = seekTo;
    }

    /**
     * Clears the error code inherited from DefaultMediaController before notifying the listener;
     * in FloatBoxService the listener restarts playback through initPlay.
     */
    protected void onRetry(){
        errorCode = 0;
        if(controllerListener!=null){
            controllerListener.onVideoRetry();
        }
    }

    public void setControllerListener(controllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public controllerListener getControllerListener() {
        return controllerListener;
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Does nothing here; FloatMediaController overrides it to hide its error layout.
     */
    public void hideRetry(){

    }

    /**
     * Callbacks for whatever hosts the player; FloatBoxService implements all three for the
     * floating window.
     */
    public interface controllerListener {
        void onVideoClose();
        void onVideoFullScreen();
        void onVideoRetry();
    }

    public interface BackPressListener {
        void backPress();
    }
}
