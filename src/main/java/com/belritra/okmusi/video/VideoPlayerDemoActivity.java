/*
 * Plays a video in a GiraffePlayer VideoView, either straight from a path passed in the intent or
 * after resolving a remote page URL through the LinkMobileUtil parser. initEvent reads the intent
 * extras, styles the title bar and media controller, and disables the play button and seek bar. It
 * then either posts playback of the path or starts a parse request whose id is kept in map.
 * onParseRemoteResponse accepts only ids found in that map, optionally writes the resolved URLs
 * through DataBaseManager, and plays the video stream. Player callbacks re-enable the controls
 * after delays, and leaving sends a broadcast chosen by where the screen was opened from.
 */
package com.belritra.okmusi.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.github.tcking.viewquery.ViewQuery;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

public class VideoPlayerDemoActivity extends KyoBaseActivity implements PlayerListener, OnParseRemoteUrlListener, CustomTitleSkinView.TitleListener {
    public static final int TYPE_PLAYLIST = 1;
    @ViewInject(R.id.video_view)
    private VideoView mVideoView;
    @ViewInject(R.id.title_view)
    private CustomTitleSkinView mHeadLayout;
    /**
     * Path handed to the player; after a successful parse it is replaced by the resolved video
     * URL.
     */
    private String filepath;
    private String mediaUrl;
    private String videoName;
    /**
     * Start position from EXTRA_SEEK_TO, applied by the first playVideo call and then reset to 0.
     */
    private int seekTo;
    private ViewQuery query;
    private SearchResultMediaController searchResultMediaController;
    /**
     * noPlay makes playVideo load the source without starting it; fromFloatPlayer skips the
     * full-screen toggle and changes what backPress broadcasts.
     */
    private boolean noPlay, fromFloatPlayer;
    private boolean init = false;
    /**
     * Pending parse requests, keyed by the id parseRemoteUrl returns and holding the URL sent;
     * onParseRemoteResponse removes each entry in its finally block, so an id is handled at most
     * once.
     */
    private Map<Integer, String> map = new ConcurrentHashMap<>();
    /**
     * Row id for DataBaseManager updates; -1 (the default when the extra is absent) means no
     * update is made.
     */
    private int fileId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    /**
     * Runs setup in order: title and status bar first, then the intent extras, then the controller
     * wiring. Controls are disabled before playback or parsing begins.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        query = new ViewQuery(this);
        GiraffePlayer.debug = false;
        GiraffePlayer.nativeDebug = false;
        mHeadLayout.setTitleBackgroundColor(getResources().getColor(android.R.color.black));
        mHeadLayout.setBackTitleColor(getResources().getColor(android.R.color.white));
        mHeadLayout.setBackTitleSize(16);
        UltimateBar.Companion.with(this).statusDark(false).create().immersionBar();
        // Pads the title bar by the status bar height so it is not drawn under the immersive
        // status bar.
        StatusBarUtils.setHeightAndPadding(this, mHeadLayout.getTitleBar());
        Intent intent = getIntent();
        filepath = intent.getStringExtra("filepath");
        videoName = intent.getStringExtra("videoName");
        mediaUrl = intent.getStringExtra("EXTRA_URL");
        noPlay = intent.getBooleanExtra("EXTRA_FLAG", false);
        fromFloatPlayer = intent.getBooleanExtra("EXTRA_FLOAT_PLAY", false);
        seekTo = intent.getIntExtra("EXTRA_SEEK_TO", 0);
        fileId = intent.getIntExtra("EXTRA_ID",-1);
        mHeadLayout.setBackTitle(videoName);
        mHeadLayout.setTitleListener(this);
        mHeadLayout.setBack(false);
        // The listener is registered on a shared instance and removed again in onDestroy.
        LinkMobileUtil.get().setParseListener(this);
        L.e("filePath", filepath + "," + seekTo);
        mVideoView.setActivity(this);
        searchResultMediaController = new SearchResultMediaController(this);
        searchResultMediaController.setPortraitFastForWard(true);
        searchResultMediaController.setPortraitRes(R.drawable.ic_player_portrait);
        searchResultMediaController.setExitDirectly(true);
        searchResultMediaController.setBackPressListener(new AbstractCustomMediaController.BackPressListener() {
            @Override
            public void backPress() {

                Log.d("VideoPlayerDemoActivity", "backPress: 到这里来了");
            }
        });
        searchResultMediaController.setControllerListener(new AbstractCustomMediaController.controllerListener() {

            @Override
            public void onVideoFullScreen() {
            }

            @Override
            public void onVideoClose() {

            }


            // The retry path hides the retry view and re-attaches the controller with the same
            // background and title before replaying filepath. After a parse, filepath holds the
            // resolved URL, so a retry does not parse again.
            @Override
            public void onVideoRetry() {
                searchResultMediaController.hideRetry();
                mVideoView.initMediaController(searchResultMediaController);
                mVideoView.getVideoInfo().setBgColor(Color.parseColor("#000000"));
                mVideoView.getVideoInfo().setTitle(videoName);
                playVideo(filepath);

            }


        });
        mVideoView.initMediaController(searchResultMediaController);
        mVideoView.getVideoInfo().setBgColor(Color.parseColor("#000000"));
        mVideoView.getVideoInfo().setTitle(videoName);
        // The play button and seek bar stay disabled until postButtomEnable and postSeekBarEnable
        // re-enable them from onPrepared or onStart.
        disablePlayer();
        toggleVideoFullScreen();
        //播放视频
        if (!TextUtils.isEmpty(filepath)){
            // The posted task runs on the main thread after initEvent returns. Its one-second
            // sleep therefore holds the UI thread before playback starts. runOnUiThread inside
            // playVideo runs at once on that thread, so the path is set before the listener is
            // attached.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.fillInStackTrace();
                    }
                    playVideo(filepath);
                    mVideoView.getPlayer().setPlayerListener(VideoPlayerDemoActivity.this);
                }
            });

        }else if (!TextUtils.isEmpty(mediaUrl)){
            loadingResource();
            parseUrl();
        }
    }

    /**
     * The returned id is stored so that only the response to this request is acted on.
     */
    private void parseUrl() {
        int id = LinkMobileUtil.get().parseRemoteUrl(mediaUrl, "");
        map.put(id, mediaUrl);
    }

