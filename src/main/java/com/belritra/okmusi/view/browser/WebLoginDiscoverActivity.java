/*
 * Hosts an in-app browser on a LinkWebviewLayout. It lets the user send the page on screen to a
 * remote parser, either to download its media or to add its audio to a playlist. Page events
 * (onLoading, loadFinish, onFetched) reset or re-enable the bottom download and add buttons and
 * record browser history. A button click sets action and the parseDownload or add_playlist flag,
 * then startParse hands the URL to LinkMobileUtil; the reply comes back in onParseRemoteResponse,
 * matched by mCurCallbackId, and fills originDownloadData or originParseData for the single
 * download dialog or the playlist dialog. A bound PlayerServicePlus keeps the title bar's player
 * in step, and guard views hold back loading of "tiktok" and "instagram" URLs until the user
 * confirms.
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
 * Acts as the listener for web view URL, title and page-finish events, remote parse replies,
 * download-folder changes, loading-view buttons, browser record changes and player changes; the
 * parse, folder and browser listeners set in initEvent are removed again in onDestroy.
 */
public class WebLoginDiscoverActivity extends BaseLinkActivity implements DiscoverTitleView.DiscoverTitleListener, LinkWebView.LinkWebViewUrlListener, LinkWebView.LinkWebViewFetchTitleListener, LinkWebviewLayout.PageFinishListener, OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, DataBaseManager.BrowserListener, PlayerServicePlus.PlayMusicChangeListener {

    //<editor-fold desc="linkwebview编辑">

    private String title;
    protected String mTitle;
    /**
     * Taken from the "url_extra" extra on every loadUrl call; loadFinish and showDiscoverGuard
     * compare it with fixed home addresses using equals, so they expect it to have been set.
     */
    protected String originalUrl;
    /**
     * Its visibility gates disableBottom and initBottom: while it is not VISIBLE, both leave the
     * bottom buttons as they are.
     */
    @ViewInject(R.id.web_view)
    protected LinkWebviewLayout linkWebviewLayout;
    @ViewInject(R.id.discover_title)
    protected DiscoverTitleView mTitleView;
    /**
     * Made visible by loadUrl over the page for "instagram" URLs; its download button sets ins and
     * calls loadUrl again.
     */
    @ViewInject(R.id.instagram_guard)
    private InstagramGuardView instagramGuardView;
    /**
     * Made visible by loadUrl for "tiktok" URLs until its download button sets tiktok and loads
     * again.
     */
    @ViewInject(R.id.tiktok_guard)
    private TiktokGuardView tiktokGuardView;
    @ViewInject(R.id.ll_discover_add)
    private LinearLayout mAddLayout;
    @ViewInject(R.id.discover_add_btn)
    private ImageView mAddBtn;
    /**
     * Its enabled state decides what a tap does in addDownload: enabled starts a parse, disabled
     * opens the explanation dialog.
     */
    @ViewInject(R.id.card_download)
    private ShadowLayout mCardDownload;
    @ViewInject(R.id.ll_download)
    private LinearLayout mLDownload;
    /**
     * Spinner that takes the card's place at the end of the startTransport and startAlpha
     * animations while a download parse runs.
     */
    @ViewInject(R.id.ll_download_loading)
    private LinearLayout mLProgressDownload;
    /**
     * Spinner shown by showParsing in place of the add button until initParseState hides it.
     */
    @ViewInject(R.id.ll_playlist_loading)
    private LinearLayout mLProgressPlaylist;
    @ViewInject(R.id.discover_extral_dwbtn)
    private ImageView mDwBtnLayout;


    private boolean initAll;
    /**
     * From "EXTRA_FLAG_AUTO_CLOSE"; when true the instagram guard is skipped, the first-run tips
     * are not shown, and loadFinish forwards or finishes the activity once cookies are stored.
     */
    private boolean autoClose;
    /**
     * From "EXTRA_AUTO_PARSE_DOWNLOAD"; the first loadFinish clears it and starts a download parse
     * if the URL passes isTheUrlIsMain, so at most one automatic parse runs per loadUrl.
     */
    private boolean loadAndDownload;
    /**
     * True while a playlist parse is pending; addDownload ignores taps while it is set, and
     * onParseRemoteResponse routes the reply to showBottomPlaylistDialog first.
     */
    private boolean add_playlist;
    /**
     * These two are only ever set to true, by the guard views; after that, loadUrl stops showing
     * that platform's guard for the rest of this activity's life.
     */
    private boolean ins;
    private boolean tiktok;
    //</editor-fold>


    private OriginDownloadData originDownloadData;
    /**
     * Parsed playlist data; initAll and onLoading clear it so a new page never reuses it, and
     * addPlaylist shows it again instead of parsing a second time.
     */
    private OriginParseData originParseData;

    private BottomPlayListDialogPlus bottomPlayListDialog;
    /**
     * initEvent creates this before loadUrl runs, and initAll, onLoading and dimissSingleDialog
     * use it without a null check, so that order must be kept.
     */
    private SingleDownloadDialog singleDownloadDialog;
    private DiscoverDownloadDialog discoverDownloadDialog;
    private DiscoverPlaylistDialog discoverPlaylistDialog;


    private PlayerServicePlus playerService;
    /**
     * Kept so onDestroy can unbind the same connection that bindPlayerService bound.
     */
    private ServiceConnection mPlayerServiceConnection;

    /**
     * Every delayed step in this class (button reset, dialog dismiss, tips, volume change) is
     * posted through this one handler.
     */
    private PostHandler handler = new PostHandler();

    private String mSuggestion;

