/*
 * Builds and drives the home feed: a RecyclerView whose rows are BaseMultiEntity objects held in
 * one list and told apart by item type, filled from cached and fetched home data, banner data and
 * a keyword search. Data comes in through callbacks. HomePresenter and AdvPresenter answer
 * onHomeDataResponse and onAdvResponse. LinkMobileUtil answers startSearch and parse with callback
 * ids that onSearchResponse and onParseRemoteResponse match. DataBaseManager and PlayerServicePlus
 * report playlist changes. setActivity must run first, because it creates the adapter, the
 * download dialog and the listener registrations the other methods use, and download choices made
 * in SingleDownloadDialog end as JSON payloads sent on the event bus.
 */
package com.belritra.okmusi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.okmusi.api.ApiConstant;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomSpreadView;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BroadcastRectBean;
import com.belritra.okmusi.entity.FeaturePlaylistEntity;
import com.belritra.okmusi.entity.FeaturePlaylistItem;
import com.belritra.okmusi.entity.HomeEntity;
import com.belritra.okmusi.entity.HomeTopEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.LyricQuoteEntity;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.entity.SearchWordsEntity;
import com.belritra.okmusi.entity.SiteEntity;
import com.belritra.okmusi.entity.SitesEntity;
import com.belritra.okmusi.entity.search.ContentBean;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.presenter.advertise.AdvPresenter;
import com.belritra.okmusi.presenter.advertise.AdvView;
import com.belritra.okmusi.presenter.home.HomePresenter;
import com.belritra.okmusi.presenter.home.HomeView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;
import com.belritra.okmusi.view.playlist.PlaylistLayoutView;
import com.belritra.okmusi.view.user.MeLayoutNeoView;
import com.belritra.okmusi.view.user.MeLayoutView;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.net.receiver.NetConnetcedReceiver;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is both the view and the receiver of network, presenter, search, parse, playlist,
 * player and folder-location callbacks; each callback ends by changing list or the download dialog
 * and refreshing the adapter. Expected order: setActivity, then setPlayerService and loadHomeData,
 * because both of these use homeAdapter; the play paths also need playerService to be set.
 */
public class DiscoverViewPlus extends RelativeLayout implements NetConnetcedReceiver.NetWorkRetry, HomeView, AdvView, OnSearchListener, OnParseRemoteUrlListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener, LocalFolderUpgrade.UpdateLocationListener {

    private RecyclerView mRv;
    private HomeAdapter homeAdapter;
    private Activity activity;
    /**
     * Both presenters take this view, so their results return through onHomeDataResponse and
     * onAdvResponse.
     */
    private HomePresenter homePresenter = new HomePresenter<>(this);
    private AdvPresenter mAdvPresenter = new AdvPresenter<>(this);
    /**
     * Rows of the feed in display order. Click handlers index it by adapter position, so it must
     * stay in step with what the adapter shows. mergeHomeList and addAdvData cast index 0 to
     * HomeTopEntity, which loadHomeData puts there first.
     */
    private List<BaseMultiEntity> list = new ArrayList<>();
    private List<BannerEntity> bannerList;
    /**
     * Set while a home request started by getHomeData is in flight and cleared in
     * onHomeDataResponse, so a second getHomeData call in between is dropped.
     */
    private boolean req_flag = false;
    /**
     * Becomes true after the first home response with the success code and is not reset in this
     * class; onNetReConnect refetches only while it is false.
     */
    private boolean loadSuccess = false;
    /**
     * Last parsed search response; getSixSearchResult and playAll read it, so they need a search
     * response to have arrived.
     */
    private SearchResults searchResults;
    private SingleDownloadDialog singleDownloadDialog;
    /**
     * Id returned by the last parse call, -1 until one starts; onParseRemoteResponse ignores every
     * reply while it is -1.
     */
    private int mParseCallbackId = -1;
    /**
     * Id of the latest search; onSearchResponse drops responses carrying any other id, so only the
     * newest search can fill the feed.
     */
    private int mSearchCallbackId = -1;
    private HomeEntity homeEntity;
    /**
     * True while a parse begun by startParseUrl(String) is pending. It routes the reply to the
     * dialog with the backup location instead of to a search row, and lets the dialog's retry
     * reparse mParseUrl.
     */
    private boolean parseDownload;
    private PlayerServicePlus playerService;
    /**
     * Guards playAll against repeat taps until onPlayAll resets it.
     */
    private boolean playAll = false;
    private int selectPosition;
    private Object selectObj;
    /**
     * Trimmed URL of the latest parse, used as the source URL of a parse result that has no
     * matching search row.
     */
    private String mUrl;
    /**
     * Untrimmed text given to startParseUrl(String), kept so a failed parse can be retried.
     */
    private String mParseUrl;
    /**
     * Raw JSON of the last shown search response, passed on to the full search result screen.
     */
    private String searchData;
    /**
     * keyWord is the term compared to detect a repeated keyword tap; tip is the text actually
     * searched, traced and sent to the search screens.
     */
    private String keyWord;
    private String tip;
    private RelativeLayout mRlParent;

