/*
 * Shows online search results for a typed keyword or a pasted URL and lets the user play, add to
 * playlists, or download them one at a time or in batches. A search goes from initAndSearch
 * through searchKeyOrUrl and startSearch to LinkMobileUtil, which returns a callback id.
 * onSearchResponse accepts only the latest id and hands the JSON to showData, which appends rows
 * to mList behind a title row, keeps a load-more footer, and saves a per-source cache in the
 * filter popup. Parse requests store their id on the entity, so onParseRemoteResponse can route
 * the parsed data either to the inline video player or to the single download dialog. The batch
 * selection lives in selectDownloadList and is persisted through RecordsDao. Actual downloads
 * leave this screen as EventBus events that carry JSON payloads.
 */
package com.belritra.okmusi.view.search.online;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.MidLayoutViewPlus;
import com.belritra.okmusi.R;
import com.belritra.okmusi.api.ApiConstant;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.BubbleRelativeLayout;
import com.belritra.okmusi.custom.CustomSpreadView;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.FloatMenu;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.SearchGuardView;
import com.belritra.okmusi.custom.SearchGuardViewNew;
import com.belritra.okmusi.custom.ShadowLayout;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BatchDownloadDialog;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.ConfirmDeleteDialog;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.UpgradeProDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.CustomPopTip;
import com.belritra.okmusi.pop.CustomPopTip2;
import com.belritra.okmusi.pop.SearchFilterPopWindow;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.belritra.okmusi.utils.Platform;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.search.adapter.SearchResultAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.HttpEntity;
import com.brimevia.lib.utils.permission.PermissionUtils;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.download.DownloadListener;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements the search and parse callbacks so LinkMobileUtil results arrive here. It also listens
 * for loading-view retries, parabola animation ends, storage-location resets, playlist database
 * events and player track changes; onDestroy unregisters the engine, location and player
 * listeners.
 */
public class SearchResultActivity extends BaseSearchActivity implements CustomTitleSkinView.TitleListener, OnParseRemoteUrlListener, OnSearchListener, LoadingView.LoadingViewListener, ParabolaView.ParabolaStateListener, LocalFolderUpgrade.UpdateLocationListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener {

    /**
     * Values for type. With SEARCH_TYPE_URL, showDataComplete hides the source filter and download
     * taps go through the photo and special-search branches before the normal parse path.
     */
    public static final int SEARCH_TYPE_URL = 1;
    public static final int SEARCH_TYPE_KEYWORD = 2;
    /**
     * Id of the most recent search request. onSearchResponse drops any response carrying another
     * id, so a slow older request can never overwrite newer results; -1 until the first search.
     */
    private int mSearchCallbackId = -1;
    /**
     * Id of the latest parse request. onParseRemoteResponse ignores every response while this is
     * still -1; the matching entity is then found by the id stored on it, not by this field.
     */
    private int mParseCallbackId = -1;
    private int mAssociateCallbackId = -1;

    @ViewInject(R.id.ll_down_count)
    private LinearLayout mDownCount;
    @ViewInject(R.id.loading_view)
    private LoadingView mLoading;
    @ViewInject(R.id.tv_filter)
    private CustomTextSkinView mTvFilter;
    @ViewInject(R.id.search_guard)
    private SearchGuardViewNew mGuard;
    @ViewInject(R.id.to_top)
    private ImageView mToTop;
    @ViewInject(R.id.sp_to_download)
    private CustomSpreadView mSpToDownload;
    @ViewInject(R.id.ll_download)
    private RelativeLayout mLlDownload;
    @ViewInject(R.id.iv_single_download)
    private ImageView mIvSingle;
    @ViewInject(R.id.tv_batch_count)
    private CustomTextSkinView mTvBatchCount;
    @ViewInject(R.id.iv_parabola)
    private ParabolaView mParabola;
    @ViewInject(R.id.iv_parabola2)
    private ParabolaView mParabolaBottom;
    @ViewInject(R.id.iv_cancel_batch)
    private ImageView mIvClearBatch;
    @ViewInject(R.id.batch_shadow)
    private ShadowLayout mShadowLayout;
    @ViewInject(R.id.ll_data)
    private LinearLayout mLlData;
    @ViewInject(R.id.ll_play_all)
    private LinearLayout mLlPlayAll;
    @ViewInject(R.id.iv_banner_img)
    private ImageView mIvBanner;
    @ViewInject(R.id.rl_banner2)
    private RelativeLayout mRlBanner;
    @ViewInject(R.id.iv_close_ad)
    private ImageView mIvCloseAd;
    @ViewInject(R.id.rl_banner_parent)
    private RelativeLayout mRlBannerParent;
    @ViewInject(R.id.tv_day)
    private GradientTextSkinView mTvDay;
    @ViewInject(R.id.tv_hours)
    private GradientTextSkinView mTvHour;
    @ViewInject(R.id.tv_mins)
    private GradientTextSkinView mTvMin;
    @ViewInject(R.id.tv_seconds)
    private GradientTextSkinView mTvSec;
    @ViewInject(R.id.rl_parent)
    private RelativeLayout mRlTop;
    private SearchResultAdapter mSearchResultAdapter;
    /**
     * Vertical scroll accumulated from onScrolled deltas, in pixels; reset to 0 whenever the list
     * is scrolled back to the top.
     */
    private int mScrollHeight = 0;
    /**
     * Stays -1 until the first search or cached result is shown, then holds one of the SEARCH_TYPE
     * constants.
     */
    private int type = -1;
    //0:youtube 1:soundcloud 2:archive 3:jamendo 4:4shared


    private int currentSite = 0;
    /**
     * soundcloud、四个share的当前页
     */
    private int currentPage = 1;


    /**
     * True while a next-page request is in flight, so loadMore ignores repeated scroll triggers.
     * showData clears it on every path, exceptions included, and a source switch resets it too.
     */
    private boolean loadMore;
    /**
     * Holds the current request: first the keyword from the intent, then the formatted or pasted
     * URL, and finally the normalised URL written by startSearch; loadMore derives next-page URLs
     * from it.
     */
    private String mSearchContent;

    /**
     * Every result entity loaded for the current source, accumulated across pages. It becomes the
     * item list of the per-source cache and is the list handed to BatchDownloadActivity.
     */
    private List<SearchResultEntity> batchDownloadList;
    /**
     * Entities picked for batch download. add2BatchDownload keeps them on one host,
     * updateBatchDownloadRecord persists them, and initBatchDownloadRecord restores them when the
     * screen opens.
     */
    private List<SearchResultEntity> selectDownloadList;
    /**
     * Trimmed user input, either the bare keyword or the URL itself; used to rebuild search URLs
     * when paging or switching source.
     */
    private String keyWord;
    private PostHandler handler = new PostHandler();
    /**
     * The URL last passed to search after normalisation; onSearchResponse compares it with
     * mSearchContent.
     */
    private String mSearchUrl = "";

    /**
     * Pattern with one %s for the keyword, applied through String.format; a source switch replaces
     * it with the string supplied by the filter popup.
     */
    private String mFormatUrl;//搜索地址格式

    private boolean autoSearch;//自动搜索标识

    /**
     * When true, the next showData call empties the list before appending, so a new search
     * replaces the results instead of extending them; it is reset after that one use.
     */
    private boolean clear;

    private BatchDownloadDialog batchDownloadDialog;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    private SingleDownloadDialog singleDownloadDialog;
    private PlayerServicePlus playerService;
    private UpgradeProDialog upgradeProDialog;
    private SearchFilterPopWindow mFilterWindow;
    /**
     * Banner config parsed from the APP_EXIT preference; when present, dialogToBuy also opens the
     * exit purchase dialog with it.
     */
    private BannerEntity exitApp;

    private FloatMenu floatMenu;
    /**
     * False until the first batch pick. On that first pick the float menu is shown at once and the
     * status refresh is deferred by 50 ms; later picks refresh immediately.
     */
    private boolean parabolaFlag;

    /**
     * Read from EXTRA_FLAG on each initAndSearch call; startSearch uses it once to add the list
     * marker and then clears it.
     */
    private boolean belritraList;
    /**
     * True whenever the RecyclerView is not idle; the quality tip after a quick download is
     * skipped while it is set.
     */
    private boolean scrolling;