    /**
     * Records which button started the pending parse: action_download (0) or action_add_playlist
     * (1). It is -1 until the first click, and startParse turns it back into the matching flag.
     */
    private int action = -1;
    private int action_download = 0;
    private int action_add_playlist = 1;
    /**
     * True from the moment a download parse is requested until its reply is handled or a new page
     * starts loading; addPlaylist ignores taps while it is set.
     */
    private boolean parseDownload;
    /**
     * Id returned by parseRemoteUrl for the latest request; replies carrying any other id are
     * dropped, so only the newest parse can update the screen.
     */
    private int mCurCallbackId = -1;
    /**
     * Looked up again for each URL in parse, so every request carries the cookies stored for its
     * own address.
     */
    private String cookies = "";
    /**
     * Music stream volume saved by mute for unmute to restore; it holds 0 until mute has run.
     */
    private int currrentVolume;
    private boolean loading;


    /**
     * Decoded URL of the latest parse, rewritten by StringUtil.getTiktokVideoStr for "tiktok"
     * links; startParse first resets it to an empty string.
     */
    private String parseUrl;
    /**
     * Set once a reply carries error "20002"; after that, onFailedClickListener opens the
     * fix-script dialog instead of retrying. Nothing in this class clears it.
     */
    private boolean parseScriptError;
    /**
     * Makes showDiscoverGuard do its checks only once per activity instance, however many pages
     * finish loading.
     */
    private boolean flag;