    /**
     * Inflates the layout into this view and finds its parts; customSpreadView is assigned here
     * although its field is declared further down. Nothing else can run until setActivity supplies
     * the activity and the adapter.
     */
    public DiscoverViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_discover_plus, this);
        mRv = (RecyclerView) findViewById(R.id.recycler_view);
        mRlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        customSpreadView = (CustomSpreadView) findViewById(R.id.spreadView);
    }

    /**
     * Seeds the feed and starts the network fetch; needs setActivity first because it uses
     * activity and homeAdapter.
     */
    public void loadHomeData() {
        String cacheData = SharedPreferencesUtils.getKey(activity, "HOME_CACHE_NEW");
        String bannerCacheData = SharedPreferencesUtils.getKey(activity, "HOME_ADV_CACHE_NEW");

        // Index 0 must be the HomeTopEntity that the banner code casts. The type-5 row after it is
        // removed by setHomeData, which also clears the adapter's loading view.
        list.add(new HomeTopEntity());
        list.add(new BaseMultiEntity(5));

        // The spread guide shows until HOME_SEARCH_GUARD holds a value, which the first tap on the
        // search text writes.
        String tipStr = SharedPreferencesUtils.getKey(getContext(), "HOME_SEARCH_GUARD");
        if (TextUtils.isEmpty(tipStr)) {
            customSpreadView.setVisibility(VISIBLE);
            customSpreadView.startAnimation();
            customSpreadView.setTip(getResources().getString(R.string.guard_tip_home));
        }

        // Cached home data is applied before the fetch. setHomeData then removes the type-5 row,
        // so with a cache the loading view is gone before showLoading is checked below.
        if (!TextUtils.isEmpty(cacheData)) {
            Object obj = GsonUtils.jsonToObject(cacheData, HomeEntity.class);
            if (obj instanceof HomeEntity) {
                setHomeData((HomeEntity) obj);
            }
        }

        // A returning user gets the type-16 row now; on a first open, mergeHomeList adds it and
        // clears the flag instead.
        boolean isFirstOpen = SharedPreferencesUtils.getIsContactFirst(activity);

        if (!isFirstOpen) {
            list.add(new BaseMultiEntity(16));
        }

        // Cached banners are placed now, so the feed has them before onAdvResponse arrives.
        if (!TextUtils.isEmpty(bannerCacheData)) {
            bannerList = LinkConfig.getBannerData(bannerCacheData);
            mergeHomeList(bannerList);
        }

        // Only reached with a loading view when no cache removed the type-5 row.
        if (homeAdapter.getLoadingView() != null) {
            homeAdapter.getLoadingView().showLoading();
        }

        homeAdapter.notifyDataSetChanged();

        // The retry listener lets onNetReConnect refetch if this first fetch fails.
        NetConnetcedReceiver.addNetWorkRetryListener(this);
        getHomeData();
    }

    /**
     * Sends the home request at most once at a time; req_flag is cleared by the response.
     */
    private void getHomeData() {
        if (req_flag) return;
        req_flag = true;
        homePresenter.getHomeData(activity, HomeEntity.class);
    }

    /**
     * Replaces the list field with a new list holding a type-1 row, a sites entity with five
     * sites, a lyric quote and a featured playlist of six items, and returns it. The adapter is
     * not notified here.
     */
    public List<BaseMultiEntity> getData() {
        list = new ArrayList<>();
        list.add(new BaseMultiEntity(1));

        SitesEntity sitesEntity = new SitesEntity();
        sitesEntity.setMain_url("http://203.0.113.10/app/home2/#/resource");
        List<SiteEntity> sites = new ArrayList<>();
        sites.add(new SiteEntity("https://cdn.example/asset/app/home2/images/YouTube-31a48121.png", "http://www.youtube.com", "YouTube"));
        sites.add(new SiteEntity("https://cdn.example/asset/app/home2/images/Facebook-6d2ae112.png", "https://www.facebook.com", "Facebook"));
        sites.add(new SiteEntity("https://cdn.example/asset/app/home2/images/Instagram-6fcaaff3.png", "https://www.instagram.com", "Instagram"));
        sites.add(new SiteEntity("https://cdn.example/asset/app/home2/images/SoundCloud-83cc550a.png", "https://www.SoundCloud.com", "SoundCloud"));
        sites.add(new SiteEntity("https://cdn.example/asset/app/home2/images/Jamendo-dd4b2363.png", "https://www.jamendo.com/start", "Jamendo"));

        sitesEntity.setSites(sites);
        list.add(sitesEntity);

        LyricQuoteEntity entity = new LyricQuoteEntity("Stronger", "",
                "", "",
                "", "Kelly Clarkson", "",
                "https://www.media.example/asset/lyrics/image/20191230-home.jpg",
                "", "", "http://203.0.113.10/app/home2/#/daily-song");
        list.add(entity);

        FeaturePlaylistEntity featurePlaylistEntity = new FeaturePlaylistEntity();
        featurePlaylistEntity.setMain_url("http://203.0.113.10/app/home2/#/playlist-all?type=0");
        List<FeaturePlaylistItem> playlist = new ArrayList<>();
        playlist.add(new FeaturePlaylistItem("https://cdn.example/asset/app/home/images/playlist/49.jpg", "http://www.youtube.com", "http://www.youtube.com", "Classical Meditation"));
        playlist.add(new FeaturePlaylistItem("https://cdn.example/asset/app/home/images/playlist/47.jpg", "https://www.facebook.com", "https://www.facebook.com", "Indie Yoga"));
        playlist.add(new FeaturePlaylistItem("https://cdn.example/asset/app/home/images/playlist/53.jpg", "https://www.instagram.com", "https://www.instagram.com", "The Happiest Pop Hits"));
        playlist.add(new FeaturePlaylistItem("https://cdn.example/asset/app/home/images/playlist/62.jpg", "https://www.SoundCloud.com", "https://www.SoundCloud.com", "Stiff Drink in a Dim Place"));
        playlist.add(new FeaturePlaylistItem("https://cdn.example/asset/app/home/images/playlist/67.jpg", "https://www.jamendo.com/start", "https://www.jamendo.com/start", "Forever Alone"));
        playlist.add(new FeaturePlaylistItem("https://cdn.example/asset/app/home/images/playlist/79.jpg", "https://www.jamendo.com/start", "https://www.jamendo.com/start", "Instrumental Jazz Cocktail Party"));

        featurePlaylistEntity.setPlaylist(playlist);
        list.add(featurePlaylistEntity);
        return list;
    }

    /**
     * Height of the first visible row, measured on every scroll and compared with mScrollHeight in
     * setPlayTitleBg.
     */
    private int firstVisibleViewHeight;
    private AtomicInteger integer;
    private CustomSpreadView customSpreadView;

    /**
     * Creates the adapter over list and wires every listener; it must run before any other method
     * here that touches homeAdapter, singleDownloadDialog or activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

        homeAdapter = new HomeAdapter(activity, list);

        mRv.setLayoutManager(new CustomLinearLayoutManager(activity));
        mRv.setAdapter(homeAdapter);

        // Child clicks are dispatched by view id; each case checks the row type it needs before
        // casting.
        homeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position indexes list directly, so list and the adapter must hold
                // the same rows in the same order.
                BaseMultiEntity entity = list.get(position);
                switch (view.getId()) {
                    // Before the player list is initialised, any tap plays the row. Afterwards, a
                    // row whose positive file id equals the current track only opens the player,
                    // and any other row is played. A row with file id 0 or less never matches, so
                    // it always goes to playSingle.
                    case R.id.iv_play://Play this song.
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) entity;
                            if (!playerService.getPlayList().hasInit()) {
                                playSingle(resultEntity, activity);
                            } else {
                                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == resultEntity.getFileId() && resultEntity.getFileId() > 0) {
                                    IntentHelper.showMusicPlayer(activity);
                                } else {
                                    playSingle(resultEntity, activity);
                                }
                            }
                        }
                        break;
                    // Opens the search screen with tip as the prefilled text.
                    case R.id.search_text://Redirect To Search Activity.
                        if (homeEntity != null && homeEntity.getSuggestion() != null && homeEntity.getSuggestion().size() > 0){
                            GsonUtils.jsonToString(homeEntity.getSuggestion().get(0));
                        }
                        // The first tap stores HOME_SEARCH_GUARD and hides the guide, so
                        // loadHomeData will not show it again.
                        String tipStr = SharedPreferencesUtils.getKey(getContext(), "HOME_SEARCH_GUARD");
                        if (TextUtils.isEmpty(tipStr)){
                            SharedPreferencesUtils.setKey(getContext(),"HOME_SEARCH_GUARD","HOME_SEARCH_GUARD");
                            customSpreadView.setVisibility(GONE);
                        }
                        IntentHelper.toSearch(activity, "", tip);
                        DataTrace.dataTrace(activity, "search_mid_pv", null);
                        break;
                    // No break here: a tap on R.id.tv runs the more-sites branch below.
                    case R.id.tv://Redirect to more Sites

                    case R.id.tv_forward:
                    case R.id.iv_more_sites:
                        IntentHelper.toMoreSites(activity);
                        DataTrace.dataTrace(activity, "home_more_sites_click", null);
                        break;
                    case R.id.ll_play_all:
                        playAll();
                        break;
                    // Passes searchData, the raw last response, so the result screen can show it
                    // without searching again.
                    case R.id.tv_more:
                        DataTrace.dataTrace(activity, "home_more_click", null);
                        IntentHelper.toSearchResult(activity, tip, false, searchData);
                        break;
                    case R.id.iv_add_playlist:
                        addPlaylist(entity);
                        break;
                    case R.id.tv_title:
                        if (entity instanceof SearchResultEntity){
                            SearchResultEntity resultEntity = (SearchResultEntity) entity;
                            IntentHelper.toDiscover(activity, resultEntity.getUrl());
                        }
                        break;
                    // parseDownload is cleared so the parse reply is treated as a row download,
                    // not a pasted link.
                    case R.id.tv_download:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) entity;
                            parseDownload = false;
                            // A row that was parsed before keeps its callback id and
                            // OriginDownloadData, set in startParseUrl and onParseRemoteResponse,
                            // so the dialog opens with them directly. Otherwise a parse starts,
                            // and the dialog shows a loading state built from the row until
                            // onParseRemoteResponse fills it.
                            if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                                singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                                singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(), false);
                            } else {
                                OriginDownloadData downloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                                startParseUrl(resultEntity);
                                singleDownloadDialog.showLoading(resultEntity, downloadData, true);
                            }
                            DataTrace.dataTrace(activity, "home_dl", null);
                        }
                        break;
                    // Uses only the first broadcast of the top banner; a behavior whose data is
                    // not a JSON object does nothing.
                    case R.id.iv_present:
                        if (entity instanceof HomeTopEntity){
                            HomeTopEntity topEntity = (HomeTopEntity) entity;
                            BannerEntity bannerEntity = topEntity.getBannerEntity();
                            if (!bannerEntity.getBroadcasts().isEmpty()){
                                BroadcastEntity broadcasts = bannerEntity.getBroadcasts().get(0);
                                if (broadcasts != null){
                                    BehaviorBean behavior = broadcasts.getBehavior();
                                    Boolean isJson = JsonUtils.isJSONObject(behavior.getData());
                                    if (isJson){
                                        try {
                                            JSONObject jsonObject = new JSONObject(behavior.getData());
                                            // optBoolean gives false when data1 is absent.
                                            boolean data1 = jsonObject.optBoolean("data1");
                                            MainActivity.Instance().loadWebDialog(behavior.getUrl(),data1,"home_activity_click_upgrade","home_activity_click");

                                            DataTrace.dataTrace(activity, "home_activity_show", null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Passes the home_ prefix, also used for banner clicks below.
                    case R.id.iv_close:
                        MainActivity.Instance().showRemoveAdDiaolg("home_");
                        break;
                    case R.id.ll_plat:
                        IntentHelper.showMusicPlayer(activity);
                        break;
                    case R.id.tv_contact_us:
                        DataTrace.dataTrace(activity, "home_feedback", null);
                        IntentHelper.toFeedback(activity, -1, 0,"");
                        break;
                    default:
                        break;
                }
            }
        });

        // Row clicks from the adapter; exceptions are caught and printed so a bad row cannot end
        // the handler with an error.
        homeAdapter.setOnItemAdapterClickListener(new HomeAdapter.OnAdapterItemClickListener() {
            @Override
            public void onHomeItemClick(BaseMultiEntity entity) {
                try {
                    if (entity instanceof SiteEntity) {
                        SiteEntity siteEntity = (SiteEntity) entity;
                        // A normal site is traced with its URL under two events and opened; the
                        // see-all entry opens the more-sites screen.
                        if (!siteEntity.seeAll()) {

                            Map<String, String> dataTraceMap = new HashMap<>();
                            dataTraceMap.put("url", siteEntity.getUrl());
                            DataTrace.dataTrace(activity, "url_click", dataTraceMap);
                            DataTrace.dataTrace(activity, "url_user_login", dataTraceMap);
                            IntentHelper.toSiteDiscover(activity, siteEntity.getUrl());

                        } else {
                            // Refreshes the shared site list JSON only when the home data has a
                            // non-empty one; otherwise the screen keeps older data.
                            if (homeEntity != null && homeEntity.getSiteList() != null && homeEntity.getSiteList().size() > 0)
                                ApiConstant.more_sites_data = GsonUtils.jsonToString(homeEntity.getSiteList());
                            IntentHelper.toMoreSites(activity);
                            DataTrace.dataTrace(activity, "more_sites", null);
                        }

                    } else if (entity instanceof BroadcastEntity) {
                        BroadcastEntity bannerEntity = (BroadcastEntity) entity;
                        MainActivity.Instance().bannerClick(bannerEntity, "home_");
                    } else if (entity instanceof ContentBean) {
                        ContentBean contentBean = (ContentBean) entity;
                        // Tapping the keyword that is already shown does nothing; otherwise both
                        // keyWord and tip change and the search reruns.
                        if (TextUtils.equals(keyWord, contentBean.getKeyWord())) return;
                        keyWord = contentBean.getKeyWord();
                        tip = contentBean.getTip();
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("words", tip);
                        DataTrace.dataTrace(activity, "home_music_words", dataMap);
                        reSearch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Retry handler for the feed's loading views; the big one takes precedence over the small
        // one.
        homeAdapter.setListener(new LoadingView.LoadingViewListener() {
            @Override
            public void onFailedClickListener() {
                // Calls the presenter directly, so req_flag is neither checked nor set on this
                // path.
                if (homeAdapter.getLoadingView() != null) {
                    homeAdapter.getLoadingView().showLoading();
                    if (NetWorkUtils.isNetAvaliable(getContext())) {
                        homePresenter.getHomeData(activity, HomeEntity.class);
                    } else {
                        // Offline, the spinner stays for 1000 ms and then the failed state
                        // returns.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                homeAdapter.getLoadingView().showFailed();
                            }
                        }, 1000);
                    }

                } else if (homeAdapter.getSmallLoadingView() != null) {

                    // The small loading view belongs to the search rows, so its retry reruns the
                    // keyword search.
                    homeAdapter.getSmallLoadingView().showLoading();
                    if (NetWorkUtils.isNetAvaliable(getContext())) {
                        reSearch();
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                homeAdapter.getSmallLoadingView().showFailed();
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onSearchFeedBackClick() {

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
        });

        // Tracks scroll distance to switch the player title background.
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is summed, so mScrollHeight is the distance from the top since the last
                // reSearch; scrolling back toward the top subtracts.
                mScrollHeight += dy;
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager linearLayoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    // Returns early when the first visible position has no view, leaving the last
                    // measured height in place.
                    View firstVisibleItem = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                    if (firstVisibleItem == null) {
                        return;
                    }
                    firstVisibleViewHeight = firstVisibleItem.getHeight();
                    setPlayTitleBg();
                }
            }
        });

        // Registers this view with the LinkMobileUtil singleton, so search and parse results from
        // it arrive at onSearchResponse and onParseRemoteResponse.
        LinkMobileUtil.get().setSearchListener(this);
        LinkMobileUtil.get().setParseListener(this);
        LocalFolderUpgrade.Instance().setListener(this);
        initInteger();
        // The dialog needs activity, so it is built after activity is set.
        initSingleDialog();
    }

    /**
     * Removes the old result header, rows and footer (types 8, 9 and 10). It resets the scroll
     * height so the title background is recomputed from zero, then searches tip with a loading
     * row.
     */
    private void reSearch() {
        homeAdapter.deleteAllType(8);
        homeAdapter.deleteAllType(9);
        homeAdapter.deleteAllType(10);
        homeAdapter.setSearchKeyWord(keyWord, tip);
        mScrollHeight = 0;
        setPlayTitleBg();
        notifyHomeAdapter();
        searchKeyWord(tip, true);
    }

    /**
     * Makes sure the row has a library id, then adds that id to the playlist; DataBaseManager
     * answers through onNewPlaylistItem, which hands the item to the player. The hint toast
     * appears 1000 ms later.
     */
    private void playSingle(SearchResultEntity resultEntity, Activity activity) {
        if (resultEntity.getFileId() <= 0) {
            setSearchResultItemFileId(resultEntity);
        }
        DataBaseManager.Instance(activity).addToPlaylist(resultEntity.getFileId(), 1, true, DiscoverViewPlus.this);
        IntentHelper.showMusicPlayer(activity);
        DataTrace.dataTrace(activity, "home_single_paly", null);

        postDelayToast();
    }

    /**
     * Replaces the player's list with the first six results; DataBaseManager calls onPlayAll when
     * ready, which starts the first track and clears playAll. Needs setPlayerService and a search
     * response first.
     */
    public void playAll() {
        if (!playAll) {
            playAll = true;
            playerService.clearPlaylist();
            playerService.cancelNotification();
            List<SearchResultEntity> sixSearchResultEntities = getSixSearchResult();
            DataBaseManager.Instance(getContext()).playAllSearchResult(sixSearchResultEntities, 1, this);
        }
    }

    /**
     * Finds a library id for the row's media source, first with the lookup flag true, then false.
     * If both miss, the row is added to the library with fixed defaults and the current time
     * formatted as yyyy.MM.dd HH:mm, and the new id is stored on the row.
     */
    private void setSearchResultItemFileId(SearchResultEntity entity) {
        DataBaseManager.LibraryItem music = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(entity.getUrl(), true), true);
        if (music == null) {
            DataBaseManager.LibraryItem music1 = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(entity.getUrl(), true), false);
            if (music1 == null) {
                int id = DataBaseManager.Instance(getContext()).addToLibrary(entity.getTitle(), 0L, "",
                        "mp3", 4, "",
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        entity.getUrl(), entity.getThumbnail(), entity.getDuration(), "", "", "", "128k", "", "", 1, "");
                entity.setFileId(id);
            } else {
                entity.setFileId(music1.mFileId);
            }
        } else {
            entity.setFileId(music.mFileId);
        }
        L.e("setSearchResultItemFileId", entity.toString());
    }

    /**
     * Handles the home request started by getHomeData or by the retry handler.
     */
    @Override
    public void onHomeDataResponse(Object obj) {

        ResponseBean bean = (ResponseBean) obj;

        // Cleared before the result is checked, so a failure still allows the next fetch.
        req_flag = false;

        // Only an error field equal to "00000" counts as success. This path caches the data,
        // stores the suggestions and only then asks for banners, so banners follow a successful
        // home load.
        if (bean.getCode().getError().equals("00000")) {
            loadSuccess = true;
            homeEntity = (HomeEntity) bean.getData();
            setHomeData(homeEntity);

            SharedPreferencesUtils.setKey(activity, "HOME_CACHE_NEW", GsonUtils.jsonToString(homeEntity));
            // The first suggestion is stored only when the suggestion list has one.
            if (homeEntity.getSuggestion() != null && homeEntity.getSuggestion().size() > 0) {
                SharedPreferencesUtils.setKey(activity, "SEARCH_SUGGESTION", GsonUtils.jsonToString(homeEntity.getSuggestion().get(0)));
            }
            // Written without the null and size check used for the first suggestion above.
            SharedPreferencesUtils.setKey(activity, "SEARCH_SUGGESTION_NEW", GsonUtils.jsonToString(homeEntity.getSuggestionNew()));
            homeAdapter.notifyDataSetChanged();
            mAdvPresenter.getAdvertisements(activity, BannerEntity.class);

        } else {
            // A failure shows the failed state only when the data is an Exception, no cache exists
            // and the big loading view is still present; with cached data the feed stays as it is.
            if (bean.getData() instanceof Exception) {
                String cacheData = SharedPreferencesUtils.getKey(activity, "HOME_CACHE_NEW");
                if (TextUtils.isEmpty(cacheData) && homeAdapter.getLoadingView() != null) {
                    homeAdapter.getLoadingView().showFailed();
                    homeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Formats keyWord into the youtube_search_url resource plus a fixed sp parameter and starts
     * the search. With showLoading, a type-11 loading row is inserted right after the type-13 row
     * when no type-11 row exists yet. If a type-11 row already exists, its small loading view
     * restarts instead.
     */
    private void searchKeyWord(String keyWord, boolean showLoading) {
        if (TextUtils.isEmpty(keyWord)) return;
        String url = getResources().getString(R.string.youtube_search_url) + "&sp=EgIYAw==";
        startSearch(String.format(url, keyWord));
        if (showLoading) {
            int listSearchResultIndex = existsType(11);
            if (listSearchResultIndex == -1) {
                int recommendSearches = existsType(13);
                if (recommendSearches != -1) {
                    // Example: a type-13 row at index 4 puts the loading row at index 5; with no
                    // type-13 row nothing is inserted.
                    list.add(recommendSearches + 1, new BaseMultiEntity(11));
                    notifyHomeAdapter();
                }
            } else {
                if (homeAdapter.getSmallLoadingView() != null) {
                    homeAdapter.getSmallLoadingView().showLoading();
                }
            }
        }
    }

    /**
     * Stores the entity, drops the type-5 row together with the adapter's loading view, and shows
     * at most eight sites. The adapter is notified here only through resetSites.
     */
    public void setHomeData(HomeEntity entity) {
        homeEntity = entity;
        if (list.size() >= 2) {
            int listSearchResultIndex = existsType(5);
            if (listSearchResultIndex != -1) {
                list.remove(listSearchResultIndex);
                homeAdapter.setLoadingView(null);
            }
        }
        if (entity.getAfter_the_sites() != null) {
            SitesEntity sitesEntity = new SitesEntity();
            // Example: 12 sites give subList(0, 8), the first eight; 5 sites are used as they are.
            if (entity.getAfter_the_sites().getSites().size() >= 8) {
                sitesEntity.setSites(entity.getAfter_the_sites().getSites().subList(0, 8));
            } else {
                sitesEntity.setSites(entity.getAfter_the_sites().getSites());
            }
            // Keeps one sites row: the entity is added when none exists; otherwise every
            // SitesEntity row is swapped for the new one.
            if (!containsSites()) {
                list.add(sitesEntity);
            } else {
                resetSites(sitesEntity);
            }
        }
        // Shared with the more-sites screen as JSON.
        if (homeEntity != null && homeEntity.getSiteList() != null && homeEntity.getSiteList().size() > 0)
            ApiConstant.more_sites_data = GsonUtils.jsonToString(homeEntity.getSiteList());
    }

    /**
     * Replays the newest stored home search, the first of up to 20 records, without a network
     * call; scroll false keeps it from being recorded again.
     */
    private void showSearchData() {
        List<RecordBean> recordBeans = RecordsDao.getInstance(activity, "home_search").getRecordsByNumber("home_search", 20);
        if (!recordBeans.isEmpty()) {
            RecordBean recordBean = recordBeans.get(0);
            // Reads keyWord from getImg_url, tip from getOtherWord and the stored response from
            // getUrl.
            keyWord = recordBean.getImg_url();
            tip = recordBean.getOtherWord();
            homeAdapter.setSearchKeyWord(keyWord, tip);
            showSearchData(recordBean.getUrl(), false);
        }
    }

    /**
     * True when any row is a SitesEntity.
     */
    private boolean containsSites() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SitesEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every SitesEntity row, then notifies the adapter.
     */
    private void resetSites(SitesEntity newSitesEntity) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SitesEntity) {
                list.set(i, newSitesEntity);
            }
        }
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * True when any row is a SearchWordsEntity.
     */
    private boolean containsRecommendSearch() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SearchWordsEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits source into SearchWordsEntity groups of number items, with the last group holding the
     * rest. Example: 7 items and number 3 give 7 % 3 = 1, so count is 3 and the groups hold 3, 3
     * and 7 - 2*3 = 1 items. When source has number items or fewer, one group wraps source itself.
     * number must be above zero.
     */
    private List<SearchWordsEntity> splitRecommendSearch(List<ContentBean> source, int number) {
        List<SearchWordsEntity> splitList = new ArrayList<>();
        if (source.size() > number) {
            int count = 0;
            if (source.size() % number > 0) {
                count = source.size() / number + 1;
            } else {
                count = source.size() / number;
            }

            for (int i = 0; i < count; i++) {
                List<ContentBean> splitSubList = new ArrayList<>();
                if (i == count - 1) {
                    for (int j = 0; j < (source.size() - i * number); j++) {
                        splitSubList.add(source.get(i * number + j));
                    }
                } else {
                    for (int j = 0; j < number; j++) {
                        splitSubList.add(source.get(i * number + j));
                    }
                }
                SearchWordsEntity searchWordsEntity = new SearchWordsEntity();
                searchWordsEntity.setRecommendSearch(splitSubList);
                splitList.add(searchWordsEntity);
            }
        } else {
            SearchWordsEntity searchWordsEntity = new SearchWordsEntity();
            searchWordsEntity.setRecommendSearch(source);
            splitList.add(searchWordsEntity);
        }
        return splitList;
    }

    /**
     * Banner response from getAdvertisements. Only String data is used: it is cached as
     * HOME_ADV_CACHE_NEW and merged, so the next loadHomeData can place it from the cache. Errors
     * are printed and dropped.
     */
    @Override
    public void onAdvResponse(Object entity) {
        ResponseBean bean = (ResponseBean) entity;
        try {
            if (bean.getCode().getError().equals("00000")) {
                if (bean.getData() instanceof String) {

                    String data = (String) bean.getData();
                    Log.d("DiscoverViewPlus", "onAdvResponse: "+data);
                    SharedPreferencesUtils.setKey(activity, "HOME_ADV_CACHE_NEW", data);
                    bannerList = LinkConfig.getBannerData(data);

                    mergeHomeList(bannerList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each banner by its bar: home bars change list, and the rest go to other views'
     * singletons. Needs list index 0 to be the HomeTopEntity and bannerList to be non-null.
     */
    public void mergeHomeList(List<BannerEntity> bannerList) {
        UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
        if (!bannerList.isEmpty()) {
            for (int i = 0; i < bannerList.size(); i++) {
                BannerEntity bannerEntity = bannerList.get(i);
                BroadcastRectBean broadcastRect = bannerEntity.getBroadcastRect();
                Log.d("DiscoverViewPlus", "mergeHomeList: "+broadcastRect.getBar());
                if (BroadcastRectBean.isHomeTop(broadcastRect.getBar())) {

                    // The top banner is skipped for pro users and once CLOSE_ACTIVITY is stored;
                    // MeLayoutNeoView still receives it.
                    if (userInfo == null || !userInfo.isPro()) {
                        if (!SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                            HomeTopEntity topEntity = (HomeTopEntity) list.get(0);
                            topEntity.setBannerEntity(bannerEntity);
                        }
                    }

                    MeLayoutNeoView.Instance().setBannerEntity(bannerEntity);


                } else if (BroadcastRectBean.isHomeBannerAds(broadcastRect.getBar())) {

                    int below = broadcastRect.getBelow();
                    bannerEntity.setItemType(6);
                    // The type-5 row is removed for any home banner ad, whether or not the user is
                    // pro.
                    int indexSearchLoading = existsType(5);
                    if (indexSearchLoading != -1){
                        list.remove(indexSearchLoading);
                    }
                    // Placement, only for non-pro users and once list has at least below rows: an
                    // existing type-6 row is replaced; otherwise the banner goes next to the
                    // type-2 row, or at index 1 when there is none. Example: with the type-2 row
                    // at index 3, below 5 inserts at 4, after it; below 2 inserts at 3, pushing
                    // the type-2 row to 4.
                    if (below != -1 && list.size() >= below) {
                        if (userInfo == null || !userInfo.isPro()) {
                            int listBannerIndex = existsType(6);
                            if (listBannerIndex == -1) {
                                int listSearchResultIndex = existsType(2);
                                if (listSearchResultIndex != -1) {
                                    if (below > listSearchResultIndex) {
                                        list.add(listSearchResultIndex + 1, bannerEntity);
                                    } else {
                                        list.add(listSearchResultIndex, bannerEntity);
                                    }
                                } else {
                                    list.add(1, bannerEntity);
                                }
                            } else
                                list.set(listBannerIndex, bannerEntity);
                        }
                    }
                } else if (BroadcastRectBean.isHomeBroadCast(broadcastRect.getBar())) {
                    // Broadcast rows take type 7 and go exactly at index below when list has more
                    // than below rows, or replace an existing type-7 row.
                    int below = broadcastRect.getBelow();
                    bannerEntity.setItemType(7);
                    if (below != -1 && list.size() > below) {
                        int listBanner = existsType(7);
                        if (listBanner == -1) {
                            list.add(below, bannerEntity);
                        } else
                            list.set(listBanner, bannerEntity);
                    }
                } else if (BroadcastRectBean.isLibraryTab(broadcastRect.getBar())) {

                    MidLayoutViewPlus.Instance().getLibraryView().updateTab(bannerEntity);

                } else if (BroadcastRectBean.isLibraryBannerAds(broadcastRect.getBar())) {

                    MidLayoutViewPlus.Instance().getLibraryView().updateBanners(bannerEntity.getBroadcasts());
                } else if (BroadcastRectBean.isPlaylistTop(broadcastRect.getBar())) {


                    PlaylistLayoutView.Instance().setTopBannerEntity(bannerEntity);


                } else if (BroadcastRectBean.isPlaylistBanner(broadcastRect.getBar())) {


                    PlaylistLayoutView.Instance().updateBanners(bannerEntity.getBroadcasts());


                } else if (BroadcastRectBean.isMeTop(broadcastRect.getBar())) {

                    MeLayoutView.Instance().setBannerEntity(bannerEntity);


                } else if (BroadcastRectBean.isExitAppNew(broadcastRect.getBar())){

                    MidLayoutViewPlus.Instance().setExitApp(bannerEntity);
                    // The exit banner is also cached as APP_EXIT.
                    SharedPreferencesUtils.setKey(activity, "APP_EXIT", GsonUtils.jsonToString(bannerEntity));

                }
            }

            // Notified only when there were banners; the type-16 row below is added without a
            // notify.
            homeAdapter.notifyDataSetChanged();
        }

        // On a first open, the type-16 row is appended here once and the flag is cleared, so
        // loadHomeData adds the row on later starts.
        if(SharedPreferencesUtils.getIsContactFirst(activity)){
            list.add(new BaseMultiEntity(16));
            SharedPreferencesUtils.setIsContactFirst(activity,false);
        }
    }

    /**
     * Puts the banners from the last bannerList back, for example after hideAdvData. It handles
     * only the top and banner-ad bars and does not look at the user's pro status. Needs bannerList
     * to be set.
     */
    public void addAdvData() {
        if (!bannerList.isEmpty()) {
            for (int i = 0; i < bannerList.size(); i++) {
                BannerEntity bannerEntity = bannerList.get(i);
                BroadcastRectBean broadcastRect = bannerEntity.getBroadcastRect();
                if (BroadcastRectBean.isHomeTop(broadcastRect.getBar())) {
                    if (!SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                        HomeTopEntity topEntity = (HomeTopEntity) list.get(0);
                        topEntity.setBannerEntity(bannerEntity);
                    }
                } else if (BroadcastRectBean.isHomeBannerAds(broadcastRect.getBar())) {
                    int below = broadcastRect.getBelow();
                    bannerEntity.setItemType(6);
                    // Same placement rule as mergeHomeList: replace the type-6 row, else place the
                    // banner beside the type-2 row, else at index 1.
                    if (below != -1 && list.size() >= below) {
                        int listBanner = existsType(6);
                        if (listBanner == -1) {
                            int listSearchResultIndex = existsType(2);
                            if (listSearchResultIndex != -1) {
                                if (below > listSearchResultIndex) {
                                    list.add(listSearchResultIndex + 1, bannerEntity);
                                } else {
                                    list.add(listSearchResultIndex, bannerEntity);
                                }
                            } else {
                                list.add(1, bannerEntity);
                            }
                        } else
                            list.set(listBanner, bannerEntity);
                    }
                }
            }
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Index of the first row with this item type, or -1; callers use it to find one row per type.
     */
    private int existsType(int type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes type-6 banner rows, clears the top banner and hides the dialog's banner.
     */
    public void hideAdvData() {

        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity.getItemType() == 6) {
                list.remove(i);
            } else if (entity.getItemType() == 1 && entity instanceof HomeTopEntity) {
                ((HomeTopEntity) entity).setBannerEntity(null);
            }
        }
        homeAdapter.notifyDataSetChanged();
        singleDownloadDialog.hideBanner();
    }

    /**
     * Clears only the top banner and leaves banner-ad rows in place.
     */
    public void hidePresentData() {
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity.getItemType() == 1 && entity instanceof HomeTopEntity) {
                ((HomeTopEntity) entity).setBannerEntity(null);
            }
        }
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Called by NetConnetcedReceiver after loadHomeData registers this view.
     */
    @Override
    public void onNetReConnect() {
        L.e("discoverPlus", "onNetReConnect");
        if (NetWorkUtils.isNetAvaliable(activity)) {
            // Refetches home data only while no successful response has come; the two MainActivity
            // calls below run on every reconnect with a network.
            if (!loadSuccess) {
                if (homeAdapter.getLoadingView() != null) {
                    homeAdapter.getLoadingView().showLoading();
                }
                getHomeData();
            }
            MainActivity.Instance().getUserInfoByGuid();
            MainActivity.Instance().getYoutubeDl();
        }
    }

    @Override
    public void onNetWorkDisconnect() {
        L.e("discoverPlus", "onNetWorkDisconnect");
    }

    /**
     * i is the search callback id; a response for an older search is ignored.
     */
    @Override
    public void onSearchResponse(int i, int i1, String s) {
        if (mSearchCallbackId != i) {
            return;
        }
        L.e(getClass().getSimpleName() + "-->onSearchResponse", "" + s);
        showSearchData(s, true);
    }

    /**
     * Only the open download dialog reacts: its row, found by the dialog's callback id, and its
     * path both take the new location.
     */
    @Override
    public void onResetLocation(String location, boolean force) {
        L.e("onResetLocation", "onResetLocation," + force);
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
     * Returns the first SearchResultEntity in the adapter data with this callback id; -1 never
     * matches.
     */
    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1) {
            return null;
        }
        for (BaseMultiEntity entity : homeAdapter.getData()) {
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
     * Forwards the id to AdvPresenter with a String response type.
     */
    public void addAdvertiseCound(Context context, String advId) {
        mAdvPresenter.addAdvertisementCound(context, advId, String.class);
    }
    /**
     * Trims and normalises the query: TikTok links are reduced, and some queries get the
     * BelriTraSearch flag. The string is URL-decoded before searching. The id returned becomes
     * the only one onSearchResponse accepts.
     */
    public void startSearch(String keywords) {
        String keyWords = keywords;
        try {
            String str = keyWords.trim();
            if (StringUtil.isPlatform(str, "tiktok")) {
                str = StringUtil.getTiktokVideoStr(str);
            }
            if (StringUtil.belriTraSearch(str)) {
                str = str + "&BelriTraSearch=1";
            }
            // The whole string, appended flag included, is URL-decoded, so percent escapes and
            // plus signs in it change before the search.
            this.mSearchCallbackId = search(URLDecoder.decode(str, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed keywords with a cookie: the stored INSTAGRAM_COOKIES only when
     * StringUtil.isPlatform finds an Instagram link, otherwise an empty string. Returns the id
     * that LinkMobileUtil later passes to onSearchResponse.
     */
    public int search(String keywords) {
        String cookie = "";
        if (StringUtil.isPlatform(keywords.trim(), "instagram")) {
            cookie = SharedPreferencesUtils.getKey(activity, "INSTAGRAM_COOKIES");
        }
        int ret = LinkMobileUtil.get().search(keywords.trim(), cookie);
        L.e("searchTestLog", ret + ",\t" + keywords.trim());
        return ret;
    }
    /**
     * Shows a raw search response as a header row, up to six type-9 result rows and a footer.
     * scroll true marks a live response, so the keyword is shown and the search is recorded; false
     * replays a stored record.
     */
    private void showSearchData(String s, boolean scroll) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("code")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                String code = jsonObject1.optString("error");
                // A code of 20002 ends without any change, leaving a loading row where it is.
                if (code.equalsIgnoreCase("20002")) {
                    return;
                }
            }
            if (jsonObject.has("data")) {
                String data = jsonObject.getString("data");
                searchData = s;
                searchResults = (SearchResults) GsonUtils.jsonToObject(data, SearchResults.class);
                // The old header, rows and footer are removed first, so a new response replaces
                // the previous results.
                homeAdapter.deleteAllType(8);
                homeAdapter.deleteAllType(9);
                homeAdapter.deleteAllType(10);
                int first = existsType(8);

                if (first == -1) {
                    // Rows get type 9 before they are added; nothing is added for an empty result,
                    // so no empty header appears.
                    List<SearchResultEntity> six = getSixSearchResult();
                    L.e("size", searchResults.getItems().size() + ",");
                    setSearchResultType(six, 9);
                    if (!six.isEmpty()) {
                        list.add(new BaseMultiEntity(8));
                        // Library ids are matched before the rows go in, so a play tap can
                        // recognise the current track.
                        setSearchResultFileId(six);
                        list.addAll(six);
                        list.add(new BaseMultiEntity(10));
                        if (scroll) {
                            homeAdapter.setSearchKeyWord(keyWord, tip);
                        }
                    }
                }
                if (scroll) {
                    // The raw response is stored under home_search, which showSearchData() replays
                    // on a later start.
                    RecordsDao.getInstance(activity, "home_search").addOrRecords("home_search", keyWord, s, tip, "home_search");
                }
                // Runs for any parsed response that has data, even an empty one.
                removeSearchLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After 1000 ms, a failure shows the small failed view. Without that view, the search
            // is retried when online, with no new loading row.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (homeAdapter.getSmallLoadingView() != null) {
                        homeAdapter.getSmallLoadingView().showFailed();
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        if (NetWorkUtils.isNetAvaliable(activity)) {
                            searchKeyWord(keyWord, false);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Removes the type-11 row only while the small loading view exists, and drops that view.
     */
    private void removeSearchLoading() {
        if (homeAdapter.getSmallLoadingView() != null) {
            int listSearchResultIndex = existsType(11);
            if (listSearchResultIndex != -1) {
                list.remove(listSearchResultIndex);
                homeAdapter.setSmallLoadingView(null);
            }
        }
    }

    /**
     * Returns the first six results as a subList view, or the whole list when there are six or
     * fewer; for example, 10 items give items 0 to 5.
     */
    private List<SearchResultEntity> getSixSearchResult() {
        if (searchResults.getItems().size() > 6) {
            return searchResults.getItems().subList(0, 6);
        } else {
            return searchResults.getItems();
        }
    }

    private void setSearchResultType(List<SearchResultEntity> searchResultEntities, int type) {
        for (SearchResultEntity entity : searchResultEntities) {
            entity.setItemType(type);
        }
    }

    /**
     * Compares each row's media source with every library and playlist item from
     * getMusicAndPlaylist2. A row takes an id only while its own is 0 or less, so once a positive
     * id is set, later matches leave it.
     */
    private void setSearchResultFileId(List<SearchResultEntity> six) {
        List<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        for (SearchResultEntity searchResult : six) {
            String searchUrl = LibraryFileItem.getMediaSource(searchResult.getUrl(), false);
            for (DataBaseManager.LibraryItem item : list) {
                String libraryUrl = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
                if (searchUrl.equals(libraryUrl)) {
                    if (searchResult.getFileId() <= 0)
                        searchResult.setFileId(item.mFileId);
                }
            }
        }
    }

    private void initInteger() {
        integer = new AtomicInteger();
        integer.set(0);
    }

    /**
     * Creates the dialog once and attaches its submit, item and retry listeners; called from
     * setActivity.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(activity);
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... obj) {
                // Layout of obj: index 0 holds the chosen format or a BroadcastEntity, 1 the
                // quality, 2 the subject (OriginDownloadData or SearchResultEntity), 3 the batch
                // flag, 4 the playlist, 5 to 7 the animation views, and an optional path at 8.
                Object extraObj = obj[0];
                boolean requesting = false;
                // A banner in the dialog is handled as a banner click and leaves the dialog open.
                if(obj[0] instanceof BroadcastEntity){
                    ((BaseLinkActivity) activity).bannerClick((BroadcastEntity) obj[0],"");
                    return;
                }
                String quality = (String) obj[1];
                Object download = obj[2];
                boolean isBatch = (boolean) obj[3];
                Object playlist = obj[4];
                ParabolaView parabolaView = (ParabolaView) obj[5];
                RelativeLayout rl = (RelativeLayout) obj[6];
                ViewGroup endTarget = (ViewGroup) obj[7];
                String path = null;
                if (obj.length >= 9) {
                    path = (String) obj[8];
                }
                if (download instanceof OriginDownloadData) {
                    OriginDownloadData data = (OriginDownloadData) download;
                    OriginDownloadData.DataBean.InfoBean infoBean = data.getData().getInfo();
                    // Single download of parsed data: with no format chosen, a hint is shown and
                    // the dialog stays; otherwise the JSON is built and checked against the
                    // download limit.
                    if (!isBatch) {
                        if (extraObj == null) {
                            CustomToast.showToast(activity, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else if (extraObj instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) extraObj;
                            String formatNode = videosBean.getFormatNote();
                            String url = videosBean.getUrl();
                        } else if (extraObj instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) extraObj;
                            String formatNode = audiosBean.getFormatNote();
                            String url = audiosBean.getUrl();
                        }

                        String meta = data.getData().getMeta();
                        String downloadSourceJson = LinkConfig.getDownloadJson(data.getSourceUrl(), data.getData().getInfo(), path, extraObj, quality, (String) playlist, meta);
                        // When the limit applies, requesting keeps the dialog open; otherwise
                        // event 20005 and the toast follow 200 ms later.
                        boolean isLimit = ((BaseLinkActivity) activity).downloadLimit(downloadSourceJson, data.getSourceUrl(), false);
                        if (!isLimit) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase<>(20005, downloadSourceJson));
                                    CustomToast.showToast(activity, getResources().getString(R.string.you_download_starting), R.drawable.ic_toast_success);
                                }
                            }, 200);
                        } else requesting = true;
                    } else {
                        // Batch downloads go through batchDownload, and its true result also keeps
                        // the dialog open.
                        requesting = batchDownload(null, extraObj, data, path, quality, parabolaView, rl, endTarget);
                    }
                } else if (download instanceof SearchResultEntity) {
                    SearchResultEntity entity = (SearchResultEntity) download;
                    // For a search row, a download happens only on the batch flag; event 20005 is
                    // then sent after 400 ms unless the limit applies.
                    if (isBatch) {
                        if (extraObj == null) {
                            CustomToast.showToast(activity, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else if (extraObj instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) extraObj;
                            String formatNode = videosBean.getFormatNote();
                            String url = videosBean.getUrl();
                        } else if (extraObj instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) extraObj;
                            String formatNode = audiosBean.getFormatNote();
                            String url = audiosBean.getUrl();
                        }

                        String downloadSourceJson = LinkConfig.getDownloadJson(entity.getUrl(), entity.getFileName(), entity.getDuration(), entity.getThumbnail(),
                                extraObj, quality, (String) playlist);
                        boolean isLimit = ((BaseLinkActivity) activity).downloadLimit(downloadSourceJson, entity.getUrl(), false);
                        if (!isLimit) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase<>(20005, downloadSourceJson));
                                    CustomToast.showToast(activity, getResources().getString(R.string.you_download_starting), R.drawable.ic_toast_success);
                                }
                            }, 400);
                        } else requesting = true;
                    }

                }
                // Closes the dialog 400 ms later unless a branch above kept it open.
                if (!requesting)
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 400);
            }
        });

        // Remembers the tapped dialog item and passes it to setSelectData.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object object = adapter.getData().get(position);
                selectPosition = position;
                selectObj = object;
                setSelectData(position, object);
            }
        });

        singleDownloadDialog.setListener(new LoadingView.LoadingViewListener() {
            @Override
            public void onSearchFeedBackClick() {

            }

            @Override
            public void onSearchRetryClick() {

            }

            // Retry reparses the pasted link only while that parse is the pending one.
            @Override
            public void onFailedClickListener() {
                if (parseDownload) {
                    startParseUrl(mParseUrl);
                }
            }

            @Override
            public void onFeedBackClick() {

            }

            @Override
            public void onNoDataClick() {

            }
        });
    }

    /**
     * Builds OriginParseData from the row's title, duration, thumbnail and URL for the bottom
     * playlist sheet. A row with an empty duration is refused with a toast before anything is
     * traced.
     */
    public void addPlaylist(BaseMultiEntity entity) {
        if (entity instanceof SearchResultEntity){
            SearchResultEntity resultEntity = (SearchResultEntity) entity;
            OriginParseData originParseData = new OriginParseData();
            OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
            infoBean.setTitle(resultEntity.getTitle());
            infoBean.setDuration(resultEntity.getDuration());
            infoBean.setThumbnail(resultEntity.getThumbnail());
            originParseData.setUrl(resultEntity.getUrl());
            originParseData.setInfo(infoBean);

            if(TextUtils.isEmpty(resultEntity.getDuration())){
                CustomToast.showToast(activity, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }

            DataTrace.dataTrace(activity, "home_add_to_playlist", null);
            MidLayoutViewPlus.Instance().showBottomPlaylist(originParseData,true);
        }
    }

    /**
     * Forwards a selection only for positions above 0, a non-null item and an open dialog.
     */
    public void setSelectData(int position, Object object) {
        if (position <= 0) return;
        if (object == null) return;
        if (!singleDownloadDialog.isShowing()) return;
        singleDownloadDialog.selectData(position, object);
    }

    /**
     * Starts one download through event 20007. Returns true when nothing was started (no format,
     * missing audio or the download limit), which keeps the dialog open. extra's type picks the
     * branch: a search row uses the default quality as music, an audio choice uses music with its
     * format note, and a video choice uses video with its format note.
     */
    public boolean batchDownload(View v, Object extra, OriginDownloadData downloadData, String path, String quality, ParabolaView parabolaView, ViewGroup rl, ViewGroup endTarget) {
        if (extra == null) {
            CustomToast.showToast(activity, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        OriginDownloadData.DataBean.InfoBean infoBean;
        String downloadSourceJson = null;
        if (extra instanceof SearchResultEntity){
            SearchResultEntity entity = (SearchResultEntity)extra;

            if(!entity.isAudioExist()){
                CustomToast.showToast(activity,getResources().getString(R.string.add_failed),R.drawable.ic_toast_success);
                return true;
            }

            List<SearchResultEntity> entityList = new ArrayList<>();
            entity.setFileName(path);
            entityList.add(entity);
            String url = entity.getUrl();
            // The search row carries path as its file name; the list holds exactly one entry.
            downloadSourceJson = LinkConfig.getBatchDownloadJson(activity, entityList, "music", LinkApplication.getApplication().getDefaultQuality());
        }else if (extra instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) extra;
            infoBean = downloadData.getData().getInfo();

            List<SearchResultEntity> entityList = new ArrayList<>();
            SearchResultEntity single = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), downloadData.getSourceUrl(), infoBean.getDuration());
            single.setDownloadLocation(quality);
            single.setFileName(path);
            entityList.add(single);
            String url = single.getUrl();
            downloadSourceJson = LinkConfig.getBatchDownloadJson(activity, entityList, "music", audiosBean.getFormatNote());

        } else if (extra instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) extra;
            infoBean = downloadData.getData().getInfo();

            List<SearchResultEntity> entityList = new ArrayList<>();
            SearchResultEntity single = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), downloadData.getSourceUrl(), infoBean.getDuration());
            single.setDownloadLocation(quality);
            single.setFileName(path);
            entityList.add(single);
            String url = single.getUrl();
            downloadSourceJson = LinkConfig.getBatchDownloadJson(activity, entityList, "video", videosBean.getFormatNote());

        }

        // The limit check reads downloadData's source URL, so downloadData must be non-null on
        // every branch.
        boolean isLimit = ((BaseLinkActivity) activity).downloadLimit(downloadSourceJson, downloadData.getSourceUrl(), true);
        if (!isLimit) {
            String finalDownloadSourceJson = downloadSourceJson;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showToast(activity, getResources().getString(R.string.start_download_tip), R.drawable.ic_toast_success);
                    EventBusManager.sendEvent(new EventBase<>(20007, finalDownloadSourceJson));
                }
            }, 400);
        } else {
            return true;
        }
        // false means the event was queued and the dialog may close.
        return false;
    }

    /**
     * Starts a parse for a search row and tags both the row and the dialog with the new id, so the
     * reply finds the row through getByCallBackId.
     */
    public void startParseUrl(SearchResultEntity entity) {
        if (entity == null) return;
        mParseCallbackId = parse(entity.getUrl());
        entity.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * Starts a parse of a pasted link; parseDownload makes the reply load the dialog with the
     * backup location. Empty text does nothing.
     */
    public void startParseUrl(String clipboard) {
        if (TextUtils.isEmpty(clipboard)) {
            return;
        }
        mParseUrl = clipboard;
        parseDownload = true;
        OriginDownloadData downloadData = OriginDownloadData.getFackDownloadData(clipboard);
        mParseCallbackId = parse(clipboard);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
        singleDownloadDialog.showLoadingWithSniffer(downloadData, true);
    }

    /**
     * Looks up cookies for the URL, remembers the trimmed URL in mUrl, and returns the parse id
     * that LinkMobileUtil later passes to onParseRemoteResponse.
     */
    public int parse(String url) {
        String cookie = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        mUrl = url.trim();
        int ret = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookie);
        L.e("parseUrl", ret + ",\t" + url.trim());
        return ret;
    }
    /**
     * i is the parse callback id.
     */
    @Override
    public void onParseRemoteResponse(int i, int i1, String s) {
        if (mParseCallbackId == -1) {
            return;
        }
        L.e("onParseRemoteResponse", i + "," + s);
        SearchResultEntity matchingEntity = getByCallBackId(i);
        // A reply is ignored only when no row has its id and the dialog has no id set.
        if (matchingEntity == null && singleDownloadDialog.getCallbackId() == -1) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("code")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                String code = jsonObject1.optString("error");
                // 20002 shows the script error when the dialog is not showing, then stops.
                if (code.equalsIgnoreCase("20002")) {
                    if (!singleDownloadDialog.isShowing()) {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                }
            }
            OriginDownloadData data = (OriginDownloadData) GsonUtils.jsonToObject(s, OriginDownloadData.class);
            // A pasted-link parse fills the dialog whatever its id.
            if (parseDownload) {
                data.setSourceUrl(mUrl);
                singleDownloadDialog.loadData(DataBaseManager.Instance(activity).getBackUpLocation(), data, false);
            } else {
                // A row parse is cached on its row, so the next download tap opens at once. The
                // dialog is filled only when it is showing and still waits for this id, so a late
                // reply for an earlier row does not replace what it shows.
                data.setSourceUrl(matchingEntity == null ? mUrl : matchingEntity.getUrl());
                if (matchingEntity != null) {
                    matchingEntity.setDownloadData(data);
                }
                if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == i) {
                    if (matchingEntity == null) {
                        singleDownloadDialog.loadData(DataBaseManager.Instance(activity).getBackUpLocation(), data, false);
                    } else {
                        singleDownloadDialog.loadData(matchingEntity, data, false);
                    }
                }
            }
            // Cleared after any parsed reply, so the dialog's retry no longer reparses.
            parseDownload = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are shown only for pasted-link parses; a failed row parse leaves the dialog
            // as it was.
            if (parseDownload) {
                singleDownloadDialog.showError();
            }
        }
    }
    /**
     * Registers for play changes and refreshes rows; needs setActivity first for homeAdapter.
     */
    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
        playerService.setListener(this);
        homeAdapter.notifyDataSetChanged();
    }
    /**
     * Reply to addToPlaylist from playSingle: the item is converted, handed to the player with the
     * play flag, and the mini player and rows are refreshed.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem playlistItem, boolean play) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(playlistItem.mPlaylistId, playlistItem.mFileId, playlistItem.mCoverUrl,
                playlistItem.mShowname, "", playlistItem.mDuration, playlistItem.getAbsolutePath(),playlistItem.mSourceUrl,playlistItem.mVideoUrl,
                playlistItem.mMediaUrl,playlistItem.mMediaLocation,playlistItem.mFormat,playlistItem.mState,playlistItem.mDate,playlistItem.mLive);


        L.e("onNewPlaylistItem", GsonUtils.jsonToString(musicItem));

        playerService.addMusic(musicItem, play);
        MidLayoutViewPlus.Instance().refreshStatus(playerService);
        notifyHomeAdapter();
    }

    @Override
    public void onPlaylistMultiRemove(List removeList) {

    }

    /**
     * Queues the converted item to play next; unlike onNewPlaylistItem, no live flag is passed.
     */
    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem playlistItem) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(playlistItem.mPlaylistId, playlistItem.mFileId, playlistItem.mCoverUrl,
                playlistItem.mShowname, "", playlistItem.mDuration, playlistItem.getAbsolutePath(),playlistItem.mSourceUrl,playlistItem.mVideoUrl,
                playlistItem.mMediaUrl,playlistItem.mMediaLocation,playlistItem.mFormat,playlistItem.mState,playlistItem.mDate);

        playerService.getPlayList().addToNextPlay(musicItem);
        notifyHomeAdapter();
    }
    @Override
    public void onRemovePlaylistItem(int playlistFileId, boolean picked) {
        // Posted so the removal runs on the view's thread; the playing state is read when it runs.
        post(new Runnable() {
            @Override
            public void run() {
                playerService.getPlayList().removeMusic(playlistFileId, picked, MusicPlayerList.getPlayer().isPlaying());

            }
        });
    }

    /**
     * Reply to playAllSearchResult: replaces the player list. When the list is non-empty, it posts
     * playing the first file id, a refresh, opening the player and tracing.
     */
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> playlist) {
        List<MusicContent.MusicItem> items = new ArrayList<>();
        for (DataBaseManager.PlaylistItem playlistItem : playlist) {
            MusicContent.MusicItem musicItem = new MusicContent.MusicItem(playlistItem.mPlaylistId, playlistItem.mFileId, playlistItem.mCoverUrl,
                    playlistItem.mShowname, "", playlistItem.mDuration, playlistItem.getAbsolutePath(),playlistItem.mSourceUrl,playlistItem.mVideoUrl,
                    playlistItem.mMediaUrl,playlistItem.mMediaLocation,playlistItem.mFormat,playlistItem.mState,playlistItem.mDate);

            items.add(musicItem);
        }
        final List<MusicContent.MusicItem> playlist_ = items;
        MusicPlayerList.getPlayer().setPlayList(playlist_);
        if (playlist_.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist_.get(0).getFileId());
                    notifyHomeAdapter();
                    IntentHelper.showMusicPlayer(activity);
                    DataTrace.dataTrace(activity, "home_play_all", null);
                }
            });
            postDelayToast();
        }
        // Reset on every reply, empty or not, so playAll works again.
        playAll = false;
    }

    /**
     * Shows the play hint 1000 ms after the call.
     */
    private void postDelayToast() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(activity, getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
            }
        }, 1000);
    }

    @Override
    public void onCurrentPlayMusicChanged(Object key, final int fileId) {
        // Only keys whose class name equals this class's name refresh the rows; other keys are
        // ignored.
        if (key.getClass().getName().equals(DiscoverViewPlus.class.getName())) {
            post(new Runnable() {
                @Override
                public void run() {
                    L.e("onCurrentPlayMusicChanged", "onCurrentPlayMusicChanged-->" + fileId);
                    homeAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    public void onClearAllPlayMusic() {
        post(new Runnable() {
            @Override
            public void run() {
                homeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts the refresh so it runs on the view's thread, after the current list change.
     */
    private void notifyHomeAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                homeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sum of vertical scroll deltas since the last reSearch.
     */
    private int mScrollHeight = 0;

    /**
     * Always returns false, leaving back handling to the caller.
     */
    public boolean backPressed() {

        return false;
    }

    /**
     * Example: with a first visible row 400 px tall, a mScrollHeight of 200 gives 200 >= 400 / 2,
     * so the title takes colorPrimary, while 199 gives transparent. Before any row is measured the
     * height is 0, so a mScrollHeight of 0 gives colorPrimary.
     */
    public void setPlayTitleBg() {
        if (mScrollHeight >= (firstVisibleViewHeight / 2)) {
            MidLayoutViewPlus.Instance().setPlayerTitleBg(R.color.colorPrimary);
        } else {
            MidLayoutViewPlus.Instance().setPlayerTitleBg(android.R.color.transparent);
        }
    }

    /**
     * extra must be a download JSON string. Event 20007 is sent in both cases, and value only
     * picks the toast text.
     */
    public void onDownloadLimitAdsWatched(Object extra, boolean value) {
        if (extra == null) return;
        String jsonString = (String) extra;
        EventBusManager.sendEvent(new EventBase<>(20007, jsonString));
        CustomToast.showToast(activity, value ? getResources().getString(R.string.you_download_starting) : getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);

    }
    @Override
    public void onMultiPlaylist(List<LibraryFileItem> libraryFileItems, int type) {

    }
}
