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

public class KeyVideoFragment extends Fragment implements OnParseRemoteUrlListener, OnSearchListener, ParabolaView.ParabolaStateListener, LoadingView.LoadingViewListener, DataBaseManager.PlaylistListener, LocalFolderUpgrade.UpdateLocationListener, PlayerServicePlus.PlayMusicChangeListener, AdvView {
    private RelativeLayout rlParent;
    /**
     * True once the show-float-video broadcast has been sent; cleared by closeTabFloatPlayer and
     * by event 8002, so the broadcast goes out at most once per scroll-out.
     */
    private boolean floatShow;
    /**
     * Set by event 8002 when the float player is closed from outside; while true, scrolling the
     * inline video away does not reopen the float player, and it is cleared again once the video
     * comes back into view.
     */
    private boolean closeByUser;
    /**
     * True only after a playable url has been handed to the adapter for the inline preview; the
     * float player is not offered while a parse is still pending.
     */
    private boolean setVideoInfo;
    /**
     * Request id of the latest parse call; while it is still -1, onParseRemoteResponse ignores
     * every response.
     */
    private int mParseCallbackId = -1;
    /**
     * Entity of the last inline preview, kept so onFailedClickListener can parse its url again.
     */
    private SearchResultEntity mCurParseEntity;
    /**
     * Backing list shared with the adapter; besides results it holds a type-3 entry at the head, a
     * type-2 load-more marker at the tail and type-4 banner ads.
     */
    private List<BaseMultiEntity> mList;
    private SearchResultAdapter_New searchResultAdapter;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private FloatMenu floatMenu;
    /**
     * Last list page parsed by showData; its next-page link, token and flag decide what loadMore
     * and getMoreUrl ask for.
     */
    private SearchResults searchResults;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    //搜索关键字
    private String mSearchKeyword;
    /**
     * Url of the current search; startSearch overwrites it with the normalised form and
     * onSearchResponse compares against it.
     */
    private String mSearchContent;
    /**
     * Id of the latest search request; responses carrying any other id are dropped in
     * onSearchResponse.
     */
    private int mSearchCallbackId = -1;
    /**
     * Request code of the response being shown; it is stored on the single-link entity so later
     * lookups by callback id find it.
     */
    private int singleUrlCallbackId = -1;
    /**
     * True when the last parse came from the inline preview and false after the download button;
     * only preview parses open the login page on error 10003.
     */
    private boolean isSearchPreview = true;
    private boolean isPrivateLogin = false;
    /**
     * Set once a data response arrives so ads are requested once per search; the filter path and
     * error 10002 clear it again.
     */
    private boolean isLoadAdDate = false;
    private String mSearchUrl = "";
    /**
     * Set by the first data response; after that onResume just shows the float menu instead of
     * searching again.
     */
    private boolean isLoadData = false;
    /**
     * True between onPause and onResume, so a delayed loadMore posted by the scroll listener does
     * nothing while the fragment is paused.
     */
    private boolean isSearchDestroyed = false;
    /**
     * When one of these flags is set, the retry button in onFailedClickListener opens the
     * fix-script dialog instead of parsing or searching again; parseScriptError is set by error
     * 20002 in onParseRemoteResponse.
     */
    private boolean parseScriptError = false, searchScriptError = false;

    /**
     * Keyword or link of the current search; loadMore and showNoData check it with
     * StringUtil.isUrl, and getMoreUrl encodes it again for the next-page url.
     */
    private String keyWord;
    /**
     * Starts at 1 and grows by one each time showData appends a load-more marker, so it already
     * holds the next page number when getMoreUrl reads it.
     */
    private int currentPage = 1;
    /**
     * Format string with one placeholder for the encoded keyword, filled by String.format in
     * initAndSearch.
     */
    private String mFormatUrl;
    /**
     * True while the RecyclerView is dragging or settling, false once it is idle.
     */
    private boolean scrolling;
    /**
     * Sum of vertical scroll deltas since the last new search, which resets it to 0.
     */
    private int mScrollHeight = 0;
    /**
     * Last non-empty next-page link, passed to the batch screen together with a flag telling
     * whether it is set.
     */
    private String loadMoreUrl = "";
    /**
     * Result entities only, without markers or ads, in the order shown; the float ball hands this
     * list to the batch screen and clearData empties it together with mList.
     */
    private List<SearchResultEntity> batchDownloadList;
    /**
     * loadMore lets only one next-page request run at a time and is cleared at the end of showData
     * or on failure; clear makes the next data response empty the list before adding to it.
     */
    private boolean loadMore, clear;
    private SingleDownloadDialog singleDownloadDialog;
    private FrameLayout mAssociateLayout;
    private TimeLimitProDialog upgradeProDialog;
    private AdvPresenter mAdvPresenter = new AdvPresenter(this);
    private AtomicInteger integer;
    private boolean isFragmentVisible = false;
    /**
     * Position and item last picked in the download dialog, applied again when event 40002
     * arrives.
     */
    private int selectPosition;
    private Object selectObj;
    /**
     * Fit entries from the latest response that carried any, handed out by
     * provideFitBeanToKeyWord.
     */
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
    /**
     * Entry and parsed download data for a single-link result; both are reset to null when a list
     * page arrives instead.
     */
    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;
    private ServiceConnection mPlayerServiceConnection;
    private PlayerServicePlus mPlayerService;
    protected FixScriptDialog mFixScriptDialog;
    /**
     * Whether the download waiting behind a rewarded ad is a batch one; it chooses event 20007
     * over 20005 once the ad ends.
     */
    private boolean mAdWatchBatch = true;

    /**
     * Keeps the keyword to search for, the title view used as the download-animation target and
     * player control, and the layout that is hidden whenever the list scrolls.
     */
    public KeyVideoFragment(String mSearchKeyword, SearchWebTitleView mBatchAnim, FrameLayout mAssociateLayout) {
        this.mSearchKeyword = mSearchKeyword;
        this.mBatchAnim = mBatchAnim;
        this.mAssociateLayout = mAssociateLayout;
    }