    /**
     * Base-class hooks: not a home screen, no base title, immersive status bar, activity_discover
     * layout, no presenters, and hasRegistor returns true.
     */
    @Override
    protected boolean isHome() {
        return false;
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
    protected int getLayoutResId() {
        return R.layout.activity_discover;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    /**
     * System back first steps back through the web view history via backward, and only finishes
     * the screen when there is nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        backward();
    }

    @Override
    protected void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        // webview初始化
        linkWebviewLayout.init(this);

        // History is cleared before the first load, so backward() only steps through pages opened
        // on this screen.
        linkWebviewLayout.clearHistory();
        //linkwebview的 左右滑动 生效
        linkWebviewLayout.setEnableLeftRightMove(true);
        linkWebviewLayout.setUrlListener(this);
        linkWebviewLayout.filterError(true);
        //网页标题设置
        linkWebviewLayout.setFetchTitleListener(this);
        //链接变化监听，和 url显示相关。
        linkWebviewLayout.setPageFinishListener(this);

        // With an immersive status bar, the title bar gets the status bar height as padding so it
        // is not drawn underneath it.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setTitleListener(this);
        // 设置解析的监听
        LinkMobileUtil.get().setParseListener(this);
        // Each singleton registration here is paired with a removal in onDestroy, so they stop
        // calling into a finished activity.
        DataBaseManager.Instance(this).addBrowserListener(this);
        LocalFolderUpgrade.Instance().setListener(this);

        // The dialogs are built before loadUrl because the page callbacks and dimissSingleDialog
        // call singleDownloadDialog directly.
        initBottomDialog();
        initDiscoverBottomDownloadDialog();
        initDiscoverBottomPlaylistDialog();
        initSingleDialog();
        // Seeds the title view's badge with countLibraryItem(0); showDownloadNum updates it later.
        getDownloadCount();
        initAdsAndPro();
        //加载
        loadUrl();



        // Bound after the first load has started; until onServiceConnected runs, playerService is
        // null.
        bindPlayerService();
        initFixScriptDialog();
        //tiktok 限定的设置
        tiktokGuardView.setListener(new onSourceGuardListener() {
            @Override
            public void startDownload() {
                //限定之后点击保护界面 的  download按钮之后的操作。
                tiktok = true;
                // Runs loadUrl again with tiktok now true, so the guard check falls through to
                // loading the page.
                loadUrl();
            }
        });
        //instagram 限定的设置
        instagramGuardView.setListener(new onSourceGuardListener() {
            @Override
            public void startDownload() {
                ins = true;
                loadUrl();
            }
        });
    }

    /**
     * Binds with BIND_AUTO_CREATE, which starts the service if needed; once connected, the
     * activity listens for track changes and hands the service to the title view's player
     * controls.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName service, IBinder binder) {
                PlayerServicePlus.LocalBinder localBinder = (PlayerServicePlus.LocalBinder) binder;
                playerService = localBinder.getService();
                playerService.setListener(WebLoginDiscoverActivity.this);
                mTitleView.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName service) {
                playerService.removeListener(WebLoginDiscoverActivity.this);
                playerService = null;
            }
        };
        Intent intent = new Intent(this, PlayerServicePlus.class);
        bindService(intent, mPlayerServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Re-reads all three extras on every call, so a new intent or a guard confirmation uses
     * current values. Example: the first call for a "tiktok" URL shows the tiktok guard and
     * returns without loading; after startDownload sets tiktok, the second call hides both guards,
     * resets state and loads the page. An empty or missing URL does nothing, and the previous page
     * stays in place.
     */
    private void loadUrl() {
        loadAndDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        originalUrl = getIntent().getStringExtra("url_extra");
        autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
        if (!TextUtils.isEmpty(originalUrl)) {
            mTitleView.setUrl(originalUrl);
            //tiktok 这里判断加载哪一个
            if (StringUtil.isPlatform(originalUrl, "tiktok")) {
                if (!tiktok) {
                    tiktokGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (StringUtil.isPlatform(originalUrl, "instagram")) {
                //instagram 遮罩界面转换的判断
                if (!autoClose && !ins) {
                    // Reached only when neither autoClose nor ins is set, so the cookie-gathering
                    // flow opened with auto close loads the page straight away.
                    instagramGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Both guards are hidden before loading, since a new intent can switch platforms while
            // one of them is showing.
            tiktokGuardView.setVisibility(View.GONE);
            instagramGuardView.setVisibility(View.GONE);
            initAll(true);
            //加载url
            linkWebviewLayout.loadUrl(originalUrl);
            //关闭正在解析的dialog
            dimissSingleDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because loadUrl reads its extras through getIntent().
        setIntent(intent);
        loadUrl();
    }

    /**
     * Treats the resource as a format pattern filled with home_url and then version_str. It must
     * take two %s arguments in that order; for example, a pattern "%s/page?v=%s" gives the base
     * address, then "/page?v=", then the version.
     */
    public String makeEntireUrl(int id) {
        String baseUrl = getResources().getString(R.string.home_url);
        String version = getResources().getString(R.string.version_str);
        String str = getResources().getString(id);
        String host = String.format(str, baseUrl, version);
        return host;
    }

    //<editor-fold desc="底部弹出dialog相关 需要修改">
    //播放列表
    private void initBottomDialog() {
        // An existing dialog is reused, but init() runs on every call.
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(this);
        }
        bottomPlayListDialog.init();
    }

    //下载弹窗 初始化
    private void initDiscoverBottomDownloadDialog() {
        if (discoverDownloadDialog == null) {
            discoverDownloadDialog = new DiscoverDownloadDialog(this);
        }
    }

    //下载弹窗 显示
    private void showDiscoverBottomDownload() {
        // The isShowing check keeps a second tap on the disabled card from stacking another copy
        // of the dialog.
        if (!discoverDownloadDialog.isShowing()) {
            discoverDownloadDialog.show();
        }
    }

//灰色区域的弹窗，初始化
    private void initDiscoverBottomPlaylistDialog() {
        if (discoverPlaylistDialog == null) {
            discoverPlaylistDialog = new DiscoverPlaylistDialog(this);
        }
    }

    //灰色区域的弹窗 生成
    private void showDiscoverBottomPlaylist() {
        if (!discoverPlaylistDialog.isShowing()) {
            String tip1 = getResources().getString(R.string.tip_discover_playlist);
            String tip2 = getResources().getString(R.string.tip_discover_playlist2);
            String tip = tip1 + tip2;
            // Only the second sentence is coloured: the span runs from tip1.length() to the end,
            // so with a 10-character tip1 and a 5-character tip2 it covers indices 10 to 15 in
            // colorPrimary.
            SpannableString string = StringUtil.getColorSpannable(ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary), tip, tip1.length(), tip.length());
            discoverPlaylistDialog.showTip(string);
        }
    }

    //单个下载弹窗初始化
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        // The parameters are positional: [0] the selected format or a BroadcastEntity banner, [1]
        // video choice, [2] the OriginDownloadData, [4] audio choice, [5] ParabolaView, [6]
        // RelativeLayout, [7] ViewGroup and, when present, [8] a path. A banner click returns
        // before any other index is read.
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... param) {
                Object data = param[0];
                if (data != null && param[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) param[0], "");
                    return;
                }
                Object item = param[2];
                Object videoSelect = param[1];
                Object audioSelect = param[4];
                ParabolaView parabolaView = (ParabolaView) param[5];
                RelativeLayout relativeLayout = (RelativeLayout) param[6];
                ViewGroup viewGroup = (ViewGroup) param[7];
                String path = null;
                int length = param.length;
                // The path is only read when the dialog passes nine or more values; with eight it
                // stays null.
                if (length < 9) {
                    path = null;
                } else {
                    path = (String) param[8];
                }
                if (item != null) {
                    OriginDownloadData originData = (OriginDownloadData) item;
                    //未选择下载格式
                    if (data == null) {
                        // A null selection means no format was chosen, so only the hint toast is
                        // shown and nothing is queued.
                        CustomToast.showToast(WebLoginDiscoverActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                        return;
                    } else {
                        // Builds the download request JSON from the parsed info and meta, the
                        // chosen formats and the path.
                        String JsonVal = LinkConfig.getDownloadJson(originData.getSourceUrl(), originData.getData().getInfo(), path, data, (String) videoSelect, (String) audioSelect, originData.getData().getMeta());
                        // When downloadLimit returns true, this handler neither sends the request
                        // nor closes the dialog.
                        boolean limitedDownload = downloadLimit(JsonVal, originData.getSourceUrl(), false);
                        if (!limitedDownload) {
                            // The request event goes out 400 ms after the animation starts and the
                            // dialog closes at 800 ms, so the animation plays with the dialog
                            // still on screen.
                            parabolaView.startParabola(WebLoginDiscoverActivity.this, viewGroup, relativeLayout, 600);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(20005, JsonVal));
                                }
                            }, 400);
                        }
                        if (!limitedDownload) {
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
        // A tap on a list item only marks the selection inside the dialog; the download itself
        // starts from onSubmit.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object data = adapter.getData().get(position);
                singleDownloadDialog.selectData(position, data);
            }
        });
    }

    /**
     * Closes a dialog left open from an earlier parse when loadUrl loads a new address.
     */
    private void dimissSingleDialog() {
        if (singleDownloadDialog.isShowing()) {
            singleDownloadDialog.dismiss();
        }
    }

//播放列表弹窗 dialog
    private void showBottomDialog(Object data) {
        // Skipped while already showing, so a second reply cannot open it twice, and while
        // finishing, so nothing is shown on a closing window.
        if (!bottomPlayListDialog.isShowing() && !isFinishing()) {
            bottomPlayListDialog.showDialog(data);
        }
    }

