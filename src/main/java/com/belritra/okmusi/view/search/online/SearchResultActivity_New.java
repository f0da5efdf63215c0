/*
 * Runs the online search results screen. Typed text, a shared keyword or a link is sorted into one
 * of four searches: keyword, single link, channel or playlist. The result is turned into a request
 * URL and sent through LinkMobileUtil. Its onSearchResponse and onParseRemoteResponse callbacks
 * feed showData, the inline preview and the single download dialog, and a response is dropped when
 * its id no longer matches the newest request. The current search lives in shared fields: mList,
 * searchResults, mSearchContent, type and the callback ids. initEvent must create the tabs,
 * adapter and dialogs before autoSearch runs, and a bound player service keeps the title bar and
 * row play states current.
 */
package com.belritra.okmusi.view.search.online;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.MidLayoutViewPlus;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.FloatMenu;
import com.belritra.okmusi.custom.LabelsView;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.SearchGuardView;
import com.belritra.okmusi.custom.SearchGuardViewNew;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.TimeLimitProDialog;
import com.belritra.okmusi.dialog.VideoPlayLoginDialog;
import com.belritra.okmusi.dialog.resource.FixScriptDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.SearchFilterPopWindow_New;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.presenter.advertise.AdvPresenter;
import com.belritra.okmusi.presenter.advertise.AdvView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.belritra.okmusi.utils.Platform;
import com.belritra.okmusi.utils.TikTokChannelPlaylistUtil;
import com.belritra.okmusi.utils.TimeLimitMoreThan60;
import com.belritra.okmusi.utils.YouTubeChannelPlaylistUtil;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.browser.WebLoginDiscoverActivity;
import com.belritra.okmusi.view.search.TabEntity;
import com.belritra.okmusi.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.HttpEntity;
import com.brimevia.lib.utils.permission.PermissionUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.download.DownloadListener;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索业务调用
 */

