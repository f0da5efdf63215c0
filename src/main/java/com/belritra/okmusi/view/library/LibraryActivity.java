/*
 * Hosts the library screen on one LibraryLayoutViewNeo and hands it events from the event bus, the
 * player service and back presses. Setup in initEvent fills the view, binds to PlayerServicePlus,
 * then reads cached banner data from shared preferences. Once the service connects, the view and
 * this activity share the service reference. A notification-started intent, either at launch or
 * through onNewIntent, opens the downloads item and cancels the download notification. onDestroy
 * unbinds and detaches listeners.
 */
package com.belritra.okmusi.view.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BroadcastRectBean;
import com.belritra.okmusi.music.DownloadNotification;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class LibraryActivity extends BaseLinkActivity implements PlayerServicePlus.PlayMusicChangeListener,
        CustomTitleSkinView.TitleListener {
    /**
     * Kept so unBindService can hand the same connection object back to unbindService.
     */
    private ServiceConnection mPlayerServiceConnection;
    @ViewInject(R.id.library_view)
    private LibraryLayoutViewNeo mLibraryView;
    /**
     * Null until onServiceConnected runs and again after a disconnect or unbind, so each use is
     * guarded.
     */
    private PlayerServicePlus playerService;
    private List<BannerEntity> bannerList;
    /**
     * Parsed from the "APP_EXIT" preference in getData and later passed to closeAppDialogToBuy.
     */
    private BannerEntity exitApp;

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // Codes 10003 and 10005 share the status refresh; any code not listed is left to the
        // superclass alone.
        switch (event.getCode()) {
            case 10003:
            case 10005:
                mLibraryView.refreshStatus();
                break;
            case 10004:
                mLibraryView.clearPlay();
                break;
            case 40002:
                mLibraryView.hideBanner();
                mLibraryView.refreshAllLibrary();
                break;
            case 20026:
                mLibraryView.updateSpeedUp();
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_library;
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
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The count is taken before the view is set up and shown as its unread badge once init has
        // run.
        int size = DataBaseManager.Instance(this).countLibraryItem(0);
        mLibraryView.init(this);
        mLibraryView.showUnReadMsg(size);
        mLibraryView.showBack();
        mLibraryView.setActivity(this);
        mLibraryView.switchToDownloads();
        mLibraryView.getData();
        mLibraryView.setShowSpeed(false);
        // Binding is asynchronous, so the player is wired into the view later in
        // onServiceConnected, not before getData runs.
        bindPlayerService();
        getData();
    }

    private void getData() {
        // Handles a notification launch first, so the downloads item is opened before banner data
        // arrives.
        switchLibrary(getIntent());
        //通过SP获取数据
        String homeRequest = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        String app_exit = SharedPreferencesUtils.getKey(this, "APP_EXIT");
        exitApp = (BannerEntity) GsonUtils.jsonToObject(app_exit, BannerEntity.class);
        // Banner parsing only runs when the cached "HOME_ADV_CACHE_NEW" value is non-empty.
        if (!TextUtils.isEmpty(homeRequest)) {
            bannerList = LinkConfig.getBannerData(homeRequest);
            mergeHomeList(bannerList);
        }
    }

    /**
     * 通过对应的标识设置对应的操作
     * @param data
     */
    public void mergeHomeList(List<BannerEntity> data) {
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                BannerEntity bannerEntity = data.get(i);
                BroadcastRectBean bar = bannerEntity.getBroadcastRect();
                // Each entry is routed by its bar value: library-tab entries may raise an image
                // dialog, and library-banner entries replace the view's banners. Other entries are
                // ignored.
                if (BroadcastRectBean.isLibraryTab(bar.getBar())) {
                    // Only shows the dialog when canOpenLibraryDialog allows it; the three strings
                    // name the click, upgrade-click and show events for that dialog.
                    if (canOpenLibraryDialog()) {
                        loadImageDialog(bannerEntity, "library_pop_click_upgrade", "library_pop_click", "library_pop_show");
                    }
                } else if (BroadcastRectBean.isLibraryBannerAds(bar.getBar())){
                    mLibraryView.updateBanners(bannerEntity.getBroadcasts());
                }
            }
        }
    }

    /**
     * 对应按下返回键的处理
     */
    @Override
    public void onBackPressed() {
        /**
         * Processing according to the existing back function of library page
         */
        if (mLibraryView.backPressed())
            return;
        // Reached only when the library view did not consume the back press itself.
        super.onBackPressed();
    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        mLibraryView.showUnReadMsg(num);
        // Refreshes the pause state along with the badge, since the download count has changed.
        mLibraryView.updateDownloadPauseState();
    }

    @Override
    protected void dialogToBuy(String count_pro_dialog_url) {
        super.dialogToBuy(count_pro_dialog_url);
        // Runs after the base handling and adds exitApp, which stays null if getData has not
        // parsed it.
        closeAppDialogToBuy(count_pro_dialog_url, exitApp);
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }


    private void bindPlayerService() {
        // The connection registers this activity as the play listener and gives the service to the
        // view before initPlayer.
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;

                playerService = binder.getService();
                playerService.setListener(LibraryActivity.this);
                mLibraryView.setPlayerService(playerService);
                mLibraryView.initPlayer();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Undoes both links made on connect; onServiceDisconnected only fires when the
                // service is lost, not on unbind.
                mLibraryView.removePlaylistener();
                playerService.removeListener(LibraryActivity.this);
                playerService = null;

            }
        };

        Intent intent = new Intent(this, PlayerServicePlus.class);
        bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one, not the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        switchLibrary(intent);
    }

    private void switchLibrary(Intent intent) {
        /**
         * Into the download list by clicking the notification bar
         */
        String fromNotification = intent.getStringExtra("com.belritra.okmusi.download.notificaion.To.finish");
        // Any non-empty value of the extra counts as a notification launch; item 1 is then shown
        // with a back step.
        if (!TextUtils.isEmpty(fromNotification)) {
            DownloadNotification.getNotification(LibraryActivity.this).onCancelDownloadNotification();
            mLibraryView.switchToViewItemWithBack(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener removal happens before unbinding, because unbinding does not call
        // onServiceDisconnected.
        unBindService();
        mLibraryView.removeSpeedUpListener();
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    private void unBindService() {
        if (mPlayerServiceConnection != null) {
            if (playerService != null) {
                mLibraryView.removePlaylistener();
                playerService.removeListener(LibraryActivity.this);
                playerService = null;
            }
            unbindService(mPlayerServiceConnection);
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object music, int seekTo) {
        // Service callbacks can arrive while the activity is finishing; those are dropped.
        if (!isFinishing()) {
            mLibraryView.refreshPlayState();
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mLibraryView.clearPlay();
        }
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int source) {
        // Only source 4 is handled, opening the music player.
        if (source == 4) {
            IntentHelper.showMusicPlayer(LibraryActivity.this);

        }

    }

}