    /**
     * Called on event 40002 together with dimissRemoveAdDialog.
     */
    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
    }

    //下载数字
    private void getDownloadCount() {
        // A database error is only printed, and the badge keeps its previous value.
        try {
            int downloadedCount = DataBaseManager.Instance(this).countLibraryItem(0);
            mTitleView.showUnReadMsg(downloadedCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新数字相关
    protected void showDownloadNum(int downloadCount) {
        // Passes the count on to the base class and mirrors it on the title view badge.
        super.showDownloadNum(downloadCount);
        mTitleView.showUnReadMsg(downloadCount);
    }

    /**
     * Handles app-wide events by numeric code; any other code gets only the base class handling.
     */
    @Override
    public void onMessageEvent(EventBase e) {
        super.onMessageEvent(e);
        int id = e.getCode();
        switch (id) {
            case 5001:
                getRemoveAdLogin();
                break;
            case 40002:
                dimissRemoveAdDialog();
                hideDownloadBanner();
                break;
            case 10003:
                // playerService is still null if the service has not connected yet, and it is
                // passed to the title view as it is.
                mTitleView.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitleView.clearPlay(false);
                break;
        }
    }

//覆盖了父类的方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 10001 is forwarded to the web view's file chooser; other results get
        // only the base class handling.
        if (requestCode == 10001) {
            //linkwebview 适配选择文件的
            linkWebviewLayout.onImageChooserResult(requestCode, resultCode, intent);
        }
    }

    //activity 结束相关
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerService != null) {
            playerService.removeListener(this);
            playerService = null;
        }
        // The connection is created in bindPlayerService during initEvent; the null check only
        // matters if that never ran.
        if (mPlayerServiceConnection != null) {
            unbindService(mPlayerServiceConnection);
        }
        linkWebviewLayout.reload();
        linkWebviewLayout.destroy();
        // Removes the singleton listeners registered in initEvent so they no longer reach this
        // activity.
        LocalFolderUpgrade.Instance().removeListener(this);
        LinkMobileUtil.get().removeParseListener(this);
        DataBaseManager.Instance(this).removeBrowserListener(this);
    }

    /**
     * The title bar's left button closes the screen at once, unlike back, which steps through page
     * history first.
     */
    @Override
    public void onTitleLeft() {
        finish();
    }

//顶部输入框点击相关
    @Override
    public void onTitleCenter() {
        // Pauses page media for 500 ms while search opens, prefilled with the address bar text.
        pauseAndDelayResume(linkWebviewLayout);
        IntentHelper.toSearch(this, mTitleView.getContent(), 1);
    }

//顶部刷新相关
    @Override
    public void onRefreshUrl() {
        // Reload is followed by a reset, so the buttons stay disabled until loadFinish re-enables
        // them for the reloaded page.
        linkWebviewLayout.reload();
        initAll(true);
    }
