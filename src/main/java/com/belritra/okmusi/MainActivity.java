/*
 * Acts as the home activity and links the app's services to the MidLayoutViewPlus that holds the
 * pages. onCreate restores the folders and the saved user before the base class builds the screen.
 * initEvent then starts the business singletons, registers two receivers, loads the pages and
 * binds the player and download services, all of which onDestroy undoes. Bus events and player
 * callbacks are passed to mid according to their code. switchTab keeps the page shown and the tab
 * colors in step, and a static field exposes the latest instance to other code.
 */
package com.belritra.okmusi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.business.SevenDayLimit;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.download.FileDownloadManagerService;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.service.message.MessageService;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.net.receiver.NetConnetcedReceiver;
import com.brimevia.lib.utils.gson.GsonUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The main screen: hosts Discover, Library, Playlists and Me with the tab bar that switches them,
 * and does the start-up work of the process.
 */
public class MainActivity extends BaseLinkActivity implements PlayerServicePlus.PlayMusicChangeListener {
    private static MainActivity mainActivityInstance;
    /**
     * Cleared before an item's login page opens; the login success event (6004) sets it again
     * and resumes the downloads that were paused for the login.
     */
    public boolean isNotifyItemLogin = true;
    /**
     * Filled from the layout by xUtils view injection; nothing in this class assigns these fields.
     */
    @ViewInject(R.id.mid_view)
    private MidLayoutViewPlus mid;
    @ViewInject(R.id.ll_main_tab)
    private LinearLayout mTabBar;
    @ViewInject(R.id.tv_tab_discover)
    private TextView mTabDiscover;
    @ViewInject(R.id.tv_tab_library)
    private TextView mTabLibrary;
    @ViewInject(R.id.tv_tab_playlist)
    private TextView mTabPlaylist;
    @ViewInject(R.id.tv_tab_me)
    private TextView mTabMe;
    /**
     * Null until the player connection comes up, and null again after it drops, so refreshStatus
     * can be handed null.
     */
    private PlayerServicePlus playerService;
    /**
     * Both connections are kept so onDestroy can unbind exactly what initEvent bound.
     */
    private ServiceConnection mPlayerServiceConnection;
    private ServiceConnection mDownloadServiceConnection;
    private NetConnetcedReceiver mNetReceiver;
    private BroadcastReceiver mSnifferReceiver;

