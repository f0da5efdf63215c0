/*
 * Loads and shows one tab of a channel's results (videos, shorts or streams, picked by the
 * fragment type) and lets the user preview, play, queue and download each entry. onResume calls
 * autoSearch, which turns the channel link into a tab URL in initAndSearch; startSearch then sends
 * it through LinkMobileUtil. The answer comes back in onSearchResponse and is accepted only for
 * the newest request id, after which showData fills mList and the adapter. Previews and the
 * download dialog ask for a parse, and onParseRemoteResponse routes its result to the list entity
 * that holds the same callback id. Scrolling drives paging through loadMore and shows or hides the
 * floating player by broadcast; EventBus and player-service callbacks update the title view and
 * the player.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.TimeLimitProDialog;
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
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.TimeLimitMoreThan60;
import com.belritra.okmusi.utils.YouTubeChannelPlaylistUtil;
import com.belritra.okmusi.view.browser.WebLoginDiscoverActivity;
import com.belritra.okmusi.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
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

public class ChannelVideoFragment extends Fragment implements OnSearchListener, OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, ParabolaView.ParabolaStateListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener {
    private RecyclerView recyclerView;
    private SearchResultAdapter_New searchResultAdapter;
    private String mSearchContent;
    /**
     * Id of the newest parse request, stamped on the entity being parsed. onParseRemoteResponse
     * ignores every answer while this is still -1, that is, before the first parse.
     */
    private int mParseCallbackId = -1;
    /**
     * Id of the newest search request. Search answers carrying any other id are dropped, so a slow
     * earlier page can never overwrite a later one.
     */
    private int mSearchCallbackId = -1;
    /**
     * Copied from each accepted search answer and stamped on the single-item entity built from a
     * response that has an info block, so its download dialog is tagged with that id.
     */
    private int singleUrlCallbackId = -1;//单条url
    /**
     * True once the inline preview has a media URL; the scroll listener requires it before it
     * shows the floating player.
     */
    private boolean setVideoInfo;
    /**
     * True when a parse was started by the inline preview and false when it was started by the
     * download button; onParseRemoteResponse opens the login screen on a redirect only in the
     * first case.
     */
    private boolean isSearchPreview = true;
    private boolean isPrivateLogin = false;
    private boolean isLoadAdDate = false;
    private String mSearchUrl = "";
    /**
     * Set once any response with a data block arrives. Until then every onResume searches again,
     * which is how a failed first load is retried after the user leaves and returns.
     */
    private boolean isLoadData = false;
    /**
     * True between onPause and onResume; loadMore returns at once in that state, so the delayed
     * page requests posted by the scroll listener do nothing while the fragment is paused.
     */
    private boolean isSearchDestroyed = false;
    private boolean parseScriptError = false;
    private boolean searchScriptError = false;
    /**
     * True while a next-page request is in flight. It keeps loadMore from sending the same page
     * twice and is cleared at the end of showData, in its catch branch, or when startSearch or
     * loadMore cannot build a request.
     */
    private boolean loadMore;
    private LoadingView loadingView;
    private String keyWord;
    private SearchResults searchResults;
    /**
     * List given to the adapter in initAdapter; showData adds and removes the header (type 3),
     * result (type 1) and next-page (type 2) entries here.
     */
    private List<BaseMultiEntity> mList;
    /**
     * Holds the fit list of the latest response that carried a non-empty one; an empty or missing
     * list leaves the previous contents in place.
     */
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
    private SingleDownloadDialog singleDownloadDialog;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    private AtomicInteger integer;
    private PlayerServicePlus mPlayerService;
    private ServiceConnection mPlayerServiceConnection;
    protected FixScriptDialog mFixScriptDialog;
    private RelativeLayout rlParent;
    /**
     * Position and object of the last row clicked in the download dialog, kept so event 40002 can
     * apply the same choice again through setSelectData.
     */
    private int selectPosition;
    private Object selectObj;
    /**
     * Title view passed in by the host. Its download view is the target of the fly-to-download
     * animation, and it shows the player state.
     */
    private SearchWebTitleView mBatchAnim;
    private String mSearchKeyword;
    /**
     * Applies to the first startSearch only, because that call clears it whether or not the marker
     * was added.
     */
    private boolean mBelriTraList;
    /**
     * Cached result of a response that describes a single item (it carries an info block); the
     * download button reuses it instead of parsing again. Both fields are cleared when a list
     * response arrives.
     */
    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;

    private TimeLimitProDialog upgradeProDialog;
    /**
     * Starts at 1 and goes up by one each time a page reports more results; getMoreUrl uses it as
     * the page parameter of keyword searches.
     */
    private int currentPage = 1;

    /**
     * Entity of the most recent inline preview, parsed again when the user taps retry on a failed
     * preview.
     */
    private SearchResultEntity mCurParseEntity;
    /**
     * Picks the URL suffix in initAndSearch: 0 appends videos, 1 shorts, 2 streams; any other
     * value leaves the link unchanged.
     */
    private final int mFragmentType;
    /**
     * Running total of vertical scroll offsets, reset to 0 on each new search.
     */
    private int mScrollHeight = 0;
    private boolean scrolling;
    /**
     * When true the next data response empties mList before adding rows. Set by initAndSearch and
     * cleared right after the clear, so later pages are appended.
     */
    private boolean clear;
    //是否显示悬浮播放
    private boolean floatShow;
    /**
     * Set by event 8002. It stops the floating player from coming back until the preview row
     * scrolls into range again.
     */
    private boolean closeByUser;
    /**
     * Cleared when parsing for the preview fails or when the adapter reports that the video could
     * not be shown; the floating player is shown only while this is true.
     */
    private boolean isVideoShowLoadSuccess = true;


    /**
     * keyWord is the channel link searched on the first resume, msearchWebTitleView receives
     * animations and play state, mBelriTraList asks for the list marker on the first request, and
     * fragmentType picks the tab suffix.
     */
    public ChannelVideoFragment(String keyWord, SearchWebTitleView msearchWebTitleView, boolean mBelriTraList, int fragmentType) {
        this.mSearchKeyword = keyWord;
        this.mBatchAnim = msearchWebTitleView;
        this.mBelriTraList = mBelriTraList;
        this.mFragmentType = fragmentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all wiring happens in onViewCreated, which runs afterwards.
        View view = inflater.inflate(R.layout.fragment_common, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Searches only while nothing has loaded yet, so coming back to the tab keeps the existing
        // list and scroll position.
        if (!isLoadData) {
            autoSearch();
        }
        // Cleared after the search call, so paging through loadMore works again from here on.
        isSearchDestroyed = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks loadMore until the next onResume.
        isSearchDestroyed = true;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView finds recyclerView before initAdapter attaches to it, and
        // initAdapter creates searchResultAdapter before initListener's scroll callback uses it.
        // The dialogs are created here, before onResume sends the first request.
        this.initView(view);
        EventBus.getDefault().register(this); //注册EventBus
        // Search and parse answers arrive through onSearchResponse and onParseRemoteResponse of
        // this fragment.
        LinkMobileUtil.get().setSearchListener(this);
        LinkMobileUtil.get().setParseListener(this);
        initAdapter();
        initListener();
        initBottomDialog();
        initSingleDialog();
        bindPlayerService();
        // Folder changes arrive in onResetLocation, which moves the open download dialog to the
        // new path.
        LocalFolderUpgrade.Instance().setListener(this);
        initFixScriptDialog();

    }

    private void initView(View view) {
        rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
    }

    private void autoSearch() {
        // Sets up the adapter's player and then runs a fresh search with clear true, so the first
        // answer replaces whatever the list held.
        searchResultAdapter.initPlayer();
        initAndSearch(mSearchKeyword, true);
    }


    private void initAndSearch(String keyword, boolean clear) {
        try {
            this.clear = clear;

            // A new search starts from the top, so the scroll total starts again from 0.
            mScrollHeight = 0;

            mSearchContent = keyword;
            this.keyWord = mSearchContent;
            // Keywords containing "tiktok" skip the suffix rewrite; startSearch converts them
            // instead.
            if (!keyword.contains("tiktok")) {
                switch (mFragmentType) {
                    case 0:
                        if (keyword.trim().endsWith("/")) {
                            mSearchContent = keyword.trim().concat("videos");
                        } else if (keyword.trim().endsWith("/videos")) {
                            mSearchContent = keyword.trim();
                        } else if (StringUtil.isYoutube(keyword.trim())) {
                            // Only in this branch is keyword itself replaced, so searchKeyOrUrl
                            // records the cut-down link as the search text rather than the raw
                            // input.
                            keyword = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyword.trim());
                            mSearchContent = keyword.trim().concat("/videos");
                        }

                        break;
                    case 1:
                        if (keyword.trim().endsWith("/")) {
                            mSearchContent = keyword.trim().concat("shorts");
                        } else if (keyword.trim().endsWith("/shorts")) {
                            mSearchContent = keyword.trim();
                        } else if (StringUtil.isYoutube(keyword.trim())) {
                            keyword = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyword.trim());
                            mSearchContent = keyword.trim().concat("/shorts");
                        }
                        break;
                    case 2:
                        if (keyword.trim().endsWith("/")) {
                            mSearchContent = keyword.trim().concat("streams");
                        } else if (keyword.trim().endsWith("/streams")) {
                            mSearchContent = keyword.trim();
                        } else if (StringUtil.isYoutube(keyword.trim())) {
                            keyword = YouTubeChannelPlaylistUtil.interceptChannelLinkUrl(keyword.trim());
                            mSearchContent = keyword.trim().concat("/streams");
                        }
                        break;
                }
            }

            showLoading();
            // Without a network the error screen appears after one second and no request is sent,
            // so isLoadData stays false and the next onResume tries again.
            if (!NetWorkUtils.isNetAvaliable(getContext())) {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                showNetWorkError();
                            }
                        },
                        1000);
                return;
            }
            searchKeyOrUrl(keyword, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // initRetryText runs each time the loader is shown, so the retry label is set up before
        // any failure screen reuses the view.
        loadingView.showLoading();
        loadingView.initRetryText();
    }

    /**
     * Same loading view as the results use; its retry button leads to onFailedClickListener, which
     * searches again.
     */
    protected void showNetWorkError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showFailed();
        loadingView.showFirstTip(getResources().getString(R.string.network_error));
        loadingView.showSecondTip(getResources().getString(R.string.please_check_your_network));
        loadingView.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * text is saved to the "search" records table and url is both traced and searched. With an
     * empty URL nothing is recorded or requested.
     */
    private void searchKeyOrUrl(String text, String url) {
        if (!TextUtils.isEmpty(url)) {
            RecordsDao.getInstance(getContext(), "search").addRecords(text.trim(), "", "", "search");
            searchWord(url.trim());
            startSearch(url);
        }
    }

    /**
     * Sends the trimmed URL as the keyword parameter of the search_word trace event.
     */
    private void searchWord(String word) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", word);
        DataTrace.dataTrace(getContext(), "search_word", map);
    }

    /**
     * Normalises the URL, stores it in both mSearchUrl and mSearchContent, and sends it. The
     * contains checks keep the markers from being appended twice when a paging URL already carries
     * them.
     */
    public void startSearch(final String url) {
        try {
            mSearchUrl = url.trim();
            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }
            if (StringUtil.belriTraSearchNew(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1")) {
                mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
            }
            if (mBelriTraList) {
                if (StringUtil.belriTraSearch(mSearchUrl) && !mSearchUrl.contains("&BelriTraList=1")) {
                    mSearchUrl = mSearchUrl.concat("&BelriTraList=1");
                }
                mBelriTraList = false;
            }
            // onSearchResponse accepts a non-tiktok answer only while mSearchUrl equals
            // mSearchContent, and both hold the final URL from here on.
            mSearchContent = mSearchUrl;
            L.e("startSearch", mSearchUrl + ",");
            // Storing the new id makes any answer to an earlier request fail the id check in
            // onSearchResponse.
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
     * Sends the cookies stored for the URL with the request and returns the callback id that the
     * answer will carry.
     */
    public int search(String url) {
        String cookie = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        int ret = LinkMobileUtil.get().search(url.trim(), cookie);
        L.e("search", ret + ",\t" + url.trim());
        return ret;
    }

    /**
     * Same cookie handling as search, but for parsing a single item; the returned id is what
     * onParseRemoteResponse matches against list entities.
     */
    public int parse(String url) {
        String cookie = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        int ret = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookie);
        L.e("parseUrl", ret + ",\t" + url.trim());
        return ret;
    }

    /**
     * Only result entities react: the URL is traced as url_click and opened in the discover
     * screen; other row types are ignored.
     */
    private void toSite(BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity data = (SearchResultEntity) item;
            Map<String, String> map = new HashMap<>();
            map.put("url", data.getUrl());
            DataTrace.dataTrace(getContext(), "url_click", map);
            IntentHelper.toDiscover(getActivity(), data.getUrl());
        }
    }

    @Override
    public void onSearchResponse(int i, int i1, String response) {
        // Drops answers to any request but the newest one sent by startSearch.
        if (mSearchCallbackId != i) {
            return;
        }
        // For non-tiktok URLs the answer also needs mSearchUrl to still equal mSearchContent;
        // startSearch sets both to the same value, so this fails only when some other path changed
        // mSearchContent after the send.
        if (!StringUtil.isPlatform(mSearchUrl, "tiktok") && !mSearchUrl.equals(mSearchContent)) {
            return;
        }

        L.e(getClass().getSimpleName() + "-->onSearchResponse", "" + response);
        // Kept as the callback id of the single-item entity that showData may build from this
        // answer.
        singleUrlCallbackId = i;

        showData(response);
    }

    /**
     * Handles one search answer in three steps: error codes in the code object, each of which may
     * end the call early; the data block, either a single item (info present) or a page of
     * results; then the cate_id flag. The early returns in the first step skip the loadMore reset
     * at the bottom, so loadMore keeps its value on those paths.
     */
    private void showData(String response) {
        try {
            //获取到最外层的json对象，然后获取其中的code项以及data项 本质是map
            JSONObject object = new JSONObject(response);
            if (object.has("code")) {
                JSONObject jsonObject = object.getJSONObject("code");
                String codeError = jsonObject.optString("error");
                // Recomputed for every answer that has a code object, so a later answer with
                // another code resets it to false.
                if (codeError.equalsIgnoreCase("10003")) {
                    isPrivateLogin = true;
                } else {
                    isPrivateLogin = false;
                }

                // This code shows the empty screen with a help-center link and leaves the list
                // untouched.
                if (codeError.equalsIgnoreCase("20002")) {
                    showNoDataScriptError();
                    return;
                }
                // On a first page this code shows the empty screen; while paging (loadMore true)
                // it falls through to the data handling instead.
                if (codeError.equalsIgnoreCase("10002") && !loadMore) {
                    showNoData();
                    return;
                }

                // With this code the loader is hidden and the method returns without changing the
                // list.
                if (codeError.equalsIgnoreCase("10003")) {
                    loadingView.setVisibility(View.GONE);
                    if (jsonObject.has("redirect_url") && (StringUtil.isPlatform(mSearchContent, "youtube.com") || StringUtil.isPlatform(mSearchContent, "youtu.be"))) {
                        jsonObject.getString("redirect_url");
                    }
                    return;
                }
                // Shows the server's msg text as a toast and stops.
                if (codeError.equalsIgnoreCase("10006")) {
                    CustomToast.showToast(getContext(), jsonObject.optString("msg"), R.drawable.ic_toast_success);
                    return;
                }
                if (codeError.equalsIgnoreCase("10005")) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }

                // These two codes end handling silently, leaving the loader and the list as they
                // are.
                if (codeError.equalsIgnoreCase("30007") || codeError.equalsIgnoreCase("30005")) {
                    return;
                }
            }

            if (object.has("data")) {
                // Any answer with data counts as loaded, so onResume will not search again.
                isLoadData = true;
                String resultData = object.getString("data");
                // The list is emptied only for the first answer after initAndSearch, so pages
                // appended by loadMore keep the rows before them.
                if (clear) {
                    clearData();
                    clear = false;
                }
                JSONObject data = object.getJSONObject("data");
                isLoadAdDate = true;
                // An info block means the URL describes one item rather than a list. The footer
                // row is removed, a header row is placed at position 0 if missing, and one result
                // row is built from info and appended.
                if (data.has("info")) {
                    showDataComplete();
                    int position = searchResultAdapter.getIndex(2);
                    if (position != -1) {
                        mList.remove(position);
                    }
                    if (searchResultAdapter.getIndex(3) == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }

                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);
                    // source_url is read from the code object; an answer with info but no code
                    // object throws here and ends in the catch branch.
                    String url = object.getJSONObject("code").optString("source_url");

                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean dataBean = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(resultData, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(dataBean);
                    singleOriginDownloadData.setSourceUrl(url);

                    mSingleSearchResultEntity.setTitle(dataBean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(dataBean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(dataBean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(dataBean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(url);
                    mSingleSearchResultEntity.setViewCount(dataBean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(dataBean.getInfo().getPublishedAt());
                    // Audio and video availability come from whether the parsed lists are
                    // non-empty; a null list counts as empty.
                    mSingleSearchResultEntity.setAudioExist(dataBean.getAudios() != null && dataBean.getAudios().size() > 0);
                    mSingleSearchResultEntity.setVideoExist(dataBean.getVideos() != null && dataBean.getVideos().size() > 0);
                    mSingleSearchResultEntity.setItemType(1);
                    // Links the row to an existing library record when their media sources match.
                    setSearchResultFileId(mSingleSearchResultEntity);
                    mList.add(mSingleSearchResultEntity);

                    int singleIndex = searchResultAdapter.getIndex(3);
                    // The preview slot is placed at the header's index, which is 0 whenever the
                    // header was just inserted.
                    searchResultAdapter.setVideoIndex(singleIndex);

                    // Fills the download dialog ahead of time, so the download button can show
                    // formats without another parse.
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);

                } else {

                    // A list answer drops the cached single item, so the download button parses
                    // each row again.
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;

                    searchResults = (SearchResults) GsonUtils.jsonToObject(resultData, SearchResults.class);
                    // The footer row is removed first, so a page with no items leaves the list
                    // without one and loadMore stops asking for more.
                    int position = searchResultAdapter.getIndex(2);
                    if (position != -1) {
                        mList.remove(position);
                    }
                    // An empty page shows the empty screen only when nothing is listed yet;
                    // otherwise the list is just refreshed. Example: page 3 returns no items after
                    // 40 rows are shown, so the footer is removed, the adapter refreshes and
                    // paging ends.
                    if (searchResults == null || searchResults.getItems() == null || searchResults.getItems().isEmpty()) {
                        if (searchResultAdapter.getData().isEmpty()) {
                            showNoData();
                        } else {
                            searchResultAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    searchResults.getHeader();
                    if (searchResultAdapter.getIndex(3) == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    // Every item of the page gets the page-level audio and video flags,
                    // overwriting any per-item values.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());

                    setSearchResultType(searchResults.getItems(), 1);

                    setSearchResultFileId(searchResults.getItems());

                    // Rows are appended, so earlier pages stay above the new ones.
                    mList.addAll(searchResults.getItems());

                    if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }

                    // A footer is added only when the last entry is not already a footer and any
                    // of the three next-page signals is present. Example: a first page with a
                    // non-empty nextPageToken raises currentPage from 1 to 2 and appends the
                    // footer that loadMore later checks for.
                    if (mList.get(mList.size() - 1).getItemType() != 2) {
                        if (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage())) {
                            currentPage++;
                            mList.add(new BaseMultiEntity(2));
                        }
                    }

                    int startPosition = searchResultAdapter.getIndex(3);
                    // The preview slot follows the header row, which stays at position 0.
                    searchResultAdapter.setVideoIndex(startPosition);

                    showDataComplete();
                }


            }
            // A cate_id of 2 marks every item of the latest list page as a special search; any
            // other value clears the mark on them.
            if (object.has("code")) {
                JSONObject codeObject = object.getJSONObject("code");
                if (codeObject.has("cate_id")) {
                    int cateId = codeObject.optInt("cate_id");

                    setSpecialSearch(searchResults.getItems(), cateId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mList.isEmpty()) {
                showNoData();
            } else {
                searchResultAdapter.searchMore(false);
            }

        }
        // Only reached when no early return ran, which includes the catch branch.
        loadMore = false;

    }

    /**
     * Starts the activity and applies the transition only when both animation ids are non-zero and
     * the fragment is still attached.
     */
    public void jumpWithArgs(Intent binator, int enter, int exit) {
        startActivity(binator);
        if (getActivity() != null && enter != 0 && exit != 0) {
            getActivity().overridePendingTransition(enter, exit);
        }
    }

    /**
     * Matches every entity against every library record by normalised media source. The first
     * matching record sets the file id; once an entity has a positive id, later matches are
     * skipped, and entities arriving with a positive id keep it. The library is read once per
     * call.
     */
    private void setSearchResultFileId(List<SearchResultEntity> list) {
        List<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        for (SearchResultEntity entity : list) {
            String url1 = LibraryFileItem.getMediaSource(entity.getUrl(), false);
            for (DataBaseManager.LibraryItem item : libraryItems) {
                String url2 = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
                if (url1.equals(url2)) {
                    if (entity.getFileId() > 0) {
                        continue;
                    }
                    entity.setFileId(item.mFileId);
                }
            }
        }
    }

    /**
     * Same match as the list version for one entity; break rather than continue gives the same
     * result, the first matching record wins.
     */
    private void setSearchResultFileId(SearchResultEntity entity) {
        List<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        String url1 = LibraryFileItem.getMediaSource(entity.getUrl(), false);
        for (DataBaseManager.LibraryItem item : libraryItems) {
            String url2 = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
            if (url1.equals(url2)) {
                if (entity.getFileId() > 0) {
                    break;
                }
                entity.setFileId(item.mFileId);
            }
        }
    }

    /**
     * Writes the same two flags on every entity in the list.
     */
    public void setExists(List<SearchResultEntity> list, boolean audio, boolean video) {
        for (SearchResultEntity entity : list) {
            entity.setAudioExist(audio);
            entity.setVideoExist(video);
        }
    }

    /**
     * Marks each entity special exactly when cate equals 2.
     */
    public void setSpecialSearch(List<SearchResultEntity> list, int cate) {
        for (SearchResultEntity entity : list) {
            entity.setSpecialSearch(cate == 2);
        }
    }

    /**
     * Gives every entity the same row type; showData uses 1 for result rows.
     */
    private void setSearchResultType(List<SearchResultEntity> list, int type) {
        for (SearchResultEntity entity : list) {
            entity.setItemType(type);
        }
    }

    /**
     * Empty state for a channel with no results: the second tip is cleared so text from an earlier
     * state does not remain.
     */
    private void showNoData() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.channel_no_videos));
        loadingView.showSecondTip("");
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        // setMovementMethod is called here as in the help-link screen, which relies on it for the
        // clickable span.
        loadingView.setMovementMethod();

    }

    /**
     * Empty state with a help link in the second tip, shown for the search error code handled
     * first in showData.
     */
    private void showNoDataScriptError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        String text = getResources().getString(R.string.try_different_keywords);
        ClickableSpan feedbackSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The span keeps the default drawing, such as the underline, and only changes the
                // colour to the primary colour.
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                // Opens the help center with the full URL built by the application from the
                // help-url resource.
                IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
            }
        };
        // underline the last 11 characters of the tip as a link to the help center
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(feedbackSpan, text,
                text.length() - 11, text.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();

    }

    private void showDataComplete() {
        loadingView.setVisibility(View.GONE);
        // Batch mode is offered only when mList holds more than two entries. Example: a header
        // plus one result gives 2, so batch stays off; header, one result and a footer give 3, so
        // it turns on.
        searchResultAdapter.setBatch(mList.size() > 2);
        // Stops any running footer spinner; the footer entry itself stays in mList.
        searchResultAdapter.searchMore(false);

    }


    private void initAdapter() {
        mList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(recyclerView, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) data;
                }
            }
        });
        // CustomLinearLayoutManager is required here: the scroll listener returns early for any
        // other layout manager, and then paging and the floating player never run.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchResultAdapter);

        searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The row is read from the adapter's data at the clicked position; each branch
                // below checks its type before use.
                final BaseMultiEntity item = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_close:
                        String page = "search_result_";
                        showRemoveAdDialog(page);
                        break;
                    case R.id.tv_title:
                        toSite(item);
                        break;
                    case R.id.tv_download:
                        // Marks the coming parse as a download request, so a redirect in the parse
                        // answer does not open the login screen.
                        isSearchPreview = false;
                        if (item instanceof SearchResultEntity) {
                            SearchResultEntity baseMultiEntity = (SearchResultEntity) item;
                            // Sources of download data, in order: data already parsed for this
                            // row, then the cached single-item result, then a new parse, during
                            // which the dialog shows placeholder data in its loading state.
                            if (baseMultiEntity.getCallbackId() > 0 && baseMultiEntity.getDownloadData() != null) {
                                singleDownloadDialog.setCallbackId(baseMultiEntity.getCallbackId());
                                singleDownloadDialog.loadData(baseMultiEntity, baseMultiEntity.getDownloadData(), false);
                            } else {
                                if (mSingleSearchResultEntity != null) {
                                    singleDownloadDialog.setCallbackId(singleUrlCallbackId);
                                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);

                                } else {
                                    OriginDownloadData data = OriginDownloadData.getFackDownloadData(baseMultiEntity);
                                    // startParseUrl tags both the row and the dialog with the new
                                    // id, so onParseRemoteResponse fills this dialog when the
                                    // answer arrives.
                                    startParseUrl(baseMultiEntity);
                                    singleDownloadDialog.showLoading(baseMultiEntity, data, true);
                                }
                            }
                            DataTrace.dataTrace(getContext(), "search_dl_more_format", null);

                        }
                        break;
                    case R.id.iv_more:
                        showPop(view, item);
                        break;
                }
            }
        });

        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity baseMultiEntity) {
                isSearchPreview = true;
                mCurParseEntity = baseMultiEntity;
                if (getActivity() != null) {
                    getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
                }
                String hasDataSize = "";
                boolean isMusic = false;
                // With parsed data the media URL is picked at once: the default video URL, falling
                // back to the default audio URL when the video URL is empty, or the audio URL when
                // no default video exists. Example: no default video and an audio URL "a" give
                // hasDataSize "a" and isMusic true.
                if (baseMultiEntity.getCallbackId() > 0 && baseMultiEntity.getDownloadData() != null) {
                    OriginDownloadData data = baseMultiEntity.getDownloadData();
                    data.getData().setDefaultAudio();
                    data.getData().setDefaultVideo();

                    if (data.getData().getDefaultVideo() == null) {
                        hasDataSize = data.getData().getDefaultAudio() == null || TextUtils.isEmpty(data.getData().getDefaultAudio().getUrl()) ? "" : data.getData().getDefaultAudio().getUrl();
                    } else {
                        hasDataSize = data.getData().getDefaultVideo() == null || TextUtils.isEmpty(data.getData().getDefaultVideo().getUrl()) ? "" : data.getData().getDefaultVideo().getUrl();
                        if (TextUtils.isEmpty(hasDataSize)) {
                            hasDataSize = data.getData().getDefaultAudio() == null || TextUtils.isEmpty(data.getData().getDefaultAudio().getUrl()) ? "" : data.getData().getDefaultAudio().getUrl();
                        }
                    }
                    isMusic = data.getData().getDefaultVideo() == null;
                    // The adapter and the floating player get the same URL, title, thumbnail and
                    // music flag, joined by commas in the broadcast extra.
                    if (!TextUtils.isEmpty(hasDataSize)) {
                        searchResultAdapter.setVideoInfo(hasDataSize, data.getData().getInfo().getTitle(), data.getData().getInfo().getThumbnail(), isMusic);
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS", hasDataSize + "," + data.getData().getInfo().getTitle() + "," + data.getData().getInfo().getThumbnail() + "," + isMusic));
                        }
                    }
                    // Set even when no URL was found, which lets the scroll listener move the
                    // preview to the floating player.
                    setVideoInfo = true;

                } else {
                    // Without parsed data the inline player stops and a parse starts; the
                    // adapter's parse id marks it as a preview parse, and onParseRemoteResponse
                    // clears that id when the answer comes.
                    searchResultAdapter.stopVideo();
                    mParseCallbackId = parse(baseMultiEntity.getUrl());
                    baseMultiEntity.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View view, ParabolaView parabenView, int position, BaseMultiEntity baseMultiEntity) {
                // Items longer than 60 minutes need the pro version: without it the upgrade dialog
                // opens and nothing is downloaded.
                if (baseMultiEntity instanceof SearchResultEntity) {
                    SearchResultEntity data = (SearchResultEntity) baseMultiEntity;
                    if (!TextUtils.isEmpty(data.getDuration()) && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(data.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                }

                // The fly-to-download animation runs only when the download limit allows it and
                // the fragment is attached, while fastDownload runs either way.
                if (!DownloadLimit.getInstance().limitNoParabolaView() && getActivity() != null) {
                    parabenView.startParabola(getActivity(), parabenView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
                }
                fastDownload(baseMultiEntity);
            }
        });
        searchResultAdapter.setOnVideoSuccessScrollShowListener(new SearchResultAdapter_New.OnVideoSuccessScrollShowListener() {
            // The adapter reports here whether the preview video could be shown; false keeps the
            // floating player from appearing.
            public void OnVideoSuccessScrollShow(boolean isShow) {
                isVideoShowLoadSuccess = isShow;

            }
        });

        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity item) {
                // Opens the first broadcast's behaviour URL only when the broadcast, its behaviour
                // and a non-empty URL all exist; otherwise the click does nothing.
                if (item.getBroadcasts() != null && item.getBroadcasts().size() > 0
                        && ((BroadcastEntity) item.getBroadcasts().get(0)).getBehavior() != null
                        && !TextUtils.isEmpty(((BroadcastEntity) item.getBroadcasts().get(0)).getBehavior().getUrl())) {
                    IntentHelper.toWeb(getContext(), ((BroadcastEntity) item.getBroadcasts().get(0)).getBehavior().getUrl());
                }

            }
        });
        // Retry taps from the adapter's loading views come back to onFailedClickListener.
        searchResultAdapter.setLoadingListener(this);
    }

    /**
     * Only sourceUrl reaches DownloadLimit. Every caller downloads when this returns false and
     * skips the download when it returns true.
     */
    public boolean downloadLimit(Object obj, String sourceUrl, boolean isBatch) {
        boolean canDownload = DownloadLimit.getInstance().downloadLimit(sourceUrl);
        return canDownload;
    }

    /**
     * A null entity is ignored. Otherwise the new parse id goes on both the entity and the
     * download dialog, which is how the parse answer finds them.
     */
    public void startParseUrl(SearchResultEntity data) {
        if (data == null) {
            return;
        }
        mParseCallbackId = parse(data.getUrl());
        data.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * A new dialog is built on each call. Submitting traces the upgrade and opens the price page;
     * cancelling does nothing.
     */
    private void initUpgradeProDialog() {
        upgradeProDialog = new TimeLimitProDialog(getActivity());
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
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
     * One-tap download using the app's default quality. A row without audio fails with a toast
     * before any JSON is built.
     */
    private void fastDownload(BaseMultiEntity data) {
        DataTrace.dataTrace(getContext(), "search_dl_one_click_download", null);
        if (data == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return;
        }
        String batchDownload = "";
        String url = "";
        if (data instanceof SearchResultEntity) {
            SearchResultEntity baseMultiEntity = (SearchResultEntity) data;
            if (!baseMultiEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return;
            }
            List<SearchResultEntity> list = new ArrayList<>();
            list.add(baseMultiEntity);
            url = baseMultiEntity.getUrl();
            String defQuality = LinkApplication.getApplication().getDefaultQuality();
            // A quality with no "p" or "P" is treated as audio: exactly "192k" or "320k" keep
            // their rate and anything else becomes 128k. Qualities containing "p" are video.
            // Example: "720P" lowercases to "720p" and matches its case; "4320p" matches none and
            // falls back to 240p.
            if (TextUtils.isEmpty(defQuality) || (!defQuality.contains("p") && !defQuality.contains("P"))) {
                switch (defQuality.toLowerCase()) {
                    case "192k":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "192k");
                        break;
                    case "320k":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "320k");
                        break;
                    default:
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "128k");
                        break;
                }

            } else {
                switch (defQuality.toLowerCase()) {
                    case "240p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
                        break;
                    case "360p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "360p");
                        break;

                    case "480p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "480p");
                        break;
                    case "720p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "720p");
                        break;
                    case "1080p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1080p");
                        break;
                    case "1440p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1440p");
                        break;
                    case "2160p":
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "2160p");
                        break;
                    default:
                        batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
                        break;
                }
            }
        }
        // When the limit allows the download, event 20007 carrying the batch JSON is sent 400 ms
        // later, after the animation has started.
        if (!downloadLimit(batchDownload, url, true)) {
            String finalBatchDownload = batchDownload;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload));
                            if (scrolling) {
                                return;
                            }
                        }
                    },
                    400);
        }
    }


    private void showPop(View anchor, final BaseMultiEntity baseMultiEntity) {
        CustomPopMenu wrapper = new CustomPopMenu(getContext(), anchor);
        // Two menu entries: position 0 plays the row, position 1 opens add-to-playlist. Event
        // 10005 is sent after either choice.
        wrapper.addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music))).addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist))).setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object obj) {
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


    /**
     * Needs the player service to be connected first, since mPlayerService is set only in
     * onServiceConnected. The inline preview is paused before anything plays.
     */
    public void playSingleMusic(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity item = (SearchResultEntity) baseMultiEntity;
            searchResultAdapter.playVideo(false);
            if (!mPlayerService.getPlayList().hasInit()) {
                playSingle(item, getActivity());
            } else {
                MusicContent.MusicItem curMusic = MusicPlayerList.getPlayer().getCurrentMusic();
                // When the player already holds this row's positive file id, the player screen
                // just opens without restarting the track; ids of 0 or less never match, so such
                // rows are added again.
                if (curMusic.getFileId() == item.getFileId() && item.getFileId() > 0) {
                    IntentHelper.showMusicPlayer(getActivity());
                } else {
                    playSingle(item, getActivity());
                }
            }

        }
    }

    /**
     * A row without a file id gets one first, from the library or from a new record, so it can go
     * into the playlist; the add callback onNewPlaylistItem then passes it to the player service.
     */
    private void playSingle(SearchResultEntity item, Activity activity) {
        if (item.getFileId() <= 0){
            setSearchResultItemFileId(item);
        }
        DataBaseManager.Instance(activity).addToPlaylist(item.getFileId(), 1, true, this);
        DataTrace.dataTrace(getContext(), "search_result_single_play", null);

        IntentHelper.showMusicPlayer(activity);
        postDelayToast();
    }

    /**
     * Looks for a library record by media source with the second argument true, then false, and
     * creates a record only when neither exists. A new record takes the row's title, URL,
     * thumbnail and duration, format "mp3", quality "128k" and the current time formatted as
     * "yyyy.MM.dd HH:mm".
     */
    private void setSearchResultItemFileId(SearchResultEntity item) {
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(item.getUrl(), true), true);
        if (libraryItem == null) {
            DataBaseManager.LibraryItem libraryVideoItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(item.getUrl(), true), false);
            if (libraryVideoItem == null) {
                item.setFileId(DataBaseManager.Instance(getContext()).addToLibrary(item.getTitle(), 0L, "", "mp3", 4, "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), item.getUrl(), item.getThumbnail(), item.getDuration(), "", "", "", "128k", "", "", 1, ""));
            } else {
                item.setFileId(libraryVideoItem.mFileId);
            }
        } else {
            item.setFileId(libraryItem.mFileId);
        }
        L.e("setSearchResultItemFileId", item.toString());
    }


    /**
     * Shows the play-all tip one second after the player screen opens.
     */
    private void postDelayToast() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        CustomToast.showToast(getContext(), getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
                    }
                },
                1000);
    }

    public void addPlaylist(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity item = (SearchResultEntity) baseMultiEntity;
            OriginParseData data = new OriginParseData();
            OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
            infoBean.setTitle(item.getTitle());
            infoBean.setDuration(item.getDuration());
            infoBean.setThumbnail(item.getThumbnail());
            data.setUrl(item.getUrl());
            data.setInfo(infoBean);
            // A row with no duration cannot be added: a toast is shown instead of the dialog and
            // nothing is traced.
            if (TextUtils.isEmpty(item.getDuration())) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(data);
            DataTrace.dataTrace(getContext(), "search_result_add_to_playlist", null);

        }
    }


    public void showBottomDialog(Object obj) {
        // The trace event is sent on every call, while the dialog opens only if it is not already
        // showing.
        DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(obj);
        }
    }


    private void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state but idle, dragging or settling, counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The total is updated before the layout-manager check, so it counts every scroll
                // event.
                mScrollHeight += dy;
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }
                CustomLinearLayoutManager manager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = manager.findFirstVisibleItemPosition();
                int firstCompletelyPosition = manager.findFirstCompletelyVisibleItemPosition();
                // Despite its name this holds the last visible position, complete or not.
                int lastCompletelyPosition = manager.findLastVisibleItemPosition();
                if (firstCompletelyPosition != -1 && lastCompletelyPosition != -1) {
                    boolean show = false;
                    int index = searchResultAdapter.getVideoIndex();
                    // The preview row counts as on screen within one position of the visible
                    // range. Example: first complete 4 and last visible 9 accept video indexes 3
                    // to 10.
                    if (index >= firstCompletelyPosition - 1 && index <= lastCompletelyPosition + 1) {
                        show = true;
                    }

                    if (!show) {
                        // The floating player starts at most once per off-screen stretch
                        // (floatShow) and only when a preview is playing, it was not closed by the
                        // user, its media info is set and it loaded; the broadcast carries the
                        // current position so playback continues there.
                        if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo && isVideoShowLoadSuccess) {
                            L.e("VideoIndex", "playFloat");
                            floatShow = true;
                            if (getActivity() != null) {
                                getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video").putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
                            }
                        }
                    } else {
                        L.e("VideoIndex", "playFloat false");
                        // Once the preview row is back in range, a user's earlier close no longer
                        // blocks the floating player.
                        closeByUser = false;
                    }

                    // When the preview row is the first visible one again, the floating player
                    // closes so the video does not play in two places.
                    if (firstPosition == index) {
                        closeFloatPlayer();
                    }

                    // Reaching the last entry asks for the next page 200 ms later. Many scroll
                    // events may post this, and loadMore's own flag lets only one request through.
                    if (lastCompletelyPosition >= mList.size() - 1) {
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        loadMore();
                                    }
                                },
                                200);
                    }
                }

            }
        });
    }

    public void loadMore() {
        if (isSearchDestroyed) {
            return;
        }
        // Paging runs only when no page is in flight and the last entry is the footer that
        // showData adds when a next page exists.
        if (!loadMore && mList.get(mList.size() - 1).getItemType() == 2) {
            loadMore = true;
            searchResultAdapter.searchMore(true);
            // URL keywords page through LinkMobileUtil's list URLs, a page token or a next-page
            // URL; other keywords rebuild their URL in getMoreUrl.
            if (StringUtil.isUrl(keyWord)) {
                if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else {
                    if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                        // The token replaces any earlier one in the current content URL, which
                        // startSearch then stores.
                        String url = mSearchContent.replaceAll("&token=[^&]*", "") + "&token=" + searchResults.getNextPageToken();
                        startSearch(url);
                    } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                        mSearchContent = searchResults.getNextPage();
                        startSearch(mSearchContent);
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
            // The more-click event is traced whichever path built the request.
            DataTrace.dataTrace(getContext(), "search_result_more_click", null);

        }
    }

    /**
     * Builds the next-page URL: a YouTube link switches to the next-page URL when one is given,
     * and the SoundCloud, 4shared and Jamendo search templates are filled with keyWord plus the
     * page number. Example: currentPage 2 gives "…&page=2". Any other URL comes back unchanged.
     */
    private String getMoreUrl(String url) {
        if (StringUtil.isYoutube(url) && searchResults.getNextPage() != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
            url = searchResults.getNextPage();
        } else if (StringUtil.isSoundClound(url)) {
            String soundclound = getResources().getString(R.string.soundcloud_search_url);
            soundclound = String.format(soundclound, keyWord);
            url = soundclound + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(url)) {
            String shared = getResources().getString(R.string.four_shared_search_url);
            shared = String.format(shared, keyWord);
            url = shared + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(url)) {
            String jamendo = getResources().getString(R.string.jamendo_search_url);
            jamendo = String.format(jamendo, keyWord);
            url = jamendo + "&page=" + currentPage;
        }
        return url;
    }

    private void closeFloatPlayer() {
        // Closes the floating player only while the adapter reports a preview video;
        // closeTabFloatPlayer then acts only if the floating player was shown.
        if (searchResultAdapter.isVideoShow()) {
            closeTabFloatPlayer();
        }

    }

    private void closeTabFloatPlayer() {
        if (floatShow) {
            // Cleared before the broadcast, so the scroll listener may show the floating player
            // again later.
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

    private void initBottomDialog() {
        // Reused across view recreations; init runs each time the view is created.
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(getActivity());
        }
        bottomPlayListDialog.init();
    }

    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(getActivity());
        }
        // The dialog submits its arguments by position: 0 the choice, 1 a path string, 2 the data,
        // 3 the batch flag, 4 the callback id as a string, 5 the animation view, 6 the ad layout,
        // 7 the root view and 8 an optional name. When handle stays false the dialog closes 800 ms
        // later; true keeps it open.
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                Object selectData = obj[0];
                boolean handle = false;
                // A single BroadcastEntity argument carries nothing to download and ends the
                // submit; the dialog stays open.
                if (obj.length == 1 && selectData instanceof BroadcastEntity) {
                    return;
                }
                Object info = obj[1];
                Object dataObj = obj[2];

                Boolean isBatch = (Boolean) obj[3];
                Object callbackId = obj[4];
                ParabolaView parabenView = (ParabolaView) obj[5];
                RelativeLayout adView = (RelativeLayout) obj[6];
                ViewGroup root = (ViewGroup) obj[7];
                String jsonStr = "";
                if (dataObj instanceof OriginDownloadData) {
                    OriginDownloadData originDownloadData = (OriginDownloadData) dataObj;
                    OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
                    // Over 60 minutes without pro, the upgrade dialog replaces the download, as
                    // for one-tap downloads.
                    if (!TextUtils.isEmpty(infoBean.getDuration()) && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(infoBean.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }


                    String dl = "";
                    if (isBatch) {
                        if (obj.length >= 9) {
                            dl = (String) obj[8];
                        }
                        // In batch mode batchDownload's result decides: false (queued) closes the
                        // dialog, true (nothing queued) keeps it open.
                        handle = batchDownload(null, selectData, originDownloadData, (String) info, parabenView, adView, root, dl);
                    } else {
                        if (selectData == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }
                        if (selectData instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) selectData;
                            videosBean.getFormatNote();
                            videosBean.getUrl();
                        } else if (selectData instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audiobean = (OriginDownloadData.DataBean.AudiosBean) selectData;
                            audiobean.getFormatNote();
                            audiobean.getUrl();
                        }
                        // The optional ninth argument is passed to the JSON builder; without it
                        // null is passed.
                        if (obj.length >= 9) {
                            dl = (String) obj[8];
                        } else {
                            dl = null;
                        }
                        jsonStr = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(), originDownloadData.getData().getInfo(), dl, selectData, (String) info, (String) callbackId, originDownloadData.getData().getMeta());
                        // A download within the limit animates and sends event 20005 after 400 ms,
                        // and the dialog then closes; a blocked one sets handle so the dialog
                        // stays open.
                        if (!downloadLimit(jsonStr, originDownloadData.getSourceUrl(), false)) {
                            parabenView.startParabola(getActivity(), root, adView, 600);
                            final String finalJsonStr = jsonStr;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            EventBusManager.sendEvent(new EventBase(20005, finalJsonStr));
                                        }
                                    },
                                    400);
                        } else {
                            handle = true;
                        }
                    }
                } else if (dataObj instanceof SearchResultEntity) {
                    // For a search-result row only batch mode downloads; without batch handle
                    // stays false and the dialog just closes.
                    SearchResultEntity entity = (SearchResultEntity) dataObj;
                    if (!TextUtils.isEmpty(entity.getDuration()) && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(entity.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                    if (isBatch) {
                        if (selectData == null) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }
                        if (selectData instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) selectData;
                            videosBean.getFormatNote();
                            videosBean.getUrl();
                        } else if (selectData instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean audiobean = (OriginDownloadData.DataBean.AudiosBean) selectData;
                            audiobean.getFormatNote();
                            audiobean.getUrl();
                        }
                        jsonStr = LinkConfig.getDownloadJson(entity.getUrl(), entity.getFileName(), entity.getDuration(), entity.getThumbnail(), selectData, (String) info, (String) callbackId);
                        if (!downloadLimit(jsonStr, entity.getUrl(), false)) {
                            parabenView.startParabola(getActivity(), root, adView, 600);
                            final String finalJsonStr = jsonStr;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            EventBusManager.sendEvent(new EventBase(20005, finalJsonStr));
                                        }
                                    },
                                    400);
                        }
                        // Set whether or not the limit allowed the download, so this path always
                        // keeps the dialog open.
                        handle = true;
                    }
                }
                if (!handle) {
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    singleDownloadDialog.dismiss();
                                }
                            },
                            800);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setListener(this);
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object obj = adapter.getData().get(position);
                // The click is remembered so event 40002 can apply it to the dialog again later.
                selectPosition = position;
                selectObj = obj;
                setSelectData(selectPosition, selectObj);
            }
        });
    }

    /**
     * Queues one download and returns false, or returns true when nothing was queued (null choice,
     * a row without audio, or the limit). originDownloadData must not be null, since its source
     * URL feeds the limit check on every path. A search-result row uses the default quality as-is;
     * audio and video formats take their format note, and dl, when given, replaces the title.
     */
    public boolean batchDownload(View v, Object obj, OriginDownloadData originDownloadData, String locationPath, ParabolaView parabolaview, ViewGroup adLay, ViewGroup temp, String dl) {
        if (obj == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String batchDownload = null;
        if (obj instanceof SearchResultEntity) {
            SearchResultEntity baseMultiEntity = (SearchResultEntity) obj;
            if (!baseMultiEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> list = new ArrayList<>();
            list.add(baseMultiEntity);
            String file_screct = baseMultiEntity.getUrl();
            String defQuality = LinkApplication.getApplication().getDefaultQuality();
            batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "music", defQuality);
        } else if (obj instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) obj;
            OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
            String file_screct = originDownloadData.getSourceUrl();
            List<SearchResultEntity> list = new ArrayList<>();
            if (TextUtils.isEmpty(dl)) {
                SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), file_screct, infoBean.getDuration());
                entity.setDownloadLocation(locationPath);
                list.add(entity);

            } else {
                SearchResultEntity entity = new SearchResultEntity(dl, infoBean.getThumbnail(), file_screct, infoBean.getDuration());
                entity.setDownloadLocation(locationPath);
                list.add(entity);
            }

            batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "music", audiosBean.getFormatNote());

        } else if (obj instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) obj;
            OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
            String file_screct = originDownloadData.getSourceUrl();
            List<SearchResultEntity> list = new ArrayList<>();
            if (TextUtils.isEmpty(dl)) {
                SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), file_screct, infoBean.getDuration());
                entity.setDownloadLocation(locationPath);
                list.add(entity);
            } else {
                SearchResultEntity entity = new SearchResultEntity(dl, infoBean.getThumbnail(), file_screct, infoBean.getDuration());
                entity.setDownloadLocation(locationPath);
                list.add(entity);

            }
            batchDownload = LinkConfig.getBatchDownloadJson(getContext(), list, "video", videosBean.getFormatNote());

        }
        if (!downloadLimit(batchDownload, originDownloadData.getSourceUrl(), true)) {
            // Without an ad layout the item flies to the title's download view for 600 ms;
            // otherwise it flies from the root into the ad layout for 400 ms.
            if (adLay == null) {
                parabolaview.startParabola(getActivity(), parabolaview.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
            } else {
                parabolaview.startParabola(getActivity(), temp, adLay, 400);
            }
            String finalBatchDownload = batchDownload;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            EventBusManager.sendEvent(new EventBase(20007, finalBatchDownload));
                            if (scrolling) {
                                return;
                            }
                        }
                    },
                    400);
            return false;
        }
        return true;
    }

    public void setSelectData(int position, Object object) {
        // Position 0 and negative positions are ignored, as are null objects and a hidden dialog.
        if (position <= 0) {
            return;
        }
        if (object == null) {
            return;
        }
        if (!singleDownloadDialog.isShowing()) {
            return;
        }

        singleDownloadDialog.selectData(position, object);

    }

    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The connection sets mPlayerService, registers for play changes and sets up the
                // title's player view. Until it runs, mPlayerService is null, and the play and
                // playlist callbacks need it.
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                mPlayerService = binder.getService();
                mPlayerService.setListener(ChannelVideoFragment.this);
                mBatchAnim.initPlayer(mPlayerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Removes the listener before dropping the reference, so the service stops calling
                // into this fragment.
                mPlayerService.removeListener(ChannelVideoFragment.this);
                mPlayerService = null;
            }
        };
        if (getActivity() != null) {
            // Binds only while attached; BIND_AUTO_CREATE starts the service if it is not running.
            getActivity().bindService(new Intent(getContext(), PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    public void onParseRemoteResponse(int i, int i1, String response) {
        // Nothing has been parsed yet, so no entity can own this answer.
        if (mParseCallbackId == -1) {
            return;
        }
        // The answer belongs to the list row carrying its callback id; answers whose row is gone,
        // for example after the list was cleared, are dropped.
        SearchResultEntity baseMultiEntity = getByCallBackId(i);
        if (baseMultiEntity == null) {
            return;
        }

        L.e("SRAN-->onParseRemoteResponse", "" + response);
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("code")) {
                JSONObject jsonObject = object.getJSONObject("code");
                String statusCode = jsonObject.optString("error");
                String url = jsonObject.optString("redirect_url");
                // This code flags a parse script error, which the retry path uses to open the fix
                // dialog, and shows the script error in the download dialog when it is not already
                // showing and the activity is alive.
                if (statusCode.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                }
                // For preview parses with a redirect URL, the login screen opens in a new task
                // with the URL and an auto-close flag; the answer is still parsed below.
                if (statusCode.equalsIgnoreCase("10003") && isSearchPreview && !TextUtils.isEmpty(url)) {
                    DataTrace.dataTrace(getContext(), "url_user_login", null);
                    Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
                    intent.putExtra("url_extra", url);
                    intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    LinkApplication.getApplication().startActivity(intent);

                }
            }
            OriginDownloadData data = (OriginDownloadData) GsonUtils.jsonToObject(response, OriginDownloadData.class);
            // Only error "0000" counts as success; the data is stored on the row, so later preview
            // or download taps reuse it without parsing again.
            if (data.getCode() != null && "0000".equals(data.getCode().getError())) {
                baseMultiEntity.setDownloadData(data);
                data.setSourceUrl(baseMultiEntity.getUrl());
                // A pending preview takes its own parse's result and clears the preview id; the
                // dialog is then not updated from this response.
                if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.getParseId() == i) {
                    String hasDataSize = "";
                    data.getData().setDefaultVideo();
                    data.getData().setDefaultAudio();
                    if (data.getData().getDefaultVideo() == null) {
                        hasDataSize = data.getData().getDefaultAudio().getUrl();
                    } else {
                        hasDataSize = data.getData().getDefaultVideo().getUrl();
                    }
                    boolean isMusic = data.getData().getDefaultVideo() == null;

                    searchResultAdapter.setVideoInfo(hasDataSize, data.getData().getInfo().getTitle(), data.getData().getInfo().getThumbnail(), isMusic);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg").putExtra("EXTRA_PARAMS", hasDataSize + "," + data.getData().getInfo().getTitle() + "," + data.getData().getInfo().getThumbnail() + "," + isMusic));
                    }
                    setVideoInfo = true;
                    searchResultAdapter.setParseId(-1);
                    return;
                }
                // The dialog updates only when it is showing and still waiting on this same id, so
                // answers for rows the user has left are not shown in it.
                if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == i) {
                    singleDownloadDialog.loadData(baseMultiEntity, data, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed preview parse shows the failure tip in the preview and clears
            // isVideoShowLoadSuccess, keeping the floating player away.
            if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
                isVideoShowLoadSuccess = false;
                searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                searchResultAdapter.getLoadingView().showFailed();
            }

        }


    }

    @Override
    public void onResetLocation(String locationPath, boolean isParse) {
        // A new folder matters only while the download dialog is open; the row tied to the
        // dialog's id and the dialog itself both take the new path.
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        SearchResultEntity searchResultEntity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (searchResultEntity != null) {
            searchResultEntity.setDownloadLocation(locationPath);
        }
        singleDownloadDialog.resetDownloadPath(locationPath);
    }

    private SearchResultEntity getByCallBackId(int callBackId) {
        // -1 marks "no request" and never matches; otherwise the first row with the id is returned
        // after a linear scan of the adapter's data.
        if (callBackId == -1) {
            return null;
        }
        for (BaseMultiEntity entity : searchResultAdapter.getData()) {
            if (entity instanceof SearchResultEntity) {
                SearchResultEntity data = (SearchResultEntity) entity;
                if (data.getCallbackId() == callBackId) {
                    return data;
                }
            }
        }
        return null;
    }

    private void showRemoveAdDialog(String page) {

    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onFailedClickListener() {
        // A pending preview parse means the retry came from the preview: the current preview row
        // is parsed again under a new id.
        if (searchResultAdapter.getParseId() != -1) {
            if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null && mCurParseEntity != null) {
                searchResultAdapter.getLoadingView().showLoading();
                mParseCallbackId = parse(mCurParseEntity.getUrl());
                mCurParseEntity.setCallbackId(mParseCallbackId);
                searchResultAdapter.setParseId(mParseCallbackId);
            }
        } else {
            // With the download dialog open, retry only opens the fix dialog after a parse script
            // error and never searches again.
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
            // Otherwise the whole channel search runs again from the start, clearing the list.
            initAndSearch(mSearchKeyword, true);
        }
    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    private void initFixScriptDialog() {
        // Both submit and cancel do nothing; the dialog is only started through
        // showFixScriptDialog.
        mFixScriptDialog = new FixScriptDialog(getActivity());
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showFixScriptDialog() {
        // Starts the fix only when the dialog is not already showing, so repeated retries do not
        // stack it.
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }


    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean playAfterAdded) {
        // Turns the database playlist item into a player item, including its live flag, adds it to
        // the service, which plays it now when playAfterAdded is true, then refreshes the mini
        // player and the list.
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId,
                item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate, item.mLive);
        mPlayerService.addMusic(musicItem, playAfterAdded);
        MidLayoutViewPlus.Instance().refreshStatus(mPlayerService);

        notifySearchResultAdapter();
    }

    @Override
    public void onParabolaEnd() {

    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        // Queues the item to play next; unlike onNewPlaylistItem this constructor is not given the
        // live flag.
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId,
                item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
        mPlayerService.getPlayList().addToNextPlay(musicItem);
        notifySearchResultAdapter();
    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean isPlayNow) {

    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> itemList) {
        List<MusicContent.MusicItem> playlist = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : itemList) {
            MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId,
                    item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                    item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
            playlist.add(musicItem);
        }
        // The player list is replaced even when itemList is empty; playback, the player screen and
        // the tip follow only when there is at least one item and the fragment is attached.
        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts from the first item by file id, on the UI thread because the screen
                    // and adapter change here.
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(getActivity());
                    DataTrace.dataTrace(getContext(), "search_result_play_all", null);
                    postDelayToast();
                }
            });

        }

    }

    @Override
    public void onPlaylistMultiRemove(List idList) {

    }

    private void notifySearchResultAdapter() {
        // Posts the refresh to the UI thread and skips it once the fragment is detached.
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
    public void onCurrentPlayMusicChanged(Object item, int state) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mBatchAnim.refreshPlayState(mPlayerService, false);
    }

    @Override
    public void onClearAllPlayMusic() {

    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> selectedTracks, int playlistId) {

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

    /**
     * Returns the first index whose row has this positive file id, or -1; ids of 0 or less never
     * match.
     */
    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity data = (SearchResultEntity) mList.get(i);
                if (data.getFileId() > 0 && data.getFileId() == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void clearData() {
        // Resets the scroll to the top as well, so a new first page starts at its first row.
        mList.clear();
        recyclerView.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)   //订阅事件
    public void onMessageEvent(EventBase event) {
        // Runs on the main thread. 8001 seeks the inline preview to the event's position, 8002
        // records that the floating player was closed, 10003 and 10004 refresh or clear the
        // title's play state, and 40002 reapplies the last dialog selection.
        switch (event.getCode()) {
            case 8001:
                if (searchResultAdapter.isVideoShow()) {
                    int position = (int) event.getData();
                    searchResultAdapter.seekTo(position);

                }
                break;
            case 8002:
                floatShow = false;
                closeByUser = true;

                break;
            case 10003:
                mBatchAnim.refreshPlayState(mPlayerService, false);
                break;
            case 10004:
                mBatchAnim.clearPlay(true);
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                break;


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so a recreated view does not register twice.
        EventBus.getDefault().unregister(this);
        // Unbinds only when the service had connected; mPlayerService is then cleared so later
        // callbacks see no service.
        if (mPlayerService != null) {
            mPlayerService.removeListener(this);
            getActivity().unbindService(mPlayerServiceConnection);
            mPlayerService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any floating player started from this fragment's preview when the fragment goes
        // away.
        closeFloatPlayer();
    }
}