//重置解析数据，并禁用页面上的下载按钮
    public void initAll(boolean all) {
        // Every call resets the same state whatever the argument. The order matters:
        // initDownloadState and initParseState restore the idle look first, then disableBottom
        // greys the buttons out until initBottom decides on them again.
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

//顶部右侧按钮相关
    @Override
    public void onTitleRight(int position) {
        // Position 0 opens the library and 1 the music player, each after pausing the page; other
        // positions do nothing.
        switch (position) {
            case 0://library
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.toLibrary(this);
                break;

            case 1://play
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.showMusicPlayer(this);
                break;

            default:
                break;
        }
    }

    /**
     * Pauses the page and its timers, then resumes them 500 ms later; it is used right before
     * opening another screen.
     */
    private void pauseAndDelayResume(LinkWebviewLayout webView) {
        pauseTimers(webView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeTimers(webView);
            }
        }, 500);
    }

    //这个是webview 中视频播放声音的停止暂停相关
    private void pauseTimers(LinkWebviewLayout webView) {
        webView.pause();
        webView.pauseTimers();

    }

    private void resumeTimers(LinkWebviewLayout webView) {
        // No resume once finishing, since onDestroy destroys the web view.
        if (isFinishing()) {
            return;
        }
        webView.resumeTimers();
        webView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //从web 找到标题。
    @Override
    public void onFetched(String fetchTitle) {
        // Skips about:blank, offline state and any current URL that URLUtil does not accept as a
        // network address. Example: a title fetched for an https page while online is stored in
        // title and written with addToBrowser twice, first as type 2 and then as type 1.
        if (fetchTitle.equals("about:blank")) {
            return;
        }
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (!URLUtil.isNetworkUrl(linkWebviewLayout.currentUrl())) {
                return;
            }
            title = fetchTitle;
            //历史记录相关
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 2, "", true, false);
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1, "", false, false);
        }
    }

    /**
     * Expects JSON with a "url" field; a missing field throws JSONException to the caller, which
     * only prints it. The URL is UTF-8 decoded (for example "a%20b" becomes "a b"), "tiktok" links
     * are reduced by getTiktokVideoStr, and the id from parse is stored for matching the reply.
     */
    public void startParse(String urlJson) throws JSONException {
        try {
            parseUrl = "";
            // Sets the flag again from action, so it holds even for a caller that only set action.
            if (action == action_download) {
                parseDownload = true;
            } else if (action == action_add_playlist) {
                add_playlist = true;
            }
            JSONObject jsonObject = new JSONObject(urlJson);
            String url = jsonObject.getString("url");
            parseUrl = URLDecoder.decode(url, "utf-8");
            //tiktok url 的处理
            if (StringUtil.isPlatform(parseUrl, "tiktok")) {
                parseUrl = StringUtil.getTiktokVideoStr(parseUrl);
            }
            mCurCallbackId = parse(parseUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

//解析相关
    public int parse(String url) {
        // Sends the URL together with the cookies stored for it; the id that comes back is what
        // onParseRemoteResponse checks against mCurCallbackId.
        cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        //linkmobile 的解析, url  路径
        int id = LinkMobileUtil.get().parseRemoteUrl(url, cookies);
        L.e("parseUrl", id + ",\t" + url);
        return id;
    }

//加载完毕 标题矫正，播放列表设置,下载相关
    @Override
    public void loadFinish(String currentUrl) {
        // An empty or blank page shows the search placeholder and skips all button, history, guide
        // and cookie work.
        if (TextUtils.isEmpty(currentUrl) || currentUrl.equals("about:blank")) {
            mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
            return;
        }
        //这里是矫正完成之后的链接
        mTitleView.setUrl(currentUrl);
        //修改下部的图标
        initBottom(currentUrl);
        // Cleared on the first finished load, so redirects and later pages do not start another
        // automatic parse.
        if (loadAndDownload) {
            loadAndDownload = false;
            if (isTheUrlIsMain(currentUrl)) {
                actionDownloading(currentUrl);
            }
        }
        getBrowserItem(linkWebviewLayout.currentUrl());
        L.e("loadFinish", currentUrl + ",");
        //引导
        if (isTheUrlIsMainShowGuide(currentUrl) && !autoClose) {
            // Tips are shown only for pages opened normally, never in the auto-close flow.
            showDiscoverGuard(currentUrl);
        }
        //保存 cookie 后，自动关闭的页面跳转或返回
        if (CookiesManagerUtils.setInstagramCookies(this, currentUrl)) {
            if (!originalUrl.equals("https://www.instagram.com") || !originalUrl.equals("https://www.instagram.com/")) {
                // Reached only when setInstagramCookies returns true. Still on an "instagram"
                // page, it sends 6002, reopens originalUrl as an automatic search in
                // SearchResultActivity_New and finishes. On any other page it sends 6003 and
                // finishes after 500 ms.
                if (autoClose) {
                    if (StringUtil.isPlatform(currentUrl, "instagram")) {
                        EventBusManager.sendEvent(new EventBase(6002));
                        //新acty打开上一个地址
                        jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).
                                putExtra("EXTRA_KEYWORD", originalUrl).putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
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
    }
//页面开始加载时重置状态并禁用底部按钮
    @Override
    public void onLoading(String url) {
        // Runs when a page starts loading and clears every parse result and flag. A late reply for
        // the old page therefore finds both flags false and does nothing beyond logging.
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

//显示之后整个按钮重置。
    private void initParseState() {
        // Returns the add button to its idle look: spinner hidden, button and its layout shown,
        // and button enabled.
        mLProgressPlaylist.setVisibility(View.GONE);
        mAddBtn.setEnabled(true);
        mAddBtn.setVisibility(View.VISIBLE);
        mAddLayout.setVisibility(View.VISIBLE);
    }

    private void initDownloadState() {
        // Brings the download card back to visible and enabled, with the theme's
        // download_shadow_color and the gradient background.
        mLProgressDownload.setVisibility(View.GONE);
        mCardDownload.setEnabled(true);
        mCardDownload.setVisibility(View.VISIBLE);
        int downloadShadow = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.download_shadow_color);
        mCardDownload.setShadowColor(downloadShadow);
        mLDownload.setBackgroundResource(R.drawable.download_btn_gradient);
    }

//底部的配置相关 ，下载按钮禁用。
    private void disableBottom() {
        // Acts only while the web view is visible. It greys out the card and disables the add
        // button but leaves both on screen, so the click handlers can check isEnabled and show the
        // explanation dialogs.
        if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
            mCardDownload.setEnabled(false);
            mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
            mAddBtn.setEnabled(false);
        }
    }

    //根据当前网址设置底部下载按钮状态
    private void initBottom(final String currentUrl) {
        // Waits 500 ms, then sets the buttons for the finished page. For "instagram" URLs with no
        // stored "INSTAGRAM_COOKIES", the card stays disabled and the add button keeps its state
        // from disableBottom. Otherwise the card and the add button are enabled exactly when
        // isTheUrlIsMain passes, and "tiktok" pages hide the download row. Example: a page that is
        // not a main URL gets the grey shadow and the download_btn_disable background.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
                    int downloadShadow = ColorHelper.getColorHelper().getColorFromAttr(WebLoginDiscoverActivity.this, R.attr.download_shadow_color);
                    if (StringUtil.isPlatform(currentUrl, "instagram")) {
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(WebLoginDiscoverActivity.this, "INSTAGRAM_COOKIES"))) {
                            mCardDownload.setEnabled(false);
                            mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
                            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
                        } else {
                            boolean mainUrl = isTheUrlIsMain(currentUrl);
                            mCardDownload.setEnabled(mainUrl);
                            mCardDownload.setShadowColor(mainUrl ? downloadShadow : getResources().getColor(R.color.color_bfaaaaaa));
                            mLDownload.setBackgroundResource(mainUrl ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                            mAddBtn.setEnabled(isTheUrlIsMain(currentUrl));
                        }
                        mLDownload.setVisibility(View.VISIBLE);
                    } else {


                        if (StringUtil.isPlatform(currentUrl, "tiktok")) {
                            mLDownload.setVisibility(View.GONE);
                        } else {
                            mLDownload.setVisibility(View.VISIBLE);
                        }
                        //主页类型处理 可以下载
                        boolean mainUrl = isTheUrlIsMain(currentUrl);
                        mCardDownload.setEnabled(mainUrl);
                        mCardDownload.setShadowColor(mainUrl ? downloadShadow : getResources().getColor(R.color.color_bfaaaaaa));
                        mLDownload.setBackgroundResource(mainUrl ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                        mAddBtn.setEnabled(isTheUrlIsMain(currentUrl));
                    }

                }

            }
        }, 500);
    }

//查询当前网址的书签
    private BrowserItem getBrowserItem(String url) {
        // Returns the type 1 record stored for the URL, or null when there is none.
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(url, 1);
        if (browserItem != null) {
            if (browserItem.getSourceUrl().equals(url)) {

            }
        }
        return browserItem;
    }

//当前网址是否已加入书签
    private boolean addRemark(String currentUrl) {
        // True only when a type 1 record exists and its source URL equals currentUrl exactly;
        // showPop uses it to pick the filled or empty bookmark icon.
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(currentUrl, 1);
        if (browserItem != null) {
            return browserItem.getSourceUrl().equals(currentUrl);
        }
        return false;
    }


    /**
     * Used only when a download parse starts; the opposite branch of startTransport is not reached
     * from this class.
     */
    private void showDownloading() {
        startTransport(true);
    }
    //下载状态切换动画
    private void startTransport(boolean transform) {
        // With true, a visible card slides down by 10% of its height over 100 ms and then fades
        // out through startAlpha. With false, it only acts on a card that is GONE, sliding it back
        // over 300 ms and hiding the spinner.
        if (transform) {
            if (mCardDownload.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, .1f);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(100);
                mCardDownload.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
            if (mCardDownload.getVisibility() != View.GONE) {
                return;
            }
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, .1f, Animation.RELATIVE_TO_SELF, 0.f);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(300);
            mCardDownload.startAnimation(animation);
            mCardDownload.setVisibility(View.VISIBLE);
            mLProgressDownload.setVisibility(View.GONE);
        }
    }

    private void startAlpha() {
        // The card is set to GONE and the spinner shown only when the 400 ms fade ends, so the two
        // never appear together.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        mCardDownload.startAnimation(animation);
    }