    private SearchWebTitleView mBatchAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_common, container, false);
    }

    /**
     * The first resume starts the search; once data has loaded, later resumes only bring back the
     * float menu that onPause hid.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadData) {
            autoSearch();
        }
        if (isLoadData) {
            floatMenu.show();
        }

        isSearchDestroyed = false;
        isFragmentVisible = true;
    }

    /**
     * Marks the fragment as paused so delayed loadMore calls stop, and hides the float menu while
     * it is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        isSearchDestroyed = true;
        floatMenu.dismiss();
        isFragmentVisible = false;
    }


    /**
     * initView must come first because initAdapter and initListener use the views it finds, and
     * floatMenu has to exist before initListener attaches its click listener; the search and parse
     * listeners are set here so LinkMobileUtil responses reach this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        EventBus.getDefault().register(this);
        floatMenu = new FloatMenu(getActivity());
        LinkMobileUtil.get().setParseListener(this);
        LinkMobileUtil.get().setSearchListener(this);
        mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";


        initAdapter();
        initListener();
        initBottomDialog();
        initSingleDialog();
        bindPlayerService();
        LocalFolderUpgrade.Instance().setListener(this);
        initFixScriptDialog();
    }


    private void initView(View view) {
        rlParent = view.findViewById(R.id.rl_parent);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingView = view.findViewById(R.id.loading_view);
    }

    /**
     * mPlayerService stays null until onServiceConnected runs, so playback and playlist callbacks
     * need the binding to have finished first; on connect the fragment registers as a listener and
     * hands the service to the title view.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayerServicePlus.LocalBinder localBinder = (PlayerServicePlus.LocalBinder) service;
                mPlayerService = localBinder.getService();
                mPlayerService.setListener(KeyVideoFragment.this);
                mBatchAnim.initPlayer(mPlayerService,false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mPlayerService.removeListener(KeyVideoFragment.this);
                mPlayerService = null;
            }
        };
        if (getActivity()!=null){
            getActivity().bindService(new Intent(getContext(), PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }


    private void initListener() {
        loadingView.setListener(this);
        // The float ball opens the batch screen with every result loaded so far, after stopping
        // the inline player, and does nothing while no results are loaded.
        floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                if (batchDownloadList != null && batchDownloadList.size() > 0) {
                    Log.d("KeyVideoFragment", "onClickBall: " + batchDownloadList.size());
                    closeItemVideoPlay();
                    IntentHelper.toSearchBatch_New(getActivity(), batchDownloadList, loadMoreUrl, !TextUtils.isEmpty(loadMoreUrl), "0");
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, that is dragging or settling, counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollHeight += dy;
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }
                // Any scroll hides the associate layout, even a one-pixel one.
                mAssociateLayout.setVisibility(View.GONE);
                CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (firstVisiblePosition == -1 || lastVisiblePosition == -1)
                    return;
                int videoIndex = searchResultAdapter.getVideoIndex();
                boolean videoVisiable = false;
                // The video counts as visible when its index lies within one position of the fully
                // visible range; with the first fully visible item at 3 and the last visible at 8,
                // index 2 still counts but index 1 does not.
                if (videoIndex >= (firstVisiblePosition - 1) && videoIndex <= (lastVisiblePosition + 1)) {
                    videoVisiable = true;
                }
                Log.d("KeyVideoFragment",
                        "videoIndex: " + videoIndex
                                + ", firstVisiblePosition: " + firstVisiblePosition
                                + ", lastVisiblePosition: " + lastVisiblePosition
                );
                Log.d("KeyVideoFragment", "videoVisiable: " + videoVisiable);

                if (!videoVisiable) {
                    // the inline video scrolled out of view: hand it over to the float player
                    if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo) {
                        floatShow = true;
                        if (getActivity() != null && isFragmentVisible) {
                            // The float player is told to start where the inline video is, so
                            // playback continues from the same position.
                            getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video")
                                    .putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
                        }
                    }
                } else {
                    closeByUser = false;
                }
                // Once the video entry is the first visible item again, the float player is closed
                // so the video does not play in two places.
                if (firstPosition == videoIndex) {
                    closeFloatPlayer();
                }
                // Reaching the last entry, normally the load-more marker, asks for the next page
                // after 200 ms; loadMore checks its own guards again when the delay ends.
                if (lastVisiblePosition >= (mList.size()) - 1) {
                    new Handler().postDelayed(new Runnable() {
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
     * Does nothing while paused, while a page is already loading, or when the last entry is not
     * the type-2 marker, which showData only appends when a further page exists.
     */
    public void loadMore() {
        if (isSearchDestroyed) return;
        if (loadMore) return;
        if (mList.get(mList.size() - 1).getItemType() != 2) return;
        loadMore = true;
        searchResultAdapter.searchMore(true);
        // For a searched link, a search-list url always uses the page's next-page link, while
        // other links try that link first, then the next-page token; for a keyword the url comes
        // from getMoreUrl.
        if (StringUtil.isUrl(keyWord)) {
            if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                mSearchContent = searchResults.getNextPage();
                startSearch(mSearchContent);
            } else {
                if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                    // Any old token is cut out before the new one is appended:
                    // "...&type=All&token=abc" with next token "def" becomes
                    // "...&type=All&token=def".
                    String baseUrl = mSearchContent.replaceAll("&token=[^&]*", "");
                    startSearch(baseUrl + "&token=" + searchResults.getNextPageToken());
                } else {
                    // the page reports a next page by flag alone: nothing to ask for
                    loadMore = false;
                    searchResultAdapter.searchMore(false);
                }
            }
        } else {
            String moreUrl = getMoreUrl(mSearchContent);
            mSearchContent = moreUrl;
            L.e("moreUrl", moreUrl);
            startSearch(moreUrl);
        }
        // The trace is sent for every call that got past the guards, including one that found
        // nothing to ask for.
        DataTrace.dataTrace(getContext(), "search_result_more_click", null);
    }

    /**
     * Chooses the next-page url by the site of the current search url and returns it unchanged
     * when no case matches; the other sites use currentPage, so after the first page showData has
     * set it to 2 and the result ends in "&page=2".
     */
    private String getMoreUrl(String searchUrl) {
        String moreUrl = searchUrl;
        String encodedKeyWord = StringUtil.urlEncode(keyWord);
        if (StringUtil.isYoutube(searchUrl)) {
            // This case first builds the token url and then replaces it with the page's next-page
            // link whenever that link is non-empty.
            moreUrl = String.format(getResources().getString(R.string.youtube_search_url), encodedKeyWord) + "&type=All&token=" + searchResults.getNextPageToken();
            if (searchResults.getNextPage() != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                moreUrl = searchResults.getNextPage();
            }
        } else if (StringUtil.isSoundClound(searchUrl)) {
            moreUrl = String.format(getResources().getString(R.string.soundcloud_search_url), encodedKeyWord) + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(searchUrl)) {
            moreUrl = String.format(getResources().getString(R.string.four_shared_search_url), encodedKeyWord) + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(searchUrl)) {
            moreUrl = String.format(getResources().getString(R.string.jamendo_search_url), encodedKeyWord) + "&page=" + currentPage;
        }
        return moreUrl;
    }

    /**
     * The dialog is created once, but init runs again on every call.
     */
    private void initBottomDialog() {
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(getActivity());
        }
        bottomPlayListDialog.init();
    }

    /**
     * mList and batchDownloadList are created here, so nothing that reads them can run before
     * onViewCreated.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(recyclerView, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) data;
                }
            }
        });
        CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(searchResultAdapter);
        searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final BaseMultiEntity baseMultiEntity = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_more:
                        showPop(view, baseMultiEntity);
                        break;
                    case R.id.tv_title:
                        toSite(baseMultiEntity);
                        break;
                    case R.id.iv_close:
                        showRemoveAdDialog("search_result_");
                        break;
                    case R.id.tv_download:
                        isSearchPreview = false;
                        if (baseMultiEntity instanceof SearchResultEntity) {
                            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
                            // A callback id above 0 together with stored download data means this
                            // result was parsed before, so the dialog gets the real data;
                            // otherwise a parse starts and the dialog shows placeholder data from
                            // getFackDownloadData until onParseRemoteResponse delivers.
                            if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                                singleDownloadDialog.setCallbackId(searchResultEntity.getCallbackId());
                                singleDownloadDialog.loadData(searchResultEntity, searchResultEntity.getDownloadData(), false);
                            } else {
                                OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(searchResultEntity);
                                startParseUrl(searchResultEntity);
                                singleDownloadDialog.showLoading(searchResultEntity, fackDownloadData, true);
                            }
                            DataTrace.dataTrace(getContext(), "search_dl_more_format", null);
                        }
                        // The guard key is written only the first time the download button is used
                        // and stays set afterwards.
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
                            SharedPreferencesUtils.setKey(getContext(), "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity searchResultEntity) {
                isSearchPreview = true;
                mCurParseEntity = searchResultEntity;
                if (getActivity() != null)
                    getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
                // With parsed data already stored, the preview plays the default video, or the
                // default audio when no default video exists, and no new parse is needed.
                if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                    OriginDownloadData downloadData = searchResultEntity.getDownloadData();
                    downloadData.getData().setDefaultAudio();
                    downloadData.getData().setDefaultVideo();
                    String url = "";
                    if (downloadData.getData().getDefaultVideo() == null) {
                        if (downloadData.getData().getDefaultAudio()!=null&&!TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl()))
                        url = downloadData.getData().getDefaultAudio().getUrl();
                    } else if (downloadData.getData().getDefaultVideo() != null&&!TextUtils.isEmpty(downloadData.getData().getDefaultVideo().getUrl())) {
                        url = downloadData.getData().getDefaultVideo().getUrl();
                    } else if (downloadData.getData().getDefaultAudio() != null&&!TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                        url = downloadData.getData().getDefaultAudio().getUrl();
                    }

                    boolean isOnlyAudio = downloadData.getData().getDefaultVideo() == null;
                    if (!TextUtils.isEmpty(url)) {
                        searchResultAdapter.setVideoInfo(url, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(), isOnlyAudio);

                        // The float player gets the same media as a comma-joined
                        // "url,title,thumbnail,isOnlyAudio" string.
                        if (getActivity() != null)
                            getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                    .putExtra("EXTRA_PARAMS", url + "," + downloadData.getData().getInfo().getTitle() + "," +
                                            downloadData.getData().getInfo().getThumbnail() + "," + isOnlyAudio));
                    }
                    setVideoInfo = true;
                } else {
                    // Without stored data a new parse starts; its id goes on the entity and the
                    // adapter so onParseRemoteResponse can tell the response is for this preview.
                    searchResultAdapter.stopVideo();
                    mParseCallbackId = parse(searchResultEntity.getUrl());
                    searchResultEntity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View view, ParabolaView parabolaView, int position, BaseMultiEntity multiEntity) {
                if (multiEntity instanceof SearchResultEntity) {
                    SearchResultEntity entity = (SearchResultEntity) multiEntity;
                    if (!TextUtils.isEmpty(entity.getDuration())
                            && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(entity.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                }
                // The fly-to-download animation is skipped when DownloadLimit.limitNoParabolaView
                // returns true, but fastDownload still runs.
                if (!DownloadLimit.getInstance().limitNoParabolaView())
                    parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
                fastDownload(multiEntity);
            }
        });
        searchResultAdapter.setFloatMenuShowListener(new SearchResultAdapter_New.OnFloatMenuShowListener() {
            @Override
            public void OnFloatMenuShow(int state) {
                // State 1 hides the float menu and any other value shows it; the float player is
                // closed in both cases.
                closeFloatPlayer();
                if (state == 1) {
                    floatMenu.dismiss();
                } else {
                    floatMenu.show();
                }
            }
        });

        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bannerEntity) {
                // Opens the url of the banner's first broadcast when it has one; banners with no
                // broadcasts or an empty url do nothing.
                if (bannerEntity.getBroadcasts() != null && bannerEntity.getBroadcasts().size() > 0) {
                    if (((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior() != null)
                        if (!TextUtils.isEmpty(((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior().getUrl())) {
                            IntentHelper.toWeb(getContext(), ((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior().getUrl());
                        }
                }

            }
        });

        // The adapter's loading views report retries to this fragment, which handles them in
        // onFailedClickListener.
        searchResultAdapter.setLoadingListener(this);
    }

    /**
     * The chosen type arrives as args[0], 1 for login and 2 for upgrade, and the event prefix as
     * args[1]; any other type only records the show event that was traced before the dialog
     * opened.
     */
    private void showRemoveAdDialog(String eventId) {
        RemoveAdDialog mRemoveAdDialog = new RemoveAdDialog(getActivity());
        mRemoveAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                int type = (int) args[0];
                String eventId = (String) args[1];
                switch (type) {
                    case 1:
                        if (!TextUtils.isEmpty(eventId)) {
                            String eventId2 = DataTrace.getAppendDataTrace(eventId, "ad_click_login");
                            DataTrace.dataTrace(getContext(), eventId2, null);
                        }
                        IntentHelper.toLogin(getActivity());
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(eventId)) {
                            String eventId2 = DataTrace.getAppendDataTrace(eventId, "ad_click_upgrade");
                            DataTrace.dataTrace(getContext(), eventId2, null);
                        }
                        IntentHelper.toPriceSchema(getActivity(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
        String eventId1 = DataTrace.getAppendDataTrace(eventId, "ad_free_show");
        DataTrace.dataTrace(getContext(), eventId1, null);
        mRemoveAdDialog.showDialog(eventId);
    }


    /**
     * A null entity is ignored; the new id goes on both the entity and the dialog, which is how
     * onParseRemoteResponse routes the result to the open dialog.
     */
    public void startParseUrl(SearchResultEntity searchResultEntity) {
        if (searchResultEntity == null) return;
        mParseCallbackId = parse(searchResultEntity.getUrl());
        searchResultEntity.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }


    /**
     * A new dialog is built and shown on each call.
     */
    private void initUpgradeProDialog() {
        upgradeProDialog = new TimeLimitProDialog(getActivity());
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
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
     * Position 0 plays the result and position 1 adds it to a playlist; event 10005 is sent after
     * either choice.
     */
    private void showPop(final View view, final BaseMultiEntity multiEntity) {
        CustomPopMenu customPopMenu = new CustomPopMenu(getContext(), view);
        customPopMenu.addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music)))
                .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object o) {
                        switch (position) {
                            case 0:
                                //播放
                                playSingleMusic(multiEntity);
                                break;
                            case 1:
                                //添加到歌单
                                addPlaylist(multiEntity);
                                break;
                        }
                        EventBusManager.sendEvent(new EventBase(10005));
                    }
                }).show();
    }

    /**
     * The inline preview is paused before music playback; if the player already holds this result,
     * judged by a file id above 0, only the player screen opens.
     */
    public void playSingleMusic(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
            searchResultAdapter.playVideo(false);
            if (!mPlayerService.getPlayList().hasInit()) {
                playSingle(searchResultEntity, getActivity());
                return;
            }

            if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == searchResultEntity.getFileId() && searchResultEntity.getFileId() > 0)
                IntentHelper.showMusicPlayer(getActivity());
            else
                playSingle(searchResultEntity, getActivity());
        }
    }

    /**
     * A missing file id is looked up or created first; this fragment is passed as the
     * PlaylistListener, whose callbacks further down hand items to the player service.
     */
    private void playSingle(final SearchResultEntity entity, Activity userObj) {
        if (entity.getFileId() <= 0) {
            setSearchResultItemFileId(entity);
        }
        DataBaseManager.Instance(userObj).addToPlaylist(entity.getFileId(), 1, true, KeyVideoFragment.this);
        DataTrace.dataTrace(getContext(), "search_result_single_play", null);
        IntentHelper.showMusicPlayer(userObj);
        postDelayToast();
    }

    /**
     * Looks the url up first with the second flag true and then false, and only when both miss
     * adds a new library entry with fixed defaults and the current time in "yyyy.MM.dd HH:mm" form
     * for both dates.
     */
    private void setSearchResultItemFileId(SearchResultEntity baseMultiEntity) {
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(baseMultiEntity.getUrl(), true), true);
        if (libraryItem == null) {
            DataBaseManager.LibraryItem libraryItem1 = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(baseMultiEntity.getUrl(), true), false);
            if (libraryItem1 == null) {
                baseMultiEntity.setFileId(DataBaseManager.Instance(getContext()).addToLibrary(baseMultiEntity.getTitle(), 0L, "", "mp3", 4, "",
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        baseMultiEntity.getUrl(), baseMultiEntity.getThumbnail(), baseMultiEntity.getDuration(), "", "", "",
                        "128k", "", "", 1, ""));

            } else {
                baseMultiEntity.setFileId(libraryItem1.mFileId);
            }
        } else {
            baseMultiEntity.setFileId(libraryItem.mFileId);
        }
        L.e("setSearchResultItemFileId", baseMultiEntity.toString());
    }

    /**
     * The tip toast appears one second later, after the player screen has opened.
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
     * Results with an empty duration are refused with a toast before any dialog appears.
     */
    public void addPlaylist(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) baseMultiEntity;
            OriginParseData originParseData = new OriginParseData();
            OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
            infoBean.setTitle(entity.getTitle());
            infoBean.setDuration(entity.getDuration());
            infoBean.setThumbnail(entity.getThumbnail());
            originParseData.setUrl(entity.getUrl());
            originParseData.setInfo(infoBean);
            if (TextUtils.isEmpty(entity.getDuration())) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(originParseData);
            DataTrace.dataTrace(getContext(), "search_result_add_to_playlist", null);
        }
    }

    /**
     * The trace is sent on every call, but the dialog is shown only when it is not already open.
     */
    public void showBottomDialog(Object object) {
        DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(object);
        }
    }

    private void autoSearch() {
        searchResultAdapter.initPlayer();
        initAndSearch(mFormatUrl, mSearchKeyword, true);
    }

    /**
     * The keyword is URL-encoded in UTF-8 before formatting, so "lo fi" fills the placeholder as
     * "lo+fi"; the list scroll sum is reset, and without network the error screen shows one second
     * later instead of a search.
     */
    private void initAndSearch(String formatUrl, String keyWord, boolean clear) {
        try {
            this.clear = clear;
            mScrollHeight = 0;
            mSearchContent = String.format(formatUrl, URLEncoder.encode(keyWord, "UTF-8"));
            this.keyWord = keyWord;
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
            searchKeyOrUrl(keyWord, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the list and shows the spinner until showDataComplete or an error screen replaces it.
     */
    private void showLoading() {
        floatMenu.dismiss();
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        loadingView.initRetryText();
    }

    protected void showNetWorkError() {
        floatMenu.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showFailed();
        loadingView.showFirstTip(getResources().getString(R.string.network_error));
        loadingView.showSecondTip(getResources().getString(R.string.please_check_your_network));
        loadingView.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * An empty url is ignored; otherwise the trimmed keyword is saved to the search history and
     * the url is traced before the search starts.
     */
    private void searchKeyOrUrl(String keyWord, String mSearchContent) {
        if (!TextUtils.isEmpty(mSearchContent)) {
            RecordsDao.getInstance(getContext(), "search").addRecords(keyWord.trim(), "", "", "search");
            searchWord(mSearchContent.trim());
            startSearch(mSearchContent);
        }
    }

    private void searchWord(String searchUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", searchUrl);
        DataTrace.dataTrace(getContext(), "search_word", map);
    }

    /**
     * Normalises the URL before searching: TikTok links are rewritten, and the BelriTraSearch
     * marker is added once only, because of the contains check.
     */
    public void startSearch(String url) {
        try {
            mSearchUrl = url.trim();
            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }
            if (StringUtil.belriTraSearchNew(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1")) {
                mSearchUrl = mSearchUrl + "&BelriTraSearch=1";
            }
            // mSearchContent takes the normalised url so the equality check in onSearchResponse
            // holds for this request.
            mSearchContent = mSearchUrl;
            L.e("startSearch", mSearchUrl + ",");
            // The new id replaces the old one, so responses to earlier searches are dropped from
            // now on.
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
     * Cookies stored for the url are sent with the request, and the returned id is what
     * onSearchResponse receives as its request code.
     */
    public int search(String url) {
        String cook = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        L.e("search", cook + "");
        int i = LinkMobileUtil.get().search(url.trim(), cook);
        L.e("search", i + ",\t" + url.trim());
        return i;
    }

    /**
     * Works like search, but the response arrives in onParseRemoteResponse.
     */
    public int parse(String url) {
        String cook = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        int i = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cook);
        L.e("parseUrl", i + ",\t" + url.trim());
        return i;
    }

    private void toSite(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
            Map<String, String> map = new HashMap<>();
            map.put("url", searchResultEntity.getUrl());
            DataTrace.dataTrace(getContext(), "url_click", map);
            IntentHelper.toDiscover(getActivity(), searchResultEntity.getUrl());
        }
    }


    /**
     * Returns true when the download is stopped, for a null item, a result without audio or a hit
     * download limit, and false once it is queued as event 20007 after 400 ms.
     */
    private boolean fastDownload(BaseMultiEntity baseMultiEntity) {
        DataTrace.dataTrace(getContext(), "search_dl_one_click_download", null);
        if (baseMultiEntity == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String jsonVal = "";
        String sourceUrl = "";
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
            sourceUrl = searchResultEntity.getUrl();
            if (!searchResultEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> searchResultEntityList = new ArrayList<>();
            searchResultEntityList.add(searchResultEntity);
            String defaultQuality = LinkApplication.getApplication().getDefaultQuality();
            // A default quality without "p" or "P" means audio: "192k" and "320k" are used as
            // given and anything else becomes 128k; otherwise it is video among the listed
            // heights, so "720P" lowercases to "720p" and unknown values fall back to 240p.
            if (TextUtils.isEmpty(defaultQuality) || !defaultQuality.contains("p") && !defaultQuality.contains("P")) {
                switch (defaultQuality.toLowerCase()) {
                    case "192k":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "music", "192k");
                        break;
                    case "320k":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "music", "320k");
                        break;
                    default:
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "music", "128k");
                        break;
                }

            } else {
                switch (defaultQuality.toLowerCase()) {
                    case "360p":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "360p");
                        break;
                    case "480p":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "480p");
                        break;
                    case "720p":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "720p");
                        break;
                    case "1080p":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "1080p");
                        break;
                    case "1440p":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "1440p");
                        break;
                    case "2160p":
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "2160p");
                        break;
                    default:
                        jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", "240p");
                        break;
                }
            }
        }

        // The same JSON is what the ad-or-upgrade dialog receives when the limit is hit, so it can
        // be sent later once an ad is watched.
        if (downloadLimit(jsonVal, sourceUrl, true)) return true;
        else {
            String finalBatchDownload = jsonVal;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload));
                    if (scrolling) return;
                }
            }, 400);

        }
        return false;
    }


    /**
     * The dialog is created once and its listeners are replaced on each call.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(getActivity());
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                boolean b = false;
                Object info = args[0];
                // A single BroadcastEntity argument carries no download and is ignored; every
                // other call must supply at least eight arguments.
                if (args.length == 1) {
                    if (info instanceof BroadcastEntity) {
                        return;
                    }
                }
                // args[1] is the sort value, args[2] the source of the data, args[3] the batch
                // flag, args[4] the size, args[5] to args[7] the animation views, and args[8],
                // when present, an edited title.
                Object sort = args[1];
                Object videoSource = args[2];
                boolean batch = (boolean) args[3];
                Object size = args[4];
                ParabolaView parabolaView = (ParabolaView) args[5];
                RelativeLayout downloadTo = (RelativeLayout) args[6];
                ViewGroup animLayout = (ViewGroup) args[7];
                if (videoSource instanceof OriginDownloadData) {
                    OriginDownloadData originDownloadData = (OriginDownloadData) videoSource;
                    OriginDownloadData.DataBean.InfoBean info1 = originDownloadData.getData().getInfo();
                    // The 60-minute limit for free users is checked on parsed data before either
                    // the batch or the single path runs.
                    if (!TextUtils.isEmpty(info1.getDuration())
                            && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(info1.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                    // In the batch path the sort value becomes the download location of the new
                    // entry built by batchDownload, and b takes its result, true when the download
                    // was stopped.
                    if (batch) {
                        String title = "";
                        if (args.length >= 9)
                            title = (String) args[8];
                        b = batchDownload(null, info, originDownloadData, (String) sort, parabolaView, downloadTo, animLayout, title);
                    } else {
                        if (info == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }


                        String formatNote = "", url = "";
                        if (info instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) info;
                            formatNote = video.getFormatNote();
                            url = video.getUrl();
                        } else if (info instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audio = (OriginDownloadData.DataBean.AudiosBean) info;
                            formatNote = audio.getFormatNote();
                            url = audio.getUrl();
                        }
                        String title = null;
                        if (args.length >= 9)
                            title = (String) args[8];


                        // A single download is described by this JSON and, unless the limit stops
                        // it, is posted as event 20005 400 ms after the animation starts.
                        final String jsonVal = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(),
                                originDownloadData.getData().getInfo(), title, info, (String) sort, (String) size, originDownloadData.getData().getMeta());
                        if (downloadLimit(jsonVal, originDownloadData.getSourceUrl(), false)) return;
                        else {
                            parabolaView.startParabola(getActivity(), animLayout, downloadTo, 600);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(20005, jsonVal));
                                }
                            }, 400);

                        }
                    }


                } else if (videoSource instanceof SearchResultEntity) {
                    SearchResultEntity searchResultEntity = (SearchResultEntity) videoSource;
                    if (!TextUtils.isEmpty(searchResultEntity.getDuration())
                            && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(searchResultEntity.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                    // For a search result as source only the batch flag leads anywhere; it then
                    // builds the JSON from the entity's own fields, and b is set so the dialog
                    // stays open.
                    if (batch) {

                        if (info == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }

                        String formatNote = "", url = "";
                        if (info instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) info;
                            formatNote = video.getFormatNote();
                            url = video.getUrl();
                        } else if (info instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audio = (OriginDownloadData.DataBean.AudiosBean) info;
                            formatNote = audio.getFormatNote();
                            url = audio.getUrl();
                        }

                        final String jsonVal = LinkConfig.getDownloadJson(searchResultEntity.getUrl(),
                                searchResultEntity.getFileName(), searchResultEntity.getDuration(), searchResultEntity.getThumbnail(),
                                info, (String) sort, (String) size);
                        if (!downloadLimit(jsonVal, searchResultEntity.getUrl(), false)) {
                            parabolaView.startParabola(getActivity(), animLayout, downloadTo, 600);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase(20005, jsonVal));
                                }
                            }, 400);

                        }
                        b = true;

                    }
                }
                // The dialog is dismissed 800 ms later unless b asked to keep it open.
                if (b) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        singleDownloadDialog.dismiss();
                    }
                }, 800);

            }

            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setListener(this);
        // The picked row is remembered so event 40002 can apply it again later.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object baseMultiEntity = adapter.getData().get(position);
                selectPosition = position;
                selectObj = baseMultiEntity;
                setSelectData(position, baseMultiEntity);
            }
        });

    }

    /**
     * Returns true when DownloadLimit blocks the url; only then is the ad-or-upgrade dialog
     * offered, and only free users see it.
     */
    public boolean downloadLimit(Object object, String url, boolean isBatch) {
        boolean isLimit = DownloadLimit.getInstance().downloadLimit(url);
        if (isLimit) {
            showAdAndProDialog(object, url, isBatch);
        }
        return isLimit;
    }


    private void showAdAndProDialog(Object object, String url, boolean isBatch) {
        if (!LinkApplication.getApplication().isPro()) {
            AdsAndProNeoDialog mAdsAndProDialog = new AdsAndProNeoDialog(getActivity());
            mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onSubmit(Object... args) {
                    // Type 1 starts a rewarded ad one second later with args[1] as the download to
                    // send afterwards, and type 0 opens the upgrade page; the number traced is 4
                    // minus the remaining ad count, so 3 remaining gives 1.
                    int type = (int) args[0];
                    switch (type) {
                        case 1:
                            PosterHandler.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!DownloadLimit.getInstance().limit())
                                        DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                                    mAdWatchBatch = isBatch;
                                    loadVideoWatchAd(args[1], mAdsAndProDialog.getUrl());
                                }
                            }, 1000);
                            break;
                        case 0:
                            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                                if (!DownloadLimit.getInstance().limit())
                                    DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                                else
                                    DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
                            } else DataTrace.dataTrace(getContext(), "limit_open_app_upgrade", null);
                            IntentHelper.toPriceSchema(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
                            break;
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            // The show trace differs by case: the daily limit screen, a limit with ads left, or
            // ads used up.
            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                if (!DownloadLimit.getInstance().limit())
                    DataTrace.formatDataTrace("limit_free_dl_show%d", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                else
                    DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
            } else DataTrace.dataTrace(getContext(), "limit_open_app_show", null);
            mAdsAndProDialog.showAdsAndProDialog(object);
            mAdsAndProDialog.setBatch(isBatch);
            mAdsAndProDialog.setUrl(url);
        }
    }

    /**
     * The ad is shown only when the SDK is initialised and the placement is ready; otherwise
     * nothing happens and the download stays stopped.
     */
    private void loadVideoWatchAd(Object jsonVal, String url) {
        if (UnityAdsManage.isInitialized() && UnityAds.isReady("anymusic_download_limit")) {
            UnityAds.show(getActivity(), "anymusic_download_limit", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    onVideoDownloadLimitAdsWatched(jsonVal, url, false);
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {

                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                }

                // Any ending other than COMPLETED, like a show failure, still sends the download,
                // marked as not rewarded.
                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        onVideoDownloadLimitAdsWatched(jsonVal, url, true);
                    } else {
                        onVideoDownloadLimitAdsWatched(jsonVal, url, false);
                    }
                }
            });
        }
    }

    /**
     * Each ending is recorded with DownloadLimit for the url; only a String payload, the download
     * JSON, is sent, 200 ms after closing the dialog, with a toast when no reward was earned.
     */
    private void onVideoDownloadLimitAdsWatched(Object info, String url, boolean isRewarded) {
        DownloadLimit.getInstance().onAdsWatched(url);
        if (info instanceof String) {
            final String jsonVal = (String) info;
            final int eventCode = mAdWatchBatch ? 20007 : 20005;
            if (singleDownloadDialog != null) singleDownloadDialog.dismiss();
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase(eventCode, jsonVal));
                    if (!isRewarded)
                        CustomToast.showToast(getContext(), getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                }
            }, 200);
        }
    }

    /**
     * Returns true when nothing is queued, for a null format, a result without audio or a hit
     * limit; audio and video formats become a fresh entry with the edited title when non-empty,
     * the info string as download location and the format note as quality.
     */
    public boolean batchDownload(View view, Object types, OriginDownloadData data, String info, ParabolaView parabolaView, ViewGroup outputGroup, ViewGroup animGroup, String title) {

        if (types == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String jsonVal = null;
        if (types instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) types;
            if (!searchResultEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> searchResultEntityList = new ArrayList<>();
            searchResultEntityList.add(searchResultEntity);
            String url = searchResultEntity.getUrl();

            jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "music", LinkApplication.getApplication().getDefaultQuality());

        } else if (types instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean type = (OriginDownloadData.DataBean.AudiosBean) types;
            OriginDownloadData.DataBean.InfoBean info1 = data.getData().getInfo();

            List<SearchResultEntity> searchResultEntityList = new ArrayList<>();
            if (TextUtils.isEmpty(title)) {
                SearchResultEntity searchResultEntity = new SearchResultEntity(info1.getTitle(), info1.getThumbnail(), data.getSourceUrl(), info1.getDuration());
                searchResultEntity.setDownloadLocation(info);
                searchResultEntityList.add(searchResultEntity);
            } else {
                SearchResultEntity searchResultEntity = new SearchResultEntity(title, info1.getThumbnail(), data.getSourceUrl(), info1.getDuration());
                searchResultEntity.setDownloadLocation(info);
                searchResultEntityList.add(searchResultEntity);
            }
            jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "music", type.getFormatNote());

        } else if (types instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean type = (OriginDownloadData.DataBean.VideosBean) types;
            OriginDownloadData.DataBean.InfoBean info1 = data.getData().getInfo();
            List<SearchResultEntity> searchResultEntityList = new ArrayList<>();
            if (TextUtils.isEmpty(title)) {
                SearchResultEntity searchResultEntity = new SearchResultEntity(info1.getTitle(), info1.getThumbnail(), data.getSourceUrl(), info1.getDuration());
                searchResultEntity.setDownloadLocation(info);
                searchResultEntityList.add(searchResultEntity);
            } else {
                SearchResultEntity searchResultEntity = new SearchResultEntity(title, info1.getThumbnail(), data.getSourceUrl(), info1.getDuration());
                searchResultEntity.setDownloadLocation(info);
                searchResultEntityList.add(searchResultEntity);
            }
            jsonVal = LinkConfig.getBatchDownloadJson(getContext(), searchResultEntityList, "video", type.getFormatNote());
        }


        if (downloadLimit(jsonVal, data.getSourceUrl(), true)) return true;
        else {
            // With no target view the animation flies to the title view's download icon for 600
            // ms; otherwise it uses the given views for 400 ms.
            if (outputGroup == null) {
                parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
            } else {
                parabolaView.startParabola(getActivity(), animGroup, outputGroup, 400);
            }
            String finalBatchDownload = jsonVal;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload));
                    if (scrolling) return;
                }
            }, 400);
        }
        return false;
    }

    /**
     * Positions 0 and below and null items are ignored, as are calls while the dialog is closed.
     */
    public void setSelectData(int selectPosition, Object object) {
        if (selectPosition <= 0) return;
        if (object == null) return;
        if (!singleDownloadDialog.isShowing())
            return;
        singleDownloadDialog.selectData(selectPosition, object);
    }


    /**
     * A response counts only if its id is the latest search id and, except for tiktok urls, the
     * normalised url still equals mSearchContent.
     */
    @Override
    public void onSearchResponse(int requestCode, int i, String s) {
        Log.d("KeyVideoFragment", "onSearchResponse: " + requestCode);
        if (mSearchCallbackId != requestCode) {
            return;
        }

        if (!StringUtil.isPlatform(mSearchUrl, "tiktok") && !mSearchUrl.equals(mSearchContent)) {
            return;
        }

        L.e(getClass().getSimpleName() + "-->onSearchResponse", s + "");

        // Free users get ad banners requested until the first data response sets isLoadAdDate.
        if (!LinkApplication.getApplication().isPro() && !isLoadAdDate) {
            mAdvPresenter.getAdvertisements(getContext(), BannerEntity.class);
        }
        singleUrlCallbackId = requestCode;
        showData(s);
    }

    /**
     * Reads code.error first: "20002" shows the script-error screen, "10002" does too when no page
     * is loading, "10003" marks a private login and stops, "10006" shows the server message and
     * ends loading more, and "10005" stops; any other value goes on to the data.
     */
    private void showData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("code")) {
                JSONObject code = jsonObject.getJSONObject("code");
                String error = code.optString("error");
                if (!TextUtils.isEmpty(error) && error.contains("10003")) {
                    isPrivateLogin = true;
                } else isPrivateLogin = false;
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
                    CustomToast.showToast(getContext(), code.optString("msg"), R.drawable.ic_toast_success);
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
                // A new search empties the list once, right before the first data is added.
                if (clear) {
                    clearData();
                    clear = false;
                }
                JSONObject datas = jsonObject.getJSONObject("data");
                isLoadAdDate = true;
                // A data object with "info" is a single parsed link: the marker is dropped, the
                // head entry is kept, one result is built from the parse data with the request
                // code as callback id, and the download dialog is preloaded with it.
                if (datas.has("info")) {
                    showDataComplete();
                    floatMenu.dismiss();
                    int noMoreLoadingViewIndex = searchResultAdapter.getIndex(2);
                    if (noMoreLoadingViewIndex != -1) {
                        mList.remove(noMoreLoadingViewIndex);
                    }
                    if (searchResultAdapter.getIndex(3) == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);
                    String source_url = jsonObject.getJSONObject("code").optString("source_url");
                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean dataBean = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(data, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(dataBean);
                    singleOriginDownloadData.setSourceUrl(source_url);
                    mSingleSearchResultEntity.setTitle(dataBean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(dataBean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(dataBean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(dataBean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(source_url);
                    mSingleSearchResultEntity.setViewCount(dataBean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(dataBean.getInfo().getPublishedAt());
                    mSingleSearchResultEntity.setAudioExist(dataBean.getAudios() != null && dataBean.getAudios().size() > 0);
                    mSingleSearchResultEntity.setVideoExist(dataBean.getVideos() != null && dataBean.getVideos().size() > 0);
                    mSingleSearchResultEntity.setItemType(1);
                    setSearchResultFileId(mSingleSearchResultEntity);
                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    int index = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(index);
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                } else {
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;
                    // Otherwise the data is a page of results, appended after the marker has been
                    // taken off the tail.
                    searchResults = (SearchResults) GsonUtils.jsonToObject(data, SearchResults.class);
                    int noMoreLoadingViewIndex = searchResultAdapter.getIndex(2);
                    if (noMoreLoadingViewIndex != -1) {
                        mList.remove(noMoreLoadingViewIndex);
                    }
                    // An empty page shows the no-data screen only when nothing was listed before;
                    // otherwise the list stays as it is.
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
                    // The page's audio and video flags are copied onto every item on that page.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    setSearchResultType(searchResults.getItems(), 1);
                    setSearchResultFileId(searchResults.getItems());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    if (!TextUtils.isEmpty(searchResults.getNextPage())) {
                        loadMoreUrl = searchResults.getNextPage();
                    }
                    if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }
                    // The marker is added only when the page reports more results, by flag, token
                    // or link; for example, after page 1 reports a token, currentPage becomes 2
                    // and the marker is appended.
                    if (mList.get(mList.size() - 1).getItemType() != 2 && (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage()))) {
                        currentPage++;
                        mList.add(new BaseMultiEntity(2));
                    }
                    int index = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(index);
                    showDataComplete();
                }
            }
            if (jsonObject.has("code")) {
                JSONObject code = jsonObject.getJSONObject("code");
                // A cate_id of 2 marks every result of the last page as a special search; any
                // other value clears the flag.
                if (code.has("cate_id")) {
                    int typeId = code.optInt("cate_id");
                    setSpecialSearch(searchResults.getItems(), typeId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure shows the no-data screen on an empty list and otherwise just stops
            // the loading-more state.
            if (mList.isEmpty()) {
                showNoData();
            } else searchResultAdapter.searchMore(false);
        }
        // Reached after a data response or a failure; the early returns above for error codes
        // leave loadMore as it was.
        loadMore = false;
    }

    /**
     * The tip differs for a searched link and a keyword; only its last 11 characters are
     * underlined and open the help centre, so a 40-character tip links characters 29 to 39.
     */
    private void showNoData() {
        if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
            searchFitList.clear();
            searchFitList.addAll(searchResults.getFit());
        }
        floatMenu.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        String strUrlOf8_2_1;
        if (StringUtil.isUrl(keyWord)) {
            strUrlOf8_2_1 = getResources().getString(R.string.try_different_url);
        } else {
            strUrlOf8_2_1 = getResources().getString(R.string.try_different_keywords);
        }
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
            }
        };
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(cs2, strUrlOf8_2_1, strUrlOf8_2_1.length() - 11, strUrlOf8_2_1.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    /**
     * Returns the fragment's own list, so later responses change what the caller holds.
     */
    public List<SearchResults.FitBean> provideFitBeanToKeyWord() {
        Log.d("KeyVideoFragment", "provideFitBeanToKeyWord: " + searchFitList.size());
        return searchFitList;
    }

    /**
     * Filter data is added as the sp value of a fresh results url for the original keyword; empty
     * data runs the plain search again, and exceptions are swallowed.
     */
    public void receiveSearchFilterDataFromKeyWord(String data) {
        try {
            isLoadAdDate = false;
            loadMore = false;
            searchResultAdapter.initPlayer();
            if (!TextUtils.isEmpty(data)) {
                mSearchContent = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(mSearchKeyword, "utf-8") + "&sp=" + data + "&type=All";
                initFilter(mSearchContent, mSearchKeyword, true);
            } else {
                mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";
                initAndSearch(mFormatUrl, mSearchKeyword, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Like initAndSearch but with a ready url, and the list jumps to the top first.
     */
    private void initFilter(String url, String keyWord, boolean clear) {
        try {
            this.clear = clear;
            mScrollHeight = 0;
            this.keyWord = keyWord;
            recyclerView.scrollToPosition(0);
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
            searchKeyOrUrl(keyWord, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both lists and scrolls to the top; the adapter is not notified here, which showData
     * leaves to the later update.
     */
    public void clearData() {
        mList.clear();
        batchDownloadList.clear();
        recyclerView.scrollToPosition(0);
    }


    /**
     * Same screen as showNoData but always with the keyword tip and without touching the fit list.
     */
    private void showNoDataScriptError() {
        floatMenu.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        String strUrlOf8_2_1 = getResources().getString(R.string.try_different_keywords);
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
            }
        };
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(cs2, strUrlOf8_2_1, strUrlOf8_2_1.length() - 11, strUrlOf8_2_1.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    private void showDataComplete() {
        loadingView.setVisibility(View.GONE);
        floatMenu.show();
        recyclerView.setVisibility(View.VISIBLE);
        // Batch mode is on only with more than two entries; the head entry and the marker count,
        // so head, one result and marker already make three.
        searchResultAdapter.setBatch(mList.size() > 2);
        searchResultAdapter.searchMore(false);
    }


    /**
     * Each result takes the file id of the first library or playlist item whose normalised media
     * url matches, and ids above 0 are kept; every result is compared with every stored item.
     */
    private void setSearchResultFileId(List<SearchResultEntity> entityList) {
        List<DataBaseManager.LibraryItem> items = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        for (SearchResultEntity searchResultEntity : entityList) {
            String searchUrl = LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), false);
            for (DataBaseManager.LibraryItem libraryItem : items) {
                String libraryItemUrl = LibraryFileItem.getMediaSource(libraryItem.mMediaSourceUrl, false);
                if (searchUrl.equals(libraryItemUrl)) {
                    if (searchResultEntity.getFileId() <= 0) {
                        searchResultEntity.setFileId(libraryItem.mFileId);
                    }
                }
            }
        }
    }

    /**
     * Same matching for one entity, stopping at the next match once an id above 0 is set.
     */
    private void setSearchResultFileId(SearchResultEntity entity) {
        List<DataBaseManager.LibraryItem> items = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        String searchUrl = LibraryFileItem.getMediaSource(entity.getUrl(), false);
        for (DataBaseManager.LibraryItem libraryItem : items) {
            String libraryItemUrl = LibraryFileItem.getMediaSource(libraryItem.mMediaSourceUrl, false);
            if (searchUrl.equals(libraryItemUrl)) {
                if (entity.getFileId() > 0) {
                    break;
                }
                entity.setFileId(libraryItem.mFileId);
            }
        }
    }


    public void setExists(List<SearchResultEntity> resultEntities, boolean audioExists, boolean videoExists) {
        for (SearchResultEntity searchResultEntity : resultEntities) {
            searchResultEntity.setAudioExist(audioExists);
            searchResultEntity.setVideoExist(videoExists);
        }
    }

    public void setSpecialSearch(List<SearchResultEntity> resultEntities, int typeId) {
        for (SearchResultEntity searchResultEntity : resultEntities) {
            searchResultEntity.setSpecialSearch(typeId == 2);
        }
    }


    private void setSearchResultType(List<SearchResultEntity> resultEntities, int type) {
        for (SearchResultEntity searchResultEntity : resultEntities) {
            searchResultEntity.setItemType(type);
        }
    }

    @Override
    public void onParseRemoteResponse(int requestCode, int i, String s) {
        // Nothing is handled before the first parse, and responses whose code matches no listed
        // result are dropped.
        if (mParseCallbackId == -1) return;
        SearchResultEntity searchResultEntity = getByCallBackId(requestCode);
        if (searchResultEntity == null) return;
        L.e("SRAN-->onParseRemoteResponse", "" + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("code")) {
                JSONObject code = jsonObject.getJSONObject("code");
                String error = code.optString("error");
                String url = code.optString("redirect_url");
                // Error "20002" marks a parse script error and shows it only while the download
                // dialog is closed; error "10003" from a preview opens the login page as a new
                // task that closes itself afterwards, then parsing goes on.
                if (error.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                } else if (error.contains("10003")) {
                    if (isSearchPreview) {
                        if (!TextUtils.isEmpty(url)) {
                            DataTrace.dataTrace(getContext(), "url_user_login", null);
                            Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
                            intent.putExtra("url_extra", url);
                            intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            LinkApplication.getApplication().startActivity(intent);
                        }
                    }
                }
            }
            OriginDownloadData originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(s, OriginDownloadData.class);
            // Only error "0000" counts as success; the data is stored on the entity with its url
            // so later download clicks reuse it.
            if (originDownloadData.getCode() != null && "0000".equals(originDownloadData.getCode().getError())) {
                searchResultEntity.setDownloadData(originDownloadData);
                originDownloadData.setSourceUrl(searchResultEntity.getUrl());
                // A parse id equal to the request code means this response is for the inline
                // preview, which then gets the default video (or audio) and the id is reset;
                // otherwise the data goes to the open dialog if its id matches.
                int id = searchResultAdapter.getParseId();
                if (id != -1 && id == requestCode) {
                    originDownloadData.getData().setDefaultVideo();
                    originDownloadData.getData().setDefaultAudio();
                    String url = "";
                    if (originDownloadData.getData().getDefaultVideo() == null) {
                        url = originDownloadData.getData().getDefaultAudio().getUrl();
                    } else {
                        url = originDownloadData.getData().getDefaultVideo().getUrl();
                    }
                    boolean isOnlyAudio = originDownloadData.getData().getDefaultVideo() == null;
                    searchResultAdapter.setVideoInfo(url, originDownloadData.getData().getInfo().getTitle(), originDownloadData.getData().getInfo().getThumbnail(), isOnlyAudio);
                    if (getActivity() != null)
                        getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                .putExtra("EXTRA_PARAMS", url + "," + originDownloadData.getData().getInfo().getTitle() + "," +
                                        originDownloadData.getData().getInfo().getThumbnail() + "," + isOnlyAudio));
                    setVideoInfo = true;
                    searchResultAdapter.setParseId(-1);
                } else if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == requestCode) {
                    singleDownloadDialog.loadData(searchResultEntity, originDownloadData, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed preview shows the load-failed tip in the adapter's loading view, whose
            // retry leads to onFailedClickListener.
            if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.isVideoShow()) {
                if (searchResultAdapter.getLoadingView() != null) {
                    searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                    searchResultAdapter.getLoadingView().showFailed();
                }
            }
        }
    }


    /**
     * Returns the first listed result with this callback id, or null for -1 or no match.
     */
    private SearchResultEntity getByCallBackId(int callBackId) {
        if (callBackId == -1) return null;
        for (BaseMultiEntity baseMultiEntity : searchResultAdapter.getData()) {
            if (baseMultiEntity instanceof SearchResultEntity) {
                SearchResultEntity searchResultEntity2 = (SearchResultEntity) baseMultiEntity;
                if (searchResultEntity2.getCallbackId() == callBackId) {
                    return searchResultEntity2;
                }
            }
        }
        return null;
    }


    private void closeFloatPlayer() {
        if (searchResultAdapter.isVideoShow())
            closeTabFloatPlayer();
    }

    /**
     * The close broadcast goes out only while the float player was shown and the activity still
     * exists.
     */
    private void closeTabFloatPlayer() {
        if (!floatShow) return;
        L.e("VideoIndex", "closeFloat");
        floatShow = false;
        if (getActivity() == null) return;
        getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
    }


    private void closeItemVideoPlay() {
        if (searchResultAdapter != null) searchResultAdapter.intentBatchStopPlayer();
    }

    /**
     * A pending preview id retries the preview parse; otherwise, with the dialog open, a parse
     * script error opens the fix dialog, and with it closed a search script error does, or the
     * search runs again from mFormatUrl and keyWord.
     */
    @Override
    public void onFailedClickListener() {
        if (searchResultAdapter.getParseId() != -1) {
            if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
                if (mCurParseEntity == null) return;
                searchResultAdapter.getLoadingView().showLoading();
                mParseCallbackId = parse(mCurParseEntity.getUrl());
                mCurParseEntity.setCallbackId(mParseCallbackId);
                searchResultAdapter.setParseId(mParseCallbackId);
            }
        } else {
            if (singleDownloadDialog.isShowing()) {
                if (parseScriptError) {
                    showFixScriptDialog();
                }
            } else {
                if (searchScriptError) {
                    showFixScriptDialog();
                } else
                    initAndSearch(mFormatUrl, keyWord, true);
            }
        }
    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onParabolaEnd() {

    }

    /**
     * Turns the stored item into a player item, adds it to the service (playing it when play is
     * true) and refreshes the mid layout and the list.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean play) {
        MusicContent.MusicItem mi = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname,
                "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl,
                item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate, item.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(mi));
        mPlayerService.addMusic(mi, play);
        MidLayoutViewPlus.Instance().refreshStatus(mPlayerService);
        notifySearchResultAdapter();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        MusicContent.MusicItem mi = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname,
                "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl,
                item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
        // Queues the item after the current one instead of playing it now.
        mPlayerService.getPlayList().addToNextPlay(mi);
        notifySearchResultAdapter();
    }


    @Override
    public void onRemovePlaylistItem(int index, boolean play) {

    }

    @Override
    public void onPlaylistMultiRemove(List list) {

    }

    /**
     * The whole list becomes the play list; with at least one item, the first one is played on the
     * UI thread and the player screen opens.
     */
    @Override
    public void onPlayAll(final List<DataBaseManager.PlaylistItem> items) {
        List<MusicContent.MusicItem> list = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : items) {
            MusicContent.MusicItem mi = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname,
                    "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl,
                    item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
            list.add(mi);
        }
        List<MusicContent.MusicItem> items2 = list;
        MusicPlayerList.getPlayer().setPlayList(items2);
        //跳转到音乐播放器
        if (items2.size() > 0 && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(items2.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(getActivity());
                    DataTrace.dataTrace(getContext(), "search_result_play_all", null);
                    postDelayToast();
                }
            });
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> list, int index) {

    }

    /**
     * Posts the refresh to the UI thread, so it may be called from any thread.
     */
    private void notifySearchResultAdapter() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only while the dialog is open: the new path goes to the entity of the dialog's callback id
     * and to the dialog itself.
     */
    @Override
    public void onResetLocation(String path, boolean checked) {
        if (!singleDownloadDialog.isShowing()) return;
        SearchResultEntity searchResultEntity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (searchResultEntity != null) {
            searchResultEntity.setDownloadLocation(path);
        }
        singleDownloadDialog.resetDownloadPath(path);
    }

    private void initFixScriptDialog() {
        mFixScriptDialog = new FixScriptDialog(getActivity());
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Starts a fix only when the dialog is not already open.
     */
    private void showFixScriptDialog() {
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    /**
     * Player changes are ignored once the activity is gone or finishing.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object object, int position) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        mBatchAnim.refreshPlayState(mPlayerService,false);
    }

    @Override
    public void onClearAllPlayMusic() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        mBatchAnim.clearPlay(false);
    }

    /**
     * Returns the list index of the result with this file id, skipping ids of 0 and below, or -1
     * when none matches.
     */
    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity currentEntity = (SearchResultEntity) mList.get(i);
                if (currentEntity.getFileId() > 0 && currentEntity.getFileId() == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void notifySearchResultAdapterItem(int position) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultAdapter.notifyItemChanged(position);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase event) {
        // 8002 marks the float player as closed by the user, 8001 seeks the inline video to the
        // int time it carries when that video is shown, 10004 clears and 10003 refreshes the title
        // player, and 40002 applies the last picked dialog row again.
        switch (event.getCode()) {
            case 8002:
                floatShow = false;
                closeByUser = true;
                break;
            case 8001:
                if (!searchResultAdapter.isVideoShow()) return;
                int time = (int) event.getData();
                searchResultAdapter.seekTo(time);
                break;
            case 10004:
                mBatchAnim.clearPlay(true);
                break;
            case 10003:
                mBatchAnim.refreshPlayState(mPlayerService,false);
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                break;
        }
    }

    /**
     * Unbinding happens only when the service had connected; the listener is removed first so no
     * callback reaches a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mPlayerService != null) {
            mPlayerService.removeListener(this);
            getActivity().unbindService(mPlayerServiceConnection);
            mPlayerService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeFloatPlayer();
    }

    /**
     * Only response code "00000" with String data is used; the banners are parsed and inserted on
     * the main thread.
     */
    @Override
    public void onAdvResponse(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        try {
            if (responseBean.getCode().getError().equals("00000")) {
                if (responseBean.getData() instanceof String) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        String data = (String) responseBean.getData();
                        Log.d("搜索广告的崩溃问题", "onAdvResponse: " + data);
                        List<BannerEntity> bannerEntityList = LinkConfig.getBannerData(data);
                        if (bannerEntityList != null && bannerEntityList.size() > 0) {
                            for (int i = 0; i < bannerEntityList.size(); i++) {
                                BannerEntity bannerEntity = bannerEntityList.get(i);
                                // Only "home_banner_ads" banners are shown, as item type 4, at
                                // index 3 when the list has four or more entries, appended when it
                                // has one to three, and dropped when it is empty; with [head, r1,
                                // r2, r3, marker] a banner lands between r2 and r3, and each
                                // further banner goes in ahead of the one before.
                                if (bannerEntity.getBroadcastRect() != null && bannerEntity.getBroadcastRect().getBar().equals("home_banner_ads")) {
                                    bannerEntity.setItemType(4);
                                    if (mList.size() >= 4) {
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
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("搜索广告的崩溃问题", "onAdvResponse: " + exception.getMessage());
        }
    }
}