    /**
     * The last parsed page of results. loadMore, getMoreUrl and setSearchData read its next-page
     * token, next-page URL and is_next_page flag from it.
     */
    private SearchResults searchResults;
    /**
     * Entity whose inline video was last requested; onFailedClickListener parses it again when the
     * user taps retry.
     */
    private SearchResultEntity mCurParseEntity;
    /**
     * Set when a parse response carries error 20002, so the retry button opens the script dialog
     * while the download dialog is showing.
     */
    private boolean parseScriptError;
    /**
     * Set by showScriptError and cleared by showLoading; while it is set, a retry with no download
     * dialog open shows the script dialog instead of searching again.
     */
    private boolean searchScriptError;
    /**
     * Position and object of the last quality row tapped in the single download dialog; event
     * 40002 replays them through setSelectData.
     */
    private int selectPosition;
    private Object selectObj;
    /**
     * Source of local callback ids for special-search entries in DownloadInstagram. It starts at
     * 0, so the first id handed out is 1.
     */
    private AtomicInteger integer;
    /**
     * When true, the first result is parsed and its download dialog opened as soon as results
     * arrive. It is copied from EXTRA_AUTO_PARSE_DOWNLOAD and cleared after one use or after a
     * manual search.
     */
    private boolean parseDownload;
    /**
     * True while the floating video has been told to show. The scroll listener sets it, and
     * closeFloatPlayer and event 8002 clear it.
     */
    private boolean floatShow;
    /**
     * Set by event 8002, so scrolling the inline player out of view does not reopen the float; it
     * is cleared once the player row scrolls back in.
     */
    private boolean closeByUser;
    /**
     * True once the inline player has received video info from stored or freshly parsed data; the
     * float is only opened after that.
     */
    private boolean setVideoInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected int getMaxWidth() {
        // Converts the dp216 dimension to pixels, truncated to an int.
        return (int) getResources().getDimension(R.dimen.dp216);
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean searchAndSetText() {
        // Returns the EXTRA_AUTO_SEARCH flag that autoSearch() read from the intent;
        // initAutoSearchFlag resets it to false.
        return autoSearch;
    }

    @Override
    protected void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        // In immersive mode the guard's title view gets padding equal to the status bar height.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mGuard.getTitle());
        }
        floatMenu = new FloatMenu(this);
        // Handles the keyboard's Go and Done actions in the search box; all other actions return
        // false and are left to the editor.
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                        // If Platform.isYoutubeSingleAndEntireList accepts the text and overlay
                        // permission is granted, a broadcast carrying the URL is sent instead of
                        // searching, and auto-parse is turned off.
                        if (Platform.isYoutubeSingleAndEntireList(mTitle.getText()) && PermissionUtils.hasOverLays(SearchResultActivity.this)) {
                            parseDownload = false;
                            sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_search_tip").putExtra("EXTRA_URL", mTitle.getText()));
                            return false;
                        }
                        // enterKeyWord2Search returns true only for blank text, in which case the
                        // action is not consumed. Otherwise a search has started; clearing
                        // parseDownload afterwards overrides the value initAndSearch copied from
                        // the launch intent.
                        if (enterKeyWord2Search(mTitle.getText())) {
                            return false;
                        }
                        parseDownload = false;
                        return true;
                }
                return false;
            }
        });

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle (dragging or settling) counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so this tracks the net offset from the top.
                mScrollHeight += dy;
                // Only the custom layout manager installed in initAdapter is handled; any other
                // manager skips float and paging logic.
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager layoutManager = ((CustomLinearLayoutManager) mRv.getLayoutManager());
                    int position = layoutManager.findFirstVisibleItemPosition();
                    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(position);
                    // Index of the title row, which hosts the inline video player; showData and
                    // initFilter set it from getIndex(4).
                    int videoIndex = mSearchResultAdapter.getVideoIndex();
                    // No attached view for the first visible position means the list is not laid
                    // out yet.
                    if (view == null) {
                        return;
                    }
                    // The video row counts as on screen when it lies within one row of the fully
                    // visible range. For example, with rows 5 to 9 fully visible, videoIndex 4
                    // through 10 counts as in view.
                    boolean scrollIn = videoIndex >= firstPosition - 1 && videoIndex <= lastPosition + 1;
                    if (!scrollIn) {
                        // Either find call returns -1 when no row is fully visible; in that case
                        // no float decision is made.
                        if (firstPosition != -1 && lastPosition != -1) {
                            if (mSearchResultAdapter.isVideoShow()) {

                                // The float opens once, only if the user has not closed it and
                                // only after the inline player has a URL. The inline playback
                                // position is passed along so the float can continue from there.
                                if (!floatShow && !closeByUser && setVideoInfo) {
                                    L.e("VideoIndex", "playFloat");
                                    floatShow = true;
                                    sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video").putExtra("EXTRA_SEEK_TO", mSearchResultAdapter.getVideoCurrentPosition()));
                                }
                            }
                        }
                    } else {
                        closeByUser = false;
                    }
                    // When the video row becomes the first visible row, the float is closed again.
                    if (position == videoIndex) {
                        closeFloatPlayer();
                    }
                    // Once the last fully visible row reaches half the list length, the next page
                    // is requested 200 ms later; for example, a 20-row list triggers at row 10.
                    // Repeated triggers are absorbed by the loadMore guard.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() >= mList.size() / 2) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        }, 200);
                    }
                }

            }
        });

        mToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTop();
            }
        });

        mGuard.setListener(new SearchGuardView.onSearchGuardListener() {
            @Override
            public void onGotIt() {
                // Any non-empty value marks the guard as seen; showSearchGuard and the child-click
                // handlers check only for emptiness.
                SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                mGuard.setVisibility(View.GONE);
            }
        });

        // The engine delivers search and parse callbacks to this activity; both are removed in
        // onDestroy.
        LinkMobileUtil.get().setParseListener(this);
        LinkMobileUtil.get().setSearchListener(this);

        // Must run before the dialogs, autoSearch and initBatchDownloadRecord, because it creates
        // mList, batchDownloadList, selectDownloadList and the adapter they use.
        initAdapter();

        getDownloadCount();
        // Must precede autoSearch, because enterKeyWord2Search and showData call into
        // mFilterWindow.
        initFilter();
        initBottomDialog(this);
        initSingleDialog();
        initBacthDialog();
        initUpgradeProDialog();
        initAdsAndPro();
        LocalFolderUpgrade.Instance().setListener(this);
        mLoading.setListener(this);
        initInteger();

        // Default source is the YouTube search URL pattern with a fixed sp parameter appended;
        // enterKeyWord2Search restores this same value.
        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&sp=EgIYAw==";
        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_youtube)));
        DataTrace.dataTrace(this, "search_result_pv", null);
        // Reads the launch extras and may start the first search; by now the adapter, filter and
        // dialogs exist.
        autoSearch();
        bindPlayerService();
        initFixScriptDialog();
        loadBanner();
        // Restores the persisted batch selection and shows the float menu when it is not empty.
        initBatchDownloadRecord();

        // Float ball tap. When the first selected entry matches the instagram string or the other
        // platform string checked with it, the download starts at once (non-Pro users must first
        // pass downloadLimit). Other selections open the batch dialog; showBatchDialog(View)
        // repeats this logic.
        floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                SearchResultEntity entity = selectDownloadList.get(0);
                if (StringUtil.isPlatform(entity.getUrl(), "instagram") || StringUtil.isPlatform(entity.getUrl(), "erome")) {
                    if (!LinkApplication.getApplication().isPro() && downloadLimit(entity, entity.getUrl(), true)) {
                        return;
                    }
                    mParabola.startParabola2(SearchResultActivity.this, mParabola.createAnimLayout(SearchResultActivity.this), mTitle.getDownload(), 800, R.drawable.parabola);
                    startBatchDownload();
                } else {
                    if (batchDownloadDialog != null) {
                        showBatchDialog();
                    }
                }
            }
        });


    }

    private void closeFloatPlayer() {
        // Only broadcasts when the float is actually showing, and clears floatShow so the scroll
        // listener may open it again later.
        if (mSearchResultAdapter.isVideoShow() && floatShow) {
            L.e("VideoIndex", "closeFloat");
            floatShow = false;
            sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
        }
    }

    /**
     * Starts a fresh search from the default YouTube source. It resets the filter popup, format
     * URL, label, inline player, site index and page, hides the guard, posts event 6001 with the
     * text, searches with clear=true and hides the keyboard. Returns true only for blank text, in
     * which case nothing else happens.
     */
    public boolean enterKeyWord2Search(String text) {

        String keyWords = text;

        if (TextUtils.isEmpty(keyWords.trim())) {
            return true;
        }

        mFilterWindow.initSearchFilter();
        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&sp=EgIYAw==";
        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_youtube)));
        mSearchResultAdapter.initPlayer();
        currentSite = 0;
        // Paging restarts at 0; showData raises it to 1 when the first response reports another
        // page.
        currentPage = 0;
        mGuard.setVisibility(View.GONE);
        EventBusManager.sendEvent(new EventBase<>(6001, text));
        initAndSearch(mFormatUrl, keyWords, true);
        hideInput();
        return false;
    }

    private ServiceConnection mPlayerServiceConnection;

    /**
     * Binds the player service. On connect, the activity registers as its track-change listener
     * and hands the service to the title bar. playerService stays null until then, so
     * playSingleMusic, playAll and the playlist callbacks need the connection to have completed.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {


            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                playerService.setListener(SearchResultActivity.this);
                mTitle.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService.removeListener(SearchResultActivity.this);
                playerService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is unbound in
        // onDestroy.
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void dialogToBuy(String context) {
        super.dialogToBuy(context);
        // The exit banner config loaded in autoSearch adds a second purchase prompt when present.
        if (exitApp != null) {
            closeAppDialogToBuy(context, exitApp);
        }
    }

    /**
     * Reads the launch extras: keyword, auto-search flag and an optional ready-made result JSON. A
     * JSON in EXTRA_SEARCH_DETAIL is shown directly with no request; otherwise a search starts
     * when the auto-search flag is set. Called from initEvent and again from onNewIntent.
     */
    private void autoSearch() {
        autoSearch = getIntent().getBooleanExtra("EXTRA_AUTO_SEARCH", false);
        mSearchContent = getIntent().getStringExtra("EXTRA_KEYWORD");
        keyWord = getIntent().getStringExtra("EXTRA_KEYWORD");
        String item = getIntent().getStringExtra("EXTRA_SEARCH_DETAIL");
        // An empty or missing APP_EXIT value leaves exitApp as whatever GsonUtils returns for it;
        // dialogToBuy checks it for null.
        String data = SharedPreferencesUtils.getKey(this, "APP_EXIT");
        exitApp = GsonUtils.jsonToObject(data, BannerEntity.class);
        currentSite = 0;
        if (!TextUtils.isEmpty(mSearchContent)) {
            mTitle.setText(mSearchContent);
            mTitle.setTextSelection(mSearchContent);
        }

        // Prefetched results are treated as a keyword search. mSearchContent is built from the
        // format so that loadMore and getMoreUrl can page on from them.
        if (!TextUtils.isEmpty(item)) {
            mSearchResultAdapter.initPlayer();
            type = SEARCH_TYPE_KEYWORD;
            mSearchContent = String.format(mFormatUrl, keyWord);
            showData(item);
            return;
        }

        // With the flag off and no prefetched JSON, the text is only placed in the search box and
        // nothing is requested.
        if (autoSearch) {
            mSearchResultAdapter.initPlayer();
            initAndSearch(mFormatUrl, mSearchContent, true);
        }
    }

    private void initInteger() {
        // A fresh counter per activity, so local ids restart at 1 on each launch.
        integer = new AtomicInteger();
        integer.set(0);
    }

    @Override
    protected void initAutoSearchFlag() {
        super.initAutoSearchFlag();
        autoSearch = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        autoSearch();
    }

    @Override
    public void onBackPressed() {
        // While the float is hidden, the adapter gets the first chance to consume back; a true
        // result stops here. With the float showing, back always finishes the activity.
        if (!floatShow) {
            if (mSearchResultAdapter.onBackPressed()) {
                return;
            }
        }
        finish();
    }

    /**
     * Resets the list view, sorts the input into a URL or keyword search, and either sends the
     * request or schedules the network error view. clear tells showData to replace the current
     * rows. EXTRA_FLAG and EXTRA_AUTO_PARSE_DOWNLOAD are re-read from the current intent on every
     * call.
     */
    public void initAndSearch(String format, String search, boolean clear) {
        this.clear = clear;
        belritraList = getIntent().getBooleanExtra("EXTRA_FLAG", false);
        parseDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        mToTop.setVisibility(View.GONE);
        mScrollHeight = 0;
        mRv.scrollToPosition(0);
        showLoading();

        // StringUtil.trim is applied first and String.trim again in the URL check; both results
        // feed the URL decision.
        String trim = StringUtil.trim(search);

        // For a URL, mSearchContent and keyWord both become the URL itself, and the format pattern
        // is ignored.
        if (StringUtil.isUrl(trim.trim())) {
            L.e("initAndSearch", trim);
            this.type = SEARCH_TYPE_URL;
            mSearchContent = trim;
            keyWord = trim;

            // An instagram URL with no stored INSTAGRAM_COOKIES shows the login prompt in place of
            // the data layout and sends nothing; the next showLoading swaps the layouts back.
            if (StringUtil.isPlatform(trim.trim(), "instagram")) {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                    mLlIns.setVisibility(View.VISIBLE);
                    mLlData.setVisibility(View.GONE);
                    return;
                }
            }
        } else {
            type = SEARCH_TYPE_KEYWORD;
            // For example, a pattern containing one %s and the text "rain" yields that pattern
            // with "rain" in place of %s.
            mSearchContent = String.format(format, trim);
            keyWord = trim;
        }

        boolean netAvaliable = NetWorkUtils.isNetAvaliable(this);
        // When offline, the loading spinner stays up for one second before the network error view
        // replaces it.
        if (!netAvaliable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNetWorkError();
                }
            }, 1000);
        } else {
            searchKeyOrUrl(trim, mSearchContent);
        }
    }

    /**
     * Runs after each accepted search response. The flag is cleared first so this fires once; the
     * row at index 1 (index 0 is the title row) is parsed, and the dialog shows a loading
     * placeholder. Lists with at most one row stop here, and an entry that already holds parsed
     * data is left alone.
     */
    private void autoParseDownload() {
        if (parseDownload) {
            parseDownload = false;
            if (mSearchResultAdapter.getData().size() <= 1) {
                return;
            }
            SearchResultEntity resultEntity = (SearchResultEntity) mSearchResultAdapter.getData().get(1);
            if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                return;
            }
            // Placeholder data built from the entity lets the dialog render title and cover before
            // the parse returns.
            OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
            startParseUrl(resultEntity);
            singleDownloadDialog.showLoading(resultEntity, fackDownloadData, true);
        }
    }

    /**
     * Empties the shown rows and the per-source accumulation; the batch selection in
     * selectDownloadList is kept.
     */
    public void clearData() {
        mList.clear();
        batchDownloadList.clear();
        mRv.scrollToPosition(0);
    }

    private void initBatchStatus() {
        selectDownloadList.clear();
        notifyBatchDownloadStatus();
    }

    /**
     * Creates the three lists and the adapter, then wires row clicks, child clicks, the parabola
     * callback for batch picks and the parse callback for the inline player.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        selectDownloadList = new ArrayList<>();
        // A zero change duration makes notifyItemChanged refreshes, such as play-state updates,
        // apply immediately without the default change animation.
        mRv.getItemAnimator().setChangeDuration(0);
        mRv.setLayoutManager(new CustomLinearLayoutManager(getApplicationContext()));

        // Banner rows report clicks here; only BroadcastEntity data is forwarded to bannerClick
        // with the search_result_ prefix.
        mSearchResultAdapter = new SearchResultAdapter(mRv, mList, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity) {
                    BroadcastEntity entity = (BroadcastEntity) data;
                    bannerClick(entity, "search_result_");
                }
            }
        }, this);
        mRv.setAdapter(mSearchResultAdapter);
        // Tapping a result row opens its URL in the browser screen through toSite; other row types
        // are ignored there.
        mSearchResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity entity = (BaseMultiEntity) adapter.getData().get(position);
                toSite(entity);

            }
        });
        mSearchResultAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                // Long clicks are not consumed, so they have no effect here.
                return false;
            }
        });
        mSearchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity entity = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_close:
                        showRemoveAdDiaolg("search_result_");
                        break;
                    case R.id.tv_title:
                        toSite(entity);
                        break;
                    case R.id.ll_more:
                        loadMore();
                        break;
                    case R.id.iv_state:
                        // The adapter's setAllSelect(false) runs before this entry is flipped. On
                        // the first such tap the guard key is stored and showSearchGuard then
                        // hides the guard, because the key is now set.
                        if (entity instanceof SearchResultEntity) {
                            mSearchResultAdapter.setAllSelect(false);
                            ((SearchResultEntity) entity).setSelected(!entity.isSelected());
                            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
                                SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                                showSearchGuard();
                            }
                        }

                        break;
                    // For URL searches, entries with bit 4 take the direct file path,
                    // special-search entries go through DownloadInstagram, and the rest use the
                    // parse path. Keyword searches go straight to the parse path.
                    case R.id.tv_download:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) entity;

                            if (type == SEARCH_TYPE_URL) {
                                // The direct path first asks downloadLimit (true means stop) and
                                // then checks the network before saving the file.
                                if (resultEntity.getBit() == 4) {
                                    if (downloadLimit(resultEntity, resultEntity.getUrl(), false)) {
                                        return;
                                    }
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity.this)) {
                                        CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    downloadInstagramPhoto(resultEntity);
                                    return;
                                }
                                if (DownloadInstagram(resultEntity)) {
                                    return;
                                }

                                // A positive callback id together with stored data means a parse
                                // for this entity already finished, so the dialog is filled
                                // without a new request.
                                if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                                    singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(), false);
                                } else {
                                    OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                                    startParseUrl(resultEntity);
                                    singleDownloadDialog.showLoading(resultEntity, fackDownloadData, true);
                                }
                            } else if (type == SEARCH_TYPE_KEYWORD) {
                                if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                                    singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(), false);
                                } else {
                                    OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                                    startParseUrl(resultEntity);
                                    singleDownloadDialog.showLoading(resultEntity, fackDownloadData, true);
                                }
                            }

                            DataTrace.dataTrace(SearchResultActivity.this, "search_result_dl", null);
                        }
                        // The first download tap marks the guard seen; showSearchGuard then hides
                        // it, since the key is now set.
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
                            SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                            showSearchGuard();
                        }
                        break;
                    case R.id.iv_cover:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) entity;
                            // Cover preview only opens for URL searches on bit-4 entries; other
                            // covers do nothing.
                            if (type == SEARCH_TYPE_URL && resultEntity.getBit() == 4) {
                                IntentHelper.toCoverPreview(SearchResultActivity.this, resultEntity.getUrl(), resultEntity.getThumbnail(), -1);
                            }
                        }
                        break;
                    case R.id.iv_play:
                        playSingleMusic(entity);
                        break;
                    case R.id.iv_add_playlist:
                        addPlaylist(entity);
                        break;
                    case R.id.tv_fast_download:
                        // Quick download passes only the tapped view and the entity; the view
                        // later anchors the one-time quality tip.
                        batchDownload(view, entity, null, null, null, null, null);
                        break;
                    case R.id.iv_more:
                        showPop(view, entity);
                        break;
                }
            }
        });
        // The adapter reports the tapped row position; the entity at that index in mList is
        // toggled in the batch selection.
        mSearchResultAdapter.setParabolaCallback(new SearchResultAdapter.parabolaCallback() {
            @Override
            public void onParabola(View view, ParabolaView mParabola, int position) {
                BaseMultiEntity entity = mList.get(position);
                add2BatchDownload(entity, mParabola);
            }
        });
        // Inline player request. The float is closed first. An already parsed entity gives its URL
        // straight away; otherwise a parse starts whose id is kept on both the entity and the
        // adapter, so onParseRemoteResponse sends the result to the player.
        mSearchResultAdapter.setParseListener(new SearchResultAdapter.ParseListener() {
            @Override
            public void onParse(SearchResultEntity entity) {
                mCurParseEntity = entity;
                sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
                if (entity.getCallbackId() > 0 && entity.getDownloadData() != null) {
                    OriginDownloadData originDownloadData = entity.getDownloadData();
                    // The default streams must be computed before they are read below.
                    originDownloadData.getData().setDefaultAudio();
                    originDownloadData.getData().setDefaultVideo();
                    String videoUrl;
                    // The video URL is preferred, then the audio URL, else an empty string. For
                    // example, no default video and an audio URL "a" gives "a" with isMusic true.
                    // An empty URL leaves the player untouched, but setVideoInfo still becomes
                    // true.
                    if (originDownloadData.getData().getDefaultVideo() == null) {
                        if (originDownloadData.getData().getDefaultAudio() == null || TextUtils.isEmpty(originDownloadData.getData().getDefaultAudio().getUrl())) {
                            videoUrl = "";
                        } else {
                            videoUrl = originDownloadData.getData().getDefaultAudio().getUrl();
                        }
                    } else {
                        if (originDownloadData.getData().getDefaultVideo() != null && !TextUtils.isEmpty(originDownloadData.getData().getDefaultVideo().getUrl())) {
                            videoUrl = originDownloadData.getData().getDefaultVideo().getUrl();
                        } else if (originDownloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(originDownloadData.getData().getDefaultAudio().getUrl())) {
                            videoUrl = originDownloadData.getData().getDefaultAudio().getUrl();
                        } else {
                            videoUrl = "";
                        }
                    }
                    boolean isMusic = originDownloadData.getData().getDefaultVideo() == null;
                    if (!TextUtils.isEmpty(videoUrl)) {
                        mSearchResultAdapter.setVideoInfo(videoUrl, originDownloadData.getData().getInfo().getTitle(), originDownloadData.getData().getInfo().getThumbnail(), isMusic);
                        // The float receives url, title, thumbnail and isMusic joined by commas in
                        // that order in one string extra.
                        sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS", videoUrl + "," + originDownloadData.getData().getInfo().getTitle() + "," + originDownloadData.getData().getInfo().getThumbnail() + "," + isMusic));
                    }
                    setVideoInfo = true;

                } else {
                    // Stops the current inline playback before the new parse. setVideoInfo stays
                    // false until the response fills the player.
                    mSearchResultAdapter.stopVideo();
                    mParseCallbackId = parse(entity.getUrl());
                    entity.setCallbackId(mParseCallbackId);
                    mSearchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });
        mSearchResultAdapter.setLoadingListener(this);
    }

    private void toSite(BaseMultiEntity data) {
        // Non-result rows are ignored. The click is tracked with the entry URL before the browser
        // screen opens.
        if (data instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) data;
            Map<String, String> map = new HashMap<>();
            map.put("url", entity.getUrl());
            DataTrace.dataTrace(SearchResultActivity.this, "url_click", map);

            IntentHelper.toDiscover(this, ((SearchResultEntity) data).getUrl());
        }
    }


    /**
     * Counts finished photo files in a batch, so only the first one shows the saved toast;
     * clearBatchStatus resets it to 0.
     */
    private int count = 0;

    /**
     * Saves the entity's thumbnail as a file named title.ext in the app folder under the chosen
     * local directory; for example, title "clip" and ext "jpg" give clip.jpg. An existing file
     * only shows the success toast, and a positive callback id means a download is already
     * running. The download id is stored as the callback id and reset to -1 on finish, error or
     * cancel, so a later tap can start again.
     */
    private void downloadInstagramPhoto(SearchResultEntity entity) {
        String downloadFile = LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name) + File.separator + entity.getTitle() + "." + entity.getExt();
        boolean exists = FileUtils.exists(downloadFile);
        if (exists) {
            CustomToast.showToast(this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            return;
        }
        if (entity.getCallbackId() > 0) {
            return;
        }

        int downloadId = HttpEntity.download(this, entity.getThumbnail(), LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name), entity.getTitle() + "." + entity.getExt(), 0, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                entity.setCallbackId(-1);
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                // Passes the saved file to FileUtils so it is added to system storage before the
                // success toast.
                FileUtils.addAndUpdate2SystemStorage(filePath);
                entity.setCallbackId(-1);
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            }

            @Override
            public void onCancel(int what) {
                entity.setCallbackId(-1);
            }

            @Override
            public void onPause(int what) {
            }

            @Override
            public void onResume(int what) {
            }
        });
        entity.setCallbackId(downloadId);
    }

    /**
     * Calls the adapter's playVideo with false first. If the player list has not been initialised,
     * the entry is played through playSingle. If it is already the current track, only the player
     * screen opens. A fileId of 0 or less never matches, so unsaved entries always go through
     * playSingle.
     */
    public void playSingleMusic(BaseMultiEntity entity) {
        if (entity instanceof SearchResultEntity) {
            SearchResultEntity resultEntity = (SearchResultEntity) entity;
            mSearchResultAdapter.playVideo(false);
            if (!playerService.getPlayList().hasInit()) {
                playSingle(resultEntity, this);
            } else {
                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == resultEntity.getFileId() && resultEntity.getFileId() > 0) {
                    IntentHelper.showMusicPlayer(this);
                } else {
                    playSingle(resultEntity, this);
                }
            }
        }
    }

    /**
     * Requests the next page once. It returns while a request is pending or when the last row is
     * not the load-more footer, and searchMore(true) puts the footer into its loading state. URL
     * searches follow nextPage for list URLs, or swap in the new nextPageToken; keyword searches
     * rebuild the URL with getMoreUrl.
     */
    public void loadMore() {
        if (loadMore) {
            return;
        }
        BaseMultiEntity baseMultiEntity = mList.get(mList.size() - 1);
        // 3: load-more footer item
        if (baseMultiEntity.getItemType() != 3) {
            return;
        }
        loadMore = true;
        mSearchResultAdapter.searchMore(true);
        if (StringUtil.isUrl(keyWord)) {
            if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                mSearchContent = searchResults.getNextPage();
                startSearch(mSearchContent);
            } else {
                // Any existing token parameter is removed before the new one is appended, e.g.
                // "u&token=abc&x=1" becomes "u&x=1&token=NEW".
                startSearch(mSearchContent.replaceAll("&token=[^&]*", "") + "&token=" + searchResults.getNextPageToken());
            }
        } else {
            // mSearchContent is updated here, and startSearch overwrites it again with the
            // normalised URL.
            mSearchContent = getMoreUrl(mSearchContent);
            L.e("moreUrl", mSearchContent);
            startSearch(mSearchContent);
        }
        DataTrace.dataTrace(this, "search_result_more_click", null);
    }

    /**
     * Applies only to special-search entries (cate_id 2 in the response), and no parse request is
     * made. The entity gets a local id from the counter if it has none, and the dialog opens with
     * the entity's own download location. Returns false for other entries so the caller continues
     * to the parse path.
     */
    public boolean DownloadInstagram(SearchResultEntity resultEntity) {
        if (!resultEntity.isSpecialSearch()) {
            return false;
        }
        resultEntity.getDownloadInfo();
        if (resultEntity.getCallbackId() <= 0) {
            int result = integer.incrementAndGet();
            resultEntity.setCallbackId(result);
        }
        singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
        singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadLocation(this), true);
        return true;
    }

    /**
     * Builds the next-page URL for the host detected in moreUrl. YouTube uses the saved
     * nextPageToken; the other three hosts append &page= with currentPage, e.g. page 2 for keyword
     * "rain" gives the host pattern filled with "rain" plus "&page=2". Any other host gets moreUrl
     * back unchanged.
     */
    private String getMoreUrl(String moreUrl) {
        if (StringUtil.isYoutube(moreUrl)) {
            String url = String.format(getResources().getString(R.string.youtube_search_url), keyWord) + "&token=" + searchResults.getNextPageToken();
            return url;
        } else if (StringUtil.isSoundClound(moreUrl)) {
            return String.format(getResources().getString(R.string.soundcloud_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(moreUrl)) {
            return String.format(getResources().getString(R.string.four_shared_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(moreUrl)) {
            return String.format(getResources().getString(R.string.jamendo_search_url), keyWord) + "&page=" + currentPage;
        }
        return moreUrl;
    }


    /**
     * Starts a parse and ties its id to the entity, to mParseCallbackId and to the single download
     * dialog. onParseRemoteResponse then finds the entity by that id and fills the dialog only if
     * it is still waiting for it. A null entity does nothing.
     */
    public void startParseUrl(SearchResultEntity entity) {
        if (entity == null) {
            return;
        }
        int callbackID = parse(entity.getUrl());
        mParseCallbackId = callbackID;
        entity.setCallbackId(callbackID);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    public void startParseUrl(String url) {
        int callbackID = parse(url);
        mParseCallbackId = callbackID;
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }


    /**
     * Builds minimal parse data (url, title, duration, thumbnail) for the playlist dialog. Entries
     * without a duration are rejected with a toast before the dialog opens.
     */
    public void addPlaylist(BaseMultiEntity entity) {
        if (!(entity instanceof SearchResultEntity)) {
            return;
        }
        SearchResultEntity resultEntity = (SearchResultEntity) entity;

        OriginParseData originParseData = new OriginParseData();
        OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
        infoBean.setTitle(resultEntity.getTitle());
        infoBean.setDuration(resultEntity.getDuration());
        infoBean.setThumbnail(resultEntity.getThumbnail());
        originParseData.setUrl(resultEntity.getUrl());
        originParseData.setInfo(infoBean);
        if (TextUtils.isEmpty(resultEntity.getDuration())) {
            CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
            return;
        }
        showBottomDialog(originParseData);
        DataTrace.dataTrace(this, "search_result_add_to_playlist", null);
    }

    /**
     * Queues a one-item batch download for the chosen entry or quality.
     *
     * @return true when the download was not started
     */
    public boolean batchDownload(View pop, Object data, OriginDownloadData values, String credit,
                                 ParabolaView mParabola, ViewGroup targetLayout, ViewGroup animLayout) {
        // A null selection shows a hint toast and reports the download as not started.
        if (data == null) {
            CustomToast.showToast(this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String finalBatchDownload;
        // A search entry is queued as music in the app's default quality. A chosen audio or video
        // row from parsed data uses its own format note, and its entity carries credit as the
        // download location. Every branch builds a one-element list for
        // LinkConfig.getBatchDownloadJson.
        if (data instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) data;
            // Entries whose response reported no audio are refused with a toast.
            if (!entity.isAudioExist()) {
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            } else {
                List<SearchResultEntity> list = new ArrayList<>();
                list.add(entity);
                String downloadFile = entity.getUrl();
                finalBatchDownload = LinkConfig.getBatchDownloadJson(this, list, "music", LinkApplication.getApplication().getDefaultQuality());
            }
        }
        else if (data instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean sizeBean = (OriginDownloadData.DataBean.AudiosBean) data;
            OriginDownloadData.DataBean.InfoBean infoBean = values.getData().getInfo();
            List<SearchResultEntity> list = new ArrayList<>();
            SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), values.getSourceUrl(), infoBean.getDuration());
            entity.setDownloadLocation(credit);
            list.add(entity);
            String downloadFile = entity.getUrl();
            finalBatchDownload = LinkConfig.getBatchDownloadJson(this, list, "music", sizeBean.getFormatNote());
        } else if (data instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean sizeBean = (OriginDownloadData.DataBean.VideosBean) data;
            OriginDownloadData.DataBean.InfoBean infoBean = values.getData().getInfo();
            List<SearchResultEntity> list = new ArrayList<>();
            SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), values.getSourceUrl(), infoBean.getDuration());
            entity.setDownloadLocation(credit);
            list.add(entity);
            String downloadFile = entity.getUrl();
            finalBatchDownload = LinkConfig.getBatchDownloadJson(this, list, "video", sizeBean.getFormatNote());
        } else {
            // Any other data type leaves the JSON null and goes on to the limit check.
            finalBatchDownload = null;
        }
        // downloadLimit returning true means the download is blocked, and the method reports true.
        // When allowed, the parabola flies to the title's download icon over 600 ms if no target
        // layout was given, otherwise between the given layouts over 400 ms.
        if (!downloadLimit(finalBatchDownload, values.getSourceUrl(), true)) {
            if (targetLayout == null) {
                L.e("startParabola", "startParabola");
                mParabola.startParabola(SearchResultActivity.this, mParabola.createAnimLayout(SearchResultActivity.this), mTitle.getDownload(), 600);
            } else {
                mParabola.startParabola(SearchResultActivity.this, animLayout, targetLayout, 400);
            }
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToDownloadGuard();
                    // Sent 400 ms after the animation starts, event 20007 carries the one-item
                    // batch JSON.
                    EventBusManager.sendEvent(new EventBase<>(20007, finalBatchDownload));
                    // The one-time quality tip is skipped while the list is moving, and the popup
                    // keeps it pending for a later download.
                    if (scrolling) {
                        return;
                    }
                    // The quality tip shows only until it is first dismissed, because dismissal
                    // stores SETTING_QUALITY_TIP.
                    if (pop != null && TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SETTING_QUALITY_TIP"))) {
                        CustomPopTip tipDialog = new CustomPopTip(SearchResultActivity.this, pop);

                        tipDialog.setBubbleBgColor(getResources().getColor(R.color.color_ffdf25)).
                                setTip(getResources().getString(R.string.change_quality_tip)).setTipColor(getResources().getColor(android.R.color.black)).setListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                SharedPreferencesUtils.setKey(SearchResultActivity.this, "SETTING_QUALITY_TIP", "SETTING_QUALITY_TIP");
                            }
                        }).showCustomPopTip();
                    }
                }
            }, 400);
            return false;
        } else {
            return true;
        }

    }


    /**
     * Toggles an entity in the batch selection. A pick from a different host than the first
     * selected entry drops the old selection first. Non-Pro users may hold only one flagged entry,
     * so picking a second new one opens the upgrade dialog and changes nothing.
     */
    public void add2BatchDownload(BaseMultiEntity entity, ParabolaView mParabola) {
        if (!(entity instanceof SearchResultEntity)) {
            return;
        }

        SearchResultEntity entity1 = (SearchResultEntity) entity;

        if (!selectDownloadList.isEmpty()) {
            SearchResultEntity resultEntity = selectDownloadList.get(0);
            // The selection is kept when both URLs are YouTube, both are SoundCloud, or the
            // domains are equal; any other pair clears it.
            if ((StringUtil.isYoutube(entity1.getUrl()) && StringUtil.isYoutube(resultEntity.getUrl())) ||
                    (StringUtil.isSoundClound(entity1.getUrl()) && StringUtil.isSoundClound(resultEntity.getUrl())) ||
                    StringUtil.getDomain(entity1.getUrl()).equals(StringUtil.getDomain(resultEntity.getUrl()))) {
            } else {
                selectDownloadList.clear();
                clearSelectDownloadCache();
            }
        }

        int selectDataNum = getSelectDataNum(selectDownloadList);
        // For example, a non-Pro user with one flagged entry who taps another unflagged entry gets
        // 1 + 1 = 2 > 1, so the upgrade dialog opens. Tapping an already flagged entry to deselect
        // it is never blocked.
        if (!LinkApplication.getApplication().isPro() && !entity1.isBatchFlag() && (selectDataNum + 1) > 1) {
            if (!upgradeProDialog.isShowing()) {
                upgradeProDialog.showUpgradeProDialog();
            }
            return;
        }
        boolean batchFlag = !entity1.isBatchFlag();
        entity1.setBatchFlag(batchFlag);

        if (batchFlag) {
            selectDownloadList.add(entity1);
            // Before the first pick has finished, the old bottom download layout is hidden and the
            // float menu shown directly. The clear button only appears for the instagram and other
            // platform strings.
            if (!parabolaFlag) {
                mShadowLayout.setVisibility(View.GONE);
                mLlDownload.setVisibility(View.GONE);
                floatMenu.show();
                mIvClearBatch.setVisibility(StringUtil.isPlatform(mSearchContent, "instagram") || StringUtil.isPlatform(mSearchContent, "erome") ? View.VISIBLE : View.GONE);
            }
            updateBatchDownloadRecord();
        } else {
            selectDownloadList.remove(entity1);
        }

        // After the first pick the status refresh runs at once; the first pick sets parabolaFlag
        // after a 50 ms delay.
        if (parabolaFlag) {
            add2BatchDownload(mParabola, batchFlag);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parabolaFlag = true;
                    add2BatchDownload(mParabola, batchFlag);
                }
            }, 50);
        }
    }

    private void clearSelectDownloadCache() {
        // Walks the cached JSON of every source except currentSite, parsing each one and clearing
        // the batch flag on its items.
        Map<Integer, String> caches = mFilterWindow.getCaches();
        for (Map.Entry<Integer, String> entry : caches.entrySet()) {
            if (entry.getKey() == currentSite) {
                continue;
            }
            SearchResults searchResults = GsonUtils.jsonToObject(entry.getValue(), SearchResults.class);
            List<SearchResultEntity> items = searchResults.getItems();
            for (SearchResultEntity searchResultEntity : items) {
                searchResultEntity.setBatchFlag(false);
            }
        }
    }

    /**
     * Refreshes the float menu counter and redraws every list row.
     */
    public void add2BatchDownload(ParabolaView mParabola, boolean batchFlag) {
        notifyBatchDownloadStatus();
        notifySearchResultAdapter();
    }


    /**
     * Creates the single download dialog once and wires its callbacks. Submit args are positional:
     * quality bean, location, data (OriginDownloadData or SearchResultEntity), batch flag, credit,
     * parabola view, target layout, animation layout, then an optional ninth string. A lone
     * BroadcastEntity argument is a banner click instead.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                boolean result = false;
                Object object = args[0];
                // A banner tap inside the dialog arrives as a single BroadcastEntity and is
                // handled before any positional cast.
                if (args.length == 1 && object instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) args[0], "");
                    return;
                }
                Object downloadQualityBean = args[0];
                Object downloadLocation = args[1];
                Object values = args[2];
                boolean batch = (Boolean) args[3];

                Object credit = args[4];
                ParabolaView mParabola = (ParabolaView) args[5];
                RelativeLayout targetLayout = (RelativeLayout) args[6];
                ViewGroup animLayout = (ViewGroup) args[7];

                boolean isOriginData = values instanceof OriginDownloadData;
                if (isOriginData) {

                    OriginDownloadData originDownloadData = (OriginDownloadData) values;

                    OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();

                    // The batch flag sends the chosen quality through batchDownload as a one-item
                    // batch.
                    if (batch) {
                        result = batchDownload(null, downloadQualityBean, originDownloadData, (String) downloadLocation, mParabola, targetLayout, animLayout);
                    } else {

                        // A single download without a chosen quality shows a hint and keeps the
                        // dialog open.
                        if (downloadQualityBean == null) {
                            CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else {
                            String extension = "";

                            if (downloadQualityBean instanceof OriginDownloadData.DataBean.VideosBean) {
                                extension = ((OriginDownloadData.DataBean.VideosBean) downloadQualityBean).getFormatNote() + "." + ((OriginDownloadData.DataBean.VideosBean) downloadQualityBean).getUrl();
                            } else if (downloadQualityBean instanceof OriginDownloadData.DataBean.AudiosBean) {
                                extension = ((OriginDownloadData.DataBean.AudiosBean) downloadQualityBean).getFormatNote() + "." + ((OriginDownloadData.DataBean.AudiosBean) downloadQualityBean).getUrl();
                            }

                            String result2 = null;
                            // The ninth argument is optional and goes to getDownloadJson as its
                            // third parameter; otherwise null is passed.
                            if (args.length >= 9) {
                                result2 = (String) args[8];
                            }
                            String json = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(), infoBean, result2, downloadQualityBean, (String) downloadLocation, (String) credit, originDownloadData.getData().getMeta());
                            // When the limit allows it, the parabola runs for 600 ms, and 400 ms
                            // after it starts event 20005 carries the single-download JSON.
                            if (!downloadLimit(json, originDownloadData.getSourceUrl(), false)) {
                                mParabola.startParabola(SearchResultActivity.this, animLayout, targetLayout, 600);
                                
                                String finalJson = json;
                                getBaseHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<>(20005, finalJson));
                                        showToDownloadGuard();
                                    }
                                }, 400);
                            } else {
                                result = true;
                            }

                        }

                    }
                } else if (values instanceof SearchResultEntity) {
                    SearchResultEntity item = (SearchResultEntity) values;
                    // For a SearchResultEntity only the batch flag leads anywhere; a non-batch
                    // submit falls through to the dismissal below.
                    if (batch) {
                        if (downloadQualityBean == null) {
                            CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else {
                            String extension = "";

                            if (downloadQualityBean instanceof OriginDownloadData.DataBean.VideosBean) {
                                extension = ((OriginDownloadData.DataBean.VideosBean) downloadQualityBean).getFormatNote() + "." + ((OriginDownloadData.DataBean.VideosBean) downloadQualityBean).getUrl();
                            } else if (downloadQualityBean instanceof OriginDownloadData.DataBean.AudiosBean) {
                                extension = ((OriginDownloadData.DataBean.AudiosBean) downloadQualityBean).getFormatNote() + "." + ((OriginDownloadData.DataBean.AudiosBean) downloadQualityBean).getUrl();
                            }

                            String json = LinkConfig.getDownloadJson(item.getUrl(), item.getFileName(), item.getDuration(), item.getThumbnail(), downloadQualityBean, (String) downloadLocation, (String) credit);
                            if (!downloadLimit(json, item.getUrl(), false)) {
                                mParabola.startParabola(SearchResultActivity.this, animLayout, targetLayout, 600);
                                SearchResultActivity.this.getBaseHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<>(20005, json));
                                        showToDownloadGuard();
                                    }
                                }, 400);
                            } else {
                                result = true;
                            }
                        }
                    }
                }

                // The dialog closes 800 ms later, after the 400 ms event and most of the
                // animation. A blocked download sets result to true and keeps the dialog open, as
                // do the early returns above.
                if (!result) {
                    SearchResultActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 800);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // The dialog reports storage-location changes back through onResetLocation.
        singleDownloadDialog.setListener(this);
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object o = adapter.getData().get(position);
                selectPosition = position;
                selectObj = o;
                // The choice is also remembered so event 40002 can apply it again later.
                setSelectData(position, o);
            }
        });

    }

    /**
     * Creates the batch dialog once. Submit checks the limit for non-Pro users, animates, calls
     * startBatchDownload and closes the dialog after 600 ms. Cancel asks whether to clear the
     * selection.
     */
    private void initBacthDialog() {
        if (batchDownloadDialog == null) {
            batchDownloadDialog = new BatchDownloadDialog(this);
        }
        batchDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                ParabolaView mParabola = (ParabolaView) args[0];
                RelativeLayout targetLayout = (RelativeLayout) args[1];
                ViewGroup animLayout = (ViewGroup) args[2];

                if (!LinkApplication.getApplication().isPro()) {
                    // The limit check uses the same JSON that startBatchDownload would send, built
                    // without starting any photo downloads, and the first selected URL.
                    String str = getBatchDownloadData();
                    SearchResultEntity searchResultEntity = selectDownloadList.get(0);
                    if (downloadLimit(str, searchResultEntity.getUrl(), true)) {
                        return;
                    }
                }
                DataTrace.dataTrace(SearchResultActivity.this, "search_result_batch_download", null);
                mParabola.startParabola2(SearchResultActivity.this, animLayout, targetLayout, 600, R.drawable.parabola);
                startBatchDownload();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        batchDownloadDialog.dismiss();
                    }
                }, 600);


            }

            @Override
            public void onCancel() {
                showClearBatch();
            }
        });
        batchDownloadDialog.initBatchDialog();
        batchDownloadDialog.initRv(selectDownloadList);
        batchDownloadDialog.setBatchListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Deleting a row unflags the matching list row (found with indexOf, so
                    // equality decides), removes it from the selection, refreshes everything and
                    // persists. An empty selection closes the dialog; otherwise it is shown again
                    // so the task count updates.
                    case R.id.delete:
                        Object o = adapter.getData().get(position);
                        if (o instanceof SearchResultEntity) {
                            int find = mList.indexOf(o);
                            if (find != -1) {
                                SearchResultEntity resultEntity = (SearchResultEntity) mList.get(find);
                                resultEntity.setBatchFlag(false);
                                notifySearchResultAdapter();
                            }
                            selectDownloadList.remove(o);
                            adapter.notifyDataSetChanged();
                            notifyBatchDownloadStatus();
                            updateBatchDownloadRecord();
                        }
                        if (selectDownloadList.isEmpty()) {
                            batchDownloadDialog.dismiss();
                        } else {
                            showBatchDialog();
                        }
                        break;
                }
            }
        });

    }

    private void initUpgradeProDialog() {
        if (upgradeProDialog == null) {
            upgradeProDialog = new UpgradeProDialog(this);
        }
        // Upgrade taps are tracked and open the price page built from the buy_url resource with
        // source code 2.
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                DataTrace.dataTrace(SearchResultActivity.this, "search_dl_batch_upgrade", null);
                LinkApplication application = LinkApplication.getApplication();
                String url = application.makeEntireUrl(R.string.buy_url);
                IntentHelper.toPriceSchema(SearchResultActivity.this, url, "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * For instagram searches, getSelectVideoData starts the bit-4 file downloads itself and
     * returns the remaining entries, which go out as event 20008 with an instagram-specific JSON;
     * if none remain, the saved toast shows. Other hosts send one JSON for the whole selection
     * with the dialog's type and quality as event 20007. Both paths clear the selection and
     * persist it as empty.
     */
    public void startBatchDownload() {
        if (StringUtil.isPlatform(mSearchContent, "instagram")) {
            List<SearchResultEntity> list = getSelectVideoData(selectDownloadList, true);
            if (!list.isEmpty()) {
                String data = LinkConfig.getBatchDownloadJson4Instagram(this, list);
                EventBusManager.sendEvent(new EventBase<>(20008, data));
            } else {
                CustomToast.showToast(this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            }
            // count is reset here right after the photo downloads start, so the first of their
            // finish callbacks sees 0 and shows the toast.
            clearBatchStatus();
        } else {
            String data = LinkConfig.getBatchDownloadJson(this, selectDownloadList, batchDownloadDialog.getType(), batchDownloadDialog.getQuality());
            EventBusManager.sendEvent(new EventBase<>(20007, data));
            clearBatchStatus();
        }
        updateBatchDownloadRecord();
    }

    /**
     * Returns the flagged entries to queue. With flag true, each flagged bit-4 entry is instead
     * downloaded on the spot and left out; with flag false every flagged entry is returned and
     * nothing downloads. Unflagged entries are always skipped.
     */
    private List<SearchResultEntity> getSelectVideoData(List<SearchResultEntity> selectDownloadList, boolean flag) {
        List<SearchResultEntity> list = new ArrayList<>();
        for (SearchResultEntity entity : selectDownloadList) {
            if (entity.isBatchFlag()) {
                if (entity.getBit() == 4 && flag) {
                    HttpEntity.download(this, entity.getThumbnail(), LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name), entity.getTitle() + "." + entity.getExt(), 0, new DownloadListener() {
                        @Override
                        public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {

                        }

                        @Override
                        public void onDownloadError(int what, Exception exception) {

                        }

                        @Override
                        public void onProgress(int what, int progress, long fileCount) {

                        }

                        @Override
                        public void onFinish(int what, String filePath) {
                            FileUtils.addAndUpdate2SystemStorage(filePath);
                            // Only the first finished file in a batch shows the toast; later ones
                            // only raise count.
                            if (count < 1) {
                                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
                            }
                            SearchResultActivity.this.count++;
                        }

                        @Override
                        public void onCancel(int what) {

                        }

                        @Override
                        public void onPause(int what) {

                        }

                        @Override
                        public void onResume(int what) {

                        }
                    });
                } else {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    public void setSelectData(int position, Object data) {
        // Positions 0 and below, null data and a hidden dialog are all ignored.
        if (position <= 0) {
            return;
        }
        if (data == null) {
            return;
        }
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        singleDownloadDialog.selectData(position, data);
    }

    /**
     * Restores the data layout if the login prompt replaced it, hides the list and header, shows
     * the spinner and clears the search script-error flag so the next retry searches again.
     */
    private void showLoading() {
        if (mLlIns.getVisibility() == View.VISIBLE) {
            mLlIns.setVisibility(View.GONE);
            mLlData.setVisibility(View.VISIBLE);
        }
        mRlTop.setVisibility(View.GONE);
        mRv.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showLoading();
        mLoading.initRetryText();
        searchScriptError = false;
    }

    private void showNoData() {
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        // The hint mentions URLs or keywords depending on whether the last input was a URL.
        String scond = StringUtil.isUrl(keyWord) ? getResources().getString(R.string.try_different_url) : getResources().getString(R.string.try_different_keywords);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                LinkApplication application = LinkApplication.getApplication();
                String url = application.makeEntireUrl(R.string.me_help_url);
                IntentHelper.toHelpCenter(SearchResultActivity.this, url, getResources().getString(R.string.me_help_center));
            }
        };

        // The last 11 characters of the hint become an underlined link to the help center; for
        // example, a 40-character hint underlines characters 29 to 39.
        mLoading.showSecondTip(StringUtil.getUnderLineSpannable(span, scond, scond.length() - 11, scond.length()));
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);

        mLoading.setMovementMethod();
    }

    /**
     * Empty view for search error 20002; it always uses the keyword hint and otherwise matches
     * showNoData.
     */
    private void showNoDataScriptError() {
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        String scond = getResources().getString(R.string.try_different_keywords);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                LinkApplication application = LinkApplication.getApplication();
                String url = application.makeEntireUrl(R.string.me_help_url);
                IntentHelper.toHelpCenter(SearchResultActivity.this, url, getResources().getString(R.string.me_help_center));
            }
        };

        mLoading.showSecondTip(StringUtil.getUnderLineSpannable(span, scond, scond.length() - 11, scond.length()));
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    protected void showScriptError() {
        // The flag makes the retry button open the script dialog instead of searching again.
        searchScriptError = true;
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showFailed();
        mLoading.setErrorTip(getResources().getString(R.string.try_script_error));
        mLoading.setRetryText(getResources().getString(R.string.fix_it));
        mLoading.showThirdTip();
        mLoading.showErrorBg(R.drawable.hint_no_search_data);
    }

    protected void showNetWorkError() {
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showFailed();
        mLoading.showFirstTip(getResources().getString(R.string.network_error));
        mLoading.showSecondTip(getResources().getString(R.string.please_check_your_network));
        mLoading.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * Shows the list and header and hides the spinner. The filter is hidden for URL searches,
     * batch mode is enabled only with more than two rows (e.g. the title row plus two results),
     * and the footer leaves its loading state.
     */
    private void showDataComplete() {
        mRlTop.setVisibility(View.VISIBLE);
        mRv.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);

        if (type == SEARCH_TYPE_URL) {
            mTvFilter.setVisibility(View.GONE);
        } else {
            mTvFilter.setVisibility(View.VISIBLE);
        }
        mSearchResultAdapter.setBatch(mList.size() > 2);
        mSearchResultAdapter.searchMore(false);
    }

    /**
     * Handles a source choice. The label is updated and, if the old source has a cache, that cache
     * is rewritten from the rows on screen. Then the site and page switch, and the new source is
     * either searched afresh or rebuilt from its cached JSON without any network request.
     */
    private void initFilter() {
        mFilterWindow = new SearchFilterPopWindow(this, mTvFilter);
        mFilterWindow.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object object) {
                switch (position) {
                    case 0:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_youtube)));
                        break;
                    case 1:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_soundcloud)));
                        break;
                    case 2:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_archieve)));
                        break;
                    case 3:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_jamendo)));
                        break;
                    case 4:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_4shared)));
                        break;

                }
                // currentSite still names the old source here; it changes only after the cache has
                // been saved.
                String cache = mFilterWindow.getCache(currentSite);
                //保存当前页面和下一页的数据
                if (!TextUtils.isEmpty(cache)) {
                    batchDownloadList.clear();
                    SearchResults searchResults = new SearchResults();
                    List<SearchResultEntity> list = getSearchResultCurrentList(mList);
                    batchDownloadList.addAll(list);
                    setSearchData(searchResults);
                }

                // The site must switch before the page and cache for the new source are read
                // below.
                currentSite = position;
                currentPage = mFilterWindow.getPage(currentSite);
                mSearchResultAdapter.initPlayer();
                cache = mFilterWindow.getCache(currentSite);
                // The popup passes the new source's URL pattern as its item object.
                mFormatUrl = (String) object;
                loadMore = false;
                if (TextUtils.isEmpty(cache)) {
                    initAndSearch(mFormatUrl, keyWord, true);
                } else {
                    clearData();
                    searchResults = GsonUtils.jsonToObject(cache, SearchResults.class);
                    // Pointing mSearchContent at the next page lets loadMore continue from where
                    // the cached pages stopped.
                    mSearchContent = getMoreUrl(mFormatUrl);
                    // 4: title item, 3: load-more footer item
                    if (mSearchResultAdapter.getIndex(4) == -1) {
                        mList.add(0, new BaseMultiEntity(4));
                    }
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    boolean noMore = mList.get(mList.size() - 1).getItemType() == 3;
                    // The footer is added when any one of is_next_page, nextPageToken or nextPage
                    // signals more; e.g. is_next_page false with token "x" still adds it, unless
                    // the last row is already the footer.
                    if (!(!searchResults.isIs_next_page() && TextUtils.isEmpty(searchResults.getNextPageToken()) && TextUtils.isEmpty(searchResults.getNextPage()))) {
                        if (!noMore) {
                            mList.add(new BaseMultiEntity(3));
                        }
                    }
                    getBanner();
                    int videoIndex = mSearchResultAdapter.getIndex(4);
                    mSearchResultAdapter.setVideoIndex(videoIndex);
                    showDataComplete();
                }
            }
        });
    }

    /**
     * Jumps to the first row and resets the scroll tracking the listener uses.
     */
    private void toTop() {
        mRv.scrollToPosition(0);
        mScrollHeight = 0;
        mToTop.setVisibility(View.GONE);
    }

    private void initBottomDialog(Activity activity) {

        // Created once; init runs on every call.
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(activity);
        }
        bottomPlayListDialog.init();
    }

    public void showBottomDialog(Object entity) {
        DataTrace.dataTrace(this, "add_to_playlist_online", null);
        // A second request while the dialog is open is ignored.
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(entity);
        }
    }


    @Override
    protected void showDownloadNum(int count) {
        super.showDownloadNum(count);
        mTitle.showUnReadMsg(count);
    }

    /**
     * Shows the count of library items with argument 0 on the title badge; any database exception
     * is only logged.
     */
    private void getDownloadCount() {
        try {
            mTitle.showSearchButton(false);
            int msg = DataBaseManager.Instance(this).countLibraryItem(0);
            mTitle.showUnReadMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty request does nothing. Otherwise the trimmed key is saved to the search history,
     * searchWord and startSearch run, and hideAssociate is called.
     */
    private void searchKeyOrUrl(String key, String search) {
        if (!TextUtils.isEmpty(search)) {
            RecordsDao.getInstance(this, "search").addRecords(key.trim(), "", "", "search");
            searchWord(search.trim());
            startSearch(search);
            hideAssociate();
        }
    }

    /**
     * Normalises the URL before sending. TikTok URLs are rewritten, and the BelriTra markers are
     * appended at most once each. The list marker is a one-shot flag cleared after use.
     * mSearchContent is set to the final URL because onSearchResponse compares against it.
     */
    public void startSearch(String url) {
        try {
            mSearchUrl = url.trim();

            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }

            if (StringUtil.belriTraSearch(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1")) {
                mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
            }

            if (belritraList) {
                if (StringUtil.belriTraSearch(mSearchUrl) && !mSearchUrl.contains("&BelriTraList=1")) {
                    mSearchUrl = mSearchUrl.concat("&BelriTraList=1");
                }
                belritraList = false;
            }

            mSearchContent = mSearchUrl;
            URLDecoder.decode(mSearchContent, "utf-8");
            L.e("startSearch", mSearchUrl + ",");
            // Keeping the returned id is what lets onSearchResponse discard responses from earlier
            // requests.
            mSearchCallbackId = search(mSearchUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches any cookies stored for the URL and returns the engine's callback id for the trimmed
     * URL.
     */
    public int search(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        L.e("search", "hasCookies=" + !TextUtils.isEmpty(cookies));
        int search = LinkMobileUtil.get().search(url.trim(), cookies);
        L.e("search", search + "," + "\t" + url.trim());
        return search;
    }

    /**
     * Same cookie lookup as search, but starts a parse of one item; the result arrives in
     * onParseRemoteResponse with the returned id.
     */
    public int parse(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        int parse = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookies);
        L.e("parseUrl", parse + "," + "\t" + url.trim());
        return parse;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    public void hideInput() {
        KeyBoardHelper.hideSoftInput(mTitle.getEdit_search());
    }

    @Event(R.id.tv_filter)
    private void showFilter(View view) {
        KeyBoardHelper.hideSoftInput(mTitle.getEdit_search());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFilterWindow.show();
                mTitle.getEdit_search().clearFocus();
            }
        }, 200);
    }

    @Override
    public void onTitleLeft() {
    }

    @Event(R.id.login)
    private void toDiscoverLogin(View view) {
        jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", keyWord).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
    }

    @Override
    public void onTitleRight(int id) {

        // Id 3 opens the library and id 4 the music player. The to-download guard is stored and
        // shown only once, and only after the search download guard has been seen.
        switch (id) {
            case 3:
                IntentHelper.toLibrary(this);

                if (SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_DOWNLOAD_GUARD").equals("SEARCH_RESULT_DOWNLOAD_GUARD")) {
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD"))) {
                        SharedPreferencesUtils.setKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD", "SEARCH_RESULT_TO_DOWNLOAD_GUARD");
                        showToDownloadGuard();
                    }
                }
                break;
            case 4:
                IntentHelper.showMusicPlayer(this);
                break;
        }
        hideAssociate();
    }

    @Event(value = R.id.ll_play_all)
    private void playAll(View view) {
        playAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When BatchDownloadActivity returns OK with EXTRA_BATCH_DOWNLOAD true, the parabola flies
        // to the title's download icon.
        if (requestCode == request_batch_download && resultCode == RESULT_OK) {
            boolean downloading = data.getBooleanExtra("EXTRA_BATCH_DOWNLOAD", false);
            if (downloading) {
                mParabola.startParabola(SearchResultActivity.this, mParabola.createAnimLayout(SearchResultActivity.this), mTitle.getDownload());
            }
        }
    }

    public static final int request_batch_download = 1000;

    @Event(value = R.id.ll_download)
    private void toBatchDownload(View view) {
        // The result list is handed over through a static JSON field rather than an intent extra;
        // only the current URL goes in the intent.
        ApiConstant.batchDownload_data = GsonUtils.jsonToString(batchDownloadList);
        jump4Result(IntentHelper.dispatch(this, BatchDownloadActivity.class).putExtra("EXTRA_URL", mSearchContent), request_batch_download, R.anim.slide_bottom_in, R.anim.slide_top_out);
        DataTrace.dataTrace(SearchResultActivity.this, "search_result_batch_download_click", null);
    }

    @Event(value = R.id.iv_cancel_batch)
    private void cancelBatchDownload(View view) {
        showClearBatch();
    }

    /**
     * On confirm, the selection is cleared, persisted as empty and the batch dialog closed; cancel
     * keeps everything.
     */
    private void showClearBatch() {
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(this);
        dialog.showDialog(getResources().getString(R.string.are_you_sure), getResources().getString(R.string.cancel2), getResources().getString(R.string.clear));
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                clearBatchStatus();
                updateBatchDownloadRecord();
                dimissBatchDownloadDialog();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void dimissBatchDownloadDialog() {
        if (batchDownloadDialog.isShowing()) {
            batchDownloadDialog.dismiss();
        }
    }

    @Override
    protected void reSearch() {
        super.reSearch();
        // Runs again with mSearchContent, the last requested URL, rather than the typed keyword.
        enterKeyWord2Search(mSearchContent);
    }

    /**
     * Clears the selection, the photo counter and every row flag, then refreshes the float menu;
     * callers persist the empty selection themselves.
     */
    public void clearBatchStatus() {
        selectDownloadList.clear();
        count = 0;
        mSearchResultAdapter.setAllBatchSelect(false);
        notifyBatchDownloadStatus();
    }

    @Event(value = R.id.ll_download2)
    private void showBatchDialog(View view) {
        SearchResultEntity entity = selectDownloadList.get(0);
        if (StringUtil.isPlatform(entity.getUrl(), "instagram") || StringUtil.isPlatform(entity.getUrl(), "erome")) {
            if (!LinkApplication.getApplication().isPro() && downloadLimit(entity, entity.getUrl(), true)) {
                return;
            }
            mParabola.startParabola2(SearchResultActivity.this, mParabola.createAnimLayout(SearchResultActivity.this), mTitle.getDownload(), 800, R.drawable.parabola);
            startBatchDownload();
        } else {
            if (batchDownloadDialog != null) {
                showBatchDialog();
            }
        }
    }

    private void showBatchDialog() {
        if (selectDownloadList.size() > 0) {
            // The label pluralises by count, e.g. "1 task" or "3 tasks".
            String msg = selectDownloadList.size() + " " + (selectDownloadList.size() > 1 ? "tasks" : "task");

            SearchResultEntity entity = selectDownloadList.get(0);
            L.e("domain", StringUtil.getDomain(entity.getUrl()));
            batchDownloadDialog.showBatchDownload(msg, entity.getUrl(), selectDownloadList);
        }
    }

    @Event(value = R.id.iv_close_ad)
    private void closeAd(View view) {
        showRemoveAdDiaolg("search_result_");
    }

    @Event(value = R.id.rl_banner2)
    private void toDownloadBanner(View view) {
        bannerClick(broadcastEntity, "search_result_");
    }


    @Override
    public void onSearchResponse(int callbackId, int code, String json) {
        if (mSearchCallbackId != callbackId) {
            return;
        }
        if (!StringUtil.isPlatform(mSearchUrl, "tiktok") && !mSearchUrl.equals(mSearchContent)) {
            return;
        }
        L.e(getClass().getSimpleName() + "-->onSearchResponse", "" + json);
        showData(json);
        autoParseDownload();
    }


    @Override
    public void onParseRemoteResponse(int callbackId, int code, String json) {
        if (mParseCallbackId == -1) {
            return;
        }
        SearchResultEntity entity = getByCallBackId(callbackId);
        if (entity == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("code")) {
                JSONObject object = jsonObject.getJSONObject("code");
                String cause = object.optString("error");
                // Error 20002 marks a parse script error. It is shown in the dialog only when the
                // dialog is not already showing and the activity is not finishing.
                if (cause.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing()) {
                        if (!isFinishing()) {
                            singleDownloadDialog.showScriptError();
                        }
                    }
                    return;
                }
            }
            OriginDownloadData origin = GsonUtils.jsonToObject(json, OriginDownloadData.class);
            // Parsed data is stored on the entity, so a later download tap can skip the request.
            entity.setDownloadData(origin);
            origin.setSourceUrl(entity.getUrl());

            // A response for the inline player's pending parse fills the player and the float; any
            // other response fills the dialog, but only if the dialog is still waiting on this id.
            if (mSearchResultAdapter.getParseId() != -1 && mSearchResultAdapter.getParseId() == callbackId) {
                origin.getData().setDefaultVideo();
                origin.getData().setDefaultAudio();
                String url;
                boolean isMusic;
                if (origin.getData().getDefaultVideo() == null) {
                    // Audio-only results play their audio URL.
                    url = origin.getData().getDefaultAudio().getUrl();
                } else {
                    url = origin.getData().getDefaultVideo().getUrl();
                }
                isMusic = origin.getData().getDefaultVideo() == null;
                mSearchResultAdapter.setVideoInfo(url, origin.getData().getInfo().getTitle(), origin.getData().getInfo().getThumbnail(), isMusic);

                sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS", url + "," + origin.getData().getInfo().getTitle() + "," + origin.getData().getInfo().getThumbnail() + "," + isMusic));
                setVideoInfo = true;
                // Resetting the adapter's parse id ends the inline request, so a later response
                // for this id takes the dialog branch.
                mSearchResultAdapter.setParseId(-1);
            } else {
                if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == callbackId) {
                    singleDownloadDialog.loadData(entity, origin, false);
                }

                // Any dialog-bound response ends a pending auto-parse.
                parseDownload = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or missing default streams show the inline player's failure state,
            // but only while an inline parse is pending; retry then goes through
            // onFailedClickListener.
            if (mSearchResultAdapter.getParseId() != -1) {
                if (mSearchResultAdapter.isVideoShow() && mSearchResultAdapter.getLoadingView() != null) {
                    mSearchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                    mSearchResultAdapter.getLoadingView().showFailed();
                }
            }

        }
    }


    /**
     * Linear scan of adapter rows returning the first entity with the id; -1 and unknown ids give
     * null.
     */
    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1) {
            return null;
        }
        List<BaseMultiEntity> data = mSearchResultAdapter.getData();
        for (BaseMultiEntity entity : data) {
            if (entity instanceof SearchResultEntity) {
                SearchResultEntity resultEntity = (SearchResultEntity) entity;
                if (resultEntity.getCallbackId() == callbackId) {
                    return resultEntity;
                }
            }
        }
        return null;
    }

    /**
     * Turns a search response into rows. Error 20002 shows the script-error empty view. Error
     * 10003 with a redirect_url, for facebook.com or YouTube requests, opens the browser screen on
     * that URL. A data object is appended as one page, and loadMore is cleared at the end on every
     * path.
     */
    private void showData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("code")) {
                JSONObject codeObject = object.getJSONObject("code");
                String error = codeObject.optString("error");
                if (error.equalsIgnoreCase("20002")) {
                    showNoDataScriptError();
                    return;
                }
                if (error.equalsIgnoreCase("10003")) {
                    if (codeObject.has("redirect_url") && StringUtil.isPlatform(mSearchContent, "facebook.com")) {
                        String redirect_url = codeObject.getString("redirect_url");
                        jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", redirect_url).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
                        return;
                    } else if (codeObject.has("redirect_url") && (StringUtil.isPlatform(mSearchContent, "youtube.com") || StringUtil.isPlatform(mSearchContent, "youtu.be"))) {
                        String redirect_url = codeObject.getString("redirect_url");
                        jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", redirect_url).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
                        return;
                    }
                }
            }
            if (object.has("data")) {
                String data = object.getString("data");
                // This empty holder is what setSearchData fills and serialises into the per-source
                // cache.
                SearchResults searchResults = new SearchResults();
                if (clear) {
                    clearData();
                    clear = false;
                }
                this.searchResults = GsonUtils.jsonToObject(data, SearchResults.class);
                // 3: load-more footer item, 4: title item, 2: result item
                int loadMorePosition = mSearchResultAdapter.getIndex(3);
                Log.d("SearchResultActivity", "showData: "+loadMorePosition);
                // The old footer is removed so the new page lands before it; it is added back
                // below only if another page exists.
                if (loadMorePosition != -1) {
                    mList.remove(loadMorePosition);
                }

                // An empty page shows the empty view only when no rows exist at all; otherwise the
                // list is refreshed without the footer. The cache is still updated.
                if (this.searchResults == null || this.searchResults.getItems() == null || this.searchResults.getItems().isEmpty()) {
                    if (mSearchResultAdapter.getData().isEmpty()) {
                        showNoData();
                    } else {
                        mSearchResultAdapter.notifyDataSetChanged();
                    }
                    setSearchData(searchResults);
                    return;
                }

                // The title row is added once, at the top, the first time results exist.
                if (mSearchResultAdapter.getIndex(4) == -1) {
                    mList.add(0, new BaseMultiEntity(4));
                }
                setExists(this.searchResults.getItems(), this.searchResults.audioExists(), this.searchResults.videoExists());
                // Every new item gets type 2 so the adapter renders it as a result row.
                setSearchResultType(this.searchResults.getItems(), 2);
                // Matching library file ids let play-state lookups by fileId find these rows.
                setSearchResultFileId(this.searchResults.getItems());


                mList.addAll(this.searchResults.getItems());
                batchDownloadList.addAll(this.searchResults.getItems());
                setSearchData(searchResults);

                // Because the old footer was removed above, the last row is normally a result
                // here. A new footer is added, and currentPage incremented, when any of
                // is_next_page, nextPageToken or nextPage signals more.
                boolean noMore = mList.get(mList.size() - 1).getItemType() == 3;
                if (!noMore) {
                    if (!(!this.searchResults.isIs_next_page() && TextUtils.isEmpty(this.searchResults.getNextPageToken()) && TextUtils.isEmpty(this.searchResults.getNextPage()))) {
                        if (!noMore) {
                            currentPage++;
                            mList.add(new BaseMultiEntity(3));
                        }
                    }
                }
                mFilterWindow.setPage(currentSite, currentPage);
                getBanner();
                int videoIndex = mSearchResultAdapter.getIndex(4);
                mSearchResultAdapter.setVideoIndex(videoIndex);
                // Rows whose URL matches a selected entry are swapped for the selected instance,
                // so flags survive new pages and searches.
                setSearchResultBatchSelected();
                showDataComplete();
                // The guard shows only once the list holds more than three rows.
                if (mList.size() > 3) {
                    showSearchGuard();
                }
            }
            if (object.has("code")) {
                JSONObject codeObject = object.getJSONObject("code");
                int id = codeObject.optInt("cate_id");
                // setSearchData pointed the holder's items at batchDownloadList, so every
                // accumulated entry of this source is flagged: cate_id 2 sets the special-search
                // flag and any other value clears it.
                setSpecialSearch(searchResults.getItems(), id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure an empty list shows the empty view; otherwise only the footer
            // leaves its loading state.
            if (mList.isEmpty()) {
                showNoData();
            } else {
                mSearchResultAdapter.searchMore(false);
            }

        }
        loadMore = false;
    }

    /**
     * For each type-2 row, the first selected entry with the same URL is flagged and replaces that
     * row in mList. Toggling and deleting then act on the same object that selectDownloadList
     * holds.
     */
    private void setSearchResultBatchSelected() {
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity entity = mList.get(i);
            if (entity.getItemType() == 2) {
                SearchResultEntity resultEntity = (SearchResultEntity) entity;
                for (SearchResultEntity entity1 : selectDownloadList) {
                    if (resultEntity.getUrl().equals(entity1.getUrl())) {
                        entity1.setBatchFlag(true);
                        mList.set(i, entity1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the holder with batchDownloadList and the paging values of this.searchResults, with
     * empty strings for a missing token or URL, and stores the JSON under currentSite.
     * this.searchResults must already be set.
     */
    private void setSearchData(SearchResults searchResults) {
        searchResults.setItems(batchDownloadList);
        searchResults.setIs_next_page(this.searchResults.isIs_next_page());
        searchResults.setNext_page(TextUtils.isEmpty(this.searchResults.getNextPage()) ? "" : this.searchResults.getNextPage());
        searchResults.setNextPageToken(!TextUtils.isEmpty(this.searchResults.getNextPageToken()) ? this.searchResults.getNextPageToken() : "");
        mFilterWindow.setCache(currentSite, GsonUtils.jsonToString(searchResults));
    }

    /**
     * Compares the media source of each result with every library item. The first match sets
     * fileId, since later matches see a positive id, and entries that already have an id are never
     * changed.
     */
    private void setSearchResultFileId(List<SearchResultEntity> items) {
        List<DataBaseManager.LibraryItem> items1 = DataBaseManager.Instance(this).getMusicAndPlaylist2();
        for (SearchResultEntity resultEntity : items) {
            String mediaSource = LibraryFileItem.getMediaSource(resultEntity.getUrl(), false);
            for (DataBaseManager.LibraryItem item : items1) {
                String source = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
                if (mediaSource.equals(source) && resultEntity.getFileId() <= 0) {
                    resultEntity.setFileId(item.mFileId);
                }
            }
        }

    }

    /**
     * The audio and video flags come from the whole response, so every item of a page gets the
     * same values.
     */
    public void setExists(List<SearchResultEntity> items, boolean audioExists, boolean videoExists) {
        for (SearchResultEntity item : items) {
            item.setAudioExist(audioExists);
            item.setVideoExist(videoExists);
        }
    }

    public void setSpecialSearch(List<SearchResultEntity> items, int id) {
        // Only cate_id 2 marks entries as special search; any other value, including a missing one
        // read as 0, clears the flag.
        boolean specialSearch = id == 2;
        for (SearchResultEntity item : items) {
            item.setSpecialSearch(specialSearch);
        }
    }

    private void setSearchResultType(List<SearchResultEntity> items, int type) {
        for (SearchResultEntity item : items) {
            item.setItemType(type);
        }
    }


    @Override
    protected int getAdvIndex() {
        // Before SEARCH_GUARD is set, the ad goes at index 4, or at the last index of a shorter
        // list (e.g. 3 rows gives 2); afterwards a random index is used.
        int index = 0;
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_GUARD"))) {
            index = mList.size() > 4 ? 4 : mList.size() - 1;
        } else {
            index = getRandomIndex();
        }
        return index;
    }

    private int getRandomIndex() {
        // With three or more rows, Math.random() * 3 truncates to 0, 1 or 2; shorter lists use the
        // last index, and an empty list gives -1.
        int index = 0;
        if (mList.size() >= 3) {
            index = (int) (Math.random() * 3);
        } else {
            index = mList.size() - 1;
        }
        return index;
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        mSearchResultAdapter.notifyDataSetChanged();
    }

    /**
     * Retry button. A pending inline parse is requested again for mCurParseEntity. With the
     * download dialog open, only a parse script error opens the script dialog. Otherwise a search
     * script error opens it, and any other failure searches again with clear=true.
     */
    @Override
    public void onFailedClickListener() {
        if (mSearchResultAdapter.getParseId() != -1) {
            if (mSearchResultAdapter.isVideoShow() && mSearchResultAdapter.getLoadingView() != null) {
                if (mCurParseEntity != null) {
                    mSearchResultAdapter.getLoadingView().showLoading();
                    mParseCallbackId = parse(mCurParseEntity.getUrl());
                    mCurParseEntity.setCallbackId(mParseCallbackId);
                    mSearchResultAdapter.setParseId(mParseCallbackId);
                }
            }
        } else {
            if (singleDownloadDialog.isShowing()) {
                if (parseScriptError) {
                    showFixScriptDialog();
                    return;
                }
            } else {
                if (searchScriptError) {
                    showFixScriptDialog();
                    return;
                }
                initAndSearch(mFormatUrl, keyWord, true);
            }

        }
    }

    @Override
    public void onResetLocation(String location, boolean reset) {
        L.e("onResetLocation", "onResetLocation," + reset);
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        SearchResultEntity entity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (entity != null) {
            entity.setDownloadLocation(location);
        }
        singleDownloadDialog.resetDownloadPath(location);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before unbinding, so track changes no longer reach a destroyed
        // activity.
        if (playerService != null) {
            playerService.removeListener(this);
            playerService = null;
        }
        if (mPlayerServiceConnection != null) {
            unbindService(mPlayerServiceConnection);
        }
        singleDownloadDialog.setListener(null);
        LocalFolderUpgrade.Instance().removeListener(this);
        LinkMobileUtil.get().removeSearchListener(this);
        LinkMobileUtil.get().removeParseListener(this);
    }

    /**
     * Shows the guard until SEARCH_RESULT_DOWNLOAD_GUARD is stored, then hides it.
     */
    private void showSearchGuard() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(
                this, "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
            mGuard.showGuard();
        } else {
            mGuard.setVisibility(View.GONE);
        }
    }

    private void showToDownloadGuard() {
        // Lists with fewer than three rows never show this bubble.
        if (mList.size() < 3) {
            return;
        }
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD"))) {
            mSpToDownload.setVisibility(View.VISIBLE);
            mSpToDownload.setTip(getResources().getString(R.string.guard_tip_to_download));
            mSpToDownload.hideFr();
            mSpToDownload.setBubbleOrientation(BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT);

        } else mSpToDownload.setVisibility(View.GONE);
    }


    /**
     * The bubble appears 500 ms later, only until first dismissed; a popup item tap dismisses it
     * too, which stores the key.
     */
    private void showTapBatchDownloadTip(View view, String tip) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SEARCH_BATCH_TAP_GUARD"))) {

                    CustomPopTip2 tipDialog = new CustomPopTip2(SearchResultActivity.this, view);
                    tipDialog.setBubbleBgColor(getResources().getColor(R.color.color_ffdf25)).
                            setTip(tip).setTipColor(getResources().getColor(android.R.color.black)).setListener(new BasePoppuWindow.PopItemListener() {
                        @Override
                        public void onPopItemSelect(int position, Object object) {
                            tipDialog.dismiss();
                        }
                    }).setListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_BATCH_TAP_GUARD", "SEARCH_BATCH_TAP_GUARD");
                        }
                    }).showCustomPopTipWithoutTimer(0);

                }
            }
        }, 500);

    }

    /**
     * Stores the selection as JSON, or an empty string when empty, under the single
     * batch_download_record key, replacing the previous value through addOrRecords.
     */
    private void updateBatchDownloadRecord() {
        if (selectDownloadList.isEmpty()) {
            String recordContent = "";
            RecordsDao.getInstance(LinkApplication.getApplication(), "batch_download_record").addOrRecords("batch_download_record", recordContent, "batch_download_record");
        } else {
            String recordContent = GsonUtils.jsonToString(selectDownloadList);
            RecordsDao.getInstance(LinkApplication.getApplication(), "batch_download_record").addOrRecords("batch_download_record", recordContent, "batch_download_record");
        }
    }

    /**
     * The first record's url field holds the JSON array written by updateBatchDownloadRecord; an
     * empty value restores nothing, and the float menu is refreshed either way.
     */
    private void initBatchDownloadRecord() {
        List<RecordBean> list = RecordsDao.getInstance(LinkApplication.getApplication(), "batch_download_record").getRecordsList("batch_download_record");
        String record = "";
        if (list != null && !list.isEmpty()) {
            record = list.get(0).getUrl();
        }
        if (!TextUtils.isEmpty(record)) {
            SearchResultEntity[] entities = GsonUtils.jsonToObject(record, SearchResultEntity[].class);
            List<SearchResultEntity> list1 = Arrays.asList(entities);
            selectDownloadList.addAll(list1);
        }
        notifyBatchDownloadStatus();
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // 8001 seeks the inline video to the given position; 8002 marks the float as closed by the
        // user; 10003 and 10004 refresh or clear the title's play state; 40002 replays the
        // remembered quality choice and hides the download banner.
        switch (event.getCode()) {
            case 8001:
                if (mSearchResultAdapter.isVideoShow()) {
                    int position = ((Integer) event.getData());
                    mSearchResultAdapter.seekTo(position);
                }
                break;
            case 8002:
                floatShow = false;
                closeByUser = true;
                break;
            case 10003:
                mTitle.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitle.clearPlay(true);
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                hideDownloadBanner();
                break;
        }
    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean updateCurrentMusic) {

    }

    /**
     * Converts the database item, including its live flag, to a player item and adds it to the
     * service, which plays it when shouldPlay is set; the mid layout and the list then refresh.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean shouldPlay) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId,
                item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
                item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation,
                item.mFormat, item.mState, item.mDate, item.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(musicItem));

        playerService.addMusic(musicItem, shouldPlay);
        MidLayoutViewPlus.Instance().refreshStatus(playerService);
        notifySearchResultAdapter();
    }

    /**
     * Queues the item to play after the current one; this constructor call passes no live flag.
     */
    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId,
                item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
                item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation,
                item.mFormat, item.mState, item.mDate);
        playerService.getPlayList().addToNextPlay(musicItem);

        notifySearchResultAdapter();
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> items, int isLive) {

    }

    @Override
    public void onPlaylistMultiRemove(List selectedCheckBoxes) {

    }

    /**
     * Replaces the whole player list. A non-empty list starts its first item on the UI thread and
     * opens the player. playAll is reset in every case so the next tap works again.
     */
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
        List<MusicContent.MusicItem> musicItemList = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : items) {
            musicItemList.add(new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                    item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate));

        }
        List<MusicContent.MusicItem> playlist = musicItemList;
        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(SearchResultActivity.this);
                    DataTrace.dataTrace(SearchResultActivity.this, "search_result_play_all", null);
                    postDelayToast();
                }

            });
        }
        playAll = false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onCurrentPlayMusicChanged(Object object, int fileId) {
        if (!isFinishing()) {
            mTitle.refreshPlayState(playerService, false);
        }

        // Only the row with the matching fileId is redrawn; if none matches, the whole list is.
        int position = getPositionByFileId(fileId);
        if (position > -1) {
            notifySearchResultAdapterItem(position);
        } else {
            notifySearchResultAdapter();
        }
    }

    /**
     * Ids of 0 or less never match, so unsaved entries are never treated as playing.
     */
    private int getPositionByFileId(int id) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity entity = (SearchResultEntity) mList.get(i);
                if (entity.getFileId() > 0 && entity.getFileId() == id) {
                    return i;
                }
            }
        }

        return -1;
    }


    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mTitle.clearPlay(false);
        }
    }

    /**
     * Posted to the UI thread because playlist and player callbacks may arrive from elsewhere.
     */
    private void notifySearchResultAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchResultAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Shows the float menu only when something is selected. One entry shows a single icon; more
     * show a count, e.g. 5 as "5" at size 28, 150 as "150" at size 24, and 1200 as "999+" at size
     * 24. The clear button shows only for the two platform strings with a non-empty selection.
     */
    private void notifyBatchDownloadStatus() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = selectDownloadList.size();
                boolean instagram = StringUtil.isPlatform(mSearchContent, "instagram") || StringUtil.isPlatform(mSearchContent, "erome");
                mIvClearBatch.setVisibility(size == 0 || !instagram ? View.GONE : View.VISIBLE);
                mShadowLayout.setVisibility(View.GONE);
                if (size == 0) {
                    floatMenu.dismiss();
                } else {
                    floatMenu.show();
                }
                if (size == 0) {
                    return;
                }
                if (size == 1) {
                    mIvSingle.setVisibility(View.VISIBLE);
                    mTvBatchCount.setVisibility(View.GONE);
                } else {
                    mIvSingle.setVisibility(View.GONE);
                    mTvBatchCount.setVisibility(View.VISIBLE);
                    mTvBatchCount.setText(size > 999 ? "999+" : size + "");
                    mTvBatchCount.setTextSize(size >= 100 ? 24 : 28);
                }
            }
        });

    }

    private void notifySearchResultAdapterItem(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchResultAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onPopItemSelect(int position, Object object) {
        super.onPopItemSelect(position, object);
        // Only string items, which are URLs, are handled. A URL accepted by
        // Platform.isYoutubeSingleAndEntireList gets the tip broadcast; others start a search.
        // Unlike the keyboard path, no overlay permission check is made here.
        if (object instanceof String) {
            String url = String.valueOf(object);
            mTitle.setText(url, true);
            if (Platform.isYoutubeSingleAndEntireList(url)) {
                sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_search_tip").putExtra("EXTRA_URL", url));
                return;
            }
            enterKeyWord2Search(url);
        }
    }


    @Override
    protected void hideInsLoginTip() {
        super.hideInsLoginTip();
        // mLlIns is hidden in addition to whatever the base class hides.
        mLlIns.setVisibility(View.GONE);
    }

    @Override
    protected void recoveryDataLayout() {
        super.recoveryDataLayout();
        mLlData.setVisibility(View.VISIBLE);
    }

    /**
     * Makes sure the entry has a library file id, looking it up or inserting it, then adds it to
     * the playlist, opens the player and shows a toast one second later.
     */
    private void playSingle(SearchResultEntity resultEntity, Activity activity) {
        if (resultEntity.getFileId() <= 0) {
            setSearchResultItemFileId(resultEntity);
        }
        DataBaseManager.Instance(activity).addToPlaylist(resultEntity.getFileId(), 1, true, this);
        DataTrace.dataTrace(this, "search_result_single_play", null);
        IntentHelper.showMusicPlayer(activity);
        postDelayToast();
    }

    private boolean playAll = false;

    /**
     * The flag blocks repeat taps until onPlayAll resets it. The service playlist and notification
     * are cleared before every result row is sent to playAllSearchResult.
     */
    public void playAll() {
        if (!playAll) {
            playAll = true;
            playerService.clearPlaylist();
            playerService.cancelNotification();
            List<SearchResultEntity> items = getSixSearchResult();
            DataBaseManager.Instance(this).playAllSearchResult(items, 1, this);
        }
    }

    /**
     * Collects every SearchResultEntity in mList in display order, skipping title, footer and
     * banner rows.
     */
    private List<SearchResultEntity> getSixSearchResult() {
        List<SearchResultEntity> list = new ArrayList<>();
        for (BaseMultiEntity entity : mList) {
            if (entity instanceof SearchResultEntity) {
                list.add((SearchResultEntity) entity);
            }
        }
        return list;
    }

    /**
     * Looks for a library item by media source, first with the boolean flag true and then false.
     * If neither exists, a library row is inserted with mp3 and 128k defaults, the current time in
     * yyyy.MM.dd HH:mm form, and the entry's URL, cover and duration; its id becomes the fileId.
     */
    private void setSearchResultItemFileId(SearchResultEntity entity) {
        String url = LibraryFileItem.getMediaSource(entity.getUrl(), true);
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(this).getMusicBySourceUrl(url, true);
        if (libraryItem == null) {
            DataBaseManager.LibraryItem item = DataBaseManager.Instance(this).getMusicBySourceUrl(LibraryFileItem.getMediaSource(entity.getUrl(), true), false);
            if (item == null) {
                int fileId = DataBaseManager.Instance(this).addToLibrary(entity.getTitle(), 0, "", "mp3", 4, "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), entity.getUrl(), entity.getThumbnail(), entity.getDuration(), "", "", "", "128k", "", "", 1, "");
                entity.setFileId(fileId);
            } else {
                entity.setFileId(item.mFileId);
            }
        } else {
            entity.setFileId(libraryItem.mFileId);
        }
        L.e("setSearchResultItemFileId", entity.toString());
    }

    private List<SearchResultEntity> getSearchResultCurrentList(List<BaseMultiEntity> data) {
        List<SearchResultEntity> list = new ArrayList<>();
        for (BaseMultiEntity entity : data) {
            if (entity instanceof SearchResultEntity) {
                list.add((SearchResultEntity) entity);
            }
        }
        return list;
    }

    /**
     * 选择下载数据，排除掉之前已存在的缓存里
     */
    private List<SearchResultEntity> getSelectDownloadFromSearchResults(List<SearchResultEntity> list) {

        List<SearchResultEntity> all = new ArrayList<>();
        for (SearchResultEntity entity : list) {
            if (entity.isBatchFlag()) {
                if (!selectDownloadList.contains(entity)) {
                    all.add(entity);
                }
            }
        }
        return all;
    }

    private void showPop(View view, BaseMultiEntity entity) {

        PopMenuItem item1 = new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music));
        PopMenuItem item2 = new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist));
        CustomPopMenu menu = new CustomPopMenu(this, view);
        menu.addItem(item1);
        menu.addItem(item2);
        menu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object object) {
                switch (position) {
                    case 0:
                        playSingleMusic(entity);
                        break;
                    case 1:
                        addPlaylist(entity);
                        break;
                }
                EventBusManager.sendEvent(new EventBase<>(10005));
            }
        }).show();
    }

    @Override
    public void onParabolaEnd() {
        startScaleAnimation(150);
    }

    /**
     * The three scale steps (1 to 1.4, 1.4 to 0.6, 0.6 to 1) all share the set's duration and
     * start together, so their scales combine around the centre instead of running one after
     * another.
     */
    private void startScaleAnimation(long duration) {
        ScaleAnimation leftAnimation = new ScaleAnimation(1f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f);
        leftAnimation.setRepeatCount(0);
        leftAnimation.setFillAfter(true);

        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setRepeatCount(0);
        scaleAnimation1.setFillAfter(true);

        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.4f, 0.6f, 1.4f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setRepeatCount(0);
        scaleAnimation2.setFillAfter(true);

        ScaleAnimation scaleAnimation3 = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation3.setRepeatCount(0);
        scaleAnimation3.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(scaleAnimation1);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(scaleAnimation3);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (selectDownloadList.size() > 0) {
                    mShadowLayout.setVisibility(View.GONE);
                } else {
                    mShadowLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLlDownload.startAnimation(animationSet);
        // The shadow layout ends up hidden whether or not anything is selected.
        mShadowLayout.setVisibility(View.GONE);
    }


    /**
     * Hides both banners and moves the batch controls to the margins used when no banner is shown.
     */
    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
        mRlBannerParent.setVisibility(View.GONE);
        setBatchDownloadLayoutParams(true);
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object object, String str2, boolean limit) {
        super.onDownloadLimitAdsWatched(object, str2, limit);
        if (object instanceof String) {
            String json = (String) object;
            if (singleDownloadDialog != null) {
                singleDownloadDialog.dismiss();
            }
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParabolaBottom.startParabola(SearchResultActivity.this, mParabolaBottom.createAnimLayout(SearchResultActivity.this), mTitle.getDownload());
                    if (!mAdsAndProDialog.isBatch()) {
                        EventBusManager.sendEvent(new EventBase<>(20005, json));
                    } else {
                        clearBatchStatus();
                        dimissBatchDownloadDialog();
                        EventBusManager.sendEvent(new EventBase<>(20007, json));
                    }
                    if (!limit) {
                        CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                    }
                }
            }, 200);
        } else if (object instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) object;
            if (entity.getBit() == 4) {
                downloadInstagramPhoto(entity);
            }
        }
    }

    /**
     * Pro users get the banner parent made visible with banner-free margins and no ad loaded. For
     * others, only a Unity banner config loads a BannerView, and only when the container is still
     * empty, so repeated calls never stack banners.
     */
    private void loadBanner() {
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity != null && userEntity.isPro()) {
            mRlBannerParent.setVisibility(View.VISIBLE);
            setBatchDownloadLayoutParams(true);
        } else {
            getDownloadBannerData();
            if (adBanner == null) {
                return;
            }
            BroadcastEntity entity = adBanner.getBroadcasts().get(0);
            if (entity == null)
                return;
            if (BehaviorBean.isUnity(entity.getBehavior().getClickType())) {
                if (mRlBanner.getChildCount() != 0) return;
                // The banner spans the screen width and is 75dp high.
                BannerView bannerView = new BannerView(this, "banner_search_result", new UnityBannerSize(PixelUtils.getScreenWidth(this), (int) getResources().getDimension(R.dimen.dp75)));
                bannerView.load();
                bannerView.setListener(new BannerView.IListener() {
                    @Override
                    public void onBannerLoaded(BannerView bannerView) {
                        mRlBanner.setVisibility(View.VISIBLE);
                        mRlBannerParent.setVisibility(View.VISIBLE);
                        mIvCloseAd.setVisibility(View.VISIBLE);
                        setBatchDownloadLayoutParams(false);
                        DrawableHelper.withContext(SearchResultActivity.this)
                                .withColor(getResources().getColor(R.color.color_afafaf))
                                .withDrawable(R.drawable.ic_close_dialog)
                                .tint()
                                .applyTo(mIvCloseAd);
                        DataTrace.formatDataTrace("ad_banner_%s_show", "search_result", null);
                    }

                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        DataTrace.formatDataTrace("ad_banner_%s_click", "search_result", null);
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                        mRlBanner.setVisibility(View.GONE);
                        mRlBannerParent.setVisibility(View.GONE);

                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {
                        L.e("onBannerLeftApplication", "onBannerLeftApplication");
                    }
                });
                mRlBanner.removeAllViews();
                mRlBanner.addView(bannerView);
            }
        }
    }

    /**
     * The true flag uses banner-free margins: 40, 50 and 95 dp for the shadow, download layout and
     * clear button, and 0 for the list. False adds 35 dp to each (75, 85, 130) and gives the list
     * 69 dp, leaving room for the banner.
     */
    private void setBatchDownloadLayoutParams(boolean flag) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mShadowLayout.getLayoutParams();
        params.bottomMargin = PixelUtils.dp2px(this, flag ? 40 : 75);
        mShadowLayout.setLayoutParams(params);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) mLlDownload.getLayoutParams();
        params1.bottomMargin = PixelUtils.dp2px(this, flag ? 50 : 85);
        mLlDownload.setLayoutParams(params1);

        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mIvClearBatch.getLayoutParams();
        params2.bottomMargin = PixelUtils.dp2px(this, flag ? 95 : 130);
        mIvClearBatch.setLayoutParams(params2);

        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) mRv.getLayoutParams();
        params3.bottomMargin = flag ? 0 : PixelUtils.dp2px(this, 69);
        mRv.setLayoutParams(params3);
    }

    /**
     * Counts only entries whose batch flag is set, which the non-Pro limit in add2BatchDownload
     * uses.
     */
    private int getSelectDataNum(List<SearchResultEntity> selectDownloadList) {
        int num = 0;
        for (SearchResultEntity entity : selectDownloadList) {
            if (entity.isBatchFlag()) {
                num++;
            }
        }
        return num;
    }

    /**
     * Builds the batch JSON used for the limit check. The instagram path passes false, so no photo
     * download starts here. It returns null and shows the saved toast when nothing is left to
     * queue.
     */
    private String getBatchDownloadData() {
        if (StringUtil.isPlatform(mSearchContent, "instagram")) {
            List<SearchResultEntity> list = getSelectVideoData(selectDownloadList, false);
            if (!list.isEmpty()) {
                return LinkConfig.getBatchDownloadJson4Instagram(this, list);
            } else {
                CustomToast.showToast(this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
                return null;
            }

        } else {
            return LinkConfig.getBatchDownloadJson(this, selectDownloadList, batchDownloadDialog.getType(), batchDownloadDialog.getQuality());
        }
    }

    private void postDelayToast() {
        // The play tip shows one second after playback is requested, giving the player screen time
        // to open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(SearchResultActivity.this,
                        getResources().getString(R.string.play_all_tip),
                        R.drawable.ic_toast_success);
            }
        }, 1000);
    }
}
