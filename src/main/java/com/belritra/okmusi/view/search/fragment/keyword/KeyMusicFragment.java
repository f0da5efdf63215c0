/*
 * Runs a keyword or url search through the link utility's asynchronous search and parse calls,
 * shows the results in a recycler list, and lets the user preview, play, add to playlists or
 * download each item. A search goes from onResume through autoSearch, initAndSearch,
 * searchKeyOrUrl and startSearch to search; onSearchResponse keeps only the reply whose callback
 * id and url match the latest request and hands it to showData, which fills the shared list.
 * Scrolling to the footer entry calls loadMore, which asks for the next page the same way. Parsing
 * a single item, for a preview or for the single-download dialog, goes through parse, and
 * onParseRemoteResponse routes each answer by its callback id to the adapter's preview or to the
 * dialog. Every download becomes a JSON string that downloadLimit checks first; it either opens an
 * ads-or-upgrade dialog or posts the JSON on the event bus after a short delay.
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

public class KeyMusicFragment extends Fragment implements OnParseRemoteUrlListener, OnSearchListener,
    ParabolaView.ParabolaStateListener, LoadingView.LoadingViewListener, DataBaseManager.PlaylistListener,
    LocalFolderUpgrade.UpdateLocationListener, PlayerServicePlus.PlayMusicChangeListener, AdvView {

  private RelativeLayout rlParent;
  private RecyclerView recyclerView;
  private LoadingView loadingView;
  /**
   * Id of the newest parse request; it stays -1 until the first parse, and onParseRemoteResponse
   * ignores every answer while it is -1.
   */
  private int mParseCallbackId = -1;
  /**
   * Id of the newest search or page request; onSearchResponse drops answers with any other id, so
   * only the latest request can change the list.
   */
  private int mSearchCallbackId = -1;
  /**
   * Copied from the accepted search answer and stored on the entity built for a single-url result,
   * so getByCallBackId can later find that entity by it.
   */
  private int singleUrlCallbackId = -1;
  private SearchResultAdapter_New searchResultAdapter;
  /**
   * Entity last sent for a preview parse; a retry click in onFailedClickListener parses its url
   * again.
   */
  private SearchResultEntity mCurParseEntity;
  /**
   * Backing list shared with the adapter: result entities of item type 1, a head entry of type 3
   * at index 0, a footer of type 2 at the tail while more pages exist, and banners of type 4.
   */
  private List<BaseMultiEntity> mList;
  /**
   * Holds only result entities, in the order they were added; the float ball hands it to the batch
   * screen, and clearData empties it together with mList.
   */
  private List<SearchResultEntity> batchDownloadList;

  /**
   * Url of the current search or page; startSearch sets it equal to mSearchUrl, and
   * onSearchResponse rejects non-tiktok answers once the two differ.
   */
  private String mSearchContent;
  protected FixScriptDialog mFixScriptDialog;
  private String keyWord;
  private SingleDownloadDialog singleDownloadDialog;
  /**
   * Set by event 8002 so the float video does not reopen while scrolling; cleared once the video
   * row comes back within the visible range.
   */
  private boolean closeByUser;
  /**
   * True after the show-float broadcast is sent; it keeps the broadcast from repeating on every
   * scroll step and lets closeTabFloatPlayer know there is something to close.
   */
  private boolean floatShow;
  private AtomicInteger integer;
  /**
   * Last format picked in the single-download dialog, with selectPosition; event 40002 applies the
   * same pick again through setSelectData.
   */
  private Object selectObj;
  private int selectPosition;
  /**
   * True once a preview url has been given to the adapter; the float video is only requested while
   * this holds.
   */
  private boolean setVideoInfo;
  private String mSearchKeyword;

  /**
   * True when the last parse came from the preview and false when it came from the download
   * button; only preview parses may open the login page on error 10003.
   */
  private boolean isSearchPreview = true;
  private boolean isPrivateLogin = false;
  /**
   * Turns true once any answer with data arrives; until then onSearchResponse asks for ads for
   * users who are not pro.
   */
  private boolean isLoadAdDate = false;
  private String mSearchUrl = "";
  /**
   * Format string with one %s for the encoded keyword; it starts as the music search url and
   * showData switches it to the soundcloud url when a first page returns error 10002.
   */
  private String mFormatUrl;
  private FloatMenu floatMenu;
  private BottomPlayListDialogPlus bottomPlayListDialog;
  private TimeLimitProDialog upgradeProDialog;
  /**
   * True after the first answer with data; onResume then only shows the float menu instead of
   * searching again.
   */
  private boolean isLoadData = false;

  /**
   * True between onPause and onResume, so a delayed loadMore that fires while paused does nothing.
   */
  private boolean isSearchDestroyed = false;
  /**
   * Set when a parse answer carries error 20002; a retry click while the download dialog is open
   * then opens the fix-script dialog.
   */
  private boolean parseScriptError = false;
  private boolean searchScriptError = false;

  /**
   * Page counter for page-numbered sites: it starts at 1 and grows each time a footer is appended,
   * and getMoreUrl adds it as "&page=". After a first page that reports more, it is 2, so the next
   * request ends in "&page=2".
   */
  private int currentPage = 1;
  private int mScrollHeight = 0;
  /**
   * True while the list is being dragged or flung, false once it is idle.
   */
  private boolean scrolling;
  /**
   * Ad presenter that reports back to onAdvResponse, since the fragment is passed in as its view.
   */
  private AdvPresenter mAdvPresenter = new AdvPresenter<AdvView>(this);
  /**
   * True while a next-page request is in flight; it blocks further loadMore calls and is cleared
   * at the end of showData or when startSearch fails.
   */
  private boolean loadMore;
  /**
   * When true, the next answer that carries data empties both lists before adding to them;
   * initAndSearch sets it.
   */
  private boolean clear;

  /**
   * Last list page parsed in showData; its next-page link, next-page token and fit list drive
   * loadMore, getMoreUrl and showNoData.
   */
  private SearchResults searchResults;
  /**
   * Last non-empty next-page link, passed with the batch list so the batch screen knows more pages
   * exist.
   */
  private String loadMoreUrl = "";
  /**
   * Title view owned by the host; it is the target of the download animation and shows the player
   * state.
   */
  private SearchWebTitleView mBatchAnim;
  private FrameLayout mAssociateLayout;
  private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
  /**
   * Player service, null until bindPlayerService connects and again after onDestroyView unbinds;
   * the playlist callbacks call it directly.
   */
  private PlayerServicePlus mPlayerService;
  private ServiceConnection mPlayerServiceConnection;
  /**
   * Entity and parsed data for a url that resolves to one item; both are reset to null when a list
   * page arrives.
   */
  private SearchResultEntity mSingleSearchResultEntity = null;
  private OriginDownloadData singleOriginDownloadData = null;
  /**
   * Tells onMusicDownloadLimitAdsWatched whether the held JSON goes out as a batch event (20007)
   * or a single one (20005).
   */
  private boolean mLimitDownloadIsBatch = true;

  /**
   * Keeps the keyword and two views that belong to the host; nothing is searched here, since the
   * search starts in onResume.
   */
  public KeyMusicFragment(String keyWord, SearchWebTitleView searchWebTitleView,
                          FrameLayout associateLayout) {
    mSearchKeyword = keyWord;
    mBatchAnim = searchWebTitleView;
    mAssociateLayout = associateLayout;
  }


  /**
   * Only inflates the layout; the views are looked up and wired in onViewCreated.
   */
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search_common, container, false);
  }

  /**
   * Searches on the first resume and on any later resume while no data has arrived yet, for
   * example after a network error; once data is shown, a resume only brings the float menu back.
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
  }

  /**
   * Marks the fragment as paused so delayed loadMore runs do nothing, and hides the float menu
   * while it is off screen.
   */
  @Override
  public void onPause() {
    super.onPause();
    isSearchDestroyed = true;
    floatMenu.dismiss();
  }

  /**
   * The order matters: initView must run before initAdapter and initListener, which use
   * recyclerView and loadingView, and floatMenu must exist before initListener sets its ball
   * listener. Registering on LinkMobileUtil routes search and parse answers to onSearchResponse
   * and onParseRemoteResponse.
   */
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
    EventBus.getDefault().register(this);
    floatMenu = new FloatMenu(getActivity());
    LinkMobileUtil.get().setParseListener(this);
    LinkMobileUtil.get().setSearchListener(this);
    // autoSearch in onResume reads this format, so it has to be loaded before the first resume.
    mFormatUrl = getResources().getString(R.string.youtube_search_url_music);
    initAdapter();
    initListener();
    initBottomDialog();
    initSingleDialog();
    bindPlayerService();
    LocalFolderUpgrade.Instance().setListener(this);
    initFixScriptDialog();
  }

  private void initView(View view) {
    rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    loadingView = (LoadingView) view.findViewById(R.id.loading_view);
  }

  /**
   * On connect, registers the fragment for play-state changes and hands the service to the title
   * view; on disconnect it removes the listener and clears the field. BIND_AUTO_CREATE starts the
   * service if it is not already running, and onDestroyView unbinds.
   */
  private void bindPlayerService() {
    mPlayerServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder iBinder) {
        PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) iBinder;
        mPlayerService = binder.getService();
        mPlayerService.setListener(KeyMusicFragment.this);
        mBatchAnim.initPlayer(mPlayerService, false);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        mPlayerService.removeListener(KeyMusicFragment.this);
        mPlayerService = null;
      }
    };
    if (getActivity() != null) {
      getActivity().bindService(new Intent(getContext(), PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Wires the loading view's retry callbacks, the float ball and the scroll handling that drives
   * paging and the float video.
   */
  private void initListener() {
    loadingView.setListener(this);
    floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
      @Override
      public void onClickBall() {
        // Opens the batch screen only when results exist; a non-empty loadMoreUrl is passed as the
        // flag that more pages are available.
        if (batchDownloadList != null && batchDownloadList.size() > 0) {
          IntentHelper.toSearchBatch_New(getActivity(), batchDownloadList, loadMoreUrl, !TextUtils.isEmpty(loadMoreUrl), "0");
        }
      }
    });
    // Tracks whether the list is moving, and on each scroll step decides about the float video and
    // paging.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          scrolling = false;
        } else {
          scrolling = true;
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mScrollHeight += dy;
        // The rest needs the custom layout manager for position lookups; initAdapter installs it,
        // so other managers skip everything after the height sum.
        if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
          return;
        }
        mAssociateLayout.setVisibility(View.GONE);
        CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();

        int topPosition = layoutManager.findFirstVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // -1 means nothing is visible, for example while the list is empty, so no decision can be
        // made.
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
          return;
        }

        int videoIndex = searchResultAdapter.getVideoIndex();

        // The video row counts as on screen when it lies within one position of the visible range.
        // With the first fully visible item at 5 and the last visible at 9, any video index from 4
        // to 10 is in screen.
        boolean inScreen = videoIndex >= (firstVisibleItemPosition - 1) && videoIndex <= (lastVisibleItemPosition + 1);
        if (!inScreen) {
          // Asks for the float video once, only while the adapter shows a video, the float is not
          // already up, the user has not closed it, and preview info is set; the broadcast carries
          // the playback position so playback continues.
          if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo) {
            floatShow = true;
            if (getActivity() != null) {
              getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video")
                      .putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
            }
          }
        } else {
          closeByUser = false;
        }

        // The video row at the top means the user scrolled back to it, so the float copy is
        // closed.
        if (topPosition == videoIndex) {
          closeFloatPlayer();
        }

        // Reaching the last entry schedules loadMore 200 ms later; repeated scroll steps may
        // schedule several runs, and loadMore's flag lets only the first ask for a page. With 22
        // entries, the last visible index 21 triggers it.
        if (lastVisibleItemPosition >= mList.size() - 1) {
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
   * Asks for the next page only when the last entry is the type 2 footer and no request is in
   * flight; the footer shows its spinner while waiting. For a url search the next page comes from
   * the page's link or token; for a keyword search getMoreUrl builds it.
   */
  public void loadMore() {
    if (isSearchDestroyed) return;
    if (!loadMore && mList.get(mList.size() - 1).getItemType() == 2) {
      loadMore = true;
      searchResultAdapter.searchMore(true);
      if (StringUtil.isUrl(keyWord)) {
        // A search-list url uses the page's next link as it is.
        if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
          mSearchContent = searchResults.getNextPage();
          startSearch(mSearchContent);
        } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
          mSearchContent = searchResults.getNextPage();
          startSearch(mSearchContent);
        } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
          // Drops any earlier token part before adding the new one. "...&q=a&token=X" with next
          // token Y becomes "...&q=a&token=Y"; anything that followed the old token is cut off as
          // well.
          String baseUrl = mSearchContent.contains("&token=") ? mSearchContent.substring(0, mSearchContent.indexOf("&token=")) : mSearchContent;
          startSearch(baseUrl + "&token=" + searchResults.getNextPageToken());
        } else {
          // the page reports a next page by flag alone: nothing to ask for
          loadMore = false;
          searchResultAdapter.searchMore(false);
        }
      } else {
        String moreUrl = getMoreUrl(mSearchContent);
        mSearchContent = moreUrl;
        L.e("moreUrl", moreUrl);
        startSearch(moreUrl);
      }
      DataTrace.dataTrace(getContext(), "search_result_more_click", null);
    }
  }

  /**
   * Builds the next page url from the platform of the current one. Youtube prefers the page's next
   * link and otherwise uses the format url plus the token; soundcloud, 4shared and jamendo add
   * currentPage. For keyword "a b" on soundcloud with currentPage 2, the result is the formatted
   * search url plus "&page=2". Any other url comes back unchanged and is requested again.
   */
  private String getMoreUrl(String searchContent) {
    if (StringUtil.isYoutube(searchContent)) {
      String youtubeFormatUrl = String.format(getResources().getString(R.string.youtube_search_url_music), StringUtil.urlEncode(keyWord));
      youtubeFormatUrl = youtubeFormatUrl + "&token=" + searchResults.getNextPageToken();
      if (searchResults.getNextPage() != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
        return searchResults.getNextPage();
      } else {
        return youtubeFormatUrl;
      }
    } else if (StringUtil.isSoundClound(searchContent)) {
      String soundCloudFormatUrl = String.format(getResources().getString(R.string.soundcloud_search_url), StringUtil.urlEncode(keyWord));
      soundCloudFormatUrl = soundCloudFormatUrl + "&page=" + currentPage;
      return soundCloudFormatUrl;
    } else if (StringUtil.is4Shared(searchContent)) {
      String fourSharedFormatUrl = String.format(getResources().getString(R.string.four_shared_search_url), StringUtil.urlEncode(keyWord));
      fourSharedFormatUrl = fourSharedFormatUrl + "&page=" + currentPage;
      return fourSharedFormatUrl;
    } else if (StringUtil.isJamendo(searchContent)) {
      String jamendoFormatUrl = String.format(getResources().getString(R.string.jamendo_search_url), StringUtil.urlEncode(keyWord));
      jamendoFormatUrl = jamendoFormatUrl + "&page=" + currentPage;
      return jamendoFormatUrl;
    }
    return searchContent;
  }

  /**
   * The dialog is created once and re-initialised on every call.
   */
  private void initBottomDialog() {
    if (bottomPlayListDialog == null) {
      bottomPlayListDialog = new BottomPlayListDialogPlus(getActivity());
    }
    bottomPlayListDialog.init();
  }

  /**
   * The adapter works on mList itself, so changes made here to the list show up after a notify
   * call.
   */
  private void initAdapter() {
    mList = new ArrayList<>();
    batchDownloadList = new ArrayList<>();
    searchResultAdapter = new SearchResultAdapter_New(recyclerView, mList, this, new OnBannerListener() {
      @Override
      public void OnBannerClick(Object data, int position) {
        if (data instanceof BroadcastEntity) {
          BroadcastEntity entity = (BroadcastEntity) data;
        }
      }
    });
    recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
    recyclerView.setAdapter(searchResultAdapter);
    searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        BaseMultiEntity entity = (BaseMultiEntity) adapter.getData().get(position);
        switch (view.getId()) {
          case R.id.iv_close:
            showRemoveAdDialog("search_result_");
            break;
          case R.id.tv_title:
            toSite(entity);
            break;
          // Download button: an item already parsed fills the dialog at once; otherwise a
          // placeholder is shown loading while the parse runs, and onParseRemoteResponse loads the
          // dialog when the dialog's callback id matches.
          case R.id.tv_download:
            isSearchPreview = false;
            if (entity instanceof SearchResultEntity) {
              SearchResultEntity resultEntity = (SearchResultEntity) entity;
              if (resultEntity.getCallbackId() > 0 && resultEntity.getDownloadData() != null) {
                singleDownloadDialog.setCallbackId(resultEntity.getCallbackId());
                singleDownloadDialog.loadData(resultEntity, resultEntity.getDownloadData(), false);
              } else {
                OriginDownloadData data = OriginDownloadData.getFackDownloadData(resultEntity);
                // startParseUrl must run before showLoading so the dialog already holds the new
                // callback id when the answer arrives.
                startParseUrl(resultEntity);
                singleDownloadDialog.showLoading(resultEntity, data, true);
              }
              DataTrace.dataTrace(getContext(), "search_dl_more_format", null);
            }
            // The guard key is written the first time any download button is tapped and left alone
            // after that.
            String resultDownloadGuard = SharedPreferencesUtils.getKey(getContext(), "SEARCH_RESULT_DOWNLOAD_GUARD");
            if (TextUtils.isEmpty(resultDownloadGuard)) {
              SharedPreferencesUtils.setKey(getContext(), "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
            }
            break;
          case R.id.iv_more:
            showPop(view, entity);
            break;
        }
      }
    });
    // Preview requests: a cached parse is played at once, and anything else starts a parse whose
    // answer onParseRemoteResponse sends to the adapter.
    searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
      @Override
      public void onParse(SearchResultEntity entity) {
        isSearchPreview = true;
        mCurParseEntity = entity;
        if (getActivity() != null) {
          // Any float video still open is closed before a new preview starts.
          getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
        }
        if (entity.getCallbackId() > 0 && entity.getDownloadData() != null) {
          OriginDownloadData data = entity.getDownloadData();
          data.getData().setDefaultAudio();
          data.getData().setDefaultVideo();
          String videoUrl = "";
          // Picks the default video url and falls back to the default audio url. With no default
          // video and an audio url "a", videoUrl becomes "a" and the preview is audio-only.
          if (data.getData().getDefaultVideo() == null) {
            if (data.getData().getDefaultAudio() != null && !TextUtils.isEmpty(data.getData().getDefaultAudio().getUrl())) {
              videoUrl = data.getData().getDefaultAudio().getUrl();
            }
          } else {
            if (data.getData().getDefaultVideo() != null && !TextUtils.isEmpty(data.getData().getDefaultVideo().getUrl())) {
              videoUrl = data.getData().getDefaultVideo().getUrl();
            } else if (data.getData().getDefaultAudio() != null && !TextUtils.isEmpty(data.getData().getDefaultAudio().getUrl())) {
              videoUrl = data.getData().getDefaultAudio().getUrl();
            }
          }

          boolean ifAudioOnly = data.getData().getDefaultVideo() == null;

          // Nothing is sent when neither url is usable, but setVideoInfo is still set true below.
          if (!TextUtils.isEmpty(videoUrl)) {
            searchResultAdapter.setVideoInfo(videoUrl, data.getData().getInfo().getTitle(), data.getData().getInfo().getThumbnail(), ifAudioOnly);
            if (getActivity() != null) {
              // The float player gets url, title, thumbnail and the audio-only flag joined by
              // commas in one extra.
              getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                      .putExtra("EXTRA_PARAMS", videoUrl + ","
                              + data.getData().getInfo().getTitle() + ","
                              + data.getData().getInfo().getThumbnail() + ","
                              + ifAudioOnly));
            }
          }
          setVideoInfo = true;
        } else {
          // Stops the current preview, then tags both the entity and the adapter with the new
          // parse id so the answer is routed to the preview.
          searchResultAdapter.stopVideo();
          mParseCallbackId = parse(entity.getUrl());
          entity.setCallbackId(mParseCallbackId);
          searchResultAdapter.setParseId(mParseCallbackId);
          setVideoInfo = false;
        }
      }
    });

    // One-click download from the row's button, with a flying-icon animation toward the title's
    // download icon.
    searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
      @Override
      public void onParabola(View view, ParabolaView parabolaView, int position, BaseMultiEntity entity) {
        if (entity instanceof SearchResultEntity) {
          SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
          // Users who are not pro get the upgrade dialog instead when isGreaterThan60Minutes
          // accepts the item's duration.
          if (!TextUtils.isEmpty(searchResultEntity.getDuration()) && !LinkApplication.getApplication().isPro()
                  && TimeLimitMoreThan60.isGreaterThan60Minutes(searchResultEntity.getDuration())) {
            initUpgradeProDialog();
            return;
          }
        }

        // The animation is skipped when limitNoParabolaView says so, but the download is still
        // attempted.
        if (!DownloadLimit.getInstance().limitNoParabolaView()) {
          parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
        }
        fastDownload(entity);
      }
    });
    // Any float video is closed first; state 1 hides the float menu and any other state shows it.
    searchResultAdapter.setFloatMenuShowListener(new SearchResultAdapter_New.OnFloatMenuShowListener() {
      @Override
      public void OnFloatMenuShow(int state) {
        closeFloatPlayer();
        if (state == 1) {
          floatMenu.dismiss();
        } else {
          floatMenu.show();
        }
      }
    });
    // Opens the first broadcast's behavior url only when that chain of values exists and the url
    // is not empty.
    searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
      @Override
      public void onSearchAdItemClick(BannerEntity bannerEntity) {
        if (bannerEntity.getBroadcasts() != null && bannerEntity.getBroadcasts().size() > 0
                && bannerEntity.getBroadcasts().get(0).getBehavior() != null && !TextUtils.isEmpty(bannerEntity.getBroadcasts().get(0).getBehavior().getUrl())) {
          IntentHelper.toWeb(getContext(), bannerEntity.getBroadcasts().get(0).getBehavior().getUrl());
        }
      }
    });
    searchResultAdapter.setLoadingListener(this);
  }

  /**
   * Choice 1 opens login and choice 2 opens the price page; params[1] is the source prefix used to
   * name the trace events.
   */
  private void showRemoveAdDialog(String source) {
    RemoveAdDialog removeAdDialog = new RemoveAdDialog(getActivity());
    removeAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
      @Override
      public void onSubmit(Object... params) {
        int position = (int) params[0];
        // This local source hides the method parameter; it comes from the dialog's own params.
        String source = (String) params[1];
        switch (position) {
          case 1:
            if (!TextUtils.isEmpty(source)) {
              String dataTrackName = DataTrace.getAppendDataTrace(source, "ad_click_login");
              DataTrace.dataTrace(getContext(), dataTrackName, null);
            }
            IntentHelper.toLogin(getActivity());
            break;
          case 2:
            if (!TextUtils.isEmpty(source)) {
              String dataTrackName = DataTrace.getAppendDataTrace(source, "ad_click_upgrade");
              DataTrace.dataTrace(getContext(), dataTrackName, null);
            }
            String buyUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
            IntentHelper.toPriceSchema(getActivity(), buyUrl, "", "", 2);
            break;
        }
      }

      @Override
      public void onCancel() {

      }
    });
    String dataTrace = DataTrace.getAppendDataTrace(source, "ad_free_show");
    DataTrace.dataTrace(getContext(), dataTrace, null);
    removeAdDialog.showDialog(source);
  }

  /**
   * The new id is stored in three places: on the entity so getByCallBackId finds it, in the field
   * so onParseRemoteResponse stops ignoring answers, and on the dialog so only the matching answer
   * fills it.
   */
  public void startParseUrl(SearchResultEntity resultEntity) {
    if (resultEntity == null) {
      return;
    }
    mParseCallbackId = parse(resultEntity.getUrl());
    resultEntity.setCallbackId(mParseCallbackId);
    singleDownloadDialog.setCallbackId(mParseCallbackId);
  }

  /**
   * Builds a new dialog on each call; confirming traces the event and opens the price page.
   */
  private void initUpgradeProDialog() {
    upgradeProDialog = new TimeLimitProDialog(getActivity());
    upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
      @Override
      public void onSubmit(Object... params) {
        DataTrace.dataTrace(getContext(), "search_dl_batch_upgrade", null);
        IntentHelper.toPriceSchema(getContext(),
                LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "",
                2);
      }

      @Override
      public void onCancel() {

      }
    });
    upgradeProDialog.show();
  }

  /**
   * Menu entry 0 plays and entry 1 adds to a playlist; event 10005 is sent after either choice.
   */
  private void showPop(View view, BaseMultiEntity baseMultiEntity) {
    CustomPopMenu popMenu = new CustomPopMenu(getContext(), view);
    popMenu.addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music))).
            addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)));
    popMenu.setListener(new BasePoppuWindow.PopItemListener() {
      @Override
      public void onPopItemSelect(int position, Object extra) {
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
   * Stops the row's video preview, then opens the player when the item is already the current
   * track with a positive file id; otherwise it starts playing the item.
   */
  public void playSingleMusic(BaseMultiEntity entity) {
    if (entity instanceof SearchResultEntity) {
      SearchResultEntity data = (SearchResultEntity) entity;
      searchResultAdapter.playVideo(false);
      if (!mPlayerService.getPlayList().hasInit()) {
        playSingle(data, getActivity());
      } else {
        // A file id of 0 or less means the item has no library row yet, so it never counts as the
        // current track.
        if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == data.getFileId() && data.getFileId() > 0) {
          IntentHelper.showMusicPlayer(getActivity());
        } else {
          playSingle(data, getActivity());
        }
      }
    }
  }

  /**
   * Makes sure the item has a library row, then adds it to the playlist; DataBaseManager reports
   * back through this fragment's playlist callbacks, which hand the track to the player service.
   */
  private void playSingle(SearchResultEntity data, Activity activity) {
    if (data.getFileId() <= 0) {
      setSearchResultItemFileId(data);
    }

    DataBaseManager.Instance(activity).addToPlaylist(data.getFileId(), 1, true, this);
    DataTrace.dataTrace(getContext(), "search_result_single_play", null);
    IntentHelper.showMusicPlayer(activity);
    postDelayToast();
  }

  /**
   * Looks the source url up in the library with the flag true, then false, and adds a new 128k mp3
   * library row only when neither finds it; the returned row id is cast to int and becomes the
   * file id.
   */
  private void setSearchResultItemFileId(SearchResultEntity data) {
    DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(data.getUrl(), true), true);
    if (libraryItem == null) {
      libraryItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(data.getUrl(), true), false);
      if (libraryItem == null) {
        data.setFileId((int) DataBaseManager.Instance(getContext()).addToLibrary(data.getTitle(), 0, "", "mp3", 4, "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), data.getUrl(), data.getThumbnail(), data.getDuration(), "", "", "", "128k", "", "", 1, ""));
      } else {
        data.setFileId(libraryItem.mFileId);
      }
    } else {
      data.setFileId(libraryItem.mFileId);
    }
    L.e("setSearchResultItemFileId", data.toString());
  }

  /**
   * Shows the play tip one second later, once the player screen has opened.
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
   * Wraps title, duration, thumbnail and url in an OriginParseData for the playlist dialog; items
   * with no duration are refused with a toast.
   */
  public void addPlaylist(BaseMultiEntity baseMultiEntity) {
    if (baseMultiEntity instanceof SearchResultEntity) {
      SearchResultEntity data = (SearchResultEntity) baseMultiEntity;
      OriginParseData originParseData = new OriginParseData();
      OriginParseData.InfoBean infoBean = new OriginParseData.InfoBean();
      infoBean.setTitle(data.getTitle());
      infoBean.setDuration(data.getDuration());
      infoBean.setThumbnail(data.getThumbnail());
      originParseData.setUrl(data.getUrl());
      originParseData.setInfo(infoBean);

      if (TextUtils.isEmpty(data.getDuration())) {
        CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);

      } else {
        showBottomDialog(originParseData);
        DataTrace.dataTrace(getContext(), "search_result_add_to_playlist", null);
      }
    }
  }

  /**
   * The trace is sent on every call, but the dialog only opens when it is not already showing.
   */
  public void showBottomDialog(Object data) {
    DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
    if (!bottomPlayListDialog.isShowing()) {
      bottomPlayListDialog.showDialog(data);
    }
  }

  /**
   * Starts a clearing search with the current format and the keyword given to the constructor,
   * after preparing the adapter's player.
   */
  private void autoSearch() {
    searchResultAdapter.initPlayer();
    String formatUrl = mFormatUrl;
    String keyWord = mSearchKeyword;
    initAndSearch(formatUrl, keyWord, true);
  }

  /**
   * The keyword is URL-encoded into the format's %s, so "a b" goes in as "a+b". When offline, the
   * error view replaces the loading view one second later and nothing is sent. Any exception is
   * printed and swallowed, which leaves the loading view up.
   */
  private void initAndSearch(String format, String keyword, boolean clear) {
    try {
      this.clear = clear;
      mScrollHeight = 0;
      mSearchContent = String.format(format, URLEncoder.encode(keyword, "UTF-8"));
      keyWord = keyword;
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
      searchKeyOrUrl(keyword, mSearchContent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Hides the list and float menu and resets the loading view, including its retry text, for a new
   * request.
   */
  private void showLoading() {
    floatMenu.dismiss();
    recyclerView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    loadingView.showLoading();
    loadingView.initRetryText();
  }

  /**
   * Shows the failure state with the network tips; its retry click reaches onFailedClickListener.
   */
  protected void showNetWorkError() {
    floatMenu.dismiss();
    loadingView.setVisibility(View.VISIBLE);
    loadingView.showFailed();
    String firstTip = getResources().getString(R.string.network_error);
    loadingView.showFirstTip(firstTip);
    String secondTip = getResources().getString(R.string.please_check_your_network);
    loadingView.showSecondTip(secondTip);
    loadingView.showNoDataBg(R.drawable.hint_network_error);
  }

  /**
   * An empty url does nothing; otherwise the trimmed keyword goes into search history before the
   * request is sent.
   */
  private void searchKeyOrUrl(String keyword, String url) {
    if (!TextUtils.isEmpty(url)) {
      RecordsDao.getInstance(getContext(), "search").addRecords(keyword.trim(), "", "", "search");
      searchWord(url.trim());
      startSearch(url);
    }
  }

  /**
   * The "keyword" value traced is the full search url, not the raw keyword.
   */
  private void searchWord(String url) {
    Map<String, String> map = new HashMap<>();
    map.put("keyword", url);
    DataTrace.dataTrace(getContext(), "search_word", map);
  }

  public void startSearch(String url) {
    try {
      mSearchUrl = url.trim();
      if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
        mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);

      }

      // The BelriTraSearch marker is appended at most once, so a url that is searched again does
      // not collect duplicate markers.
      if (StringUtil.belriTraSearchNew(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1")) {
        mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
      }

      // Keeping mSearchContent equal to the final url is what lets onSearchResponse accept the
      // answer.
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
   * Sends the cookies saved for the url so the link utility can reach the page; the returned id
   * identifies the answer in onSearchResponse.
   */
  public int search(String url) {
    String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
    L.e("search", "" + cookies);

    int callbackId = LinkMobileUtil.get().search(url.trim(), cookies);
    L.e("search", callbackId + ",\t" + url.trim());
    return callbackId;
  }

  /**
   * Same as search but for parsing one item; the returned id is matched in onParseRemoteResponse.
   */
  public int parse(String url) {
    String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
    int callbackId = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookies);
    L.e("parseUrl", callbackId + ",\t" + url.trim());
    return callbackId;
  }

  /**
   * Opens the item's url in the discover browser and traces the click.
   */
  private void toSite(BaseMultiEntity baseMultiEntity) {
    if (baseMultiEntity instanceof SearchResultEntity) {
      SearchResultEntity entity = (SearchResultEntity) baseMultiEntity;
      Map<String, String> map = new HashMap<>();
      map.put("url", entity.getUrl());
      DataTrace.dataTrace(getContext(), "url_click", map);
      IntentHelper.toDiscover(getActivity(), entity.getUrl());
    }
  }

  /**
   * Returns true when nothing was sent, because the entity was null, had no audio, or was limited,
   * and false when the JSON went out as event 20007 after 400 ms.
   */
  private boolean fastDownload(BaseMultiEntity enetity) {
    DataTrace.dataTrace(getContext(), "search_dl_one_click_download", null);
    if (enetity == null) {
      CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
      return true;
    }

    String json = "";
    String videoUrl = "";
    if (enetity instanceof SearchResultEntity) {
      SearchResultEntity entity = (SearchResultEntity) enetity;
      if (entity.isAudioExist()) {
        List<SearchResultEntity> list = new ArrayList<>();
        list.add(entity);
        videoUrl = entity.getUrl();

        // The app's default quality decides the kind: a value with "p" is a video height and
        // anything else is an audio bitrate. "720P" lowercases to "720p" and requests 720p video,
        // an unknown height falls back to 240p, and "256k" falls back to 128k music.
        String downloadQualityAudio = LinkApplication.getApplication().getDefaultQuality();
        if (!TextUtils.isEmpty(downloadQualityAudio) && (downloadQualityAudio.contains("p") || downloadQualityAudio.contains("P"))) {
          String qualByAudioName = downloadQualityAudio.toLowerCase();
          switch (qualByAudioName) {
            case "240p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
              break;
            case "360p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "360p");
              break;
            case "480p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "480p");
              break;
            case "720p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "720p");
              break;
            case "1080p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1080p");
              break;
            case "1440p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1440p");
              break;
            case "2160p":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "2160p");
              break;
            default:
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
              break;
          }
        } else {
          switch (downloadQualityAudio.toLowerCase()) {
            case "128k":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "128k");
              break;
            case "192k":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "192k");
              break;
            case "320k":
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "320k");
              break;
            default:
              json = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "128k");
              break;
          }
        }
      } else {
        CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
        return true;
      }
    }
    boolean b = downloadLimit(json, videoUrl, true);
    if (!b) {
      String finalJson = json;
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          EventBusManager.sendEvent(new EventBase<>(20007, finalJson));
          if(!scrolling){

          }else {

          }
        }
      }, 400);

      return false;
    } else {
      return true;
    }
  }

  /**
   * onSubmit params: [0] the chosen format or entity, [1] save path, [2] the data the dialog was
   * loaded with, [3] the fetched flag, [4] path type, [5] the animation view, [6] the batch
   * layout, [7] the root view, and an optional [8] custom name. A single BroadcastEntity param
   * returns at once.
   */
  private void initSingleDialog() {
    if (singleDownloadDialog == null) {
      singleDownloadDialog = new SingleDownloadDialog(getActivity());
    }
    singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
      @Override
      public void onSubmit(Object... params) {
        boolean mSingleFastDownload = false;
        Object target = params[0];
        if (params.length == 1 && target instanceof BroadcastEntity) {
          return;
        }

        Object savePath = params[1];
        Object triggerData = params[2];
        Boolean isFeatched = (Boolean) params[3];
        Object pathType = params[4];
        ParabolaView parabolaView = (ParabolaView) params[5];
        RelativeLayout rlBatch = (RelativeLayout) params[6];
        ViewGroup rlRoot = (ViewGroup) params[7];
        // Parsed data: the fetched flag sends it through batchDownload; otherwise a
        // single-download JSON goes out as event 20005 after the animation.
        if (triggerData instanceof OriginDownloadData) {
          OriginDownloadData originDownloadData = (OriginDownloadData) triggerData;
          OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
          // The same long-duration check as the one-click path, here using the parsed info's
          // duration.
          if (!TextUtils.isEmpty(infoBean.getDuration()) && !LinkApplication.getApplication().isPro()
                  && TimeLimitMoreThan60.isGreaterThan60Minutes(infoBean.getDuration())) {
            initUpgradeProDialog();
            return;
          }
          if (isFeatched) {
            String customName = "";
            if (params.length >= 9) {
              customName = (String) params[8];
            }
            mSingleFastDownload = batchDownload(null, target, originDownloadData, (String) savePath, parabolaView, rlBatch, rlRoot, customName);
          } else {
            if (target == null) {
              CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
              return;
            }
            if (target instanceof OriginDownloadData.DataBean.VideosBean) {
              OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) target;
              videosBean.getFormatNote();
              videosBean.getUrl();
            } else if (target instanceof OriginDownloadData.DataBean.AudiosBean) {
              OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) target;
              audiosBean.getFormatNote();
              audiosBean.getUrl();
            }
            String customName = null;
            if (params.length >= 9) {
              customName = (String) params[8];
            }
            String json = LinkConfig.getDownloadJson(originDownloadData.getSourceUrl(), originDownloadData.getData().getInfo(), customName, target, (String) savePath, (String) pathType, originDownloadData.getData().getMeta());

            // When the download is limited, mSingleFastDownload becomes true so the dialog stays
            // open under the ads-or-upgrade dialog.
            boolean b = downloadLimit(json, originDownloadData.getSourceUrl(), false);
            if (!b) {
              parabolaView.startParabola(getActivity(), rlRoot, rlBatch, 600);

              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  EventBusManager.sendEvent(new EventBase<>(20005, json));
                }
              }, 400);
            } else {
              mSingleFastDownload = true;
            }
          }
        } else if (triggerData instanceof SearchResultEntity) {
          SearchResultEntity entity = (SearchResultEntity) triggerData;
          if (!TextUtils.isEmpty(entity.getDuration()) && !LinkApplication.getApplication().isPro()
                  && TimeLimitMoreThan60.isGreaterThan60Minutes(entity.getDuration())) {
            initUpgradeProDialog();
            return;
          }
          if (isFeatched) {
            if (target == null) {
              CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
              return;
            }
            if (target instanceof OriginDownloadData.DataBean.VideosBean) {
              OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) target;
              videosBean.getFormatNote();
              videosBean.getUrl();
            } else if (target instanceof OriginDownloadData.DataBean.AudiosBean) {
              OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) target;
              audiosBean.getFormatNote();
              audiosBean.getUrl();
            }
            String json = LinkConfig.getDownloadJson(entity.getUrl(), entity.getFileName(), entity.getDuration(), entity.getThumbnail(), target, (String) savePath, (String) pathType);
            boolean b = downloadLimit(json, entity.getUrl(), false);
            if (!b) {
              parabolaView.startParabola(getActivity(), rlRoot, rlBatch, 600);

              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  EventBusManager.sendEvent(new EventBase<>(20005, json));
                }
              }, 400);
            }
            mSingleFastDownload = true;
          }
        }
        // Closes the dialog 800 ms later only when the download went ahead; limited or fully
        // handled cases keep it open.
        if (!mSingleFastDownload) {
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

    // The pick is kept in fields so event 40002 can apply it again later.
    singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //选择视频分辨率
        Object d = adapter.getData().get(position);
        selectPosition = position;
        selectObj = d;
        setSelectData(position, d);
      }
    });
  }

  /**
   * Returns true when DownloadLimit blocks this url, after opening the ads-or-upgrade dialog;
   * callers treat true as "do not send".
   */
  public boolean downloadLimit(Object data, String url, boolean isBatch) {
    boolean isLimitDownload = DownloadLimit.getInstance().downloadLimit(url);
    if (isLimitDownload) {
      showMusicAdAndProDialog(data, url, isBatch);
    }

    return isLimitDownload;
  }

  /**
   * Pro users get no dialog here, though downloadLimit still returns its result. Choice 0 opens
   * the price page and choice 1 plays an ad one second later, with params[1] as the data held for
   * after the ad.
   */
  private void showMusicAdAndProDialog(Object data, String url, boolean isBatch) {
    if (LinkApplication.getApplication().isPro()) {
      return;
    }

    final AdsAndProNeoDialog mAdsAndProDialog = new AdsAndProNeoDialog(getActivity());
    mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
      @Override
      public void onSubmit(Object... params) {
        int position = (int) params[0];
        switch (position) {
          case 0:
            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
              if (!DownloadLimit.getInstance().limit()) {
                // The event name holds 4 minus the remaining ad count, so 3 remaining gives
                // "limit_free_dl_show1_upgrade".
                DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", (4 - DownloadLimit.getInstance().getRestAdsCount()), null);
              } else {
                DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
              }
            } else {
              DataTrace.dataTrace(getContext(), "limit_open_app_upgrade", null);
            }
            String buyUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
            IntentHelper.toPriceSchema(getContext(), buyUrl, "", "", 2);

            break;
          case 1:
            PosterHandler.getInstance().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (!DownloadLimit.getInstance().limit()) {
                  DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", (4 - DownloadLimit.getInstance().getRestAdsCount()), null);
                }
                mLimitDownloadIsBatch = isBatch;
                loadMusicWatchAd(params[1], mAdsAndProDialog.getUrl());
              }
            }, 1000);
            break;
          default:
            break;
        }
      }

      @Override
      public void onCancel() {

      }
    });

    // The show event is traced before the dialog opens; batch flag and url are set on the dialog
    // right after.
    if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
      if (!DownloadLimit.getInstance().limit()) {
        DataTrace.formatDataTrace("limit_free_dl_show%d", (4 - DownloadLimit.getInstance().getRestAdsCount()), null);
      } else {
        DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
      }
    } else {
      DataTrace.dataTrace(getContext(), "limit_open_app_show", null);
    }
    // The dialog receives the data here and returns it later as params[1] of the watch-ad choice.
    mAdsAndProDialog.showAdsAndProDialog(data);
    mAdsAndProDialog.setBatch(isBatch);
    mAdsAndProDialog.setUrl(url);
  }

  /**
   * Plays the download-limit ad only when Unity Ads is initialised and the placement is ready;
   * otherwise nothing happens and the held download is not sent. A failed or incomplete show still
   * calls onMusicDownloadLimitAdsWatched, with false.
   */
  private void loadMusicWatchAd(final Object data, final String shareUrl) {
    if (UnityAdsManage.isInitialized() && UnityAds.isReady("anymusic_download_limit")) {
      UnityAds.show(getActivity(), "anymusic_download_limit", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
          onMusicDownloadLimitAdsWatched(data, shareUrl, false);
        }

        @Override
        public void onUnityAdsShowStart(String s) {
        }

        @Override
        public void onUnityAdsShowClick(String s) {
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
          if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
            onMusicDownloadLimitAdsWatched(data, shareUrl, true);
          } else {
            onMusicDownloadLimitAdsWatched(data, shareUrl, false);
          }
        }
      });
    }
  }

  private void onMusicDownloadLimitAdsWatched(Object data, String url, boolean isWatchFinished) {
    // The url is credited whether or not the ad finished; when it did not, the JSON is still sent
    // and a failure toast follows.
    DownloadLimit.getInstance().onAdsWatched(url);
    // Only string data, meaning download json, is dispatched, under the batch or single event
    // code matching its source; the single-download dialog is closed first.
    if (data instanceof String) {
      String json = (String) data;
      if (singleDownloadDialog != null) {
        singleDownloadDialog.dismiss();
      }

      PosterHandler.getInstance().postDelayed(new Runnable() {
        @Override
        public void run() {
          EventBusManager.sendEvent(new EventBase<>(mLimitDownloadIsBatch ? 20007 : 20005, json));
          if (!isWatchFinished) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
          }
        }
      }, 200);
    }
  }

  /**
   * Builds batch JSON for one item from a search entity at the default quality, an audio format as
   * music or a video format as video, using the format's note as quality. A non-empty playlist
   * argument replaces the title. Returns true when nothing was sent.
   */
  public boolean batchDownload(View view, Object type, OriginDownloadData model, String fastDownloadPath, ParabolaView parabolaView, ViewGroup rlBatch, ViewGroup parent, String playlist) {
    if (type == null) {
      CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
      return true;
    }


    String json = null;
    if (type instanceof SearchResultEntity) {
      SearchResultEntity entity = (SearchResultEntity) type;
      if (entity.isAudioExist()) {
        List<SearchResultEntity> list = new ArrayList<>();
        list.add(entity);
        entity.getUrl();
        json = LinkConfig.getBatchDownloadJson(getContext(), list, "music", LinkApplication.getApplication().getDefaultQuality());
      } else {
        CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
        return true;
      }
    } else if (type instanceof OriginDownloadData.DataBean.AudiosBean) {
      OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) type;
      OriginDownloadData.DataBean.InfoBean infoBean = model.getData().getInfo();
      List<SearchResultEntity> list = new ArrayList<>();
      if (TextUtils.isEmpty(playlist)) {
        // The item saves to the path the dialog chose.
        SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), model.getSourceUrl(), infoBean.getDuration());
        entity.setDownloadLocation(fastDownloadPath);
        list.add(entity);
      } else {
        SearchResultEntity entity = new SearchResultEntity(playlist, infoBean.getThumbnail(), model.getSourceUrl(), infoBean.getDuration());
        entity.setDownloadLocation(fastDownloadPath);
        list.add(entity);
      }
      json = LinkConfig.getBatchDownloadJson(getContext(), list, "music", audiosBean.getFormatNote());
    } else if (type instanceof OriginDownloadData.DataBean.VideosBean) {
      OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) type;
      OriginDownloadData.DataBean.InfoBean infoBean = model.getData().getInfo();
      List<SearchResultEntity> list = new ArrayList<>();
      if (TextUtils.isEmpty(playlist)) {
        SearchResultEntity entity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), model.getSourceUrl(), infoBean.getDuration());
        entity.setDownloadLocation(fastDownloadPath);
        list.add(entity);
      } else {
        SearchResultEntity entity = new SearchResultEntity(playlist, infoBean.getThumbnail(), model.getSourceUrl(), infoBean.getDuration());
        entity.setDownloadLocation(fastDownloadPath);
        list.add(entity);
      }
      json = LinkConfig.getBatchDownloadJson(getContext(), list, "video", videosBean.getFormatNote());
    }
    // A type that matches none of the branches leaves json null and still goes through the limit
    // check.
    boolean b = downloadLimit(json, model.getSourceUrl(), true);

    if (!b) {
      // Without a batch layout the icon flies to the title's download icon over 600 ms; otherwise
      // it flies to rlBatch inside parent over 400 ms.
      if (rlBatch == null) {
        parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
      } else {
        parabolaView.startParabola(getActivity(), parent, rlBatch, 400);
      }

      String finalJsonBatch = json;
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          EventBusManager.sendEvent(new EventBase<>(20007, finalJsonBatch));

          if(!scrolling){

          }else {

          }
        }
      }, 400);
      return false;
    } else {
      return true;
    }
  }


  /**
   * Applies a format pick only for positions above 0 and a non-null item, and only while the
   * download dialog is open.
   */
  public void setSelectData(int position, Object entity) {
    if (position <= 0) {
      return;
    }
    if (entity == null) {
      return;
    }
    if (!singleDownloadDialog.isShowing()) {
      return;
    }


    singleDownloadDialog.selectData(position, entity);
  }

  /**
   * Drops answers to older requests by id; for non-tiktok urls it also drops an answer when
   * mSearchContent has changed since the request. Ads are requested for users who are not pro
   * until the first answer with data arrives.
   */
  @Override
  public void onSearchResponse(int callbackId, int statusCode, String responseString) {
    Log.d("KeyMusicFragment", "onSearchResponse: " + callbackId);
    if (mSearchCallbackId != callbackId) {
      return;
    }
    // 检测tiktok的搜索
    if (!StringUtil.isPlatform(mSearchUrl, "tiktok")) {
      if (!mSearchUrl.equals(mSearchContent)) {
        return;
      }
    }

    L.e(getClass().getSimpleName() + "-->onSearchResponse", "" + responseString);
    if (!LinkApplication.getApplication().isPro() && !isLoadAdDate) {
      mAdvPresenter.getAdvertisements(getContext(), BannerEntity.class);
    }

    singleUrlCallbackId = callbackId;
    showData(responseString);
  }

  /**
   * Error codes are handled first: 10003 sets the login flag and stops, 20002 shows the
   * script-error view, 10002 on a first page retries once with the soundcloud format, 10006 shows
   * the server message and stops paging, and 10005 stops. A "data" object with "info" is one item;
   * any other data object is a list page.
   */
  private void showData(String responseString) {
    try {
      JSONObject jsonObject = new JSONObject(responseString);

      if (jsonObject.has("code")) {
        JSONObject codeObject = jsonObject.getJSONObject("code");
        String error = codeObject.optString("error");
        if (!TextUtils.isEmpty(error) && error.contains("10003")) {
          isPrivateLogin = true;
        } else {
          isPrivateLogin = false;
        }
        if (error.equalsIgnoreCase("20002")) {
          showNoDataScriptError();
          return;
        }
        // The music format returning 10002 switches mFormatUrl to soundcloud and searches again; a
        // second 10002 from soundcloud shows the no-data view.
        if (error.equalsIgnoreCase("10002") && !loadMore) {
          if (getResources().getString(R.string.soundcloud_search_url).equals(mFormatUrl)) {
            showNoData();
            return;
          }
          mFormatUrl = getResources().getString(R.string.soundcloud_search_url);
          loadMore = false;
          isLoadAdDate = false;
          autoSearch();
          return;
        }
        if (error.contains("10003")) {
          return;
        }
        if (error.equalsIgnoreCase("10006")) {
          CustomToast.showToast(getContext(), codeObject.optString("msg"), R.drawable.ic_toast_success);
          if (loadMore) {
            searchResultAdapter.searchMore(false);
            loadMore = false;
          }
          return;
        }
        if (error.equalsIgnoreCase("10005")) {
          return;
        }
      }
      if (jsonObject.has("data")) {
        isLoadData = true;
        String dataJson = jsonObject.getString("data");
        // The first answer with data after a new search empties both lists before adding.
        if (clear) {
          clearData();
          clear = false;
        }
        JSONObject dataObject = jsonObject.getJSONObject("data");
        isLoadAdDate = true;
        // One item: the footer is removed, the head entry is added if missing, and an entity is
        // built from the data bean and the code's source_url and preloaded into the download
        // dialog.
        if (dataObject.has("info")) {
          showDataComplete();
          floatMenu.dismiss();
          int tempIndex = searchResultAdapter.getIndex(2);
          if (tempIndex != -1) {
            mList.remove(tempIndex);
          }
          int index = searchResultAdapter.getIndex(3);
          if (index == -1) {
            mList.add(0, new BaseMultiEntity(3));
          }

          mSingleSearchResultEntity = new SearchResultEntity();
          mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);
          JSONObject codeObject = jsonObject.getJSONObject("code");
          String sourceUrl = codeObject.optString("source_url");

          singleOriginDownloadData = new OriginDownloadData();
          OriginDownloadData.DataBean bean = GsonUtils.jsonToObject(dataJson, OriginDownloadData.DataBean.class);
          singleOriginDownloadData.setData(bean);
          singleOriginDownloadData.setSourceUrl(sourceUrl);
          mSingleSearchResultEntity.setTitle(bean.getInfo().getTitle());
          mSingleSearchResultEntity.setThumbnail(bean.getInfo().getThumbnail());
          mSingleSearchResultEntity.setDescription(bean.getInfo().getDescription());
          mSingleSearchResultEntity.setDuration(bean.getInfo().getDuration());
          mSingleSearchResultEntity.setUrl(sourceUrl);
          mSingleSearchResultEntity.setViewCount(bean.getInfo().getView_count());
          mSingleSearchResultEntity.setPublishedAt(bean.getInfo().getPublishedAt());
          // The audio and video flags come from whether the parsed lists are non-empty.
          mSingleSearchResultEntity.setAudioExist(bean.getAudios() == null || bean.getAudios().size() <= 0 ? false : true);
          mSingleSearchResultEntity.setVideoExist(bean.getVideos() == null || bean.getVideos().size() <= 0 ? false : true);
          mSingleSearchResultEntity.setItemType(1);

          setSearchResultFileId(mSingleSearchResultEntity);

          mList.add(mSingleSearchResultEntity);
          batchDownloadList.add(mSingleSearchResultEntity);
          index = searchResultAdapter.getIndex(3);
          // The head entry's position becomes the video row, which the scroll logic compares with
          // the visible range.
          searchResultAdapter.setVideoIndex(index);
          singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);

        } else {
          mSingleSearchResultEntity = null;
          singleOriginDownloadData = null;

          // List page: the old footer is removed first so new items go before a fresh one.
          searchResults = GsonUtils.jsonToObject(dataJson, SearchResults.class);
          int tempIndex = searchResultAdapter.getIndex(2);
          if (tempIndex != -1) {
            mList.remove(tempIndex);
          }
          // An empty page shows the no-data view only when nothing is listed; otherwise it just
          // refreshes, and paging stops because the footer is gone.
          if (searchResults == null || searchResults.getItems() == null || searchResults.getItems().isEmpty()) {
            if (searchResultAdapter.getData().isEmpty()) {
              showNoData();
            } else {
              searchResultAdapter.notifyDataSetChanged();
            }
            return;
          }
          int index = searchResultAdapter.getIndex(3);
          if (index == -1) {
            mList.add(0, new BaseMultiEntity(3));
          }

          // Audio and video flags are reported per page and copied onto each item.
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
          // A footer is added only when the last entry is not already one and the page reports
          // more by flag, token or link; currentPage grows with it, so after page 1 it is 2.
          if (mList.get(mList.size() - 1).getItemType() != 2) {
            if (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage())) {
              currentPage++;
              mList.add(new BaseMultiEntity(2));
            }
          }
          index = searchResultAdapter.getIndex(3);
          searchResultAdapter.setVideoIndex(index);
          showDataComplete();
        }
      }

      // cate_id 2 marks every item of searchResults as special; any other id clears the mark.
      if (jsonObject.has("code")) {
        JSONObject codeObject = jsonObject.getJSONObject("code");
        if (codeObject.has("cate_id")) {
          int cateId = codeObject.optInt("cate_id");
          setSpecialSearch(searchResults.getItems(), cateId);
        }
      }
    } catch (Exception e) {
      // Parse failures show the no-data view on an empty list, and otherwise only stop the footer
      // spinner.
      e.printStackTrace();
      if (mList.isEmpty()) {
        showNoData();
      } else {
        searchResultAdapter.searchMore(false);
      }
    }
    // Reached after data is handled or an exception is caught; the early returns above leave
    // loadMore as it was, except for the 10002 and 10006 paths, which clear it themselves.
    loadMore = false;
  }

  /**
   * The last 11 characters of the second tip become a coloured, clickable span that opens the help
   * center; for a 30-character tip that is characters 19 to 30. Url searches get the url tip and
   * keyword searches the keyword tip.
   */
  private void showNoData() {
    if (searchResults != null && searchResults.getFit() != null && searchResults.getFit().size() > 0) {
      searchFitList.clear();
      searchFitList.addAll(searchResults.getFit());
    }
    floatMenu.dismiss();
    loadingView.setVisibility(View.VISIBLE);
    loadingView.showNoData();

    String firstTip = getResources().getString(R.string.no_results_found);
    loadingView.showFirstTip(firstTip);
    String secondTip = "";
    if (StringUtil.isUrl(keyWord)) {
      secondTip = getResources().getString(R.string.try_different_url);
    } else {
      secondTip = getResources().getString(R.string.try_different_keywords);
    }
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(getResources().getColor(R.color.colorPrimary));
      }

      @Override
      public void onClick(View widget) {
        IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                getResources().getString(R.string.me_help_center));
      }
    };
    CharSequence sequence = StringUtil.getUnderLineSpannable(clickableSpan, secondTip, secondTip.length() - 11, secondTip.length());
    loadingView.showSecondTip(sequence);
    loadingView.showNoDataBg(R.drawable.hint_no_search_data);
    loadingView.setMovementMethod();
  }

  /**
   * Empties both lists together and scrolls to the top; the adapter is refreshed later, once new
   * data arrives.
   */
  public void clearData() {
    mList.clear();
    batchDownloadList.clear();
    recyclerView.scrollToPosition(0);
  }

  /**
   * Same view as showNoData, but always with the keyword tip.
   */
  private void showNoDataScriptError() {
    floatMenu.dismiss();
    loadingView.setVisibility(View.VISIBLE);
    loadingView.showNoData();

    String firstTip = getResources().getString(R.string.no_results_found);
    loadingView.showFirstTip(firstTip);
    String secondTip = getResources().getString(R.string.try_different_keywords);
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(getResources().getColor(R.color.colorPrimary));
      }

      @Override
      public void onClick(View widget) {
        IntentHelper.toHelpCenter(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                getResources().getString(R.string.me_help_center));
      }
    };
    CharSequence sequence = StringUtil.getUnderLineSpannable(clickableSpan, secondTip, secondTip.length() - 11, secondTip.length());
    loadingView.showSecondTip(sequence);
    loadingView.showNoDataBg(R.drawable.hint_no_search_data);
    loadingView.setMovementMethod();
  }

  /**
   * Batch mode turns on when the list holds more than two entries, markers included, and the
   * footer spinner is stopped.
   */
  private void showDataComplete() {
    loadingView.setVisibility(View.GONE);
    floatMenu.show();
    recyclerView.setVisibility(View.VISIBLE);
    searchResultAdapter.setBatch(mList.size() > 2);
    searchResultAdapter.searchMore(false);
  }


  /**
   * Loads library and playlist items once and gives each result the file id of the first item
   * whose normalised media source matches; results that already have a positive id keep it.
   */
  private void setSearchResultFileId(List<SearchResultEntity> data) {
    List<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
    for (SearchResultEntity entity : data) {
      String mediaSourceUrl = LibraryFileItem.getMediaSource(entity.getUrl(), false);
      for (DataBaseManager.LibraryItem item : libraryItems) {
        String mediaSource = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
        if (mediaSourceUrl.equals(mediaSource)) {
          if (entity.getFileId() <= 0) {
            entity.setFileId(item.mFileId);
          }
        }
      }
    }
  }

  /**
   * Same match for one entity; the loop stops once the entity has a positive file id.
   */
  private void setSearchResultFileId(SearchResultEntity data) {
    List<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
    String mediaSource = LibraryFileItem.getMediaSource(data.getUrl(), false);
    for (DataBaseManager.LibraryItem item : libraryItems) {
      if (mediaSource.equals(LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false))) {
        if (data.getFileId() > 0) {
          break;
        }
        data.setFileId(item.mFileId);
      }
    }
  }

  /**
   * The same two flags are written onto every item.
   */
  public void setExists(List<SearchResultEntity> data, boolean audio, boolean video) {
    for (SearchResultEntity entity : data) {
      entity.setAudioExist(audio);
      entity.setVideoExist(video);
    }
  }


  public void setSpecialSearch(List<SearchResultEntity> data, int cateId) {
    for (SearchResultEntity entity : data) {
      entity.setSpecialSearch(cateId == 2);
    }
  }


  private void setSearchResultType(List<SearchResultEntity> data, int type) {
    for (SearchResultEntity entity : data) {
      entity.setItemType(type);
    }
  }

  /**
   * Ignores answers until any parse has started, and answers whose id matches no listed entity,
   * for example after the list was cleared. Error 20002 opens the script-error dialog, and 10003
   * from a preview with a redirect opens the login page and then carries on. Error "0000" caches
   * the data on the entity and sends it to the preview or the dialog.
   */
  @Override
  public void onParseRemoteResponse(int callbackId, int statusCode, String resonseString) {
    if (mParseCallbackId == -1) {
      return;
    }
    SearchResultEntity tempEntity = getByCallBackId(callbackId);
    if (tempEntity == null) {
      return;
    }
    L.e("SRAN-->onParseRemoteResponse", "" + resonseString);
    try {
      JSONObject jsonObject = new JSONObject(resonseString);
      if (jsonObject.has("code")) {
        JSONObject codeObject = jsonObject.getJSONObject("code");
        String error = codeObject.optString("error");
        String redirectUrl = codeObject.optString("redirect_url");
        if (error.equalsIgnoreCase("20002")) {
          parseScriptError = true;
          if (!singleDownloadDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            singleDownloadDialog.showScriptError();
          }
          return;
        } else if (error.contains("10003") && isSearchPreview && !TextUtils.isEmpty(redirectUrl)) {
          DataTrace.dataTrace(getContext(), "url_user_login", null);
          Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
          intent.putExtra("url_extra", redirectUrl);
          intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
          // NEW_TASK is needed because the activity is started from the application context, not
          // from an activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          LinkApplication.getApplication().startActivity(intent);
        }
      }

      OriginDownloadData data = GsonUtils.jsonToObject(resonseString, OriginDownloadData.class);
      if (data.getCode() != null) {
        if ("0000".equals(data.getCode().getError())) {
          tempEntity.setDownloadData(data);
          data.setSourceUrl(tempEntity.getUrl());
          // The adapter still waiting for this id means a preview; otherwise the answer fills the
          // dialog only while it is open with the same id.
          if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.getParseId() == callbackId) {
            data.getData().setDefaultVideo();
            data.getData().setDefaultAudio();

            String videoUrl = data.getData().getDefaultVideo() == null ? data.getData().getDefaultAudio().getUrl() : data.getData().getDefaultVideo().getUrl();
            boolean ifAudioOnly = data.getData().getDefaultVideo() == null;
            searchResultAdapter.setVideoInfo(videoUrl, data.getData().getInfo().getTitle(), data.getData().getInfo().getThumbnail(), ifAudioOnly);
            if (getActivity() != null) {
              getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                      .putExtra("EXTRA_PARAMS", videoUrl + ","
                              + data.getData().getInfo().getTitle() + ","
                              + data.getData().getInfo().getThumbnail() + ","
                              + ifAudioOnly));
            }
            setVideoInfo = true;
            // Resetting to -1 sends later answers with this id to the dialog instead of the
            // preview.
            searchResultAdapter.setParseId(-1);
          } else {
            if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == callbackId) {
              singleDownloadDialog.loadData(tempEntity, data, false);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A failed preview parse shows the failure text in the preview's own loading view.
      if (searchResultAdapter.getParseId() != -1) {
        if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null) {
          searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
          searchResultAdapter.getLoadingView().showFailed();
        }
      }
    }
  }

  /**
   * Linear search over the adapter's items; -1 never matches, and the first entity with the id
   * wins.
   */
  private SearchResultEntity getByCallBackId(int callbackId) {
    if (callbackId == -1) {
      return null;
    }
    List<BaseMultiEntity> entityList = searchResultAdapter.getData();
    for (BaseMultiEntity entity : entityList) {
      if (entity instanceof SearchResultEntity) {
        SearchResultEntity tempEntity = (SearchResultEntity) entity;
        if (tempEntity.getCallbackId() == callbackId) {
          return tempEntity;
        }
      }
    }
    return null;
  }


  /**
   * Closes the float copy only while the adapter shows a video and a float was requested.
   */
  private void closeFloatPlayer() {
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
    if (searchResultAdapter != null)
      searchResultAdapter.intentBatchStopPlayer();
  }

  @Override
  public void onParabolaEnd() {

  }

  /**
   * Retry: a pending preview parses the current entity again under a new id. Otherwise, with the
   * dialog open, only a parse script error opens the fix dialog; with it closed, a search script
   * error opens the fix dialog and any other case searches again with clearing.
   */
  @Override
  public void onFailedClickListener() {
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
  public void onSearchRetryClick() {

  }

  @Override
  public void onSearchFeedBackClick() {
  }

  @Override
  public void onNoDataClick() {

  }

  @Override
  public void onFeedBackClick() {

  }


  /**
   * Turns the playlist row into a music item and adds it to the player service, which must be
   * connected; minitor is passed through as it is.
   */
  @Override
  public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean minitor) {
    MusicContent.MusicItem content = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
            item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate, item.mLive);
    L.e("onNewPlaylistItem", GsonUtils.jsonToString(content));
    mPlayerService.addMusic(content, minitor);
    MidLayoutViewPlus.Instance().refreshStatus(mPlayerService);
    notifySearchResultAdapter();
  }

  /**
   * Queues the row as the next track after the current one.
   */
  @Override
  public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
    MusicContent.MusicItem content = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
            item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
    mPlayerService.getPlayList().addToNextPlay(content);
    notifySearchResultAdapter();
  }

  /**
   * Replaces the player's list with all rows, then plays the first one on the UI thread and opens
   * the player; an empty list only replaces the list.
   */
  @Override
  public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
    List<MusicContent.MusicItem> playlist = new ArrayList<>();
    for (DataBaseManager.PlaylistItem data : list) {
      MusicContent.MusicItem music;
      music = new MusicContent.MusicItem(data.mPlaylistId, data.mFileId, data.mCoverUrl, data.mShowname, "", data.mDuration, data.getAbsolutePath(),
              data.mSourceUrl, data.mVideoUrl, data.mMediaUrl, data.mMediaLocation, data.mFormat, data.mState, data.mDate);
      playlist.add(music);
    }
    MusicPlayerList.getPlayer().setPlayList(playlist);
    if (playlist.size() > 0 && getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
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
  public void onMultiPlaylist(List<LibraryFileItem> list, int type) {

  }

  @Override
  public void onRemovePlaylistItem(int id,boolean minitor) {

  }

  @Override
  public void onPlaylistMultiRemove(List list) {

  }

  /**
   * runOnUiThread makes this callable from any thread; once the fragment is detached, nothing
   * happens.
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


  /**
   * Applies a new download folder only while the dialog is open, to the entity found by the
   * dialog's callback id and to the dialog's path.
   */
  @Override
  public void onResetLocation(String path, boolean clear) {
    if (!singleDownloadDialog.isShowing()) {
      return;
    }
    SearchResultEntity entity = getByCallBackId(singleDownloadDialog.getCallbackId());
    if (entity != null) {
      entity.setDownloadLocation(path);
    }
    singleDownloadDialog.resetDownloadPath(path);
  }

  private void initFixScriptDialog() {
    mFixScriptDialog = new FixScriptDialog(getActivity());
    mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
      @Override
      public void onSubmit(Object... params) {

      }

      @Override
      public void onCancel() {

      }
    });
  }


  /**
   * Starts the fix only when the dialog is not already open.
   */
  private void showFixScriptDialog() {
    if (!mFixScriptDialog.isShowing()) {
      mFixScriptDialog.startFixScript();
    }
  }

  /**
   * Refreshes the title's play state unless the activity is gone or finishing.
   */
  @Override
  public void onCurrentPlayMusicChanged(Object musicItem, int index) {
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
        SearchResultEntity entity = (SearchResultEntity) mList.get(i);
        if (entity.getFileId() > 0 && entity.getFileId() == fileId) {
          return i;
        }
      }
    }
    return -1;
  }

  private void notifySearchResultAdapterItem(final int position) {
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
   * Delivered on the main thread: 8001 seeks the preview to the int in the event, 8002 marks the
   * float as closed by the user, 10004 clears and 10003 refreshes the title's play state, and
   * 40002 applies the last format pick again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(EventBase event) {
    switch (event.getCode()) {
      case 8001:
        if (searchResultAdapter.isVideoShow()) {
          int currentTime = (int) event.getData();
          searchResultAdapter.seekTo(currentTime);
        }
        break;
      case 8002:
        floatShow = false;
        closeByUser = true;
        break;
      case 10004:
        mBatchAnim.clearPlay(true);
        break;
      case 10003:
        mBatchAnim.refreshPlayState(mPlayerService, false);
        break;
      case 40002:
        setSelectData(selectPosition, selectObj);
        break;
      default:
        break;
    }
  }


  /**
   * Unregisters from the bus registered in onViewCreated; the service is unbound only when it was
   * connected.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
    if (mPlayerService != null) {
      mPlayerService.removeListener(KeyMusicFragment.this);
      getActivity().unbindService(mPlayerServiceConnection);
      mPlayerService = null;
    }
  }

  /**
   * Closes any float video still showing.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    closeFloatPlayer();
  }

  /**
   * Accepts only answers with error "00000" and string data, and edits the list on the main
   * looper. Each banner for the "home_banner_ads" bar becomes type 4 and goes in at index 3 when
   * the list has at least four entries, or at the end of a non-empty list; an empty list gets
   * none. Several matching banners each go in at 3, so later ones come before earlier ones.
   */
  @Override
  public void onAdvResponse(Object data) {
    ResponseBean responseBean = (ResponseBean) data;
    try {
      if (responseBean.getCode().getError().equals("00000") && (responseBean.getData() instanceof String)) {
        new Handler(Looper.getMainLooper()).post(() -> {
          String responseString = (String) responseBean.getData();
          Log.d("search_result_view", "onAdvResponse: " + responseString);
          List<BannerEntity> list = (List<BannerEntity>) LinkConfig.getBannerData(responseString);
          if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
              BannerEntity bannerEntity = list.get(i);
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
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("搜索广告的崩溃问题", "onAdvResponse: " + e.getMessage());
    }

  }
}