public class SearchResultActivity_New extends BaseSearchActivity implements CustomTitleSkinView.TitleListener,
        OnSearchListener, OnParseRemoteUrlListener, ParabolaView.ParabolaStateListener,
        LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener,
        PlayerServicePlus.PlayMusicChangeListener, DataBaseManager.PlaylistListener, AdvView {

    /**
     * Container of the normal results area. The Instagram cookie, login and private panels hide it
     * when they appear, and showLoading and recoveryDataLayout make it visible again, so any new
     * error panel should follow the same pairing.
     */
    @ViewInject(R.id.ll_data)
    private LinearLayout mLlData;
    /**
     * Target of the fly-to-download animation run only after a download-limit ad has been watched,
     * just before the queued download event is sent.
     */
    @ViewInject(R.id.iv_parabola2)
    private ParabolaView mParabolaBottom;

    /**
     * Values stored in the type field. Much of the code compares type against the bare literals 1
     * to 4 instead of these names, so the numbers here and those literals must stay in step.
     */
    public static final int SEARCH_RESULT_TYPE_URL = 1;
    public static final int SEARCH_RESULT_TYPE_KEYWORD = 2;
    public static final int SEARCH_RESULT_TYPE_CHANNEL = 3;
    public static final int SEARCH_RESULT_TYPE_PLAYLIST = 4;
    /**
     * Request URL of the current search. Before the first search it holds the intent keyword;
     * startSearch then overwrites it with the final URL including markers. onSearchResponse
     * compares it with mSearchUrl, loadMore builds the next page from it, and feedback and retry
     * send it on.
     */
    private String mSearchContent;
    /**
     * Set from EXTRA_AUTO_SEARCH by autoSearch and returned to the base class by searchAndSetText;
     * initAutoSearchFlag forces it to false before the intent is read.
     */
    private boolean autoSearch;
    /**
     * Last keyword or link searched. getMoreUrl URL-encodes it into next-page URLs, and the empty
     * screens test it with isUrl to choose between the URL and the keyword wording of their hint.
     */
    private String keyWord;
    /**
     * Copied from EXTRA_FLAG at the start of every initAndSearch or initFilterSearch and cleared
     * by startSearch after its first use.
     */
    private boolean belritraList;
    /**
     * Asks for ads after a search response for users without Pro; the answer arrives in
     * onAdvResponse, which inserts the ad rows.
     */
    private AdvPresenter mAdvPresenter = new AdvPresenter<>(this);
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_result_new;
    }
    /**
     * Parsed from the APP_EXIT preference each time autoSearch runs.
     */
    private BannerEntity exitApp;

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    protected void onInitPresenters() {

    }

    /**
     * autoSearch later sets the flag again from the intent, so the value here holds only until the
     * intent has been read.
     */
    @Override
    protected void initAutoSearchFlag() {
        super.initAutoSearchFlag();
        autoSearch = false;
    }

    /**
     * setIntent must come first: autoSearch and initAndSearch read EXTRA_AUTO_SEARCH,
     * EXTRA_SEARCH_DETAIL, EXTRA_FLAG and EXTRA_AUTO_PARSE_DOWNLOAD through getIntent(), so
     * without it a reused screen would keep acting on the extras of its first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        autoSearch();
    }

    @Override
    protected boolean searchAndSetText() {
        return autoSearch;
    }

    /**
     * When the last response required a private login, coming back to this screen reruns the same
     * search. resumeSearch tells showData that this response is the rerun, so a Facebook redirect
     * then shows the inline login panel instead of opening the login page again, which prevents a
     * loop between the two screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isPrivateLogin){
            resumeSearch = true;
            initAndSearch(mFormatUrl,mSearchContent,true);
        }
    }

    /**
     * Search template of the selected keyword tab. initAndSearch passes it to String.format with
     * the URL-encoded keyword; tab changes, the filter popup, enterKeyWord2Search and the music
     * fallback in showData reassign it.
     */
    private String mFormatUrl;
    @ViewInject(R.id.if_channel_img)
    private ImageFilterView ifChannelImg;
    @ViewInject(R.id.if_playlist_img)
    private ImageFilterView ifPlaylistImg;
    @ViewInject(R.id.tv_channel_name)
    private TextView tvChannelName;
    @ViewInject(R.id.tv_channel_num)
    private TextView tvChannelNum;
    @ViewInject(R.id.tv_playlist_title)
    private TextView tvPlaylistTitle;
    @ViewInject(R.id.tv_playlist_num)
    private TextView tvPlaylistNum;
    @ViewInject(R.id.tv_playlist_creat)
    private TextView tvPlaylistCreate;
    @ViewInject(R.id.cs_search_result_url_channel)
    private ConstraintLayout csSearchResultUrlChannel;
    @ViewInject(R.id.cs_search_result_url_playlist)
    private ConstraintLayout csSearchResultUrlPlaylist;
    @ViewInject(R.id.tv_channel_download)
    private CustomTextSkinView tvChannelDownload;
    @ViewInject(R.id.tv_playlist_download)
    private CustomTextSkinView tvPlaylistDownload;
    @ViewInject(R.id.ll_keyword_top)
    private LinearLayout mLlParentTop;
    /**
     * Download guide overlay. Its "got it" action and the first download click both store the
     * SEARCH_RESULT_DOWNLOAD_GUARD preference, after which showSearchGuard keeps it hidden.
     */
    @ViewInject(R.id.search_guard)
    private SearchGuardViewNew mGuard;
    @ViewInject(R.id.tv_url_login_title)
    private CustomTextSkinView tvUrlLoginTitle;
    @ViewInject(R.id.tv_url_login_describe)
    private CustomTextSkinView tvUrlLoginDescribe;
    @ViewInject(R.id.tv_youtube_login)
    private CustomTextSkinView tvYoutubeLogin;
    @ViewInject(R.id.ct_search_tab)
    private CommonTabLayout mCtKeyWordSearchTab;
    @ViewInject(R.id.ct_search_tab_channel)
    private CommonTabLayout mCtSearchTabChannel;
    @ViewInject(R.id.label_channel)
    private LabelsView mLabelChannel;
    @ViewInject(R.id.iv_filer_select)
    private ImageView mIvFilerSelect;
    @ViewInject(R.id.tv_filer_select)
    private RelativeLayout mTvFilerSelect;
    @ViewInject(R.id.tv_filer_line)
    private TextView mTvFilerLine;
    /**
     * Shared view for loading, empty, network-error and failed states. Its retry, feedback and
     * failed buttons call back into onSearchRetryClick, onSearchFeedBackClick and
     * onFailedClickListener.
     */
    @ViewInject(R.id.loading_view)
    private LoadingView mLoading;

    @ViewInject(R.id.cl_single_download)
    private ConstraintLayout mClSingleDownload;

    //底部界面
    @ViewInject(R.id.ll_youtube_login)
    private LinearLayout mLlYoutube;
    /**
     * Panel shown for error 10005 in place of the data area; showLoading hides it again on the
     * next search.
     */
    @ViewInject(R.id.ll_youtube_private)
    private LinearLayout mLlYoutubePrivate;
    /**
     * Titles and tab entities for the three keyword tabs and for the channel labels. The channel
     * lists are rebuilt whenever a new text is submitted, because TikTok links use different label
     * names from other channels.
     */
    private ArrayList<String> mKeyWordTitles = new ArrayList<>();
    private ArrayList<String> mChannelTitles = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabKeywordEntities = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabChannelEntities = new ArrayList<>();
    private ArrayList<String> mLabelChannelList = new ArrayList<>();

    /**
     * Every result row that showData adds to mList is also added here, and clearData empties both
     * together.
     */
    private List<SearchResultEntity> batchDownloadList;
    private List<SearchResultEntity> selectDownloadList;
    private int currentSite = 0;
    /**
     * Page number used in next-page URLs for sources other than YouTube. showData raises it each
     * time it appends a load-more row, and enterKeyWord2Search resets it to 0. Example: after a
     * typed search the first page moves it from 0 to 1, so the next request carries &page=1.
     */
    private int currentPage = 1;//第几页
    /**
     * Running total of vertical scroll deltas, reset to 0 whenever a new search scrolls the list
     * back to the top.
     */
    private int mScrollHeight = 0;

    /**
     * Kind of the current search, one of the SEARCH_RESULT_TYPE values, and -1 before any search.
     * showLoading, showDataComplete and the empty screens choose which headers to show from it,
     * and the download buttons choose their path from it.
     */
    private int type = -1;
    /**
     * Id of the latest parse request. While it is -1 no parse has started, and
     * onParseRemoteResponse ignores every response.
     */
    private int mParseCallbackId = -1;
    /**
     * Id of the latest search request. onSearchResponse drops any response with another id, so
     * when a page is switched quickly only the newest request is shown.
     */
    private int mSearchCallbackId = -1;
    private int mAssociateCallbackId = -1;
    /**
     * Set in onDestroy. It makes loadMore calls that the scroll listener posted with a delay
     * return without doing anything once the screen is gone.
     */
    private boolean isSearchDestroyed = false;
    /**
     * URL that the floating ball opens in the batch screen. While it is empty, the ball's click
     * does nothing.
     */
    private String batchUrl = "";
    /**
     * While true, the next showLoading hides every header instead of choosing one by type. That
     * call clears it, and submitting a new text or picking one from the popup sets it again.
     */
    private boolean isFirstSearch = true;
    /**
     * True when the latest parse was started by the inline preview and false after the download
     * button. onParseRemoteResponse opens the login page for error 10003 only while it is true, so
     * download parses never leave the screen.
     */
    private boolean isSearchPreview = true;
    /**
     * True only for a search on a channel's first label (videos). It is passed to showNoData as
     * channelExit when a channel returns nothing.
     */
    private boolean isAllChannelNoDate = false;
    /**
     * Becomes true once a data object arrives. Until then, each search response for a user without
     * Pro asks for ads, and tab, filter and new searches set it back to false.
     */
    private boolean isLoadAdDate = false;
    /**
     * Set by the retry button. Retried text is not written to the search history again, and the
     * next empty screen offers feedback instead of another retry.
     */
    private boolean isClickSearchRetry = false;
    /**
     * Cleared when an inline preview parse fails or the adapter says the preview should not
     * scroll. While false, scrolling the preview out of view does not open the float window.
     */
    private boolean isVideoShowLoadSuccess = true;
    /**
     * Error code of the last search response. onSearchFeedBackClick passes it through
     * Integer.parseInt, so user-started searches reset it to "0".
     */
    private String feedBackError = "0";
    /**
     * True after a search response whose error contains 10003; onResume then reruns the search.
     */
    private boolean isPrivateLogin =false;
    /**
     * Set only by onResume and read and cleared at the top of showData, so it marks exactly one
     * response as the rerun.
     */
    private boolean resumeSearch = false;
    /**
     * Final URL sent by startSearch. onSearchResponse drops a response for a non-TikTok URL unless
     * this still equals mSearchContent.
     */
    private String mSearchUrl = "";
    private String mError = "";
    /**
     * Filter choices from the most recent response that carried any. The filter button does
     * nothing while the list is empty.
     */
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
    private boolean isLoadBannerView = false;

    /**
     * Floating ball shown over keyword and plain-link results. Loading, error and single-link
     * states dismiss it, and its click opens the batch screen with batchUrl.
     */
    private FloatMenu floatMenu;

    /**
     * The same intent keyword seeds mSearchContent, keyWord and both keySearchWord fields, so the
     * first search, tab switches and batch download all start from it. The tabs and adapter must
     * exist before autoSearch, which uses them. Setting this screen as LinkMobileUtil's search and
     * parse listener is what routes the responses back to onSearchResponse and
     * onParseRemoteResponse.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        //沉浸式
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mGuard.getTitle());
        }

        floatMenu = new FloatMenu(this);
        if(getIntent() != null) {
            mSearchContent = getIntent().getStringExtra("EXTRA_KEYWORD");
            keyWord = getIntent().getStringExtra("EXTRA_KEYWORD");
            keySearchWordTab = getIntent().getStringExtra("EXTRA_KEYWORD");
            keySearchWordBatch = getIntent().getStringExtra("EXTRA_KEYWORD");
        }
        // initTab reads keyWord to choose the channel labels, so it has to run after the intent
        // has been read.
        initTab();
        LinkMobileUtil.get().setParseListener(this);
        LinkMobileUtil.get().setSearchListener(this);
        initAdapter();
        initListener();
        //获取本地数据库记录
        getDownloadCount();
        initBottomDialog(this);
        initSingleDialog();
        initAdsAndPro();
        LocalFolderUpgrade.Instance().setListener(this);
        initInteger();
        // initTab selects tab 0, so the first search uses the music template to match the selected
        // tab.
        mFormatUrl = getResources().getString(R.string.youtube_search_url_music);
        autoSearch();
        bindPlayerService();
        initFixScriptDialog();
    }

    /**
     * Built from a single-link response that carries info. The download button reuses them rather
     * than parsing again, and a list response clears both.
     */
    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;

    /**
     * The keyword tabs are fixed. The channel labels depend on the launch keyword: a TikTok link
     * gets videos, like and favorites, and anything else gets videos, shorts and live.
     * initAndSearch maps label index 0, 1 and 2 to path suffixes in this same order, so reordering
     * the labels changes which page is requested.
     */
    private void initTab() {
        mKeyWordTitles.clear();
        mKeyWordTitles.add(getString(R.string.yt_music));
        mKeyWordTitles.add(getString(R.string.videos));
        mKeyWordTitles.add(getString(R.string.shorts));
        for (int i = 0; i < mKeyWordTitles.size(); i++) {
            mTabKeywordEntities.add(new TabEntity(mKeyWordTitles.get(i)));
        }
        mCtKeyWordSearchTab.setTabData(mTabKeywordEntities);
        mCtKeyWordSearchTab.setCurrentTab(0);

        mChannelTitles.clear();
        mLabelChannelList.clear();
        if (TextUtils.isEmpty(keyWord) || !keyWord.contains("tiktok.com")) {
            mChannelTitles.add(getString(R.string.videos));
            mChannelTitles.add(getString(R.string.shorts));
            mChannelTitles.add(getString(R.string.live));
        } else {
            //tt频道添加几个标签
            mChannelTitles.add(getString(R.string.videos));
            mChannelTitles.add(getString(R.string.like));
            mChannelTitles.add(getString(R.string.favorites));
        }
        for (int i = 0; i < mChannelTitles.size(); i++) {
            mLabelChannelList.add(mChannelTitles.get(i));
        }
        mLabelChannel.setLabels(mLabelChannelList);
        mLabelChannel.setSelects(0);

    }

    /**
     * True once the inline preview has a playable URL. The scroll listener opens the float window
     * only after that.
     */
    private boolean setVideoInfo;
    private SearchResultAdapter_New searchResultAdapter;

    /**
     * Creates the adapter over mList and wires its callbacks. Child clicks lead to menus, ads,
     * site links, cover preview and download; the parse listener drives inline preview; the
     * parabola callback drives one-tap download; the other callbacks feed the floating ball, the
     * float window flag, ad rows and the loading view's buttons.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        selectDownloadList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(mRv, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data , int position) {
                if (data instanceof BroadcastEntity) {
                    BroadcastEntity entity = (BroadcastEntity) data;
                    bannerClick(entity, "search_result_");
                }
            }
        });
        mRv.setLayoutManager(new CustomLinearLayoutManager(SearchResultActivity_New.this));
        mRv.setAdapter(searchResultAdapter);
        // Ad, header and load-more rows are BaseMultiEntity too, so the download and cover cases
        // check for SearchResultEntity before casting.
        searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity entity = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_more:
                        showPop(view, entity);
                        break;
                    case R.id.iv_close:
                        showRemoveAdDiaolg("search_result_");
                        break;
                    case R.id.tv_title:
                        toSite(entity);
                        break;
                    case R.id.iv_cover:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity temp = (SearchResultEntity) entity;
                            // Only link results whose bit is 4, the entries the download cases
                            // save as pictures, open the cover preview; keyword, channel and
                            // playlist rows ignore the tap.
                            if (type == 1) {
                                if (temp.getBit() == 4) {
                                    IntentHelper.toCoverPreview(SearchResultActivity_New.this, temp.getUrl(),
                                            temp.getThumbnail(), -1);
                                }
                            }
                        }
                        break;
                    case R.id.iv_download_img:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity temp = (SearchResultEntity) entity;
                            // On link, channel and playlist screens a bit-4 entry is saved
                            // straight away as a picture, after the download-limit and network
                            // checks, and never reaches the dialog. Other rows with the
                            // special-search flag are handed to DownloadInstagram. Only the
                            // remaining rows fall through to the tracking event.
                            if (type == 1 || type == SEARCH_RESULT_TYPE_CHANNEL || type == SEARCH_RESULT_TYPE_PLAYLIST) {
                                if (temp.getBit() == 4) {
                                    //下载图片
                                    boolean limitDownload = downloadLimit(temp, temp.getUrl(), false);
                                    if (limitDownload) {
                                        return;
                                    }
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity_New.this)) {
                                        CustomToast.showToast(SearchResultActivity_New.this,
                                                getResources().getString(R.string.error_please_check_network),
                                                0);
                                        return;
                                    }
                                    downloadInstagramPhoto(temp);
                                    return;
                                } else {
                                    boolean isInstagramPhoto = DownloadInstagram(temp);
                                    if (isInstagramPhoto) return;
                                }
                            }
                            DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_dl", null);
                        }
                        break;
                    // Marks the parse that follows as a download parse, so a 10003 in its response
                    // does not open the login page.
                    case R.id.tv_download:
                        isSearchPreview = false;
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity temp = (SearchResultEntity) entity;
                            if (type == 1 || type == SEARCH_RESULT_TYPE_CHANNEL || type == SEARCH_RESULT_TYPE_PLAYLIST) {
                                if (temp.getBit() == 4) {
                                    //下载图片

                                    boolean limitDownload = downloadLimit(temp, temp.getUrl(), false);
                                    if (limitDownload) {
                                        return;
                                    }
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity_New.this)) {
                                        CustomToast.showToast(SearchResultActivity_New.this,
                                                getResources().getString(R.string.error_please_check_network),
                                                0);
                                        return;
                                    }
                                    downloadInstagramPhoto(temp);
                                    return;
                                } else {
                                    boolean isInstagramPhoto = DownloadInstagram(temp);
                                    if (isInstagramPhoto) return;
                                }
                            }
                            //点击下载，弹出弹窗
                            if (type == 1 || type == SEARCH_RESULT_TYPE_CHANNEL || type == SEARCH_RESULT_TYPE_PLAYLIST) {
                                if (temp.getCallbackId() > 0 && temp.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(temp.getCallbackId());
                                    singleDownloadDialog.loadData(temp, temp.getDownloadData(), false);
                                } else {
                                    if (mSingleSearchResultEntity != null) {
                                        singleDownloadDialog.setCallbackId(singleUrlCallbackId);
                                        singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                                    } else {
                                        OriginDownloadData data = OriginDownloadData.getFackDownloadData(temp);
                                        startParseUrl(temp);
                                        singleDownloadDialog.showLoading(temp, data, true);
                                    }
                                }
                            } else if (type == 2) {
                                if (temp.getCallbackId() > 0 && temp.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(temp.getCallbackId());
                                    singleDownloadDialog.loadData(temp, temp.getDownloadData(), false);
                                } else {
                                    OriginDownloadData data = OriginDownloadData.getFackDownloadData(temp);
                                    startParseUrl(temp);
                                    singleDownloadDialog.showLoading(temp, data, true);
                                }
                            }
                            DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_more_format", null);
                        }
                        // The first download click stores the guard preference and shows the
                        // guide; after that the guide is no longer shown.
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity_New.this, "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
                            SharedPreferencesUtils.setKey(SearchResultActivity_New.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                            showSearchGuard();
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // Inline preview. A row that already has parsed data plays at once from its default video
        // URL, or from its audio URL when there is no video. Otherwise any playing preview stops
        // and a parse starts, and its id is stored on the row and on the adapter.
        // onParseRemoteResponse uses that id to send the answer to the player rather than to the
        // dialog.
        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity searchResultEntity) {
                isSearchPreview = true;
                mCurParseEntity = searchResultEntity;
                // The old float window is closed before a new preview begins, so two previews
                // never run at once.
                sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
                if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                    OriginDownloadData data = searchResultEntity.getDownloadData();
                    data.getData().setDefaultAudio();
                    data.getData().setDefaultVideo();

                    String urlVideo = "";
                    if (data.getData().getDefaultVideo() == null) {
                        if (data.getData().getDefaultAudio() != null &&
                                !TextUtils.isEmpty(data.getData().getDefaultAudio().getUrl())) {
                            urlVideo = data.getData().getDefaultAudio().getUrl();
                        }

                    } else {
                        if (data.getData().getDefaultVideo() != null &&
                                !TextUtils.isEmpty(data.getData().getDefaultVideo().getUrl())) {
                            urlVideo = data.getData().getDefaultVideo().getUrl();
                        } else if (data.getData().getDefaultAudio() != null &&
                                !TextUtils.isEmpty(data.getData().getDefaultAudio().getUrl())) {
                            urlVideo = data.getData().getDefaultAudio().getUrl();
                        }
                    }

                    boolean onlyAudio = false;
                    if (data.getData().getDefaultVideo() == null) {
                        onlyAudio = true;
                    } else {
                        onlyAudio = false;
                    }
                    // The float window receives URL, title, thumbnail and audio flag as one
                    // comma-joined string. Example: a video URL u, title T and thumbnail p give
                    // "u,T,p,false". When neither URL is known nothing is sent, yet setVideoInfo
                    // still becomes true.
                    if (!TextUtils.isEmpty(urlVideo)) {
                        searchResultAdapter.setVideoInfo(urlVideo, data.getData().getInfo().getTitle(),
                                data.getData().getInfo().getThumbnail(), onlyAudio);
                        sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS",
                                urlVideo + "," + data.getData().getInfo().getTitle() + "," +
                                        data.getData().getInfo().getThumbnail() + "," + onlyAudio));
                    }
                    setVideoInfo = true;
                } else {
                    // A parse replaces any earlier preview parse id on the adapter, so only the
                    // latest preview row receives its answer.
                    searchResultAdapter.stopVideo();
                    mParseCallbackId = parse(searchResultEntity.getUrl());
                    searchResultEntity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });

        //抛物线
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View view, ParabolaView parabolaView, int position, BaseMultiEntity searchResultEntity) {

                // One-tap download. Users without Pro whose row lasts more than 60 minutes get the
                // upgrade dialog and nothing is queued. Otherwise the fly animation runs unless
                // the download limit turns it off, and fastDownload queues the row.
                if (searchResultEntity instanceof SearchResultEntity) {
                    SearchResultEntity infoBean = (SearchResultEntity) searchResultEntity;
                    if (!TextUtils.isEmpty(infoBean.getDuration())) {
                        if (!LinkApplication.getApplication().isPro()
                                && TimeLimitMoreThan60.isGreaterThan60Minutes(infoBean.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }
                    }
                }
                if (!DownloadLimit.getInstance().limitNoParabolaView()) {
                    parabolaView.startParabola(SearchResultActivity_New.this,
                            parabolaView.createAnimLayout(SearchResultActivity_New.this),
                            mTitle.getDownload(), 600L);
                }
                fastDownload(view, searchResultEntity);
            }
        });

        // The adapter passes 1 to hide the floating ball and any other value to show it. An open
        // float window is closed either way, but only while a preview is showing.
        searchResultAdapter.setFloatMenuShowListener(new SearchResultAdapter_New.OnFloatMenuShowListener() {
            @Override
            public void OnFloatMenuShow(int visibility) {
                closeFloatPlayer();
                if (visibility == 1) {
                    floatMenu.dismiss();
                } else {
                    floatMenu.show();
                }
            }
        });

        // The adapter's report decides whether the float window may open when the preview scrolls
        // away.
        searchResultAdapter.setOnVideoSuccessScrollShowListener(new SearchResultAdapter_New.OnVideoSuccessScrollShowListener() {
            @Override
            public void OnVideoSuccessScrollShow(boolean showScroll) {
                isVideoShowLoadSuccess = showScroll;
            }
        });

        // An ad row opens its first broadcast's behaviour URL in the web screen. Rows without
        // broadcasts or without that URL do nothing.
        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bannerEntity) {
                if (bannerEntity.getBroadcasts() != null && bannerEntity.getBroadcasts().size() > 0) {
                    if (bannerEntity.getBroadcasts().get(0).getBehavior() != null &&
                            !TextUtils.isEmpty(bannerEntity.getBroadcasts().get(0).getBehavior().getUrl())) {
                        IntentHelper.toWeb(SearchResultActivity_New.this, bannerEntity.getBroadcasts().get(0).getBehavior().getUrl());
                    }
                }
            }
        });

        // The loading views inside the list report their buttons to the same handlers as the main
        // loading view.
        searchResultAdapter.setLoadingListener(this);
    }

    /**
     * Registers the listeners that start searches: tabs, channel labels, the filter popup and the
     * keyboard action. It also registers the batch entry points (the two header buttons and the
     * floating ball) and the scroll listener that handles paging and the float window.
     */
    private void initListener() {
        mLoading.setListener(this);
        // Dismissing the guide stores the same preference as the first download click, so it is
        // never shown again.
        mGuard.setListener(new SearchGuardView.onSearchGuardListener() {
            @Override
            public void onGotIt() {
                SharedPreferencesUtils.setKey(SearchResultActivity_New.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                mGuard.setVisibility(GONE);
            }
        });

        /*整个页面tab切换*/
        mCtKeyWordSearchTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each tab sets its own search template, and the filter button is shown only on
                // the videos tab, the only tab whose template carries type=All.
                switch (position) {
                    case 0:
                        //音乐
                        DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_yt_music", null);
                        mTvFilerLine.setVisibility(INVISIBLE);
                        mTvFilerSelect.setVisibility(INVISIBLE);
                        mFormatUrl = getResources().getString(R.string.youtube_search_url_music);
                        break;
                    case 1:
                        //视频
                        DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_videos", null);
                        mTvFilerLine.setVisibility(VISIBLE);
                        mTvFilerSelect.setVisibility(VISIBLE);
                        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";

                        break;
                    case 2:
                        //短视频
                        DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_shorts", null);
                        mTvFilerLine.setVisibility(INVISIBLE);
                        mTvFilerSelect.setVisibility(INVISIBLE);
                        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=Shorts";
                        break;
                }
                // Retry, ad and paging flags start fresh and previews stop before searching
                // keySearchWordTab again, so the old tab's pending load-more or float window
                // cannot act on the new results.
                feedBackError = "0";
                isClickSearchRetry = false;
                isLoadAdDate = false;
                loadMore = false;
                searchResultAdapter.initPlayer();
                closeTabFloatPlayer();
                initAndSearch(mFormatUrl, keySearchWordTab, true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        /*单个页面 频道标签切换*/
        mLabelChannel.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // The batch button is hidden until the new label's data arrives. The stored link
                // then goes through the TikTok or YouTube trimming helper so that initAndSearch
                // can add the suffix of the newly chosen label.
                tvChannelDownload.setVisibility(View.GONE);
                isClickSearchRetry = false;
                isLoadAdDate = false;
                loadMore = false;
                searchResultAdapter.initPlayer();
                closeTabFloatPlayer();

                //是否是tiktok
                if (keySearchWordTab.contains("tiktok.com")) {
                    initAndSearch(mFormatUrl, TikTokChannelPlaylistUtil.trimTiktokUrlSuffix(keySearchWordTab), true);
                } else {
                    initAndSearch(mFormatUrl, YouTubeChannelPlaylistUtil.trimUrlSuffix(keySearchWordTab), true);
                }
            }
        });

        // Ignored until a response has supplied filter choices.
        mTvFilerSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchFitList == null || searchFitList.size() <= 0) {
                    return;
                }
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_filter", null);
                showFilterPop();
            }
        });

        // Opens the batch screen with keySearchWordBatch, which initAndSearch sets to the channel
        // URL with the selected label's suffix.
        tvChannelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_channel", null);
                closeItemVideoPlay();
                IntentHelper.toSearchBatch(SearchResultActivity_New.this,
                        keySearchWordBatch, "1");
            }
        });

        // The playlist batch uses the link as entered (keySearchWordTab), since playlists have no
        // label suffix.
        tvPlaylistDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_playlist", null);
                closeItemVideoPlay();
                IntentHelper.toSearchBatch(SearchResultActivity_New.this,
                        keySearchWordTab, "1");
            }
        });

        // Stops the inline preview before leaving for the batch screen, because that screen plays
        // on its own.
        floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                if (TextUtils.isEmpty(batchUrl)) {
                    return;
                }
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_show", null);
                closeItemVideoPlay();
                IntentHelper.toSearchBatch(SearchResultActivity_New.this, batchUrl, "0");
            }
        });

        // Handles only Go and Done. For these, the channel labels are rebuilt for the new text,
        // with the TikTok set when the text contains tiktok.com. Text that
        // Platform.isYoutubeSingleAndEntireList accepts, when overlay permission is granted, only
        // sends the tip broadcast and starts no search. Blank text returns false, and any other
        // search returns true so the key counts as handled.
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchResultAdapter.initPlayer();
                    clearClipboardManager();
                    isFirstSearch = true;
                    isVideoShowLoadSuccess = true;
                    feedBackError = "0";

                    // Retry mode is dropped only when the submitted text differs from the current
                    // search; resubmitting the same text keeps it.
                    if (!TextUtils.isEmpty(mTitle.getText()) && !mSearchContent.equals(mTitle.getText())) {
                        isClickSearchRetry = false;
                    }

                    tvChannelDownload.setVisibility(View.GONE);
                    mChannelTitles.clear();
                    mLabelChannelList.clear();
                    if (!mTitle.getText().contains("tiktok.com")) {
                        mChannelTitles.add(getString(R.string.videos));
                        mChannelTitles.add(getString(R.string.shorts));
                        mChannelTitles.add(getString(R.string.live));
                    } else {
                        //tt频道添加几个标签
                        mChannelTitles.add(getString(R.string.videos));
                        mChannelTitles.add(getString(R.string.like));
                        mChannelTitles.add(getString(R.string.favorites));
                    }
                    for (int i = 0; i < mChannelTitles.size(); i++) {
                        mLabelChannelList.add(mChannelTitles.get(i));
                    }
                    mLabelChannel.setLabels(mLabelChannelList);
                    mLabelChannel.setSelects(0);

                    // parseDownload is cleared first so the next search does not parse a row on
                    // its own after a manual entry.
                    if (Platform.isYoutubeSingleAndEntireList(mTitle.getText()) && PermissionUtils.hasOverLays(SearchResultActivity_New.this)) {
                        parseDownload = false;
                        sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_search_tip").putExtra("EXTRA_URL", mTitle.getText()));
                    } else {
                        // enterKeyWord2Search returns true only for blank text.
                        boolean hasYoutube = enterKeyWord2Search(mTitle.getText());
                        if (hasYoutube) {
                            return false;
                        }
                        parseDownload = false;
                        return true;
                    }
                }
                return false;
            }
        });

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The fast-download callbacks read this flag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollHeight = mScrollHeight + dy;
                // Only the custom layout manager is handled; any other manager stops here, after
                // the scroll total has been updated.
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }
                CustomLinearLayoutManager manager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                int findFirstCompletelyVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();

                // -1 means no item is laid out yet, so neither the float window nor paging is
                // decided on this event.
                if (findFirstCompletelyVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
                    return;
                }
                int videoIndex = searchResultAdapter.getVideoIndex();

                //非自动关闭的悬浮窗口，由用户关闭
                boolean inVideoIndex = videoIndex >= findFirstCompletelyVisibleItemPosition - 1 &&
                        videoIndex <= lastVisibleItemPosition + 1;
                // The preview counts as on screen with one row of slack on each side. Example:
                // fully visible rows 3 to 8 accept a video index from 2 to 9. Once it is off
                // screen, the float window opens once, at the preview's current position, unless
                // the user closed it, the window is already open, or the preview never loaded.
                if (inVideoIndex) {
                    closeByUser = false;
                } else {
                    if (searchResultAdapter.isVideoShow() && !floatShow
                            && !closeByUser && setVideoInfo && isVideoShowLoadSuccess) {
                        L.e("VideoIndex", "playFloat");
                        floatShow = true;
                        sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video")
                                .putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
                    }
                }

                // When the preview row becomes the first visible row, the float window is closed
                // again.
                if (firstVisibleItemPosition == videoIndex) {
                    closeFloatPlayer();
                }

                // Paging starts at half the list. Example: with 20 rows, reaching row 10 posts
                // loadMore after 200 ms. Scroll events keep posting, but loadMore's own flag lets
                // only the first call send a request.
                if (lastVisibleItemPosition >= mList.size() / 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * 过滤查询
     */
    private void showFilterPop() {
        // A chosen filter value goes to initFilterSearch, which puts it in the sp parameter.
        // Clearing the filter returns to the plain videos template through initAndSearch. Both
        // paths reset the retry, ad and paging flags first.
        SearchFilterPopWindow_New mSearchFilterPop = new SearchFilterPopWindow_New(SearchResultActivity_New.this, mTvFilerSelect);
        mSearchFilterPop.setFitLabelPopDate(searchFitList);
        mSearchFilterPop.setOnSearchFilterLabelListener(new SearchFilterPopWindow_New.OnSearchFilterLabelListener() {
            @Override
            public void onSearchFilterLabel(String filter, boolean isFilterData) {
                if (isFilterData) {
                    feedBackError = "0";
                    isClickSearchRetry = false;
                    isLoadAdDate = false;
                    loadMore = false;
                    searchResultAdapter.initPlayer();
                    initFilterSearch(filter, keySearchWordTab, true);
                } else {
                    feedBackError = "0";
                    mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";
                    isClickSearchRetry = false;
                    isLoadAdDate = false;
                    loadMore = false;
                    searchResultAdapter.initPlayer();
                    initAndSearch(mFormatUrl, keySearchWordTab, true);
                }
            }
        });
        mSearchFilterPop.show();
    }

    /**
     * Each call rereads the flags from the current intent and resets the title to keyWord.
     */
    private void autoSearch() {
        autoSearch = getIntent().getBooleanExtra("EXTRA_AUTO_SEARCH", false);
        String searchResult = getIntent().getStringExtra("EXTRA_SEARCH_DETAIL");
        exitApp = (BannerEntity) GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(SearchResultActivity_New.this, "APP_EXIT"), BannerEntity.class);
        currentSite = 0;
        mTitle.setText(keyWord);

        // A result passed in EXTRA_SEARCH_DETAIL is shown as a keyword page without any request.
        // mSearchContent is set to the URL that would have produced it, so paging can continue
        // from there.
        if (!TextUtils.isEmpty(searchResult)) {
            searchResultAdapter.initPlayer();
            type = 2;
            mSearchContent = String.format(mFormatUrl, keyWord);
            showData(searchResult);
            return;
        }

        // Without a passed result, a request is sent only when EXTRA_AUTO_SEARCH is set; otherwise
        // the screen waits for input.
        if (autoSearch) {
            searchResultAdapter.initPlayer();
            initAndSearch(mFormatUrl, mSearchContent,true);
        }
    }

    /**
     * Runs at most once per search, because it clears parseDownload before checking anything else.
     */
    private void autoParseDownload() {
        if (parseDownload == false) {
            return;
        }
        parseDownload = false;
        if (searchResultAdapter.getData().size() <= 1) {
            return;
        }
        // Index 0 holds the header row that showData inserts, so index 1 is the first result. A
        // row that has already been parsed is left alone.
        SearchResultEntity temp = (SearchResultEntity) searchResultAdapter.getData().get(1);
        if (temp.getCallbackId() > 0 && temp.getDownloadData() != null) {

        } else {
            OriginDownloadData data = OriginDownloadData.getFackDownloadData(temp);
            startParseUrl(temp);
            singleDownloadDialog.showLoading(temp, data, true);
        }
    }

    /**
     * Text that tab, label and filter changes search again. It is set from the intent and from
     * each submitted text.
     */
    private String keySearchWordTab;
    /**
     * URL for the channel batch button. initAndSearch replaces it with the channel URL plus the
     * label suffix.
     */
    private String keySearchWordBatch;
    /**
     * Whether the next response that carries data empties the list first. initAndSearch sets it
     * and showData clears it, so load-more requests, which call startSearch directly, append
     * instead.
     */
    private boolean clear;
    /**
     * Read from EXTRA_AUTO_PARSE_DOWNLOAD on each search, and cleared after a manual search or a
     * successful parse.
     */
    private boolean parseDownload;

    /**
     * Sorts the text into a search type and builds mSearchContent before sending. Links become
     * TikTok or YouTube playlist, channel or plain link searches. Anything else is URL-encoded
     * into formatUrl. Example: keyword "lo fi" becomes the template with "lo+fi" in place of its
     * placeholder. Any exception is caught and printed, and no request is sent after it.
     */
    public void initAndSearch(String formatUrl, String username, boolean clear) {
        try {
            this.clear = clear;
            // Extras are reread on every search, so a one-shot flag that startSearch has already
            // consumed comes back on a retry or a tab change.
            belritraList = getIntent().getBooleanExtra("EXTRA_FLAG", false);
            parseDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
            mScrollHeight = 0;
            mRv.scrollToPosition(0);
            // mScrollHeight and the list position are reset first so the new results start at the
            // top.
            String content = StringUtil.trim(username);
            boolean isSearchAndPlaylistUrl = StringUtil.isUrl(content.trim());
            if (isSearchAndPlaylistUrl) {
                keyWord = content;
                //搜索 和 播放列表 判断
                //真实链接
                if (content.trim().contains("tiktok.com")) {
                    // TikTok hashtag or playlist links are searched as given.
                    if (TikTokChannelPlaylistUtil.isTikTokHashtagOrPlaylistUrl(content.trim())) {
                        isAllChannelNoDate = false;
                        type = SEARCH_RESULT_TYPE_PLAYLIST;
                        mSearchContent = content;
                    } else if (TikTokChannelPlaylistUtil.isTikTokAccountUrl(content.trim())) {
                        type = SEARCH_RESULT_TYPE_CHANNEL;
                        if (content.trim().endsWith("/videos")) {
                            mLabelChannel.setSelects(0);
                        } else if (content.trim().endsWith("/like")) {
                            mLabelChannel.setSelects(1);
                        } else if (content.trim().endsWith("/favorites")) {
                            mLabelChannel.setSelects(2);
                        }

                        //获取到选中项，分享搜索列表
                        List<Integer> selectLabelDatas = mLabelChannel.getSelectLabels();
                        // The label is first taken from the link's own suffix, then the selected
                        // label decides the final suffix. Example: a link ending in "/" with label
                        // 1 gets "like" appended. A link with no slash and no suffix is cut by
                        // interceptChannelLinkUrl and then gets "/like". A link that already ends
                        // in /like is kept as it is.
                        if (selectLabelDatas != null && selectLabelDatas.size() > 0) {
                            switch (selectLabelDatas.get(0)) {
                                case 0:
                                    isAllChannelNoDate = true;
                                    if (content.trim().endsWith("/")) {
                                        mSearchContent = content.trim().concat("videos");
                                    } else {
                                        if (content.trim().endsWith("/videos")) {
                                            mSearchContent = content.trim();
                                        } else if (StringUtil.isTicTok(content.trim())) {
                                            content = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(content.trim());
                                            mSearchContent = content.trim().concat("/videos");
                                        }
                                    }
                                    break;
                                case 1:
                                    isAllChannelNoDate = false;
                                    if (content.trim().endsWith("/")) {
                                        mSearchContent = content.trim().concat("like");
                                    } else {
                                        if (content.trim().endsWith("/like")) {
                                            mSearchContent = content.trim();
                                        } else if (StringUtil.isTicTok(content.trim())) {
                                            content = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(content.trim());
                                            mSearchContent = content.trim().concat("/like");
                                        }
                                    }
                                    break;
                                case 2:
                                    isAllChannelNoDate = false;
                                    if (content.trim().endsWith("/")) {
                                        mSearchContent = content.trim().concat("favorites");
                                    } else {
                                        if (content.trim().endsWith("/favorites")) {
                                            mSearchContent = content.trim();
                                        } else if (StringUtil.isTicTok(content.trim())) {
                                            content = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(content.trim());
                                            mSearchContent = content.trim().concat("/favorites");
                                        }
                                    }
                                    break;
                            }

                        }
                        // The batch button downloads the same channel page, with the same suffix,
                        // that this search lists.
                        keySearchWordBatch = mSearchContent;
                    } else {
                        // Any other TikTok link is a plain link search, and the floating ball is
                        // offered for it.
                        isAllChannelNoDate = false;
                        type = SEARCH_RESULT_TYPE_URL;
                        mSearchContent = content;
                        batchUrl = content;
                    }
                } else {
                    // Same order as the TikTok branch: playlist first, then channel, then plain
                    // link.
                    if (YouTubeChannelPlaylistUtil.isYoutubePlaylistLink(content.trim())) {
                        isAllChannelNoDate = false;
                        type = SEARCH_RESULT_TYPE_PLAYLIST;
                        mSearchContent = content;
                    } else if (YouTubeChannelPlaylistUtil.isYouTubeChannel(content.trim())) {
                        // Same label mapping as TikTok, with videos, shorts and streams for labels
                        // 0, 1 and 2. Suffixed or trimmed links are accepted only when
                        // StringUtil.isYoutube matches.
                        type = SEARCH_RESULT_TYPE_CHANNEL;
                        if (content.trim().endsWith("/videos")) {
                            mLabelChannel.setSelects(0);
                        } else if (content.trim().endsWith("/shorts")) {
                            mLabelChannel.setSelects(1);
                        } else if (content.trim().endsWith("/streams")) {
                            mLabelChannel.setSelects(2);
                        }

                        //获取到选中项，分享搜索列表
                        List<Integer> selectLabelDatas = mLabelChannel.getSelectLabels();
                        if (selectLabelDatas != null && selectLabelDatas.size() > 0) {
                            switch (selectLabelDatas.get(0)) {
                                case 0:
                                    isAllChannelNoDate = true;
                                    if (content.trim().endsWith("/")) {
                                        mSearchContent = content.trim().concat("videos");
                                    } else {
                                        if (content.trim().endsWith("/videos")) {
                                            mSearchContent = content.trim();
                                        } else if (StringUtil.isYoutube(content.trim())) {
                                            content = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(content.trim());
                                            mSearchContent = content.trim().concat("/videos");
                                        }
                                    }
                                    break;
                                case 1:
                                    isAllChannelNoDate = false;
                                    if (content.trim().endsWith("/")) {
                                        mSearchContent = content.trim().concat("shorts");
                                    } else {
                                        if (content.trim().endsWith("/shorts")) {
                                            mSearchContent = content.trim();
                                        } else if (StringUtil.isYoutube(content.trim())) {
                                            content = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(content.trim());
                                            mSearchContent = content.trim().concat("/shorts");
                                        }
                                    }
                                    break;
                                case 2:
                                    isAllChannelNoDate = false;
                                    if (content.trim().endsWith("/")) {
                                        mSearchContent = content.trim().concat("streams");
                                    } else {
                                        if (content.trim().endsWith("/streams")) {
                                            mSearchContent = content.trim();
                                        } else if (StringUtil.isYoutube(content.trim())) {
                                            content = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(content.trim());
                                            mSearchContent = content.trim().concat("/streams");
                                        }
                                    }
                                    break;
                            }

                        }
                        keySearchWordBatch = mSearchContent;
                    } else {
                        isAllChannelNoDate = false;
                        type = SEARCH_RESULT_TYPE_URL;
                        mSearchContent = content;
                        batchUrl = content;
                    }
                }

                // An Instagram link without stored cookies shows the cookie panel and stops before
                // any request. batchUrl still points at the link.
                if (StringUtil.isPlatform(content.trim(), "instagram")) {
                    batchUrl = content.trim();
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                        mLlIns.setVisibility(VISIBLE);
                        mLlData.setVisibility(GONE);
                        floatMenu.dismiss();
                        return;
                    }
                }
            } else {
                isAllChannelNoDate = false;
                type = 2;
                // URLEncoder turns spaces into "+" and escapes reserved characters before the
                // keyword is placed into the template.
                mSearchContent = String.format(formatUrl, URLEncoder.encode(content, "UTF-8"));
                keyWord = content;
                batchUrl = mSearchContent;
            }
            // showLoading runs before the network check, so an offline search shows the loading
            // state for one second before the network error replaces it.
            showLoading();
            // Only the videos tab has filters, so the filter button and its divider follow the
            // tab.
            if (mCtKeyWordSearchTab.getCurrentTab() == 1) {
                mTvFilerLine.setVisibility(VISIBLE);
                mTvFilerSelect.setVisibility(VISIBLE);
            } else {
                mTvFilerLine.setVisibility(INVISIBLE);
                mTvFilerSelect.setVisibility(INVISIBLE);
            }
            if (!NetWorkUtils.isNetAvaliable(SearchResultActivity_New.this)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1000);
                return;
            }

            // The trimmed text goes to the history and the built URL goes to the request.
            searchKeyOrUrl(content, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like initAndSearch, but a keyword search is rebuilt from keySearchWordTab with the
     * filter in the sp parameter and type=All. Example: filter "f" and keyword "a b" give
     * search_query=a+b&sp=f&type=All. For links, only the channel branch rewrites mSearchContent;
     * the other link branches search the current mSearchContent.
     */
    public void initFilterSearch(String filterWhere, String username, boolean clear) {
        try {
            this.clear = clear;
            belritraList = getIntent().getBooleanExtra("EXTRA_FLAG", false);
            parseDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
            mScrollHeight = 0;
            mRv.scrollToPosition(0);
            // Here showLoading runs before the search type is worked out, so it lays out its
            // headers for the previous type.
            showLoading();
            String content = StringUtil.trim(username);
            boolean isSearchAndPlaylistUrl = StringUtil.isUrl(content.trim());
            if (isSearchAndPlaylistUrl) {
                //搜索 和 播放列表 判断
                //真实链接
                if (YouTubeChannelPlaylistUtil.isYoutubePlaylistLink(content.trim())) {
                    isAllChannelNoDate = false;
                    type = 4;
                } else if (YouTubeChannelPlaylistUtil.isYouTubeChannel(content.trim())) {
                    // Unlike initAndSearch, the suffix is always added, without checking whether
                    // the link already ends in one.
                    type = 3;
                    //获取到选中项，分享搜索列表
                    List<Integer> selectLabelDatas = mLabelChannel.getSelectLabels();
                    if (selectLabelDatas != null && selectLabelDatas.size() > 0) {
                        switch (selectLabelDatas.get(0)) {
                            case 0:
                                isAllChannelNoDate = true;
                                if (content.trim().endsWith("/")) {
                                    mSearchContent = content.trim().concat("videos");
                                } else {
                                    mSearchContent = content.trim().concat("/videos");
                                }
                                break;
                            case 1:
                                isAllChannelNoDate = false;
                                if (content.trim().endsWith("/")) {
                                    mSearchContent = content.trim().concat("shorts");
                                } else {
                                    mSearchContent = content.trim().concat("/shorts");
                                }
                                break;
                            case 2:
                                isAllChannelNoDate = false;
                                if (content.trim().endsWith("/")) {
                                    mSearchContent = content.trim().concat("streams");
                                } else {
                                    mSearchContent = content.trim().concat("/streams");
                                }
                                break;
                        }

                    }
                } else {
                    isAllChannelNoDate = false;
                    type = 1;
                }

                // Same Instagram cookie check as initAndSearch, without changing batchUrl.
                if (StringUtil.isPlatform(content.trim(), "instagram")) {
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                        mLlIns.setVisibility(VISIBLE);
                        mLlData.setVisibility(GONE);
                        floatMenu.dismiss();
                        return;
                    }
                }

            } else {
                isAllChannelNoDate = false;
                type = 2;
                // The filter value is added as given, after the encoded keyword.
                mSearchContent = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(keySearchWordTab, "utf-8") + "&sp=" + filterWhere + "&type=All";
                keyWord = content;
                batchUrl = mSearchContent;
            }

            if (mCtKeyWordSearchTab.getCurrentTab() == 1) {
                mTvFilerSelect.setVisibility(VISIBLE);
                mTvFilerLine.setVisibility(VISIBLE);
            } else {
                mTvFilerLine.setVisibility(INVISIBLE);
                mTvFilerSelect.setVisibility(INVISIBLE);
            }
            if (!NetWorkUtils.isNetAvaliable(SearchResultActivity_New.this)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1000);
                return;
            }
            searchKeyOrUrl(content, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the text in search history unless this search is a retry. It then hands the trimmed
     * URL to searchWord and the URL to startSearch. An empty URL does nothing, and the loading
     * state stays up.
     */
    private void searchKeyOrUrl(String username, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!isClickSearchRetry) {
                RecordsDao.getInstance(SearchResultActivity_New.this, "search")
                        .addRecords(username.trim(), "", "", "search");
            }
            searchWord(url.trim());
            startSearch(url);
            hideAssociate();
        }
    }

    /**
     * True while the list is moving; set by the scroll listener.
     */
    private boolean scrolling;


    public void startSearch(String url) {
        try {
            StringBuilder stringBuilder = new StringBuilder(url.trim());

            // TikTok URLs are converted by getTiktokVideoStr before use; every other URL is used
            // as given.
            if (StringUtil.isPlatform(stringBuilder.toString(), "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(stringBuilder.toString());
            } else {
                mSearchUrl = stringBuilder.toString();
            }

            // The BelriTraSearch marker is appended only once. Repeated searches of the same URL
            // during paging therefore do not grow the query string.
            if (StringUtil.belriTraSearchNew(mSearchUrl)) {
                if (!mSearchUrl.contains("&BelriTraSearch=1")) {
                    mSearchUrl = mSearchUrl + "&BelriTraSearch=1";
                }
            }

            // The BelriTraList marker is applied only to the first search after the intent set
            // EXTRA_FLAG, and the flag is cleared immediately afterwards. The marked URL also
            // becomes batchUrl, so the float ball opens the marked list.
            if (belritraList) {
                if (StringUtil.belriTraSearch(mSearchUrl)) {
                    if (!mSearchUrl.contains("&BelriTraList=1")) {
                        mSearchUrl = mSearchUrl + "&BelriTraList=1";
                    }
                }
                belritraList = false;
                batchUrl = mSearchUrl;
            }

            // Storing the final URL back in mSearchContent keeps onSearchResponse's equality check
            // passing for this request, and makes it the base for the next page.
            mSearchContent = mSearchUrl;
            L.e("startSearch", mSearchUrl + ",");
            mSearchCallbackId = search(mSearchUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // a next page that could not be asked for, such as an empty next-page link
            if (loadMore) {
                loadMore = false;
                searchResultAdapter.searchMore(false);
            }
        }
    }

    /**
     * Cookies for the URL's site go with the request. The log records only whether any were found,
     * never their value. Returns the request id that onSearchResponse compares with
     * mSearchCallbackId.
     */
    public int search(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        L.e("search", "cookies: " + (TextUtils.isEmpty(cookies) ? "none" : "present"));
        int searchId = LinkMobileUtil.get().search(url.trim(), cookies);
        L.e("search", searchId + ",\t" + url.trim());
        return searchId;
    }

    /**
     * Same pattern as search, for a single item. The returned id is stored on the row and matched
     * in onParseRemoteResponse through getByCallBackId.
     */
    public int parse(String url) {
        String parseCookie = CookiesManagerUtils.getCookiesByUrl(url, this);
        int parseId = LinkMobileUtil.get().parseRemoteUrl(url.trim(), parseCookie);
        L.e("parseUrl", parseId + ",\t" + url.trim());
        return parseId;
    }

    /**
     * Hides any error panel, picks the header for the search type (none on the first search),
     * shows the loading view and hides the list until data arrives. The script-error and banner
     * flags start fresh for the new request.
     */
    private void showLoading() {
        if (mLlIns.getVisibility() == VISIBLE) {
            mLlIns.setVisibility(GONE);
            mLlData.setVisibility(VISIBLE);
        }
        if (mLlYoutube.getVisibility() == VISIBLE) {
            mLlYoutube.setVisibility(GONE);
            mLlData.setVisibility(VISIBLE);
        }

        if (mLlYoutubePrivate.getVisibility() == VISIBLE) {
            mLlData.setVisibility(VISIBLE);
            mLlYoutubePrivate.setVisibility(GONE);
        }
        // The first search has no type-specific header yet, so all three header areas are hidden.
        if (isFirstSearch) {
            isFirstSearch = false;
            mLlParentTop.setVisibility(GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
        } else {
            if (type == 2) {
                mLlParentTop.setVisibility(VISIBLE);
                csSearchResultUrlChannel.setVisibility(View.GONE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            } else if (type == 3) {
                mLlParentTop.setVisibility(GONE);
                csSearchResultUrlChannel.setVisibility(View.VISIBLE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            } else {
                mLlParentTop.setVisibility(GONE);
                csSearchResultUrlChannel.setVisibility(View.GONE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            }
        }
        floatMenu.dismiss();
        Log.d("SearchResultActivity_New", "showLoading: " + mSearchContent);
        Log.d("SearchResultActivity_New", "showLoading: " + YouTubeChannelPlaylistUtil.isYouTubeVideoUrl(mSearchContent));
        Log.d("SearchResultActivity_New", "showLoading: " + YouTubeChannelPlaylistUtil.isYouTubeSingleVideoUrl(mSearchContent));
        Log.d("SearchResultActivity_New", "showLoading: " + type);
        // A single YouTube video link only makes the loading view visible, without the spinner
        // call or the reset of its tip and retry text. Every other search shows the spinner with
        // the tip hidden and the retry text reset.
        if (type == SEARCH_RESULT_TYPE_URL && (YouTubeChannelPlaylistUtil.isYouTubeSingleVideoUrl(mSearchContent))) {
            Log.d("SearchResultActivity_New", "showLoading: 单视频");
            mLoading.setVisibility(VISIBLE);
            mClSingleDownload.setVisibility(View.GONE);
        } else {
            Log.d("SearchResultActivity_New", "showLoading: 非单视频");
            mLoading.hideLoadingTip();
            mLoading.setVisibility(VISIBLE);
            mLoading.showLoading();
            mLoading.initRetryText();
            mClSingleDownload.setVisibility(View.GONE);
        }

        mRv.setVisibility(GONE);
        searchScriptError = false;
        isLoadBannerView = false;
    }

    /**
     * audio is true only for a single-link response, where it hides the playlist header. Batch
     * mode needs more than two rows. Example: header plus one result is two rows, so batch stays
     * off; a second result turns it on. Paging is always reset to idle here.
     */
    private void showDataComplete(boolean audio) {
        mLoading.setVisibility(GONE);
        mClSingleDownload.setVisibility(View.GONE);
        if (type == 1) {
            mLlParentTop.setVisibility(GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        } else if (type == 3) {
            tvChannelDownload.setVisibility(View.VISIBLE);
            csSearchResultUrlChannel.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            if (audio) {
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
            } else {
                csSearchResultUrlPlaylist.setVisibility(View.VISIBLE);
            }
        } else {
            mLlParentTop.setVisibility(VISIBLE);
            floatMenu.show();
        }

        mRv.setVisibility(VISIBLE);
        // The load-more indicator is always turned off once a page has been placed.
        searchResultAdapter.setBatch(mList.size() > 2);
        searchResultAdapter.searchMore(false);
    }

    /**
     * Last parsed result page. loadMore and getMoreUrl take the next-page data from it, and the
     * empty screens take their filter choices from it.
     */
    private SearchResults searchResults;
    /**
     * Cleared by showLoading; while set, the failed button offers the fix-script dialog instead of
     * searching again.
     */
    private boolean searchScriptError;
    /**
     * True while a next-page request is pending. loadMore sets it, and showData and the failure
     * paths clear it.
     */
    private boolean loadMore;

    /**
     * Handles one search response. The code object is checked first, and several error codes end
     * the call with their own screen. The data object is then either one item (it has info) or a
     * page of results. Either way the rows are appended to mList after a header row at index 0,
     * with a load-more row at the end when another page exists.
     */
    private void showData(String data) {
        try {
            // Read and cleared first, so only the response right after onResume is treated as the
            // rerun.
            boolean fromResume = resumeSearch;
            resumeSearch = false;
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("code")) {
                JSONObject codeObject = jsonObject.getJSONObject("code");
                mError = codeObject.optString("error");
                feedBackError = mError;
                // contains rather than equals: any error text that holds 10003 marks the search as
                // needing a private login.
                if (!TextUtils.isEmpty(mError) && mError.contains("10003")) {
                    isPrivateLogin = true;
                } else {
                    isPrivateLogin = false;
                }

                //20002维护中
                if (mError.equalsIgnoreCase("20002")) {
                    // 20002 stops here with the script-error empty screen, before any data is
                    // read.
                    showNoDataScriptError();
                    return;
                }

                // On a first page, a 10002 for a keyword search on a music.youtube URL is retried
                // once with the SoundCloud template. That retry's URL no longer holds the host, so
                // a second 10002 shows the empty screen instead of looping.
                if (mError.equalsIgnoreCase("10002") && !loadMore) {
                    if (type == 2 && mSearchUrl.contains("https://music.youtube")) {
                        mFormatUrl = getResources().getString(R.string.soundcloud_search_url);
                        loadMore = false;
                        isLoadAdDate = false;
                        isClickSearchRetry = false;
                        searchResultAdapter.initPlayer();
                        closeTabFloatPlayer();
                        initAndSearch(mFormatUrl, keySearchWordTab, true);
                        return;
                    }

                    // A channel videos search passes true, every other search false.
                    if (isAllChannelNoDate) {
                        showNoData(true);
                    } else {
                        showNoData(false);
                    }
                    return;
                }

                //给鉴权使用的跳转
                if (mError.contains("10003")) {
                    // A 10003 with a redirect opens the login page directly for Facebook, unless
                    // the search was rerun on returning to this screen. For that Facebook rerun and
                    // for YouTube, youtu.be, TikTok and Reddit it shows an inline login panel, and
                    // that panel's button captures the redirect URL at the time of this response.
                    // For other hosts, a 10003 continues on to the data handling below.
                    if (codeObject.has("redirect_url") && !fromResume && StringUtil.isPlatform(mSearchContent, "facebook.com")) {
                        String redirect = codeObject.getString("redirect_url");
                        jumpWithArgs(IntentHelper.dispatch(SearchResultActivity_New.this,
                                DiscoverActivity.class)
                                .putExtra("url_extra", redirect).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
                        return;
                    } else if (codeObject.has("redirect_url") && (StringUtil.isPlatform(mSearchContent, "facebook.com") || StringUtil.isPlatform(mSearchContent, "youtube.com") ||
                            StringUtil.isPlatform(mSearchContent, "youtu.be") || StringUtil.isPlatform(mSearchContent, "tiktok.com")
                            || StringUtil.isPlatform(mSearchContent, "reddit.com"))) {
                        // The inline panel's button opens the redirect URL captured from this
                        // response, even if later responses arrive before it is tapped.
                        mLlYoutube.setVisibility(VISIBLE);
                        tvUrlLoginTitle.setText(getString(R.string.youtube_private_tip));
                        tvUrlLoginDescribe.setText(getString(R.string.youtube_private_authorize));
                        mLlData.setVisibility(GONE);
                        final String youRedirectUrl = codeObject.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jumpWithArgs(IntentHelper.dispatch(SearchResultActivity_New.this,
                                        DiscoverActivity.class)
                                        .putExtra("url_extra", youRedirectUrl).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
                            }
                        });
                        return;
                    }
                }

                // For 10006, the server message is shown as a toast and the current list is left
                // unchanged, but a pending page request is ended.
                if (mError.equalsIgnoreCase("10006")) {
                    CustomToast.showToast(this, codeObject.optString("msg"), R.drawable.ic_toast_success);
                    if (loadMore) {
                        searchResultAdapter.searchMore(false);
                        loadMore = false;
                    }
                    return;
                }

                // 10005 swaps the data area for the private panel and leaves the list as it is.
                if (mError.equalsIgnoreCase("10005")) {
                    mLlYoutubePrivate.setVisibility(VISIBLE);
                    mLlData.setVisibility(GONE);
                    return;
                }

                // 30007 and 30005 share one empty screen and differ only in the TikTok channel
                // tip: 1 shows the private-likes text, 2 the favorites text.
                if (mError.equalsIgnoreCase("30007")) {
                    showNoData_30007(false, 1);
                    return;
                }
                if (mError.equalsIgnoreCase("30005")) {
                    showNoData_30007(false, 2);
                    return;
                }
            }

            // Only a response that got past the code checks reaches here. A response with neither
            // a stopping error nor data changes nothing except loadMore.
            if (jsonObject.has("data")) {
                String json = jsonObject.getString("data");
                // clear is used up here, so only the first data response of a fresh search empties
                // the list; load-more pages append.
                if (clear) {
                    clearData();
                    clear = false;
                }
                JSONObject dataJson = jsonObject.getJSONObject("data");
                isLoadAdDate = true;
                // A single link. The header row is placed at index 0 if missing, and one entity is
                // built from the parsed info with source_url as its URL. The same entity and data
                // are kept for the download button and loaded into the dialog under
                // singleUrlCallbackId, the search request's id.
                if (dataJson.has("info")) {
                    showDataComplete(true);
                    floatMenu.dismiss();
                    //移除加载更多项
                    int tipIndex = searchResultAdapter.getIndex(2);
                    // A single link has no further pages, so any load-more row left from before is
                    // removed.
                    if (tipIndex != -1) {
                        mList.remove(tipIndex);
                    }
                    int singleTipIndex = searchResultAdapter.getIndex(3);
                    if (singleTipIndex == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);

                    String sourceUrl = jsonObject.getJSONObject("code").optString("source_url");
                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean originDownloadData = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(json, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(originDownloadData);
                    singleOriginDownloadData.setSourceUrl(sourceUrl);

                    mSingleSearchResultEntity.setTitle(originDownloadData.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(originDownloadData.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(originDownloadData.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(originDownloadData.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(sourceUrl);
                    mSingleSearchResultEntity.setViewCount(originDownloadData.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(originDownloadData.getInfo().getPublishedAt());
                    // Audio and video availability come from whether the parsed lists have any
                    // entries.
                    mSingleSearchResultEntity.setAudioExist(originDownloadData.getAudios() != null
                            && originDownloadData.getAudios().size() > 0);
                    mSingleSearchResultEntity.setVideoExist(originDownloadData.getVideos() != null
                            && originDownloadData.getVideos().size() > 0);
                    mSingleSearchResultEntity.setItemType(1);
                    // If the link is already in the library, its file id is copied, so play state
                    // and playback reuse that entry.
                    setSearchResultFileId(mSingleSearchResultEntity);
                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    // The header row's index becomes the adapter's video index, the position the
                    // scroll listener watches for the float window.
                    int videoIndex = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(videoIndex);
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                } else {
                    // A list page. The single-link state is cleared first so the download button
                    // parses rows again rather than reusing a stale entity.
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;
                    searchResults = (SearchResults) GsonUtils.jsonToObject(json, SearchResults.class);
                    // The old load-more row is removed before the new page is appended, so at most
                    // one load-more row exists at a time.
                    int searchTip = searchResultAdapter.getIndex(2);
                    if (searchTip != -1) {
                        mList.remove(searchTip);
                    }
                    // An empty page keeps the rows already shown and only refreshes them; the
                    // empty screen appears only when nothing is listed at all.
                    if (searchResults == null ||
                            searchResults.getItems() == null ||
                            searchResults.getItems().isEmpty()) {
                        if (searchResultAdapter.getData().isEmpty()) {
                            if (isAllChannelNoDate) {
                                showNoData(true);
                            } else {
                                showNoData(false);
                            }
                        } else {
                            searchResultAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // The floating ball appears only for plain-link results.
                    if (type == 1) {
                        floatMenu.show();
                    } else {
                        floatMenu.dismiss();
                    }
                    // Channel and playlist headers are filled from the page header; keyword pages
                    // ignore it. The cover image is loaded only when the header has at least one
                    // cover.
                    if (searchResults.getHeader() != null) {
                        if (type == 3) {
                            //当前为选中频道，获取频道信息
                            tvChannelName.setText(searchResults.getHeader().getTitle());
                            tvChannelNum.setText(searchResults.getHeader().getVideoCount() + " " + getString(R.string.videos));
                            if (searchResults.getHeader() != null &&
                                    searchResults.getHeader().getCover() != null &&
                                    searchResults.getHeader().getCover().size() > 0) {
                                PicassoUtils.loadImage(SearchResultActivity_New.this,
                                        searchResults.getHeader().getCover().get(0).getUrl(), ifChannelImg,
                                        R.drawable.ic_channel_default_avatar,
                                        R.drawable.ic_channel_default_avatar);
                            }
                        } else if (type == 4) {
                            //当前为选中播放列表，获取播放列表信息
                            tvPlaylistTitle.setText(searchResults.getHeader().getTitle());
                            // A playlist without a count shows "unknown" before the videos label.
                            if (TextUtils.isEmpty(searchResults.getHeader().getVideoCount())) {
                                tvPlaylistNum.setText("unknown " + getString(R.string.videos));
                            } else {
                                tvPlaylistNum.setText(searchResults.getHeader().getVideoCount() + " " + getString(R.string.videos));
                            }
                            tvPlaylistCreate.setText(searchResults.getHeader().getCreator());
                            if (searchResults.getHeader() != null &&
                                    searchResults.getHeader().getCover() != null &&
                                    searchResults.getHeader().getCover().size() > 0) {
                                PicassoUtils.loadImage(SearchResultActivity_New.this,
                                        searchResults.getHeader().getCover().get(0).getUrl(), ifPlaylistImg,
                                        R.drawable.ic_playlist_default_avatar,
                                        R.drawable.ic_playlist_default_avatar);
                            }
                        }
                    }
                    // The header row is put at index 0 only once, so later pages append under the
                    // same header.
                    int tipIndex = searchResultAdapter.getIndex(3);
                    if (tipIndex == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    // Every item on the page gets the page-level audio and video flags, item type
                    // 1 and, where the library has the same source, its file id, before being
                    // appended to both lists.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    setSearchResultType(searchResults.getItems(), 1);
                    setSearchResultFileId(searchResults.getItems());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    // Filter choices are replaced only when the page carries some, so a page
                    // without them keeps the earlier choices.
                    if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }
                    //还有下一页时追加加载更多项
                    if (mList.get(mList.size() - 1).getItemType() != 2 &&
                            (searchResults.isIs_next_page() ||
                                    !TextUtils.isEmpty(searchResults.getNextPageToken()) ||
                                    !TextUtils.isEmpty(searchResults.getNextPage()))) {
                        // The last-row check stops a second load-more row from being added. The
                        // page flag, a token or a next-page URL each count as another page.
                        currentPage++;
                        mList.add(new BaseMultiEntity(2));
                    }
                    // The video index is set again after the list has changed.
                    int videoIndex = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(videoIndex);
                    showDataComplete(false);
                    // The guide appears only on keyword results with more than three rows, header
                    // and load-more row included.
                    if (mList.size() > 3) {
                        if (type == 2) {
                            showSearchGuard();
                        }
                    }
                }
            }

            // cate_id 2 sets the special-search flag on this page's items, and the download
            // buttons send those rows to DownloadInstagram. Any other value clears the flag.
            if (jsonObject.has("code")) {
                JSONObject dataJson = jsonObject.getJSONObject("code");
                if (dataJson.has("cate_id")) {
                    int cateId = dataJson.optInt("cate_id");
                    setSpecialSearch(searchResults.getItems(), cateId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure shows the empty screen when nothing is listed, or just stops the
            // load-more indicator when rows exist.
            if (mList.isEmpty()) {
                showNoData(false);
            } else {
                searchResultAdapter.searchMore(false);
            }
        }
        // loadMore is cleared on every exit that reaches this line, including the catch path.
        // Early returns for other error codes than 10006 skip it, so a load-more that got one
        // keeps loadMore true until a tab, filter or label change resets it.
        loadMore = false;
    }


    /**
     * Compares each item's normalised media source with every library item, reading the library
     * once per call. The first match gives a file id, and later matches are ignored once the id is
     * positive. An id the item already has is kept.
     */
    private void setSearchResultFileId(List<SearchResultEntity> items) {
        List<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(this).getMusicAndPlaylist2();
        for (SearchResultEntity item : items) {
            String url = LibraryFileItem.getMediaSource(item.getUrl(), false);
            for (DataBaseManager.LibraryItem libraryItem : libraryItems) {
                if (url.equals(LibraryFileItem.getMediaSource(libraryItem.mMediaSourceUrl, false))) {
                    if (item.getFileId()<=0){
                        item.setFileId(libraryItem.mFileId);
                    }
                }
            }
        }
    }

    private void setSearchResultFileId(SearchResultEntity item) {
        List<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(this).getMusicAndPlaylist2();
        String url = LibraryFileItem.getMediaSource(item.getUrl(), false);
        for (DataBaseManager.LibraryItem libraryItem : libraryItems) {
            if (url.equals(LibraryFileItem.getMediaSource(libraryItem.mMediaSourceUrl, false))) {
                // Stops at the first match once the item has an id, keeping any id already set.
                if (item.getFileId() > 0) {
                    return;
                }
                item.setFileId(libraryItem.mFileId);
            }
        }
    }

    /**
     * Page-level flags from the response are copied onto every item; the items carry no flags of
     * their own.
     */
    public void setExists(List<SearchResultEntity> list, boolean audio, boolean video) {
        for (SearchResultEntity entity : list) {
            entity.setAudioExist(audio);
            entity.setVideoExist(video);
        }
    }

    /**
     * Only category 2 turns the flag on; any other value turns it off for the whole page.
     */
    public void setSpecialSearch(List<SearchResultEntity> list, int tabType) {
        for (SearchResultEntity entity : list) {
            entity.setSpecialSearch(tabType == 2);
        }
    }

    private void setSearchResultType(List<SearchResultEntity> list, int type) {
        for (SearchResultEntity entity : list) {
            entity.setItemType(type);
        }
    }


    /**
     * Shows the guide until the guard preference is stored; after that it only keeps the guide
     * hidden.
     */
    private void showSearchGuard() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this,
                "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
            mGuard.showGuard();
        } else {
            mGuard.setVisibility(GONE);
        }
    }

    /**
     * Empty screen for errors 30007 and 30005. The headers follow the search type. The tips depend
     * on the type and, for channels, on whether the search box holds a TikTok link and on
     * errorType. Unlike showNoData, it offers neither retry nor feedback.
     */
    private void showNoData_30007(boolean channelExit, int errorType) {
        /*单个页面*/
        if (type == 2) {
            // Keyword searches keep the last response's filter choices so the filter can still be
            // changed from the empty screen.
            if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                searchFitList.clear();
                searchFitList.addAll(searchResults.getFit());
            }
            csSearchResultUrlChannel.setVisibility(View.GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
        } else if (type == SEARCH_RESULT_TYPE_CHANNEL) {
            tvChannelDownload.setVisibility(GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            if (channelExit) {
                csSearchResultUrlChannel.setVisibility(View.GONE);
            } else {
                csSearchResultUrlChannel.setVisibility(View.VISIBLE);
            }
        } else {
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        }
        floatMenu.dismiss();
        mLoading.setVisibility(VISIBLE);
        mLoading.showNoData();
        // Channel tips come from the search box text rather than from keyWord, so they follow what
        // is currently typed.
        if (type == SEARCH_RESULT_TYPE_CHANNEL) {
            if (mTitle.getEdit_search().getText().toString().contains("tiktok")) {
                if (errorType == 1) {
                    mLoading.showFirstTip(getResources().getString(R.string.liked_private_empty));
                    mLoading.showSecondTip("");
                } else {
                    mLoading.showFirstTip(getResources().getString(R.string.no_access_content_download));
                    mLoading.showSecondTip(getResources().getString(R.string.download_yourown_favorites));
                }
            } else {
                mLoading.showFirstTip(getResources().getString(R.string.channel_no_videos));
                mLoading.showSecondTip("");
            }
        } else if (type == 1) {
            mLoading.showFirstTip(getResources().getString(R.string.no_access_content_download));
            mLoading.showSecondTip(getResources().getString(R.string.no_access_content));
        } else {
            mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
            // Keyword and other searches get a hint worded for a URL or a keyword, and the
            // underlined part opens the help centre.
            String hint;
            if (StringUtil.isUrl(keyWord)) {
                hint = getResources().getString(R.string.try_different_url);
            } else hint = getResources().getString(R.string.try_different_keywords);
            SpannableString ss = StringUtil.getUnderLineSpannable(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                }

                @Override
                public void onClick(View widget) {
                    IntentHelper.toHelpCenter(SearchResultActivity_New.this,
                            LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                            getResources().getString(R.string.me_help_center));
                }
            }, hint, hint.length() - 11, hint.length());
            mLoading.showSecondTip(ss);
        }
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * Empty-result screen. A channel keeps its header and batch-free layout, shows a channel or
     * TikTok user tip and the close action. Other searches offer retry, or feedback after a retry,
     * with a hint worded for a URL or a keyword, and only keywords keep the keyword tabs.
     */
    private void showNoData(boolean channelExit) {
        if (type == 2) {
            if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                searchFitList.clear();
                searchFitList.addAll(searchResults.getFit());
            }
            mLlParentTop.setVisibility(VISIBLE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
        } else if (type == SEARCH_RESULT_TYPE_CHANNEL) {
            tvChannelDownload.setVisibility(GONE);
            mLlParentTop.setVisibility(GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.VISIBLE);
        } else {
            mLlParentTop.setVisibility(GONE);
            csSearchResultUrlPlaylist.setVisibility(View.GONE);
            csSearchResultUrlChannel.setVisibility(View.GONE);
        }
        floatMenu.dismiss();
        mLoading.setVisibility(VISIBLE);
        mLoading.showNoData();

        // Channel searches skip retry and feedback and offer only the close action.
        if (type == SEARCH_RESULT_TYPE_CHANNEL) {
            if (mTitle.getEdit_search().getText().toString().contains("tiktok")) {
                mLoading.showFirstTip(getResources().getString(R.string.user_published_videos));
            } else {
                mLoading.showFirstTip(getResources().getString(R.string.channel_no_videos));
            }
            mLoading.showSecondTip("");
            mLoading.channelSearchClose();
        } else {
            // After one retry the same screen offers feedback instead, sending feedBackError and
            // the URL.
            if (isClickSearchRetry) {
                mLoading.showSearchFeedBack();
            } else {
                mLoading.showSearchRetry();
            }
            mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
            String hint;
            // Links hide all headers, while keywords keep the tabs and refresh the filter choices
            // so they can still be used.
            if (StringUtil.isUrl(keyWord)) {
                hint = getResources().getString(R.string.try_different_url);
                if (type == SEARCH_RESULT_TYPE_CHANNEL) {
                    tvChannelDownload.setVisibility(GONE);
                    mLlParentTop.setVisibility(GONE);
                    csSearchResultUrlPlaylist.setVisibility(View.GONE);
                    if (channelExit) {
                        csSearchResultUrlChannel.setVisibility(View.GONE);
                    } else {
                        csSearchResultUrlChannel.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLlParentTop.setVisibility(GONE);
                    csSearchResultUrlPlaylist.setVisibility(View.GONE);
                    csSearchResultUrlChannel.setVisibility(View.GONE);
                }

            } else {
                hint = getResources().getString(R.string.try_different_keywords);
                if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                    searchFitList.clear();
                    searchFitList.addAll(searchResults.getFit());
                }
                mLlParentTop.setVisibility(VISIBLE);
                csSearchResultUrlPlaylist.setVisibility(View.GONE);
                csSearchResultUrlChannel.setVisibility(View.GONE);
            }
            mLoading.showSecondTip(hint);
        }
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * Shown for error 20002 in a search response. All headers and the batch button are hidden, and
     * it offers retry, or feedback after a retry.
     */
    private void showNoDataScriptError() {
        tvChannelDownload.setVisibility(GONE);
        mLlParentTop.setVisibility(GONE);
        floatMenu.dismiss();
        csSearchResultUrlChannel.setVisibility(View.GONE);
        csSearchResultUrlPlaylist.setVisibility(View.GONE);
        mLoading.setVisibility(VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        String hint;
        if (StringUtil.isUrl(keyWord)) {
            hint = getResources().getString(R.string.try_different_url);
        } else hint = getResources().getString(R.string.try_different_keywords);
        if (isClickSearchRetry) {
            mLoading.showSearchFeedBack();
        } else {
            mLoading.showSearchRetry();
        }
        mLoading.showSecondTip(hint);
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * The ad rows of this screen are type 4 (type 1 are the results), so those are the ones
     * removed.
     */
    @Override
    protected void hideAdvData() {
        // Walking from the end keeps the remaining indices valid while rows are removed.
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getItemType() == 4) {
                mList.remove(i);
            }
        }
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * Both lists are emptied together so the batch list never keeps rows from an earlier search.
     */
    public void clearData() {
        batchDownloadList.clear();
        mList.clear();
        mRv.scrollToPosition(0);
    }

    /**
     * Returns true only for blank text, which the editor listener then reports as not handled.
     * Otherwise it picks the template for the current tab and resets retry, paging and guide
     * state. It sends event 6001 with the text, stores the text for tabs and batch, searches from
     * scratch and hides the keyboard.
     */
    public boolean enterKeyWord2Search(String s) {
        Log.d("SearchResultActivity_New", "enterKeyWord2Search: " + s);
        if (TextUtils.isEmpty(s.toString().trim())) {
            return true;
        }

        // The template is chosen from the current tab, so a new text keeps the tab the user is on.
        switch (mCtKeyWordSearchTab.getCurrentTab()) {
            case 0:
                mFormatUrl = getResources().getString(R.string.youtube_search_url_music);
                break;
            case 1:
                mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";
                break;
            case 2:
                mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=Shorts";
                break;
        }

        isClickSearchRetry = false;
        feedBackError = "0";
        isLoadAdDate = false;
        currentSite = 0;
        currentPage = 0;
        mGuard.setVisibility(GONE);
        EventBusManager.sendEvent(new EventBase<>(6001, s.toString()));
        keySearchWordTab = s.toString();
        keySearchWordBatch = keySearchWordTab;
        // clear is true, so the first response replaces the list rather than appending to it.
        initAndSearch(mFormatUrl, s.toString(), true);

        hideInput();
        return false;
    }

    //快速下载
    private boolean fastDownload(View parent, BaseMultiEntity infoBean) {
        // Builds a one-item batch request from the default quality. A value containing p is video:
        // 360p to 2160p are matched, and anything else falls back to 240p. Other values are music
        // at 192k or 320k, else 128k. Example: "1080P" lowercases to 1080p; "4K" has no p and
        // becomes music at 128k. Returns true when nothing was queued.
        DataTrace.dataTrace(this,"search_dl_one_click_download",null);
        String json = "";
        String url = "";
        if (infoBean == null){
            CustomToast.showToast(this, getResources().getString(R.string.single_download_hint),R.drawable.ic_toast_success);
            return true;
        }
        if (infoBean instanceof SearchResultEntity){
            SearchResultEntity tempData = (SearchResultEntity) infoBean;
            List<SearchResultEntity> newSearchRes = new ArrayList<>();
            newSearchRes.add(tempData);
            url = tempData.getUrl();
            String format = LinkApplication.getApplication().getDefaultQuality();
            if (!TextUtils.isEmpty(format) && (format.contains("p") || format.contains("P"))) {
                switch (format.toLowerCase()) {
                    default:
                        json = LinkConfig.getBatchDownloadJson(this, newSearchRes, "video", "240p");
                        break;
                    case "360p":
                        json = LinkConfig.getBatchDownloadJson(this, newSearchRes, "video", "360p");
                        break;
                    case "480p":
                        json = LinkConfig.getBatchDownloadJson(this,  newSearchRes, "video", "480p");
                        break;
                    case "720p":
                        json = LinkConfig.getBatchDownloadJson(this,  newSearchRes, "video", "720p");
                        break;
                    case "1080p":
                        json = LinkConfig.getBatchDownloadJson(this,  newSearchRes, "video", "1080p");
                        break;
                    case "1440p":
                        json = LinkConfig.getBatchDownloadJson(this,  newSearchRes, "video", "1440p");
                        break;
                    case "2160p":
                        json = LinkConfig.getBatchDownloadJson(this, newSearchRes, "video", "2160p");
                        break;
                }
            } else {
                switch (format.toLowerCase()) {
                    default:
                        json = LinkConfig.getBatchDownloadJson(this,newSearchRes, "music", "128k");
                        break;
                    case "192k":
                        json = LinkConfig.getBatchDownloadJson(this,newSearchRes, "music", "192k");
                        break;
                    case "320k":
                        json = LinkConfig.getBatchDownloadJson(this, newSearchRes, "music", "320k");
                        break;
                }
            }

        }
        // Past the limit check, batch event 20007 is sent 400 ms later, once the fly animation is
        // under way.
        boolean limitDownload = downloadLimit(json, url,true);
        if (!limitDownload) {
            String finalJson = json;
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<>(20007, finalJson));
                    if (!scrolling) {
                    }
                }
            }, 400L);
            return false;
        }
        return true;
    }


    /**
     * Only the most recently created dialog is kept here, and onDestroy dismisses that one.
     */
    private TimeLimitProDialog upgradeProDialog;

    /**
     * A new dialog is built on each call. Confirming opens the price page and cancelling does
     * nothing.
     */
    private void initUpgradeProDialog() {
        upgradeProDialog = new TimeLimitProDialog(this);
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                DataTrace.dataTrace(SearchResultActivity_New.this, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(SearchResultActivity_New.this,
                        LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),
                        "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        upgradeProDialog.show();
    }

    /**
     * isSearchDestroyed stops delayed loadMore calls. The player listener is removed before
     * unbinding so the service no longer calls back into this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (upgradeProDialog != null) {
            upgradeProDialog.dismiss();
            upgradeProDialog = null;
        }
        isSearchDestroyed = true;
        if (playerService != null) {
            playerService.removeListener(this);
        }
        unbindService(mPlayerServiceConnection);
    }

    /**
     * Only acts while a preview is showing.
     */
    private void closeFloatPlayer() {
        //关闭悬浮窗口
        if (searchResultAdapter.isVideoShow()) {
            closeTabFloatPlayer();
        }
    }

    /**
     * floatShow makes this repeatable: the close broadcast goes out only while this screen
     * believes the window is open, and the flag is cleared at the same time.
     */
    private void closeTabFloatPlayer() {
        if (floatShow) {
            L.e("VideoIndex", "closeFloat");
            floatShow = false;
            sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
        }
    }


    /**
     * The null check allows this to be called before the adapter exists.
     */
    private void closeItemVideoPlay() {
        if (searchResultAdapter != null) {
            searchResultAdapter.intentBatchStopPlayer();
        }
    }

    /**
     * 单视频解析
     **/
    public void startParseUrl(SearchResultEntity infoListBean) {
        // The dialog gets the same id as the row, so onParseRemoteResponse loads the answer into
        // the dialog only while the dialog is still waiting for this row.
        if (infoListBean == null) {
            return;
        }
        mParseCallbackId = parse(infoListBean.getUrl());
        infoListBean.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * 加载更多
     **/
    public void loadMore() {

        // Returns without doing anything once the screen is destroyed, as the call may arrive 200
        // ms after a scroll event.
        if (isSearchDestroyed) {
            return;
        }

        // A pending request blocks further calls, and paging starts only when the last row is the
        // load-more row.
        if (!loadMore) {
            if (mList.get(mList.size() - 1).getItemType() != 2) {
                return;
            }
            loadMore = true;
            searchResultAdapter.searchMore(true);
            // For links, the next request is the server's next-page URL or the current URL with
            // its token replaced. Keyword searches go through getMoreUrl.
            if (StringUtil.isUrl(this.keyWord)) {
                if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                    // Example: a URL ending in &token=abc with next token def becomes the same URL
                    // ending in &token=def; a URL without a token simply gets one appended.
                    startSearch(mSearchContent.replaceAll("&token=[^&]*", "") + "&token=" + searchResults.getNextPageToken());
                } else {
                    // the page reports a next page by flag alone: nothing to ask for
                    loadMore = false;
                    searchResultAdapter.searchMore(false);
                }
            } else {
                // The built URL becomes mSearchContent before sending, so the next page builds on
                // it.
                String temp = getMoreUrl(mSearchContent);
                mSearchContent = temp;
                L.e("moreUrl", temp);
                startSearch(temp);
            }
            DataTrace.dataTrace(this, "search_result_more_click", null);
        }
    }

    /**
     * For YouTube, the URL is rebuilt from the current tab and the token, unless the page gave a
     * next-page URL. SoundCloud, 4shared and Jamendo URLs use the page counter instead. Example:
     * keyword "x" with currentPage 2 ends in &page=2. Any other URL comes back unchanged, so the
     * same page is asked for again.
     */
    private String getMoreUrl(String url) {
        String result = "";
        if (StringUtil.isYoutube(url)) {
            switch (mCtKeyWordSearchTab.getCurrentTab()) {
                case 0:
                    // The YouTube next-page URL is rebuilt from the current tab's template and the
                    // encoded keyWord plus the token. A server-provided next-page URL, if any,
                    // overrides that.
                    result = String.format(getResources().getString(R.string.youtube_search_url_music), StringUtil.urlEncode(keyWord)) + "&token=" + searchResults.getNextPageToken();
                    break;
                case 1:
                    result = String.format(getResources().getString(R.string.youtube_search_url), StringUtil.urlEncode(keyWord)) + "&type=All" + "&token=" + searchResults.getNextPageToken();
                    break;
                case 2:
                    result = String.format(getResources().getString(R.string.youtube_search_url), StringUtil.urlEncode(keyWord)) + "&type=Shorts" + "&token=" + searchResults.getNextPageToken();
                    break;
            }

            if (searchResults.getNextPage() != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                result = searchResults.getNextPage();
            }
            return result;
        }
        if (StringUtil.isSoundClound(url)) {
            return String.format(getResources().getString(R.string.soundcloud_search_url), StringUtil.urlEncode(keyWord)) + "&page=" + currentPage;
        }
        if (StringUtil.is4Shared(url)) {
            return String.format(getResources().getString(R.string.four_shared_search_url), StringUtil.urlEncode(keyWord)) + "&page=" + currentPage;
        }
        if (StringUtil.isJamendo(url)) {
            return String.format(getResources().getString(R.string.jamendo_search_url), StringUtil.urlEncode(keyWord)) + "&page=" + currentPage;
        }
        return url;
    }

    /**
     * Row of the latest inline preview; the preview's failed button parses it again.
     */
    private SearchResultEntity mCurParseEntity;

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onParabolaEnd() {

    }

    /**
     * Logs the row's URL and opens it in the in-app browser.
     */
    private void toSite(BaseMultiEntity entity) {
        if (entity instanceof SearchResultEntity) {
            SearchResultEntity temp = (SearchResultEntity) entity;
            Map<String, String> params = new HashMap<>();
            params.put("url", temp.getUrl());
            DataTrace.dataTrace(SearchResultActivity_New.this, "url_click", params);
            IntentHelper.toDiscover(SearchResultActivity_New.this, temp.getUrl());
        }
    }

    /**
     * Counter for local callback ids given to special-search rows in DownloadInstagram, starting
     * at 1.
     */
    private AtomicInteger integer;

    /**
     * Ignores responses to older requests. For non-TikTok URLs it also ignores one whose URL no
     * longer equals mSearchContent. Users without Pro trigger an ad request until data has loaded
     * for this search. The id is stored as singleUrlCallbackId before showData, so a single-link
     * entity built there carries it.
     */
    @Override
    public void onSearchResponse(int callbackId, int what, String search) {
        Log.d("SearchResultActivity_New", "onSearchResponse: " + callbackId);
        if (mSearchCallbackId != callbackId) {
            return;
        }

        if (!StringUtil.isPlatform(mSearchUrl, "tiktok") &&
                !(mSearchUrl.equals(mSearchContent))) {
            return;
        }

        L.e(SearchResultActivity_New.this.getClass().getSimpleName() + "-->onSearchResponse", search + "");
        if (!LinkApplication.getApplication().isPro() && !isLoadAdDate) {
            mAdvPresenter.getAdvertisements(this, BannerEntity.class);
        }
        singleUrlCallbackId = callbackId;
        showData(search);
    }

    /**
     * Callback id of the latest accepted search response. A single-link entity and the dialog
     * opened for it share this id.
     */
    private int singleUrlCallbackId = -1;

    /**
     * Scans the adapter rows in order and returns the first row with this id. -1 means unset and
     * never matches.
     */
    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1) {
            return null;
        }
        List<BaseMultiEntity> list = searchResultAdapter.getData();
        for (BaseMultiEntity infoListBean : list) {
            if (infoListBean instanceof SearchResultEntity) {
                SearchResultEntity temp = (SearchResultEntity) infoListBean;
                if (temp.getCallbackId() == callbackId) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Confirming opens the web login page in a new task with the redirect URL, closing itself when
     * done.
     */
    private void showVideoPlayLoginDialog(String redirectUrl) {
        VideoPlayLoginDialog upgradeProDialog = new VideoPlayLoginDialog(this);
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                DataTrace.dataTrace(SearchResultActivity_New.this, "url_user_login", null);
                Intent intent = new Intent(SearchResultActivity_New.this, WebLoginDiscoverActivity.class);
                intent.putExtra("url_extra", redirectUrl);
                intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        upgradeProDialog.showUpgradeProDialog();
    }

    /**
     * True while this screen believes the float window is open. Closing it or event 8002 clears
     * it.
     */
    private boolean floatShow;
    /**
     * Set by event 8002 and cleared when the preview row scrolls back into view. While set,
     * scrolling away does not reopen the window.
     */
    private boolean closeByUser;
    /**
     * Set when a parse response reports 20002. While the dialog shows, the failed button then
     * offers the fix-script dialog.
     */
    private boolean parseScriptError;

    /**
     * Answers are matched to the row whose callback id equals parseId, and answers for rows no
     * longer listed are dropped. Error 20002 shows the script error in the dialog and stops. A
     * 10003 during a preview opens the login page, but the response is still read below.
     */
    @Override
    public void onParseRemoteResponse(int parseId, int error, String parse) {
        if (mParseCallbackId == -1) {
            return;
        }
        SearchResultEntity entity = getByCallBackId(parseId);
        if (entity == null)
            return;
        L.e("SRAN-->onParseRemoteResponse", parse + "");
        try {
            JSONObject jsonObject = new JSONObject(parse);
            if (jsonObject.has("code")) {
                JSONObject codeObject = jsonObject.getJSONObject("code");
                String mError = codeObject.optString("error");
                String redirectUrl = codeObject.optString("redirect_url");
                if (mError.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing() && !isFinishing()) {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                }
                // Only previews open the login page. A download parse with 10003 just leaves the
                // row without data.
                if (mError.contains("10003") && isSearchPreview) {
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        DataTrace.dataTrace(SearchResultActivity_New.this, "url_user_login", null);
                        Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
                        intent.putExtra("url_extra", redirectUrl);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        LinkApplication.getApplication().startActivity(intent);
                    }
                }
            }

            OriginDownloadData dowInfo = (OriginDownloadData)
                    GsonUtils.jsonToObject(parse, OriginDownloadData.class);
            // Only error 0000 stores the data on the row, so a row with any other code is parsed
            // again on its next click.
            if (dowInfo.getCode() != null && "0000".equals(dowInfo.getCode().getError())) {
                entity.setDownloadData(dowInfo);
                dowInfo.setSourceUrl(entity.getUrl());
                // A parse id held by the adapter means this parse was started for inline preview,
                // not for the download dialog. In that case the default video URL, or the audio
                // URL when there is no video, is handed to the player and the float window. The
                // adapter's parse id is then cleared to -1, so a later parse for the same row goes
                // to the dialog branch instead. A response for another row's parse goes to the
                // dialog branch too.
                if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.getParseId() == parseId) {
                    dowInfo.getData().setDefaultVideo();
                    dowInfo.getData().setDefaultAudio();
                    String url;
                    if (dowInfo.getData().getDefaultVideo() == null) {
                        url = dowInfo.getData().getDefaultAudio().getUrl();
                    } else {
                        url = dowInfo.getData().getDefaultVideo().getUrl();
                    }

                    boolean onlyAudio = false;
                    if (dowInfo.getData().getDefaultVideo() == null) {
                        onlyAudio = true;
                    } else {
                        onlyAudio = false;
                    }
                    searchResultAdapter.setVideoInfo(url, dowInfo.getData().getInfo().getTitle(),
                            dowInfo.getData().getInfo().getThumbnail(), onlyAudio);
                    sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS",
                            url + "," + dowInfo.getData().getInfo().getTitle() + "," +
                                    dowInfo.getData().getInfo().getThumbnail() + "," + onlyAudio));
                    setVideoInfo = true;
                    searchResultAdapter.setParseId(-1);
                    return;
                } else {
                    // The dialog loads the answer only if it is still waiting for this id. A late
                    // answer still fills the row, so reopening the dialog uses it at once.
                    if (singleDownloadDialog.isShowing()) {
                        if (singleDownloadDialog.getCallbackId() == parseId) {
                            singleDownloadDialog.loadData(entity, dowInfo, false);
                        }
                    }
                }
                // A successful parse ends any pending automatic parse.
                parseDownload = false;
            }
        } catch (Exception e) {
            // A failed preview parse shows the failed state in the preview's loading view and
            // blocks the float window; failures of dialog parses are only printed.
            e.printStackTrace();
            if (searchResultAdapter.getParseId() != -1) {
                if (searchResultAdapter.isVideoShow()) {
                    if (searchResultAdapter.getLoadingView() != null) {
                        isVideoShowLoadSuccess = false;
                        searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                        searchResultAdapter.getLoadingView().showFailed();
                    }
                }
            }
        }
    }

    /**
     * A folder chosen while the dialog is open is stored on the dialog's row and passed to the
     * dialog; when the dialog is closed nothing changes.
     */
    @Override
    public void onResetLocation(String location, boolean clear) {
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        SearchResultEntity entity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (entity != null) {
            entity.setDownloadLocation(location);
        }
        singleDownloadDialog.resetDownloadPath(location);
    }

    /**
     * The base class count is also shown as the title badge.
     */
    @Override
    protected void showDownloadNum(int downloadCount) {
        super.showDownloadNum(downloadCount);
        mTitle.showUnReadMsg(downloadCount);
    }

    private void getDownloadCount() {
        try {
            //初始化进入加载当前本地库待下载数量
            mTitle.showSearchButton(false);
            // Counts library items in state 0 for the title badge when the screen opens;
            // showDownloadNum updates it afterwards.
            int downloadNum = DataBaseManager.Instance(this).countLibraryItem(0);
            mTitle.showUnReadMsg(downloadNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network-error state of the shared loading view. The list behind it is left as it was.
     */
    protected void showNetWorkError() {
        mLlParentTop.setVisibility(GONE);
        floatMenu.dismiss();
        mLoading.setVisibility(VISIBLE);
        mLoading.showFailed();
        mLoading.showFirstTip(getResources().getString(R.string.network_error));
        mLoading.showSecondTip(getResources().getString(R.string.please_check_your_network));
        mLoading.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * Created once by initSingleDialog and shared by the download buttons, the parse responses,
     * the folder callback and the ad callback.
     */
    private SingleDownloadDialog singleDownloadDialog;

    /**
     * The dialog reports submits as an object array. A single BroadcastEntity is an ad click.
     * Otherwise slots 0 to 7 hold the chosen format entity, a text, the data, the batch flag, the
     * size, the animation view, the target and the layout, and a ninth string is optional. The
     * rest of this handler depends on that slot order.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                boolean isShowAdsAndPro;
                // An ad click stops here, before the other slots are read.
                if (objects.length == 1 && objects[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) objects[0], "");
                    return;
                }

                Object entity = objects[0];
                Object text = objects[1];
                Object o = objects[2];
                Boolean batch = (Boolean) objects[3];
                Object size = objects[4];
                ParabolaView parabolaView = (ParabolaView) objects[5];
                RelativeLayout rlToolbarExt = (RelativeLayout) objects[6];
                ViewGroup linearLayout = (ViewGroup) objects[7];
                OriginDownloadData data = null;
                // Parsed data: users without Pro get the upgrade dialog for items over 60 minutes
                // before anything else.
                if (o instanceof OriginDownloadData) {
                    data = (OriginDownloadData) o;
                    OriginDownloadData.DataBean.InfoBean videoInfo = data.getData().getInfo();
                    /*求取视频分钟数，是否大于60分钟*/
                    if (!TextUtils.isEmpty(videoInfo.getDuration())) {
                        if (!LinkApplication.getApplication().isPro()
                                && TimeLimitMoreThan60.isGreaterThan60Minutes(videoInfo.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }
                    }

                    // Batch submits go through batchDownload, with the ninth slot as its title.
                    // Single submits build a download JSON, check the limit, animate and send
                    // event 20005 after 400 ms.
                    if (batch) {
                        String finalResolution = "";
                        if (objects.length >= 9) {
                            finalResolution = (String) objects[8];
                        }
                        isShowAdsAndPro = batchDownload(null, entity, data,
                                (String) text, parabolaView, rlToolbarExt, linearLayout, finalResolution);
                    } else {
                        if (entity == null) {
                            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }
                        String url = "";
                        if (entity instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean temp = (OriginDownloadData.DataBean.VideosBean) entity;
                            url = temp.getUrl();
                        } else if (entity instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean temp = (OriginDownloadData.DataBean.AudiosBean) entity;
                            url = temp.getUrl();
                        }
                        String resolution = null;
                        if (objects.length >= 9) {
                            resolution = (String) objects[8];
                        }
                        // The ninth slot is passed here as the resolution.
                        String json = LinkConfig.getDownloadJson(data.getSourceUrl(), data.getData().getInfo(), resolution, entity, (String) text, (String) size, data.getData().getMeta());
                        boolean limitDownload = downloadLimit(json, data.getSourceUrl(), false);
                        if (!limitDownload) {
                            parabolaView.startParabola(SearchResultActivity_New.this, linearLayout, rlToolbarExt, 600L);
                            String finalJson = json;
                            getBaseHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase<>(20005, finalJson));
                                }
                            }, 400L);
                            isShowAdsAndPro = false;
                        } else {
                            isShowAdsAndPro = true;
                        }
                    }
                } else if (o instanceof SearchResultEntity) {
                    SearchResultEntity videoInfo = (SearchResultEntity) o;
                    /*求取视频分钟数，是否大于60分钟*/
                    if (!TextUtils.isEmpty(videoInfo.getDuration())) {
                        if (!LinkApplication.getApplication().isPro()
                                && TimeLimitMoreThan60.isGreaterThan60Minutes(videoInfo.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }
                    }

                    if (batch) {
                        if (entity == null) {
                            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }
                        String url = "";
                        if (entity instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean temp = (OriginDownloadData.DataBean.VideosBean) entity;
                            url = temp.getUrl();
                        } else if (entity instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean temp = (OriginDownloadData.DataBean.AudiosBean) entity;
                            url = temp.getUrl();
                        }

                        String json = LinkConfig.getDownloadJson(
                                videoInfo.getUrl(),
                                videoInfo.getFileName(),
                                videoInfo.getDuration(),
                                videoInfo.getThumbnail(),
                                entity,
                                (String) text,
                                (String) size
                        );

                        boolean limitDownload = downloadLimit(json, videoInfo.getUrl(), false);
                        if (!limitDownload) {
                            parabolaView.startParabola(SearchResultActivity_New.this, linearLayout, rlToolbarExt, 600L);
                            String finalJson = json;
                            getBaseHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase<>(20005, finalJson));
                                }
                            }, 400L);
                        }
                        isShowAdsAndPro = true;

                    } else {
                        isShowAdsAndPro = false;
                    }
                } else {
                    isShowAdsAndPro = false;
                }

                // The dialog closes 800 ms after a queued download. When isShowAdsAndPro is true
                // it stays open for the ad or Pro flow.
                if (!isShowAdsAndPro) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 800L);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setListener(this);
        // The chosen position and item are remembered, so event 40002 can restore the selection
        // later.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = (Object) adapter.getData().get(position);
                selectPosition = position;
                selectObj = item;
                setSelectData(position, item);
            }
        });
    }

    /**
     * Last selection in the dialog, replayed by event 40002.
     */
    private int selectPosition;
    private Object selectObj;

    /**
     * Builds a one-item batch JSON. A search row must have audio and is queued as music at the
     * default quality. A parsed audio or video format uses its format note, named after title when
     * given and after the parsed info otherwise. A null layoutFloat flies to the title's download
     * button in 600 ms, otherwise to layoutFloat in 400 ms. Returns true when nothing was sent.
     */
    public boolean batchDownload(View view, Object entity, OriginDownloadData data, String location, ParabolaView parabolaView,
                                 ViewGroup layoutFloat, ViewGroup linearLayout, String title) {
        List<SearchResultEntity> list = new ArrayList<>();
        String json = null;
        // A null entity is reported to the user and counts as not sent, so the dialog stays open.
        if (entity == null) {
            CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        if (entity instanceof SearchResultEntity) {
            SearchResultEntity temp = (SearchResultEntity) entity;
            // A search row without audio cannot be queued and only shows the failure toast.
            if (temp.isAudioExist()) {
                list.add(temp);
                String url = temp.getUrl();
                json = LinkConfig.getBatchDownloadJson(this, list, "music", LinkApplication.getApplication().getDefaultQuality());
            } else {
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
        } else if (entity instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean tempAudio = (OriginDownloadData.DataBean.AudiosBean) entity;
            OriginDownloadData.DataBean.InfoBean info = data.getData().getInfo();
            SearchResultEntity temp = null;
            // The location text becomes the row's download folder in both naming branches.
            if (TextUtils.isEmpty(title)) {
                temp = new SearchResultEntity(info.getTitle(),
                        info.getThumbnail(),
                        data.getSourceUrl(),
                        info.getDuration());
                temp.setDownloadLocation(location);
                list.add(temp);
            } else {
                temp = new SearchResultEntity(title,
                        info.getThumbnail(),
                        data.getSourceUrl(),
                        info.getDuration());
                temp.setDownloadLocation(location);
                list.add(temp);
            }
            json = LinkConfig.getBatchDownloadJson(this, list, "music", tempAudio.getFormatNote());
        } else if (entity instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean tempVideo = (OriginDownloadData.DataBean.VideosBean) entity;
            OriginDownloadData.DataBean.InfoBean info = data.getData().getInfo();
            SearchResultEntity temp = null;
            if (TextUtils.isEmpty(title)) {
                temp = new SearchResultEntity(info.getTitle(),
                        info.getThumbnail(),
                        data.getSourceUrl(),
                        info.getDuration());
                temp.setDownloadLocation(location);
                list.add(temp);
            } else {
                temp = new SearchResultEntity(title,
                        info.getThumbnail(),
                        data.getSourceUrl(),
                        info.getDuration());
                temp.setDownloadLocation(location);
                list.add(temp);
            }
            json = LinkConfig.getBatchDownloadJson(this, list, "video", tempVideo.getFormatNote());
        }

        // Event 20007 is sent 400 ms after the animation starts, when the limit allows it.
        boolean limitDownload = downloadLimit(json, data.getSourceUrl(), true);
        if (!limitDownload) {
            if (layoutFloat == null) {
                parabolaView.startParabola(SearchResultActivity_New.this,
                        parabolaView.createAnimLayout(SearchResultActivity_New.this),
                        mTitle.getDownload(), 600);
            } else {
                parabolaView.startParabola(SearchResultActivity_New.this, linearLayout, layoutFloat, 400);
            }
            String finalJson = json;
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<>(20007, finalJson));
                    if (!scrolling) {
                    }
                }
            }, 400L);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Position 0 and null are ignored, as is a closed dialog, so a replayed selection never
     * reopens it.
     */
    public void setSelectData(int position, Object selectData) {
        if (position <= 0) {
            return;
        }
        if (selectData == null) {
            return;
        }

        if (!singleDownloadDialog.isShowing()) {
            return;
        }

        singleDownloadDialog.selectData(position, selectData);
    }


    /**
     * Posted through runOnUiThread so player and playlist callbacks can refresh the list from any
     * thread.
     */
    private void notifySearchResultAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Refreshes a single row through the same main-thread posting.
     */
    private void notifySearchResultAdapterItem(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Only rows with a positive file id can match. Returns -1 when none does, and the first match
     * otherwise.
     */
    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity temp = (SearchResultEntity) mList.get(i);
                if (temp.getFileId() > 0 && temp.getFileId() == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The failed button serves four cases, checked in this order. A failed preview parses its row
     * again. An open dialog offers the fix-script dialog after a parse script error and does
     * nothing else. A search script error offers the fix-script dialog. Anything else searches
     * keyWord again from scratch.
     */
    @Override
    public void onFailedClickListener() {
        if (searchResultAdapter.getParseId() != -1) {
            if (!searchResultAdapter.isVideoShow() ||
                    searchResultAdapter.getLoadingView() == null ||
                    mCurParseEntity == null) {
                return;
            }
            searchResultAdapter.getLoadingView().showLoading();
            mParseCallbackId = parse(mCurParseEntity.getUrl());
            mCurParseEntity.setCallbackId(mParseCallbackId);
            searchResultAdapter.setParseId(mParseCallbackId);
            return;
        }
        // While the dialog is open, the button never starts a new search.
        if (singleDownloadDialog.isShowing()) {
            if (parseScriptError) {
                showFixScriptDialog();
            }
            return;
        }
        if (searchScriptError) {
            showFixScriptDialog();
            return;
        }
        initAndSearch(mFormatUrl, keyWord, true);
    }

    /**
     * Retry runs the full URL in mSearchContent through initAndSearch in retry mode. That skips
     * the history entry and makes the next empty screen offer feedback.
     */
    @Override
    public void onSearchRetryClick() {
        isClickSearchRetry = true;
        initAndSearch(mFormatUrl, mSearchContent, true);
    }

    /**
     * An empty code sends nothing. Otherwise the code, parsed as a number, and the current URL go
     * to the feedback page.
     */
    @Override
    public void onSearchFeedBackClick() {
        if(TextUtils.isEmpty(feedBackError)){
            return;
        }
        IntentHelper.toFeedback(this,2,Integer.parseInt(feedBackError),mSearchContent);
    }

    /**
     * Handles events from the float window, player and dialog. For 8001 the event data must be an
     * int, and it is applied only while the preview is showing.
     */
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 8001:
                //同步悬浮视频进度
                if (searchResultAdapter.isVideoShow()) {
                    int position = (int) event.getData();
                    searchResultAdapter.seekTo(position);
                }
                break;
            case 8002:
                //用户关闭悬浮视频
                floatShow = false;
                closeByUser = true;
                break;
            case 10003:
                //刷新播放状态
                mTitle.refreshPlayState(playerService, false);
                break;
            case 10004:
                //清除播放状态
                mTitle.clearPlay(true);
                break;
            case 40002:
                //恢复下载弹窗选中项
                setSelectData(selectPosition, selectObj);
                break;
        }
    }

    /**
     * A text picked from the popup starts a fresh search like a typed one. YouTube texts that
     * Platform.isYoutubeSingleAndEntireList accepts only send the tip broadcast.
     */
    @Override
    public void onPopItemSelect(int position, Object object) {
        super.onPopItemSelect(position, object);
        if (object instanceof String) {
            String text = (String) object;
            mTitle.setText(text, true);
            isFirstSearch = true;
            if (Platform.isYoutubeSingleAndEntireList(text)) {
                sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_search_tip").putExtra("EXTRA_URL", text));
            } else {
                enterKeyWord2Search(text);
            }
        }
    }

    /**
     * After an ad, a JSON download closes the dialog and is sent 200 ms later as event 20005, or
     * 20007 when the ad dialog was for a batch, with a toast if the ad failed. A bit-4 row is
     * saved directly as a picture.
     */
    @Override
    protected void onDownloadLimitAdsWatched(Object object, String resolution, boolean success) {
        super.onDownloadLimitAdsWatched(object, resolution, success);
        if (object instanceof String) {
            String json = (String) object;
            if (singleDownloadDialog != null) {
                singleDownloadDialog.dismiss();
            }
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //播放动画
                    mParabolaBottom.startParabola(SearchResultActivity_New.this, mParabolaBottom.createAnimLayout(SearchResultActivity_New.this), mTitle.getDownload());
                    if (!mAdsAndProDialog.isBatch()) {
                        Log.d("SearchResultActivity_New", "run: 执行了之类");
                        EventBusManager.sendEvent(new EventBase<>(20005, json));
                    } else {
                        Log.d("SearchResultActivity_New", "run: 执行了之类");

                        EventBusManager.sendEvent(new EventBase<>(20007, json));
                    }
                    if (!success) {
                        CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                    }
                }
            }, 200);
        } else if (object instanceof SearchResultEntity) {
            SearchResultEntity temp = (SearchResultEntity) object;
            if (temp.getBit() == 4) {
                downloadInstagramPhoto(temp);
            }
        }
    }

    /**
     * Saves the row's thumbnail as title.ext in the app folder. Example: title "Sunset" with ext
     * "jpg" is written to the local folder plus the app name, as "Sunset.jpg". An existing file
     * only shows the success toast.
     */
    private void downloadInstagramPhoto(SearchResultEntity entity) {
        String filePath = LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name) +
                File.separator + entity.getTitle() + "." + entity.getExt();
        boolean exists = FileUtils.exists(filePath);
        if (exists) {
            CustomToast.showToast(this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            return;
        }

        // A positive callback id means a save for this row is running, so a second tap does
        // nothing. Error, finish and cancel each reset it to -1 so the row can be saved again.
        if (entity.getCallbackId() > 0) {
            return;
        }
        int callbackId = HttpEntity.download(this, entity.getThumbnail(),
                LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name),
                entity.getTitle() + "." + entity.getExt(),
                0, new DownloadListener() {
                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        entity.setCallbackId(-1);
                        CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
                    }

                    @Override
                    public void onFinish(int what, String filePath) {
                        FileUtils.addAndUpdate2SystemStorage(filePath);
                        entity.setCallbackId(-1);
                        CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
                    }

                    @Override
                    public void onStart(int what, boolean resume, long aLong, Headers headers, long aLong1) {

                    }

                    @Override
                    public void onProgress(int what, int progress, long fileCount) {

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
        // Stored after the download starts; the listener clears it again when the download ends.
        entity.setCallbackId(callbackId);
    }

    /**
     * For special-search rows, gives the row a local id from the counter if it has none and opens
     * the dialog with the row's own data and folder instead of parsing. Returns false for other
     * rows so the caller carries on.
     */
    public boolean DownloadInstagram(SearchResultEntity temp) {
        if (temp.isSpecialSearch()) {
            temp.getDownloadInfo();
            if (temp.getCallbackId() <= 0) {
                temp.setCallbackId(integer.incrementAndGet());
            }
            singleDownloadDialog.setCallbackId(temp.getCallbackId());
            singleDownloadDialog.loadData(temp, temp.getDownloadLocation(this), true);
            return true;
        }
        return false;
    }

    public void hideInput() {
        KeyBoardHelper.hideSoftInput(mTitle.getEdit_search());
    }

    /**
     * Starts the counter at 0, so the first id handed out is 1.
     */
    private void initInteger() {
        integer = new AtomicInteger();
        integer.set(0);
    }

    /**
     * Created in bindPlayerService and unbound in onDestroy.
     */
    private ServiceConnection mPlayerServiceConnection;
    /**
     * Null until onServiceConnected runs; set back to null on disconnect.
     */
    private PlayerServicePlus playerService;

    /**
     * The service is reached through its local binder. Once connected, this screen listens for
     * play changes and the title bar is set up with the service.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) iBinder;
                playerService = binder.getService();
                playerService.setListener(SearchResultActivity_New.this);
                mTitle.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                playerService.removeListener(SearchResultActivity_New.this);
                playerService = null;
            }
        };
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 3 opens the library and, once the search guide has been seen, records that the library guide
     * was shown too. 4 opens the player. Suggestions are hidden after either.
     */
    @Override
    public void onTitleRight(int resourceId) {
        switch (resourceId) {
            case 3:
                IntentHelper.toLibrary(this);
                if (SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_DOWNLOAD_GUARD").equals("SEARCH_RESULT_DOWNLOAD_GUARD") &&
                        TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD"))) {
                    SharedPreferencesUtils.setKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD", "SEARCH_RESULT_TO_DOWNLOAD_GUARD");
                }
                break;
            case 4:
                IntentHelper.showMusicPlayer(this);
                break;
            default:
                break;
        }
        hideAssociate();
    }

    /**
     * A popup with play (position 0) and add to playlist (position 1). Either choice also sends
     * event 10005.
     */
    private void showPop(View anchorView, BaseMultiEntity entity) {
        //显示更多操作 Popup menu
        new CustomPopMenu(this, anchorView)
                .addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music)))
                .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object object) {
                        if (position == 0) {
                            playSingleMusic(entity);
                        } else if (position == 1) {
                            addPlaylist(entity);
                        }
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    }
                }).show();
    }

    /**
     * Stops the inline preview first. When the player list is ready and the current track has this
     * row's positive file id, it only opens the player; otherwise it adds and plays the row.
     */
    public void playSingleMusic(BaseMultiEntity infoBean) {
        if (infoBean instanceof SearchResultEntity) {
            SearchResultEntity temp = (SearchResultEntity) infoBean;
            searchResultAdapter.playVideo(false);
            if (!playerService.getPlayList().hasInit()) {
                playSingle(temp, this);
            } else {
                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == temp.getFileId() && temp.getFileId() > 0) {
                    //当即将播放的歌曲fileId和正在播放的歌曲相同时，不需要重新播放
                    IntentHelper.showMusicPlayer(this);
                } else {
                    playSingle(temp, this);
                }
            }
        }
    }

    /**
     * A row without a file id is first found in, or added to, the library, because adding to the
     * play list works by file id.
     */
    private void playSingle(SearchResultEntity item, Activity activity) {
        if (item.getFileId() <= 0) {
            setSearchResultItemFileId(item);
        }
        DataBaseManager.Instance(activity).addToPlaylist(item.getFileId(), 1, true, this);
        DataTrace.dataTrace(this, "search_result_single_play", null);
        IntentHelper.showMusicPlayer(activity);
        postDelayToast();

    }

    /**
     * Looks the row's source up in the library twice, once with each value of
     * getMusicBySourceUrl's boolean. If neither finds it, a new library entry is added as mp3 at
     * 128k with the current time, and its id is taken.
     */
    private void setSearchResultItemFileId(SearchResultEntity item) {
        String url = LibraryFileItem.getMediaSource(item.getUrl(), true);
        DataBaseManager.LibraryItem temp = DataBaseManager.Instance(this).getMusicBySourceUrl(url,
                true);
        if (temp == null) {
            temp = DataBaseManager.Instance(this).getMusicBySourceUrl(url,
                    false);
            if (temp == null) {
                item.setFileId(DataBaseManager.Instance(this).addToLibrary(item.getTitle(),
                        0L, "", "mp3", 4,
                        "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        item.getUrl(), item.getThumbnail(), item.getDuration(), "", "", "", "128k",
                        "", "", 1, ""));
            } else {
                item.setFileId(temp.mFileId);
            }
        } else {
            item.setFileId(temp.mFileId);
        }
        L.e("setSearchResultItemFileId", item.toString());
    }


    /**
     * The hint toast appears one second after the player opens.
     */
    private void postDelayToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(SearchResultActivity_New.this,
                        getResources().getString(R.string.play_all_tip),
                        R.drawable.ic_toast_success);
            }
        }, 1000);
    }

    /**
     * state is used as a file id to find the row. A listed row is refreshed alone, and otherwise
     * the whole list is refreshed.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object object, int state) {
        Log.d("正在执行", "onCurrentPlayMusicChanged: 执行音乐计划");
        if (!isFinishing()) {
            mTitle.refreshPlayState(playerService, false);
        }
        //根据当前播放的音乐刷新当前列表状态
        int index = getPositionByFileId(state);
        if (index > -1) {
            notifySearchResultAdapterItem(index);
        } else {
            notifySearchResultAdapter();
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mTitle.clearPlay(false);
        }
    }

    /**
     * Copies title, duration and thumbnail into a parse object for the playlist sheet. Rows
     * without a duration cannot be added and only get a toast.
     */
    public void addPlaylist(BaseMultiEntity infoBean) {
        if (infoBean instanceof SearchResultEntity) {
            SearchResultEntity temp = (SearchResultEntity) infoBean;
            OriginParseData data = new OriginParseData();
            OriginParseData.InfoBean info = new OriginParseData.InfoBean();
            info.setTitle(temp.getTitle());
            info.setDuration(temp.getDuration());
            info.setThumbnail(temp.getThumbnail());
            data.setUrl(temp.getUrl());
            data.setInfo(info);

            if (TextUtils.isEmpty(temp.getDuration())) {
                CustomToast.showToast(SearchResultActivity_New.this, getResources().getString(R.string.can_not_add),
                        R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(data);
            DataTrace.dataTrace(this, "search_result_add_to_playlist", null);
        }
    }

    private BottomPlayListDialogPlus bottomPlayListDialog;

    /**
     * Created once; init runs on every call.
     */
    private void initBottomDialog(Activity mActivity) {
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(mActivity);
        }
        bottomPlayListDialog.init();
    }

    /**
     * An open sheet is not reopened, so a second tap while it shows does nothing.
     */
    public void showBottomDialog(Object object) {
        DataTrace.dataTrace(this, "add_to_playlist_online", null);
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(object);
        }
    }

    /**
     * Converts the database row to a player item, including its live flag, adds it to the service,
     * playing now when asked, and refreshes the mid layout and the list.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean playNow) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(
                item.mPlaylistId,
                item.mFileId,
                item.mCoverUrl,
                item.mShowname,
                "",
                item.mDuration,
                item.getAbsolutePath(),
                item.mSourceUrl,
                item.mVideoUrl,
                item.mMediaUrl,
                item.mMediaLocation,
                item.mFormat,
                item.mState,
                item.mDate,
                item.mLive
        );
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(musicItem));
        playerService.addMusic(musicItem, playNow);

        MidLayoutViewPlus.Instance().refreshStatus(playerService);
        notifySearchResultAdapter();

    }

    @Override
    public void onRemovePlaylistItem(int id, boolean fromAddToqueue) {

    }

    @Override
    public void onPlaylistMultiRemove(List playlistItems) {

    }

    /**
     * Puts the item right after the current track and refreshes the list.
     */
    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId,
                item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
                item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat,
                item.mState, item.mDate);
        playerService.getPlayList().addToNextPlay(musicItem);
        notifySearchResultAdapter();
    }

    /**
     * Replaces the whole play list. When it is not empty, it starts the first item on the main
     * thread, opens the player and shows the hint toast.
     */
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
        List<MusicContent.MusicItem> playlist = new ArrayList<>();
        for (DataBaseManager.PlaylistItem temp : list) {
            MusicContent.MusicItem item = new MusicContent.MusicItem(temp.mPlaylistId, temp.mFileId,
                    temp.mCoverUrl, temp.mShowname, "", temp.mDuration, temp.getAbsolutePath(),
                    temp.mSourceUrl, temp.mVideoUrl, temp.mMediaUrl, temp.mMediaLocation,
                    temp.mFormat, temp.mState, temp.mDate);
            playlist.add(item);
        }
        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(SearchResultActivity_New.this);
                    DataTrace.dataTrace(SearchResultActivity_New.this, "search_result_play_all", null);
                    postDelayToast();
                }
            });
        }
    }

    /**
     * Only when nothing is listed: searches the title text, or mSearchContent when the title is
     * empty.
     */
    @Override
    protected void reSearch() {
        if(mList!=null && mList.size()>0){
            return;
        }
        if(!TextUtils.isEmpty(mTitle.getText())){
            enterKeyWord2Search(mTitle.getText());
        }else {
            enterKeyWord2Search(mSearchContent);
        }


    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> list, int mainStatus) {

    }

    /**
     * Created in initFixScriptDialog; its submit and cancel do nothing here.
     */
    protected FixScriptDialog mFixScriptDialog;

    @Override
    protected void initFixScriptDialog() {
        mFixScriptDialog = new FixScriptDialog(this);
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Starts the script fix only when the dialog is not already showing.
     */
    @Override
    protected void showFixScriptDialog() {
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    /**
     * Only a 00000 response whose data is a string is read.
     */
    @Override
    public void onAdvResponse(Object object) {
        ResponseBean info = (ResponseBean) object;
        try {
            if (info.getCode().getError().equals("00000") && info.getData() instanceof String) {
                String head = (String) info.getData();
                Log.d("search_result_view", "onAdvResponse: "+head);
                List<BannerEntity> bannerDatas = LinkConfig.getBannerData(head);
                if (bannerDatas != null && bannerDatas.size() > 0) {
                    for (int i = 0; i < bannerDatas.size(); i++) {
                        BannerEntity entity = bannerDatas.get(i);
                        // Only banners for home_banner_ads become ad rows (item type 4). Each goes
                        // in at index 3 when the list has at least four rows and is appended
                        // otherwise. Example: with header, two results and a load-more row, the ad
                        // becomes the fourth row. Several banners each go in at 3, so later ones
                        // end up above earlier ones.
                        if (entity.getBroadcastRect() != null &&
                                entity.getBroadcastRect().getBar().equals("home_banner_ads")) {
                            entity.setItemType(4);
                            if (mList.size() >= 4) {
                                mList.add(3, entity);
                            }else {
                                mList.add(entity);
                            }
                            searchResultAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    /**
     * Restores the data area and the floating ball after the base class recovers its layout.
     */
    @Override
    protected void recoveryDataLayout() {
        super.recoveryDataLayout();
        mLlData.setVisibility(VISIBLE);
        floatMenu.show();
    }

    /**
     * Width limit supplied to the base class, taken from the 216dp dimension.
     */
    @Override
    protected int getMaxWidth() {
        return (int) getResources().getDimension(R.dimen.dp216);
    }

    /**
     * Login entry of the Instagram panel. Typed text opens the discover page with that text and
     * the Instagram login page. With the box empty it opens the shared keyword, and the page
     * closes itself when done.
     */
    @Event(R.id.ll_discover_youtube)
    private void toDiscoverLogin(View view) {
        if (!TextUtils.isEmpty(mTitle.getEdit_search().getContent())) {
            //带的参数是键盘输入的内容
            jumpWithArgs(IntentHelper.dispatch(this,
                    DiscoverActivity.class)
                    .putExtra("url_extra", mTitle.getEdit_search().getContent().toString().trim()).
                            putExtra("EXTRA_FLAG_AUTO_CLOSE", true).
                            putExtra("url_extra_ins", "https://www.instagram.com/accounts/login/"), 0, 0);
        } else {
            //带的参数是分享的内容
            jumpWithArgs(IntentHelper.dispatch(this,
                    DiscoverActivity.class)
                    .putExtra("url_extra", keyWord).
                            putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
        }
    }

}