    private void disablePlayer() {
        query.id(R.id.app_video_play).enabled(false);
        query.id(R.id.app_video_seekBar).enabled(false);
    }

    /**
     * Routes the hardware back key to backPress so the float-player broadcast is sent; returning
     * true stops the default finish.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPress();
            return true;
        } else return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the video flag that onPrepared sets on the music player.
        MusicPlayerList.getPlayer().setVideo(false);
        LinkMobileUtil.get().removeParseListener(this);
    }

    /**
     * Landscape hides the navigation and status bars with sticky immersive mode; other
     * orientations restore stable full-screen layout flags.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBottomNav(VideoPlayerDemoActivity.this);
        } else {
            recoveryBottomNav(VideoPlayerDemoActivity.this);
        }
    }

    /**
     * Always hops to the UI thread before touching the view. The pending seek is applied only
     * once; for example, an EXTRA_SEEK_TO of 15000 seeks to 15000 on the first call, then seekTo
     * becomes 0, so a later retry starts from the beginning.
     */
    public void playVideo(final String videoPath) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mVideoView.setVideoPath(videoPath);
                if (!noPlay) mVideoView.getPlayer().start();
                if (seekTo > 0) {
                    searchResultMediaController.seekTo(seekTo);
                    seekTo = 0;
                }
            }
        });


    }


    /**
     * When opened from the floating player, the current display mode is kept.
     */
    public void toggleVideoFullScreen() {
        if (!fromFloatPlayer) mVideoView.getPlayer().toggleFullScreen();
    }


    public static void hideBottomNav(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Flags are cleared to 0 first, so the following call sets exactly the listed flags.
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void recoveryBottomNav(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Pauses background music and marks the music player as showing video, then schedules the
     * controls to be re-enabled.
     */
    @Override
    public void onPrepared(GiraffePlayer giraffePlayer) {
        MusicPlayerList.getPlayer().pause();
        MusicPlayerList.getPlayer().setVideo(true);
        postButtomEnable();
        postSeekBarEnable();
    }

    /**
     * Re-enables the play button 2000 ms later; the runnable is posted on the video view, so it
     * runs on the UI thread.
     */
    private void postButtomEnable() {
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                query.id(R.id.app_video_play).enabled(true);
            }
        }, 2 * 1000);
    }

    /**
     * The seek bar comes back at 3000 ms, one second after the play button.
     */
    private void postSeekBarEnable() {
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                query.id(R.id.app_video_seekBar).enabled(true);
            }
        }, 3 * 1000);
    }

    @Override
    public void onBufferingUpdate(GiraffePlayer giraffePlayer, int percent) {

    }

    @Override
    public void onCompletion(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onSeekComplete(GiraffePlayer giraffePlayer) {
    }

    /**
     * Starting playback schedules the same delayed re-enabling as onPrepared.
     */
    @Override
    public void onStart(GiraffePlayer giraffePlayer) {
        postButtomEnable();
        postSeekBarEnable();
    }

    @Override
    public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText ijkTimedText) {
        L.e(this.getClass().getSimpleName(), ijkTimedText.getText() + "");
    }

    @Override
    public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int progress) {

    }

    @Override
    public void onLazyLoadError(GiraffePlayer giraffePlayer, String message) {
        L.e(this.getClass().getSimpleName(), message);
    }

    /**
     * Only what == -10000 with a non-empty mediaUrl starts a fresh parse and returns true to mark
     * the error as handled. For example, a local file opened without EXTRA_URL returns false and
     * leaves the error to the player.
     */
    @Override
    public boolean onError(GiraffePlayer giraffePlayer, int what, int extra) {
        L.e("onError", "what-->" + what + ",extra-->" + extra);
        if (what == -10000) {
            if (!TextUtils.isEmpty(mediaUrl)) {
                loadingResource();
                L.e("mediaUrl", mediaUrl);
                parseUrl();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInfo(GiraffePlayer giraffePlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPause(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onPreparing(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onTargetStateChange(int oldState, int newState) {

    }

    @Override
    public void onCurrentStateChange(int oldState, int newState) {

    }

    @Override
    public void onDisplayModelChange(int oldModel, int newModel) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onRelease(GiraffePlayer giraffePlayer) {

    }

    /**
     * Shows the status overlay with loading text; parseFailure reuses the same two views for its
     * message.
     */
    private void loadingResource() {
        query.id(R.id.app_video_status).visible().id(R.id.app_video_status_text).text(getResources().getString(R.string.loading_video_play_back));
    }

    private void parseSuccess(final OriginParseData mOriginData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileId != -1)
                    DataBaseManager.Instance(VideoPlayerDemoActivity.this).updateLiaryUrl(fileId,mOriginData.getDefaultVideo() == null ? "" : mOriginData.getDefaultVideo().getUrl(),
                            mOriginData.getDefaultAudio() == null ? "" : mOriginData.getDefaultAudio().getUrl(),mOriginData.getDefaultAudio() == null ? "" : mOriginData.getDefaultAudio().getExt(),mOriginData.getInfo().getDuration());
                playVideo(mOriginData.getDefaultVideo().getUrl());
                postButtomEnable();
                postSeekBarEnable();
            }
        });

    }

    /**
     * Wrapped in runOnUiThread so it can be called from the parse callback whatever thread that
     * uses.
     */
    private void parseFailure(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                query.id(R.id.app_video_status).visible().id(R.id.app_video_status_text).text(getResources().getString(R.string.no_resource));
            }
        });

    }

    /**
     * Reads the "data" object of the response JSON into OriginParseData with Gson. It then picks
     * the default audio and video tracks and needs both to be non-null. Malformed JSON, a missing
     * "data" key or a failed conversion all end in parseFailure.
     */
    @Override
    public void onParseRemoteResponse(int requestId, int state, String response) {
        // Ignores responses to requests not started by this screen.
        if (!map.containsKey(requestId)) return;
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            Object result = GsonUtils.jsonToObject(data.toString(), OriginParseData.class);
            if (result instanceof OriginParseData) {
                OriginParseData mOriginData = (OriginParseData) result;
                mOriginData.setUrl(mediaUrl);
                mOriginData.setDefaultAudio();
                mOriginData.setDefaultVideo();
                if (mOriginData.getDefaultAudio() == null || mOriginData.getDefaultVideo() == null) {
                    parseFailure(new Exception());
                    return;
                }
                // A missing info object is stored as an empty duration rather than throwing.
                if (fileId != -1)
                    DataBaseManager.Instance(this).updateLiaryUrl(fileId,mOriginData.getDefaultVideo() == null ? "" : mOriginData.getDefaultVideo().getUrl(),
                            mOriginData.getDefaultAudio() == null ? "" : mOriginData.getDefaultAudio().getUrl(),mOriginData.getDefaultAudio() == null ? "" : mOriginData.getDefaultAudio().getExt(),mOriginData.getInfo() == null ? "" : mOriginData.getInfo().getDuration());
                // Keeping the resolved URL in filepath lets onVideoRetry replay it directly.
                filepath = mOriginData.getDefaultVideo().getUrl();
                playVideo(filepath);
                // The listener is attached after the source is set, as in the direct-path branch
                // of initEvent.
                mVideoView.getPlayer().setPlayerListener(this);
            } else {
                parseFailure(new Exception());
            }
        } catch (Exception e) {
            e.printStackTrace();
            parseFailure(e);

        } finally {
            map.remove(requestId);


        }
    }

    /**
     * The title bar's left button behaves exactly like the hardware back key.
     */
    @Override
    public void onTitleLeft() {
        backPress();
    }

    /**
     * When opened from the floating player, sends the current position in EXTRA_SEEK_TO with the
     * show-float-video action and finishes 200 ms later. Otherwise it sends the resume action and
     * finishes at once.
     */
    private void backPress() {
        if (fromFloatPlayer) {
            int currentPosition = mVideoView.getPlayer().getCurrentPosition();
            sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video").putExtra("EXTRA_SEEK_TO", currentPosition));
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_resume_float_video"));
            finish();
        }
    }

    @Override
    public void onTitleRight(int type) {

    }
}