//下载动作 需要单独相关
    private boolean actionDownloading(String url) {
        // If this page already has a result, the download dialog is reopened and false is returned
        // without a new parse. Otherwise it flags a download parse, starts the button animation,
        // hands the URL to startParse, logs a trace and returns true. onFailedClickListener relies
        // on the false case.
        if (originDownloadData != null) {
            singleDownloadDialog.show();
            return false;
        }
        try {
            parseDownload = true;
            action = action_download;
            showDownloading();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            startParse(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("quickDownload", linkWebviewLayout.currentUrl());
        DataTrace.dataTrace(this, "float_discover_key", data);
        L.e("actionDownloading", parseDownload + "");
        return true;
    }

    /**
     * Checks run in order: a disabled button shows the explanation; a pending download parse
     * ignores the tap; addresses rejected by canAdd2Playlist, or that are search lists, show
     * can_not_add. A cached originParseData is shown again if it has a default audio; otherwise a
     * main page is parsed with action_add_playlist.
     */
    @Event(R.id.ll_discover_add)
    private void addPlaylist(View view) {
        if (!mAddBtn.isEnabled()) {
            showDiscoverBottomPlaylist();
            return;
        }
        if (parseDownload)
            return;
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
            // Before reuse, the cached result's URL is refreshed from the address bar text.
            originParseData.setUrl(mTitleView.getUrlEdit().getText().toString());
            if (originParseData.getDefaultAudio() == null) {
                CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(originParseData);
        } else {
            // A page that is not a main URL and has no cached result ignores the tap.
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                try {
                    add_playlist = true;
                    action = action_add_playlist;
                    showParsing();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", mTitleView.getContent());
                    startParse(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Event(R.id.card_download)
    private void addDownload(View view) { //弹出灰色区域相关
        // A disabled card shows the explanation dialog, and a pending playlist parse blocks the
        // tap.
        if (!mCardDownload.isEnabled()) {
            showDiscoverBottomDownload();
        } else {
            //点击下载按钮
            if (add_playlist) {
                return;
            }
            // Search-style addresses open an in-app search instead of a parse: search result
            // pages, search-list URLs, and main pages of the two platforms checked by isPlatform.
            // For search result pages the query word is extracted and decoded, for example
            // "lofi%20beats" becomes "lofi beats"; if decoding fails, the raw address is used.
            if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())
                    || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent())
                    || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "instagram"))
                    || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome"))) {
                //搜索类链接转到搜索结果页
                String searchWord = mTitleView.getContent();
                if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
                    String decode = StringUtil.getYoutubeSearchWord(searchWord);
                    try {
                        searchWord = URLDecoder.decode(decode, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        searchWord = mTitleView.getContent();
                    }
                }
                pauseAndDelayResume(linkWebviewLayout);
                //搜索记录存储
                RecordsDao.getInstance(this,"search").addRecords(searchWord,"","","search");
                // The query is saved under "search" in RecordsDao before the search screen opens.
                jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).
                        putExtra("EXTRA_KEYWORD", searchWord).putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
            } else {
                // Any other address is parsed for download only when isTheUrlIsMain passes;
                // otherwise the tap does nothing.
                if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                    actionDownloading(linkWebviewLayout.currentUrl());
                }
            }
        }
    }

