/*
 * Shows one tab of a channel listing inside a parent fragment. It turns the keyword into a
 * tab-specific channel URL, sends it through LinkMobileUtil.search, and fills a RecyclerView
 * adapter from the JSON reply, asking for more pages as the list is scrolled to its end. Per-item
 * parse requests feed the inline preview and the single-download dialog, and replies are matched
 * to requests by callback ids kept in fields and on each entity. Download taps become JSON posted
 * on EventBusManager, after a limit check that may open an ads-or-upgrade dialog. The parent
 * fragment must implement the three listener interfaces declared at the end.
 */
package com.belritra.okmusi.view.search.fragment.channel;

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
import androidx.annotation.Nullable;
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
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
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
import com.belritra.okmusi.utils.TimeLimitMoreThan60;
import com.belritra.okmusi.utils.YouTubeChannelPlaylistUtil;
import com.belritra.okmusi.view.browser.DiscoverActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Besides the Fragment lifecycle, this class receives search and parse replies from
 * LinkMobileUtil, download-location changes, retry taps from loading views, playlist callbacks
 * from DataBaseManager, player-change callbacks from the bound PlayerServicePlus, and advert
 * replies from AdvPresenter.
 */
public class ChannelCommonFragment extends Fragment implements OnSearchListener, OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, ParabolaView.ParabolaStateListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener,AdvView  {

    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter at construction, so every add or remove here must be
     * followed by a notify. It mixes a type-3 entry kept at index 0, type-1 results, at most one
     * type-2 entry at the end while a next page exists, and type-4 banners from onAdvResponse.
     */
    private List<BaseMultiEntity> mList;
    /**
     * Holds only result entities, in arrival order. It is handed to the parent through
     * OnChannelBatchUrl and emptied together with mList in clearData.
     */
    private List<SearchResultEntity> batchDownloadList;
    private SearchResultAdapter_New searchResultAdapter;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    private SingleDownloadDialog singleDownloadDialog;

    /**
     * Last position and object picked in the download dialog's list; event 40002 replays them into
     * setSelectData.
     */
    private int selectPosition;
    private Object selectObj;

    /**
     * Id of the latest parse request. While it is still -1 no parse has been issued, and
     * onParseRemoteResponse ignores every reply.
     */
    private int mParseCallbackId = -1;
    /**
     * Only the search reply carrying this id is handled, so a reply to an older request is dropped
     * once a newer search overwrites it.
     */
    private int mSearchCallbackId = -1;
    /**
     * True when the last parse came from the inline preview and false after a download tap. The
     * login redirect in onParseRemoteResponse opens only while it is true.
     */
    private boolean isSearchPreview = true;
    private boolean isPrivateLogin = false;
    /**
     * Gates the advert request in onSearchResponse. showData sets it once data arrives and clears
     * it on the no-data reply.
     */
    private boolean isLoadAdDate = false;
    /**
     * Raw user input as last passed to initAndSearch. It stays untouched by the tab-URL rewrite
     * and is used for the isUrl test and the page templates in getMoreUrl.
     */
    private String keyWord;
    /**
     * URL actually sent by the latest search, after the TikTok conversion and the marker
     * parameters.
     */
    private String mSearchUrl = "";

    private LoadingView loadingView;
    /**
     * Set as soon as a reply contains "data". From then on onResume no longer starts a search, so
     * coming back to the tab keeps its list.
     */
    private boolean isLoadData = false;
    private FrameLayout flChannelContent;
    private FrameLayout flChannelYoutubeTip;
    private FrameLayout flChannelYoutubeLogin;
    private CustomTextSkinView tvYoutubeLogin;
    /**
     * True between onPause and onResume. loadMore returns at once while it is set.
     */
    private boolean isSearchDestroyed = false;
    /**
     * Set when a parse reply reports the script error. A retry tap while the download dialog is
     * open then shows the fix-script dialog instead of re-searching.
     */
    private boolean parseScriptError = false;
    private boolean searchScriptError = false;
    protected FixScriptDialog mFixScriptDialog;
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();

    /**
     * True while a next-page request is in flight. It stops the many delayed loadMore calls from
     * onScrolled from sending duplicate requests, and is cleared by the reply, by a failed
     * request, or when there is nothing to ask for.
     */
    private boolean loadMore;
    private PlayerServicePlus mPlayerService;
    private ServiceConnection mPlayerServiceConnection;
    /**
     * Callback id of the last handled search reply. It is stamped on the single-URL result entity
     * so the download dialog can be tied to it.
     */
    private int singleUrlCallbackId = -1;
    /**
     * Last parsed list page. Its nextPage, nextPageToken and is_next_page values decide whether a
     * type-2 entry is added and how loadMore builds the next request.
     */
    private SearchResults searchResults;
    /**
     * When true, the next reply with data empties mList and batchDownloadList before adding, then
     * resets itself, so only the first page of a fresh search replaces the list.
     */
    private boolean clear;
    /**
     * Request URL of the current page. startSearch sets it equal to mSearchUrl, and
     * onSearchResponse drops non-TikTok replies once the two differ.
     */
    private String mSearchContent;

    /**
     * Starts at 1 and grows by one each time showData appends a type-2 entry. getMoreUrl puts it
     * into "&page=" for the template-based sources.
     */
    private int currentPage = 1;
    private int mScrollHeight = 0;
    private String mSearchKeyword;
    /**
     * Tab selector, 0, 1 or 2, choosing the path suffix in initAndSearch and the no-data texts.
     * Only type 0 reports no data to the parent.
     */
    private final int mFragmentType;
    /**
     * Result built from a reply that holds one item ("info" in data), paired with the parsed
     * download data in singleOriginDownloadData. Both are reset to null by any list reply.
     */
    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;

    private AdvPresenter mAdvPresenter = new AdvPresenter<AdvView>(this);
    private SearchWebTitleView mBatchAnim;
    /**
     * Next-page link of the last list page, handed to the parent with batchDownloadList for batch
     * download.
     */
    private String loadMoreUrl = "";
    /**
     * One-shot flag: the first startSearch may append "&BelriTraList=1", and then it is cleared
     * for good.
     */
    private boolean mBelriTraList;
    private FrameLayout mAssociateLayout;
    private OnChannelHeaderDataListener listener;
    private OnChannelNODataListener onChannelNODataListener;
    private OnChannelBatchUrlListener onChannelBatchUrlListener;
    /**
     * True while the RecyclerView is dragging or settling, false once idle.
     */
    private boolean scrolling;
    private TimeLimitProDialog upgradeProDialog;
    private AtomicInteger integer;

    /**
     * Stores the keyword, the title view that serves as parabola target and player display, the
     * overlay hidden on any scroll, and the tab type. The parent builds this fragment directly
     * with these arguments.
     */
    public ChannelCommonFragment(String mSearchKeyword, SearchWebTitleView animParabolaView, boolean mBelriTraList,FrameLayout mAssociateLayout,int fragmentType) {
        this.mSearchKeyword = mSearchKeyword;
        this.mBatchAnim = animParabolaView;
        this.mBelriTraList = mBelriTraList;
        mFragmentType = fragmentType;
        this.mAssociateLayout = mAssociateLayout;
    }

    /**
     * Needs a parent fragment that implements OnChannelHeaderDataListener. The other two casts
     * assume the same parent also implements OnChannelNODataListener and
     * OnChannelBatchUrlListener, and throw ClassCastException if it does not. Without a parent
     * fragment the else branch calls toString on null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof OnChannelHeaderDataListener){
            listener = (OnChannelHeaderDataListener)parent;
            onChannelNODataListener = (OnChannelNODataListener)parent;
            onChannelBatchUrlListener = (OnChannelBatchUrlListener)parent;
        }
        else
            throw new ClassCastException(parent.toString()
                    + " must implement OnDataLoadedListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common, container, false);
    }

    /**
     * Searches every time the tab resumes until some reply has carried data, then resets the
     * paused flag so paging can run again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadData)
            autoSearch();

        isSearchDestroyed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isSearchDestroyed = true;
    }

    /**
     * Order matters here. The views must exist before initAdapter builds the adapter on
     * recyclerView, and the adapter must exist before initListener, the dialogs and autoSearch use
     * it. EventBus registration here is undone in onDestroyView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        EventBus.getDefault().register(this);
        LinkMobileUtil.get().setSearchListener(this);
        LinkMobileUtil.get().setParseListener(this);
        initAdapter();
        initListener();
        initBottomDialog();
        initSingleDialog();
        bindPlayerService();
        LocalFolderUpgrade.Instance().setListener(this);
        initFixScriptDialog();
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        flChannelContent = (FrameLayout) view.findViewById(R.id.fl_channel_content);
        flChannelYoutubeTip = (FrameLayout) view.findViewById(R.id.fl_channel_youtube_tip);
        flChannelYoutubeLogin = (FrameLayout) view.findViewById(R.id.fl_channel_youtube_login);
        tvYoutubeLogin = (CustomTextSkinView) view.findViewById(R.id.tv_youtube_login);
    }

    /**
     * Uses the adapter, so it must only run after onViewCreated, which in the Fragment lifecycle
     * comes before onResume.
     */
    private void autoSearch() {
        searchResultAdapter.initPlayer();
        initAndSearch(mSearchKeyword, true);
    }

