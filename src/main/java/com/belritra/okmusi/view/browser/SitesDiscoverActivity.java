/*
 * Runs an in-app browser that loads a page passed in the launching intent and lets the user
 * download the current page's media or add it to a playlist. Pressing the download or add button
 * sends the page URL, with its stored cookies, to LinkMobileUtil's remote parser and keeps the
 * returned callback id. onParseRemoteResponse handles only the reply whose id matches, then routes
 * it by the add_playlist and parseDownload flags to the playlist dialog or the single-download
 * dialog. Each new page load (onLoading, initAll) clears the cached parse results, the flags and
 * the bottom button states, and loadFinish enables the buttons again after a delay. The activity
 * also binds the player service to keep the title bar's play state current, records history and
 * bookmarks through DataBaseManager, and shows one-time guide popups stored in shared preferences.
 */
package com.belritra.okmusi.view.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.InstagramGuardView;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.ShadowLayout;
import com.belritra.okmusi.custom.TiktokGuardView;
import com.belritra.okmusi.custom.callback.onSourceGuardListener;
import com.belritra.okmusi.custom.title.DiscoverTitleView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.discover.DiscoverDownloadDialog;
import com.belritra.okmusi.dialog.discover.DiscoverPlaylistDialog;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.pop.CustomDownloadTip;
import com.belritra.okmusi.pop.CustomMoreTip;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Registers itself as the listener for its title bar, web view layout, remote parser,
 * download-location changes, loading view, browser database and player service; the shared
 * singletons among these are registered in initEvent and released in onDestroy.
 */
