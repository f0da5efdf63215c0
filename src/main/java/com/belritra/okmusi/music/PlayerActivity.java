/*
 * Drives the full-screen player. It binds to PlayerServicePlus and registers itself on the
 * service's play list for lifecycle and cache callbacks. It then mirrors the current track into
 * the title, seek bar, time labels, spinning platter, download badge and favourite icon. Mode,
 * previous, next and play/pause controls call the service directly, while downloads and remote
 * parsing travel as EventBus events whose integer codes are matched in onMessageEvent. Favourite
 * removal goes through PlaylistPresenter, with a security-token fetch and retry when the server
 * answers with a token code. Until onServiceConnected runs, playerService is null and the screen
 * shows the track saved under CURRENT_PLAY.
 */
package com.belritra.okmusi.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.api.MusicBean;
import com.belritra.okmusi.api.SecurityTokenBean;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.PlatterView;
import com.belritra.okmusi.custom.ScrollTextSkinView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.dialog.BottomMusicDialog;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.dialog.LoadingDialog;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.MusicParseData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.pop.CustomPopTip;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.presenter.playlist.PlaylistPresenter;
import com.belritra.okmusi.presenter.playlist.PlaylistView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.playlist.PlaylistLayoutView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.RequestBean;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.ToastUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the callbacks for playback lifecycle, favourite changes, cache progress, remote
 * parsing, playlist server responses and the title bar, so many public methods here are invoked by
 * those sources rather than by this class's own code.
 */
