/*
 * A RelativeLayout that inflates four content panes (discover, library, playlist, me) and a shared
 * player title bar, and shows one of them at a time according to a bit flag held in mCurrentView.
 * Most public methods forward player, download, banner and refresh calls to the matching child
 * pane, so callers only need this single object, which the constructor also stores in a static
 * field read by Instance(). setActivity must run before anything that uses the activity or the
 * loading dialog, and it also selects the discover pane. Whether the title bar is dark, whether
 * the promotion icon shows, and how back presses are handled all depend on the current flag and on
 * user and preference state.
 */
package com.belritra.okmusi;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.PlayerTitleView;
import com.belritra.okmusi.dialog.LoadingDialog;
import com.belritra.okmusi.download.FileDownloadService;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.belritra.okmusi.view.library.LibraryLayoutViewNeo;
import com.belritra.okmusi.view.playlist.PlaylistLayoutView;
import com.belritra.okmusi.view.user.MeLayoutNeoView;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.http.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MidLayoutViewPlus extends RelativeLayout {
    private DiscoverViewPlus mDiscoverView;
    private LibraryLayoutViewNeo mLibraryView;
    public PlaylistLayoutView mPlaylistView;
    private MeLayoutNeoView mMeLayout;
    private PlayerTitleView mPlayerTitle;

    /**
     * Each constructor overwrites this, so Instance() returns the most recently inflated view, or
     * null if none has been inflated yet.
     */
    private static MidLayoutViewPlus MidLayoutViewInstance;
    private Activity activity;
    /**
     * Each pane flag is a single bit (fDownlaod_view 1, discover 2, library 4, playlist 8, me 16),
     * so a view value is tested with & against each flag rather than compared for equality.
     */
    public static final int fDiscover_view = 1 << 1;
    public static final int fDownlaod_view = 1 << 0;
    public static final int fLibrary_view = 1 << 2;
    public static final int fPlaylist_view = 1 << 3;
    public static final int fMe_view = 1 << 4;
    /**
     * Starts at fDownlaod_view (1), which matches none of the four pane bits, until setActivity
     * switches to fDiscover_view.
     */
    private int mCurrentView = fDownlaod_view;

    /**
     * Reset to 0 on every pane switch and incremented each time a child pane consumes a back
     * press.
     */
    private int mBackPressedTimes = 0;
    /**
     * Guards the status-bar padding so repeated setActivity calls apply it only once.
     */
    private boolean flagPlayerTitle = false;

    private LoadingDialog dialog;
    private BannerEntity bannerEntity;
    private String event;
    private int login_type = -1;

    /**
     * Exit banner read by onBackPressed; null means no exit banner has been set, and a non-null
     * banner with no broadcasts makes back return false.
     */
    private BannerEntity exitApp = null;
    private String coupon = "";

    /**
     * Time in ms of the last "press again" toast; starting at 0 means the first call to pressAgain
     * always shows the toast.
     */
    private long firstExistTime;

    public MidLayoutViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below can find the panes.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_midview_plus, this);

        mDiscoverView = this.findViewById(R.id.mid_discover_vew);
        mLibraryView = this.findViewById(R.id.mid_library_vew);
        mPlaylistView = this.findViewById(R.id.mid_playlist_vew);
        mMeLayout = this.findViewById(R.id.mid_me_vew);

        mPlayerTitle = (PlayerTitleView) this.findViewById(R.id.player_title);
        MidLayoutViewInstance = this;
    }

    public static MidLayoutViewPlus Instance() {
        return MidLayoutViewInstance;
    }

    public void loadHomeData() {
        mDiscoverView.loadHomeData();
    }

    public void appReload() {
        mMeLayout.initData(false);
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
        mDiscoverView.setActivity(activity);

        // Library items whose mTimeStamp is 0 must have their timestamps updated before the
        // library pane is initialised; if there are none, init runs at once.
        List<DataBaseManager.LibraryItem> zeroData = getZeroData(DataBaseManager.Instance(this.getContext()).
                getAllLibraryItems(fLibrary_view, false));
        if (zeroData.size() > 0) {
            DataBaseManager.Instance(this.getContext()).updateTimeStamp(zeroData, new DataBaseManager.VersionAdaptListener() {
                @Override
                public void onVersionAdapt() {
                    // post queues init on this view's message queue, whatever thread calls
                    // onVersionAdapt.
                    MidLayoutViewPlus.this.post(new Runnable() {
                        @Override
                        public void run() {
                            mLibraryView.init(activity);
                        }
                    });
                }
            });
        } else {
            mLibraryView.init(activity);
        }
        // These run right after init is called or queued, so in the zero-timestamp case they are
        // applied before init actually runs.
        mLibraryView.setActivity(activity);
        mLibraryView.setHome(true);
        mLibraryView.setBack(false);

        // Entering batch selection hides every platter control on the title bar; leaving it shows
        // the left one again.
        mLibraryView.setListener(new LibraryLayoutViewNeo.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(boolean bSelect) {
                if (!bSelect) {
                    mPlayerTitle.hidePlatterLeft(false);
                } else {
                    mPlayerTitle.hideAllPlatter();
                }
            }
        });

        mPlayerTitle.setVisibility(VISIBLE);
        switchShowView(fDiscover_view);
        mMeLayout.setActivity(activity);

        // The dialog exists only after this point; showLoadingDialog and dimissDialog dereference
        // it.
        dialog = new LoadingDialog(activity, true);

        mPlayerTitle.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override
            public void onTitleRight(int titleType) {
                // Title type 4 opens the music player, 6 asks MainActivity to show the download
                // guide, and 5 opens the first broadcast of the top banner; any other value does
                // nothing.
                if (titleType == 4) {
                    IntentHelper.showMusicPlayer(activity);
                } else if (titleType == 6) {
                    MainActivity.Instance().showHow2DownloadGuard();
                } else if (titleType == 5) {
                    // A missing banner, an empty broadcast list or a null first broadcast ends the
                    // click silently.
                    if (bannerEntity == null) {
                        return;
                    }
                    if (bannerEntity.getBroadcasts().isEmpty()) {
                        return;
                    }
                    BroadcastEntity broadcastEntity = bannerEntity.getBroadcasts().get(0);
                    if (broadcastEntity == null) {
                        return;
                    }
                    BehaviorBean behaviorBean = broadcastEntity.getBehavior();
                    // Only behavior data that is a JSON object is used; optBoolean yields false
                    // when "data1" is absent.
                    if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                        try {
                            JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                            boolean data1 = jsonObject.optBoolean("data1");

                            String successEvent = "";
                            String clickEvent = "";
                            String showEvent = "";

                            // Event names depend on the visible pane: on the playlist pane (8) the
                            // click event is "playlist_activity_click", while library and me leave
                            // all three names as empty strings.
                            switch (mCurrentView) {
                                case fDiscover_view:
                                    clickEvent = "home_activity_click";
                                    successEvent = "home_activity_click_upgrade";
                                    showEvent = "home_activity_show";
                                    break;
                                case fPlaylist_view:
                                    clickEvent = "playlist_activity_click";
                                    successEvent = "playlist_activity_click_upgrade";
                                    showEvent = "playlist_activity_show";
                                    break;
                            }

                            MainActivity.Instance().loadWebDialog(behaviorBean.getUrl(), data1, successEvent, clickEvent);
                            DataTrace.dataTrace(activity, showEvent, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onTitleLeft() {

            }
        });

        if (!flagPlayerTitle) {
            flagPlayerTitle = true;
            // The activity must be a KyoBaseActivity, or this cast throws ClassCastException.
            if (((KyoBaseActivity) activity).showImmersion())
                StatusBarUtils.setHeightAndPadding(activity, mPlayerTitle.getTitleBar());
        }

    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mLibraryView.setPlayerService(playerService);
        mPlaylistView.setPlayerService(playerService);
    }

    public void setTopBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
        showPresent();
    }

    public void showPresent() {
        // The promotion icon is hidden on the me or library pane, for pro users, and once the
        // CLOSE_ACTIVITY key has been stored; otherwise it is shown only when a top banner exists,
        // and left unchanged when none does.
        if ((mCurrentView & fMe_view) != 0 || (mCurrentView & fLibrary_view) != 0) {
            mPlayerTitle.hidePresent();
        } else {
            UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
            if (userInfo != null && userInfo.isPro()) {
                mPlayerTitle.hidePresent();
            } else {
                if (SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                    mPlayerTitle.hidePresent();
                } else {
                    if (bannerEntity != null) {
                        mPlayerTitle.showPresent();
                    }
                }
            }
        }
    }

    public void hidePresent() {
        mPlayerTitle.hidePresent();
    }

    public void removePlaylistener() {
        mLibraryView.removePlaylistener();
        mPlaylistView.removePlayListener();
    }

    public void bindDownloadService(FileDownloadService downloadService) {
        mLibraryView.bindDownloadService(downloadService);
    }

    public void bindDownloadService() {
        mLibraryView.getData();
    }

    public void removeDownloadService() {
        mLibraryView.removeDownloadListener();
    }

    /**
     * Returns a new list containing the items with mTimeStamp == 0; the input list is not changed,
     * and an empty input gives an empty list.
     */
    private List<DataBaseManager.LibraryItem> getZeroData(List<DataBaseManager.LibraryItem> items) {
        List<DataBaseManager.LibraryItem> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            DataBaseManager.LibraryItem item = items.get(i);
            if (item.mTimeStamp == 0) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Each pane is made visible exactly when its bit is set, so a combined mask would show several
     * panes at once. Example: view = fPlaylist_view (8) shows only the playlist pane, keeps the
     * title bar visible, hides the help icon and calls hidePlatterLeft(true).
     */
    public void switchShowView(int view) {
        mBackPressedTimes = 0;
        mCurrentView = view;
        mDiscoverView.setVisibility((view & fDiscover_view) != 0 ? VISIBLE : GONE);
        mLibraryView.setVisibility((view & fLibrary_view) != 0 ? VISIBLE : GONE);
        mPlaylistView.setVisibility((view & fPlaylist_view) != 0 ? VISIBLE : GONE);
        mMeLayout.setVisibility((view & fMe_view) != 0 ? VISIBLE : GONE);

        // Must come after mCurrentView is updated, because isDark reads it.
        dark(isDark());
        if ((view & fMe_view) != 0) {
            MainActivity.Instance().getUserInfoByGuid();
        }

        mPlayerTitle.showHelp((view & fDiscover_view) != 0);
        // The title bar is hidden only while the library bit is set.
        mPlayerTitle.setVisibility((view & fLibrary_view) != 0 ? GONE : VISIBLE);
        if ((view & fDiscover_view) != 0) {
            mDiscoverView.setPlayTitleBg();
        }
        if ((view & fDiscover_view) != 0 || (view & fPlaylist_view) != 0 || (view & fMe_view) != 0) {
            // The argument is true unless the library bit is also present in the same mask.
            mPlayerTitle.hidePlatterLeft((view & fLibrary_view) == 0);
        }
    }

    /**
     * Does not call switchShowView; it only hides the promotion icon, changes the library tab and
     * shows the library pop-up when the library has a banner.
     */
    public void switch2Library() {
        hidePresent();
        mLibraryView.changeCurrentTab();
        if (mLibraryView.getBannerEntity() != null) {
            MainActivity.Instance().loadImageDialog(mLibraryView.getBannerEntity(),
                    "library_pop_click_upgrade", "library_pop_click", "library_pop_show");
        }
    }

    public void initPlayer(PlayerServicePlus playerService) {
        mDiscoverView.setPlayerService(playerService);
        mLibraryView.setPlayerService(playerService);
        mLibraryView.initPlayer();
        mPlaylistView.setPlayerService(playerService);
        mPlayerTitle.initPlayer(playerService, false);
    }

    public void dark(boolean dark) {
        mPlayerTitle.dark(dark);
    }

    /**
     * The dark flag is read from the current pane so the title bar keeps its colour scheme after
     * clearing.
     */
    public void clearPlay() {
        boolean dark = isDark();
        mPlayerTitle.clearPlay(dark);
        mLibraryView.clearPlay();
    }

    public boolean isDark() {
        // Dark when the discover bit is clear and the playlist bit is clear or the playlist is on
        // page 1. Examples: me (16) gives true, playlist on page 0 gives false, and discover gives
        // false.
        return (((mCurrentView & fDiscover_view) == 0) && ((mCurrentView & fPlaylist_view) == 0 || mPlaylistView.getCurrentPage() == 1));
    }

    public void refreshStatus(PlayerServicePlus playerService) {
        if (mLibraryView != null) {
            mLibraryView.refreshStatus();
        }
        if (mPlayerTitle != null) {
            boolean dark = isDark();
            mPlayerTitle.refreshPlayState(playerService, dark);
        }
    }

    public void refreshPlaylistCache() {
        if (mLibraryView != null) {
            mLibraryView.refreshPlayCache();
        }
        if (mPlaylistView != null) {
            mPlaylistView.updateCache();
        }
    }

    public void refreshAllLibrary() {
        if (mLibraryView != null) {
            mLibraryView.refreshAllLibrary();
        }
    }

    public void refreshLibraryDownloadAd() {
        if (mLibraryView != null) {
            mLibraryView.refreshLibraryDownloadBannerAD();
        }
    }

    /**
     * The library handles the deletion first, then clearPlay resets both the title bar and the
     * library player.
     */
    public void onLastMusicDelete() {
        if (mLibraryView != null)
            mLibraryView.onLastMusicDelete();
        clearPlay();
    }

    public void refreshMe(boolean isLogin) {
        mMeLayout.initData(isLogin);
    }

    public void loadPlaylist(Activity activity) {
        mPlaylistView.init(activity);
    }

    public void autoRefreshPlaylist() {
        mPlaylistView.autoRefresh();
    }

    public int getCurrentView() {
        return mCurrentView;
    }

    /**
     * Clears the stored token, pro flag and threading setting, drops local playlist data,
     * re-enables playlist refresh, resets remote item notifications and restores every banner.
     */
    public void logout() {
        SharedPreferencesUtils.setKey(activity, "SECURITY_TOKEN", "");
        SharedPreferencesUtils.setKey(activity, "USER_PRO", "");
        SharedPreferencesUtils.setKey(activity, "IS_MULTITHREADING", "0");
        clearPlaylist();
        mPlaylistView.enableRefresh(true);
        DataBaseManager.Instance(activity).initRemoteItemIdNotify();
        recoveryAllBanner();
    }

    public void closeAppDialogToBuy(String event) {
        MainActivity.Instance().closeAppDialogToBuy(event, exitApp);
    }

    private void clearPlaylist() {
        // For each remark, if all its items are uploaded, the remark and its items are removed;
        // otherwise only its items are removed and the remark stays. Afterwards addFavorate is
        // called with an empty string.
        List<DataBaseManager.Remark> remarks = DataBaseManager.Instance(activity).getAsynRemarks();
        for (DataBaseManager.Remark remark : remarks) {
            if (DataBaseManager.Instance(activity).allRemarkItemsHasUpload(remark.getRemarkId())) {
                DataBaseManager.Instance(activity).removeRemarkAndItems(remark.getRemarkId());
            } else {
                DataBaseManager.Instance(activity).removeRemarkItems(remark.getRemarkId());
            }
        }
        DataBaseManager.Instance(activity).addFavorate("");
    }

    public void showLoadingDialog() {
        // Posting lets this be called from any thread, and the isShowing check avoids showing the
        // dialog twice.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.showDialog(true);
                }
            }
        });
    }

    public void dimissDialog() {
        // Posted like showLoadingDialog, and it only dismisses a dialog that is currently showing.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void showBottomPlaylist(Object obj, boolean flag) {
        mLibraryView.showBottomPlaylist(obj, flag);
    }

    public void addAdvertiseCound(Context context, String type) {
        mDiscoverView.addAdvertiseCound(context, type);
    }

    /**
     * Returns true when the press is consumed. Child panes get first chance; if both pane bits
     * were set, the library's result replaces the playlist's. Otherwise, for non-pro users, a
     * stored CLOSE_ACTIVITY key or a null exit banner falls back to pressAgain, an exit banner
     * with broadcasts opens the exit dialog, and one without broadcasts returns false. Pro users
     * get the result of pressAgain.
     */
    public boolean onBackPressed() {
        boolean flag = false;
        if ((mCurrentView & fPlaylist_view) != 0) {
            flag = mPlaylistView.backPressed();
        }
        if ((mCurrentView & fLibrary_view) != 0) {
            flag = mLibraryView.backPressed();
        }

        if (flag) {
            mBackPressedTimes++;
            return true;
        }

        if (!LinkApplication.getApplication().isPro()) {
            if (SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                return pressAgain();
            }
            if (exitApp != null) {
                if (exitApp.getBroadcasts() != null && !exitApp.getBroadcasts().isEmpty()) {
                    MainActivity.Instance().showExitAppBottomDialog();
                    return true;
                } else {
                    return false;
                }
            } else {
                return pressAgain();
            }
        } else {
            if (LinkApplication.getApplication().isPro() && pressAgain()) {
                return true;
            }
        }
        return false;
    }

    public boolean pressAgain() {
        // Returns true and shows the toast when more than 1500 ms have passed since the last
        // toast; within 1500 ms it returns false without resetting the time. Example: toast at t,
        // press at t+1000 gives false, press at t+2000 gives a toast again.
        if ((System.currentTimeMillis() - firstExistTime) > 1500) {
            firstExistTime = System.currentTimeMillis();
            CustomToast.showToast(getContext(), getResources().getString(R.string.press_exit), R.drawable.ic_toast_fail);
            return true;
        } else {
            return false;
        }
    }

    public void showUnReadMsg(int num) {
        mLibraryView.showUnReadMsg(num);
        mPlaylistView.showUnReadMsg(num);
    }

    /**
     * Stores the banner for onBackPressed and hands the same object to MainActivity.
     */
    public void setExitApp(BannerEntity bannerEntity) {
        exitApp = bannerEntity;
        MainActivity.Instance().setExitAppBanner(exitApp);
    }

    public void hideAllBanner() {
        mDiscoverView.hideAdvData();
        mLibraryView.hideBanner();
        mPlaylistView.hideBanner();
    }

    public void hideAllPresent() {
        // Persisting this key makes showPresent and onBackPressed treat promotions as closed from
        // now on, not only until the next switch.
        SharedPreferencesUtils.setKey(activity, "CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
        mDiscoverView.hidePresentData();
        mPlaylistView.recoveryBanner();
        mPlayerTitle.hidePresent();
    }

    public void recoveryAllBanner() {
        // Restores the banners on the discover, library and playlist panes.
        mDiscoverView.addAdvData();
        mLibraryView.recoveryBanner();
        mPlaylistView.recoveryBanner();
    }

    public void updateDownloadTask() {
        mLibraryView.updateDownloadTaskNum();
    }

    public LibraryLayoutViewNeo getLibraryView() {
        return mLibraryView;
    }

    public void setPlayerTitleBg(int color) {
        mPlayerTitle.setTitleBg(color);
    }

    public void onDownloadLimitAdsWatched(Object data, boolean isPlaylist) {
        mDiscoverView.onDownloadLimitAdsWatched(data, isPlaylist);
    }

    public void sniffer(String url) {
        mDiscoverView.startParseUrl(url);
    }

    public void removeSpeedUpListener() {
        mLibraryView.removeSpeedUpListener();
    }

    public void playFile(LibraryFileItem data) {
        mLibraryView.playFile(data);
    }

    public void updateSpeedUp() {
        mLibraryView.updateSpeedUp();
    }
}