    /**
     * The latest main screen; it is set before anything the screen creates can ask for it.
     */
    public static MainActivity Instance() {
        return mainActivityInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mainActivityInstance = this;
        // The folders come first: the database is named after the local folder, and the views
        // inflated by super.onCreate may open it. The saved user and guid are read back before
        // anything asks whether the user is pro.
        LocalFolderUpgrade.Instance().init(this);
        LinkApplication.getApplication().setUserInfo((UserEntity) GsonUtils.jsonToObject(
                SharedPreferencesUtils.getKey(this, "USER_INFO"), UserEntity.class));
        LinkApplication.getApplication().setGuid(SharedPreferencesUtils.getKey(this, "GUID"));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isHome() {
        return true;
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
        super.initEvent(savedInstanceState);
        initAdsAndPro();
        DataTrace.init(this);
        LinkApplication.getApplication().loadImageCache(this);
        DownloadLimit.getInstance().initDownloadLimit();
        // After the user is restored, so that a pro user gets speed-up at once.
        SpeedUp.getInstance().initSpeedUp();
        SevenDayLimit.getInstance().initSevenDay();
        LinkMobileUtil.get().initTimer();
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to these receivers; both are
        // unregistered in onDestroy.
        mNetReceiver = new NetConnetcedReceiver();
        ContextCompat.registerReceiver(this, mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Hands the URL carried by MessageService's sniffer broadcast to mid, the same path that
        // an EXTRA_URL on the launching intent takes.
        mSnifferReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mid.sniffer(intent.getStringExtra(MessageService.EXTRA_URL));
            }
        };
        ContextCompat.registerReceiver(this, mSnifferReceiver, new IntentFilter(MessageService.ACTION_SHOW_SNIFFER),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // setActivity opens the database and shows Discover; the playlist page must exist before
        // the cached home banners are merged into it.
        mid.setActivity(this);
        mid.loadPlaylist(this);
        mid.loadHomeData();
        // Binding is asynchronous: the pages receive the services only in onServiceConnected, so
        // nothing in this method may assume playerService is set.
        bindPlayerService();
        // The download service is started as well as bound, so it keeps running after onDestroy
        // unbinds it.
        startService(FileDownloadManagerService.class);
        bindDownloadService();
        checkUpdate(getResources().getString(R.string.app_update_url), true);
        startDownloadResource();
        getYoutubeDl();
        // A URL in the intent that launched the screen goes to the sniffer once the pages exist;
        // later intents arrive through onNewIntent.
        mid.sniffer(getIntent().getStringExtra("EXTRA_URL"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent from now on, instead of the one that
        // first started the activity.
        setIntent(intent);
        mid.sniffer(intent.getStringExtra("EXTRA_URL"));
    }

    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The binder is the service's LocalBinder, so the service runs in this process and
                // is called directly.
                playerService = ((PlayerServicePlus.LocalBinder) service).getService();
                playerService.setListener(MainActivity.this);
                mid.initPlayer(playerService);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Called when the service's process goes away; afterwards playerService stays null
                // until a new connection.
                mid.removePlaylistener();
                playerService.removeListener(MainActivity.this);
                playerService = null;
            }
        };
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The library registers its listeners with the download manager, whose lists exist only once
     * the started service has run its onCreate, so that waits for the connection.
     */
    private void bindDownloadService() {
        mDownloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mid.bindDownloadService();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mid.removeDownloadService();
            }
        };
        bindService(new Intent(this, FileDownloadManagerService.class), mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the native engine to update its parser; the argument is the path of the app's package.
     */
    public void getYoutubeDl() {
        LinkMobileUtil.get().checkYoutubedlUpdate(getApplicationInfo().sourceDir);
    }

    public void showHow2DownloadGuard() {
        IntentHelper.toHowDownload(this, 0);
    }

    /**
     * The tab bar is hidden while a playlist's detail page is open and shown again on leaving it.
     */
    public void hideBottomSlide(boolean hide) {
        hideBottom(hide);
    }

    public void hideBottom(boolean hide) {
        // GONE rather than INVISIBLE lets the pages take the tab bar's space.
        mTabBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void toDiscover() {
        switchTab(MidLayoutViewPlus.fDiscover_view);
    }

    public void toLibrary() {
        // Tab clicks and other callers both come through here, so the library page always gets
        // switch2Library.
        switchTab(MidLayoutViewPlus.fLibrary_view);
        mid.switch2Library();
    }

    /**
     * xUtils binds these private methods to clicks on the tab views by id.
     */
    @Event(R.id.tv_tab_discover)
    private void tabDiscover(View view) {
        toDiscover();
    }

    @Event(R.id.tv_tab_library)
    private void tabLibrary(View view) {
        toLibrary();
    }

    @Event(R.id.tv_tab_playlist)
    private void tabPlaylist(View view) {
        switchTab(MidLayoutViewPlus.fPlaylist_view);
    }

    @Event(R.id.tv_tab_me)
    private void tabMe(View view) {
        switchTab(MidLayoutViewPlus.fMe_view);
    }

    private void switchTab(int view) {
        mid.switchShowView(view);
        // tabs and views are parallel arrays: the tab at index i belongs to page views[i], and
        // only the matching tab gets colorPrimary. For example, switching to fPlaylist_view colors
        // index 2 and sets the other three to colorText.
        TextView[] tabs = {mTabDiscover, mTabLibrary, mTabPlaylist, mTabMe};
        int[] views = {MidLayoutViewPlus.fDiscover_view, MidLayoutViewPlus.fLibrary_view,
                MidLayoutViewPlus.fPlaylist_view, MidLayoutViewPlus.fMe_view};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(views[i] == view ? R.color.colorPrimary : R.color.colorText));
        }
    }