public class PlayerActivity extends BaseLinkActivity implements PlayLifeCycle, DataBaseManager.RemarkListItemListener,
        MusicPlayerList.CacheListener, OnParseRemoteUrlListener, PlaylistView,
        CustomTitleSkinView.TitleListener {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so any code running before
     * binding or after a disconnect sees null.
     */
    private PlayerServicePlus playerService;
    //toolbar
    private CustomTitleSkinView mHeadLayout;
    //底部
    private ImageView mRepaetView, mPreviosView, mNextView, mFabView;
    //圆形专辑图
    private PlatterView mPlatterView;
    //歌曲
    private MusicContent.MusicItem musicItem;
    //是否收藏
    private boolean isFavorate = false;
    //下载状态、收藏状态
    private ImageView mState, mFavorate;
    //文本字符串不能满足滚动，自定义的文本
    private ScrollTextSkinView mMusicTitle;
    //seekbar
    private SeekBar mSeekBar;
    //时间
    private CustomTextSkinView mTimeView, mDurationView;
    //服务绑定对象
    private ServiceConnection mPlayerServiceConnection;
    //下载loading
    private LinearLayout llLoading;
    //播放列表弹窗
    private BottomPlayListDialogPlus bottomPlayListDialog;
    //添加收藏后置为true，用于提示分享
    private boolean flagFavorate = false;
    /**
     * Built at field initialisation with this activity passed as its PlaylistView, which is why
     * the playlist and token response methods further down are part of this class.
     */
    private PlaylistPresenter playlistPresenter = new PlaylistPresenter(this);
    /**
     * Play mode code written to the PLAY_MODE preference by onPlayModeChanged: "0" for repeat, "1"
     * for random, "2" for single; empty until the first mode change is reported.
     */
    private String mode = "";
    /**
     * True while the platter animation runs for the current play run: the first lifePlay tick sets
     * it and starts the animation once, and pauseRotate clears it so the next tick starts it
     * again.
     */
    private boolean play = false;//第一次进来没有播放状态
    private ConfirmDialog confirmDialog;
    private LoadingDialog dialog;
    private BottomMusicDialog bottomMusicDialog;
    /**
     * Maps a remote-parse request id to the track it belongs to; onParseRemoteResponse ignores ids
     * missing from this map and removes the entry once it has handled the response.
     */
    private Map<Integer, MusicContent.MusicItem> mParseCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, RequestBean> request = new ConcurrentHashMap<>();
    //加载防止点击
    private RelativeLayout rlDownloadBtn;
    /**
     * Swapped with llLoading by showLoading and dismissLoading, so only one of this second
     * download button and the loading indicator is visible at a time.
     */
    private RelativeLayout rlDownloadBtn2;

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // Hands the single playlist presenter to the base activity.
        return new KyoBasePresenter[]{playlistPresenter};
    }

    @Override
    protected void onInitPresenters() {
    }

    /**
     * Looks up every view, wires the listeners, picks the back arrow for night mode and prepares
     * the dialogs before binding the service; the service callbacks fill these views, so the
     * lookups must finish before bindPlayerService is called.
     */
    @Override
    protected void initEvent(Bundle saveInstanceState) {
        super.initEvent(saveInstanceState);
        mHeadLayout = findViewById(R.id.title_view);
        mTimeView = (CustomTextSkinView) findViewById(R.id.time);
        mDurationView = (CustomTextSkinView) findViewById(R.id.duration);
        mMusicTitle = findViewById(R.id.scroll_text);
        mFabView = findViewById(R.id.fab);
        mRepaetView = findViewById(R.id.repeat);
        mPreviosView = findViewById(R.id.previous);
        mNextView = findViewById(R.id.next);
        mState = findViewById(R.id.iv_state);
        mFavorate = findViewById(R.id.iv_favorate);
        mSeekBar = findViewById(R.id.player_sb);
        mPlatterView = findViewById(R.id.iv_plat);
        rlDownloadBtn = findViewById(R.id.rl_download);
        rlDownloadBtn2 = findViewById(R.id.rl_download2);
        llLoading = findViewById(R.id.ll_loading);

        findViewById(R.id.playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicListDialog();
            }
        });

        // Cycles the mode inside the service, then reads it back, so the icon and toast show the
        // mode the service actually holds.
        mRepaetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These listeners return early while the service is not bound.
                if (playerService == null || playerService.getPlayList().getPlayList().size() == 0) {
                    return;
                }
                playerService.changeMode();
                onPlayModeChanged(playerService.getPlayList().getMode(), true);
            }
        });

        // No view is updated here or in the next handler; the screen follows the track change only
        // through the lifecycle callbacks registered in onServiceConnected.
        mPreviosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() == 0) {
                    return;
                }
                playerService.getPlayList().playPrevious();
            }
        });

        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() <= 0) {
                    return;
                }
                playerService.getPlayList().playNext();
            }
        });

        // Three cases: a null service or an empty list shows the hint toast; a list that has not
        // been initialised starts the singleton player's current track through the service;
        // otherwise playback toggles between pause and restart, and the icon and platter change at
        // once instead of waiting for a callback.
        mFabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService == null) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                    return;
                }
                if (playerService.getPlayList().getPlayList().size() == 0) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                    return;
                }

                if (!playerService.getPlayList().hasInit()) {
                    try {
                        if (MusicPlayerList.getPlayer().getCurrentMusic() != null) {
                            playerService.playMusic(MusicPlayerList.getPlayer().getCurrentMusic());
                        } else {
                            CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (playerService.isPlaying()) {
                    playerService.pause();
                    setPlayButtonState(false);
                    mPlatterView.pauseAnimation();
                } else {
                    playerService.restart();
                    setPlayButtonState(true);
                    mPlatterView.startAnimation();
                }
            }
        });

        // The seek bar counts seconds: its max is the track duration, and
        // DateUtils.formatElapsedTime reads the progress as seconds.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() <= 0) {
                    return;
                }
                // Only drags by the user update the time label here, because lifePlay writes the
                // label itself when it moves the bar.
                if (b) {
                    mTimeView.setText(DateUtils.formatElapsedTime(seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() <= 0) {
                    return;
                }
                mSeekBar.setProgress(seekBar.getProgress());
                // Releasing the thumb at the very end does not seek; it only shows the play icon.
                // Any other position is converted to milliseconds, so progress 75 seeks to 75000.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    mFabView.setImageResource(R.drawable.ic_play);
                } else {
                    playerService.getPlayList().seekTo(seekBar.getProgress() * 1000);
                }
                mTimeView.setText(DateUtils.formatElapsedTime(seekBar.getProgress()));
            }
        });

        // The checks run in order: no track, no media URL, a download already loading, a file
        // already downloaded, no network, then the download limit. Event 20017 with the track is
        // posted only when every check passes.
        rlDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicItem == null) {
                    return;
                }
                if (musicItem != null) {
                    if (TextUtils.isEmpty(musicItem.getMediaUrl())) {
                        CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.fail_download), R.drawable.ic_toast_fail);
                        return;
                    }
                }
                if (llLoading.getVisibility() == View.VISIBLE) {
                    return;
                }
                // 已下载则提示
                if (changeDownLoadState(musicItem)) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.song_downloaded), R.drawable.ic_toast_fail);
                    return;
                }
                // Reaching this point means changeDownLoadState returned false, and in doing so it
                // has already posted event 20014 with this track before the network and limit
                // checks run.
                L.e("NOTIFY_REQUEST_DOWNLOAD", GsonUtils.jsonToString(musicItem) + ",");
                if (!NetWorkUtils.isNetAvaliable(PlayerActivity.this)) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.error_please_check_network), 0);
                    return;
                }

                // When the inherited downloadLimit returns true, the click ends here without
                // posting 20017.
                if (downloadLimit(musicItem, musicItem.getMediaUrl(), false)) {
                    return;
                }

                EventBusManager.sendEvent(new EventBase<MusicContent.MusicItem>(20017, musicItem));
            }
        });
        //收藏
        findViewById(R.id.ll_favorate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before the null check, so without a connection the toast
                // appears even when no track is loaded.
                if (!NetWorkUtils.isNetAvaliable(PlayerActivity.this)) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.please_check_your_network),
                            R.drawable.ic_toast_fail);
                    return;
                }

                if (musicItem == null) {
                    return;
                }
                //禁止点击
                if (musicItem != null) {
                    if (TextUtils.isEmpty(musicItem.getMediaUrl())) {
                        CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.fail_add_favorate),
                                R.drawable.ic_toast_fail);
                        return;
                    }

                    // Live items cannot be favourited; the add-to-playlist button applies the same
                    // rule.
                    if (musicItem.isLive()) {
                        CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_fail);
                        return;
                    }
                }

                // This handler runs on the UI thread, so getFavorateState runs its runnable
                // immediately and returns the current state. An existing favourite opens the
                // removal confirmation; otherwise the track is added to the database and its
                // remark item is pushed into PlaylistLayoutView.
                if (getFavorateState(musicItem)) {
                    showConfirmDialog();
                } else {
                    RemarkItem remarkItem = DataBaseManager.Instance(PlayerActivity.this).add2Favorate(musicItem.getFileId(),
                            LinkApplication.getApplication().getUserId_2());
                    PlaylistLayoutView.Instance().addRemarkItem(musicItem.getFileId(), remarkItem.getRemarkId(),
                            remarkItem.getRemoteRemarkId(), remarkItem);
                    // Marks a fresh addition so the getFavorateState call below, which now sees a
                    // favourite, shows the share-after-favourite tip once.
                    flagFavorate = true;
                }
                // Refreshes the icon after either branch; in the removal branch nothing has
                // changed yet, because removal only happens after the dialog is confirmed.
                getFavorateState(musicItem);
            }
        });

        //添加播放列表
        findViewById(R.id.ll_add_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a track the tap does nothing; an empty media URL or a live item is
                // refused before the add-to-playlist sheet opens.
                if (musicItem != null) {
                    if (TextUtils.isEmpty(musicItem.getMediaUrl())) {
                        CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.fail_add_playlist), R.drawable.ic_toast_fail);
                        return;
                    }

                    if (musicItem.isLive()) {
                        CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_fail);
                        return;
                    }
                    showBottomDialog();
                }
            }
        });

        mPlatterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover preview opens only when the track has a media URL, and it receives the
                // URL, the cover and the file id.
                if (musicItem != null) {
                    if (TextUtils.isEmpty(musicItem.getMediaUrl()))
                        return;
                    IntentHelper.toCoverPreview(PlayerActivity.this, musicItem.getMediaUrl(), musicItem.getCover(), musicItem.getFileId());
                }
            }
        });
        mHeadLayout.setTitleBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Night mode counts as on only when the NIGHT_MODE preference holds the same string as its
        // key; in that case the white back arrow is used.
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")) {
            mHeadLayout.setBackIcon(R.drawable.down_arrow_white, 0, 0, 0);
        } else {
            mHeadLayout.setBackIcon(R.drawable.down_arrow_black2, 0, 0, 0);
        }
        mHeadLayout.setTitleListener(this);
        // In immersive layouts the title bar gets the status bar height as padding, so its icons
        // sit below the status bar.
        if(showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mHeadLayout.getTitleBar());
        }
        mPlatterView.initAnimation();
        dialog = new LoadingDialog(this, true);
        // The add sheet and the removal confirmation must exist before any favourite or playlist
        // tap; the music list dialog is built later because it needs the bound service.
        initBottomDialog();
        initAdsAndPro();
        bindPlayerService();
    }

    /**
     * 绑定服务
     */
    private void bindPlayerService() {
        // The order inside onServiceConnected matters: the mode icon is set without a toast, the
        // activity registers for lifecycle, cache and favourite callbacks, the music list dialog
        // is built around the service, and only then does initPlay restore the saved track.
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();

                onPlayModeChanged(playerService.getPlayList().getMode(), false);
                //注册歌曲状态回调
                playerService.getPlayList().setLifeCycle(PlayerActivity.this);
                //注册缓存回调
                playerService.getPlayList().setCacheListener(PlayerActivity.this);
                //注册收藏监听回调
                DataBaseManager.Instance(PlayerActivity.this).addRemarkListItemListener(PlayerActivity.this);
                initBottomMusicDialog(playerService);
                //初始化音乐播放
                initPlay();
                L.e("onServiceConnected", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is cleared here; the lifecycle and favourite listeners are
                // removed in onDestroy.
                playerService = null;
                L.e("onServiceDisconnected", "onServiceDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running, so opening this
        // screen is enough to start it.
        Intent serviceIntent = new Intent(this, PlayerServicePlus.class);
        //启动
        bindService(serviceIntent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * 添加底部弹窗
     */
    public void showBottomDialog() {
        // Repeat taps are ignored while the sheet is open; the current musicItem is passed so the
        // sheet adds this track.
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(musicItem);
        }
    }

    /**
     * 播放列表
     */
    public void showMusicListDialog() {
        // bottomMusicDialog stays null until the service connects, so a tap before that does
        // nothing.
        if (bottomMusicDialog != null && !bottomMusicDialog.isShowing()) {
            bottomMusicDialog.showDialog();
        }
    }

    /**
     * 初始化底部添加弹窗
     */
    private void initBottomDialog() {
        // The add sheet is created only once, but init runs on every call, and a new ConfirmDialog
        // replaces any earlier one.
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(this);
        }
        bottomPlayListDialog.init();
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... params) {
                // With no user id, the favourite exists only locally and is removed by media URL
                // with an empty user. With a user id, each matching remark item is removed on the
                // server, and the local copy is removed only when onPlaylistMusicDelete handles
                // the reply.
                if (TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2())) {
                    //本地收藏
                    DataBaseManager.Instance(PlayerActivity.this).removeFromFavorate(musicItem.getMediaUrl(), "");
                } else {
                    List<RemarkItem> list = DataBaseManager.Instance(PlayerActivity.this).getFromFavorate(musicItem.getMediaUrl(), LinkApplication.getApplication().getUserId_2());
                    for (RemarkItem remarkItem : list) {
                        L.e("RemarkItem",GsonUtils.jsonToString(remarkItem));
                        playlistPresenter.removePlaylistMusics(PlayerActivity.this, remarkItem.getRemoteId(),
                                MusicBean.class, LinkApplication.getApplication().getUserId_2(), remarkItem);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 初始化播放列表弹窗
     *
     * @param mPlayerService
     */
    private void initBottomMusicDialog(PlayerServicePlus mPlayerService) {
        // Created once per activity, with the service passed in at construction.
        if (bottomMusicDialog == null) {
            bottomMusicDialog = new BottomMusicDialog(this, mPlayerService);
            bottomMusicDialog.init();
        }
    }

    /**
     * 取消收藏的对话框
     */
    private void showConfirmDialog() {
        if (!confirmDialog.isShowing()) {
            confirmDialog.showDialog(getResources().getString(R.string.title_remove_favorate),
                    getResources().getString(R.string.cancel2),
                    getResources().getString(R.string.remove));
        }
    }

    /**
     * 隐藏收藏的对话框
     */
    private void dimissConfirmDialog() {
        // Both dialog helpers do nothing while the activity is finishing, so no dialog window is
        // touched as it goes away.
        if (!isFinishing()) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

    @Override
    public void showLoadingDialog() {
        if (!isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.showDialog(true);
            }
        }
    }

    /**
     * 关闭Loading
     */
    @Override
    public void dimissDialog() {
        if (!isFinishing()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shown while a download is being prepared; the download click refuses to start another while
     * llLoading is visible.
     */
    public void showLoading() {
        rlDownloadBtn2.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        rlDownloadBtn2.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_player;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    /**
     * 加载默认正在播放的数据
     */
    private void initPlay() {
        // Restores the last track saved as JSON under CURRENT_PLAY, so the screen is filled before
        // the service reports. A parse failure leaves both time labels at 00:00, and with nothing
        // saved the seek bar stays disabled until lifeInit enables it.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "CURRENT_PLAY"))) {
            try {
                String json = SharedPreferencesUtils.getKey(this, "CURRENT_PLAY");
                L.e("json", json);
                Object playObject = GsonUtils.jsonToObject(json, MusicContent.MusicItem.class);
                if (playObject instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) playObject;
                    mTimeView.setText(DateUtils.formatElapsedTime(musicItem.getCurrentPosition()));
                    mDurationView.setText(musicItem.getDuration());
                    // StringUtil.timeString2Int turns the duration string into seconds, the same
                    // scale as the stored position used for the progress.
                    mSeekBar.setMax(StringUtil.timeString2Int(musicItem.getDuration()));
                    mSeekBar.setProgress(musicItem.getCurrentPosition());
                    mMusicTitle.setText(musicItem.getTitle());
                    loadCover(musicItem);
                    changeDownLoadState(musicItem);
                    getFavorateState(musicItem);
                    getSecondProgress(musicItem);
                    // The right title icon triggers sharing through onTitleRight, and the one-time
                    // share tip is scheduled right after it.
                    mHeadLayout.setOperateIcon(0, 0, R.drawable.ic_me_share, 0);
                    //分享
                    showShareTip(mHeadLayout,getResources().getString(R.string.share_the_song));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mTimeView.setText("00:00");
                mDurationView.setText("00:00");
            }
        } else {
            //没有播放数据，不能拖动
            mSeekBar.setEnabled(false);
        }
    }

    /**
     * 提示分享
     * @param view
     */
    private void showShareTip(final View view, final String msg) {
        // Posts with a 500 ms delay on the title view. The tip appears only while PLAYER_SHARE is
        // empty, and dismissing it stores that key, so it is shown once unless the preference is
        // cleared.
        mHeadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(PlayerActivity.this, "PLAYER_SHARE"))) {
                    final CustomPopTip customPopTip = new CustomPopTip(PlayerActivity.this, view);
                    customPopTip.setBubbleBgColor(getResources().getColor(R.color.color_ffdf25)).setTip(msg)
                            .setTipColor(getResources().getColor(android.R.color.black))
                            .setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    SharedPreferencesUtils.setKey(PlayerActivity.this, "PLAYER_SHARE", "PLAYER_SHARE");
                                }
                            })
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object data) {
                                    // Choosing the tip shares the song, records
                                    // player_share_click, then dismisses the tip, which also
                                    // stores PLAYER_SHARE.
                                    shareMusic();
                                    DataTrace.dataTrace(PlayerActivity.this, "player_share_click", null);
                                    customPopTip.dismiss();
                                }
                            }).showCustomPopTipRight(PlayerActivity.this.getResources().getDimension(R.dimen.dp10),false);
                }
            }
        }, 500);
    }

    /**
     * 已经收藏,提示分享
     */
    private void showShareFavoriteTip(View view, final String strMsg) {
        // Uses the same one-time pattern under the FAVORITE_SHARE key, shown at once at the view
        // the caller passes, which is the favourite icon.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "FAVORITE_SHARE"))) {
            final CustomPopTip customPopTip = new CustomPopTip(this, view);
            customPopTip.setBubbleBgColor(getResources().getColor(R.color.color_ffdf25)).setTip(strMsg)
                    .setTipColor(getResources().getColor(android.R.color.black))
                    .setListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            SharedPreferencesUtils.setKey(PlayerActivity.this, "FAVORITE_SHARE", "FAVORITE_SHARE");
                        }
                    })
                    .setListener(new BasePoppuWindow.PopItemListener() {
                        @Override
                        public void onPopItemSelect(int position, Object data) {
                            shareMusic();
                            DataTrace.dataTrace(PlayerActivity.this, "player_share_click2", null);
                            customPopTip.dismiss();
                        }
                    }).showCustomPopTipWithDistance(getResources().getDimension(R.dimen.dp85));
        }
    }

    /**
     * 设置圆形图片为专辑封面
     */
    private void loadCover(final MusicContent.MusicItem musicItem) {

        // Shows the stored cover at once. For a YouTube media URL whose cover is not yet the large
        // variant, it also fetches the large image at 240 dp square. Only if that load succeeds is
        // the large URL written to the track, the player list and the database; the fetched bitmap
        // itself is not displayed here.
        ImageUtils.loadImage(this, musicItem.getCover(), true, false, mPlatterView, R.drawable.music_plate);
        // isBigPic is true for every non-YouTube URL, so those covers stop after the first load.
        if (isBigPic(musicItem.getCover(), musicItem.getMediaUrl())) return;
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.music_plate).error(R.drawable.music_plate);
        options.override(PixelUtils.dp2px(this, 240), PixelUtils.dp2px(this, 240));
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        final String cover = getBigPic(musicItem.getCover(), musicItem.getMediaUrl());
        Glide.with(this).asBitmap().load(cover).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                musicItem.setCover(cover);
                MusicPlayerList.getPlayer().updateMusicCover(musicItem.getFileId(), cover);
                DataBaseManager.Instance(PlayerActivity.this).updateToCoverUrl(musicItem.getFileId(), cover);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * youtube封面换成大图地址
     */
    public static String getBigPic(String cover, String mediaUrl) {
        // For YouTube it keeps everything up to and including the last slash and appends
        // maxresdefault.jpg, so a/b/hq.jpg becomes a/b/maxresdefault.jpg. A cover without any
        // slash becomes just maxresdefault.jpg, and an empty cover gives an empty string.
        if (TextUtils.isEmpty(cover)) {
            return "";
        }
        return StringUtil.isPlatform(mediaUrl, "youtube")
                ? cover.substring(0, cover.lastIndexOf("/") + 1).concat("maxresdefault.jpg") : cover;
    }

    /**
     * 是否已经是大图，非youtube不处理
     */
    public static boolean isBigPic(String cover, String mediaUrl) {
        // A YouTube cover counts as large when it is empty or already ends in maxresdefault.jpg,
        // so loadCover makes no second request for it.
        if (StringUtil.isPlatform(mediaUrl, "youtube")) {
            return TextUtils.isEmpty(cover) || cover.endsWith("maxresdefault.jpg");
        }
        return true;
    }

    /**
     * Runs on the main thread, so views are changed directly. Each integer code picks one case,
     * and a return inside the switch ends the handler just as break would, since nothing follows
     * the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 5001:
                getRemoveAdLogin();
                break;
            case 6003:
                // Repeats the fab's not-initialised path: the singleton player's current track is
                // started through the service, with a toast that parsing is under way.
                if (!playerService.getPlayList().hasInit()) {
                    try {
                        if (MusicPlayerList.getPlayer().getCurrentMusic() != null) {
                            ToastUtils.show(this, getString(R.string.wait_while_parsing));
                            playerService.playMusic(
                                    MusicPlayerList.getPlayer().getCurrentMusic());
                        } else {
                            CustomToast.showToast(this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 20015:
            case 20018:
                // The event data is a file id; -1 and ids of other tracks are ignored. Both codes
                // show the loading indicator, and 20018 also stamps the current time on the track
                // and starts a remote parse.
                int id = (int) event.getData();
                L.e("NOTIFY_RESPONSE_DOWNLOAD", id + ",");
                if(id == -1){
                    return;
                }
                if (musicItem == null || musicItem.getFileId() != id) {
                    return;
                }
                showLoading();
                if (event.getCode() == 20018) {
                    musicItem.setTime(System.currentTimeMillis());
                    // Cookies stored for the media URL are sent with the parse request, and the
                    // returned request id is tied to this track through addParseTask.
                    String cookies = CookiesManagerUtils.getCookiesByUrl(musicItem.getMediaUrl().trim(), this);
                    int requestId = LinkMobileUtil.get().parseRemoteUrl(musicItem.getMediaUrl(), cookies);
                    LinkMobileUtil.get().addParseTask(requestId, musicItem);
                }
                break;
            case 20006:
                if (event.getData() instanceof LibraryFileItem) {
                    final LibraryFileItem fileItem = (LibraryFileItem) event.getData();
                    if (musicItem == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A finished download matches the shown track by either its temporary
                            // or its database id. Setting location 1, state 1 and the file path
                            // gives exactly what changeDownLoadState checks, so if the file exists
                            // cancelLoading then shows the downloaded badge.
                            if (musicItem.getFileId() == fileItem.getTempId() || musicItem.getFileId() == fileItem.getDbId()) {
                                String saveFile = fileItem.getFileAbsolutePath();
                                musicItem.setMediaLocation(1);
                                musicItem.setFilePath(saveFile);
                                musicItem.setState(1);
                                L.e("NOTIFY_DOWNLOAD_SUCCESS", "NOTIFY_DOWNLOAD_SUCCESS-->" + saveFile);
                                CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.download_success), 0);
                                cancelLoading(musicItem);
                            }
                        }
                    });
                }
                break;
            case 20020:
                MusicParseData data = (MusicParseData) event.getData();
                // Events 20020, 20019 and 20021 are ignored while no track is shown.
                if (musicItem != null && data.getMusicItem().getFileId() == musicItem.getFileId()) {
                    responseFailure(musicItem);
                }
                break;
            case 20019:
                MusicParseData musicParseData = (MusicParseData) event.getData();
                if (musicItem != null && musicParseData.getMusicItem().getFileId() == musicItem.getFileId()) {
                    responseParseData(musicParseData.getMusicItem(), musicParseData.getResponse());
                }
                break;
            case 20021:
                // This local variable hides the field, which is why the comparison uses
                // this.musicItem; cancelLoading receives the event's item.
                MusicContent.MusicItem musicItem = (MusicContent.MusicItem) event.getData();
                if (this.musicItem != null && musicItem.getFileId() == this.musicItem.getFileId()) {
                    cancelLoading(musicItem);
                }
                break;
            case 40002:
                // Event 40002 closes the remove-ad dialog.
                dimissRemoveAdDialog();
                break;
        }
    }

    /**
     * Hides the loading indicator and recomputes the download badge for the given item.
     */
    private void cancelLoading(MusicContent.MusicItem musicItem) {
        dismissLoading();
        changeDownLoadState(musicItem);
    }

    /**
     * 检查是否已经下载
     *
     * @return true已经下载
     */
    private boolean changeDownLoadState(MusicContent.MusicItem musicItem) {
        // Counts as downloaded only when the path exists as a regular file and both media location
        // and state are 1. In every other case the badge is hidden and event 20014 is posted with
        // the track. Loading is always dismissed first, so each badge refresh also ends a pending
        // loading indicator.
        boolean downLoaded = false;
        dismissLoading();
        if (TextUtils.isEmpty(musicItem.getFilePath())) {
            mState.setVisibility(View.GONE);
        } else {
            if (FileUtils.exists(musicItem.getFilePath()) && FileUtils.isFile(musicItem.getFilePath())
                    && musicItem.getMediaLocation() == 1 && musicItem.getState() == 1) {
                downLoaded = true;
                mState.setVisibility(View.VISIBLE);
            } else {
                mState.setVisibility(View.GONE);
            }
        }
        if (!downLoaded) {
            L.e("NOTIFY_REQUEST_DOWNLOAD", GsonUtils.jsonToString(musicItem) + ",");
            EventBusManager.sendEvent(new EventBase<MusicContent.MusicItem>(20014, musicItem));
        }
        return downLoaded;
    }

    /**
     * 获取缓存进度
     *
     * @param musicItem
     */
    private void getSecondProgress(MusicContent.MusicItem musicItem) {
        // A local file fills the secondary progress to the full duration in seconds, the same
        // value initPlay uses as the maximum; otherwise the secondary progress is reset to 0 and
        // onCache fills it as caching reports come in.
        if (musicItem == null) {
            return;
        }
        boolean isExist = FileUtils.fileExists(musicItem.getFilePath());
        if (isExist) {
            mSeekBar.setSecondaryProgress(StringUtil.timeString2Int(musicItem.getDuration()));
        } else {
            mSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * 是否收藏
     *
     * @param musicItem
     * @return
     */
    private boolean getFavorateState(final MusicContent.MusicItem musicItem) {
        // The lookup uses the media source derived from the URL together with the current user id.
        // On the UI thread the runnable finishes before the return, so callers there get the fresh
        // value of isFavorate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFavorate = DataBaseManager.Instance(PlayerActivity.this).isFavorateMusic(LibraryFileItem.getMediaSource(musicItem.getMediaUrl(), false),
                        LinkApplication.getApplication().getUserId_2());
                if (isFavorate) {
                    mFavorate.setImageResource(R.drawable.ic_favorate);
                } else {
                    mFavorate.setImageResource(R.drawable.ic_no_favorate);
                }
                // flagFavorate is used up here: only the first refresh after an addition that
                // finds a favourite shows the tip.
                if (flagFavorate && isFavorate) {
                    flagFavorate = false;
                    showShareFavoriteTip(mFavorate,getResources().getString(R.string.add_to_favorite));
                }
            }
        });
        return isFavorate;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, the player lifecycle and the favourite callbacks, releases
        // the platter, and unbinds; the null check covers a destroy that happens before
        // bindPlayerService ran.
        super.onDestroy();
        EventBusManager.unregister(this);
        MusicPlayerList.getPlayer().removeLifeCycle(this);
        DataBaseManager.Instance(this).removeRemarkLisItemListener(this);
        mPlatterView.destory();
        if (mPlayerServiceConnection != null) {
            unbindService(mPlayerServiceConnection);
        }
    }

    @Override
    public void finish() {
        // The slide-down transition is set right after super.finish so it applies to this exit.
        super.finish();
        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_bottom_out);
    }

    public void onPlayModeChanged(MusicPlayerList.Mode mode, boolean isShowToast) {
        // Maps the mode to a code and an icon, with a toast only for user taps. An unmatched mode
        // keeps the previous code, which is still written to PLAY_MODE. For example, connecting
        // while in random mode stores "1" with no toast.
        switch (mode) {
            case MODE_REPEAT:
                this.mode = "0";
                mRepaetView.setImageResource(R.drawable.ic_play_mode_repeat);
                if (isShowToast)
                    CustomToast.showToast(this, getResources().getString(R.string.order), R.drawable.ic_toast_success);
                break;
            case MODE_RANDOM:
                this.mode = "1";
                mRepaetView.setImageResource(R.drawable.ic_play_mode_shuffle);
                if (isShowToast)
                    CustomToast.showToast(this, getResources().getString(R.string.shuffle), R.drawable.ic_toast_success);
                break;
            case MODE_SINGLE:
                this.mode = "2";
                mRepaetView.setImageResource(R.drawable.ic_play_mode_single);
                if (isShowToast)
                    CustomToast.showToast(this, getResources().getString(R.string.repeat), R.drawable.ic_toast_success);
                break;
            default:
                break;
        }
        SharedPreferencesUtils.setKey(this, "PLAY_MODE", this.mode);
    }

    /**
     * 设置播放按钮图标
     *
     * @param isPlaying
     */
    private void setPlayButtonState(boolean isPlaying) {
        // Guards against calls made before initEvent has found the view.
        if (mFabView == null) {
            return;
        }
        if (isPlaying) {
            mFabView.setImageResource(R.drawable.ic_pause);
        } else {
            mFabView.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void lifePrepare() {
        // An open removal confirmation is closed before the new track is drawn, because its submit
        // acts on musicItem, which initPlayMsg replaces. Both lifePrepare and lifeInit skip their
        // work once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dimissConfirmDialog();
                    initPlayMsg();
                }
            }
        });
    }

    @Override
    public void lifeCancelAll() {

    }

    /**
     * 初始化
     *
     * @param position
     */
    @Override
    public void lifeInit(int position) {
        // Also re-enables the seek bar that initPlay disabled when no track was saved.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initPlayMsg();
                    if (!mSeekBar.isEnabled()) mSeekBar.setEnabled(true);
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void initPlayMsg() {
        // Reads playerService without a null check, so it is reached only from lifecycle callbacks
        // registered after binding. Replaces musicItem with the service's current track and
        // redraws everything; the secondary progress is then cleared, and getSecondProgress on the
        // first lifePlay tick or onCache restores it.
        if (playerService.getPlayList().getCurrentMusic() != null) {
            musicItem = playerService.getPlayList().getCurrentMusic();
            mMusicTitle.setText(musicItem.getTitle());
            mTimeView.setText(DateUtils.formatElapsedTime(musicItem.getCurrentPosition()));
            mDurationView.setText(musicItem.getDuration());
            mSeekBar.setMax(StringUtil.timeString2Int(musicItem.getDuration()));
            mSeekBar.setProgress(musicItem.getCurrentPosition());
            setPlayButtonState(MusicPlayerList.getPlayer().isPlaying());
            loadCover(musicItem);
            changeDownLoadState(musicItem);
            getFavorateState(musicItem);
            //分享
            mHeadLayout.setOperateIcon(0, 0, R.drawable.ic_share, 0);
        }
        mSeekBar.setSecondaryProgress(0);
    }

    /**
     * 播放信息
     *
     * @param duration
     * @param position
     */
    @Override
    public void lifePlay(final int duration, final int position) {
        // Duration and position are in seconds, matching the seek bar. The first tick of a play
        // run starts the platter and restores the secondary progress; later ticks only move the
        // bar and the labels.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDurationView.setText(DateUtils.formatElapsedTime(duration));
                mTimeView.setText(DateUtils.formatElapsedTime(position));
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(position);
                if (!play) {
                    play = true;
                    mPlatterView.startAnimation();
                    getSecondProgress(musicItem);
                }
                setPlayButtonState(true);
            }
        });
    }

    @Override
    public void lifePause() {
        // A pause shows the play icon and stops the rotation; the next lifePlay tick starts it
        // again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayButtonState(false);
                pauseRotate();
            }
        });
    }

    @Override
    public void lifeError(Exception e) {

    }

    @Override
    public void lifeReset() {
        // Resets the bar, the secondary bar and the elapsed time to zero; the duration label and
        // the bar maximum keep their values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                mTimeView.setText("00:00");
                setPlayButtonState(false);
                pauseRotate();
            }
        });

    }

    /**
     * Clearing play lets the next lifePlay tick restart the animation.
     */
    private void pauseRotate() {
        if (play) {
            play = false;
            mPlatterView.pauseAnimation();
        }
    }

    /**
     * 收藏状态改变
     *
     * @param musicItem
     */
    @Override
    public void onNewRemarkListItem(RemarkItem musicItem) {
        // Any favourite change, whichever item it concerns, re-reads the state of the track on
        // screen; the parameter named musicItem is not used, which is why the field is read
        // through this.
        if (this.musicItem != null) {
            getFavorateState(this.musicItem);
        }

    }

    @Override
    public void onUpdateRemarkListItem(RemarkItem musicItem) {
        if (this.musicItem != null) {
            getFavorateState(this.musicItem);
        }
    }

    @Override
    public void onUpdateRemarkListItem(int fileId, int noteId, int remoteNoteId) {

    }

    @Override
    public void onRemoveRemarkListItem(int fileId, int noteId, int remoteNoteId) {
        if (this.musicItem != null) {
            getFavorateState(this.musicItem);
        }
    }

    @Override
    public void onUpdateRemoteItemId(int nativeItemId, String remoteItemId) {
        if (this.musicItem != null) {
            getFavorateState(this.musicItem);
        }
    }

    @Override
    public void onCache(String url, int fileId, int percentsAvailable) {
        // Scales the percentage cached to seconds, so a 240-second track at 50% sets the secondary
        // progress to 120; reports for other files are ignored.
        if (musicItem != null&&musicItem.getFileId()==fileId) {
            int duration = StringUtil.timeString2Int(musicItem.getDuration());
            mSeekBar.setSecondaryProgress((duration * percentsAvailable) / 100);
        }
    }

    @Override
    public void onParseRemoteResponse(int requestId, int code, String response) {
        // Handles only request ids found in mParseCache. On a parsed result it stores the default
        // audio URL, extension and thumbnail on the track. It saves them with the default video
        // URL (or an empty string when there is none), the duration and the format note, then asks
        // for the download. A null result only hides loading, and an exception shows the failure
        // toast.
        Log.d("PlayerActivity", "onParseRemoteResponse: " + response);
        if (!mParseCache.containsKey(requestId)) {
            return;
        }
        MusicContent.MusicItem musicItem = mParseCache.get(requestId);
        try {
            Log.d("PlayerActivity", "onParseRemoteResponse: 执行了这里");
            OriginParseData originParseData = getOriginParseData(response, musicItem.getMediaUrl());
            if (originParseData == null) {
                dismissLoading();
            } else {
                String sourceUrl = originParseData.getDefaultAudio().getUrl();
                String format = originParseData.getDefaultAudio().getExt();
                String isAdaptiveBandwidth = originParseData.getDefaultAudio().getFormatNote();
                musicItem.setSourceUrl(sourceUrl);
                musicItem.setFormat(format);
                musicItem.setCover(originParseData.getInfo().getThumbnail());
                L.e("onParseSuccess", GsonUtils.jsonToString(musicItem));
                DataBaseManager.Instance(this).updateLiaryUrl(musicItem.getFileId(),
                        originParseData.getDefaultVideo() == null ? "" : originParseData.getDefaultVideo().getUrl(),
                        sourceUrl,
                        format,
                        originParseData.getInfo().getDuration(),
                        isAdaptiveBandwidth);
                sendRequestDownloadMsg(musicItem, isAdaptiveBandwidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseFailure(musicItem);
        }
        mParseCache.remove(requestId);
    }

    /**
     * Same processing for results delivered by event 20019, without the request-id bookkeeping.
     */
    private void responseParseData(MusicContent.MusicItem musicItem, String response) {
        if (musicItem == null) {
            return;
        }
        try {
            OriginParseData originParseData = getOriginParseData(response, musicItem.getMediaUrl());
            if (originParseData == null) {
                dismissLoading();
            } else {
                String sourceUrl = originParseData.getDefaultAudio().getUrl();
                String format = originParseData.getDefaultAudio().getExt();
                String isAdaptiveBandwidth = originParseData.getDefaultAudio().getFormatNote();
                musicItem.setSourceUrl(sourceUrl);
                musicItem.setFormat(format);
                musicItem.setCover(originParseData.getInfo().getThumbnail());
                L.e("onParseSuccess", GsonUtils.jsonToString(musicItem));
                DataBaseManager.Instance(this).updateLiaryUrl(musicItem.getFileId(),
                        originParseData.getDefaultVideo() == null ? "" : originParseData.getDefaultVideo().getUrl(),
                        sourceUrl,
                        format,
                        originParseData.getInfo().getDuration(),
                        isAdaptiveBandwidth);
                sendRequestDownloadMsg(musicItem, isAdaptiveBandwidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseFailure(musicItem);
        }
    }

    /**
     * Posts the toast and the loading reset to the UI thread, so it can be called from any thread.
     */
    private void responseFailure(final MusicContent.MusicItem musicItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.download_failed), 0);
                cancelLoading(musicItem);
            }
        });
    }

    private void sendRequestDownloadMsg(MusicContent.MusicItem musicItem, String isAdaptiveBandwidth) {
        // Event 20012 carries the track with its newly set source URL and format.
        EventBusManager.sendEvent(new EventBase<MusicContent.MusicItem>(20012, musicItem));
        CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.start_downloading), R.drawable.ic_toast_success);
    }

    /**
     * 获取解析后的json数据
     *
     * @param url
     * @return
     */
    public OriginParseData getOriginParseData(String response, String url) {
        // Takes the data object of the response JSON, maps it to OriginParseData, then picks its
        // default audio and video. Any failure, including invalid JSON or a missing data object
        // (optJSONObject then returns null), is caught and gives null.
        OriginParseData originParseData = null;
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONObject dataJson = responseJson.optJSONObject("data");
            String jsonData = dataJson.toString();
            originParseData = (OriginParseData) GsonUtils.jsonToObject(jsonData, OriginParseData.class);
            originParseData.setUrl(url);
            originParseData.setDefaultAudio();
            originParseData.setDefaultVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originParseData;
    }

    @Override
    public void onTokenResponse(Object object) {
        // On code 00000 the new token is saved under SECURITY_TOKEN, and the original response
        // carried as local params says which call to repeat; only /removePlaylistMusics is
        // retried, with the same remark item.
        ResponseBean responseBean = (ResponseBean) object;
        if (responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getData() instanceof SecurityTokenBean) {
                SecurityTokenBean securityTokenBean = (SecurityTokenBean) responseBean.getData();
                SharedPreferencesUtils.setKey(PlayerActivity.this, "SECURITY_TOKEN", securityTokenBean.getSecurityToken());
                if (responseBean.getLocalParams() instanceof ResponseBean) {
                    ResponseBean responseBean1 = (ResponseBean) responseBean.getLocalParams();
                    Object paramsObject = responseBean1.getLocalParams();
                    switch (responseBean1.getApi()) {
                        case "/removePlaylistMusics":
                            if (paramsObject instanceof RemarkItem) {
                                RemarkItem remarkItem = (RemarkItem) paramsObject;
                                //删除歌单歌曲
                                playlistPresenter.removePlaylistMusics(this, remarkItem.getRemoteId(),
                                        MusicBean.class, LinkApplication.getApplication().getUserId_2(), remarkItem);
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onPlaylistAdd(Object object) {

    }

    @Override
    public void onPlaylistMusicAdd(Object object) {

    }

    @Override
    public void onMultiPlaylistAdd(Object object) {

    }

    @Override
    public void onMultiPlaylistMusicAdd(Object object) {

    }

    @Override
    public void onPlaylistUpdate(Object object) {

    }

    @Override
    public void onPlaylistDelete(Object object) {

    }

    @Override
    public void onPlaylistResponse(Object object) {

    }

    @Override
    public void onPlaylistMusicResponse(Object object) {

    }

    @Override
    public void onPlaylistMusicDelete(Object object) {
        // Four codes are handled: 00000 removes each local favourite whose remote id matches the
        // returned playlist music id; 0004 removes the local item sent with the request; 0005
        // shows the server message; 0002 fetches a security token with this response attached so
        // onTokenResponse can retry. Any other code is ignored.
        ResponseBean responseBean = (ResponseBean) object;
        if (responseBean.getCode().getError().equals("00000")) {
            String musicBeanStr = GsonUtils.jsonToString(responseBean.getData());
            // Round-trips the data through JSON to get a MusicBean whatever object type the
            // response holds.
            Object object1 = GsonUtils.jsonToObject(musicBeanStr, new TypeToken<MusicBean>() {
            }.getType());
            if (object1 instanceof MusicBean) {
                MusicBean musicBean = (MusicBean) object1;
                List<RemarkItem> removeItems = DataBaseManager.Instance(this).
                        getRemarkItemsByRemoteId(musicBean.getPlaylistMusicId() + "");
                for (RemarkItem removeItem : removeItems) {
                    DataBaseManager.Instance(this).removeFromFavorate(removeItem.getMediaSourceUrl(), LinkApplication.getApplication().getUserId_2());
                }
            }
        } else if (responseBean.getCode().getError().equals("0004")) {
            if (responseBean.getLocalParams()!=null&&responseBean.getLocalParams() instanceof RemarkItem) {
                RemarkItem removeItem = (RemarkItem) responseBean.getLocalParams();
                DataBaseManager.Instance(this).removeFromFavorate(removeItem.getMediaSourceUrl(), LinkApplication.getApplication().getUserId_2());
            }
        } else if (responseBean.getCode().getError().equals("0005")) {
            CustomToast.showToast(PlayerActivity.this, responseBean.getCode().getMsg(), R.drawable.ic_toast_success);
        } else if (responseBean.getCode().getError().equals("0002")) {
            playlistPresenter.getSecurityToken(this, LinkApplication.getApplication().getUserId_2(),
                    SecurityTokenBean.class, responseBean);
        }
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int position) {
        // The right title icon shares the current song.
        shareMusic();
    }

    /**
     * 分享歌曲
     */
    public void shareMusic() {
        // Nothing is shared without a track. The text combines the title, the media URL, the app
        // name and the download link resource, and is passed with request code 123.
        if (musicItem == null) return;
        ShareUtils.shareText(this, "Share", "❤Listen to " + musicItem.getTitle() +
                "(" + musicItem.getMediaUrl() + ") and try \uD83D\uDC4D" + getResources().getString(R.string.app_name) +
                " MP3 downloader \uD83D\uDC4Dfor free!\n\uD83D\uDC49Download APK: "
                + getResources().getString(R.string.share_download_link), 123);
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object object,String url, boolean success) {
        // For a single download, a failed ad shows a toast, but event 20017 with the current track
        // is posted either way; a batch posts nothing here.
        super.onDownloadLimitAdsWatched(object, url, success);
        if (!mAdsAndProDialog.isBatch()) {
            if (!success) {
                CustomToast.showToast(this, getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
            }
            EventBusManager.sendEvent(new EventBase<MusicContent.MusicItem>(20017, musicItem));
        }
    }

    @Override
    protected void onAdAndProCancel() {
        // Cancelling the ad or pro dialog also ends the download loading indicator.
        super.onAdAndProCancel();
        dismissLoading();
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