//书签  相关
    @Event(R.id.ll_add_bookremark)
    private void addBookRemark(View v) {
        addBookRemark();
    }

    private void addBookRemark() {
        // Toggles the bookmark: an existing type 1 record is removed, otherwise one is added with
        // title, which stays empty until onFetched has run for the page. Offline, nothing changes;
        // the toast comes from onAddBrowserItem or onRemoveBrowserItem.
        if (NetWorkUtils.isNetAvaliable(this)) {
            BrowserItem item = getBrowserItem(linkWebviewLayout.currentUrl());
            if (item != null) {
                DataBaseManager.Instance(this).removeFromBrowser(item.getId(), 1, item.getSourceUrl());
            } else {
                DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1, "", false, true);
            }
        }
    }

    @Event(R.id.ll_more)
    private void showMorePop(View view) {
        showPop(view);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onSearchRetryClick() {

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

    @Event(R.id.ll_back)
    private void back(View view) {
        backward();
    }

    @Event(R.id.ll_forward)
    private void forward(View view) {
        linkWebviewLayout.forwardPressed();
    }

    /**
     * Lets the web view step back through its own history first, and finishes only when
     * backPressed returns false.
     */
    private void backward() {
        if (linkWebviewLayout.backPressed()) {
            return;
        }
        finish();
    }

//更多菜单弹窗
    public void showPop(View view) {
        // Menu positions map to actions in onPopItemSelect: 0 toggles the bookmark, 1 opens the
        // browser list with 1 and 2 with 0. The first icon reflects addRemark at the moment the
        // menu opens.
        new CustomPopMenu(this, view)
                .addItem(new PopMenuItem(addRemark(linkWebviewLayout.currentUrl()) ? R.drawable.ic_book_remark_selected : R.drawable.ic_book_remark_normal, getResources().getString(R.string.add_bookremark)))
                .addItem(new PopMenuItem(R.drawable.ic_more_history, getResources().getString(R.string.title_history)))
                .addItem(new PopMenuItem(R.drawable.ic_more_book_remark2, getResources().getString(R.string.title_book_remark)))
                .setPopUpBackground(R.drawable.dark_gray_radius_bg)//background shape
                .setPopUpWidth((int) getResources().getDimension(R.dimen.dp142))//popup window width
                .setPopUpTextColor(getResources().getColor(android.R.color.white))//popup window textColor
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object data) {
                        switch (position) {
                            case 0:
                                addBookRemark();
                                break;

                            case 1:
                                IntentHelper.toBrowser(WebLoginDiscoverActivity.this, 1);
                                break;

                            case 2:
                                IntentHelper.toBrowser(WebLoginDiscoverActivity.this, 0);
                                break;

                            default:
                                break;
                        }

                    }
                })
                .show();
    }

    /**
     * Hides the add button and its layout behind the playlist spinner until initParseState
     * restores them.
     */
    private void showParsing() {
        mLProgressPlaylist.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.GONE);
    }