    /**
     * Events that belong to the main screen's pages: play state (10003 to 10006), a finished file
     * to play (10008), the purchase page (10020), speed-up (20026), the web dialog closing the
     * present (30003), log-in (40001, 40002; 5001 from the log-in screens refreshes Me and syncs
     * the playlists), the Me page (40003), log-out (40005) and the item login (6004).
     */
    @Override
    public void onMessageEvent(EventBase event) {
        // The base class sees every event first; codes not listed below pass through untouched.
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 10003:
            case 10005:
                // playerService can still be null here if the connection is not up yet.
                mid.refreshStatus(playerService);
                break;
            case 10004:
                mid.onLastMusicDelete();
                break;
            case 10006:
                mid.refreshPlaylistCache();
                break;
            case 10008:
                // The event's data must be a LibraryFileItem, or the cast throws.
                mid.playFile((LibraryFileItem) event.getData());
                break;
            case 10020:
                getUserInfoByGuid();
                break;
            case 20026:
                mid.updateSpeedUp();
                break;
            case 30003:
                mid.hideAllPresent();
                break;
            case 40001:
                mid.autoRefreshPlaylist();
                break;
            case 40002:
                dimissRemoveAdDialog();
                mid.hideAllBanner();
                break;
            case 40003:
                mid.refreshMe(false);
                break;
            case 40005:
                mid.logout();
                break;
            case 5001:
                getRemoveAdLogin();
                mid.refreshMe(true);
                mid.autoRefreshPlaylist();
                break;
            case 6004:
                // Acts only when the flag was cleared. A login that did not start from an item
                // resumes no downloads, and a repeated event does nothing.
                if (!isNotifyItemLogin) {
                    isNotifyItemLogin = true;
                    mid.getLibraryView().getDownloadsView().itemLoginStartDownLoad();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // mid gets Back first, and the activity handles it only when no page used it.
        if (!mid.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        mid.showUnReadMsg(num);
    }

    @Override
    protected void dialogToBuy(String msg) {
        super.dialogToBuy(msg);
        mid.closeAppDialogToBuy(msg);
    }

    /**
     * A single download goes out as 20005 and a batch through the home view as 20007, as the ad
     * dialog recorded; nothing is sent without the reward.
     */
    @Override
    protected void onDownloadLimitAdsWatched(Object info, String url, boolean reward) {
        super.onDownloadLimitAdsWatched(info, url, reward);
        // A missing info, or an ad closed without reward, ends here after the base class has seen
        // the call.
        if (info == null || !reward) {
            return;
        }
        if (mAdsAndProDialog.isBatch()) {
            mid.onDownloadLimitAdsWatched(info, true);
        } else {
            // For a single download, info must be a String, which becomes the event's data.
            EventBusManager.sendEvent(new EventBase<String>(20005, (String) info));
            CustomToast.showToast(this, getResources().getString(R.string.you_download_starting), R.drawable.ic_toast_success);
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object music, int musicId) {
        // Player callbacks can arrive while the activity is finishing; they are ignored then, so
        // mid is not refreshed on a closing screen.
        if (!isFinishing()) {
            mid.refreshStatus(playerService);
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mid.clearPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what initEvent registered and bound. Unbinding does not call
        // onServiceDisconnected, so the player listeners are removed by hand below.
        unregisterReceiver(mNetReceiver);
        unregisterReceiver(mSnifferReceiver);
        unbindService(mPlayerServiceConnection);
        unbindService(mDownloadServiceConnection);
        // playerService is non-null only if the connection came up and did not drop, the only case
        // with listeners to remove.
        if (playerService != null) {
            mid.removePlaylistener();
            playerService.removeListener(this);
        }
        mid.removeDownloadService();
        mid.removeSpeedUpListener();
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