public class SitesDiscoverActivity extends BaseLinkActivity implements DiscoverTitleView.DiscoverTitleListener,
        LinkWebView.LinkWebViewUrlListener, LinkWebView.LinkWebViewFetchTitleListener, LinkWebviewLayout.PageFinishListener,
        OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, DataBaseManager.BrowserListener, PlayerServicePlus.PlayMusicChangeListener {

    /**
     * Last download parse result; while it is non-null, actionDownloading reopens the dialog with
     * it instead of parsing again, and it is cleared on every page load and after a failed parse.
     */
    private OriginDownloadData originDownloadData;
    /**
     * Last playlist parse result; addPlaylist reuses it without a new request until the next page
     * load clears it.
     */
    private OriginParseData originParseData;
    /**
     * Holds action_download (0) or action_add_playlist (1) once a button is pressed, and stays -1
     * until then; startParse reads it to set the matching pending flag.
     */
    private int action = -1;
    private int action_download = 0;
    private int action_add_playlist = 1;
    /**
     * True while a playlist parse is pending; addDownload returns early while it is set, so the
     * two parses don't overlap.
     */
    private boolean add_playlist;
    /**
     * Page title from onFetched, used as the bookmark name in addBookRemark; reset to an empty
     * string on each new load.
     */
    private String title;
    protected String mTitle;
    /**
     * Raw url_extra from the launching intent; loadFinish and showDiscoverGuard compare it with
     * fixed home-page URLs.
     */
    protected String originalUrl;
    /**
     * Stream volume saved by mute and written back by unmute; it starts at 0, so unmute before any
     * mute call sets the music stream to 0.
     */
    private int currrentVolume;

    /**
     * Back goes through the web view's history first and closes the activity only when backward
     * finds nothing to go back to.
     */
    @Override
    public void onBackPressed() {
        backward();
    }

    @ViewInject(R.id.discover_title)
    protected DiscoverTitleView mTitleView;

    @ViewInject(R.id.web_view)
    protected LinkWebviewLayout linkWebviewLayout;

    /**
     * Progress row that takes the download card's place while a download parse runs (see
     * startAlpha).
     */
    @ViewInject(R.id.ll_download_loading)
    private LinearLayout mLProgressDownload;

    /**
     * Progress row shown in place of the add button while a playlist parse runs.
     */
    @ViewInject(R.id.ll_playlist_loading)
    private LinearLayout mLProgressPlaylist;

    @ViewInject(R.id.iv_enable_download)
    private ImageView ivEnableDownload;

    /**
     * The card's enabled state works as a gate: addDownload shows an explanation dialog instead of
     * parsing when the card is disabled.
     */
    @ViewInject(R.id.card_download)
    private ShadowLayout mCardDownload;

    @ViewInject(R.id.ll_download)
    private LinearLayout mLDownload;

    /**
     * Its enabled state gates addPlaylist in the same way as the download card gates addDownload.
     */
    @ViewInject(R.id.discover_add_btn)
    private ImageView mAddBtn;

    @ViewInject(R.id.ll_discover_add)
    private LinearLayout mAddLayout;

    @ViewInject(R.id.discover_extral_dwbtn)
    private ImageView mDwBtnLayout;
    /**
     * Shows format choices for a parsed download; it must exist before loadUrl runs, because
     * loadUrl calls initAll and dimissSingleDialog, which both use it.
     */
    private SingleDownloadDialog singleDownloadDialog;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    private DiscoverDownloadDialog discoverDownloadDialog;
    private DiscoverPlaylistDialog discoverPlaylistDialog;
    /**
     * Set from EXTRA_AUTO_PARSE_DOWNLOAD and cleared on the first loadFinish, so the automatic
     * parse runs at most once per loadUrl.
     */
    private boolean loadAndDownload;
    /**
     * Set from EXTRA_FLAG_AUTO_CLOSE; it suppresses the guard view and guide tips, and makes
     * loadFinish close the activity after the cookie step.
     */
    private boolean autoClose;
    /**
     * Set when a parse reply carries error 20002; once set, onFailedClickListener opens the
     * fix-script dialog instead of retrying.
     */
    private boolean parseScriptError;
    private boolean initAll;

    @ViewInject(R.id.tiktok_guard)
    private TiktokGuardView tiktokGuardView;

    @ViewInject(R.id.instagram_guard)
    private InstagramGuardView instagramGuardView;
    /**
     * Set when the user accepts a guard view, after which loadUrl no longer shows that guard while
     * this activity instance lives.
     */
    private boolean tiktok = false;
    private boolean ins = false;

    /**
     * Sets up the web view, then the listeners, then the dialogs, and only then loads the URL. The
     * dialogs must exist first because loadUrl → initAll → singleDownloadDialog.setSelectData
     * would otherwise hit a null dialog.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        linkWebviewLayout.init(this);
        linkWebviewLayout.clearHistory();
        linkWebviewLayout.setEnableLeftRightMove(true);
        linkWebviewLayout.setUrlListener(this);
        linkWebviewLayout.filterError(true);
        linkWebviewLayout.setFetchTitleListener(this);
        linkWebviewLayout.setPageFinishListener(this);

        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setTitleListener(this);
        // Singleton listeners; onDestroy removes each of them again.
        LinkMobileUtil.get().setParseListener(this);
        DataBaseManager.Instance(this).addBrowserListener(this);
        LocalFolderUpgrade.Instance().setListener(this);
        initBottomDialog();
        initDiscoverBottomDownloadDialog();
        initDiscoverBottomPlaylistDialog();
        initSingleDialog();
        getDownloadCount();
        initAdsAndPro();
        loadUrl();
        bindPlayerService();
        initFixScriptDialog();
        // Accepting a guard sets its flag and reruns loadUrl, which now passes the guard check and
        // loads the page.
        tiktokGuardView.setListener(new onSourceGuardListener() {
            @Override
            public void startDownload() {
                tiktok = true;
                loadUrl();
            }
        });
        instagramGuardView.setListener(new onSourceGuardListener() {
            @Override
            public void startDownload() {
                ins = true;
                loadUrl();
            }
        });
    }

    /**
     * Kept so onDestroy can unbind the same connection it bound.
     */
    private ServiceConnection mPlayerServiceConnection;
    private PlayerServicePlus playerService;

    /**
     * BIND_AUTO_CREATE starts the player service if needed. On connection the activity subscribes
     * to play-state changes and the title bar gets the service to draw the current track.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayerServicePlus.LocalBinder localBinder = (PlayerServicePlus.LocalBinder) service;
                playerService = localBinder.getService();
                playerService.setListener(SitesDiscoverActivity.this);
                mTitleView.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService.removeListener(SitesDiscoverActivity.this);
                playerService = null;
            }
        };
        bindService(new Intent(SitesDiscoverActivity.this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads the extras again on every call, so onNewIntent and the guard callbacks see the latest
     * intent. With an empty URL it does nothing. A TikTok URL stops at the guard until tiktok is
     * true, whatever autoClose holds. An Instagram URL stops at the guard only when neither
     * autoClose nor ins is set. Any other URL hides both guards, resets the parse state and loads.
     */
    private void loadUrl() {
        loadAndDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        originalUrl = getIntent().getStringExtra("url_extra");
        autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
        if (!TextUtils.isEmpty(originalUrl)) {
            mTitleView.setUrl(originalUrl);
            if (StringUtil.isPlatform(originalUrl, "tiktok")) {
                if (!tiktok) {
                    tiktokGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (StringUtil.isPlatform(originalUrl, "instagram")) {
                if (!autoClose && !ins) {
                    instagramGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Both guards are hidden here, because an earlier intent may have left one visible.
            tiktokGuardView.setVisibility(View.GONE);
            instagramGuardView.setVisibility(View.GONE);
            initAll(true);
            linkWebviewLayout.loadUrl(originalUrl);
            dimissSingleDialog();
        }
    }

    /**
     * Event 10003 redraws the title bar's play state from the bound service, 10004 clears it,
     * 40002 dismisses the remove-ad dialog and hides the download banner, and 5001 calls
     * getRemoveAdLogin; other codes only reach the base class.
     */
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 10003:
                mTitleView.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitleView.clearPlay(false);
                break;
            case 40002:
                dimissRemoveAdDialog();
                hideDownloadBanner();
                break;
            case 5001:
                getRemoveAdLogin();
                break;
        }
    }

    /**
     * setIntent must come before loadUrl, because loadUrl reads its extras through getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadUrl();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }


    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    /**
     * Fills the string resource's two format specifiers, in order, with the home_url and
     * version_str resources; a resource with fewer specifiers ignores the extra arguments.
     */
    public String makeEntireUrl(int resId) {
        return String.format(getResources().getString(resId),
                getResources().getString(R.string.home_url),
                getResources().getString(R.string.version_str));
    }

    /**
     * init is called on each invocation, including when the dialog already exists.
     */
    private void initBottomDialog() {
        if (null == bottomPlayListDialog) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(this);
        }
        bottomPlayListDialog.init();
    }

    private void initDiscoverBottomDownloadDialog() {
        if (null == discoverDownloadDialog) {
            discoverDownloadDialog = new DiscoverDownloadDialog(this);
        }
    }

    /**
     * Checking isShowing keeps repeated taps on the disabled card from calling show again.
     */
    private void showDiscoverBottomDownload() {
        if (!discoverDownloadDialog.isShowing()) {
            discoverDownloadDialog.show();
        }
    }

    private void initDiscoverBottomPlaylistDialog() {
        if (null == discoverPlaylistDialog) {
            discoverPlaylistDialog = new DiscoverPlaylistDialog(this);
        }
    }

    /**
     * Builds the tip from two strings and colours only the second: with a first part of 12
     * characters and a second of 8, the span covers indexes 12 to 20.
     */
    private void showDiscoverBottomPlaylist() {
        if (!discoverPlaylistDialog.isShowing()) {

            String curTip1 = getResources().getString(R.string.tip_discover_playlist);
            String curTip2 = getResources().getString(R.string.tip_discover_playlist2);
            String curAllTip = curTip1 + curTip2;
            SpannableString spannableString = StringUtil.getColorSpannable(ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary),
                    curAllTip, curTip1.length(), curAllTip.length());
            discoverPlaylistDialog.showTip(spannableString);
        }
    }

    /**
     * The submit callback reads a positional array: [0] is the selected format or a
     * BroadcastEntity banner, [1] a string, [2] the OriginDownloadData, [4] the chosen quality,
     * [5] to [7] the animation views, and [8], only present when the array has at least 9 items, a
     * message.
     */
    private void initSingleDialog() {
        if (null == singleDownloadDialog) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objs) {
                // A BroadcastEntity in slot 0 means the banner was tapped, so the submit goes to
                // bannerClick instead of starting a download.
                Object objects = objs[0];
                if (objects != null && objs[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) objs[0], "");
                } else {
                    Object ext = objs[2];
                    Object object = objs[1];
                    Object selectedQuality = objs[4];
                    ParabolaView parabolaView = (ParabolaView) objs[5];
                    RelativeLayout relativeLayout = (RelativeLayout) objs[6];
                    ViewGroup decorView = (ViewGroup) objs[7];
                    String currentMessage = null;
                    if (objs.length >= 9) {
                        currentMessage = (String) objs[8];
                    }
                    boolean dimiss = true;
                    if (ext != null) {
                        OriginDownloadData originDownloadData = (OriginDownloadData) ext;
                        originDownloadData.getData().getInfo();
                        // With no format selected, a hint toast is shown and the dialog stays
                        // open.
                        if (objects == null) {
                            CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.single_download_hint),
                                    R.drawable.ic_toast_success);
                            return;
                        }
                        originDownloadData.getSourceUrl();
                        if (objects instanceof OriginDownloadData.DataBean.VideosBean) {
                            ((OriginDownloadData.DataBean.VideosBean) objects).getFormatNote();
                        } else if (objects instanceof OriginDownloadData.DataBean.AudiosBean) {
                            ((OriginDownloadData.DataBean.AudiosBean) objects).getFormatNote();
                        }
                        // Builds the download JSON from the source URL, the parsed info and meta,
                        // the selected item, the string, the quality and the optional message.
                        final String JsonVal = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(), originDownloadData.getData().getInfo(),
                                currentMessage, objects, (String) object, (String) selectedQuality, originDownloadData.getData().getMeta());
                        // When downloadLimit returns false, the parabola animation starts and
                        // event 20005 with the JSON is posted 400 ms later. When it returns true,
                        // the download is held back and the dialog is kept open.
                        if (!downloadLimit(JsonVal, originDownloadData.getSourceUrl(), false)) {
                            parabolaView.startParabola(SitesDiscoverActivity.this, decorView, relativeLayout, 600);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(20005, JsonVal));
                                }
                            }, 400);
                        } else {
                            dimiss = false;
                        }
                        // The dismiss is delayed 800 ms, so it comes after the 400 ms event post.
                        if (dimiss) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    singleDownloadDialog.dismiss();
                                }
                            }, 800);
                        }
                    }

                }
            }

            @Override
            public void onCancel() {

            }
        });

        singleDownloadDialog.setListener(this);
        // Tapping a row records that position and item as the dialog's selection, which the submit
        // callback then reads from slot 0.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object object = adapter.getData().get(position);
                singleDownloadDialog.selectData(position, object);
            }
        });
    }

    /**
     * Called on each loadUrl, so a dialog from the previous page closes when a new URL is loaded.
     */
    private void dimissSingleDialog() {
        if (singleDownloadDialog.isShowing()) {
            singleDownloadDialog.dismiss();
        }
    }

    /**
     * Skipped while the activity is finishing, and when the dialog is already showing, so a late
     * parse reply can't open it on a closing window.
     */
    private void showBottomDialog(Object parseData) {
        if (!bottomPlayListDialog.isShowing()) {
            if (!isFinishing()) bottomPlayListDialog.showDialog(parseData);
        }
    }

    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
    }

    /**
     * Shows the count of library items for argument 0 as the title badge; any exception is only
     * printed, leaving the badge as it was.
     */
    private void getDownloadCount() {
        try {
            int count = DataBaseManager.Instance(this).countLibraryItem(0);
            mTitleView.showUnReadMsg(count);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        mTitleView.showUnReadMsg(num);
    }

    /**
     * Only request 10001 is passed to the web view's file-chooser handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            linkWebviewLayout.onImageChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * Detaches from the player service before unbinding, reloads then destroys the web view, and
     * removes this activity from the three singletons that kept it as a listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != playerService) playerService.removeListener(this);
        if (null != mPlayerServiceConnection) unbindService(mPlayerServiceConnection);
        linkWebviewLayout.reload();
        linkWebviewLayout.destroy();
        LocalFolderUpgrade.Instance().removeListener(this);
        LinkMobileUtil.get().removeParseListener(this);
        DataBaseManager.Instance(this).removeBrowserListener(this);
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    /**
     * Pauses the web view briefly, then opens search prefilled with the title bar's current text.
     */
    @Override
    public void onTitleCenter() {
        pauseAndDelayResume(linkWebviewLayout);
        IntentHelper.toSearch(SitesDiscoverActivity.this, mTitleView.getContent(), 1);
    }

    /**
     * Reloads the page and clears all parse state, so the next tap parses again instead of reusing
     * cached data.
     */
    @Override
    public void onRefreshUrl() {
        linkWebviewLayout.reload();
        initAll(true);
    }

    private boolean loading;

    /**
     * Clears the title, both cached parse results, the dialog selection and both pending flags,
     * restores the progress rows and buttons, then disables the buttons until initBottom
     * re-enables them; the force argument is not read.
     */
    public void initAll(boolean force) {
        title = "";
        originParseData = null;
        originDownloadData = null;
        singleDownloadDialog.setSelectData(null);
        parseDownload = false;
        initDownloadState();
        add_playlist = false;
        initParseState();
        disableBottom();
    }


    /**
     * Id 0 opens the library and 1 the music player; other ids do nothing.
     */
    @Override
    public void onTitleRight(int id) {
        switch (id) {
            case 0:
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.toLibrary(this);
                break;
            case 1:
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.showMusicPlayer(this);
                break;
        }
    }

    /**
     * Pauses the web view and its timers, then resumes them 500 ms later through the shared
     * handler, unless the activity is finishing by then.
     */
    private void pauseAndDelayResume(final LinkWebviewLayout mDiscoverWebView) {
        pauseTimers(mDiscoverWebView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeTimers(mDiscoverWebView);
            }
        }, 500);
    }

    private void pauseTimers(final LinkWebviewLayout mDiscoverWebView) {
        mDiscoverWebView.pause();
        mDiscoverWebView.pauseTimers();
    }

    private void resumeTimers(final LinkWebviewLayout mDiscoverWebView) {
        if (isFinishing()) {
            return;
        }
        mDiscoverWebView.resumeTimers();
        mDiscoverWebView.resume();
    }

    @Override
    public void onWebLoadUrlChanged(String url) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Skips about:blank, offline states and non-network URLs. It then stores the title for later
     * bookmarking and writes the page once with type 2 and once with type 1, the type the bookmark
     * lookups and toasts here use.
     */
    @Override
    public void onFetched(String title) {
        if (title.equals("about:blank")) {
            return;
        }
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (!URLUtil.isNetworkUrl(linkWebviewLayout.currentUrl())) {
                return;
            }
            this.title = title;
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 2, "", true, false);
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1, "", false, false);
        }

    }

    public void startParse(String json) throws JSONException {
        try {
            parseUrl = "";
            if (action == action_download) {
                parseDownload = true;
            } else if (action == action_add_playlist) {
                add_playlist = true;
            }
            JSONObject object = new JSONObject(json);
            parseUrl = URLDecoder.decode(object.getString("url"), "utf-8");
            if (StringUtil.isPlatform(parseUrl, "tiktok")) {
                parseUrl = StringUtil.getTiktokVideoStr(parseUrl);
            }
            mCurCallbackId = parse(parseUrl);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the stored cookies for the URL and passes them with it to the remote parser; the
     * parser's request id is returned unchanged.
     */
    public int parse(String url) {
        String cookieStr = CookiesManagerUtils.getCookiesByUrl(url, SitesDiscoverActivity.this);
        cookies = cookieStr;
        int id = LinkMobileUtil.get().parseRemoteUrl(url, cookieStr);
        L.e("parseUrl", id + ",\t" + url);
        return id;
    }

    /**
     * On a real URL it updates the address bar, schedules the button refresh and runs the one-shot
     * auto download when requested. It then looks up the bookmark, and shows the guide unless
     * autoClose is set. A null, empty or about:blank URL only puts the placeholder text in the
     * address bar.
     */
    @Override
    public void loadFinish(final String url) {
        if (!TextUtils.isEmpty(url) && !url.equals("about:blank")) {
            mTitleView.setUrl(url);
            initBottom(url);
            if (loadAndDownload) {
                loadAndDownload = false;
                // The auto-parse runs only when isTheUrlIsMain accepts the finished URL; otherwise
                // the request is dropped, because the flag was already cleared.
                if (isTheUrlIsMain(url)) {
                    actionDownloading(url);
                }
            }
            getBrowserItem(linkWebviewLayout.currentUrl());
            L.e("loadFinish", url + ",");
            if (isTheUrlIsMainShowGuide(url) && !autoClose) {
                showDiscoverGuard(url);
            }
            // When setInstagramCookies returns true and autoClose is set, an Instagram page posts
            // event 6002, opens search results for originalUrl with auto search and finishes. Any
            // other page posts 6003 and finishes after 500 ms.
            if (CookiesManagerUtils.setInstagramCookies(this, url)) {
                if (!originalUrl.equals("https://www.instagram.com") || !originalUrl.equals("https://www.instagram.com" + "/")) {
                    if (autoClose) {
                        if (StringUtil.isPlatform(url, "instagram")) {
                            EventBusManager.sendEvent(new EventBase(6002));
                            jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", originalUrl)
                                    .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
                            finish();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(6003));
                                    finish();
                                }
                            }, 500);
                        }
                    }
                }
            }
        } else {
            mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
        }
    }

    /**
     * Runs as a new page starts loading and clears the same state as initAll, so results parsed
     * for the previous page are never reused for the new one.
     */
    @Override
    public void onLoading(String url) {
        title = "";
        originParseData = null;
        originDownloadData = null;
        singleDownloadDialog.setSelectData(null);
        add_playlist = false;
        parseDownload = false;
        initParseState();
        initDownloadState();
        disableBottom();
        L.e("onLoading", parseDownload + "");
    }

    /**
     * Brings back the add button and hides its progress row after a playlist parse ends or a page
     * changes.
     */
    private void initParseState() {
        mLProgressPlaylist.setVisibility(View.GONE);
        mAddBtn.setEnabled(true);
        mAddBtn.setVisibility(View.VISIBLE);
        mAddLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the download card to its enabled look: card shown, progress hidden, themed shadow
     * and gradient background.
     */
    private void initDownloadState() {
        mLProgressDownload.setVisibility(View.GONE);
        mCardDownload.setEnabled(true);
        mCardDownload.setVisibility(View.VISIBLE);
        int color = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.download_shadow_color);
        mCardDownload.setShadowColor(color);
        mLDownload.setBackgroundResource(R.drawable.download_btn_gradient);
    }

    /**
     * Only changes anything while the web view is visible; it greys out the card and disables the
     * add button but leaves both shown, so a tap opens the explanation dialog.
     */
    private void disableBottom() {
        if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
            mCardDownload.setEnabled(false);
            mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);

            mAddBtn.setEnabled(false);
        }
    }

    /**
     * Runs 500 ms later, and only while the web view is visible. Instagram pages keep download
     * disabled until INSTAGRAM_COOKIES is stored and then enable both buttons only for URLs
     * isTheUrlIsMain accepts. The Instagram branch without the cookie leaves the add button
     * untouched. Other pages apply the same isTheUrlIsMain rule, and TikTok pages also hide the
     * download row.
     */
    private void initBottom(final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
                    int color = ColorHelper.getColorHelper().getColorFromAttr(SitesDiscoverActivity.this, R.attr.download_shadow_color);
                    if (StringUtil.isPlatform(url, "instagram")) {
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "INSTAGRAM_COOKIES"))) {


                            mCardDownload.setEnabled(false);
                            mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
                            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
                        } else {
                            boolean enableDownload = isTheUrlIsMain(url);

                            mCardDownload.setEnabled(enableDownload);
                            mCardDownload.setShadowColor(enableDownload ? color : getResources().getColor(R.color.color_bfaaaaaa));
                            mLDownload.setBackgroundResource(enableDownload ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                            mAddBtn.setEnabled(isTheUrlIsMain(url));
                        }

                        mLDownload.setVisibility(View.VISIBLE);
                    } else {
                        if (StringUtil.isPlatform(url, "tiktok")) {
                            mLDownload.setVisibility(View.GONE);
                        } else {
                            mLDownload.setVisibility(View.VISIBLE);
                        }

                        boolean enableDownload = isTheUrlIsMain(url);

                        mCardDownload.setEnabled(enableDownload);
                        mCardDownload.setShadowColor(enableDownload ? color : getResources().getColor(R.color.color_bfaaaaaa));
                        mLDownload.setBackgroundResource(enableDownload ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                        mAddBtn.setEnabled(isTheUrlIsMain(url));
                    }
                }
            }
        }, 500);
    }

    /**
     * Returns the stored type-1 entry for the URL, or null; addBookRemark takes null to mean "add"
     * and non-null to mean "remove".
     */
    private BrowserItem getBrowserItem(String currentUrl) {
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(currentUrl, 1);
        if (null != browserItem && browserItem.getSourceUrl().equals(currentUrl)) {

        }
        return browserItem;
    }

    /**
     * True only when a type-1 entry exists and its source URL equals the current URL exactly;
     * showPop uses it to pick the filled or empty bookmark icon.
     */
    private boolean addRemark(String currentUrl) {
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(currentUrl, 1);
        if (null == browserItem) {
            return false;
        }
        if (browserItem.getSourceUrl().equals(currentUrl)) {
            return true;
        }
        return false;
    }

    private void showDownloading() {
        startTransport(true);
    }

    /**
     * Type 1 is Animation.RELATIVE_TO_SELF, so 0.1f is a tenth of the card's height. Opening
     * slides the card down by that over 100 ms and then fades it out. Closing, only when the card
     * is GONE, slides it back up over 300 ms and shows it again in place of the progress row.
     */
    private void startTransport(boolean open) {
        if (open) {
            if (mCardDownload.getVisibility() == View.VISIBLE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(1,
                        0, 1,
                        0, 1,
                        0, 1, 0.1f);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(100);
                mCardDownload.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startAlpha();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            if (mCardDownload.getVisibility() == View.GONE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(1,
                        0, 1,
                        0, 1,
                        0.1f, 1, 0f);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(300);
                mCardDownload.startAnimation(translateAnimation);
                mCardDownload.setVisibility(View.VISIBLE);
                mLProgressDownload.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fades the card from opaque to clear over 400 ms, then swaps it for the progress row; the
     * view change happens at the end because the fade itself does not keep its final state.
     */
    private void startAlpha() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCardDownload.setVisibility(View.GONE);
                mLProgressDownload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCardDownload.startAnimation(alphaAnimation);
    }

    /**
     * True while a download parse is pending; addPlaylist returns early while it is set.
     */
    private boolean parseDownload;
    private String parseUrl;
    private String mSuggestion;

    /**
     * Returns false when a cached result exists: the dialog is simply reopened, and no parse or
     * trace event happens. Otherwise it starts the download animation and a new parse, logs a
     * trace event with the current URL, and returns true. onFailedClickListener relies on the
     * false result to show an error.
     */
    private boolean actionDownloading(String url) {
        if (originDownloadData != null) {
            singleDownloadDialog.show();
            return false;
        } else {
            try {
                parseDownload = true;
                action = action_download;
                showDownloading();
                JSONObject object = new JSONObject();
                object.put("url", url);
                startParse(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("quickDownload", linkWebviewLayout.currentUrl());
        DataTrace.dataTrace(this, "float_discover_key", hashMap);
        L.e("actionDownloading", "" + parseDownload);
        return true;
    }

    /**
     * Checks run in order: a disabled button explains itself, a pending download blocks, then the
     * URL must pass canAdd2Playlist and must not be a search list. A cached parse is reused with
     * the current address; otherwise, only on a page isTheUrlIsMain accepts, a new playlist parse
     * starts.
     */
    @Event(R.id.ll_discover_add)
    private void addPlaylist(View view) {
        if (!mAddBtn.isEnabled()) {
            showDiscoverBottomPlaylist();
            return;
        }
        if (parseDownload) {
            return;
        }

        if (!StringUtil.canAdd2Playlist(mTitleView.getUrlEdit().getText().toString())) {
            CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.can_not_add),
                    R.drawable.ic_toast_success);
            return;
        }
        if (LinkMobileUtil.get().isSearchlistUrl(mTitleView.getUrlEdit().getText().toString())) {
            CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.can_not_add),
                    R.drawable.ic_toast_success);
            return;
        }
        DataTrace.dataTrace(this, "pl_discover", null);
        if (null != originParseData) {
            originParseData.setUrl(mTitleView.getUrlEdit().getText().toString());
            // The cached result can only go to the dialog when it has a default audio track;
            // otherwise the "can not add" toast is shown.
            if (null != originParseData.getDefaultAudio()) {
                showBottomDialog(originParseData);
            } else {
                CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.can_not_add),
                        R.drawable.ic_toast_success);
            }
        } else {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                try {
                    add_playlist = true;
                    action = action_add_playlist;
                    showParsing();
                    JSONObject object = new JSONObject();
                    object.put("url", mTitleView.getContent());
                    startParse(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Search-like pages (YouTube results, search lists, and main Instagram or erome pages) open
     * in-app search results instead of parsing. For YouTube results the query word is extracted
     * and URL-decoded, so "lo+fi" becomes "lo fi"; if decoding fails, the whole address is used.
     * Any other page starts a download parse, but only when isTheUrlIsMain accepts it.
     */
    @Event(R.id.card_download)
    private void addDownload(View view) {
        if (!mCardDownload.isEnabled()) {
            showDiscoverBottomDownload();
            return;
        }
        if (add_playlist) {
            return;
        }
        if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())
                || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent())
                || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "instagram"))
                || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome"))) {
            String word = mTitleView.getContent();
            if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
                word = StringUtil.getYoutubeSearchWord(word);
                try {
                    word = URLDecoder.decode(word, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    word = mTitleView.getContent();
                }
            }
            pauseAndDelayResume(linkWebviewLayout);
            // Saves the keyword to the "search" records before the results screen opens.
            RecordsDao.getInstance(this, "search").addRecords(word, "", "", "search");
            jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", word)
                    .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
        } else if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
            actionDownloading(linkWebviewLayout.currentUrl());
        }
    }

    @Event(R.id.discover_add_book)
    private void addBookRemark(View view) {
        addBookRemark();
    }

    /**
     * Toggles the bookmark: an existing type-1 entry is removed, otherwise one is added with the
     * last fetched title. The toasts come later, from onAddBrowserItem and onRemoveBrowserItem;
     * offline, nothing happens.
     */
    private void addBookRemark() {
        if (NetWorkUtils.isNetAvaliable(this)) {
            BrowserItem item = getBrowserItem(linkWebviewLayout.currentUrl());
            if (null != item) {
                DataBaseManager.Instance(this).removeFromBrowser(item.getId(), 1, item.getSourceUrl());
            } else {
                DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1, "", false, true);
            }
        }
    }

    @Event(R.id.discover_extral_dwbtn)
    private void showMorePop(View view) {
        showPop(view);
    }

    @Event(R.id.go_back)
    private void back(View view) {
        backward();
    }

    /**
     * Finishes only when backPressed returns false, meaning the web view handled no back step
     * itself.
     */
    private void backward() {
        if (linkWebviewLayout.backPressed()) {
            return;
        }
        finish();
    }

    @Event(R.id.go_forward)
    private void forward(View view) {
        linkWebviewLayout.forwardPressed();
    }

    /**
     * Position 0 toggles the bookmark, 1 opens history (toBrowser 1) and 2 opens bookmarks
     * (toBrowser 0); the selection listener depends on this item order.
     */
    public void showPop(View view) {
        CustomPopMenu customPopMenu = new CustomPopMenu(this, view)
                .addItem(new PopMenuItem(addRemark(linkWebviewLayout.currentUrl()) ? R.drawable.ic_book_remark_selected : R.drawable.ic_book_remark_normal, getResources().getString(R.string.add_bookremark)))
                .addItem(new PopMenuItem(R.drawable.ic_more_history, getResources().getString(R.string.title_history)))
                .addItem(new PopMenuItem(R.drawable.ic_more_book_remark2, getResources().getString(R.string.title_book_remark)))
                .setPopUpBackground(R.drawable.dark_gray_radius_bg)
                .setPopUpWidth((int) getResources().getDimension(R.dimen.dp142))
                .setPopUpTextColor(getResources().getColor(android.R.color.white));
        customPopMenu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object o) {
                switch (position) {
                    case 0:
                        addBookRemark();
                        break;
                    case 1:
                        IntentHelper.toBrowser(SitesDiscoverActivity.this, 1);
                        break;
                    case 2:
                        IntentHelper.toBrowser(SitesDiscoverActivity.this, 0);
                        break;
                }
            }
        }).show();

    }

    /**
     * Swaps the add button for its progress row while a playlist parse runs; initParseState
     * reverses it.
     */
    private void showParsing() {
        mLProgressPlaylist.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.GONE);
    }

    /**
     * Replies with an id other than the latest request are dropped. A pending playlist parse
     * restores the add button and opens the playlist dialog; when that fails and no download is
     * pending, handling stops there. A pending download restores the card after 500 ms, and stops
     * on script error 20002. Error "10003" relaunches DiscoverActivity with the redirect URL and
     * auto close; any other reply that has a "code" object is mapped into OriginDownloadData. Any
     * exception shows the dialog's error and clears the cache.
     */
    @Override
    public void onParseRemoteResponse(int callbackId, int httpCode, String response) {
        if (mCurCallbackId != callbackId) return;
        L.e("onParseRemoteResponse1", "," + parseDownload);
        L.e("onParseRemoteResponse1", ",httpCode=" + httpCode);
        if (add_playlist) {
            initParseState();
            add_playlist = false;
            L.e("显示弹窗", "显示弹窗");
            if (!showBottomPlaylistDialog(response)) {
                if (parseDownload) {
                } else {
                    return;
                }
            }
        }
        if (parseDownload) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDownloadState();
                }
            }, 500);
            // Cleared before parsing the reply, so the playlist button works again even if the
            // reply turns out malformed.
            parseDownload = false;
            try {
                JSONObject jsonObject = new JSONObject(response);
                L.e("onParseRemoteResponse", response);
                if (showScriptError(jsonObject)) {
                    return;
                }
                if (jsonObject.has("code")) {
                    JSONObject json1 = jsonObject.getJSONObject("code");
                    Log.d("SitesDiscoverActivity", "onParseRemoteResponse: " + json1);
                    String s = json1.optString("error");
                    Log.d("SitesDiscoverActivity", "onParseRemoteResponse: " + s);
                    String redirectUrl = json1.optString("redirect_url");

                    if (s.equalsIgnoreCase("10003")) {
                        Intent intent = new Intent(this, DiscoverActivity.class);
                        intent.putExtra("url_extra", redirectUrl);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    } else {

                        // The whole reply is mapped, and the address bar's text becomes its source
                        // URL for the later download JSON.
                        originDownloadData = GsonUtils.jsonToObject(response, OriginDownloadData.class);
                        originDownloadData.setSourceUrl(mTitleView.getContent());
                        loadData(originDownloadData);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                L.e("onParseRemoteResponse" + " Failed", e.getMessage());
                showError();
                originDownloadData = null;
            }

        }
    }

    /**
     * Returns true only for a "code" object whose "error" equals "20002", ignoring case; it then
     * marks the script error and opens that view unless the dialog is already showing or the
     * activity is finishing.
     */
    public boolean showScriptError(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("code")) {
            JSONObject json1 = jsonObject.getJSONObject("code");
            Log.d("SitesDiscoverActivity", "onParseRemoteResponse: " + json1);
            String s = json1.optString("error");
            Log.d("SitesDiscoverActivity", "onParseRemoteResponse: " + s);
            if (s.equalsIgnoreCase("20002")) {
                parseScriptError = true;
                if (!singleDownloadDialog.isShowing()) {
                    if (!isFinishing()) {
                        singleDownloadDialog.showScriptError();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the backup download location with the data, and skips the call once the activity is
     * finishing.
     */
    public void loadData(OriginDownloadData originDownloadData) {
        if (!isFinishing()) {
            singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), originDownloadData, false);
        }
    }

    public void showError() {
        if (!isFinishing()) {
            singleDownloadDialog.showError();
        }
    }

    /**
     * Maps the reply's "data" object, tags it with the current address and picks default audio and
     * video. It returns true only when a default audio exists and the dialog was requested. A
     * missing "data" field makes data.toString() throw, and the catch shows the failure toast when
     * no result was mapped.
     */
    public boolean showBottomPlaylistDialog(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.optJSONObject("data");
            originParseData = GsonUtils.jsonToObject(data.toString(), OriginParseData.class);
            originParseData.setUrl(mTitleView.getContent());
            originParseData.setDefaultAudio();
            originParseData.setDefaultVideo();
            if (null != originParseData.getDefaultAudio()) {
                showBottomDialog(originParseData);
            } else {
                CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.add_failed),
                        R.drawable.ic_toast_success);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (null == originParseData) {
                CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.add_failed),
                        R.drawable.ic_toast_success);
            }
            return false;
        }

    }

    /**
     * Only updates the path inside an open download dialog; a closed dialog ignores the change.
     */
    @Override
    public void onResetLocation(String path, boolean reset) {
        L.e("discover", "onResetLocation," + reset);
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        singleDownloadDialog.resetDownloadPath(path);
    }

    /**
     * Only type-1 entries, the bookmarks, produce the "added" toast.
     */
    @Override
    public void onAddBrowserItem(BrowserItem item) {
        if (item.getType() == 1) {
            CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.bookmark_added),
                    R.drawable.ic_toast_success);
            getBrowserItem(item.getSourceUrl());
        }
    }

    /**
     * The "deleted" toast appears only for bookmarks of the page shown now.
     */
    @Override
    public void onRemoveBrowserItem(int id, int type, String currentUrl) {
        if (type == 1) {
            if (currentUrl.equals(linkWebviewLayout.currentUrl())) {
                CustomToast.showToast(SitesDiscoverActivity.this, getResources().getString(R.string.bookmark_deleteed),
                        R.drawable.ic_toast_success);
            }
        }

    }

    @Override
    public void onRemoveAllBrowserItem(int type) {

    }

    /**
     * After a script error this opens the fix-script dialog. Otherwise it shows loading and, when
     * online, retries on pages isTheUrlIsMain accepts; if the cached result was reused instead of
     * a new parse, the error shows again after 1000 ms and the cache is cleared. Offline, the
     * error simply returns after 1000 ms.
     */
    @Override
    public void onFailedClickListener() {
        if (parseScriptError) {
            showFixScriptDialog();
        } else {
            singleDownloadDialog.showLoading();
            if (NetWorkUtils.isNetAvaliable(this)) {
                if (isTheUrlIsMain(linkWebviewLayout.currentUrl()) && !actionDownloading(linkWebviewLayout.currentUrl())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            originDownloadData = null;
                        }
                    }, 1000);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showError();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Skipped while finishing, since the service may still report changes after the activity has
     * started closing.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object data, int index) {
        if (!isFinishing()) {
            mTitleView.refreshPlayState(playerService, false);
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mTitleView.clearPlay(false);
        }
    }


    /**
     * Makes showDiscoverGuard act at most once per activity instance, even though loadFinish calls
     * it on every load.
     */
    private boolean flag;

    /**
     * Both tips appear only when originalUrl is the YouTube home page. On first use
     * DIMISS_DISCOVER_GUARD_416 is empty, so the download tip shows after 1000 ms; dismissing it
     * stores the key and may chain the second tip. The second block checks the key at call time,
     * while it is still empty, so on first use only the first path runs. On later launches the
     * first path is skipped, and the second tip shows unless it was dismissed before or
     * YOUTUBE_COOKIES is stored.
     */
    private void showDiscoverGuard(final String url) {
        if (!flag) {
            flag = true;
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416"))) {
                if (originalUrl.equals("https://www.youtube.com/")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                new CustomDownloadTip(SitesDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        SharedPreferencesUtils.setKey(SitesDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416",
                                                "DIMISS_DISCOVER_GUARD_416");
                                        if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))) {
                                            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))
                                                    && TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "YOUTUBE_COOKIES"))) {
                                                new CustomMoreTip(SitesDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        SharedPreferencesUtils.setKey(SitesDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE",
                                                                "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                                    }
                                                }).show();
                                            }
                                        }
                                    }
                                }).show();
                            }
                        }
                    }, 1000);
                }
            }
            if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416"))
                    && TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))) {
                if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))) {
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SitesDiscoverActivity.this, "YOUTUBE_COOKIES")))
                        if (originalUrl.equals("https://www.youtube.com/")) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        new CustomMoreTip(SitesDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                SharedPreferencesUtils.setKey(SitesDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE",
                                                        "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                            }
                                        }).show();
                                    }
                                }
                            }, 1000);
                        }
                }
            }

        }
    }

    /**
     * Starts at -1 until the first parse, so no reply matches before a request is sent.
     */
    private int mCurCallbackId = -1;
    /**
     * Cookie string last sent with a parse request.
     */
    private String cookies = "";
    /**
     * Shared handler for every delayed step here: button refresh, dialog dismissal, timer resume,
     * tips and muting.
     */
    private PostHandler handler = new PostHandler();


    /**
     * The object is the download JSON built earlier. A batch dialog posts event 20007, a single
     * one 20005, and then the single dialog closes. The toast reports whether the ad result
     * counted as success.
     */
    @Override
    protected void onDownloadLimitAdsWatched(Object object, String adId, boolean success) {
        super.onDownloadLimitAdsWatched(object, adId, success);
        String downloadJsonInfo = (String) object;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase(20005, downloadJsonInfo));
        } else {
            EventBusManager.sendEvent(new EventBase(20007, downloadJsonInfo));
        }
        if (null != singleDownloadDialog) {
            singleDownloadDialog.dismiss();
        }
        CustomToast.showToast(this, getResources().getString(success ? R.string.you_download_starting : R.string.get_adv_fail), R.drawable.ic_toast_success);
    }

    /**
     * Saves the music stream's level first, then sets it to 0 after 500 ms, so unmute can restore
     * the level from before muting.
     */
    public void mute(Context context) {
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.e("mute", currrentVolume + ",");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }, 500);
    }

    /**
     * Writes back the level saved by the last mute call, without showing a volume UI (flags 0).
     */
    public void unmute(Context context) {
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
    }

}
