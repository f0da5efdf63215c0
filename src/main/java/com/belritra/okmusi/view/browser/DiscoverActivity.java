/*
 * Hosts an in-app web browser that can ask a remote parser, through LinkMobileUtil, to turn the
 * current page into downloadable media or a playlist entry. Intent extras drive loadUrl, which may
 * first show a tiktok or instagram guard overlay, and then loads the page. The page callbacks
 * onLoading and loadFinish reset the cached parse results and then re-enable the bottom download
 * and add buttons. A tap sets action and one of the parseDownload or add_playlist flags, and
 * startParse stores the request id in mCurCallbackId. onParseRemoteResponse drops responses with
 * any other id, then sends the JSON either to the bottom playlist dialog or to
 * SingleDownloadDialog, whose submit posts event 20005 unless downloadLimit blocks it. The
 * activity also binds PlayerServicePlus to keep the title bar's player row current, and writes
 * page titles into browser records through DataBaseManager.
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

public class DiscoverActivity extends BaseLinkActivity implements DiscoverTitleView.DiscoverTitleListener,
        LinkWebView.LinkWebViewUrlListener, LinkWebView.LinkWebViewFetchTitleListener,
        LinkWebviewLayout.PageFinishListener, OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, DataBaseManager.BrowserListener, PlayerServicePlus.PlayMusicChangeListener {
    @ViewInject(R.id.web_view)
    protected LinkWebviewLayout linkWebviewLayout;
    @ViewInject(R.id.discover_title)
    protected DiscoverTitleView mTitleView;
    @ViewInject(R.id.ll_discover_add)
    private LinearLayout mAddLayout;
    @ViewInject(R.id.discover_add_btn)
    private ImageView mAddBtn;
    @ViewInject(R.id.card_download)
    private ShadowLayout mCardDownload;
    @ViewInject(R.id.ll_download)
    private LinearLayout mLDownload;
    @ViewInject(R.id.ll_playlist_loading)
    private LinearLayout mLProgressPlaylist;
    @ViewInject(R.id.ll_download_loading)
    private LinearLayout mLProgressDownload;
    @ViewInject(R.id.discover_extral_dwbtn)
    private ImageView mDwBtnLayout;
    @ViewInject(R.id.tiktok_guard)
    private TiktokGuardView tiktokGuardView;
    @ViewInject(R.id.instagram_guard)
    private InstagramGuardView instagramGuardView;
    /**
     * Music-stream volume saved by mute so that unmute can restore it; it stays 0 until mute runs.
     */
    private int currrentVolume;
    private String mSuggestion;
    protected String mTitle;
    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    private DiscoverDownloadDialog discoverDownloadDialog;
    private DiscoverPlaylistDialog discoverPlaylistDialog;
    /**
     * Read from the "url_extra_ins" extra; when non-empty, loadUrl loads this address instead of
     * originalUrl.
     */
    private String originalInsLogin = "";
    private String title;
    /**
     * parseDownload and add_playlist mark which parse is in flight for the current page, and each
     * is cleared when its response is handled or a new page starts. loadAndDownload asks for one
     * automatic download on the next finished main page. parseScriptError makes a retry open the
     * fix-script dialog instead of parsing again.
     */
    private boolean loading, parseDownload, loadAndDownload, add_playlist, parseScriptError, initAll;
    /**
     * action holds either action_download (0) or action_add_playlist (1), or -1 before the first
     * tap; startParse maps it to the matching in-flight flag.
     */
    private int action = -1, action_download = 0, action_add_playlist = 1;
    private SingleDownloadDialog singleDownloadDialog;
    /**
     * Parse result for the current page. While it is set, actionDownloading reopens the dialog
     * instead of parsing again; every page reset clears it.
     */
    private OriginDownloadData originDownloadData;
    /**
     * Playlist parse result for the current page, reused by addPlaylist so that a second tap does
     * not parse again.
     */
    private OriginParseData originParseData;
    private String parseUrl;
    /**
     * Id returned by parseRemoteUrl for the latest request; responses carrying any other id are
     * ignored, so an older request cannot fill the dialogs.
     */
    private int mCurCallbackId = -1;
    /**
     * Set by the guard overlays' startDownload so that the next loadUrl call passes the guard
     * instead of showing it again.
     */
    private boolean tiktok = false, ins = false;
    protected String originalUrl;//原始链接

    /**
     * Runs all the delayed UI steps in this class, such as the button refresh, dialog dismissal
     * and the tips.
     */
    private PostHandler handler = new PostHandler();
    /**
     * autoClose comes from EXTRA_FLAG_AUTO_CLOSE and switches loadFinish into the login flow that
     * finishes this screen; flag makes showDiscoverGuard act only once per activity instance.
     */
    private boolean autoClose, flag;
    /**
     * Cookies looked up for the last parsed URL and passed along with the parse request.
     */
    private String cookies = "";

    /**
     * Steps back through the page history first and closes the screen only when backward finds
     * nothing to go back to.
     */
    @Override
    public void onBackPressed() {
        backward();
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
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected void onInitPresenters() {

    }

    /**
     * The order matters: initSingleDialog must run before loadUrl, because loadUrl calls initAll,
     * which uses singleDownloadDialog. The listeners registered here on the shared singletons are
     * removed again in onDestroy.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        linkWebviewLayout.init(this);
        linkWebviewLayout.clearHistory(); //清除历史记录
        linkWebviewLayout.setEnableLeftRightMove(true);
        linkWebviewLayout.setUrlListener(this);
        linkWebviewLayout.filterError(true);
        linkWebviewLayout.setFetchTitleListener(this);
        linkWebviewLayout.setPageFinishListener(this);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setTitleListener(this);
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
        // The guard's start action sets the pass flag and reruns loadUrl, which then hides both
        // overlays and loads the page.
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
     * With BIND_AUTO_CREATE the service is started if it is not running. playerService stays null
     * until onServiceConnected, so code that reads it before then receives null.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Casting to LocalBinder assumes the service runs in this process and returns that
                // binder from onBind.
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                playerService.setListener(DiscoverActivity.this);
                //初始化播放栏
                mTitleView.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Detaches this activity as a listener before dropping the reference, so the
                // service stops calling back into it.
                playerService.removeListener(DiscoverActivity.this);
                playerService = null;
            }
        };
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads every extra again on each call, so onNewIntent and the guard retries act on the
     * current intent. With an empty "url_extra" nothing is loaded and no state is reset. Example:
     * a tiktok URL with tiktok false shows the overlay and returns; after startDownload sets
     * tiktok, the same call falls through and loads the page.
     */
    private void loadUrl() {
        loadAndDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        originalInsLogin = getIntent().getStringExtra("url_extra_ins");
        originalUrl = getIntent().getStringExtra("url_extra");
        autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
        if (!TextUtils.isEmpty(originalUrl)) {
            mTitleView.setUrl(originalUrl);
            if (StringUtil.isPlatform(originalUrl, "tiktok")) {
                if (!tiktok) {
                    tiktokGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (StringUtil.isPlatform(originalUrl, "instagram") && !autoClose) {
                if (!ins) {
                    instagramGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Both overlays are hidden because whichever guard was shown has now been passed.
            tiktokGuardView.setVisibility(View.GONE);
            instagramGuardView.setVisibility(View.GONE);
            // Clears the previous page's parse state before the new load begins.
            initAll(true);
            if (TextUtils.isEmpty(originalInsLogin)) {
                linkWebviewLayout.loadUrl(originalUrl);
            } else {
                linkWebviewLayout.loadUrl(originalInsLogin);
            }
            // Closes a download dialog that is still open from the previous page.
            dimissSingleDialog();
        }
    }


    /**
     * Event codes handled here: 40002 closes the remove-ad dialog and hides the download banner,
     * 5001 runs getRemoveAdLogin, 10003 refreshes the player row, and 10004 clears it.
     */
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 40002:
                dimissRemoveAdDialog();
                hideDownloadBanner();
                break;
            case 5001:
                getRemoveAdLogin();
                break;
            case 10003:
                // playerService may still be null here if the service has not connected yet.
                mTitleView.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitleView.clearPlay(false);
                break;
        }
    }

    /**
     * setIntent is needed because loadUrl reads getIntent(); without it, the old extras would be
     * loaded again.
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
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }


    @Override
    public void onWebLoadUrlChanged(String url) {
    }

    /**
     * The string resource must hold two format specifiers, which are filled with the home_url and
     * version_str strings in that order.
     */
    public String makeEntireUrl(int resource_id) {
        return String.format(this.getResources().getString(resource_id), this.getResources().getString(R.string.home_url), this.getResources().getString(R.string.version_str));
    }


    @Override
    protected boolean hasRegistor() {
        return true;
    }

    /**
     * Creates the dialog once, but init runs on every call.
     */
    private void initBottomDialog() {
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(this);
        }
        bottomPlayListDialog.init();
    }

    private void initDiscoverBottomDownloadDialog() {
        if (discoverDownloadDialog == null) {
            discoverDownloadDialog = new DiscoverDownloadDialog(this);
        }
    }

    /**
     * Shown when the user taps the download card while it is disabled, to explain why it cannot be
     * used.
     */
    private void showDiscoverBottomDownload() {
        if (!discoverDownloadDialog.isShowing()) {
            discoverDownloadDialog.show();
        }
    }

    private void initDiscoverBottomPlaylistDialog() {
        if (discoverPlaylistDialog == null) {
            discoverPlaylistDialog = new DiscoverPlaylistDialog(this);
        }
    }

    /**
     * Colors only the second tip string in colorPrimary. Example: tip "ab" and tip2 "cde" give a
     * span from 2 to 5, which covers "cde".
     */
    private void showDiscoverBottomPlaylist() {
        if (!discoverPlaylistDialog.isShowing()) {
            String tip = getResources().getString(R.string.tip_discover_playlist);
            String tip2 = getResources().getString(R.string.tip_discover_playlist2);
            SpannableString sp = StringUtil.getColorSpannable(ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary), tip + tip2,
                    tip.length(), (tip + tip2).length());
            discoverPlaylistDialog.showTip(sp);
        }
    }

    /**
     * The submit arguments are positional: 0 is the selected format or a BroadcastEntity, 1 is the
     * net URL, 2 is the OriginDownloadData, 4 is the thumbnail path, 5 to 7 are the animation
     * views, and 8 is an optional password. Index 3 is not read.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                Object selectData = args[0];
                // A BroadcastEntity means a banner inside the dialog was tapped, which is a
                // separate path from starting a download.
                if (selectData != null && args[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) args[0], "");
                    return;
                }
                Object sourceUrlObject = args[2];
                Object netUrlObject = args[1];
                Object thumbpath = args[4];
                ParabolaView car = (ParabolaView) args[5];
                RelativeLayout item = (RelativeLayout) args[6];
                ViewGroup target = (ViewGroup) args[7];
                // The password is read only when at least nine arguments are passed; otherwise it
                // is null.
                String password = args.length >= 9 ? (String) args[8] : null;
                if (sourceUrlObject != null) {
                    OriginDownloadData originDownloadData = (OriginDownloadData) sourceUrlObject;
                    String netUrl = (String) netUrlObject;
                    OriginDownloadData.DataBean dataBean = originDownloadData.getData();
                    OriginDownloadData.DataBean.InfoBean title = dataBean.getInfo();
                    // With no format selected, the toast asks the user to pick one and the dialog
                    // stays open.
                    if (selectData == null) {
                        CustomToast.showToast(DiscoverActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                        return;
                    }
                    boolean downloadLimit = false;
                    String sourceUrl = originDownloadData.getSourceUrl();
                    String formatNote = "";
                    if (selectData instanceof OriginDownloadData.DataBean.VideosBean) {
                        formatNote = ((OriginDownloadData.DataBean.VideosBean) selectData).getFormatNote();
                    } else if (selectData instanceof OriginDownloadData.DataBean.AudiosBean) {
                        formatNote = ((OriginDownloadData.DataBean.AudiosBean) selectData).getFormatNote();
                    }
                    // Bundles the source URL, title, password, chosen format, net URL, thumbnail
                    // and meta into the JSON string that the download event carries.
                    String JsonVal = LinkConfig.getDownloadJson(sourceUrl, title, password, selectData,
                            netUrl, (String) thumbpath, originDownloadData.getData().getMeta());
                    // A true result means downloadLimit did not let the download through; the
                    // animation, the event and the dismissal are all skipped, and the dialog stays
                    // open.
                    downloadLimit = downloadLimit(JsonVal, originDownloadData.getSourceUrl(), false);
                    if (!downloadLimit) {
                        //发送事件
                        car.startParabola(DiscoverActivity.this, target, item, 600);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBusManager.sendEvent(new EventBase<String>(20005, JsonVal));
                            }
                        }, 400);
                    }
                    if (!downloadLimit) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                singleDownloadDialog.dismiss();
                            }
                        }, 800);
                    }
                }
            }


            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setListener(this);
        // An item tap only records the choice in the dialog, which later hands it to onSubmit as
        // args[0].
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object o = adapter.getData().get(position);
                singleDownloadDialog.selectData(position, o);
            }
        });
    }

    private void dimissSingleDialog() {
        if (singleDownloadDialog.isShowing()) {
            singleDownloadDialog.dismiss();
        }
    }

    /**
     * Guards against showing twice and against opening a window over an activity that is already
     * finishing.
     */
    private void showBottomDialog(Object data) {
        if (!bottomPlayListDialog.isShowing()) {
            if (!this.isFinishing()) {
                bottomPlayListDialog.showDialog(data);
            }
        }
    }

    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
    }

    /**
     * Shows countLibraryItem(0) as the badge number; any exception is printed and leaves the badge
     * as it was.
     */
    private void getDownloadCount() {
        try {
            int size = DataBaseManager.Instance(this).countLibraryItem(0);
            mTitleView.showUnReadMsg(size);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //用于更新界面，图标显示下载的个数
    @Override
    protected void showDownloadNum(int unReadMsgCount) {
        super.showDownloadNum(unReadMsgCount);
        mTitleView.showUnReadMsg(unReadMsgCount);
    }


    /**
     * Request code 10001 is the one forwarded to the web layout's file chooser; other codes go
     * only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            linkWebviewLayout.onImageChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unbinds only if a connection was created. Removing this activity from LocalFolderUpgrade,
     * LinkMobileUtil and DataBaseManager stops those shared instances from calling a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerServiceConnection != null) {
            if (playerService != null) {
                playerService.removeListener(this);
            }
            unbindService(mPlayerServiceConnection);
        }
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
     * Opens search with the address bar text as the starting query.
     */
    @Override
    public void onTitleCenter() {
        IntentHelper.toSearch(this, mTitleView.getContent(), 1);
    }

    /**
     * Reloads the page and clears the parse state, so the next tap parses the page again.
     */
    @Override
    public void onRefreshUrl() {
        linkWebviewLayout.reload();
        initAll(true);
    }

    /**
     * Clears every cached parse result and both in-flight flags, then sets the idle look with the
     * buttons disabled; initBottom re-enables them after loadFinish.
     */
    public void initAll(boolean refreshSuggestion) {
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
     * 0 opens the library and 1 opens the music player. Either way the page is paused and then
     * resumed 500 ms later, after the new screen has started.
     */
    @Override
    public void onTitleRight(int which) {
        if (which == 0) {
            pauseAndDelayResume(linkWebviewLayout);
            IntentHelper.toLibrary(this);

        } else if (which == 1) {
            pauseAndDelayResume(linkWebviewLayout);
            IntentHelper.showMusicPlayer(this);
        }
    }

    private void pauseAndDelayResume(final LinkWebviewLayout mDiscoverWebView) {
        pauseTimers(mDiscoverWebView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeTimers(mDiscoverWebView);
            }
        }, 500);
    }

    private void pauseTimers(LinkWebviewLayout mDiscoverWebView) {
        mDiscoverWebView.pause();
        mDiscoverWebView.pauseTimers();
    }

    /**
     * Does nothing once the activity is finishing, so a delayed resume never wakes a page that is
     * being torn down.
     */
    private void resumeTimers(LinkWebviewLayout mDiscoverWebView) {
        if (isFinishing()) {
            return;
        }
        mDiscoverWebView.resumeTimers();
        mDiscoverWebView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Each fetched page title is recorded through handlerBookOrHistory.
     */
    @Override
    public void onFetched(String titleName) {
        handlerBookOrHistory(titleName);
    }


    /**
     * Skips about:blank, offline use, and non-http(s) addresses (URLUtil.isNetworkUrl). It writes
     * two records for the current URL: type 2, and type 1, which is the type the bookmark code
     * here reads and removes. The boolean arguments differ between the two calls. It also keeps
     * the title for addBookRemark.
     */
    private void handlerBookOrHistory(String mTitle) {
        if (mTitle.equals("about:blank")) return;
        if (NetWorkUtils.isNetAvaliable(this)) {
            String url = linkWebviewLayout.currentUrl();
            if (!URLUtil.isNetworkUrl(url)) return;
            title = mTitle;
            DataBaseManager.Instance(this).addToBrowser(mTitle, linkWebviewLayout.currentUrl(), 2,
                    "", true, false);
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1,
                    "", false, false);
        }
    }

    /**
     * Takes a JSON string with a "url" field, not a bare URL. The value is URL-decoded as UTF-8,
     * so "%2F" becomes "/" and "+" becomes a space. A "%" that is not followed by two hex digits
     * makes URLDecoder throw IllegalArgumentException, which this method does not catch. tiktok
     * links are rewritten by getTiktokVideoStr before parsing.
     */
    public void startParse(String url) throws JSONException {
        try {
            // Cleared first so that a failure while decoding leaves no URL from the previous
            // request.
            parseUrl = "";
            if (action == action_download) {
                parseDownload = true;
            } else if (action == action_add_playlist) {
                add_playlist = true;
            }
            JSONObject ob = new JSONObject(url);
            parseUrl = URLDecoder.decode(ob.getString("url"), "utf-8");
            if (StringUtil.isPlatform(parseUrl, "tiktok")) {
                parseUrl = StringUtil.getTiktokVideoStr(parseUrl);
            }
            // Storing the new id makes any response still pending for an older request be ignored.
            mCurCallbackId = parse(parseUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cookies for the URL and starts an asynchronous parse; the result comes back
     * through onParseRemoteResponse with the id returned here.
     */
    public int parse(String url) {
        cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        int id = LinkMobileUtil.get().parseRemoteUrl(url, cookies);
        L.e("parseUrl", id + ",\t" + url);
        return id;
    }

    @Override
    public void loadFinish(final String url) {
        // A blank or empty page shows the placeholder text and skips the button, download, guard
        // and login handling.
        if (TextUtils.isEmpty(url) || url.equals("about:blank")) {
            mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
        } else {
            mTitleView.setUrl(url);
            // The button states are set 500 ms later, by initBottom, to match the finished page.
            initBottom(url);
            if (loadAndDownload) {
                // Cleared before acting, so the automatic download runs at most once per intent,
                // even when later pages finish loading.
                loadAndDownload = false;
                if (isTheUrlIsMain(url)) {
                    actionDownloading(url);
                }
            }
            getBrowserItem(linkWebviewLayout.currentUrl());
            L.e("loadFinish", url + ",");
            // The first-run tips appear only in normal browsing, never in the auto-closing login
            // flow.
            if (isTheUrlIsMainShowGuide(url) && !autoClose) {
                showDiscoverGuard(url);
            }
            // When setInstagramCookies returns true and autoClose is set, the screen closes
            // itself. On an instagram page it sends 6002, and if cookies are stored it opens
            // search for originalUrl; on any other page it sends 6003 and finishes after 500 ms.
            if (CookiesManagerUtils.setInstagramCookies(this, url)) {
                if (!originalUrl.equals("https://www.instagram.com") || !originalUrl.equals("https://www.instagram.com/")) {
                    if (autoClose) {
                        if (StringUtil.isPlatform(url, "instagram")) {
                            EventBusManager.sendEvent(new EventBase(6002));
                            if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                                jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", originalUrl)
                                        .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
                                finish();
                            }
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

        }
    }

    /**
     * 当web打开新的url时，被回调
     */
    @Override
    public void onLoading(String url) {
        // Clearing both flags also makes a late response for the previous page pass through
        // onParseRemoteResponse with no effect, because that method acts only when one of the
        // flags is set.
        title = "";
        originParseData = null;
        originDownloadData = null;
        singleDownloadDialog.setSelectData(null);
        add_playlist = false;
        parseDownload = false;
        initParseState();
        initDownloadState();
        disableBottom();
        L.e("onLoading", "" + parseDownload);

    }

    /**
     * Puts the add button back in place of its spinner; showParsing does the reverse.
     */
    private void initParseState() {
        mLProgressPlaylist.setVisibility(View.GONE);
        mAddBtn.setEnabled(true);
        mAddBtn.setVisibility(View.VISIBLE);
        mAddLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the download card back in view and enabled, with the themed shadow and gradient, and
     * hides its spinner. This undoes startAlpha and disableBottom.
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
     * Acts only while the web view is visible. The add button is disabled but stays visible; the
     * click handlers test these enabled states and show an explanation dialog instead of acting.
     */
    private void disableBottom() {
        int visibility = linkWebviewLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            mCardDownload.setEnabled(false);
            mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
            mAddBtn.setEnabled(false);
        }
    }


    /**
     * Runs 500 ms after the page finishes. On instagram with no stored cookies the card stays
     * disabled. Otherwise the card and add button are enabled only when isTheUrlIsMain accepts the
     * URL. Example: a tiktok page that passes that check gets an enabled card, but mLDownload is
     * hidden.
     */
    private void initBottom(final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int visibility = linkWebviewLayout.getVisibility();
                if (visibility == View.VISIBLE) {
                    int color = ColorHelper.getColorHelper().getColorFromAttr(DiscoverActivity.this, R.attr.download_shadow_color);
                    if (StringUtil.isPlatform(url, "instagram")) {
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(DiscoverActivity.this, "INSTAGRAM_COOKIES"))) {
                            mCardDownload.setEnabled(false);
                            mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
                            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
                        } else {
                            boolean urlIsMain = isTheUrlIsMain(url);
                            mCardDownload.setEnabled(urlIsMain);
                            mCardDownload.setShadowColor(!urlIsMain ? getResources().getColor(R.color.color_bfaaaaaa) : color);
                            mLDownload.setBackgroundResource(!urlIsMain ? R.drawable.download_btn_disable : R.drawable.download_btn_gradient);
                            mAddBtn.setEnabled(isTheUrlIsMain(url));
                        }
                        mLDownload.setVisibility(View.VISIBLE);

                    } else {
                        if (StringUtil.isPlatform(url, "tiktok")) {
                            mLDownload.setVisibility(View.GONE);
                        } else {
                            mLDownload.setVisibility(View.VISIBLE);
                        }
                        boolean urlIsMain = isTheUrlIsMain(url);
                        mCardDownload.setEnabled(urlIsMain);
                        mCardDownload.setShadowColor(!urlIsMain ? getResources().getColor(R.color.color_bfaaaaaa) : color);
                        mLDownload.setBackgroundResource(!urlIsMain ? R.drawable.download_btn_disable : R.drawable.download_btn_gradient);
                        mAddBtn.setEnabled(isTheUrlIsMain(url));
                    }
                }
            }
        }, 500);

    }

    /**
     * Returns the type-1 record stored for the URL, or null when there is none.
     */
    private BrowserItem getBrowserItem(String url) {
        BrowserItem item = DataBaseManager.Instance(this).getBrowserItem(url, 1);
        if (item != null) {
            item.getSourceUrl().equals(url);
        }
        return item;
    }

    /**
     * True only when a type-1 record exists and its source URL equals the given one exactly;
     * showPop uses this to pick the filled bookmark icon.
     */
    private boolean addRemark(String url) {
        BrowserItem item = DataBaseManager.Instance(this).getBrowserItem(url, 1);
        if (item == null) {
            return false;
        } else {
            if (item.getSourceUrl().equals(url)) {
                return true;
            } else {
                return false;
            }
        }
    }


    private void showDownloading() {
        startTransport(true);
    }

    /**
     * With true, a visible card slides down by 10% of its own height in 100 ms, then startAlpha
     * fades it out in place of the spinner. With false, a hidden card slides back up over 300 ms
     * and replaces the spinner.
     */
    private void startTransport(boolean show_progress) {
        if (show_progress) {
            if (mCardDownload.getVisibility() == View.VISIBLE) {
                TranslateAnimation trans_inout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f);
                trans_inout.setInterpolator(new AccelerateDecelerateInterpolator());
                trans_inout.setDuration(100);
                mCardDownload.startAnimation(trans_inout);
                trans_inout.setAnimationListener(new Animation.AnimationListener() {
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
                TranslateAnimation trans_inout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
                trans_inout.setInterpolator(new AccelerateDecelerateInterpolator());
                trans_inout.setDuration(300);
                mCardDownload.startAnimation(trans_inout);
                mCardDownload.setVisibility(View.VISIBLE);
                mLProgressDownload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the card from fully opaque to transparent over 400 ms, then hides it and shows the
     * download spinner; initDownloadState later brings the card back.
     */
    private void startAlpha() {
        AlphaAnimation shake_alpha;
        shake_alpha = new AlphaAnimation(1, 0);
        shake_alpha.setDuration(400);
        shake_alpha.setAnimationListener(new Animation.AnimationListener() {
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
        mCardDownload.startAnimation(shake_alpha);
    }

    /**
     * Returns false when a cached result is present and the dialog is simply reopened, and true
     * when a new parse was started. It still returns true if building the request JSON throws.
     */
    private boolean actionDownloading(final String url) {
        if (originDownloadData != null) {
            singleDownloadDialog.show();
        } else {
            try {
                parseDownload = true;
                action = action_download;
                showDownloading();
                JSONObject ob = new JSONObject();
                ob.put("url", url);
                startParse(ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> map = new HashMap<>();
            // Logs the quick-download use with the current page URL through DataTrace.
            map.put("quickDownload", linkWebviewLayout.currentUrl());
            DataTrace.dataTrace(this, "float_discover_key", map);
            L.e("actionDownloading", "" + parseDownload);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: a disabled button shows an explanation; a download parse in flight is
     * ignored; an address that cannot be added, or a search list, shows a toast; a cached parse is
     * reused; otherwise a new parse starts, but only on a page that isTheUrlIsMain accepts.
     */
    @Event(R.id.ll_discover_add)
    private void addPlaylist(View v) {
        if (!mAddBtn.isEnabled()) {
            showDiscoverBottomPlaylist();
            return;
        }

        // Only one parse can be tracked at a time through mCurCallbackId, so starting another here
        // would replace the id and the download's response would be dropped.
        if (parseDownload) {
            return;
        }
        if (!StringUtil.canAdd2Playlist(mTitleView.getUrlEdit().getText().toString())) {
            CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
            return;
        }
        if (LinkMobileUtil.get().isSearchlistUrl(mTitleView.getUrlEdit().getText().toString())) {
            CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
            return;
        }
        DataTrace.dataTrace(this, "pl_discover", null);
        if (originParseData != null) {
            //title 编辑
            originParseData.setUrl(mTitleView.getUrlEdit().getText().toString());
            if (originParseData.getDefaultAudio() == null) {
                CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(originParseData);
        } else {
            String url = linkWebviewLayout.currentUrl();
            if (isTheUrlIsMain(url)) {
                try {
                    add_playlist = true;
                    action = action_add_playlist;
                    showParsing();
                    JSONObject ob = new JSONObject();
                    // The parse uses the address bar content rather than currentUrl(), and the
                    // result is later tagged with that same content.
                    ob.put("url", mTitleView.getContent());
                    startParse(ob.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Search pages, and the main pages of instagram and erome, open the in-app search instead of
     * parsing. Because && binds tighter than ||, each platform test is paired only with its own
     * isTheUrlIsMain check.
     */
    @Event(R.id.card_download)
    private void addDownload(View v) {
        if (!mCardDownload.isEnabled()) {
            showDiscoverBottomDownload();
            return;
        }
        if (add_playlist) {
            return;
        }
        if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())
                || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent())
                || isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "instagram")
                || isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome")) {
            String txt = mTitleView.getContent();
            if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
                // For search result pages the query word is pulled out and decoded, so
                // "lofi%20beats" becomes "lofi beats"; if decoding fails, the raw address is
                // searched.
                String param = StringUtil.getYoutubeSearchWord(txt);
                try {
                    txt = URLDecoder.decode(param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    txt = mTitleView.getContent();
                }
            }
            pauseAndDelayResume(linkWebviewLayout);
            // The query is saved to the "search" records before the results screen opens.
            RecordsDao.getInstance(this, "search").addRecords(txt, "", "", "search");
            jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", txt)
                    .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
        } else if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
            String url = linkWebviewLayout.currentUrl();
            actionDownloading(url);
        }
    }


    @Event(R.id.discover_extral_dwbtn)
    private void addBookRemark(View view) {
        addBookRemark();
    }

    /**
     * Removes the page's type-1 record if one exists, and adds one otherwise; offline it does
     * nothing. The title used is the last one fetched, which is empty after a page reset until
     * onFetched runs again.
     */
    private void addBookRemark() {
        if (NetWorkUtils.isNetAvaliable(this)) {
            String url = linkWebviewLayout.currentUrl();
            BrowserItem item = getBrowserItem(url);
            if (item != null) {
                DataBaseManager.Instance(this).removeFromBrowser(item.getId(), 1, item.getSourceUrl());
            } else {
                DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1,
                        "", false, true);

            }
        }

    }


    @Event(2131296865)
    private void showMorePop(View view) {
        showPop(view);
    }

    @Event(R.id.discover_back)
    private void back(View v) {
        backward();
    }

    @Event(R.id.discover_navi_forward)
    private void forward(View v) {
        linkWebviewLayout.forwardPressed();
    }

    /**
     * backPressed returns true when the web layout handled the press itself; only otherwise does
     * the screen close.
     */
    private void backward() {
        if (linkWebviewLayout.backPressed())
            return;
        finish();
    }

    /**
     * Positions are fixed: 0 toggles the bookmark, and 1 and 2 open the browser screen with
     * arguments 1 and 0. The bookmark icon reflects the state at the moment the menu opens.
     */
    public void showPop(View view) {
        CustomPopMenu customPopMenu = new CustomPopMenu(this, view);
        customPopMenu.addItem(new PopMenuItem(addRemark(linkWebviewLayout.currentUrl()) ? R.drawable.ic_book_remark_selected :
                R.drawable.ic_book_remark_normal, getResources().getString(R.string.add_bookremark)))
                .addItem(new PopMenuItem(R.drawable.ic_more_history, getResources().getString(R.string.title_history)))
                .addItem(new PopMenuItem(R.drawable.ic_more_book_remark2, getResources().getString(R.string.title_book_remark)))
                .setPopUpBackground(R.drawable.dark_gray_radius_bg)
                .setPopUpWidth((int) getResources().getDimension(R.dimen.dp142))
                .setPopUpTextColor(getResources().getColor(android.R.color.white))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int posistion, Object o) {
                        switch (posistion) {
                            case 0:
                                //添加 移除 书签
                                addBookRemark();
                                break;
                            case 1:
                                IntentHelper.toBrowser(DiscoverActivity.this, 1);
                                break;
                            case 2:
                                IntentHelper.toBrowser(DiscoverActivity.this, 0);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Swaps the add button for its spinner while a playlist parse runs; initParseState swaps them
     * back.
     */
    private void showParsing() {
        mLProgressPlaylist.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.GONE);
    }

    /**
     * Responses with another id are dropped. The playlist branch runs first and returns early
     * unless a download parse is also pending. The download branch restores the card 500 ms later
     * and handles error 20002 as a script error, and 10003 as a login redirect. Any other "code"
     * is turned into OriginDownloadData for the dialog. A result with no "code" object reaches
     * none of these branches.
     */
    @Override
    public void onParseRemoteResponse(int id, int httpCode, String result) {
        if (mCurCallbackId != id) return;
        L.e("onParseRemoteResponse1", "," + parseDownload);
        L.e("onParseRemoteResponse1", ",httpCode=" + httpCode);
        if (add_playlist) {
            initParseState();
            add_playlist = false;
            L.e("显示弹窗", "显示弹窗");
            if (!showBottomPlaylistDialog(result)) {
                if (!parseDownload) {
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
            // Cleared before parsing, so a failure below still leaves the page ready for another
            // tap.
            parseDownload = false;
            try {
                JSONObject ob = new JSONObject(result);
                L.e("onParseRemoteResponse", result);
                boolean err = showScriptError(ob);
                if (err) {
                    return;
                }
                if (ob.has("code")) {
                    JSONObject code = ob.getJSONObject("code");
                    String error = code.optString("error");
                    String redirectUrl = code.optString("redirect_url");
                    if (error.equalsIgnoreCase("10003")) {
                        DataTrace.dataTrace(this, "url_user_login", null);
                        Intent intent = new Intent(this, WebLoginDiscoverActivity.class);
                        intent.putExtra("url_extra", redirectUrl);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        // NEW_TASK with RESET_TASK_IF_NEEDED starts the login screen with its own
                        // task flags; its auto-close extra makes it finish once cookies are
                        // captured.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    } else {
                        originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(result, OriginDownloadData.class);
                        // Tags the result with the address bar content, which the submit path
                        // later reads back as the source URL.
                        originDownloadData.setSourceUrl(mTitleView.getContent());
                        L.e("onParseRemoteResponse", result);
                        loadData(originDownloadData);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a failed conversion lands here; the dialog shows its error
                // view and the cache is cleared, so a retry parses again.
                e.printStackTrace();
                L.e("onParseRemoteResponse Failed", e.getMessage());
                showError();
                originDownloadData = null;
            }
        }
    }

    /**
     * Returns true only for error "20002", and sets parseScriptError so that the next retry opens
     * the fix-script dialog. The error view is shown only if the dialog is not already open and
     * the activity is not finishing. A "code" value that is not an object throws JSONException.
     */
    public boolean showScriptError(JSONObject ob) throws JSONException {
        if (ob.has("code")) {
            JSONObject code = ob.getJSONObject("code");
            Log.d("DiscoverActivity", "onParseRemoteResponse: " + code);
            String error = code.optString("error");
            Log.d("DiscoverActivity", "onParseRemoteResponse: " + error);
            if (error.equalsIgnoreCase("20002")) {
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
     * Passes the stored backup location as the download folder, and skips this once the activity
     * is finishing.
     */
    public void loadData(OriginDownloadData originDownloadData) {
        if (!this.isFinishing()) {
            singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), originDownloadData, false);
        }
    }

    public void showError() {
        if (!this.isFinishing()) {
            singleDownloadDialog.showError();
        }
    }

    /**
     * Reads the "data" object. If it is missing, optJSONObject returns null and the
     * NullPointerException is caught, which leads to the failure toast. The result is cached
     * before the audio check, so a result with no default audio stays cached, and later taps show
     * the can_not_add toast without parsing again.
     */
    public boolean showBottomPlaylistDialog(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject failed = jsonObject.optJSONObject("data");
            OriginParseData data = (OriginParseData) GsonUtils.jsonToObject(failed.toString(), OriginParseData.class);
            originParseData = data;
            originParseData.setUrl(mTitleView.getContent());
            originParseData.setDefaultAudio();
            originParseData.setDefaultVideo();
            if (data.getDefaultAudio() == null) {
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return false;
            }
            showBottomDialog(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (originParseData == null) {
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
            }
            return false;
        }
    }

    /**
     * Updates the download path only while the dialog is visible; otherwise the new location is
     * picked up the next time loadData runs.
     */
    @Override
    public void onResetLocation(String locationPath, boolean userReset) {
        L.e("discover", "onResetLocation," + userReset);
        if (!singleDownloadDialog.isShowing()) return;
        singleDownloadDialog.resetDownloadPath(locationPath);
    }

    /**
     * Only type-1 records show the added toast.
     */
    @Override
    public void onAddBrowserItem(BrowserItem bean) {
        if (bean.getType() == 1) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_added), R.drawable.ic_toast_success);
            getBrowserItem(bean.getSourceUrl());
        }
    }

    /**
     * Shows the removal toast only when the removed record belongs to the page now on screen.
     */
    @Override
    public void onRemoveBrowserItem(int id, int type, String sourceUrl) {
        if (type == 1) {
            if (sourceUrl.equals(linkWebviewLayout.currentUrl())) {
                CustomToast.showToast(this, getResources().getString(R.string.bookmark_deleteed), R.drawable.ic_toast_success);

            }
        }
    }

    @Override
    public void onRemoveAllBrowserItem(int type) {
    }

    /**
     * Retry from the dialog's failure view. When a cached result makes actionDownloading return
     * false, the error is shown again after 1 s and the cache is cleared, so the next retry parses
     * fresh. When offline, the error returns after 1 s.
     */
    @Override
    public void onFailedClickListener() {
        if (parseScriptError) {
            showFixScriptDialog();
            return;
        }
        singleDownloadDialog.showLoading();
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                boolean sure = actionDownloading(linkWebviewLayout.currentUrl());
                if (!sure) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            originDownloadData = null;
                        }
                    }, 1000);
                }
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

    @Override
    public void onFeedBackClick() {
    }

    @Override
    public void onNoDataClick() {
    }

    @Override
    public void onSearchFeedBackClick() {
    }

    @Override
    public void onSearchRetryClick() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }

    /**
     * Both player callbacks skip the UI update once the activity is finishing.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object currentPlayMusic, int playMode) {
        if (!this.isFinishing()) {
            mTitleView.refreshPlayState(playerService, false);
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!this.isFinishing()) {
            mTitleView.clearPlay(false);
        }
    }

    /**
     * Runs once per instance because of flag. The first block shows the download tip after 1 s if
     * it was never dismissed and originalUrl is the youtube home string; dismissing it can chain
     * the youtube tip. The second block shows only the youtube tip, for users who already
     * dismissed the first one. Both blocks read the stored key at the same moment and the first
     * block writes it only on dismissal, so they never both fire in one call.
     */
    private void showDiscoverGuard(final String url) {
                if (!flag) {
                    flag = true;
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416"))) {
                        if (originalUrl.equals("https://www.youtube.com/")) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!DiscoverActivity.this.isFinishing()) {
                                        new CustomDownloadTip(DiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                SharedPreferencesUtils.setKey(DiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416", "DIMISS_DISCOVER_GUARD_416");
                                                // The youtube tip is chained only for youtube
                                                // addresses, when no youtube cookies are stored and
                                                // that tip has not been dismissed before.
                                                if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))) {
                                                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(DiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))) {
                                                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(DiscoverActivity.this, "YOUTUBE_COOKIES"))) {
                                                            new CustomMoreTip(DiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss() {
                                                                    SharedPreferencesUtils.setKey(DiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                                                }
                                                            }).show();
                                                        }
                                                    }
                                                }
                                            }
                                        }).show();
                                    }
                                }
                            }, 1000);
                        }
                    }
                    if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416"))) {
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))) {
                            if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))) {
                                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "YOUTUBE_COOKIES"))) {
                                    if (originalUrl.equals("https://www.youtube.com/")) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!DiscoverActivity.this.isFinishing()) {
                                                    new CustomMoreTip(DiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            SharedPreferencesUtils.setKey(DiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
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
                }
            }


    /**
     * data is the download JSON string. The event goes out as 20007 for a batch and 20005
     * otherwise, whatever the watch result; only the toast text depends on watchResult.
     */
    @Override
    protected void onDownloadLimitAdsWatched(Object data, String newUrl, boolean watchResult) {
        super.onDownloadLimitAdsWatched(data, newUrl, watchResult);
        String downloadJson = (String) data;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase<String>(20005, downloadJson));
        } else {
            EventBusManager.sendEvent(new EventBase<String>(20007, downloadJson));
        }

        if (singleDownloadDialog != null) {
            singleDownloadDialog.dismiss();
        }
        CustomToast.showToast(this, getResources().getString(watchResult ? R.string.you_download_starting : R.string.get_adv_fail), R.drawable.ic_toast_success);
    }


    /**
     * Saves the current music-stream volume at once and sets the stream to 0 500 ms later; flag 0
     * changes the volume without showing the system volume UI.
     */
    public void mute(Context context) {
        final AudioManager mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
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
     * Restores the volume saved by mute; if mute never ran, the field's default of 0 is applied.
     */
    public void unmute(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
    }

}