    private void initAndSearch(String keyWord,boolean clear) {
        try {
            this.clear = clear;
            mScrollHeight = 0;
            this.mSearchContent = keyWord;
            this.keyWord = keyWord;
            // Tested on the untrimmed input. TikTok links use videos, like and favorites paths,
            // while other links use videos, shorts and streams.
            if (keyWord.contains("tiktok.com")) {
                switch (mFragmentType) {
                    case 0:
                        if (keyWord.trim().endsWith("/")) {
                            mSearchContent = keyWord.trim().concat("videos");
                        } else if (keyWord.trim().endsWith("/videos")) {
                            mSearchContent = keyWord.trim();
                        } else if (StringUtil.isTicTok(keyWord.trim())) {
                            // The local keyWord now holds the cut channel link and is what
                            // searchKeyOrUrl records in history. The keyWord field keeps the raw
                            // input.
                            keyWord = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyWord.trim());
                            mSearchContent = keyWord.trim().concat("/videos");
                        }
                        break;
                    case 1:
                        if (keyWord.trim().endsWith("/")) {
                            mSearchContent = keyWord.trim().concat("like");
                        } else if (keyWord.trim().endsWith("/like")) {
                            mSearchContent = keyWord.trim();
                        } else if (StringUtil.isTicTok(keyWord.trim())) {
                            keyWord = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyWord.trim());
                            mSearchContent = keyWord.trim().concat("/like");
                        }
                        break;
                    case 2:
                        if (keyWord.trim().endsWith("/")) {
                            mSearchContent = keyWord.trim().concat("favorites");
                        } else if (keyWord.trim().endsWith("/favorites")) {
                            mSearchContent = keyWord.trim();
                        } else if (StringUtil.isTicTok(keyWord.trim())) {
                            keyWord = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyWord.trim());
                            mSearchContent = keyWord.trim().concat("/favorites");
                        }
                        break;
                }
            } else {
                switch (mFragmentType) {
                    case 0:
                        if (keyWord.trim().endsWith("/")) {
                            mSearchContent = keyWord.trim().concat("videos");
                        } else if (keyWord.trim().endsWith("/videos")) {
                            mSearchContent = keyWord.trim();
                        } else if (StringUtil.isYoutube(keyWord.trim())) {
                            keyWord = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyWord.trim());
                            mSearchContent = keyWord.trim().concat("/videos");
                        }
                        break;
                    case 1:
                        if (keyWord.trim().endsWith("/")) {
                            mSearchContent = keyWord.trim().concat("shorts");
                        } else if (keyWord.trim().endsWith("/shorts")) {
                            mSearchContent = keyWord.trim();
                        } else if (StringUtil.isYoutube(keyWord.trim())) {
                            keyWord = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyWord.trim());
                            mSearchContent = keyWord.trim().concat("/shorts");
                        }
                        break;
                    case 2:
                        if (keyWord.trim().endsWith("/")) {
                            mSearchContent = keyWord.trim().concat("streams");
                        } else if (keyWord.trim().endsWith("/streams")) {
                            mSearchContent = keyWord.trim();
                        } else if (StringUtil.isYoutube(keyWord.trim())) {
                            keyWord = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyWord.trim());
                            mSearchContent = keyWord.trim().concat("/streams");
                        }
                        break;
                }
            }
            // The loader is shown before the network test, so an offline user sees it for about
            // one second before the error screen replaces it.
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
            // The cut keyword goes to history, and the rewritten URL is what gets searched.
            searchKeyOrUrl(keyWord, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three frames are mutually exclusive states: content with loader, tip, and login. Each
     * show method sets all three.
     */
    private void showLoading() {
        flChannelContent.setVisibility(View.VISIBLE);
        flChannelYoutubeTip.setVisibility(View.GONE);
        flChannelYoutubeLogin.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        loadingView.initRetryText();
    }

    /**
     * Shows the network-error screen inside the loading view. The retry tap on it reaches
     * onFailedClickListener.
     */
    protected void showNetWorkError() {
        flChannelContent.setVisibility(View.VISIBLE);
        flChannelYoutubeTip.setVisibility(View.GONE);
        flChannelYoutubeLogin.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showFailed();
        loadingView.showFirstTip(getResources().getString(R.string.network_error));
        loadingView.showSecondTip(getResources().getString(R.string.please_check_your_network));
        loadingView.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * An empty rewritten URL returns without any request, leaving the loader spinning. Otherwise
     * the keyword is saved to the "search" history table and traced before the request is sent.
     */
    private void searchKeyOrUrl(String keyWord, String match) {
        if (TextUtils.isEmpty(match))
            return;

        RecordsDao.getInstance(getContext(), "search")
                .addRecords(keyWord.trim(), "", "", "search");
        searchWord(match.trim());

        startSearch(match);
    }

    private void searchWord(String keyWord) {
        HashMap<String, String> data = new HashMap<>();
        data.put("keyword", keyWord);
        DataTrace.dataTrace(getContext(), "search_word", data);
    }

    /**
     * Builds the final request URL and sends it. TikTok URLs are first converted with
     * getTiktokVideoStr, and the contains tests keep a marker from being added twice.
     */
    public void startSearch(String url) {
        try {
            mSearchUrl = url.trim();
            if (StringUtil.isPlatform(mSearchUrl, "tiktok"))
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            // The marker parameters are appended at most once. mBelriTraList is cleared after the
            // first search, so later page requests do not carry "&BelriTraList=1".
            if (StringUtil.belriTraSearchNew(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1"))
                mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");

            if (mBelriTraList) {
                if (StringUtil.belriTraSearch(mSearchUrl) && !mSearchUrl.contains("&BelriTraList=1"))
                    mSearchUrl = mSearchUrl.concat("&BelriTraList=1");
                mBelriTraList = false;
            }

            // Keeps mSearchContent equal to the URL just sent; onSearchResponse uses that equality
            // to accept the reply.
            mSearchContent = mSearchUrl;

            L.e("startSearch", mSearchUrl + ",");
            // The returned id replaces the previous one, so only this request's reply will be
            // shown.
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
     * Attaches the cookies stored for this URL so signed-in pages can be fetched. The returned id
     * is how onSearchResponse recognises the reply.
     */
    public int search(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        L.e("search", cookies + "");
        int callbackId = LinkMobileUtil.get().search(url.trim(), cookies);
        L.e("search", callbackId + ",\t" + url.trim());
        return callbackId;
    }

    /**
     * Same cookie lookup as search, but asks for the downloadable formats of one item. The reply
     * arrives in onParseRemoteResponse with the returned id.
     */
    public int parse(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        int callbackId = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookies);
        L.e("parseUrl", callbackId + ",\t" + url.trim());
        return callbackId;
    }

    /**
     * Opens the result's page in the in-app browser after tracing the click. Entries that are not
     * results do nothing.
     */
    private void toSite(BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity result = (SearchResultEntity) item;
            Map<String, String> data = new HashMap<>();
            data.put("url", result.getUrl());
            DataTrace.dataTrace(getContext(), "url_click", data);
            IntentHelper.toDiscover(getActivity(), result.getUrl());
        }
    }

    /*recycleview item option*/

    private void initAdapter() {
        // Creates both lists fresh. The adapter keeps the mList reference, so later changes to
        // mList show up after a notify.
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(recyclerView, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity){
                    BroadcastEntity entity = ((BroadcastEntity) data);
                }
            }
        });
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchResultAdapter);
        searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the adapter's own data, which is mList, at the tapped
                // position.
                BaseMultiEntity item = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    // Three routes to the download dialog. An item whose parse reply is already
                    // cached (callback id above 0 with download data) loads at once. If not, and a
                    // single-URL result exists, that result and its data are shown. Otherwise a
                    // placeholder is shown while a parse starts, and the reply fills the dialog in
                    // onParseRemoteResponse once the dialog's id matches.
                    case R.id.tv_download://show download dialog
                        isSearchPreview = false;
                        if (item instanceof SearchResultEntity) {
                            SearchResultEntity resultEntity = (SearchResultEntity) item;
                            if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                                singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                                singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(),false);
                            } else if (mSingleSearchResultEntity != null) {
                                singleDownloadDialog.setCallbackId(singleUrlCallbackId);
                                singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                            } else {
                                OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(resultEntity);
                                // startParseUrl sets the dialog's callback id before showLoading,
                                // so the parse reply can find the dialog.
                                startParseUrl(resultEntity);
                                singleDownloadDialog.showLoading(resultEntity,fackDownloadData, true);
                            }
                            DataTrace.dataTrace(getContext(), "search_dl_more_format", null);
                        }

                        break;
                    case R.id.tv_title:
                        toSite(item);
                        break;
                    case R.id.iv_more:
                        showPop(view, item);
                        break;
                    case R.id.iv_close:
                        // The close icon on an advert row offers the remove-ads dialog, with
                        // "search_result_" as the trace tag prefix.
                        showRemoveAdDialog("search_result_");
                        break;
                }
            }
        });

        // Preview play on a row. A cached parse reply is used directly; otherwise a parse is
        // started and the reply sets the preview in onParseRemoteResponse.
        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity entity) {
                isSearchPreview = true;
                // Kept so a retry tap on a failed preview can parse the same entity again.
                mCurParseEntity = entity;
                if (getActivity()!=null)
                    getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));

                String videoUrl = "";
                boolean isAudio = false;

                // A cached reply exists for this entity. Example: with no default video but an
                // audio URL present, that URL is used and isAudio is true; with a default video
                // whose URL is empty, the audio URL is the fallback.
                if (entity.getCallbackId() > 0 && entity.getDownloadData() != null) {
                    OriginDownloadData downloadData = entity.getDownloadData();
                    // The setters pick the defaults and must run before the getters below read
                    // them.
                    downloadData.getData().setDefaultAudio();
                    downloadData.getData().setDefaultVideo();
                    if (downloadData.getData().getDefaultVideo()==null){
                        if (downloadData.getData().getDefaultAudio()!=null&&!TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl()))
                            videoUrl = downloadData.getData().getDefaultAudio().getUrl();
                    }else {
                        if (downloadData.getData().getDefaultVideo()!=null&&!TextUtils.isEmpty(downloadData.getData().getDefaultVideo().getUrl()))
                            videoUrl = downloadData.getData().getDefaultVideo().getUrl();
                        else if (downloadData.getData().getDefaultAudio()!=null&&!TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl()))
                            videoUrl = downloadData.getData().getDefaultAudio().getUrl();
                    }
                    isAudio = downloadData.getData().getDefaultVideo()==null;
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // The broadcast extra packs URL, title, thumbnail and audio flag into one
                        // comma-joined string.
                        searchResultAdapter.setVideoInfo(videoUrl, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(),isAudio);
                        if (getActivity()!=null)
                            getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                    .putExtra("EXTRA_PARAMS"
                                    ,videoUrl+ ","+downloadData.getData().getInfo().getTitle() + ","+downloadData.getData().getInfo().getThumbnail()+","+isAudio));
                    }
                    // Allows the floating player to open when the row scrolls out of view; see the
                    // check in onScrolled.
                    setVideoInfo = true;
                } else {
                    // No cached reply, so playback stops and a parse starts. The id goes on the
                    // entity and on the adapter, so the reply is routed to the preview branch.
                    searchResultAdapter.stopVideo();//stop play
                    mParseCallbackId = parse(entity.getUrl());
                    entity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo =false;
                }
            }
        });
        // One-tap download on a row. For non-pro users, an item with a duration over 60 minutes
        // opens the upgrade dialog and nothing is downloaded. Otherwise the flying animation
        // toward the title's download icon runs, unless DownloadLimit turns it off, and
        // fastDownload does the rest.
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View view, ParabolaView parabolaView, int adapter_position,
                                   BaseMultiEntity item) {
                if (item instanceof SearchResultEntity){
                    SearchResultEntity resultEntity = (SearchResultEntity) item;
                    if (!TextUtils.isEmpty(resultEntity.getDuration()) && !LinkApplication.getApplication().isPro()) {
                        if (TimeLimitMoreThan60.isGreaterThan60Minutes(resultEntity.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }
                    }
                }
                if (!DownloadLimit.getInstance().limitNoParabolaView()){
                    parabolaView.startParabola(getActivity(),
                            parabolaView.createAnimLayout(getActivity()),
                            mBatchAnim.getDownload(),600);
                }
                fastDownload(item);//click download
            }
        });
        // Opens the first broadcast's behaviour URL, but only when the broadcast list, its first
        // entry, the behaviour and a non-empty URL are all present.
        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bean) {
                if (bean.getBroadcasts()!=null&&bean.getBroadcasts().size()>0&&((BroadcastEntity) bean.getBroadcasts().get(0)).getBehavior()!=null&&!TextUtils.isEmpty(((BroadcastEntity) bean.getBroadcasts().get(0)).getBehavior().getUrl()))
                    IntentHelper.toWeb(getContext(),((BroadcastEntity) bean.getBroadcasts().get(0)).getBehavior().getUrl());
            }
        });
        // Retry taps on the adapter's loading views come back to onFailedClickListener.
        searchResultAdapter.setLoadingListener(this);
    }

    /**
     * obj[0] picks the action (1 goes to login, 2 to the price page), and obj[1], if not empty, is
     * a trace tag that gets an action suffix. The tag passed in here also builds the show trace
     * before the dialog opens.
     */
    private void showRemoveAdDialog(String tag) {
        RemoveAdDialog removeAdDialog = new RemoveAdDialog(getActivity());
        removeAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... obj) {
                switch ((int) obj[0]) {
                    case 1:
                        if (!TextUtils.isEmpty((String) obj[1])) {
                            String url = DataTrace.getAppendDataTrace((String) obj[1], "ad_click_login");
                            DataTrace.dataTrace(getContext(), url, null);
                        }
                        IntentHelper.toLogin(getActivity());
                        break;
                    case 2:
                        if (!TextUtils.isEmpty((String) obj[1])) {
                            String url = DataTrace.getAppendDataTrace((String) obj[1], "ad_click_upgrade");
                            DataTrace.dataTrace(getContext(), url, null);
                        }
                        IntentHelper.toPriceSchema(getActivity(),
                                LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","", 2);
                        break;
                    default:
                        break;
                }
            }
        });
        String url = DataTrace.getAppendDataTrace(tag, "ad_free_show");
        DataTrace.dataTrace(getContext(), url, null);
        removeAdDialog.showDialog(tag);
    }

    /**
     * Returns true when DownloadLimit blocks this URL, after showing the limit dialog. Callers
     * carry on with the download only when it returns false.
     */
    public boolean downloadLimit(Object JsonVal,String url,boolean isBatch){
        boolean limit = DownloadLimit.getInstance().downloadLimit(url);
        if (limit)
            showChannelAdAndProDialog(JsonVal,url,isBatch);
        return limit;
    }

    /**
     * Shows the limit dialog to non-pro users and traces which variant was shown. For pro users
     * nothing is shown here, yet downloadLimit still returns the blocked result it got.
     */
    private void showChannelAdAndProDialog(Object obj,String url,boolean isbatch) {
        if (!LinkApplication.getApplication().isPro()) {
            AdsAndProNeoDialog mAdsAndProDialog = new AdsAndProNeoDialog(getActivity());
            mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onCancel() { }

                @Override
                public void onSubmit(Object... obj) {
                    // Inside this callback obj is the dialog's own submit arguments, which shadow
                    // the method parameter. Choice 1 plays an ad after one second, and choice 0
                    // opens the price page.
                    switch ((int) obj[0]) {
                        case 1:
                            PosterHandler.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!DownloadLimit.getInstance().limit())
                                        DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);

                                    // The URL is read back from the dialog at submit time. It was
                                    // set by setUrl after showAdsAndProDialog below.
                                    loadChannelWatchAd(obj[1],mAdsAndProDialog.getUrl());
                                }
                            },1000);
                            break;
                        case 0:
                            if (DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                                DataTrace.dataTrace(getContext(), "limit_open_app_upgrade", null);
                            } else {
                                if (!DownloadLimit.getInstance().limit())
                                    DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                                else
                                    DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
                            }
                            IntentHelper.toPriceSchema(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","",2);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Traces which variant is being shown: the daily-limit screen, the
            // remaining-free-downloads screen, or the run-out screen.
            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                if (!DownloadLimit.getInstance().limit())
                    DataTrace.formatDataTrace("limit_free_dl_show%d", 4 - DownloadLimit.getInstance().getRestAdsCount(), null);
                else
                    DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
            } else {
                DataTrace.dataTrace(getContext(), "limit_open_app_show", null);
            }

            mAdsAndProDialog.showAdsAndProDialog(obj);
            mAdsAndProDialog.setBatch(isbatch);
            mAdsAndProDialog.setUrl(url);
        }
    }

    /**
     * Plays the download-limit placement only when Unity Ads is initialised and the placement is
     * ready. Otherwise nothing happens and no callback follows. A COMPLETED finish counts as
     * rewarded; a skip or a show failure does not.
     */
    private void loadChannelWatchAd(Object object, String url) {
        if (UnityAdsManage.isInitialized() && UnityAds.isReady("anymusic_download_limit")){
            UnityAds.show(getActivity(), "anymusic_download_limit", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    onChannelDownloadLimitAdsWatched(object,url,false);
                }
                @Override
                public void onUnityAdsShowStart(String placementId) { }
                @Override
                public void onUnityAdsShowClick(String placementId) { }
                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED))
                        onChannelDownloadLimitAdsWatched(object,url,true);
                    else
                        onChannelDownloadLimitAdsWatched(object,url,false);
                }
            });
        }
    }

    /**
     * Records the watched ad for the URL whether or not it was rewarded. When the object is the
     * download JSON string, the dialog is closed and the JSON is posted as event 20007 after 200
     * ms in both cases; a failed reward only adds a toast. Any other object type is only recorded.
     */
    private void onChannelDownloadLimitAdsWatched(Object object, String url, boolean isGetReward) {
        DownloadLimit.getInstance().onAdsWatched(url);
        if (object instanceof String){
            String JsonVal = (String) object;
            if (singleDownloadDialog!=null)
                singleDownloadDialog.dismiss();

            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<>(20007, JsonVal));
                    if (!isGetReward)
                        CustomToast.showToast(getContext(), getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                }
            },200);
        }
    }

    /**
     * A null entity is ignored. The new id is written to the field, the entity and the dialog
     * together, so the reply passes both the getByCallBackId lookup and the dialog-id check in
     * onParseRemoteResponse.
     */
    public void startParseUrl(SearchResultEntity resultEntity) {
        if (resultEntity==null)
            return;

        resultEntity.setCallbackId(mParseCallbackId = parse(resultEntity.getUrl()));
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * Builds a new dialog on every call. Submitting traces the upgrade and opens the price page.
     */
    private void initUpgradeProDialog() {
        upgradeProDialog = new TimeLimitProDialog(getActivity());
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() { }

            @Override
            public void onSubmit(Object... obj) {
                DataTrace.dataTrace(getContext(), "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","", 2);
            }
        });
        upgradeProDialog.show();
    }

    /**
     * Returns true when nothing was queued (null item, no audio, or the download limit) and false
     * once the download JSON is scheduled. The default-quality setting picks the JSON: a value
     * containing "p" or "P" gives a video request, and any other value gives a music request.
     */
    private boolean fastDownload(BaseMultiEntity item) {
        DataTrace.dataTrace(getContext(), "search_dl_one_click_download", null);
        if (item == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }

        String JsonVal = "";
        String url = "";

        if (item instanceof SearchResultEntity) {
            SearchResultEntity resultEntity = (SearchResultEntity) item;
            if (!resultEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }

            List<SearchResultEntity> list = new ArrayList<>();
            list.add(resultEntity);
            url = resultEntity.getUrl();
            String defaultQuality = LinkApplication.getApplication().getDefaultQuality();

            // Matching is on the lower-cased value, so "720P" selects 720p. A p-value not listed,
            // such as "4320p", falls back to 240p.
            if (!TextUtils.isEmpty(defaultQuality) && (defaultQuality.contains("p") || defaultQuality.contains("P"))) {
                switch (defaultQuality.toLowerCase()) {
                    case "240p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
                        break;
                    case "360p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "360p");
                        break;
                    case "480p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "480p");
                        break;
                    case "720p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "720p");
                        break;
                    case "1080p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1080p");
                        break;
                    case "1440p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1440p");
                        break;
                    case "2160p":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "2160p");
                        break;
                    default:
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
                        break;
                }
            } else {
                // Audio bitrates: only 128k, 192k and 320k are recognised, and anything else falls
                // back to 128k.
                switch (defaultQuality.toLowerCase()) {
                    case "128k":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "128k");
                        break;
                    case "192k":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "192k");
                        break;
                    case "320k":
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "320k");
                        break;
                    default:
                        JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "128k");
                        break;
                }

            }
        }

        // Entries that are not SearchResultEntity keep an empty JSON and URL and still reach this
        // check. On success the JSON is posted as event 20007 after 400 ms.
        if (!downloadLimit(JsonVal,url,true)){
            String finalBatchDownload = JsonVal;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean firstUpdateData = scrolling;
                    EventBusManager.sendEvent(new EventBase<>(20007, finalBatchDownload));
                }
            },400);
            return false;
        }
        return true;
    }

    /**
     * Two-item menu: position 0 plays the entry and position 1 offers the playlist dialog. Event
     * 10005 is sent after either choice.
     */
    private void showPop(View view, BaseMultiEntity baseMultiEntity) {
        CustomPopMenu menu = new CustomPopMenu(getContext(), view);
        menu.addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music)))
                .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object data) {
                        switch (position) {
                            case 0:
                                playSingleMusic(baseMultiEntity);
                                break;
                            case 1:
                                addPlaylist(baseMultiEntity);
                                break;
                        }
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    }
                }).show();
    }

    /**
     * Calls playVideo(false) on the adapter, then picks an action. An uninitialised play list, or
     * a different track, goes through playSingle. If the entry's file id (above 0) is already the
     * current track, only the player screen opens. Needs the player service to be connected.
     */
    public void playSingleMusic(BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity resultEntity = (SearchResultEntity) item;

            searchResultAdapter.playVideo(false);

            if (!mPlayerService.getPlayList().hasInit()) {
                playSingle(resultEntity, getActivity());
            } else {
                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == resultEntity.getFileId()&&resultEntity.getFileId()>0) {
                    IntentHelper.showMusicPlayer(getActivity());
                } else {
                    playSingle(resultEntity, getActivity());
                }
            }
        }
    }

    /**
     * add to playlist and play
     */
    private void playSingle(SearchResultEntity resultEntity, Activity activity) {
        if (resultEntity.getFileId()<=0){
            setSearchResultItemFileId(resultEntity);
        }
        DataBaseManager.Instance(activity).addToPlaylist(
                resultEntity.getFileId(), 1, true, ChannelCommonFragment.this);
        DataTrace.dataTrace(getContext(), "search_result_single_play", null);
        IntentHelper.showMusicPlayer(activity);
        postDelayToast();
    }

    /**
     * Set id for single item
     */
    private void setSearchResultItemFileId(SearchResultEntity resultEntity) {
        DataBaseManager.LibraryItem musicBySourceUrl = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(resultEntity.getUrl(), true),true);
        if (musicBySourceUrl==null){
            DataBaseManager.LibraryItem videoBySourceUrl = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(resultEntity.getUrl(), true),false);
            if (videoBySourceUrl==null){
                resultEntity.setFileId(DataBaseManager.Instance(getContext()).addToLibrary(resultEntity.getTitle(), 0L,
                        "", "mp3", 4, "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), resultEntity.getUrl()
                        , resultEntity.getThumbnail(), resultEntity.getDuration(), "", "", "", "128k", "", "", 1, ""));
            }else {
                resultEntity.setFileId(videoBySourceUrl.mFileId);
            }

        }else {
            resultEntity.setFileId(musicBySourceUrl.mFileId);
        }
        L.e("setSearchResultItemFileId",resultEntity.toString());
    }

    /**
     * Shows the play-all hint one second later, by which time the player screen opened just before
     * is in front.
     */
    private void postDelayToast() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(getContext(), getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
            }
        },1000);
    }

    /**
     * Wraps the entry's title, duration, thumbnail and URL in an OriginParseData for the playlist
     * dialog. Entries without a duration are refused with a toast before the dialog opens.
     */
    public void addPlaylist(BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity resultEntity = (SearchResultEntity) item;
            OriginParseData data = new OriginParseData();
            OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
            infoBean.setTitle(resultEntity.getTitle());
            infoBean.setDuration(resultEntity.getDuration());
            infoBean.setThumbnail(resultEntity.getThumbnail());
            data.setUrl(resultEntity.getUrl());
            data.setInfo(infoBean);
            if (TextUtils.isEmpty(resultEntity.getDuration())){
                CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(data);//show playlist dialog
            DataTrace.dataTrace(getContext(), "search_result_add_to_playlist", null);
        }
    }

    /**
     * The trace is logged on every call, even when the dialog is already open and is not reopened.
     */
    public void showBottomDialog(Object obj) {
        DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(obj);
        }
    }

    /**
     * Tracks scroll state, keeps the floating preview in step with the inline video row, and
     * triggers paging near the end of the list.
     */
    private void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState==RecyclerView.SCROLL_STATE_IDLE)
                    scrolling = false;
                else
                    scrolling = true;

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Running total of vertical scroll since the last initAndSearch, which resets it
                // to 0.
                mScrollHeight += dy;
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }

                // Any scroll hides the overlay layout passed in by the parent.
                mAssociateLayout.setVisibility(View.GONE);
                CustomLinearLayoutManager mLayoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiablePosition = mLayoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Both positions are NO_POSITION when nothing is laid out, and then nothing below
                // runs.
                if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                    int videoIndex = searchResultAdapter.getVideoIndex();
                    // The video row counts as visible with one row of slack on each side. Example:
                    // video at 3, first fully visible 4, last visible 9: 3 >= 3, so it counts as
                    // visible. With the video at 2 it does not, and the floating player may open.
                    boolean isVisibleCompltle = videoIndex >= firstCompletelyVisibleItemPosition - 1 && videoIndex <= lastVisibleItemPosition + 1;
                    if (!isVisibleCompltle) {
                        // The floating player opens once, only after preview data was set, and not
                        // after the user closed it (event 8002). closeByUser is cleared again when
                        // the row comes back into view.
                        if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo){
                            L.e("VideoIndex","playFloat");
                            floatShow = true;
                            if (getActivity()!=null)
                                getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video").putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
                        }
                    } else {
                        closeByUser = false;
                    }
                    // When the video row is the first visible row, the floating player is closed.
                    if (firstVisiablePosition == videoIndex) {
                        closeFloatPlayer();//close preview
                    }

                    // Once the last row is visible, loadMore is scheduled after 200 ms. Many
                    // scroll events can each schedule one; the loadMore flag lets only the first
                    // send a request.
                    if (lastVisibleItemPosition >= mList.size() - 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        },200);

                    }
                }
            }
        });
    }

    /**
     * Asks for the next page only when no page request is in flight and the last entry is the
     * type-2 entry that showData appends while more pages exist. The adapter shows its loading
     * state until the reply or a reset clears it.
     */
    public void loadMore() {
        if (isSearchDestroyed)
            return;

        if (!loadMore && mList.get(mList.size() - 1).getItemType() == 2) {
            loadMore = true;
            searchResultAdapter.searchMore(true);

            // URL keywords follow the server's paging hints in order: search-list URLs always use
            // nextPage, then any non-empty nextPage, then a page token. A null nextPage on a
            // search-list URL ends in startSearch's catch, which resets loadMore.
            if (StringUtil.isUrl(keyWord)) {
                if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)){
                    startSearch(mSearchContent = searchResults.getNextPage());
                }else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())){
                    startSearch(mSearchContent = searchResults.getNextPage());
                }else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())){
                    // Swaps in the new token. Example: "...?list=x&token=A" with token B becomes
                    // "...?list=x&token=B".
                    startSearch(mSearchContent.replaceAll("&token=[^&]*", "") + "&token=" + searchResults.getNextPageToken());
                } else {
                    // the page reports a next page by flag alone: nothing to ask for
                    loadMore = false;
                    searchResultAdapter.searchMore(false);
                }
            } else {
                // Plain keywords use getMoreUrl. Its result is stored before the call, and
                // startSearch stores the sent URL again so onSearchResponse will accept the reply.
                mSearchContent = getMoreUrl(mSearchContent);
                L.e("moreUrl", mSearchContent);
                startSearch(mSearchContent);
            }
            DataTrace.dataTrace(getContext(), "search_result_more_click", null);
        }
    }

    /**
     * Chooses the next-page URL for keyword searches. Links that pass isYoutube take nextPage; the
     * three template sources format the keyword into their search URL and add "&page=" with
     * currentPage. Example: the first page reply added a type-2 entry, so currentPage went from 1
     * to 2 and the request ends with "&page=2". A URL matching none of these is returned
     * unchanged.
     */
    private String getMoreUrl(String url) {
        String moreUrl = url;
        if (StringUtil.isYoutube(moreUrl) && searchResults.getNextPage()!=null&&!TextUtils.isEmpty(searchResults.getNextPage())) {
            moreUrl = searchResults.getNextPage();
        } else if (StringUtil.isSoundClound(moreUrl)) {
            moreUrl = String.format(getResources().getString(R.string.soundcloud_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(moreUrl)) {
            moreUrl = String.format(getResources().getString(R.string.four_shared_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(moreUrl)) {
            moreUrl = String.format(getResources().getString(R.string.jamendo_search_url), keyWord) + "&page=" + currentPage;
        }
        return moreUrl;
    }

    /**
     * Whether the floating player is currently shown.
     */
    private boolean floatShow;
    /**
     * Whether the preview has a playable URL; false while its parse is pending.
     */
    private boolean setVideoInfo;
    /**
     * Set by event 8002 when the user closes the floating player.
     */
    private boolean closeByUser;

    /**
     * Closes the floating player only while the inline preview is showing.
     */
    private void closeFloatPlayer() {
        if (searchResultAdapter.isVideoShow()) {
            closeTabFloatPlayer();//close preview
        }
    }

    /**
     * The close broadcast is sent only if this fragment opened the floating player, and floatShow
     * is cleared first.
     */
    private void closeTabFloatPlayer() {
        if (floatShow) {
            floatShow = false;
            if (getActivity()!=null)
                getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
        }
    }

    private void closeItemVideoPlay() {
        if (searchResultAdapter != null)
            searchResultAdapter.intentBatchStopPlayer();
    }

    /**
     * Builds the playlist dialog once and reuses it; init is called each time this method runs.
     */
    private void initBottomDialog() {
        if (bottomPlayListDialog == null)
            bottomPlayListDialog = new BottomPlayListDialogPlus(getActivity());
        bottomPlayListDialog.init();
    }

    /**
     * Submit arguments: [0] chosen format or bean, [1] callback id as a String, [2]
     * OriginDownloadData or SearchResultEntity, [3] batch flag, [4] result item String, [5]
     * ParabolaView, [6] download layout, [7] animation layout, [8] optional file name. A lone
     * BroadcastEntity argument returns at once. When handled stays false, the dialog is dismissed
     * 800 ms later.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(getActivity());
        }
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... obj) {
                boolean handled = false;
                Object formatNote = obj[0];
                if (obj.length==1&&formatNote instanceof BroadcastEntity)
                    return;

                Object callbackId = obj[1];
                Object object = obj[2];
                boolean isBatch = (boolean) obj[3];
                Object resultItem = obj[4];
                ParabolaView parabolaView = (ParabolaView) obj[5];
                RelativeLayout downloadLayout = (RelativeLayout) obj[6];
                ViewGroup animLayout = (ViewGroup) obj[7];

                // Parsed download data: over-60-minute items from non-pro users go to the upgrade
                // dialog, batch mode goes to batchDownload, and single mode needs a chosen format.
                // Its JSON, after the limit check, runs the animation and is posted as event 20005
                // after 400 ms.
                if (object instanceof OriginDownloadData) {
                    OriginDownloadData originDownloadData = (OriginDownloadData) object;
                    OriginDownloadData.DataBean.InfoBean info = originDownloadData.getData().getInfo();
                    if (!TextUtils.isEmpty(info.getDuration()) && !LinkApplication.getApplication().isPro()) {
                        if (TimeLimitMoreThan60.isGreaterThan60Minutes(info.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }
                    }
                    if (isBatch) {
                        String fileName;
                        // The custom file name is present only when the dialog sends a ninth
                        // argument.
                        if (obj.length>=9)
                            fileName = (String) obj[8];
                        else
                            fileName = "";
                        handled = batchDownload(null,formatNote,originDownloadData,(String) callbackId,parabolaView,downloadLayout,animLayout,fileName);
                    } else {
                        if (formatNote == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }

                        if (formatNote instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) formatNote;
                            bean.getFormatNote();
                            bean.getUrl();
                        } else {
                            if (formatNote instanceof OriginDownloadData.DataBean.AudiosBean) {
                                OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) formatNote;
                                audiosBean.getFormatNote();
                                audiosBean.getUrl();
                            }
                        }

                        String customName = null;
                        if (obj.length>=9)
                            customName = (String) obj[8];

                        // resultItem is cast to String, so the dialog must send a String (or null)
                        // in slot 4.
                        String JsonVal = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(), originDownloadData.getData().getInfo(),
                                    customName,formatNote, (String) callbackId, (String) resultItem, originDownloadData.getData().getMeta());
                        if (!downloadLimit(JsonVal,originDownloadData.getSourceUrl(),false)) {
                            parabolaView.startParabola(getActivity(), animLayout, downloadLayout, 600);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase<>(20005, JsonVal));
                                }
                            }, 400);
                        }else {
                            // A blocked download keeps the dialog open underneath the limit
                            // dialog; a queued one leaves handled false, and the dialog closes.
                            handled = true;
                        }
                    }
                } else {
                    // A plain search entity is acted on only in batch mode. handled is then always
                    // true, so the dialog is not closed here; the non-batch case falls through and
                    // the dialog closes.
                    if (object instanceof SearchResultEntity) {
                        SearchResultEntity resultEntity = (SearchResultEntity) object;
                        if (!TextUtils.isEmpty(resultEntity.getDuration()) && !LinkApplication.getApplication().isPro()) {
                            if (TimeLimitMoreThan60.isGreaterThan60Minutes(resultEntity.getDuration())) {
                                initUpgradeProDialog();
                                return;
                            }
                        }
                        if (isBatch){
                            if (formatNote == null) {
                                CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                                return;
                            }
                            if (formatNote instanceof OriginDownloadData.DataBean.VideosBean) {
                                OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) formatNote;
                                bean.getFormatNote();
                                bean.getUrl();
                            } else {
                                if (formatNote instanceof OriginDownloadData.DataBean.AudiosBean) {
                                    OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) formatNote;
                                    audiosBean.getFormatNote();
                                    audiosBean.getUrl();
                                }
                            }

                            String JsonVal = LinkConfig.getDownloadJson(resultEntity.getUrl(), resultEntity.getFileName()
                                    , resultEntity.getDuration(), resultEntity.getThumbnail(), formatNote, (String) callbackId, (String) resultItem);
                            if (!downloadLimit(JsonVal,resultEntity.getUrl(),false)) {
                                parabolaView.startParabola(getActivity(), animLayout, downloadLayout, 600);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<>(20005, JsonVal));
                                    }
                                }, 400);
                            }
                            handled = true;
                        }
                    }
                }

                if (!handled) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 800);
                }
            }
        });
        singleDownloadDialog.setListener(this);
        // Remembers the picked row so event 40002 can replay it, then forwards it while the dialog
        // is open.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object obj = adapter.getData().get(position);
                selectPosition = position;
                selectObj = obj;
                setSelectData(position, obj);
            }
        });
    }

    /**
     * Returns true when nothing was queued (no format, no audio, or the download limit) and false
     * once the JSON is scheduled as event 20007. A search entity is requested as music at the
     * default quality. An audio or video bean yields a new entity titled with the custom name (or
     * the info title when that is empty), whose download location is set to the callbackId
     * argument, and the bean's format note is the quality.
     */
    public boolean batchDownload(View view,Object formatNote,OriginDownloadData originDownloadData,String callbackId,ParabolaView parabolaView,ViewGroup downloadLayout,ViewGroup animLayout,String customName) {
        if (formatNote == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }

        String JsonVal = null;

        if (formatNote instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) formatNote;
            if (!entity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }

            List<SearchResultEntity> list = new ArrayList<>();
            list.add(entity);
            entity.getUrl();

            String defaultQuality = LinkApplication.getApplication().getDefaultQuality();
            JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "music", defaultQuality);

        } else {
            if (formatNote instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) formatNote;
                OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
                List<SearchResultEntity> list = new ArrayList<>();
                if (TextUtils.isEmpty(customName)) {
                    SearchResultEntity item = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    item.setDownloadLocation(callbackId);
                    list.add(item);
                } else {
                    SearchResultEntity item = new SearchResultEntity(customName, infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    item.setDownloadLocation(callbackId);
                    list.add(item);
                }
                JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "music", audiosBean.getFormatNote());
            } else if (formatNote instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) formatNote;
                OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
                List<SearchResultEntity> list = new ArrayList<>();
                if (TextUtils.isEmpty(customName)) {
                    SearchResultEntity item = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    item.setDownloadLocation(callbackId);
                    list.add(item);
                } else {
                    SearchResultEntity item = new SearchResultEntity(customName, infoBean.getThumbnail(), originDownloadData.getSourceUrl(), infoBean.getDuration());
                    item.setDownloadLocation(callbackId);
                    list.add(item);
                }
                JsonVal = LinkConfig.getBatchDownloadJson(getContext(), list, "video", videosBean.getFormatNote());
            }
        }

        // Always reads the source URL from originDownloadData, so the caller must pass it even
        // when formatNote is a search entity.
        if (!downloadLimit(JsonVal, originDownloadData.getSourceUrl(),true)){
            // Without a dialog layout, the animation flies to the title's download icon over 600
            // ms; otherwise it runs inside the dialog over 400 ms.
            if (downloadLayout==null)
                parabolaView.startParabola(getActivity(),parabolaView.createAnimLayout(getActivity()),mBatchAnim.getDownload(),600);
            else
                parabolaView.startParabola(getActivity(), animLayout, downloadLayout, 400);
            String finalBatchDownload = JsonVal;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean firstUpdateData = scrolling;
                    EventBusManager.sendEvent(new EventBase<>(20007, finalBatchDownload));
                }
            },400);
            return false;
        }
        return true;
    }

    /**
     * Forwards a picked row to the open dialog. Position 0 and below, null data, or a closed
     * dialog are ignored.
     */
    public void setSelectData(int position, Object data) {
        if (position <= 0)
            return;

        if (data == null)
            return;

        if (!singleDownloadDialog.isShowing()) return;

        singleDownloadDialog.selectData(position, data);
    }

    /**
     * Binds with BIND_AUTO_CREATE. mPlayerService stays null until onServiceConnected runs, and
     * the play methods above depend on it. On connect the fragment registers for play changes and
     * gives the service to the title view.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) iBinder;
                mPlayerService = binder.getService();
                mPlayerService.setListener(ChannelCommonFragment.this);
                mBatchAnim.initPlayer(mPlayerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mPlayerService.removeListener(ChannelCommonFragment.this);
                mPlayerService = null;
            }
        };
        if (getActivity()!=null)
            getActivity().bindService(new Intent(getContext(), PlayerServicePlus.class)
                    , mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

     /**
      * Accepts only the reply to the newest request. Non-TikTok replies are also dropped once
      * mSearchContent has moved on from the sent URL.
      */
     @Override
    public void onSearchResponse(int callbackId, int status, String result) {

        if (mSearchCallbackId != callbackId )
            return;

         if (!StringUtil.isPlatform(mSearchUrl, "tiktok")&& !mSearchUrl.equals(mSearchContent))
             return;

        L.e(getClass().getSimpleName() + "-->onSearchResponse", result + "");
         /*set ads view*/
        if (!LinkApplication.getApplication().isPro()&&!isLoadAdDate) {
              // Non-pro users request adverts on every accepted reply until showData marks data as
              // loaded.
              mAdvPresenter.getAdvertisements(getContext(), BannerEntity.class);
         }

        // Stamped onto the single-URL result if this reply holds a single item.
        singleUrlCallbackId = callbackId;

        showData(result);
        // Reset again after showData, which also resets it on its own paths.
        loadMore = false;
     }

    /**
     * Parses a reply of the form {"code":{...},"data":...}. The error checks run first and several
     * return early, so their order decides which screen is shown. The data branch either builds
     * one result (data has "info") or adds a page of results.
     */
    private void showData(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("code")) {
                JSONObject code = obj.getJSONObject("code");
                String error = code.optString("error");

                // Set on every reply that has a code object, so it reflects only the latest reply.
                if (!TextUtils.isEmpty(error)&&error.contains("10003")) {
                    isPrivateLogin = true;
                } else {
                    isPrivateLogin = false;
                }

                if (error.equalsIgnoreCase("20002")) {//script error
                    showNoDataScriptError();
                    return;
                }

                // The no-data error ends the search only for a first page. During paging it falls
                // through to the data handling below.
                if (error.equalsIgnoreCase("10002")) {//search no data
                    if (!loadMore) {
                        loadMore = false;
                        isLoadAdDate = false;
                        showNoData(false);
                        return;
                    }
                }

                // Shows the login frame right away. The login button is wired only when a
                // redirect_url comes with a YouTube or TikTok URL; otherwise the later checks and
                // the data branch still run.
                if (error.contains("10003")) {//permission
                    flChannelContent.setVisibility(View.GONE);
                    flChannelYoutubeTip.setVisibility(View.GONE);
                    flChannelYoutubeLogin.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    if (code.has("redirect_url") && (StringUtil.isPlatform(mSearchContent, "youtube.com")
                            || StringUtil.isPlatform(mSearchContent, "youtu.be") || StringUtil.isPlatform(mSearchContent, "tiktok.com"))) {
                        String youRedirectUrl = code.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Zero animations mean jumpWithArgs keeps the default activity
                                // transition.
                                jumpWithArgs(IntentHelper.dispatch(getActivity(), DiscoverActivity.class).putExtra("url_extra", youRedirectUrl).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
                            }
                        });
                        return;
                    }
                }

                // Shows the server's message as a toast and leaves the current screen as it is.
                if (error.equalsIgnoreCase("10006")) {
                    String msg = code.optString("msg");
                    CustomToast.showToast(getContext(), msg, R.drawable.ic_toast_success);
                    return;
                }

                // Shows the tip frame in place of the content.
                if (error.equalsIgnoreCase("10005")){
                    flChannelContent.setVisibility(View.GONE);
                    flChannelYoutubeTip.setVisibility(View.VISIBLE);
                    flChannelYoutubeLogin.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    return;
                }

                // Both channel service errors show the no-data screen with service-specific texts.
                if (error.equalsIgnoreCase("30005") || error.equalsIgnoreCase("30007")) {//channel service error
                    showNoData(true);
                    return;
                }
            }

            if (obj.has("data")) {
                // From here on onResume no longer re-searches.
                isLoadData = true;
                String data = obj.getString("data");
                // Only the first data reply after a fresh search wipes the old list; later pages
                // append.
                if (clear) {//clear old data
                    clearData();
                    clear = false;
                }

                JSONObject jo = obj.getJSONObject("data");
                isLoadAdDate = true;

                // A reply for a single item. The type-2 entry is removed and a type-3 entry is
                // made sure of at index 0. The item is built from the DataBean, with its URL taken
                // from code.source_url, then added to both lists and loaded straight into the
                // download dialog.
                if (jo.has("info")) {
                    // Called before the item is added, so setBatch sees the list size without it.
                    showDataComplete();

                    int index = searchResultAdapter.getIndex(2);
                    if (index != -1) {
                        mList.remove(index);
                    }

                    if (searchResultAdapter.getIndex(3) == -1)
                        mList.add(0, new BaseMultiEntity(3));

                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);

                    // Requires a code object. Without one the exception goes to the catch below.
                    JSONObject object = obj.getJSONObject("code");
                    String sourceUrl = object.optString("source_url");
                    singleOriginDownloadData = new OriginDownloadData();

                    OriginDownloadData.DataBean bean = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(data, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(bean);
                    singleOriginDownloadData.setSourceUrl(sourceUrl);

                    mSingleSearchResultEntity.setTitle(bean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(bean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(bean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(bean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(sourceUrl);
                    mSingleSearchResultEntity.setViewCount(bean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(bean.getInfo().getPublishedAt());
                    mSingleSearchResultEntity.setAudioExist((bean.getAudios()!=null&&bean.getAudios().size()>0));
                    mSingleSearchResultEntity.setVideoExist(bean.getVideos()!=null&&bean.getVideos().size()>0);
                    mSingleSearchResultEntity.setItemType(1);
                    setSearchResultFileId(mSingleSearchResultEntity);

                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    index = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(index);

                    // The third argument is false here, as at the other ready-data loads; the
                    // pending-parse path uses showLoading with true.
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData,false);//single data show it now
                } else {
                    // A list reply drops any single-item result from an earlier reply.
                    mSingleSearchResultEntity = null;///clear old mSingleSearchResultEntity
                    singleOriginDownloadData = null;

                    searchResults = (SearchResults) GsonUtils.jsonToObject(data, SearchResults.class);
                    int index = searchResultAdapter.getIndex(2);
                    if (index != -1)
                        mList.remove(index);

                    // An empty page shows the no-data screen only when nothing is listed yet.
                    // Otherwise the removal of the type-2 entry is just refreshed, which ends
                    // paging.
                    if (searchResults == null || searchResults.getItems() == null || searchResults.getItems().isEmpty()) {
                        if (searchResultAdapter.getData().isEmpty()) {//show no data
                            showNoData(false);
                        } else {
                            searchResultAdapter.notifyDataSetChanged();
                        }

                        return;
                    }

                    // The channel header goes to the parent when one is present.
                    if (searchResults.getHeader()!=null&&listener!=null)
                        listener.OnChannelHeaderData(searchResults.getHeader());

                    if (searchResultAdapter.getIndex(3) == -1)
                        mList.add(0, new BaseMultiEntity(3));

                    // The page-level audio and video flags are copied onto every item, since the
                    // reply carries them once per page.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    setSearchResultType(searchResults.getItems(), 1);
                    // Items already in the library get their file id so play actions reuse it.
                    setSearchResultFileId(searchResults.getItems());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    loadMoreUrl = searchResults.getNextPage();//for Batch download

                    // The fit list is replaced only when the reply carries a non-empty one;
                    // otherwise the previous list stays.
                    if (searchResults.getFit()!=null&&searchResults.getFit().size()>0){
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }

                    // Adds one type-2 entry when the page reports any way forward. Example: page 1
                    // with is_next_page true moves currentPage from 1 to 2 and appends the entry;
                    // loadMore removes nothing itself, and the next reply removes it at the top of
                    // this branch.
                    if (mList.get(mList.size() - 1).getItemType() != 2
                            && (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage()))) {
                        currentPage++;
                        mList.add(new BaseMultiEntity(2));
                    }
                    index = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(index);

                    // Batch mode turns on only with more than two entries. The type-3 entry, one
                    // result and the type-2 entry make 3, so it is on; the type-3 entry and one
                    // result make 2, so it is off.
                    showDataComplete();

                }
            }

            // cate_id 2 marks every item of the current page as a special search; any other value
            // clears the mark.
            if (obj.has("code")) {
                JSONObject jo = obj.getJSONObject("code");
                if (jo.has("cate_id")) {
                    int categoryId = jo.optInt("cate_id");
                    setSpecialSearch(searchResults.getItems(), categoryId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mList.isEmpty()) {
                showNoData(false);
            } else {
                searchResultAdapter.searchMore(false);

            }
        }
        loadMore = false;
    }

    /**
     * Only a reply with error "00000" and String data is used. The list changes are posted to the
     * main looper so they run with the adapter on the UI thread. Each "home_banner_ads" banner
     * becomes a type-4 entry at index 3 when the list has at least 4 entries, is appended to a
     * shorter non-empty list, and is dropped when the list is empty.
     */
    @Override
    public void onAdvResponse(Object o) {
        ResponseBean responseBean = (ResponseBean) o;
        try {
            if (responseBean.getCode().getError().equals("00000") && responseBean.getData() instanceof String) {
                new Handler(Looper.getMainLooper()).post(()->{
                    String string = (String) responseBean.getData();
                    Log.d("search_result_view", "onAdvResponse: " + string);
                    List<BannerEntity> bannerData = LinkConfig.getBannerData(string);
                    if (bannerData != null && bannerData.size() > 0) {
                        for (int i = 0; i < bannerData.size(); i++) {
                            BannerEntity bannerEntity = bannerData.get(i);
                            if (bannerEntity.getBroadcastRect() != null && bannerEntity.getBroadcastRect().getBar().equals("home_banner_ads")) {
                                bannerEntity.setItemType(4);
                                if (mList.size() >= 4) {
                                    mList.add(3, bannerEntity);
                                } else if (mList.size() > 0) {
                                    mList.add(bannerEntity);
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

    /**
     * The transition is overridden only when both animation ids are non-zero.
     */
    public void jumpWithArgs(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        if (getActivity() != null && enterAnim != 0 && exitAnim != 0) {
            getActivity().overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /*DB Data*/
    private void setSearchResultFileId(List<SearchResultEntity> searchResultList) {
        List<DataBaseManager.LibraryItem> libraryList = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        for (SearchResultEntity resultEntity : searchResultList) {
            String sourceUrl = LibraryFileItem.getMediaSource(resultEntity.getUrl(), false);
            for (DataBaseManager.LibraryItem item : libraryList) {
                if (sourceUrl.equals(LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false))) {
                    if (resultEntity.getFileId() <= 0)
                        resultEntity.setFileId(item.mFileId);
                }
            }
        }
    }

    /**
     * Same match for one entity; the loop stops as soon as the entity has an id.
     */
    private void setSearchResultFileId(SearchResultEntity searchResultEntity) {
        List<DataBaseManager.LibraryItem> libraryList = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        String sourceUrl = LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), false);
        for (DataBaseManager.LibraryItem item : libraryList) {
            if (sourceUrl.equals(LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false))) {
                if (searchResultEntity.getFileId() > 0)
                    break;
                searchResultEntity.setFileId(item.mFileId);
            }
        }
    }

    /**
     * Writes the same audio and video flags onto every item of the list.
     */
    public void setExists(List<SearchResultEntity> list, boolean audioExists, boolean videoExists) {
        for (SearchResultEntity resultEntity : list) {
            resultEntity.setAudioExist(audioExists);
            resultEntity.setVideoExist(videoExists);
        }
    }

    public void setSpecialSearch(List<SearchResultEntity> list, int type) {
        for (SearchResultEntity resultEntity : list) {
            resultEntity.setSpecialSearch(type == 2);
        }
    }

    private void setSearchResultType(List<SearchResultEntity> list, int type) {
        for (SearchResultEntity resultEntity : list) {
            resultEntity.setItemType(type);
        }
    }

    /*not data*/
    private void showNoData(boolean serviceError) {
        if (onChannelNODataListener!=null&&mFragmentType==0){
            onChannelNODataListener.OnChannelNOData();
        }
        if (onChannelBatchUrlListener!=null)
            onChannelBatchUrlListener.OnChannelBatchUrl(mFragmentType,loadMoreUrl,batchDownloadList);

        flChannelContent.setVisibility(View.VISIBLE);
        flChannelYoutubeTip.setVisibility(View.GONE);
        flChannelYoutubeLogin.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();

        if (mSearchKeyword.contains("tiktok.com")){
            if (serviceError){
                switch (mFragmentType){
                    default:
                    case 0:
                        loadingView.showFirstTip(getResources().getString(R.string.user_published_videos));
                        loadingView.showSecondTip("");
                        break;
                    case 1:
                        loadingView.showFirstTip(getResources().getString(R.string.liked_private_empty));
                        loadingView.showSecondTip("");
                        break;
                    case 2:
                        loadingView.showFirstTip(getResources().getString(R.string.no_access_content_download));
                        loadingView.showSecondTip(getResources().getString(R.string.download_yourown_favorites));
                        break;
                }
            }else {
                loadingView.showFirstTip(getResources().getString(R.string.user_published_videos));
                loadingView.showSecondTip("");
            }
        }else {
            loadingView.showFirstTip(getResources().getString(R.string.channel_no_videos));
            loadingView.showSecondTip("");//channel no data
        }

        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    /**
     * Shows "no results" with a help link. The underlined, clickable span covers the final 11
     * characters of the resource text, so the linked words depend on how that string ends.
     */
    private void showNoDataScriptError() {
        flChannelContent.setVisibility(View.VISIBLE);
        flChannelYoutubeTip.setVisibility(View.GONE);
        flChannelYoutubeLogin.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));

        String getHtmlString = getResources().getString(R.string.try_different_keywords);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(@NonNull View widget) {
                IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
            }
        };

        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(cs, getHtmlString, getHtmlString.length() - 11, getHtmlString.length()));//Script Error

        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    /**
     * Hands the batch list and next-page link to the parent, shows the content, and stops the
     * paging spinner.
     */
    private void showDataComplete() {
        if (onChannelBatchUrlListener!=null)
            onChannelBatchUrlListener.OnChannelBatchUrl(mFragmentType,loadMoreUrl,batchDownloadList);

        flChannelContent.setVisibility(View.VISIBLE);
        flChannelYoutubeTip.setVisibility(View.GONE);
        flChannelYoutubeLogin.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        searchResultAdapter.setBatch(mList.size() > 2);
        searchResultAdapter.searchMore(false);
    }

    /**
     * Also scrolls back to the top so the new first page starts at row 0.
     */
    public void clearData() {
        mList.clear();
        batchDownloadList.clear();
        recyclerView.scrollToPosition(0);
    }

    /*video preview*/

    @Override
    public void onParseRemoteResponse(int callbackId, int status, String result) {
        // Nothing is handled until a parse has been issued. The reply is then matched to a listed
        // entity by callback id, and replies for entities no longer in the list are dropped.
        if (mParseCallbackId == -1)
            return;

        SearchResultEntity itemByCallbackId = getByCallBackId(callbackId);
        if (itemByCallbackId == null)
            return;

        L.e("SRAN-->onParseRemoteResponse", result + "");

        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("code")) {
                JSONObject code = obj.getJSONObject("code");
                String error = code.optString("error");
                String redirectUrl = code.optString("redirect_url");
                // Remembers the script error for the retry tap. The dialog shows it only while
                // closed and while the activity is alive.
                if (error.equalsIgnoreCase("20002")) {//script error
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing()&&getActivity()!=null&&!getActivity().isFinishing())
                        singleDownloadDialog.showScriptError();
                    return;
                }
                // The login page opens only for preview parses that came with a redirect URL. It
                // starts from the application context, hence the NEW_TASK flag.
                if (error.contains("10003") && isSearchPreview && !TextUtils.isEmpty(redirectUrl)) {//privilege
                    DataTrace.dataTrace(getContext(), "url_user_login", null);
                    Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
                    intent.putExtra("url_extra", redirectUrl);
                    intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    LinkApplication.getApplication().startActivity(intent);
                }
            }

            // Only a reply whose code.error is "0000" is cached and used.
            OriginDownloadData originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(result, OriginDownloadData.class);
            if (originDownloadData.getCode() == null || !"0000".equals(originDownloadData.getCode().getError())) {
                return;
            }
            // Cached on the entity, so later download or preview taps skip the parse; see the
            // callback-id checks in initAdapter.
            itemByCallbackId.setDownloadData(originDownloadData);
            originDownloadData.setSourceUrl(itemByCallbackId.getUrl());

            // Reply to the pending preview parse. With no default video, the default audio URL
            // plays instead. If neither exists, getUrl throws, and the catch below marks the
            // preview failed.
            if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.getParseId() == callbackId) {
                boolean isAudioUrl = false;
                String videoUrl,audioUrl = "";
                originDownloadData.getData().setDefaultVideo();
                originDownloadData.getData().setDefaultAudio();
                if (originDownloadData.getData().getDefaultVideo() == null) {
                    audioUrl = originDownloadData.getData().getDefaultAudio().getUrl();
                    videoUrl = audioUrl;
                    isAudioUrl = true;
                } else {
                    videoUrl = originDownloadData.getData().getDefaultVideo().getUrl();
                }

                searchResultAdapter.setVideoInfo(videoUrl, originDownloadData.getData().getInfo().getTitle(),originDownloadData.getData().getInfo().getThumbnail(), isAudioUrl);
                if (getActivity()!=null)
                    getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS", videoUrl + "," + originDownloadData.getData().getInfo().getTitle() + ","+originDownloadData.getData().getInfo().getThumbnail()+","+isAudioUrl));

                setVideoInfo = true;
                // Resetting the adapter's parse id tells onFailedClickListener and the catch that
                // no preview parse is pending.
                searchResultAdapter.setParseId(-1);
                return;
            }

            // Otherwise the open download dialog is filled, if it is waiting for this id.
            if (singleDownloadDialog.isShowing()&&singleDownloadDialog.getCallbackId() == callbackId){
                singleDownloadDialog.loadData(itemByCallbackId, originDownloadData,false);//set data to dialog
            }
        } catch (Exception e) {
            // A failure while a preview parse is pending shows the load error on the preview's own
            // loading view.
            e.printStackTrace();
            if (searchResultAdapter.getParseId() != -1) {
                if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
                    searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                    searchResultAdapter.getLoadingView().showFailed();
                }
            }
        }
    }

    /**
     * While the download dialog is open, a new download folder is written to the entity tied to
     * the dialog's callback id and to the dialog itself.
     */
    @Override
    public void onResetLocation(String path, boolean isSDcard) {
        if (!singleDownloadDialog.isShowing())
            return;

        SearchResultEntity resultEntity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (resultEntity != null)
            resultEntity.setDownloadLocation(path);
        singleDownloadDialog.resetDownloadPath(path);
    }

    /**
     * Linear scan of the adapter data. -1 never matches, and the first entity carrying the id is
     * returned.
     */
    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1)
            return null;

        for (BaseMultiEntity entity : searchResultAdapter.getData()) {
            if (entity instanceof SearchResultEntity) {
                SearchResultEntity result = (SearchResultEntity) entity;
                if (result.getCallbackId() == callbackId)
                    return result;
            }
        }
        return null;
    }

    /**
     * One retry handler for three failure places. A pending preview parse is sent again for
     * mCurParseEntity. With the download dialog open, only a parse script error acts, opening the
     * fix-script dialog. With it closed, a search script error opens that dialog, and anything
     * else re-runs the full search, clearing the list.
     */
    @Override
    public void onFailedClickListener() {
        if (searchResultAdapter.getParseId() != -1) {
            if (searchResultAdapter.isVideoShow()) {
                if (searchResultAdapter.getLoadingView() != null){
                    if (mCurParseEntity!=null){
                        searchResultAdapter.getLoadingView().showLoading();
                        mParseCallbackId = parse(mCurParseEntity.getUrl());
                        mCurParseEntity.setCallbackId(mParseCallbackId);
                        searchResultAdapter.setParseId(mParseCallbackId);
                    }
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
                initAndSearch(mSearchKeyword, true);
            }
        }
    }

    private SearchResultEntity mCurParseEntity;

    /**
     * Both submit and cancel are empty, so the dialog runs on its own once startFixScript is
     * called.
     */
    private void initFixScriptDialog() {
        mFixScriptDialog = new FixScriptDialog(getActivity());
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... obj) {

            }
        });
    }

    /**
     * Starts the fix only if the dialog is not already showing.
     */
    private void showFixScriptDialog() {
        if (!mFixScriptDialog.isShowing())
            mFixScriptDialog.startFixScript();
    }

    /**
     * Called by DataBaseManager after addToPlaylist with this fragment as listener. The row is
     * turned into a MusicItem, including the live flag, and handed to the player service, and both
     * the mini player and the list are refreshed.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem playlistItem, boolean play) {
        MusicContent.MusicItem item = new MusicContent.MusicItem(playlistItem.mPlaylistId, playlistItem.mFileId,
                playlistItem.mCoverUrl, playlistItem.mShowname, "", playlistItem.mDuration,
                playlistItem.getAbsolutePath(), playlistItem.mSourceUrl, playlistItem.mVideoUrl, playlistItem.mMediaUrl,
                playlistItem.mMediaLocation, playlistItem.mFormat, playlistItem.mState,playlistItem.mDate,playlistItem.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(item));
        mPlayerService.addMusic(item, play);
        MidLayoutViewPlus.Instance().refreshStatus(mPlayerService);
        notifySearchResultAdapter();
    }

    /**
     * Queues the row to play next in the service's play list. This MusicItem is built without the
     * live flag.
     */
    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem playlistItem) {
        MusicContent.MusicItem item = new MusicContent.MusicItem(playlistItem.mPlaylistId, playlistItem.mFileId,
                playlistItem.mCoverUrl, playlistItem.mShowname, "", playlistItem.mDuration,
                playlistItem.getAbsolutePath(), playlistItem.mSourceUrl, playlistItem.mVideoUrl, playlistItem.mMediaUrl,
                playlistItem.mMediaLocation, playlistItem.mFormat, playlistItem.mState,playlistItem.mDate);
        mPlayerService.getPlayList().addToNextPlay(item);
        notifySearchResultAdapter();
    }

    /**
     * Replaces the whole play list. With at least one track, the first is played on the UI thread
     * and the player screen opens; an empty list only clears the play list.
     */
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> playlist) {
        List<MusicContent.MusicItem> list = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : playlist) {
            MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl,
                    item.mShowname, "", item.mDuration, item.getAbsolutePath(),item.mSourceUrl,
                    item.mVideoUrl,item.mMediaUrl,item.mMediaLocation,item.mFormat,item.mState,item.mDate);
            list.add(musicItem);
        }
        MusicPlayerList.getPlayer().setPlayList(list);
        if (list.size() > 0&&getActivity()!=null) {//jump to player
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(list.get(0).getFileId());
                    notifySearchResultAdapter();//searchResult play icon
                    IntentHelper.showMusicPlayer(getActivity());
                    DataTrace.dataTrace(getContext(), "search_result_play_all", null);
                    postDelayToast();
                }
            });
        }
    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean isRemoveAll) {

    }

    @Override
    public void onPlaylistMultiRemove(List filesIds) {

    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> playlist, int position) {

    }

    /**
     * runOnUiThread makes the refresh safe to call from database or service callbacks on other
     * threads.
     */
    private void notifySearchResultAdapter() {
        if (getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResultAdapter.notifyDataSetChanged();
                }
            });
    }

    /**
     * Refreshes the title view's play state only while the activity is still alive.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object data, int position) {
        //play icon
        if (getActivity() != null && !getActivity().isFinishing())
            mBatchAnim.refreshPlayState(mPlayerService, false);
    }

    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity entity = (SearchResultEntity) mList.get(i);
                if (entity.getFileId()>0&&entity.getFileId() == fileId)
                    return i;
            }
        }
        return -1;
    }

    private void notifySearchResultAdapterItem(int position) {
        if (getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResultAdapter.notifyItemChanged(position);
                }
            });
    }

    /**
     * Runs on the main thread. 8001 seeks the inline preview to the int in the event; 8002 notes
     * that the user closed the floating player; 10003 and 10004 refresh or clear the title view's
     * player; 40002 replays the last dialog selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        switch (eventBase.getCode()) {
            case 8001:
                if (searchResultAdapter.isVideoShow()) {
                    int data = (int) eventBase.getData();
                    searchResultAdapter.seekTo(data);
                }
                break;

            case 8002:
                floatShow = false;
                closeByUser = true;
                break;

            case 10003:
                mBatchAnim.refreshPlayState(mPlayerService, false);
                break;

            case 40002:
                setSelectData(selectPosition,selectObj);
                break;

            case 10004:
                mBatchAnim.clearPlay(true);
                break;
            default:
                break;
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

    /**
     * Undoes the EventBus registration from onViewCreated. The service is unbound only if it had
     * connected, so a connection still pending here is left bound.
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
    public void onParabolaEnd() {

    }

    @Override
    public void onClearAllPlayMusic() {

    }

    /**
     * Closes the floating player when the fragment goes away, if the inline preview was showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeFloatPlayer();//close preview
    }

    /**
     * Receives the channel header from a list reply, when the reply has one.
     */
    public interface OnChannelHeaderDataListener{
        void OnChannelHeaderData(SearchResults.HeaderBean header);
    }

    /**
     * Called when tab type 0 shows its no-data screen.
     */
    public interface OnChannelNODataListener{
        void OnChannelNOData();
    }

    /**
     * Receives the tab type, the last next-page link and the fragment's own batchDownloadList
     * object, which a later clearData empties.
     */
    public interface OnChannelBatchUrlListener{//batch download
        void OnChannelBatchUrl(int type,String nextPage,List<SearchResultEntity> mList);
    }
}