//解析相关
    @Override
    public void onParseRemoteResponse(int callbackId, int httpCode, final String result) {
        // Replies with an old id are dropped. A playlist parse is handled first; if it fails and
        // no download parse is pending, the method stops. A download parse resets the card after
        // 500 ms and clears its flag. Error "20002" shows the script error and error "10003" is
        // ignored; any other reply with a "code" object becomes originDownloadData and is loaded
        // into the dialog. A reply with no "code" key does nothing, and unreadable JSON shows the
        // error.
        if (mCurCallbackId != callbackId) {
            return;
        }
        L.e("onParseRemoteResponse1", "," + parseDownload);
        L.e("onParseRemoteResponse1", ",httpCode=" + httpCode);

        if (add_playlist) {
            initParseState();
            add_playlist = false;
            L.e("显示弹窗", "显示弹窗");
            if (!showBottomPlaylistDialog(result) && !parseDownload) {
                return;
            }
        }
        if (parseDownload) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDownloadState();
                }
            }, 500);

            parseDownload = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                L.e("onParseRemoteResponse", result + "");
                if (showScriptError(jsonObject)) {
                    return;
                }
                if (jsonObject.has("code")) {
                    JSONObject code = jsonObject.getJSONObject("code");
                    Log.d("WebLoginDiscoverActivity", "onParseRemoteResponse: "+code);

                    String error = code.optString("error");
                    Log.d("WebLoginDiscoverActivity", "onParseRemoteResponse: "+error);

                    if (!error.equalsIgnoreCase("10003")) {
                        originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(result, OriginDownloadData.class);
                        // The source URL is taken from the address bar when the reply arrives, not
                        // from the parsed URL.
                        originDownloadData.setSourceUrl(mTitleView.getContent());
                        L.e("onParseRemoteResponse", result + "");
                        loadData(originDownloadData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e("onParseRemoteResponse Failed", e.getMessage());
                showError();
                originDownloadData = null;
            }
        }
    }

    public boolean showScriptError(JSONObject jsonObject) throws JSONException {
        // Returns true only for error "20002" inside "code": it sets parseScriptError and shows
        // the script error, unless the dialog is already open or the activity is finishing. It
        // throws JSONException when "code" is present but is not an object.
        if (jsonObject.has("code")) {
            JSONObject code = jsonObject.getJSONObject("code");
            Log.d("WebLoginDiscoverActivity", "onParseRemoteResponse: "+code);

            String error = code.optString("error");
            Log.d("WebLoginDiscoverActivity", "onParseRemoteResponse: "+error);

            if (error.equalsIgnoreCase("20002")) {
                parseScriptError = true;
                if (!singleDownloadDialog.isShowing() && !isFinishing()) {
                    singleDownloadDialog.showScriptError();
                }
                return true;
            }
        }
        return false;
    }

    public void loadData(OriginDownloadData originDownloadData) {
        // Skipped while finishing; otherwise the dialog gets the backup download location along
        // with the parsed result.
        boolean flag = isFinishing();
        if (!flag) {
            singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), originDownloadData, false);
        }
    }

    public void showError() {
        if (!isFinishing()) {
            singleDownloadDialog.showError();
        }
    }

    public boolean showBottomPlaylistDialog(String result) {
        // Reads the "data" object into originParseData, stamps the current address and picks the
        // default audio and video. Without a default audio it shows add_failed and returns false.
        // A missing "data" object throws and is caught here; the toast then appears only if
        // originParseData is still null, and false is returned either way.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject("data");
            originParseData = (OriginParseData) GsonUtils.jsonToObject(data.toString(), OriginParseData.class);
            originParseData.setUrl(mTitleView.getContent());
            originParseData.setDefaultAudio();
            originParseData.setDefaultVideo();
            if (originParseData.getDefaultAudio() == null) {    //不存在音频类型，提示添加失败
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return false;
            }
            showBottomDialog(originParseData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (originParseData == null) {
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onResetLocation(String backfolder, boolean forced) {
        // Only an open download dialog gets the new path; a closed one reads getBackUpLocation
        // again at its next loadData.
        L.e("discover", "onResetLocation," + forced);
        if (singleDownloadDialog.isShowing()) {
            singleDownloadDialog.resetDownloadPath(backfolder);
        }
    }

    //书签的添加移除 相关提示
    @Override
    public void onAddBrowserItem(BrowserItem addItem) {
        // Only type 1 additions show the bookmark_added toast.
        if (addItem.getType() == 1) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_added), R.drawable.ic_toast_success);
            getBrowserItem(addItem.getSourceUrl());
        }
    }

    @Override
    public void onRemoveBrowserItem(int id, int type, String url) {
        // Toasts only when the removed type 1 record belongs to the page shown now.
        if (type == 1 && url.equals(linkWebviewLayout.currentUrl())) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_deleteed), R.drawable.ic_toast_success);
        }
    }

    @Override
    public void onRemoveAllBrowserItem(int type) {

    }

    @Override
    public void onFailedClickListener() {
        // Retry from the dialog's failure view. After a script error it opens the fix-script
        // dialog. Otherwise it shows loading and, when online on a main page, parses again; if
        // actionDownloading returns false because a result is cached, the error is shown and the
        // result cleared after one second, so the next retry parses afresh. Offline, the error
        // comes back after one second; on any other page the dialog stays in loading.
        if (parseScriptError) {
            showFixScriptDialog();
        } else {
            singleDownloadDialog.showLoading();
            if (NetWorkUtils.isNetAvaliable(this)) {
                if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                    if (!actionDownloading(linkWebviewLayout.currentUrl())) {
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

    }

//播放相关
    @Override
    public void onCurrentPlayMusicChanged(Object data, int pos) {
        // Ignored once finishing, so the title view is not touched while the screen is closing.
        if (!isFinishing()) {
            mTitleView.refreshPlayState(playerService, false);
        }
    }
//播放相关
    @Override
    public void onClearAllPlayMusic() {
        // Same guard as above, for the case where the whole play queue is cleared.
        if (!isFinishing()) {
            mTitleView.clearPlay(false);
        }
    }

    @Override
    public void onWebLoadUrlChanged(String url) {
    }


//初次弹出的提示相关
    private void showDiscoverGuard(String url) {
        // Runs once per activity and only when originalUrl is exactly the home address compared
        // below. On a first visit, the download tip appears after one second; dismissing it stores
        // "DIMISS_DISCOVER_GUARD_416" and, when the page matches and no cookies or earlier
        // dismissal are stored, chains the more tip. On later visits the more tip appears alone
        // after one second, until it has been dismissed once.
        if (!flag) {
            flag = true;
            String token = SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416");
            if (TextUtils.isEmpty(token) && originalUrl.equals("https://www.youtube.com/")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        CustomDownloadTip downloadTip = new CustomDownloadTip(WebLoginDiscoverActivity.this, mLDownload);
                        downloadTip.setListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                SharedPreferencesUtils.setKey(WebLoginDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416", "DIMISS_DISCOVER_GUARD_416");
                                if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))
                                        && TextUtils.isEmpty(SharedPreferencesUtils.getKey(WebLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))
                                        && TextUtils.isEmpty(SharedPreferencesUtils.getKey(WebLoginDiscoverActivity.this, "YOUTUBE_COOKIES"))) {
                                    CustomMoreTip moreTip = new CustomMoreTip(WebLoginDiscoverActivity.this, mLDownload);
                                    moreTip.setListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            SharedPreferencesUtils.setKey(WebLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                        }
                                    });
                                    moreTip.show();
                                }

                            }
                        });
                        downloadTip.show();
                    }
                }, 1000);
            }
            // Read right after the first branch only posted its tip, so on a first visit key is
            // still empty and this branch stays off.
            String key = SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416");
            String youtube = SharedPreferencesUtils.getKey(this, "DISMISS_DISCOVER_GUARD_YOUTUBE");
            if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(youtube) && !TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))
                    && TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "YOUTUBE_COOKIES"))
                    && originalUrl.equals("https://www.youtube.com/")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        CustomMoreTip moreTip = new CustomMoreTip(WebLoginDiscoverActivity.this, mLDownload);
                        moreTip.setListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                SharedPreferencesUtils.setKey(WebLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                            }
                        });
                        moreTip.show();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object data, String url, boolean result) {
        // data must be the request JSON String. It is sent as event 20005 for a single download,
        // or as 20007 when the dialog is in batch mode; the download dialog is then closed and a
        // toast reports result.
        super.onDownloadLimitAdsWatched(data, url, result);
        String JsonVal = (String) data;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase(20005, JsonVal));
        } else {
            EventBusManager.sendEvent(new EventBase(20007, JsonVal));
        }
        if (singleDownloadDialog != null) {
            singleDownloadDialog.dismiss();
        }
        CustomToast.showToast(this, getResources().getString(result ? R.string.you_download_starting : R.string.get_adv_fail), R.drawable.ic_toast_success);
    }


    public void mute(Context context) {
        // Saves the current music stream volume, then sets the stream to 0 after 500 ms without
        // showing any volume UI.
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        currrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.e("mute", currrentVolume + ",");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }, 500);

    }

    public void unmute(Context context) {
        // Restores the volume saved by mute, without showing any volume UI.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
    }
    //</editor-fold>

}
