/*
 * Runs a short-video keyword search, lists the results with an inline preview player, and starts
 * playback, playlist adds and downloads from them. onViewCreated wires the views and adapter,
 * registers the search and parse listeners and binds the player service, and the first onResume
 * starts the search. Each request returns a callback id; onSearchResponse and
 * onParseRemoteResponse act only on replies whose id is still current. showData edits mList, the
 * adapter's backing list, and scrolling to its end requests the next page. Download requests go
 * through downloadLimit, which may open an ad-or-upgrade dialog; otherwise each request is posted
 * as an EventBase shortly afterwards.
 */
package com.belritra.okmusi.view.search.fragment.keyword;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.ads.UnityAdsManage;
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
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.TimeLimitProDialog;
import com.belritra.okmusi.dialog.ad.RemoveAdDialog;
import com.belritra.okmusi.dialog.ads.AdsAndProNeoDialog;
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
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.presenter.advertise.AdvPresenter;
import com.belritra.okmusi.presenter.advertise.AdvView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.TimeLimitMoreThan60;
import com.belritra.okmusi.view.browser.WebLoginDiscoverActivity;
import com.belritra.okmusi.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.yolanda.nohttp.PosterHandler;
import com.youth.banner.listener.OnBannerListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class KeyShortFragment extends Fragment implements OnParseRemoteUrlListener, OnSearchListener, ParabolaView.ParabolaStateListener, LoadingView.LoadingViewListener, DataBaseManager.PlaylistListener, LocalFolderUpgrade.UpdateLocationListener, PlayerServicePlus.PlayMusicChangeListener, AdvView {


    private RelativeLayout rlParent;

    private RecyclerView recyclerView;
    /**
     * Wraps mList directly, so every add, remove or clear on mList must be followed by a notify on
     * this adapter, or by showDataComplete, before the list is drawn again.
     */
    private SearchResultAdapter_New searchResultAdapter;
    /**
     * Backing list shared with the adapter. showData, clearData and onAdvResponse edit it in
     * place, and the positions returned by searchResultAdapter.getIndex are used as indexes into
     * it.
     */
    private List<BaseMultiEntity> mList;
    private FloatMenu floatMenu;
    private LoadingView loadingView;
    /**
     * Current request URL. initAndSearch builds it from mFormatUrl and the encoded keyword,
     * startSearch replaces it with the final sent URL, and loadMore replaces it with the next-page
     * URL.
     */
    private String mSearchContent;
    /**
     * Format string with one placeholder for the URL-encoded keyword; onViewCreated appends
     * "&type=Shorts" once, so every keyword search built from it carries that parameter.
     */
    private String mFormatUrl;
    /**
     * Id of the newest parse request, or -1 before any. While it is -1, onParseRemoteResponse
     * ignores every reply.
     */
    private int mParseCallbackId = -1;
    /**
     * Id of the newest search request; onSearchResponse drops any reply with another id, so a
     * reply to an older query or page cannot overwrite newer results.
     */
    private int mSearchCallbackId = -1;
    /**
     * Callback id of the last accepted search reply; a single-item reply stores it on
     * mSingleSearchResultEntity so that entity counts as already parsed.
     */
    private int singleUrlCallbackId = -1;
    /**
     * True when the latest parse was started by the inline preview, false after a download tap.
     * Only while true does a 10003 parse error with a redirect URL open the login screen.
     */
    private boolean isSearchPreview = true;
    private boolean isPrivateLogin = false;
    /**
     * Stays false until a search reply with data arrives. While false, non-pro replies request ads
     * in onSearchResponse; a 10002 error on a first page resets it.
     */
    private boolean isLoadAdDate = false;
    private String mSearchUrl = "";

    /**
     * Set on the first reply that has data. Until then every onResume starts the search again;
     * afterwards onResume only shows the floating menu again.
     */
    private boolean isLoadData = false;
    /**
     * True while the list is being dragged or settling, that is, whenever the scroll state is not
     * SCROLL_STATE_IDLE.
     */
    private boolean scrolling;
    /**
     * True between onPause and onResume. loadMore returns at once while it is set, so a delayed
     * load-more posted just before pausing does nothing.
     */
    private boolean isSearchDestroyed = false;
    /**
     * Set when a parse reply carries error 20002. While the single download dialog is open, a
     * retry tap then opens the fix-script dialog instead of re-parsing.
     */
    private boolean parseScriptError = false;
    private boolean searchScriptError = false;
    /**
     * True once the preview player has been given a media URL. onScrolled only hands the video to
     * the floating player when this is set.
     */
    private boolean setVideoInfo;
    /**
     * Set by initAndSearch and consumed by the first reply with data, so the old rows are removed
     * only when new rows are ready to replace them.
     */
    private boolean clear;
    /**
     * Page counter for sites paged by number. It starts at 1 and grows by one each time a
     * next-page marker row is added. For example, a first reply that has a next page sets it to 2,
     * so getMoreUrl then asks for "&page=2".
     */
    private int currentPage = 1;
    /**
     * True while a next-page request is running. It keeps repeated scroll callbacks from sending
     * duplicate requests and is cleared at the end of showData or on the error paths.
     */
    private boolean loadMore;
    /**
     * Running sum of the vertical scroll deltas; initAndSearch resets it to 0 for each new search.
     */
    private int mScrollHeight = 0;
    /**
     * Last non-empty next-page link from a list reply. The floating ball passes it to the batch
     * screen, together with whether it is non-empty.
     */
    private String loadMoreUrl = "";
    private BottomPlayListDialogPlus bottomPlayListDialog;
    /**
     * Delivers its results to onAdvResponse, because this fragment is passed in as the AdvView.
     */
    private AdvPresenter mAdvPresenter = new AdvPresenter<>(this);
    /**
     * The same result entities that showData adds to mList, without the marker, head or banner
     * rows. The floating ball hands it to the batch download screen.
     */
    private List<SearchResultEntity> batchDownloadList;
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
    private TimeLimitProDialog upgradeProDialog;
    private PlayerServicePlus mPlayerService;
    private ServiceConnection mPlayerServiceConnection;
    private SingleDownloadDialog singleDownloadDialog;
    /**
     * Set only when a reply describes a single item (has "info"); the list path sets it and
     * singleOriginDownloadData back to null.
     */
    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;
    private String keyWord;
    /**
     * Entity whose preview was requested last; onFailedClickListener parses its URL again when the
     * player's retry is tapped.
     */
    private SearchResultEntity mCurParseEntity;
    /**
     * Last row picked in the single download dialog, kept with selectObj so that event 40002 can
     * apply the same choice again.
     */
    private int selectPosition;
    private Object selectObj;
    protected FixScriptDialog mFixScriptDialog;
    private AtomicInteger integer;
    /**
     * Set when event 8002 arrives. It stops onScrolled from reopening the floating player until
     * the video row scrolls back into view.
     */
    private boolean closeByUser;
    /**
     * True while the floating player is shown by this fragment. closeTabFloatPlayer broadcasts a
     * close only while it is set, so repeated calls send at most one close.
     */
    private boolean floatShow;
    /**
     * Last list reply. loadMore and getMoreUrl read its next-page link and token, and the cate_id
     * step in showData marks its items.
     */
    private SearchResults searchResults;
    private String mSearchKeyword;
    private SearchWebTitleView mBatchAnim;
    private FrameLayout mAssociateLayout;

    /**
     * The host screen supplies the keyword and two of its views. mBatchAnim shows the play state
     * and is the target of the download animation; mAssociateLayout is hidden on any scroll of the
     * list.
     */
    public KeyShortFragment(String mSearchKeyword, SearchWebTitleView mBatchAnim, FrameLayout mAssociateLayout) {
        this.mSearchKeyword = mSearchKeyword;
        this.mBatchAnim = mBatchAnim;
        this.mAssociateLayout = mAssociateLayout;
    }

    /**
     * Only inflates the layout; views are looked up in onViewCreated, which runs after this and
     * before onResume.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_common, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before any data has arrived, each resume retries the search. After that, returning to
        // the fragment keeps the current results.
        if (!isLoadData) {
            autoSearch();
        }
        if (isLoadData) {
            floatMenu.show();
        }
        isSearchDestroyed = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused so pending load-more callbacks do nothing, and hides the
        // floating ball while the fragment is off screen.
        isSearchDestroyed = true;
        floatMenu.dismiss();
    }

    /**
     * The order matters. initView must run before initAdapter and initListener, which use
     * recyclerView and loadingView; floatMenu must exist before initListener attaches its click
     * handler; mFormatUrl must be set before onResume calls autoSearch.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        EventBus.getDefault().register(this);
        floatMenu = new FloatMenu(getActivity());


        // Search and parse replies arrive through these two listener callbacks; each callback
        // filters by the ids this fragment stored when it sent the request.
        LinkMobileUtil.get().setParseListener(this);

        LinkMobileUtil.get().setSearchListener(this);

        mFormatUrl = getResources().getString(R.string.youtube_search_url);
        mFormatUrl += "&type=Shorts";
        initAdapter();
        initListener();
        initBottomDialog();
        initSingleDialog();
        bindPlayerService();

        // Path changes from the folder chooser come back through onResetLocation, which applies
        // them to the open download dialog.
        LocalFolderUpgrade.Instance().setListener(this);
        initFixScriptDialog();
    }

    private void initView(View view) {
        rlParent = view.findViewById(R.id.rl_parent);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingView = view.findViewById(R.id.loading_view);
    }

    /**
     * Binding is asynchronous. mPlayerService stays null until onServiceConnected runs, so
     * playback code that reads it assumes the connection is already up.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service runs in-process and returns a LocalBinder, so the cast gives direct
                // access to the service object.
                PlayerServicePlus.LocalBinder dataBinder = (PlayerServicePlus.LocalBinder) service;
                mPlayerService = dataBinder.getService();
                mPlayerService.setListener(KeyShortFragment.this);
                mBatchAnim.initPlayer(mPlayerService, false);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Detaches this listener before dropping the reference; a later connection sets
                // both again.
                mPlayerService.removeListener(KeyShortFragment.this);
                mPlayerService = null;
            }
        };
        // When the fragment is not attached, no binding is made and mPlayerService stays null.
        if (getActivity() != null) {
            getActivity().bindService(new Intent(getContext(), PlayerServicePlus.class), mPlayerServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void initListener() {

        loadingView.setListener(this);
        floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                // Opens the batch screen only when there is at least one result; the fourth
                // argument tells that screen whether another page exists.
                if (batchDownloadList != null && batchDownloadList.size() > 0) {
                    IntentHelper.toSearchBatch_New(getActivity(), batchDownloadList, loadMoreUrl, !TextUtils.isEmpty(loadMoreUrl), "0");
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than SCROLL_STATE_IDLE, that is dragging or settling, counts as
                // scrolling.
                scrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollHeight += dy;
                // initAdapter always installs a CustomLinearLayoutManager, so this return only
                // matters if the layout manager is replaced.
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }
                mAssociateLayout.setVisibility(View.GONE);
                CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // The layout manager returns -1 when no item matches, for example while the list
                // is empty, and nothing further is done in that case.
                if (firstCompletelyVisibleItemPosition != -1 && lastVisibleItemPosition != -1) {
                    int videoIndex = searchResultAdapter.getVideoIndex();
                    // The video row counts as visible with a margin of one row on each side. For
                    // example, with the first fully visible row at 5 and the last visible row at
                    // 9, a video at 4 or 10 counts as visible and one at 3 or 11 does not.
                    boolean visible = videoIndex >= (firstCompletelyVisibleItemPosition - 1) && videoIndex <= (lastVisibleItemPosition + 1);
                    if (!visible) {
                        // The floating player opens only once per hide: the preview must be
                        // showing, not already floating, not closed by the user, and given a URL.
                        if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo) {
                            floatShow = true;
                            if (getActivity() != null) {
                                // Hands over the current playback position so the floating player
                                // can continue from the same point.
                                getActivity().sendBroadcast(
                                        new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video").putExtra("EXTRA_SEEK_TO",
                                                searchResultAdapter.getVideoCurrentPosition()));
                            }
                        }
                    } else {
                        // Once the video row is back in view, an earlier close by the user no
                        // longer blocks the floating player.
                        closeByUser = false;
                    }
                    // When the video row is the first visible row, the floating player is closed
                    // again.
                    if (firstVisibleItemPosition == videoIndex) {
                        closeFloatPlayer();
                    }
                    // Fires whenever the last row is in view, on every scroll callback. The 200 ms
                    // delay and the loadMore flag together keep this to one request at a time.
                    if (lastVisibleItemPosition >= mList.size() - 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    public void loadMore() {
        if (isSearchDestroyed) {
            return;
        }
        // Runs only when no request is in flight and the last row is the type 2 marker that
        // showData adds when the reply reports another page.
        if (!loadMore) {
            if (mList.get(mList.size() - 1).getItemType() == 2) {

                // Sets the flag and shows the adapter's load-more state before sending, so the
                // delayed calls queued during the same scroll return early.
                loadMore = true;
                searchResultAdapter.searchMore(true);
                // A URL typed as the keyword is paged with the reply's own next-page data; a plain
                // keyword is paged by rebuilding the search URL in getMoreUrl.
                if (StringUtil.isUrl(keyWord)) {
                    if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                        mSearchContent = searchResults.getNextPage();
                        startSearch(mSearchContent);
                    } else {
                        if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                            mSearchContent = searchResults.getNextPage();
                            startSearch(mSearchContent);
                        }else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                            // Swaps the page token. For example, "...&q=x&token=abc&p=1" with next
                            // token "def" becomes "...&q=x&p=1&token=def"; the regex removes every
                            // old token, so at most one remains.
                            startSearch(mSearchContent.replaceAll("&token=[^&]*", "")+"&token="+searchResults.getNextPageToken());
                        } else {
                            // the page reports a next page by flag alone: nothing to ask for
                            loadMore = false;
                            searchResultAdapter.searchMore(false);
                        }
                    }
                } else {
                    // Keyword searches rebuild the URL for the same site with the next page, and
                    // the result becomes the new mSearchContent.
                    mSearchContent = getMoreUrl(mSearchContent);
                    L.e("moreUrl", mSearchContent);
                    startSearch(mSearchContent);
                }
                DataTrace.dataTrace(getContext(), "search_result_more_click", null);
            }
        }
    }

    /**
     * Rebuilds the URL from keyWord rather than editing the given URL; the URL only chooses the
     * site. Sites paged by number use currentPage, so with keyword "a b" and currentPage 3 the
     * result ends in "&page=3".
     */
    private String getMoreUrl(String url) {
        String encodedKey = StringUtil.urlEncode(keyWord);
        if (StringUtil.isYoutube(url)) {
            // The isYoutube branch appends the reply's token, and a non-empty next-page link from
            // the reply takes priority over it.
            String searchMoreUrl = String.format(getResources().getString(R.string.youtube_search_url), encodedKey) + "&type=Shorts&token=" + searchResults.getNextPageToken();
            if (searchResults.getNextPage() != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                searchMoreUrl = searchResults.getNextPage();
            }
            return searchMoreUrl;
        } else if (StringUtil.isSoundClound(url)) {
            return String.format(getResources().getString(R.string.soundcloud_search_url), encodedKey) + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(url)) {
            return String.format(getResources().getString(R.string.four_shared_search_url), encodedKey) + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(url)) {
            return String.format(getResources().getString(R.string.jamendo_search_url), encodedKey) + "&page=" + currentPage;
        } else {
            // For any other site the same URL is returned, so the same request is sent again.
            return url;
        }
    }

    /**
     * Builds the dialog only once per fragment instance but calls init on every call.
     */
    private void initBottomDialog() {
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(getActivity());

        }
        bottomPlayListDialog.init();
    }

    /**
     * mList and batchDownloadList are created here, so showData and the scroll listener depend on
     * this running during onViewCreated before any reply arrives.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(recyclerView, mList, this,

                new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        if (data instanceof BroadcastEntity) {
                            BroadcastEntity top = (BroadcastEntity) data;

                        }
                    }
                });
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchResultAdapter);
        searchResultAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // position indexes the adapter's data, which is mList, so the element may be a marker,
            // head or banner row; the cases below cast only after an instanceof check.
            BaseMultiEntity baseMultiEntity = (BaseMultiEntity) adapter.getData().get(position);
            switch (view.getId()) {
                case R.id.iv_close:
                    showRemoveAdDialog("search_result_");
                    break;
                case R.id.tv_title:
                    toSite(baseMultiEntity);
                    break;
                case R.id.tv_download:
                    isSearchPreview = false;
                    if (baseMultiEntity instanceof SearchResultEntity) {
                        SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
                        // An entity that already has a callback id and download data opens the
                        // dialog straight away. Otherwise a parse starts and the dialog shows a
                        // placeholder; onParseRemoteResponse fills it in when the ids still match.
                        if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                            singleDownloadDialog.setCallbackId(searchResultEntity.getCallbackId());
                            singleDownloadDialog.loadData(searchResultEntity, searchResultEntity.getDownloadData(), false);
                        } else {
                            OriginDownloadData fakeData = OriginDownloadData.getFackDownloadData(searchResultEntity);
                            startParseUrl(searchResultEntity);
                            singleDownloadDialog.showLoading(searchResultEntity, fakeData, true);
                        }
                        DataTrace.dataTrace(getContext(), "search_dl_more_format", null);
                    }

                    // Records in preferences that a download has been tapped; the key is written
                    // only the first time.
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
                        SharedPreferencesUtils.setKey(getContext(), "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                    }
                    break;
                case R.id.iv_more:
                    showPop(view, baseMultiEntity);
                    break;
            }
        });
        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity entity) {
                // Marks this parse as a preview request, so a login-required reply may open the
                // login screen.
                isSearchPreview = true;
                mCurParseEntity = entity;
                String url = null;
                if (getActivity() != null) {
                    // Closes any floating video before the preview switches to this entity.
                    getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
                }
                // Reuses data from an earlier parse. The URL is the default video URL when there
                // is one, otherwise the default audio URL; when neither is usable, url stays null
                // and the player is not changed.
                if (entity.getCallbackId() > 0 && entity.getDownloadData() != null) {
                    OriginDownloadData parseData = entity.getDownloadData();
                    parseData.getData().setDefaultAudio();
                    parseData.getData().setDefaultVideo();
                    if (parseData.getData().getDefaultVideo() == null) {
                        if (parseData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(parseData.getData().getDefaultAudio().getUrl())) {
                            url = parseData.getData().getDefaultAudio().getUrl();
                        }
                    } else {
                        if (parseData.getData().getDefaultVideo() != null && !TextUtils.isEmpty(parseData.getData().getDefaultVideo().getUrl())) {
                            url = parseData.getData().getDefaultVideo().getUrl();
                        } else if (parseData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(parseData.getData().getDefaultAudio().getUrl())) {
                            url = parseData.getData().getDefaultAudio().getUrl();
                        }
                    }
                    // The item counts as audio only when no default video was chosen, whether or
                    // not an audio URL exists.
                    boolean isAudio = parseData.getData().getDefaultVideo() == null ? true : false;

                    if (!TextUtils.isEmpty(url)) {
                        searchResultAdapter.setVideoInfo(url, parseData.getData().getInfo().getTitle(),
                                parseData.getData().getInfo().getThumbnail(), isAudio);
                        if (getActivity() != null) {
                            // EXTRA_PARAMS is joined with commas as url,title,thumbnail,isAudio,
                            // for example "u,t,th,false".
                            getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                    .putExtra("EXTRA_PARAMS", url + "," +
                                            parseData.getData().getInfo().getTitle() + "," +
                                            parseData.getData().getInfo().getThumbnail() + "," +
                                            isAudio));
                        }
                    }
                    setVideoInfo = true;
                } else {
                    // Starts a new parse and stores its id on the entity and in the adapter;
                    // onParseRemoteResponse sees the adapter's id and loads the result into the
                    // preview player.
                    searchResultAdapter.stopVideo();
                    mParseCallbackId = parse(entity.getUrl());
                    entity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View anim, ParabolaView mParabolaView, int limitCount, BaseMultiEntity baseMultiEntity) {
                if (baseMultiEntity instanceof SearchResultEntity) {
                    SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
                    // Items longer than 60 minutes need pro: non-pro users get the upgrade dialog
                    // and the download is skipped. An empty duration skips this check.
                    if (!TextUtils.isEmpty(searchResultEntity.getDuration()) && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(searchResultEntity.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                }
                // Only the fly-to-download animation depends on this check; fastDownload is called
                // either way.
                if (!DownloadLimit.getInstance().limitNoParabolaView()) {

                    mParabolaView.startParabola(getActivity(), mParabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600L);
                }
                fastDownload(baseMultiEntity);
            }
        });
        searchResultAdapter.setFloatMenuShowListener(new SearchResultAdapter_New.OnFloatMenuShowListener() {
            @Override
            public void OnFloatMenuShow(int playerState) {
                closeFloatPlayer();
                // Player state 1 hides the floating ball, and any other state shows it again; the
                // floating video is closed in both cases.
                if (playerState == 1) {
                    floatMenu.dismiss();
                } else {
                    floatMenu.show();
                }
            }
        });
        //广告
        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bannerEntity) {
                // Opens the first broadcast's behaviour URL only when the list, its first
                // behaviour and that URL are all present; otherwise the tap is ignored.
                if (bannerEntity.getBroadcasts() == null || bannerEntity.getBroadcasts().size() <= 0 || ((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior() == null || TextUtils.isEmpty(((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior().getUrl())) {
                    return;
                }
                IntentHelper.toWeb(getContext(), ((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior().getUrl());
            }
        });

        // Lets the adapter's loading view report retry taps to onFailedClickListener.
        searchResultAdapter.setLoadingListener(this);
    }

    /**
     * The argument is only used for the show trace and as the dialog's entrance string. On submit,
     * data[0] picks the action (1 login, 2 upgrade) and data[1] is the prefix for the click trace.
     */
    private void showRemoveAdDialog(String entratment) {
        RemoveAdDialog removeAdDialog = new RemoveAdDialog(getActivity());
        removeAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                // This entratment shadows the method argument; the click traces use the value the
                // dialog returns in data[1].
                int index = (Integer) data[0];
                String entratment = (String) data[1];
                switch (index) {
                    case 1:
                        if (!TextUtils.isEmpty(entratment)) {
                            String ad_click = DataTrace.getAppendDataTrace(entratment, "ad_click_login");
                            DataTrace.dataTrace(getContext(), ad_click, null);
                        }
                        IntentHelper.toLogin(getActivity());
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(entratment)) {
                            String ad_click = DataTrace.getAppendDataTrace(entratment, "ad_click_upgrade");
                            DataTrace.dataTrace(getContext(), ad_click, null);
                        }
                        IntentHelper.toPriceSchema(getActivity(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
        String ad_free_show = DataTrace.getAppendDataTrace(entratment, "ad_free_show");
        DataTrace.dataTrace(getContext(), ad_free_show, null);
        removeAdDialog.showDialog(entratment);
    }

    /**
     * Stores the new id on both the entity and the dialog: getByCallBackId finds the entity by it,
     * and onParseRemoteResponse loads the dialog only when the dialog's id matches.
     */
    public void startParseUrl(SearchResultEntity searchResultEntity) {
        if (searchResultEntity == null) {
            return;
        }
        mParseCallbackId = parse(searchResultEntity.getUrl());
        searchResultEntity.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * Creates a new dialog on every call; submitting records a trace and opens the purchase page.
     */
    private void initUpgradeProDialog() {
        upgradeProDialog = new TimeLimitProDialog(getActivity());
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                DataTrace.dataTrace(getContext(), "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        upgradeProDialog.show();
    }


    /**
     * Menu position 0 plays the item and 1 adds it to a playlist. Event 10005 is sent after either
     * choice.
     */
    private void showPop(View moreView, BaseMultiEntity baseMultiEntity) {
        CustomPopMenu customPopMenu = new CustomPopMenu(getContext(), moreView);
        customPopMenu.addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music)))
                .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object msg) {
                        switch (position) {
                            case 0:
                                playSingleMusic(baseMultiEntity);
                                break;
                            case 1:
                                addPlaylist(baseMultiEntity);
                                break;
                        }
                        EventBusManager.sendEvent(new EventBase(10005));
                    }
                }).show();
    }

    public void playSingleMusic(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity SearchResultEntity = (SearchResultEntity) baseMultiEntity;
            // Stops the inline preview before playing through the music player.
            searchResultAdapter.playVideo(false);
            if (!mPlayerService.getPlayList().hasInit()) {
                playSingle(SearchResultEntity, getActivity());
            } else {
                // When the item is already the current track it only opens the player. Ids of 0 or
                // below never match, so an item not yet in the library always goes through
                // playSingle.
                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == SearchResultEntity.getFileId() && SearchResultEntity.getFileId() > 0) {
                    IntentHelper.showMusicPlayer(getActivity());
                } else {
                    playSingle(SearchResultEntity, getActivity());
                }
            }
        }
    }

    private void playSingle(SearchResultEntity SearchResultEntity, Activity activity) {
        // Gives the item a library id first, because the playlist add needs a file id.
        if (SearchResultEntity.getFileId() <= 0) {
            setSearchResultItemFileId(SearchResultEntity);
        }
        // This fragment is the playlist listener, so the result arrives in onNewPlaylistItem,
        // which creates the music item and hands it to the player service.
        DataBaseManager.Instance(activity).addToPlaylist(
                SearchResultEntity.getFileId(),
                1,
                true,
                this);
        DataTrace.dataTrace(getContext(), "search_result_single_play", null);
        IntentHelper.showMusicPlayer(activity);
        postDelayToast();
    }

    /**
     * Looks the source up twice, with the second getMusicBySourceUrl flag true and then false.
     * Only when both miss is a new library row added, and its returned id becomes the file id.
     */
    private void setSearchResultItemFileId(SearchResultEntity searchResultItem) {
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(searchResultItem.getUrl(), true), true);
        if (libraryItem == null) {
            DataBaseManager.LibraryItem libraryItem1 = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(searchResultItem.getUrl(), true), false);
            if (libraryItem1 == null) {
                // Both date fields get the current time formatted as "yyyy.MM.dd HH:mm"; the
                // title, URL, thumbnail and duration come from the result.
                int addToLibrary = DataBaseManager.Instance(getContext()).addToLibrary(searchResultItem.getTitle(),
                        0L,
                        "",
                        "mp3",
                        4,
                        "",
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        searchResultItem.getUrl(),
                        searchResultItem.getThumbnail(),
                        searchResultItem.getDuration()
                        , "", "", "", "128k", "", "", 1, "");
                searchResultItem.setFileId(addToLibrary);
            } else {
                searchResultItem.setFileId(libraryItem1.mFileId);
            }
        } else {
            searchResultItem.setFileId(libraryItem.mFileId);
        }
        L.e("setSearchResultItemFileId", searchResultItem.toString());
    }

    /**
     * Shows the play-all tip one second later, after the player screen has been opened.
     */
    private void postDelayToast() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(getContext(), getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
            }
        }, 1000);
    }

    /**
     * Wraps the result in an OriginParseData with title, duration, thumbnail and URL. Items
     * without a duration are refused with a toast.
     */
    public void addPlaylist(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity SearchResultEntity = (SearchResultEntity) baseMultiEntity;
            OriginParseData parseData = new OriginParseData();
            OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
            infoBean.setTitle(SearchResultEntity.getTitle());
            infoBean.setDuration(SearchResultEntity.getDuration());
            infoBean.setThumbnail(SearchResultEntity.getThumbnail());
            parseData.setUrl(SearchResultEntity.getUrl());
            parseData.setInfo(infoBean);
            if (TextUtils.isEmpty(SearchResultEntity.getDuration())) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
            } else {
                showBottomDialog(parseData);
                DataTrace.dataTrace(getContext(), "search_result_add_to_playlist", null);
            }
        }
    }

    /**
     * The trace is recorded on every call, but the dialog is opened only when it is not already
     * showing.
     */
    public void showBottomDialog(Object object) {
        DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(object);
        }
    }

    /**
     * Prepares the preview player, then searches for the constructor keyword with clear set, so
     * the first reply replaces the list.
     */
    private void autoSearch() {
        searchResultAdapter.initPlayer();
        initAndSearch(mFormatUrl, mSearchKeyword, true);
    }

    /**
     * URLEncoder encodes a space as "+", so the key "lo fi" becomes "lo+fi" inside mFormatUrl.
     * Offline, the error view appears after one second and no request is sent. Any exception here
     * is only printed.
     */
    private void initAndSearch(String formatUrl, String key, boolean clear) {
        try {
            this.clear = clear;
            mScrollHeight = 0;
            String encode = URLEncoder.encode(key, "UTF-8");
            mSearchContent = String.format(formatUrl, encode);
            keyWord = key;
            showLoading();
            if (!NetWorkUtils.isNetAvaliable(getContext())) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1000);
                return;
            }
            searchKeyOrUrl(key, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the list and shows the loading view with the retry text reset; showDataComplete or one
     * of the error views replaces it later.
     */
    private void showLoading() {
        floatMenu.dismiss();
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        loadingView.initRetryText();
    }

    /**
     * Leaves the list's visibility as it is and shows the network error in the loading view;
     * tapping retry there ends in onFailedClickListener.
     */
    protected void showNetWorkError() {
        floatMenu.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showFailed();
        loadingView.showFirstTip(getResources().getString(R.string.network_error));
        loadingView.showSecondTip(getResources().getString(R.string.please_check_your_network));
        loadingView.showNoDataBg(R.drawable.hint_network_error);
    }

    private void searchKeyOrUrl(String key, String content) {

        // An empty URL sends nothing. Otherwise the key is saved in the search history, traced,
        // and the search is started.
        if (!TextUtils.isEmpty(content)) {
            RecordsDao.getInstance(getContext(), "search").addRecords(key.trim(), "", "", "search");
            searchWord(content.trim());
            startSearch(content);
        }
    }

    private void searchWord(String keyword) {
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        DataTrace.dataTrace(getContext(), "search_word", map);
    }

    /**
     * tiktok URLs are reduced to the video string first. The BelriTraSearch marker is appended at
     * most once.
     */
    public void startSearch(String url) {
        // Trims the URL and, for URLs matched by the tiktok platform check, reduces it to the
        // video string before any marker is added.
        try {
            mSearchUrl = url.trim();
            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }
            if (StringUtil.belriTraSearchNew(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1")) {
                mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
            }
            // Stores the URL actually sent, so onSearchResponse's comparison with mSearchUrl
            // matches for this request.
            mSearchContent = mSearchUrl;
            L.e("startSearch", mSearchUrl + ",");
            // The new id replaces the old one, so replies to earlier requests are dropped from now
            // on.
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

    public int search(String url) {
        // Cookies saved for this URL are sent with the request.
        String urlString = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        L.e("search", urlString + "");
        // The returned id is what onSearchResponse receives back as callbackId.
        int searchCallbackId = LinkMobileUtil.get().search(url.trim(), urlString);
        L.e("search", searchCallbackId + ",\t" + url.trim());
        return searchCallbackId;
    }


    /**
     * Same as search but starts a parse; its reply comes to onParseRemoteResponse under the
     * returned id.
     */
    public int parse(String url) {
        String urlString = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        int callbackId = LinkMobileUtil.get().parseRemoteUrl(url.trim(), urlString);
        L.e("parseUrl", callbackId + ",\t" + url.trim());
        return callbackId;
    }


    /**
     * Records the clicked URL and opens it in the in-app browser; rows that are not results are
     * ignored.
     */
    private void toSite(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity SearchResultEntity = (SearchResultEntity) baseMultiEntity;
            Map<String, String> map = new HashMap<>();
            map.put("url", SearchResultEntity.getUrl());
            DataTrace.dataTrace(getContext(), "url_click", map);
            IntentHelper.toDiscover(getActivity(), SearchResultEntity.getUrl());
        }
    }

    /**
     * Returns true when nothing was queued: a null item, an item without audio, or a hit download
     * limit. Items that are not results queue an empty request string.
     */
    private boolean fastDownload(BaseMultiEntity baseMultiEntity) {
        DataTrace.dataTrace(getContext(), "search_dl_one_click_download", null);
        String finalBatchDownload = "";
        String downloadLocation = "";
        if (baseMultiEntity == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity SearchResultEntity = (SearchResultEntity) baseMultiEntity;
            if (!SearchResultEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> downloadList = new ArrayList<>();
            downloadList.add(SearchResultEntity);
            downloadLocation = SearchResultEntity.getUrl();
            String quality = LinkApplication.getApplication().getDefaultQuality();
            // A default quality containing "p" is a video quality. The six listed values pass
            // through and any other, such as "144p", becomes 240p. Otherwise "192k" and "320k"
            // pass through as music and any other becomes 128k.
            if (!TextUtils.isEmpty(quality) && (quality.contains("p") || quality.contains("P"))) {
                switch (quality.toLowerCase()) {
                    case "360p":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "360p");
                        break;
                    case "480p":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "480p");
                        break;
                    case "720p":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "720p");
                        break;
                    case "1080p":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "1080p");
                        break;
                    case "1440p":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "1440p");
                        break;
                    case "2160p":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "2160p");
                        break;
                    default:
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", "240p");
                        break;

                }
            } else {
                switch (quality.toLowerCase()) {
                    case "192k":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "music", "192k");
                        break;
                    case "320k":
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "music", "320k");
                        break;
                    default:
                        finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "music", "128k");
                        break;

                }
            }
        }
        // Counts as a batch request, so the limit dialog, if it opens, is marked as batch.
        boolean limited = downloadLimit(finalBatchDownload, downloadLocation, true);
        if (!limited) {
            String finalBatchDownload1 = finalBatchDownload;
            // Queues the request as event 20007 after 400 ms, leaving time for the fly animation
            // to start.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload1));
                    if (scrolling) {
                        return;
                    }
                }
            }, 400);
        }
        return limited;
    }

    /**
     * Builds the dialog once. The submit handler below reads its arguments by position and runs
     * the pro and limit checks before queueing.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(getActivity());
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                boolean limited = false;
                Object object = data[0];
                // A one-element submit carrying a BroadcastEntity is handled here by returning.
                // Every other submit must carry at least eight elements, read below.
                if (data.length == 1) {
                    if (object instanceof BroadcastEntity) {

                        return;
                    }
                }
                // Positions: 1 download location, 2 parsed data or result entity, 3 batch flag, 4
                // target path, 5 animation view, 6 and 7 the animation's end and start views, and
                // an optional 8 holding the location for batch or the file name for single.
                Object raw_obj = data[1];
                Object download_obj = data[2];
                Boolean isBatch = (Boolean) data[3];
                Object toPath = data[4];
                ParabolaView mParabolaView = (ParabolaView) data[5];
                RelativeLayout ivFast = (RelativeLayout) data[6];
                ViewGroup group = (ViewGroup) data[7];
                if (download_obj instanceof OriginDownloadData) {
                    OriginDownloadData downloadData = (OriginDownloadData) download_obj;
                    OriginDownloadData.DataBean.InfoBean infoBean = downloadData.getData().getInfo();
                    // Items longer than 60 minutes need pro, so a non-pro user gets the upgrade
                    // dialog and nothing is queued. An empty duration skips the check.
                    if (!TextUtils.isEmpty(infoBean.getDuration()) &&
                            !LinkApplication.getApplication().isPro() &&
                            TimeLimitMoreThan60.isGreaterThan60Minutes(infoBean.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    } else if (isBatch) {
                        String location = "";
                        if (data.length >= 9) {
                            location = (String) data[8];
                        }
                        // Batch submits go through batchDownload with the chosen format object;
                        // the dialog closes below only when no limit was hit.
                        limited = batchDownload(null, object, downloadData, (String) raw_obj, mParabolaView, ivFast, group, location);
                    } else {

                        // A single download needs a chosen format; without one the user gets a
                        // hint and the dialog stays open.
                        if (object == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }

                        if (object instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) object;
                            videosBean.getFormatNote();
                            videosBean.getUrl();
                        } else if (object instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) object;
                            audiosBean.getFormatNote();
                            audiosBean.getUrl();
                        }

                        String name = null;
                        if (data.length >= 9) {
                            name = (String) data[8];
                        }


                        // Builds a single-item request from the parsed info, the chosen format,
                        // the location and the metadata, then queues it as event 20005 after 400
                        // ms.
                        String finalBatchDownload = LinkConfig.getDownloadJson(downloadData.getSourceUrl(),
                                downloadData.getData().getInfo(),
                                name,
                                object,
                                (String) raw_obj,
                                (String) toPath, downloadData.getData().getMeta());

                        limited = downloadLimit(finalBatchDownload, downloadData.getSourceUrl(), false);
                        if (!limited) {
                            mParabolaView.startParabola(getActivity(), group, ivFast, 600);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(20005, finalBatchDownload));
                                }
                            }, 400);
                        }
                    }
                } else if (download_obj instanceof SearchResultEntity) {
                    // A result entity without parsed data is checked against the same 60-minute
                    // pro rule before anything is queued.
                    SearchResultEntity SearchResultEntity = (SearchResultEntity) download_obj;
                    if (!TextUtils.isEmpty(SearchResultEntity.getDuration()) && !LinkApplication.getApplication().isPro()
                            && TimeLimitMoreThan60.isGreaterThan60Minutes(SearchResultEntity.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                    if (isBatch) {

                        if (object == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }

                        if (object instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) object;
                            videosBean.getFormatNote();
                            videosBean.getUrl();
                        } else if (object instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) object;
                            audiosBean.getFormatNote();
                            audiosBean.getUrl();
                        }


                        // With no parsed data, the request is built from the entity's own URL,
                        // file name, duration and thumbnail.
                        String finalBatchDownload = LinkConfig.getDownloadJson(SearchResultEntity.getUrl(),
                                SearchResultEntity.getFileName(),
                                SearchResultEntity.getDuration(),
                                SearchResultEntity.getThumbnail(),
                                object,
                                (String) raw_obj,
                                (String) toPath);

                        if (!downloadLimit(finalBatchDownload, SearchResultEntity.getUrl(), false)) {
                            mParabolaView.startParabola(getActivity(), group, ivFast, 600);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(20005, finalBatchDownload));
                                }
                            }, 400);
                        }
                        // the dialog stays open after this submit
                        limited = true;
                    }
                }

                // Closes the dialog 800 ms after a successful request; when a limit was hit, the
                // dialog stays open behind the limit dialog.
                if (!limited) {
                    new Handler().postDelayed(new Runnable() {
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
        singleDownloadDialog.setListener(this);
        // Remembers the picked row so event 40002 can apply the same selection again later.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object object = adapter.getData().get(position);
                selectPosition = position;
                selectObj = object;
                setSelectData(position, object);
            }
        });
    }


    /**
     * Asks DownloadLimit about this URL. When it says limited, the ad-or-upgrade dialog is opened
     * with obj, which is passed back when an ad finishes.
     */
    public boolean downloadLimit(Object obj, String url, boolean batch) {
        boolean limited = DownloadLimit.getInstance().downloadLimit(url);
        if (limited) {
            showVideoAdAndProDialog(obj, url, batch);
        }
        return limited;
    }

    private void showVideoAdAndProDialog(Object obj, String url, boolean batch) {
        // Pro users see no dialog, although downloadLimit still returns true and the caller still
        // skips queueing.
        if (LinkApplication.getApplication().isPro()) {
            return;
        }

        AdsAndProNeoDialog mAdsAndProDialog = new AdsAndProNeoDialog(getActivity());
        mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                // data[0] is the choice: 0 opens the purchase page, 1 waits one second and then
                // plays a rewarded ad for the request in data[1].
                int index = (Integer) data[0];
                switch (index) {
                    case 0:
                        if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                            if (!DownloadLimit.getInstance().limit()) {
                                // The trace name embeds 4 minus the remaining ad count; for
                                // example, 3 ads left gives "limit_free_dl_show1_upgrade".
                                DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                            } else {
                                DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
                            }
                        } else {
                            DataTrace.dataTrace(getContext(), "limit_open_app_upgrade", null);
                        }

                        IntentHelper.toPriceSchema(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
                        break;
                    case 1:
                        PosterHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!DownloadLimit.getInstance().limit()) {
                                    DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                                }
                                // The URL is read from the dialog when the ad starts, so it is the
                                // one stored by setUrl below.
                                loadVideoWatchAd(data[1], mAdsAndProDialog.getUrl());
                            }
                        }, 1000);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Records which state the dialog opened in: a daily limit, a free download still
        // available, or free downloads used up.
        if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
            if (!DownloadLimit.getInstance().limit()) {
                DataTrace.formatDataTrace("limit_free_dl_show%d", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
            } else {
                DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
            }
        } else {
            DataTrace.dataTrace(getContext(), "limit_open_app_show", null);
        }
        mAdsAndProDialog.showAdsAndProDialog(obj);
        mAdsAndProDialog.setBatch(batch);
        mAdsAndProDialog.setUrl(url);
    }

    private void loadVideoWatchAd(Object obj, String url) {
        // Nothing happens unless the ad SDK is initialised and the placement is ready, so the user
        // can tap with no effect.
        if (UnityAdsManage.isInitialized()) {
            if (UnityAds.isReady("anymusic_download_limit")) {
                UnityAds.show(getActivity(), "anymusic_download_limit", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                        // A failed show is still reported as watched, with isComplete false.
                        onVideoDownloadLimitAdsWatched(obj, url, false);
                    }

                    @Override
                    public void onUnityAdsShowStart(String s) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String s) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                        // Only a COMPLETED state counts as a full watch; skipped or other states
                        // pass false.
                        if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                            onVideoDownloadLimitAdsWatched(obj, url, true);
                        } else {
                            onVideoDownloadLimitAdsWatched(obj, url, false);
                        }
                    }
                });
            }
        }
    }

    private void onVideoDownloadLimitAdsWatched(Object obj, String url, boolean isComplete) {
        // The watch is recorded for the URL whether or not the ad finished.
        DownloadLimit.getInstance().onAdsWatched(url);
        // Only a String payload, that is a prepared request, is queued. It is queued as event
        // 20007 after 200 ms, and an incomplete ad still queues it, followed by a failure toast.
        if (obj instanceof String) {
            String finalBatchDownload = (String) obj;
            if (singleDownloadDialog != null) {
                singleDownloadDialog.dismiss();
            }
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload));
                    if (!isComplete) {
                        CustomToast.showToast(getContext(), getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                    }

                }
            }, 200);
        }
    }

    public boolean batchDownload(View view,
                                 Object obj,
                                 OriginDownloadData detailJsonBean,
                                 String downloadLocation,
                                 ParabolaView parabolaView,
                                 ViewGroup anim,
                                 ViewGroup startView,
                                 String name) {

        String finalBatchDownload = null;
        // A null format shows a hint and returns true, so the caller keeps the dialog open.
        if (obj == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        } else {
            // A whole result is queued as music at the app's default quality; the entity's own
            // download location is used as it stands.
            if (obj instanceof SearchResultEntity) {
                SearchResultEntity SearchResultEntity = (SearchResultEntity) obj;
                if (!SearchResultEntity.isAudioExist()) {
                    CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                    return true;
                }
                List<SearchResultEntity> downloadList = new ArrayList<>();
                downloadList.add(SearchResultEntity);
                String url = SearchResultEntity.getUrl();
                finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "music", LinkApplication.getApplication().getDefaultQuality());
            } else if (obj instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) obj;
                OriginDownloadData.DataBean.InfoBean infoBean = detailJsonBean.getData().getInfo();
                List<SearchResultEntity> downloadList = new ArrayList<>();
                // A non-empty name replaces the parsed title; either way a new entity carries the
                // source URL, duration and the given download location.
                if (TextUtils.isEmpty(name)) {
                    SearchResultEntity searchResultEntity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), detailJsonBean.getSourceUrl(), infoBean.getDuration());
                    searchResultEntity.setDownloadLocation(downloadLocation);
                    downloadList.add(searchResultEntity);
                } else {
                    SearchResultEntity searchResultEntity = new SearchResultEntity(name, infoBean.getThumbnail(), detailJsonBean.getSourceUrl(), infoBean.getDuration());
                    searchResultEntity.setDownloadLocation(downloadLocation);
                    downloadList.add(searchResultEntity);
                }
                finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "music", audiosBean.getFormatNote());
            } else if (obj instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) obj;
                OriginDownloadData.DataBean.InfoBean infoBean = detailJsonBean.getData().getInfo();
                List<SearchResultEntity> downloadList = new ArrayList<>();
                if (TextUtils.isEmpty(name)) {
                    SearchResultEntity searchResultEntity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), detailJsonBean.getSourceUrl(), infoBean.getDuration());
                    searchResultEntity.setDownloadLocation(downloadLocation);
                    downloadList.add(searchResultEntity);
                } else {
                    SearchResultEntity searchResultEntity = new SearchResultEntity(name, infoBean.getThumbnail(), detailJsonBean.getSourceUrl(), infoBean.getDuration());
                    searchResultEntity.setDownloadLocation(downloadLocation);
                    downloadList.add(searchResultEntity);
                }
                // The video quality is taken from the chosen format's note, as the audio branch
                // does for music.
                finalBatchDownload = LinkConfig.getBatchDownloadJson(getContext(), downloadList, "video", videosBean.getFormatNote());
            }
            boolean limited = downloadLimit(finalBatchDownload, detailJsonBean.getSourceUrl(), true);
            if (!limited) {
                // With no anim target, the animation flies to the title bar's download view for
                // 600 ms; otherwise it runs from startView to anim for 400 ms.
                if (anim == null) {
                    parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
                } else {
                    parabolaView.startParabola(getActivity(), startView, anim, 400);
                }
                String finalBatchDownload1 = finalBatchDownload;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload1));
                        if (scrolling) {
                            return;
                        }
                    }
                }, 400);
            }
            return limited;
        }

    }

    public void setSelectData(int index, Object object) {
        // Index 0 is ignored, as are a null object and a closed dialog, so an old selection is not
        // applied to a dialog that is not showing.
        if (index <= 0) {
            return;
        }
        if (object == null) {
            return;
        }
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        singleDownloadDialog.selectData(index, object);
    }

    @Override
    public void onSearchResponse(int callbackId, int statusId, String msg) {
        Log.d("KeyShortFragment", "onSearchResponse: " + callbackId);
        // Replies to older requests are dropped because each new search replaces
        // mSearchCallbackId.
        if (mSearchCallbackId != callbackId) {
            return;
        }
        // Apart from URLs matched by the tiktok platform check, a reply is used only when the URL
        // it was sent for is still mSearchContent.
        if (!StringUtil.isPlatform(mSearchUrl, "tiktok") &&
                !mSearchUrl.equals(mSearchContent)) {
            return;
        }
        L.e(this.getClass().getSimpleName() + "-->onSearchResponse", msg + "");
        // Non-pro users request ads only until the first reply with data arrives; the banners are
        // merged into mList in onAdvResponse.
        if (!LinkApplication.getApplication().isPro()) {
            if (!isLoadAdDate) {
                mAdvPresenter.getAdvertisements(this.getContext(), BannerEntity.class);
            }
        }
        singleUrlCallbackId = callbackId;
        showData(msg);
    }

    /**
     * Error codes are checked first, then data: an "info" object is a single item, anything else
     * is a list. A return inside the try skips the final loadMore reset, so loadMore keeps its
     * value after those errors.
     */
    private void showData(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("code")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                String error = jsonObject1.optString("error");
                // isPrivateLogin is true only when the error text contains 10003.
                if (TextUtils.isEmpty(error) || !error.contains("10003")) {
                    isPrivateLogin = false;
                } else {
                    isPrivateLogin = true;
                }
                if (error.equalsIgnoreCase("20002")) {
                    showNoDataScriptError();
                    return;
                } else if (error.equalsIgnoreCase("10002") && !loadMore) {
                    loadMore = false;
                    isLoadAdDate = false;
                    showNoDataScriptError();
                    return;
                } else if (error.contains("10003")) {

                    return;
                } else if (error.equalsIgnoreCase("10006")) {
                    CustomToast.showToast(getContext(), jsonObject1.optString("msg"), R.drawable.ic_toast_success);
                    if (loadMore) {
                        searchResultAdapter.searchMore(false);
                        loadMore = false;
                    }
                    return;
                } else if (error.equalsIgnoreCase("10005")) {

                    return;
                }
            }
            if (jsonObject.has("data")) {
                isLoadData = true;
                String data = jsonObject.getString("data");
                // Old rows are cleared at this point, just before the new rows are added, and
                // clear is reset so later pages append.
                if (clear) {
                    clearData();
                    clear = false;
                }
                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                isLoadAdDate = true;
                if (jsonObject2.has("info")) {
                    showDataComplete();
                    floatMenu.dismiss();
                    // Removes the next-page marker and makes sure a type 3 head row is at index 0;
                    // its position becomes the video index.
                    if (searchResultAdapter.getIndex(2) != -1) {
                        mList.remove(searchResultAdapter.getIndex(2));
                    }
                    if (searchResultAdapter.getIndex(3) == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);

                    // The source URL comes from the "code" object and becomes the URL of both the
                    // entity and the download data.
                    String sourceUrl = jsonObject.getJSONObject("code").optString("source_url");
                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean webSearchVideoBean = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(data, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(webSearchVideoBean);
                    singleOriginDownloadData.setSourceUrl(sourceUrl);

                    mSingleSearchResultEntity.setTitle(webSearchVideoBean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(webSearchVideoBean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(webSearchVideoBean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(webSearchVideoBean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(sourceUrl);
                    mSingleSearchResultEntity.setViewCount(webSearchVideoBean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(webSearchVideoBean.getInfo().getPublishedAt());
                    // Audio and video count as present only when the matching list is non-null and
                    // non-empty.
                    mSingleSearchResultEntity.setAudioExist(webSearchVideoBean.getAudios() == null || webSearchVideoBean.getAudios().size() <= 0 ? false : true);
                    mSingleSearchResultEntity.setVideoExist(webSearchVideoBean.getVideos() == null || webSearchVideoBean.getVideos().size() <= 0 ? false : true);
                    mSingleSearchResultEntity.setItemType(1);
                    setSearchResultFileId(mSingleSearchResultEntity);
                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    int videoIndex = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(videoIndex);
                    // Fills the single download dialog with this data at once, so a later download
                    // tap needs no further parse.
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                } else {
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;
                    searchResults = (SearchResults) GsonUtils.jsonToObject(data, SearchResults.class);
                    if (searchResultAdapter.getIndex(2) != -1) {
                        mList.remove(searchResultAdapter.getIndex(2));
                    }
                    // An empty page keeps the rows already shown and only refreshes the list,
                    // since its marker was just removed; the no-data view appears only when
                    // nothing is left.
                    if (searchResults == null || searchResults.getItems() == null || searchResults.getItems().isEmpty()) {
                        if (searchResultAdapter.getData().isEmpty()) {
                            showNoData();
                        } else {
                            searchResultAdapter.notifyDataSetChanged();
                        }

                        return;
                    }
                    if (searchResultAdapter.getIndex(3) == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    // The reply's audio and video flags are copied to every item, each item is
                    // given type 1, and each is linked to a library file when one exists.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    setSearchResultType(searchResults.getItems(), 1);
                    setSearchResultFileId(searchResults.getItems());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    if (!TextUtils.isEmpty(searchResults.getNextPage())){
                        loadMoreUrl = searchResults.getNextPage();
                    }

                    if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }
                    // Adds a single type 2 marker at the end when the reply reports another page
                    // by flag, token or link. For example, a first reply with a token adds the
                    // marker and raises currentPage to 2.
                    if (mList.get(mList.size() - 1).getItemType() != 2) {
                        if (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken())|| !TextUtils.isEmpty(searchResults.getNextPage())) {
                            currentPage += 1;
                            mList.add(new BaseMultiEntity(2));
                        }
                    }


                    // Any head row inserted earlier moves the video index, so it is read again
                    // after the rows change.
                    int videoIndex = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(videoIndex);
                    showDataComplete();
                }

            }

            if (jsonObject.has("code")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                // A cate_id of 2 marks every item in searchResults as a special search; any other
                // value clears the mark.
                if (jsonObject1.has("cate_id")) {
                    int cateId = jsonObject1.optInt("cate_id");
                    setSpecialSearch(searchResults.getItems(), cateId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure, an empty list shows no results; otherwise only the load-more
            // spinner is stopped.
            if (mList.isEmpty()) {
                showNoData();
            } else {
                searchResultAdapter.searchMore(false);
            }

        }
        // Reached after a normal pass or a caught exception, so the next scroll to the end may
        // request again.
        loadMore = false;
    }

    private void showNoData() {
        // Keeps the suggestion list from the last list reply even when it had no items.
        if (searchResults != null) {
            if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                searchFitList.clear();
                searchFitList.addAll(searchResults.getFit());
            }
        }
        floatMenu.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        // A URL keyword suggests trying another URL; a plain keyword suggests other keywords.
        String secondLine = StringUtil.isUrl(keyWord) ? getResources().getString(R.string.try_different_url) :
                getResources().getString(R.string.try_different_keywords);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(KeyShortFragment.this.getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(@NonNull View view) {
                IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        KeyShortFragment.this.getResources().getString(R.string.me_help_center));
            }
        };
        // Underlines the last 11 characters; for a 40-character line, characters 29 to 39 open the
        // help center when tapped.
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(span, secondLine, secondLine.length() - 11, secondLine.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    /**
     * Only empties the lists and scrolls to the top; callers notify the adapter after adding the
     * new rows.
     */
    public void clearData() {
        mList.clear();
        batchDownloadList.clear();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Same layout as showNoData, but always suggests other keywords and leaves the suggestion list
     * unchanged.
     */
    private void showNoDataScriptError() {
        floatMenu.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        String secondLine = getResources().getString(R.string.try_different_keywords);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(KeyShortFragment.this.getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(@NonNull View view) {
                IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        KeyShortFragment.this.getResources().getString(R.string.me_help_center));
            }
        };
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(span, secondLine, secondLine.length() - 11, secondLine.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    private void showDataComplete() {
        loadingView.setVisibility(View.GONE);
        floatMenu.show();
        recyclerView.setVisibility(View.VISIBLE);
        // Batch mode is on only with more than two rows; for example, a head row and one result
        // give 2 rows, so it stays off.
        searchResultAdapter.setBatch(mList.size() > 2);
        searchResultAdapter.searchMore(false);
    }

    /**
     * Compares each result's media source with every local song. A result gets the first matching
     * song's id, and an id that is already positive is never replaced.
     */
    private void setSearchResultFileId(List<SearchResultEntity> dataList) {
        List<DataBaseManager.LibraryItem> localSongs = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        for (SearchResultEntity data : dataList) {
            String catchSongMediaSourceUrl = LibraryFileItem.getMediaSource(data.getUrl(), false);
            for (DataBaseManager.LibraryItem localSong : localSongs) {
                if (catchSongMediaSourceUrl.equals(LibraryFileItem.getMediaSource(localSong.mMediaSourceUrl, false))
                ) {
                    if (data.getFileId() <= 0) {
                        data.setFileId(localSong.mFileId);
                    }
                }
            }
        }
    }

    /**
     * Single-item version; it stops at the first matching song and keeps an id that is already
     * positive.
     */
    private void setSearchResultFileId(SearchResultEntity data) {
        List<DataBaseManager.LibraryItem> localSongs = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        String catchSongMediaSourceUrl = LibraryFileItem.getMediaSource(data.getUrl(), false);
        for (DataBaseManager.LibraryItem localSong : localSongs) {
            if (catchSongMediaSourceUrl.equals(LibraryFileItem.getMediaSource(localSong.mMediaSourceUrl, false))
            ) {
                if (data.getFileId() <= 0) {
                    data.setFileId(localSong.mFileId);
                }
                break;
            }
        }
    }

    /**
     * Every item gets the same audio and video flags, taken from the reply as a whole.
     */
    public void setExists(List<SearchResultEntity> items, boolean isAudioExists, boolean isVideoExists) {
        for (SearchResultEntity item : items) {
            item.setAudioExist(isAudioExists);
            item.setVideoExist(isVideoExists);
        }
    }

    public void setSpecialSearch(List<SearchResultEntity> dataList, int special) {
        for (SearchResultEntity data : dataList) {
            data.setSpecialSearch(special == 2);
        }
    }

    private void setSearchResultType(List<SearchResultEntity> dataList, int type) {
        for (SearchResultEntity data : dataList) {
            data.setItemType(type);
        }
    }

    /**
     * Replies are matched to an entity through its stored callback id. Before any parse has
     * started, and for entities no longer in the list, replies are ignored.
     */
    @Override
    public void onParseRemoteResponse(int callbackId, int statusId, String msg) {
        if (mParseCallbackId == -1) {
            return;
        }
        SearchResultEntity entity = getByCallBackId(callbackId);
        if (entity == null) {
            return;
        }
        L.e("SRAN-->onParseRemoteResponse", msg + "");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("code")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                String error = jsonObject1.optString("error");
                String redirectUrl = jsonObject1.optString("redirect_url");
                // Marks the script error. When no download dialog is open and the activity is
                // still alive, the dialog is opened showing that error.
                if (error.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                } else if (error.contains("10003")) {
                    // Opens the login page in a new task only for preview parses with a redirect
                    // URL, and then goes on to try the reply as data.
                    if (isSearchPreview && !TextUtils.isEmpty(redirectUrl)) {
                        DataTrace.dataTrace(getContext(), "url_user_login", null);
                        Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
                        intent.putExtra("url_extra", redirectUrl);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        LinkApplication.getApplication().startActivity(intent);
                    }
                }
            }

            OriginDownloadData originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(msg, OriginDownloadData.class);
            // Only an error code of "0000" is treated as success; the data is stored on the entity
            // with the entity's URL as source.
            if (originDownloadData.getCode() != null && "0000".equals(originDownloadData.getCode().getError())) {
                entity.setDownloadData(originDownloadData);
                originDownloadData.setSourceUrl(entity.getUrl());
                int parseId = searchResultAdapter.getParseId();
                // While a preview parse is pending, the result goes to the inline player;
                // otherwise it refreshes the download dialog when that dialog is waiting for this
                // id.
                if (parseId != -1) {
                    originDownloadData.getData().setDefaultVideo();
                    originDownloadData.getData().setDefaultAudio();
                    // Prefers the default video URL and falls back to the default audio URL, as
                    // onParse does for cached data.
                    String url = originDownloadData.getData().getDefaultVideo() == null ? originDownloadData.getData().getDefaultAudio().getUrl() :
                            originDownloadData.getData().getDefaultVideo().getUrl();
                    boolean isAudio = null == originDownloadData.getData().getDefaultVideo() ? true : false;
                    searchResultAdapter.setVideoInfo(
                            url,
                            originDownloadData.getData().getInfo().getTitle(),
                            originDownloadData.getData().getInfo().getThumbnail(),
                            isAudio);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                .putExtra("EXTRA_PARAMS", url + "," +
                                        originDownloadData.getData().getInfo().getTitle() + "," +
                                        originDownloadData.getData().getInfo().getThumbnail() + "," +
                                        isAudio));
                    }
                    setVideoInfo = true;
                    // Clearing the preview id sends later successful replies to the dialog branch
                    // instead.
                    searchResultAdapter.setParseId(-1);
                } else if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == callbackId) {
                    singleDownloadDialog.loadData(entity, originDownloadData, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed reply shows the video-load failure in the player only when it belongs to
            // the pending preview.
            if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.getParseId() == callbackId) {
                if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
                    searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                    searchResultAdapter.getLoadingView().showFailed();
                }
            }
        }
    }

    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1) {
            return null;
        }
        // Scans the adapter's rows in order and returns the first result with this id.
        for (BaseMultiEntity baseMultiEntity : searchResultAdapter.getData()) {
            if (baseMultiEntity instanceof SearchResultEntity) {
                SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
                if (searchResultEntity.getCallbackId() == callbackId) {
                    return searchResultEntity;
                }
            }
        }
        return null;
    }

    private void closeFloatPlayer() {

        // Only closes while the adapter reports the preview video as shown.
        if (searchResultAdapter.isVideoShow()) {
            closeTabFloatPlayer();
        }
    }

    private void closeTabFloatPlayer() {
        if (floatShow) {
            L.e("VideoIndex", "closeFloat");
            floatShow = false;

            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
            }
        }
    }

    private void closeItemVideoPlay() {
        if (searchResultAdapter != null) {
            searchResultAdapter.intentBatchStopPlayer();
        }
    }


    @Override
    public void onFailedClickListener() {
        // With a preview pending, a retry parses mCurParseEntity again and stores the new id on
        // the entity and the adapter.
        if (searchResultAdapter.getParseId() != -1) {
            if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
                if (mCurParseEntity != null) {
                    searchResultAdapter.getLoadingView().showLoading();
                    mParseCallbackId = parse(mCurParseEntity.getUrl());
                    mCurParseEntity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                }
            }

        } else {
            // With the download dialog open, a retry only acts after a parse script error.
            // Otherwise it shows the fix-script dialog or runs the same keyword search again.
            if (singleDownloadDialog.isShowing()) {
                if (parseScriptError) {
                    showFixScriptDialog();
                }

            } else {
                if (searchScriptError) {
                    showFixScriptDialog();
                } else {
                    initAndSearch(mFormatUrl, keyWord, true);
                }
            }
        }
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
    public void onParabolaEnd() {

    }

    /**
     * Converts the new playlist row into a music item, adds it to the service and switches
     * playback when switchPlay is set, then refreshes the shared mini player and the list.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean switchPlay) {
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
                item.mState, item.mDate, item.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(musicItem));
        mPlayerService.addMusic(musicItem, switchPlay);
        MidLayoutViewPlus.Instance().refreshStatus(mPlayerService);
        notifySearchResultAdapter();
    }

    /**
     * The same conversion, but the item is queued to play next instead of being added and started.
     */
    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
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
                item.mState, item.mDate);
        mPlayerService.getPlayList().addToNextPlay(musicItem);
        notifySearchResultAdapter();
    }

    @Override
    public void onRemovePlaylistItem(int playlistId, boolean next) {

    }

    @Override
    public void onPlaylistMultiRemove(List removeDatas) {
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
        // Converts every row. The player's playlist is replaced even when the list is empty, but
        // playback starts only when there is at least one item.
        List<MusicContent.MusicItem> playable = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : list) {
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
                    item.mState, item.mDate);
            playable.add(musicItem);
        }
        MusicPlayerList.getPlayer().setPlayList(playable);
        if (playable.size() > 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts from the first item's file id on the UI thread, then opens the
                        // player and shows the tip.
                        MusicPlayerList.getPlayer().playByFildId(playable.get(0).getFileId());
                        notifySearchResultAdapter();
                        IntentHelper.showMusicPlayer(getActivity());
                        DataTrace.dataTrace(getContext(), "search_result_play_all", null);
                        postDelayToast();
                    }
                });
            }
        }
    }

    /**
     * Posts the refresh to the UI thread so it is safe whichever thread calls; nothing happens
     * while detached.
     */
    private void notifySearchResultAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResultAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> list, int action) {
    }

    @Override
    public void onResetLocation(String result, boolean finish) {
        // Applies only while the download dialog is open. The new path is stored on the entity the
        // dialog is parsing and shown in the dialog.
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        SearchResultEntity SearchResultEntity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (SearchResultEntity != null) {
            SearchResultEntity.setDownloadLocation(result);
        }
        singleDownloadDialog.resetDownloadPath(result);
    }

    private void initFixScriptDialog() {
        // Submit and cancel do nothing here; the dialog is only opened through
        // showFixScriptDialog.
        mFixScriptDialog = new FixScriptDialog(getActivity());
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showFixScriptDialog() {
        // Starts the fix only when the dialog is not already open, so repeated retries do not
        // restart it.
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object info, int playstate) {
        // Updates the title bar's play state only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mBatchAnim.refreshPlayState(mPlayerService, false);

        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mBatchAnim.clearPlay(false);
        }
    }

    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity SearchResultEntity = (SearchResultEntity) mList.get(i);
                if (SearchResultEntity.getFileId() > 0) {
                    if (SearchResultEntity.getFileId() == fileId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private void notifySearchResultAdapterItem(int position) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResultAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase event) {
        // 10003 refreshes the play state, 10004 clears it, 40002 reapplies the dialog selection,
        // 8002 records a user close of the floating player, and 8001 seeks the preview to the
        // Integer in the event's data.
        switch (event.getCode()) {
            case 10003:
                mBatchAnim.refreshPlayState(mPlayerService, false);
                break;
            case 10004:
                mBatchAnim.clearPlay(true);
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                break;
            case 8002:
                floatShow = false;
                closeByUser = true;
                break;
            case 8001:
                if (searchResultAdapter.isVideoShow()) {
                    int progress = (Integer) event.getData();
                    searchResultAdapter.seekTo(progress);
                }
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onViewCreated, so events stop once the
        // view is gone.
        EventBus.getDefault().unregister(this);
        // The service is unbound only when it has connected; before that, the connection stays
        // bound.
        if (mPlayerService != null) {
            mPlayerService.removeListener(this);
            getActivity().unbindService(mPlayerServiceConnection);
            mPlayerService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the floating video only while the preview is shown and floatShow is set.
        closeFloatPlayer();
    }

    @Override
    public void onAdvResponse(Object result) {

        ResponseBean responseBean = (ResponseBean) result;
        try {
            // Only a "00000" code with String data is used; other replies are ignored, and
            // exceptions are logged.
            if (responseBean.getCode().getError().equals("00000")
                    && (responseBean.getData() instanceof String)) {
                // Posts to the main looper because mList and the adapter must be changed on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    String data = (String) responseBean.getData();
                    List<BannerEntity> bannerEntities = LinkConfig.getBannerData(data);
                    if (bannerEntities != null && bannerEntities.size() > 0) {
                        for (int i = 0; i < bannerEntities.size(); i++) {
                            BannerEntity bannerEntity = bannerEntities.get(i);
                            // Only entries whose bar is "home_banner_ads" are inserted, each as
                            // type 4. They go in at index 3 when mList has at least four rows, are
                            // appended when it has one to three, and are dropped when it is empty.
                            if (bannerEntity.getBroadcastRect() != null &&
                                    bannerEntity.getBroadcastRect().getBar().equals("home_banner_ads")) {

                                bannerEntity.setItemType(4);
                                if (mList.size() >= 4) {
                                    // Each entry goes in at index 3, so with two matching entries
                                    // A then B, B ends up at 3 and A at 4.
                                    mList.add(3, bannerEntity);
                                } else {
                                    if (mList.size() > 0) {
                                        mList.add(bannerEntity);
                                    }
                                }
                                searchResultAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("搜索广告的崩溃问题", "onAdvResponse: " + e.getMessage());
        }

    }
}
