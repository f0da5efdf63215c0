/*
 * Shows the playlist tab. Its home page has a favourites row, a recently played row, a banner and
 * a list of the other playlists, and its detail page lists one playlist's songs; currentPage
 * chooses which is visible. Local state comes from DataBaseManager, and this view registers for
 * its remark, remark-item, playlist, history and library callbacks so that the shared lists list,
 * remarkItems and recentItems follow database writes. A song tap goes through
 * DataBaseManager.addToPlaylist and returns in onNewPlaylistItem, which hands a MusicItem to
 * PlayerServicePlus. Server sync runs through PlaylistPresenter: a refresh asks for a security
 * token, and onTokenResponse then uploads playlists without remote ids, then songs, then downloads
 * the user's playlists and their songs. After inflation, init and then setPlayerService must be
 * called before songs can be played.
 */
package com.belritra.okmusi.view.playlist;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.MidLayoutViewPlus;
import com.belritra.okmusi.R;
import com.belritra.okmusi.api.AddPlayListBean;
import com.belritra.okmusi.api.AddPlayListMusicsBean;
import com.belritra.okmusi.api.MusicBean;
import com.belritra.okmusi.api.PlayListBean;
import com.belritra.okmusi.api.RemoteMusicBeans;
import com.belritra.okmusi.api.SecurityTokenBean;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.PlaylistTitleView;
import com.belritra.okmusi.dialog.AddRemarkItemDialog;
import com.belritra.okmusi.dialog.CommonEditDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.HeaderEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.MusicContent.MusicItem;
import com.belritra.okmusi.music.PlayListAdapter;
import com.belritra.okmusi.music.PlayListDetailMuitlAdapter;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.presenter.playlist.PlaylistPresenter;
import com.belritra.okmusi.presenter.playlist.PlaylistView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.RequestBean;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.log.L;
import com.brimevia.lib.net.receiver.NetConnetcedReceiver;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.JsonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistLayoutView extends RelativeLayout implements View.OnClickListener,
        PlaylistView,
        CustomTitleSkinView.TitleListener,
        DataBaseManager.LibraryListener,
        DataBaseManager.RemarkListener,
        DataBaseManager.RemarkListItemListener,
        DataBaseManager.PlaylistListener,
        DataBaseManager.PlayHistoryListener,
        PlayerServicePlus.PlayMusicChangeListener, OnRefreshListener, NetConnetcedReceiver.NetWorkRetry {

    /**
     * Values kept in currentPage. Home is PAGE_PLAYLIST and a normal playlist's songs are
     * PAGE_PLAYLIST_DETAIL. PAGE_PLAYLIST_DETAIL_RECENT shows recentItems instead of database
     * rows. Several library callbacks act only on PAGE_PLAYLIST_DETAIL, so they skip the recent
     * page.
     */
    public static final int PAGE_PLAYLIST = 1;
    public static final int PAGE_PLAYLIST_DETAIL = 2;
    private static final int PAGE_PLAYLIST_DETAIL_RECENT = 3;
    /**
     * Server requests made through this presenter are answered in the PlaylistView overrides
     * further down, such as onTokenResponse, onPlaylistAdd and onPlaylistMusicDelete. Each of them
     * receives a ResponseBean typed as Object.
     */
    private PlaylistPresenter playlistPresenter = new PlaylistPresenter<>(this);

    /**
     * Set in the constructor, so Instance() returns the PlaylistLayoutView that was constructed
     * last.
     */
    private static PlaylistLayoutView playlistLayoutView;

    private Activity activity;
    private PlayListAdapter adapter;
    /**
     * The playlist whose songs the detail page shows; it is null on the home page. Song callbacks
     * compare their remark id with it to decide whether the open page must change.
     */
    private DataBaseManager.Remark currentRemark;
    private int currentPage = 1;
    /**
     * Backing list of the home adapter, shared by reference. It holds only the ordinary playlists,
     * because initData takes out the favourites and recent remarks, which have their own rows.
     */
    private List<BaseMultiEntity> list = new ArrayList<>();
    private AddRemarkItemDialog remarkNameDialog;
    /**
     * Backing list of detailAdapter, shared by reference. For a normal playlist with songs, index
     * 0 is a HeaderEntity whose size is the song count, and the songs follow from index 1. An
     * empty playlist gives an empty list, and the recent page holds songs with no header.
     */
    private List<BaseMultiEntity> remarkItems = new ArrayList<>();
    /**
     * In-memory copy of the play history. initData loads it, and onAddPlayHistoryItem and
     * onRemovePlayHistoryItem keep it current. The recent page and its count come from this list,
     * not from the database.
     */
    private List<RemarkItem> recentItems = new ArrayList<>();
    private RecyclerView rvParent, rvDetail;
    private PlayListDetailMuitlAdapter detailAdapter;
    private PlayerServicePlus playerService;
    private LoadingView loadingView;
    private ConcurrentHashMap<Integer, RequestBean> request = new ConcurrentHashMap<>();
    /**
     * Guards playAll. It is set when the request goes to the database and cleared in onPlayAll, so
     * further taps before the answer are ignored.
     */
    private boolean playAll = false;
    /**
     * True while a pull-to-refresh sync is running. While it is set, getPlayListDetail refuses to
     * open a playlist and onRefresh refuses to start another sync. backToHome and loadFailure
     * clear it.
     */
    private boolean req_flag = false;
    /**
     * refresh marks a sync the user started, so onRemarkInit shows the success toast once and then
     * clears it. loadSuccess records whether the last load finished; onNetReConnect reads it to
     * decide whether to retry.
     */
    private boolean refresh = false, loadSuccess = false;
    private Context mContext;
    private LinearLayout llEmpty;
    private PlaylistTitleView mTitle;
    private Banner banner;
    private ImageAdapter imageAdapter;
    /**
     * Entries behind the banner pages. The click listener indexes it with the banner position, and
     * updateBanners replaces it with the list it is given.
     */
    private List<BroadcastEntity> banners;
    private CustomTextSkinView tvGo1, tvGo2;
    /**
     * Set by setTopBannerEntity. onTitleRight position 2 uses its first broadcast and does nothing
     * while it is null.
     */
    private BannerEntity bannerEntity;
    private RelativeLayout rl_favorate;
    private ImageView iv_favorate_more, iv_recent_more;
    private TextView tv_recent_count;
    private CustomTextSkinView tv_add;
    /**
     * Special playlists that initData picks out by tag. They are shown in their own rows and
     * opened from there, not from list.
     */
    private DataBaseManager.Remark remarkFavorate, remarkRecent;
    private CustomTextSkinView tv_favorate_count;
    private SmartRefreshLayout ll_home;
    public ClassicsHeader ll_home_head;

    /**
     * Inflates layout_playlist, finds the views and wires the click and refresh listeners.
     * Adapters, database listeners and dialogs are only set up in init, so clicks that need them
     * (the add button, the list rows) must not arrive before init has run.
     */
    public PlaylistLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playlistLayoutView = this;
        this.mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_playlist, this);
        llEmpty = findViewById(R.id.rl_empty);
        rl_favorate = findViewById(R.id.rl_favorate);
        iv_favorate_more = findViewById(R.id.more_favorate);
        iv_recent_more = findViewById(R.id.more_recent);
        tv_add = findViewById(R.id.tv_add_playlist);
        tv_favorate_count = findViewById(R.id.tv_favorate_count);
        tv_recent_count = findViewById(R.id.tv_recent_count);
        ll_home = findViewById(R.id.ll_home);
        ll_home_head = findViewById(R.id.ll_home_head);
        loadingView = findViewById(R.id.layout_loading);
        mTitle = findViewById(R.id.title_view);
        banner = findViewById(R.id.banner);
        tvGo1 = findViewById(R.id.tv_go1);
        tvGo2 = findViewById(R.id.tv_go2);
        tv_add.setOnClickListener(this);
        tvGo1.setOnClickListener(this);
        tvGo2.setOnClickListener(this);
        // Does nothing until initData has found a favourites remark.
        rl_favorate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remarkFavorate != null) {
                    getPlayListDetail(remarkFavorate, false);
                }
            }
        });
        // Passes isRecent true, so the detail page is filled from recentItems rather than from the
        // database.
        findViewById(R.id.rl_recent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remarkRecent != null) {
                    getPlayListDetail(remarkRecent, true);
                }
            }
        });
        mTitle.setTitleListener(this);
        ll_home.setOnRefreshListener(this);
    }

    /**
     * Static accessor for the last constructed instance; it is null until a view has been
     * inflated.
     */
    public static PlaylistLayoutView Instance() {
        return playlistLayoutView;
    }

    /**
     * One-time setup with the host activity. It registers five DataBaseManager listeners, builds
     * both RecyclerViews over the shared lists, prepares the create dialog and the banner, and
     * then loads data. With a user id it starts a pull refresh, which syncs with the server
     * through onRefresh; without one it calls backToHome, which reads only the local database.
     */
    public void init(Activity activity) {
        this.activity = activity;
        rvParent = findViewById(R.id.rv);
        rvDetail = findViewById(R.id.rv_detail);
        DataBaseManager.Instance(activity).addRemarkListener(this);
        DataBaseManager.Instance(activity).addRemarkListItemListener(this);
        DataBaseManager.Instance(activity).addPlayHistoryListener(this);
        DataBaseManager.Instance(activity).addPlayListListener(this);
        DataBaseManager.Instance(activity).addLibraryListener(this);
        // Built over the same list object, so every change to list is followed by a notify on this
        // adapter.
        adapter = new PlayListAdapter(activity, list, true);
        rvParent.setLayoutManager(new CustomLinearLayoutManager(activity));
        rvParent.setAdapter(adapter);
        rvParent.setHasFixedSize(true);
        rvParent.setNestedScrollingEnabled(false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions map straight into list because the adapter was created over it. Only
                // Remark rows react: the more icon opens the rename/delete menu, and the row body
                // opens the playlist.
                BaseMultiEntity entity = list.get(position);
                DataBaseManager.Remark remark = null;
                if (entity instanceof DataBaseManager.Remark) {
                    try {
                        remark = (DataBaseManager.Remark) entity;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                if (remark == null) return;
                switch (view.getId()) {
                    case R.id.iv_more:
                        showPlaylistPop(view, remark);
                        break;
                    case R.id.rl_parent:
                        getPlayListDetail(remark, false);
                        break;

                }
            }
        });
        // Built over remarkItems. A row there is either a HeaderEntity, whose tap starts playAll,
        // or a RemarkItem.
        detailAdapter = new PlayListDetailMuitlAdapter(activity, remarkItems, rvDetail);
        rvDetail.setLayoutManager(new CustomLinearLayoutManager(activity));
        rvDetail.setAdapter(detailAdapter);
        rvDetail.setNestedScrollingEnabled(false);
        detailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (remarkItems.get(position) instanceof RemarkItem) {
                    RemarkItem remarkItem = null;
                    try {
                        remarkItem = (RemarkItem) remarkItems.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    switch (view.getId()) {
                        case R.id.iv_more:
                            showPlaylistDetailPop(view, remarkItem);
                            break;
                        case R.id.iv_play:
                            // If the player's list has not been set up yet, the song is
                            // highlighted at once and added through DataBaseManager.addToPlaylist.
                            // The database answers in onNewPlaylistItem, which passes the song to
                            // the player service.
                            if (!playerService.getPlayList().hasInit()) {
                                detailAdapter.setCurrentFileId(remarkItem.getFileId(), false);
                                DataBaseManager.Instance(activity).addToPlaylist(remarkItem.getFileId()
                                        , 1, true, PlaylistLayoutView.this);
                                detailAdapter.setMusicInit(true);
                                detailAdapter.notifyDataSetChanged();
                            } else {
                                // Pressing play on the song that is already current toggles pause
                                // and restart instead of adding it again. Any other song is
                                // highlighted and added the same way as above.
                                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == remarkItem.getFileId()) {
                                    if (playerService.isPlaying()) {
                                        playerService.pause();
                                    } else {
                                        playerService.restart();
                                    }
                                    notifyDetail();
                                } else {
                                    detailAdapter.setCurrentFileId(remarkItem.getFileId(), false);
                                    detailAdapter.setMusicInit(true);
                                    DataBaseManager.Instance(activity).addToPlaylist(remarkItem.getFileId()
                                            , 1, true, PlaylistLayoutView.this);
                                }
                            }
                            break;
                    }
                } else if (remarkItems.get(position) instanceof HeaderEntity) {
                    playAll();
                }
            }
        });
        detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row taps work like the play button, except that tapping the song the adapter
                // already marks as current opens the full player screen instead of toggling
                // playback.
                if (remarkItems.get(position) instanceof RemarkItem) {
                    RemarkItem remarkItem = null;
                    try {
                        remarkItem = (RemarkItem) remarkItems.get(position);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    if (remarkItem == null) return;
                    if (!playerService.getPlayList().hasInit()) {
                        detailAdapter.setCurrentFileId(remarkItem.getFileId(), false);
                        DataBaseManager.Instance(getContext()).addToPlaylist(remarkItem.getFileId()
                                , 1, true, PlaylistLayoutView.this);
                        detailAdapter.setMusicInit(true);
                        notifyDetail();
                    } else {
                        if (detailAdapter.getCurrentFileId() == remarkItem.getFileId()) {
                            IntentHelper.showMusicPlayer(activity);
                        } else {
                            detailAdapter.setCurrentFileId(remarkItem.getFileId(), false);
                            detailAdapter.setMusicInit(true);
                            DataBaseManager.Instance(getContext()).addToPlaylist(remarkItem.getFileId()
                                    , 1, true, PlaylistLayoutView.this);
                        }
                    }
                }
            }
        });

        UIUtil.setRecyclerViewDivider(rvDetail, 0.5f, 15f, 23f, 0, R.color.color_e6e6e6, RecyclerView.VERTICAL);
        //添加默认的歌单到本地
        if (TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2()))
            DataBaseManager.Instance(activity).addDefaultFavorate();
        // The activity is cast to KyoBaseActivity here, so init expects that type. Status bar
        // padding is applied only when the activity reports immersive mode.
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(activity, mTitle.getTitleBar());
        }
        mTitle.setBack(false);
        NetConnetcedReceiver.addNetWorkRetryListener(this);
        // The create dialog must exist before tv_add can be tapped, and the banner adapter must
        // exist before updateBanners is called, so both are built here before any load starts.
        initCommitDialog();
        initBanner();
        //有账号才会去服务器拿数据，否则走本地数据库处理
        if (!TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2())) {
            autoRefresh();
        } else {//如果没有账号信息，还是走本地数据处理，刷新本地数据
            backToHome();
        }
    }

    public void refreshStatus(PlayerServicePlus playerService) {
    }

    /**
     * Opens the detail page for a remark and is ignored while a sync runs (req_flag).
     * currentRemark is set at once, but the rows are built later on the UI thread. A playlist with
     * three songs becomes [HeaderEntity(size 3), song1, song2, song3]; an empty one stays empty,
     * so notifyDetailAdapter shows the no-data view.
     */
    private void getPlayListDetail(final DataBaseManager.Remark remark, final boolean isRecent) {
        if (req_flag) return;
        currentRemark = remark;
        if (remark != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    remarkItems.clear();
                    if (!isRecent) {
                        List<RemarkItem> remarkItemList = DataBaseManager.Instance(activity).getRemarkItems(remark.getRemarkId());
                        if (remarkItemList.size() > 0) {
                            remarkItems.add(new HeaderEntity(1, remarkItemList.size()));
                            remarkItems.addAll(remarkItemList);
                        }
                    } else {
                        // The recent page gets no header, so row positions match recentItems one
                        // to one.
                        remarkItems.addAll(recentItems);
                    }
                    currentPage = !isRecent ? PAGE_PLAYLIST_DETAIL : PAGE_PLAYLIST_DETAIL_RECENT;
                    int titleBarColor = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary);
                    mTitle.setTitleBackgroundColor(titleBarColor);
                    mTitle.setTitleColor(getResources().getColor(android.R.color.white));
                    mTitle.setTitle(currentRemark.getTitle());
                    mTitle.setBackIcon(R.drawable.ic_back, 0, 0, 0);
                    mTitle.showDownload();
                    MidLayoutViewPlus.Instance().hidePresent();
                    //进入详情页隐藏广告，退出详情页再显示
                    MainActivity.Instance().hideBottomSlide(true);
                    // The home container is hidden here. notifyDetailAdapter decides whether the
                    // song list or the empty-state view appears.
                    ll_home.setVisibility(GONE);
                    llEmpty.setVisibility(GONE);
                    detailAdapter.clear();
                    notifyDetailAdapter();
                }
            });

        }

    }

    /**
     * Deletes a playlist's songs locally, one at a time, through removeLocalRemarkItems, which
     * also takes each file out of the player list. The playlist row itself stays; callers remove
     * it afterwards with removeFromRemark.
     */
    private void removePlayList(DataBaseManager.Remark remarkItem) {
        if (remarkItem != null) {
            //1.先从本地数据库中查询
            List<RemarkItem> remarkItems = DataBaseManager.Instance(activity).getRemarkItems(remarkItem.getRemarkId());
            for (int i = 0; i < remarkItems.size(); i++) {
                RemarkItem remItem = remarkItems.get(i);
                removeLocalRemarkItems(activity, remItem);
            }
        }
    }


    /**
     * Returns to the home page on the UI thread. It resets the page and title, hides the detail
     * list and loading view, clears req_flag, sets loadSuccess, ends any refresh animation and
     * reloads the playlists with initData. onRemarkInit also ends in this method.
     */
    private void backToHome() {
        post(new Runnable() {
            @Override
            public void run() {
                currentPage = PAGE_PLAYLIST;
                currentRemark = null;
                mTitle.setTitle(getResources().getString(R.string.title_playlist));
                mTitle.setBackIcon(0, 0, 0, 0);
                Log.d("PlaylistLayoutView", "run: " + SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE"));
                mTitle.hideDownload();
                showPresent();
                // The bottom slide is shown again only when MidLayoutViewPlus reports current view
                // 8; otherwise it keeps the state set on the detail page.
                if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                    MainActivity.Instance().hideBottomSlide(false);
                }
                ll_home.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                rvDetail.setVisibility(GONE);
                detailAdapter.clear();
                req_flag = false;
                loadSuccess = true;
                ll_home.finishRefresh();
                initData();
            }
        });
        // The loading view listener is set again on every call. Only the no-data button does
        // anything: it opens search with empty arguments.
        loadingView.setListener(new LoadingView.LoadingViewListener() {
            @Override
            public void onFeedBackClick() {
            }

            @Override
            public void onSearchFeedBackClick() {

            }

            @Override
            public void onSearchRetryClick() {

            }

            @Override
            public void onFailedClickListener() {

            }

            @Override
            public void onNoDataClick() {
                IntentHelper.toSearch(activity, "", "");
            }
        });
    }

    /**
     * Must be called before any song is played or removed from a menu, since those paths use
     * playerService directly. It registers this view as the service's listener, so
     * onCurrentPlayMusicChanged and onClearAllPlayMusic arrive here.
     */
    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
        playerService.setListener(this);
        detailAdapter.setPlayerService(playerService);
        detailAdapter.notifyDataSetChanged();
    }

    public void removePlayListener() {
        playerService.removeListener(this);
    }

    /**
     * Starts the SmartRefreshLayout refresh animation, which in turn calls onRefresh.
     */
    public void autoRefresh() {
        ll_home.autoRefresh();
    }

    /**
     * Rebuilds the home page from the database on the UI thread. It lists the logged-in user's
     * playlists, or the logged-out set when there is no user id. Each playlist's count is
     * recalculated and written back. The favourites and recent remarks are picked out by tag and
     * removed from the list, and recentItems is reloaded before the adapter and empty state are
     * refreshed.
     */
    public void initData() {
        post(new Runnable() {
            @Override
            public void run() {
                list.clear();
                long l1 = System.currentTimeMillis();
                List<DataBaseManager.Remark> remarks;
                if (!TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2())) {
                    //获取登录用户的歌单
                    remarks = DataBaseManager.Instance(activity).getAllRemarks4User(LinkApplication.getApplication().getUserId_2());
                } else {
                    remarks = DataBaseManager.Instance(activity).getLogoutRemark();
                }
                // One count query and one write per playlist, so the counts shown do not depend on
                // the stored value.
                for (DataBaseManager.Remark remark : remarks) {
                    remark.setCount(updateRemarkItemsCount(remark.getRemarkId()));
                    if (!TextUtils.isEmpty(remark.getTag())) {
                        // Tags are matched exactly. A logged-in user's favourites must carry that
                        // user's id, and logged-out favourites must carry none. If several remarks
                        // qualify, the last one in the loop wins.
                        if (remark.getTag().equals("My Favorites")) {
                            //登录了只拿有关于自己的收藏夹
                            if (!TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2())) {
                                if (!TextUtils.isEmpty(remark.getUserId()) && remark.getUserId().equals(LinkApplication.getApplication().getUserId_2()))
                                    remarkFavorate = remark;
                            } else {//无账号默认
                                if (TextUtils.isEmpty(remark.getUserId()))
                                    remarkFavorate = remark;
                            }
                        } else if (remark.getTag().equals("Recently Played")) {
                            remarkRecent = remark;
                        }
                    }
                }
                //剔除我的收藏和最近播放
                remarks.remove(remarkFavorate);
                remarks.remove(remarkRecent);
                // The two special remarks are removed by object, so only the instances picked in
                // the loop above are dropped. Everything else becomes the home rows.
                list.addAll(remarks);
                //我的收藏更新
                if (remarkFavorate != null) {
                    // With no favourites remark the label reads "0" followed by the localized
                    // songs word.
                    tv_favorate_count.setText(remarkFavorate.getCount() + " " + mContext.getString(R.string.songs));
                } else {
                    tv_favorate_count.setText("0" + " " + mContext.getString(R.string.songs));
                }
                // recentItems is refilled in place rather than reassigned, because the recent page
                // and the history callbacks use this same list object.
                ArrayList<RemarkItem> recentMusic = DataBaseManager.Instance(activity).getRecentMusic(4, 50);
                recentItems.clear();
                recentItems.addAll(recentMusic);
                // The recent count is the size of the history cache, not a database count, and
                // this label uses a fixed English " songs" suffix.
                if (remarkRecent != null) {
                    remarkRecent.setCount(recentItems.size());
                    tv_recent_count.setText(remarkRecent.getCount() + " songs");
                }
                long l2 = System.currentTimeMillis();
                L.e("获取本地歌单数据耗时", "" + (l2 - l1));
                adapter.notifyDataSetChanged();
                // showPlaylistEmpty reads list and the favourites count set above, so it runs
                // last.
                showPlaylistEmpty();
            }
        });


    }

    //显示歌单为空状态
    private void showPlaylistEmpty() {
        // Returns early only on PAGE_PLAYLIST_DETAIL. When favourites are known, the empty page
        // needs both an empty list and zero favourite songs. For example, an empty list with 2
        // favourites hides it, and an empty list with 0 favourites shows it.
        if (currentPage == PAGE_PLAYLIST_DETAIL) return;
        if (remarkFavorate == null) {//当没有数据是再显示空页面
            llEmpty.setVisibility(list.isEmpty() ? VISIBLE : GONE);
        } else {//我的收藏数量未必就大于0
            llEmpty.setVisibility(list.isEmpty() && remarkFavorate.getCount() == 0
                    ? VISIBLE : GONE);
        }
    }

    /**
     * Creates the banner adapter over an empty list and sets the indicator and loop timing. A
     * click looks up banners by position and acts on the entry's BehaviorBean. Explorer click
     * types are ignored. Browse types open a direct purchase when the JSON data carries non-empty
     * data1 and data2, and otherwise open the web page at the behaviour URL. Any exception, such
     * as bad JSON, is caught and printed.
     */
    public void initBanner() {
        banners = new ArrayList<>();
        imageAdapter = new ImageAdapter(banners);
        //广告位
        banner.setAdapter(imageAdapter).setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        try {
                            if (!banners.isEmpty()) {
                                BroadcastEntity entity = banners.get(position);
                                if (entity != null) {
                                    BehaviorBean behaviorBean = entity.getBehavior();
                                    //浏览行为
                                    if (!BehaviorBean.isExplorer(behaviorBean.getClickType())) {
                                        if (BehaviorBean.isBrowse(behaviorBean.getClickType())) {
                                            //针对付费操作处理逻辑
                                            if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                                                // A parse failure here throws JSONException, which
                                                // the surrounding catch absorbs, so the click then
                                                // does nothing.
                                                JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                                                String data1 = jsonObject.optString("data1");
                                                String data2 = jsonObject.optString("data2");
                                                //有付费逻辑暂时直接显示弹窗
                                                if (!TextUtils.isEmpty(data1) && !TextUtils.isEmpty(data2)) {
                                                    IntentHelper.purchaseDirectly(getContext(),
                                                            behaviorBean.getUrl(), data1, data2,
                                                            "playlist_activity_click_upgrade");
                                                    DataTrace.dataTrace(activity, "playlist_activity_click", null);
                                                } else
                                                    IntentHelper.toWeb(getContext(), behaviorBean.getUrl());
                                            } else
                                                IntentHelper.toWeb(getContext(), behaviorBean.getUrl());
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Pages advance every 5000 ms. Indicator dots are 5 dp wide and high and 6 dp apart, with
        // an 8 dp right margin.
        banner.setLoopTime(5000);
        banner.setIndicatorWidth(PixelUtils.dp2px(getContext(), 5), PixelUtils.dp2px(getContext(), 5));
        banner.setIndicatorSpace(PixelUtils.dp2px(getContext(), 6));
        // The cast assumes the indicator view carries MarginLayoutParams; otherwise a
        // ClassCastException is thrown during init.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
        layoutParams.rightMargin = PixelUtils.dp2px(getContext(), 8);
        banner.getIndicator().getIndicatorView().setLayoutParams(layoutParams);
    }

    /**
     * The list is always stored. The banner is shown and filled only when there is no user info or
     * the user is not pro; for a pro user its visibility is left as it was.
     */
    public void updateBanners(List<BroadcastEntity> users) {
        this.banners = users;
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity == null || !userEntity.isPro()) {
            banner.setVisibility(VISIBLE);
            imageAdapter.updateData(users);
        }
    }

    public void hideBanner() {
        banner.setVisibility(GONE);
        MidLayoutViewPlus.Instance().showPresent();
    }

    public void hidePresent() {
        mTitle.hidePresent();
    }

    /**
     * Shows the stored banners again when there are any. Unlike updateBanners, it does not check
     * the user's pro status.
     */
    public void recoveryBanner() {
        if (banners != null && !banners.isEmpty()) {
            banner.setVisibility(VISIBLE);
            imageAdapter.updateData(banners);
        }
    }

    /**
     * The field changes immediately and the label changes on the UI thread. A null remark keeps
     * the old label.
     */
    public void refreshFavorate(final DataBaseManager.Remark remark) {
        remarkFavorate = remark;
        post(new Runnable() {
            @Override
            public void run() {
                if (remarkFavorate != null) {
                    tv_favorate_count.setText(remarkFavorate.getCount() + " songs");
                }
            }
        });

    }

    /**
     * Sets the label directly, so it must run on the UI thread; onAddPlayHistoryItem posts its
     * call for this reason.
     */
    public void refreshRecentPlay(DataBaseManager.Remark remarkItem) {
        remarkRecent = remarkItem;
        if (remarkRecent != null) {
            tv_recent_count.setText(remarkRecent.getCount() + " songs");
        }

    }

    /**
     * Two-item menu: position 0 renames through CommonEditDialog, and position 1 deletes.
     */
    private void showPlaylistPop(View v, final DataBaseManager.Remark remark) {

        CustomPopMenu menu = new CustomPopMenu(activity, v);
        menu.addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object data) {
                        switch (position) {
                            case 0:
                                final CommonEditDialog editDialog = new CommonEditDialog(activity);
                                editDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                                    @Override
                                    public void onSubmit(Object... param) {
                                        String UserId = LinkApplication.getApplication().getUserId_2();
                                        String title = (String) param[0];
                                        title = StringUtil.sqliteEscape(title);
                                        // The title is escaped for SQLite before both the
                                        // duplicate lookup and the rename, so the stored title is
                                        // the escaped form. getRemarkByTitle returns -1 when the
                                        // user has no playlist with that title yet; any other
                                        // value refuses the rename with a toast.
                                        int remarkByTitle = DataBaseManager.Instance(activity).getRemarkByTitle(title, UserId);
                                        if (remarkByTitle == -1) {
                                            DataBaseManager.Instance(activity).renameRemarkItem(remark.getRemarkId(), title);
                                            remark.setTitle(title);
                                            //重命名同步到服务器
                                            updatePlaylist(activity, remark);
                                            // updatePlaylist sends a request only when the
                                            // playlist has a remote id, so renaming a playlist
                                            // that was never synced stays local.
                                            CustomToast.showToast(activity, activity.getResources().getString(R.string.rename_success), R.drawable.ic_toast_fail);
                                        } else {
                                            CustomToast.showToast(activity, activity.getResources().getString(R.string.title_already_exists), R.drawable.ic_toast_fail);
                                        }
                                        editDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                editDialog.showDialog(remark.getTitle());
                                break;
                            case 1:
                                // A synced playlist is deleted on the server first, with a loading
                                // dialog, and is removed locally only in onPlaylistDelete. An
                                // unsynced playlist loses its songs and then its row at once.
                                if (!TextUtils.isEmpty(remark.getRemoteId())) {
                                    MidLayoutViewPlus.Instance().showLoadingDialog();
                                    removeRemark(activity, remark);
                                } else {
                                    removePlayList(remark);
                                    DataBaseManager.Instance(activity).removeFromRemark(remark.getRemarkId(), true);
                                }
                                break;
                        }
                    }
                })
                .show();

    }

    private void showPlaylistDetailPop(View v, final RemarkItem remarkItem) {
        // Filled with the song title for the analytics event of whichever item is chosen.
        final TreeMap<String, String> map = new TreeMap<>();
        CustomPopMenu menu = new CustomPopMenu(activity, v);
        // The watch option is added for sources that match "youtube", or for any item that has a
        // video URL. When it is missing, the positions of the items below are shifted back by one.
        final int skip = StringUtil.isPlatform(remarkItem.getMediaSourceUrl(), "youtube")
                || !TextUtils.isEmpty(remarkItem.getVideoUrl()) ? 0 : 1;
        // Same condition as skip, tested in two steps, so the watch item exists exactly when skip
        // is 0.
        if (StringUtil.isPlatform(remarkItem.getMediaSourceUrl(), "youtube")) {
            menu.addItem(new PopMenuItem(R.drawable.ic_more_watch_video, getResources().getString(R.string.watch_mv)));
        } else {
            if (!TextUtils.isEmpty(remarkItem.getVideoUrl())) {
                menu.addItem(new PopMenuItem(R.drawable.ic_more_watch_video, getResources().getString(R.string.watch_mv)));

            }
        }
        menu.addItem(new PopMenuItem(R.drawable.ic_more_play_next, getResources().getString(R.string.play_next)))
                .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object data) {
                        // Menu positions are shifted so that the case numbers stay fixed. Without
                        // a video the menu is play next, share, delete, and tapping index 0 gives
                        // 0 + 1 = 1, play next. With a video, index 0 + 0 = 0 is watch.
                        switch (position + skip) {
                            case 0:
                                // Watching switches the player to video mode and pauses audio
                                // before leaving. A YouTube source opens the player URL from
                                // OriginParseData when YOUTUBE_COOKIES is stored, and the source
                                // page otherwise. Other sources play the stored video path. The
                                // analytics event is recorded even when there is no source.
                                if (TextUtils.isEmpty(remarkItem.getMediaSourceUrl())) {
                                    CustomToast.showToast(activity, activity.getResources().getString(R.string.no_resource_found), R.drawable.ic_toast_fail);
                                } else {
                                    MusicPlayerList.getPlayer().setVideo(true);
                                    playerService.pause();
                                    if (StringUtil.isPlatform(remarkItem.getMediaSourceUrl(), "youtube")) {
                                        Log.d("PlaylistLayoutView", "loadImageCache: " + remarkItem.getMediaSourceUrl());
                                        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(activity, "YOUTUBE_COOKIES"))) {
                                            IntentHelper.toWebVideo(activity, OriginParseData.VideosBean.getPlayerUrl(remarkItem.getMediaSourceUrl()));
                                        } else {
                                            IntentHelper.toWebVideo(activity, remarkItem.getMediaSourceUrl());
                                        }
                                    } else {
                                        Log.d("PlaylistLayoutView", "loadImageCache: 48748674896");
                                        IntentHelper.playVideoPath(activity, remarkItem.getVideoUrl(), remarkItem.getShowname(), remarkItem.getMediaSourceUrl(), remarkItem.getFileId());
                                    }
                                }
                                map.put("title", remarkItem.getShowname());
                                DataTrace.dataTrace(activity, "pl_watch_mv", map);
                                break;
                            case 1:
                                map.put("title", remarkItem.getShowname());
                                DataTrace.dataTrace(activity, "pl_play_next", map);
                                // The toast appears before the database call. The song reaches the
                                // player queue only when onNextPlaylistItem is called back.
                                CustomToast.showToast(activity, activity.getResources().getString(R.string.add_next_success), R.drawable.ic_toast_fail);
                                DataBaseManager.Instance(activity).addToNextPlay(remarkItem.getFileId(), 1, PlaylistLayoutView.this);
                                break;
                            case 2:
                                map.put("title", remarkItem.getShowname());
                                DataTrace.dataTrace(activity, "pl_share", map);
                                // The shared message embeds the song name, its source URL, the app
                                // name and the download link resource. The value 123 is passed to
                                // ShareUtils unchanged.
                                ShareUtils.shareText(activity, "Share", "❤Listen to "
                                        + remarkItem.getShowname()
                                        + "(" + remarkItem.getMediaSourceUrl()
                                        + ") and try 👍" +
                                        getResources().getString(R.string.app_name) + " MP3 downloader 👍for free!\n👉Download APK: "
                                        + getResources().getString(R.string.share_download_link), 123);
                                break;
                            case 3:
                                map.put("title", remarkItem.getShowname());
                                DataTrace.dataTrace(activity, "pl_remove", map);
                                // As with playlists, a synced song is deleted on the server first
                                // and locally in onPlaylistMusicDelete. A song without a remote id
                                // is removed locally right away.
                                if (!TextUtils.isEmpty(remarkItem.getRemoteId())) {
                                    MidLayoutViewPlus.Instance().showLoadingDialog();
                                    removeFromRemarkListItem(activity, remarkItem);
                                } else {
                                    removeLocalRemarkItems(activity, remarkItem);
                                }
                                break;
                        }
                    }
                })
                .show();

    }

    /**
     * Returns true when it consumed the back press by leaving either detail page for home. It
     * returns false on the home page or for any other page value.
     */
    public boolean backPressed() {
        switch (currentPage) {
            case PAGE_PLAYLIST:
                return false;
            case PAGE_PLAYLIST_DETAIL:
            case PAGE_PLAYLIST_DETAIL_RECENT:
                backToHome();
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // tv_add opens the name dialog built in initCommitDialog, tv_go1 switches MainActivity to
        // the library, and tv_go2 opens search with empty arguments.
        switch (v.getId()) {
            case R.id.tv_play_all:
                playAll();
                break;
            case R.id.tv_add_playlist:
                remarkNameDialog.showDialog(activity.getResources().getString(R.string.give_playlist_name));
                break;
            case R.id.tv_go1:
                MainActivity.Instance().toLibrary();
                break;
            case R.id.tv_go2:
                IntentHelper.toSearch(activity, "", "");
                break;
        }
    }

    /**
     * 添加新歌单
     */
    public void initCommitDialog() {
        // Creates a playlist from the entered name. An empty name is refused. Otherwise the name
        // is SQLite-escaped, checked for duplicates for this user and inserted locally. It is then
        // sent to the server through addRemark with no song, and the local id links the server
        // reply back to this row.
        remarkNameDialog = new AddRemarkItemDialog(activity);
        remarkNameDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... param) {
                String UserId = LinkApplication.getApplication().getUserId_2();
                String title = (String) param[0];
                if (TextUtils.isEmpty(title)) {
                    CustomToast.showToast(activity, activity.getResources().getString(R.string.please_enter_name), R.drawable.ic_toast_fail);
                } else {
                    title = StringUtil.sqliteEscape(title);
                    int remarkByTitle = DataBaseManager.Instance(activity).getRemarkByTitle(title, UserId);
                    if (remarkByTitle == -1) {
                        // The database returns a long row id, which is narrowed to int for
                        // addRemark's id parameter.
                        int localId = (int) DataBaseManager.Instance(activity).addToRemark(title, "", UserId, 1);
                        CustomToast.showToast(activity, activity.getResources().getString(R.string.create_success), R.drawable.ic_toast_success);
                        //将数据上传到远程服务器
                        addRemark(title, localId, null, "");
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("title", title);
                        DataTrace.dataTrace(activity, "creat_new_playlist", map);
                    } else {
                        CustomToast.showToast(activity, activity.getResources().getString(R.string.add_already), R.drawable.ic_toast_fail);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    @Override
    public void onRemarkInit() {
        // Runs when the database reports the remarks initialised. It rebuilds the detail cache,
        // returns home and dismisses the loading dialog on the UI thread.
        updateCache();
        backToHome();
        post(new Runnable() {
            @Override
            public void run() {
                MidLayoutViewPlus.Instance().dimissDialog();
            }
        });
        //数据更新成功提示
        if (refresh) {
            // refresh is cleared before posting, so the success toast appears at most once per
            // pull refresh, and only when MidLayoutViewPlus reports current view 8.
            refresh = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                        CustomToast.showToast(activity, getResources().
                                getString(R.string.get_data_success), R.drawable.ic_toast_fail);
                    }
                }
            });
        }
    }

    @Override
    public void onNewRemark(DataBaseManager.Remark remarkItem) {
        L.e("onNewRemark", GsonUtils.jsonToString(remarkItem));
        // Duplicates are detected by remark id. A new playlist is appended to the end of the home
        // list.
        boolean exist = false;
        for (BaseMultiEntity entity : list) {
            if (entity instanceof DataBaseManager.Remark) {
                if (((DataBaseManager.Remark) entity).getRemarkId() == remarkItem.getRemarkId()) {
                    exist = true;
                }
            }
        }
        if (!exist) list.add(remarkItem);
        refreshAdapter();
    }

    /**
     * Favourites is updated through its own row and never appears in list. This compares against
     * remarkFavorate; while that field is unset, every update is matched against list.
     */
    @Override
    public void onUpdateRemark(DataBaseManager.Remark remark) {
        if (remarkFavorate != null && remark.getRemarkId() == remarkFavorate.getRemarkId()) {
            refreshFavorate(remark);
        } else {
            // The matching entry is replaced by the new object rather than updated field by field.
            // A remark that is not already in list is not added.
            for (int i = 0; i < list.size(); i++) {
                BaseMultiEntity entity = list.get(i);
                if (entity instanceof DataBaseManager.Remark) {
                    DataBaseManager.Remark remark1 = (DataBaseManager.Remark) entity;
                    if (remark.getRemarkId() == remark1.getRemarkId()) {
                        list.set(i, remark);
                        break;
                    }
                }
            }
        }
        refreshAdapter();
    }

    @Override
    public void onRemoveRemark(int remarkId) {
        // Only the first entry with the id is removed. The analytics event pl_delete is recorded
        // with its title before the removal.
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity instanceof DataBaseManager.Remark) {
                DataBaseManager.Remark remark1 = (DataBaseManager.Remark) entity;
                if (remarkId == remark1.getRemarkId()) {
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("title", remark1.getTitle());
                    DataTrace.dataTrace(activity, "pl_delete", map);
                    list.remove(remark1);
                    break;
                }
            }
        }
        refreshAdapter();
    }

    @Override
    public void onRenameRemark(int remarkId, String newName) {
        // The title is changed on the existing object in place, and the pl_rename event records
        // the new name.
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity instanceof DataBaseManager.Remark) {
                DataBaseManager.Remark remark1 = (DataBaseManager.Remark) entity;
                if (remarkId == remark1.getRemarkId()) {
                    remark1.setTitle(newName);
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("title", newName);
                    DataTrace.dataTrace(activity, "pl_rename", map);
                    break;
                }
            }
        }
        refreshAdapter();

    }

    @Override
    public void onUpdateRemoteId(int remarkId, String remoteId) {
        // Stores the server id on the home list entry, so later rename and delete actions from its
        // menu go to the server. The adapter is not refreshed.
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity instanceof DataBaseManager.Remark) {
                DataBaseManager.Remark remark1 = (DataBaseManager.Remark) entity;
                if (remarkId == remark1.getRemarkId()) {
                    remark1.setRemoteId(remoteId);
                    break;
                }
            }
        }
    }

    /**
     * Posts, so callers on any thread can use it. The empty-state check runs right after the
     * notify.
     */
    private void refreshAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                showPlaylistEmpty();
            }
        });


    }

    /**
     * On the home page only counts can change, so the adapter is refreshed. On the detail page of
     * the same playlist, a song whose file id is not yet shown is inserted at index 1, just after
     * the header, and its cover becomes the playlist cover. Starting from an empty page, addHeader
     * gives [Header(0)], the insert gives [Header, song], and setHeaderCount sets the size to 1.
     */
    @Override
    public void onNewRemarkListItem(RemarkItem remarkItem) {
        if (currentPage == PAGE_PLAYLIST) {
            notityAdapter();
        } else {
            if (currentRemark == null) return;
            if (currentRemark.getRemarkId() == remarkItem.getRemarkId()) {
                boolean itemExist = false;
                for (int i = 0; i < remarkItems.size(); i++) {
                    if (remarkItems.get(i) instanceof RemarkItem) {
                        RemarkItem rem = (RemarkItem) remarkItems.get(i);
                        if (remarkItem.getFileId() == rem.getFileId()) {
                            itemExist = true;
                            break;
                        }
                    }
                }
                if (!itemExist) {
                    L.e("onNewRemarkListItem", remarkItem.toString() + "\t");
                    if (currentRemark != null) {
                        currentRemark.setCover(remarkItem.getCover());
                    }
                    addHeader();
                    remarkItems.add(1, remarkItem);
                }
                setHeaderCount();
                notifyDetailAdapter();
            }
        }
    }

    /**
     * Keeps the header size equal to the number of rows after it; for example, [Header, a, b]
     * gives 2. When only one row is left, the list is emptied so notifyDetailAdapter shows the
     * no-data view. remarkItems must not be empty when this is called, since index 0 is read
     * first.
     */
    private void setHeaderCount() {
        if (remarkItems.get(0) instanceof HeaderEntity) {
            ((HeaderEntity) remarkItems.get(0)).setSize(remarkItems.size() - 1);
        }
        if (remarkItems.size() == 1) {
            remarkItems.clear();
        }
    }

    /**
     * Adds a header only to an empty list, so a later insert at index 1 always has a row 0 before
     * it.
     */
    private void addHeader() {
        boolean empty = remarkItems.size() == 0;
        if (empty) {
            remarkItems.add(new HeaderEntity(1, 0));
        }
    }

    @Override
    public void onUpdateRemarkListItem(RemarkItem remarkItem) {
        // On either detail page, copies the video and source URLs onto the first row with the same
        // file id. The adapter is not notified here.
        if (!(currentPage == PAGE_PLAYLIST)) {
            for (int i = 0; i < remarkItems.size(); i++) {
                if (remarkItems.get(i) instanceof RemarkItem) {
                    RemarkItem rem = (RemarkItem) remarkItems.get(i);
                    if (remarkItem.getFileId() == rem.getFileId()) {
                        rem.setVideoUrl(remarkItem.getVideoUrl());
                        rem.setSourceUrl(remarkItem.getSourceUrl());
                        break;
                    }
                }
            }
        }


    }

    @Override
    public void onRemoveRemarkListItem(int id, int remarkId, int fileId) {
        // On the open playlist's page, the first row with this file id is removed, the cover is
        // recalculated, the count is recounted and stored, and the header is resized before
        // redrawing. Removals for other playlists are ignored. On the home page only the adapter
        // is refreshed.
        if (currentPage != PAGE_PLAYLIST) {
            if (currentRemark == null) return;
            if (currentRemark.getRemarkId() != remarkId) return;

            for (int i = 0; i < remarkItems.size(); i++) {
                if (remarkItems.get(i) instanceof RemarkItem) {
                    RemarkItem rem = (RemarkItem) remarkItems.get(i);
                    if (fileId == rem.getFileId()) {
                        remarkItems.remove(i);
                        updateRemarkCover(rem);
                        break;
                    }
                }
            }
            updateRemarkItemsCount(remarkId);

            setHeaderCount();
            notifyDetailAdapter();
        } else {
            notityAdapter();
        }
    }

    /**
     * 更新封面
     */
    private void updateRemarkCover(RemarkItem remarkItem) {
        // Runs after a row was removed. If the removed song's cover was the playlist cover, the
        // song now at index 1 supplies the new cover. If only one row remains, or the list is
        // already empty, the cover is cleared. For [Header, A, B] where A set the cover, removing
        // A leaves [Header, B] and the cover becomes B's. Each change is saved locally and sent to
        // the server when the playlist has a remote id.
        if (remarkItems.size() > 0) {
            if (currentRemark != null &&
                    !TextUtils.isEmpty(remarkItem.getCover()) && !TextUtils.isEmpty(currentRemark.getCover()) &&
                    remarkItem.getCover().equals(currentRemark.getCover())) {

                if (remarkItems.size() > 1) {
                    if (remarkItems.get(1) instanceof RemarkItem) {
                        RemarkItem rem = (RemarkItem) remarkItems.get(1);
                        DataBaseManager.Instance(activity).updateRemarkCover(currentRemark.getRemarkId(),
                                rem.getCover());
                        currentRemark.setCover(rem.getCover());
                        updatePlaylist(activity, currentRemark);
                    }
                } else {
                    clearPlaylistCover();
                }
            }
        } else {
            clearPlaylistCover();
        }
    }

    /**
     * Clears the cover in the database, on currentRemark and, through updatePlaylist, on the
     * server. Nothing happens while no playlist is open.
     */
    private void clearPlaylistCover() {
        if (currentRemark != null) {
            DataBaseManager.Instance(activity).updateRemarkCover(currentRemark.getRemarkId(),
                    "");
            currentRemark.setCover("");
            updatePlaylist(activity, currentRemark);
        }
    }

    @Override
    public void onUpdateRemoteItemId(int id, String remoteId) {
        for (int i = 0; i < remarkItems.size(); i++) {
            if (remarkItems.get(i) instanceof RemarkItem) {
                RemarkItem rem = (RemarkItem) remarkItems.get(i);
                // Matches by row id rather than file id. The new remote id is stored without
                // redrawing.
                if (id == rem.getId()) {
                    rem.setRemoteId(remoteId);
                    L.e("onUpdateRemoteItemId", id + "," + remoteId);
                    break;
                }
            }
        }
    }

    @Override
    public void onUpdateRemarkListItem(int fileId, int remarkId, int id) {
        for (int i = 0; i < remarkItems.size(); i++) {
            if (remarkItems.get(i) instanceof RemarkItem) {
                RemarkItem rem = (RemarkItem) remarkItems.get(i);
                // Matches by row id and replaces that row's file id. Only the first match is
                // changed and redrawn.
                if (id == rem.getId()) {
                    rem.setFileId(fileId);
                    L.e("onUpdateRemarkListItem", id + "," + fileId);
                    notifyDetail();
                    break;
                }
            }
        }
    }

    /**
     * Recounts a playlist's songs with countRemarkItems2 and stores the result. The raw count is
     * what gets written; only the returned value is clamped, so a count of -1 is returned as 0.
     */
    private int updateRemarkItemsCount(int remarkId) {
        int count = DataBaseManager.Instance(activity).countRemarkItems2(remarkId);
        DataBaseManager.Instance(activity).updateRemarkItemsCount(remarkId, count);
        return count <= 0 ? 0 : count;
    }

    private void notifyDetailAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                // An empty detail page shows the loading view's no-data state. An ordinary
                // playlist gets a tip with one add icon, and favourites get a tip with two icons,
                // over characters 8 to 9 and 17 to 18 of the resource text. That text must
                // therefore be at least 18 characters long, or setSpan throws. currentRemark must
                // be set here, since its favourites flag is read.
                if (remarkItems.isEmpty()) {

                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showNoDataBg(R.drawable.hint_no_data);
                    loadingView.showNoData();
                    loadingView.showFirstTip(getResources().getString(R.string.no_files_yet));
                    SpannableString str;
                    if (!currentRemark.isFavorate()) {
                        String secondTip = getResources().getString(R.string.click_to_add_music);
                        ImageSpan span1 = new ImageSpan(activity, R.drawable.ic_add_playlist3, ImageSpan.ALIGN_BOTTOM);
                        str = StringUtil.getImagSpannable(span1, secondTip, 8, 9);
                    } else {
                        String secondTip = getResources().getString(R.string.click_to_add_favorate_music);
                        ImageSpan span = new ImageSpan(activity, R.drawable.ic_no_favorate2, ImageSpan.ALIGN_BOTTOM);
                        str = StringUtil.getImagSpannable(span, secondTip, 8, 9);
                        ImageSpan span1 = new ImageSpan(activity, R.drawable.ic_add_playlist3, ImageSpan.ALIGN_BOTTOM);
                        str.setSpan(span1, 17, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    loadingView.showSecondTip(str);
                    loadingView.showThirdTip(getResources().getString(R.string.or));
                    loadingView.showBtnNoDataTip(getResources().getString(R.string.try_2_search));
                    rvDetail.setVisibility(GONE);
                } else {
                    loadingView.setVisibility(GONE);
                    rvDetail.setVisibility(VISIBLE);
                }
                // notifyDetail posts again, so the adapter refresh runs after the visibility
                // changes made in this pass.
                notifyDetail();
            }
        });

    }


    /**
     * Can be called from any thread, because the adapter is notified later on the UI thread
     * through post.
     */
    private void notifyDetail() {
        post(new Runnable() {
            @Override
            public void run() {
                detailAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Home-list counterpart of notifyDetail, posted for the same reason.
     */
    private void notityAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Plays the whole open page. The player service's list and notification are cleared, then all
     * of remarkItems, header included, is passed to the database, which answers in onPlayAll.
     */
    public void playAll() {
        if (!playAll) {
            playAll = true;
            playerService.clearPlaylist();
            playerService.cancelNotification();
            DataBaseManager.Instance(getContext()).playAllPlaylist(remarkItems, 1, PlaylistLayoutView.this);
        }
    }

    /**
     * Converts the database entry into a MusicItem, with an empty fifth argument and the live
     * flag, and gives it to the player service with isPlayAll unchanged. The mini player status
     * and the detail list are then refreshed.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem playlistItem, boolean isPlayAll) {
        MusicItem item = new MusicItem(playlistItem.mPlaylistId,
                playlistItem.mFileId,
                playlistItem.mCoverUrl,
                playlistItem.mShowname,
                "",
                playlistItem.mDuration,
                playlistItem.getAbsolutePath(),
                playlistItem.mSourceUrl,
                playlistItem.mVideoUrl,
                playlistItem.mMediaUrl,
                playlistItem.mMediaLocation,
                playlistItem.mFormat,
                playlistItem.mState,
                playlistItem.mDate,
                playlistItem.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(item));
        playerService.addMusic(item, isPlayAll);
        MidLayoutViewPlus.Instance().refreshStatus(playerService);
        notifyDetail();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem playlistItem) {
        // Built like onNewPlaylistItem but without the live flag, then queued to play after the
        // current song.
        MusicItem item = new MusicItem(playlistItem.mPlaylistId,
                playlistItem.mFileId,
                playlistItem.mCoverUrl,
                playlistItem.mShowname,
                "",
                playlistItem.mDuration,
                playlistItem.getAbsolutePath(),
                playlistItem.mSourceUrl,
                playlistItem.mVideoUrl,
                playlistItem.mMediaUrl,
                playlistItem.mMediaLocation,
                playlistItem.mFormat,
                playlistItem.mState,
                playlistItem.mDate);
        playerService.getPlayList().addToNextPlay(item);
        notifyDetail();
    }

    @Override
    public void onRemovePlaylistItem(final int mFileId, final boolean needDelete) {
        // Runs on the UI thread. The service removes the file and is told whether the player is
        // playing. When the entry is being deleted, the highlight is cleared only if it was on
        // that file; otherwise the list is simply redrawn.
        post(new Runnable() {
            @Override
            public void run() {
                playerService.getPlayList().removeMusic(mFileId, needDelete, MusicPlayerList.getPlayer().isPlaying());
                if (needDelete) {
                    if (detailAdapter.getCurrentFileId() == mFileId) {
                        detailAdapter.setCurrentFileId(-1, false);
                        notifyDetail();
                    }
                } else {
                    notifyDetail();
                }
            }
        });


    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
        // This local list hides the home list field for the rest of the method. The converted list
        // replaces the player's whole list. When it has songs, the first one is played and
        // highlighted, the player screen opens and pl_playall is recorded with the page title.
        List<MusicItem> list = new ArrayList<>();
        for (DataBaseManager.PlaylistItem playlistItem : items) {
            MusicItem item = new MusicItem(playlistItem.mPlaylistId,
                    playlistItem.mFileId,
                    playlistItem.mCoverUrl,
                    playlistItem.mShowname,
                    "",
                    playlistItem.mDuration,
                    playlistItem.getAbsolutePath(),
                    playlistItem.mSourceUrl,
                    playlistItem.mVideoUrl,
                    playlistItem.mMediaUrl,
                    playlistItem.mMediaLocation,
                    playlistItem.mFormat,
                    playlistItem.mState,
                    playlistItem.mDate);
            list.add(item);
        }
        MusicPlayerList.getPlayer().setPlayList(list);
        if (list.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(list.get(0).getFileId());
                    detailAdapter.setMusicInit(true);
                    detailAdapter.setCurrentFileId(list.get(0).getFileId(), false);
                    MusicPlayerList.getPlayer().playByFildId(list.get(0).getFileId());
                    notifyDetail();
                    IntentHelper.showMusicPlayer(activity);
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("title", mTitle.getTitle());
                    DataTrace.dataTrace(activity, "pl_playall", map);
                }
            });
        }
        // Reset straight away, even when the list was empty, so playAll can be used again.
        playAll = false;
    }

    @Override
    public void onCurrentPlayMusicChanged(Object container, final int fileId) {
        // Reacts only when the container reported by the service has this class's name, so changes
        // started by other containers are ignored here. The new file id becomes the highlighted
        // row.
        if (container.getClass().getName().equals(PlaylistLayoutView.class.getName())) {
            post(new Runnable() {
                @Override
                public void run() {
                    L.e("onCurrentPlayMusicChanged", "onCurrentPlayMusicChanged-->" + fileId);
                    detailAdapter.setCurrentFileId(fileId, false);
                    notifyDetail();
                    PlaylistLayoutView.this.refreshStatus(playerService);
                }
            });

        }

    }

    @Override
    public void onClearAllPlayMusic() {
        // -1 means no current file. The second argument true is passed only in this all-cleared
        // case.
        post(new Runnable() {
            @Override
            public void run() {
                detailAdapter.setCurrentFileId(-1, true);
                notifyDetail();
            }
        });
    }

    @Override
    public void onAddPlayHistoryItem(RemarkItem remarkItem) {
        // Adds a newly played song to the history cache unless its file id is already there; new
        // songs go to the end. The recent count follows the cache size, the label is updated on
        // the UI thread, and an open recent page is rebuilt from the cache.
        if (remarkItem == null) return;
        boolean existItem = false;
        for (int i = 0; i < recentItems.size(); i++) {

            if (recentItems.get(i).getFileId() == remarkItem.getFileId()) {
                existItem = true;
            }
        }
        if (!existItem) recentItems.add(remarkItem);
        if (remarkRecent != null) remarkRecent.setCount(recentItems.size());
        post(new Runnable() {
            @Override
            public void run() {
                refreshRecentPlay(remarkRecent);
            }
        });
        if (currentPage == PAGE_PLAYLIST_DETAIL_RECENT) {
            remarkItems.clear();
            remarkItems.addAll(recentItems);
            notifyDetailAdapter();
        }
    }

    @Override
    public void onRemovePlayHistoryItem(int favorateId) {
        // Drops history entries whose file id equals the given id, then rebuilds an open recent
        // page from the cache. The recent count label is not changed here.
        for (int i = 0; i < recentItems.size(); i++) {
            RemarkItem item = recentItems.get(i);
            L.e("onRemovePlayHistoryItem", GsonUtils.jsonToString(item));
            if (favorateId == item.getFileId()) {
                recentItems.remove(i);
            }

        }
        if (currentPage == PAGE_PLAYLIST_DETAIL_RECENT) {
            remarkItems.clear();
            remarkItems.addAll(recentItems);
            notifyDetailAdapter();
        }
    }

    @Override
    public void onRenameLibraryItem(int locFileId, String showname, String filename, String pathLoc, boolean isNew) {
        // Only the normal detail page is updated: the first row with the file id takes the new
        // display name and path, and the page is redrawn.
        if (currentPage == PAGE_PLAYLIST_DETAIL) {
            for (BaseMultiEntity miniEntity : remarkItems) {
                if (!(miniEntity instanceof RemarkItem)) continue;
                RemarkItem entity = (RemarkItem) miniEntity;
                if (locFileId == entity.getFileId()) {
                    entity.setShowname(showname);
                    entity.setRelativePath(pathLoc);
                    break;
                }
            }
            notifyDetailAdapter();
        }
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem libraryItem) {
        // On a normal detail page, the first row with the library item's file id takes its path
        // and location, and the method returns there. Unmatched items and other pages change
        // nothing.
        if (libraryItem == null) return;
        if (currentPage == PAGE_PLAYLIST_DETAIL) {
            for (int j = 0; j < remarkItems.size(); j++) {
                if (remarkItems.get(j) instanceof RemarkItem) {
                    RemarkItem remarkItem = (RemarkItem) remarkItems.get(j);
                    if (remarkItem.getFileId() == libraryItem.mFileId) {
                        remarkItem.setRelativePath(libraryItem.mRelativePath);
                        remarkItem.setLocation(libraryItem.mLocation);
                        setHeaderCount();
                        notifyDetailAdapter();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRemoveLibraryItem(int locFileId) {

    }

    @Override
    public void onRemoveAllDownloaded(int state) {

    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> list, int count) {

    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> deleteItems) {

    }

    @Override
    public void onPlaylistMultiRemove(List list) {

    }

    /**
     * Requests a security token. params comes back as the response's local params: null starts the
     * full sync in onTokenResponse, and a failed ResponseBean makes it replay that request.
     */
    public void getToken(Object params) {
        playlistPresenter.getSecurityToken(getContext(), LinkApplication.getApplication().getUserId_2(),
                SecurityTokenBean.class, params);
    }

    /**
     * Lets the host turn pull-to-refresh on and off.
     */
    public void enableRefresh(boolean isEable) {
        ll_home.setEnableRefresh(isEable);
    }

    /*** 服务器请求相关Region============================================= ***/

    public void addRemark(String title, int id, RemarkItem params, String coverUrl) {
        // Always sends the new playlist to the server. When both a stored token and a user id are
        // present, an attached song is added later, once onPlaylistAdd returns the remote id.
        // Otherwise the song is stored locally at once with onLine false. A playlist made from the
        // name dialog passes null here, which addRemarkItem ignores.
        playlistPresenter.newPlayList(getContext(), title, id, coverUrl,
                LinkApplication.getApplication().getUserId_2(), AddPlayListBean.class, params);
        if ((!TextUtils.isEmpty(SharedPreferencesUtils.getKey(activity, "SECURITY_TOKEN")) &&
                !TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2()))) {

        } else {
            addRemarkItem(id, "", params, false);
        }
    }

    public void addRemarkItem(int fileId, int localRemarkId, String remoteId, RemarkItem remarkItem) {

        // Sends one song of a playlist to the server with its local ids, so onPlaylistMusicAdd can
        // match the reply.
        playlistPresenter.newPlaylistMusicsOnly(getContext(), localRemarkId, fileId, remoteId, remarkItem,
                LinkApplication.getApplication().getUserId_2(),
                AddPlayListMusicsBean.class);

    }

    /**
     * Adds a song to a local playlist and, when onLine is true, to the server as well. The song
     * arrives as a MusicItem or as OriginParseData inside item.getParams(). In either case the
     * playlist cover is set from it, the row id is stored on remarkItem and analytics are
     * recorded. Any other params type skips both branches and only records analytics, recounts and
     * refreshes a visible home page.
     */
    public void addRemarkItem(int localRemarkId, String remoteId, RemarkItem remarkItem, boolean onLine) {
        if (remarkItem != null) {
            RemarkItem item = remarkItem;
            TreeMap<String, String> map = new TreeMap<>();
            //判断URL是否存在
            if (item.getParams() instanceof MusicContent.MusicItem) {

                MusicContent.MusicItem params = (MusicContent.MusicItem) item.getParams();
                DataBaseManager.Instance(activity).updateRemarkCoverUrl(localRemarkId, params.getCover());
                String mediaSourceVideo = LibraryFileItem.getMediaSource(params.getMediaUrl(), true);
                // Without a media source nothing further happens: no row, no toast and no recount.
                if (TextUtils.isEmpty(mediaSourceVideo)) return;
                long remarkItemId = DataBaseManager.Instance(activity).getRemarkItemByMediaSource(mediaSourceVideo, localRemarkId);
                // -1 means the playlist has no row with this media source yet, so a new row is
                // inserted. Otherwise the existing row id is reused, and the song is still sent to
                // the server when onLine is true.
                if (remarkItemId == -1) {
                    remarkItemId = DataBaseManager.Instance(activity).addToRemarkListItem(params.getFileId(), localRemarkId, remarkItem);
                    // Analytics separate songs whose relative path exists as a file from songs
                    // that are only playable online.
                    boolean exists = FileUtils.fileExists(item.getRelativePath());
                    DataTrace.dataTrace(getContext(), exists ? "add_to_playlist_offline" : "add_to_playlist_online", null);
                    CustomToast.showToast(activity, activity.getResources().getString(R.string.add_success), 0);
                } else {
                    CustomToast.showToast(activity, activity.getResources().getString(R.string.add_already), R.drawable.ic_toast_fail);
                }
                remarkItem.setId((int) remarkItemId);
                if (onLine) addRemarkItem(params.getFileId(), localRemarkId, remoteId, remarkItem);
                map.put("title", params.getTitle());
            } else if (item.getParams() instanceof OriginParseData) {

                OriginParseData params = (OriginParseData) item.getParams();
                DataBaseManager.Instance(activity).updateRemarkCoverUrl(localRemarkId, params.getInfo().getThumbnail());
                String mediaSourceVideo = LibraryFileItem.getMediaSource(params.getMediaUrl(), true);
                int fileId;
                int location;
                String relativePath = "";
                DataBaseManager.LibraryItem itemBySourceUrl =
                        DataBaseManager.Instance(activity).getMusicBySourceUrl(mediaSourceVideo, true);
                // The library is searched by media source with flag true and then with flag false.
                // A hit supplies the file id, location and path; a miss leaves the file id at -1,
                // so a library entry is created.
                if (itemBySourceUrl == null) {
                    itemBySourceUrl = DataBaseManager.Instance(activity).getMusicBySourceUrl(mediaSourceVideo, false);
                }
                if (itemBySourceUrl != null) {
                    fileId = itemBySourceUrl.mFileId;
                    location = itemBySourceUrl.mLocation;
                    relativePath = itemBySourceUrl.mRelativePath;
                } else {
                    fileId = -1;
                    location = -1;
                }

                if (fileId == -1) {
                    // A new library entry gets the parse title, audio URL and extension,
                    // thumbnail, duration and video URL; missing audio or video gives empty
                    // strings. Both date fields are set to the current time as yyyy.MM.dd HH:mm.
                    fileId = DataBaseManager.Instance(activity).addToLibrary(params.getInfo().getTitle(),
                            0, params.getDefaultAudio() == null ? "" : params.getDefaultAudio().getUrl(),
                            params.getDefaultAudio() == null ? "" : params.getDefaultAudio().getExt(),
                            4, "", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                            StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                            params.getMediaUrl(), params.getInfo().getThumbnail(), params.getInfo().getDuration(),
                            params.getDefaultVideo() == null ? "" : params.getDefaultVideo().getUrl(),
                            "",
                            "",
                            params.getDefaultAudio() == null ? "" : params.getDefaultAudio().getFormatNote(),
                            "",
                            "",
                            1, "");
                }
                // Unlike the MusicItem branch, this one has no duplicate check. parsedItem is what
                // gets inserted, while location, path and the new row id are set on item, which is
                // what goes to the server.
                RemarkItem parsedItem = RemarkItem.OriginParseData2RemarkItem(fileId, localRemarkId, params);
                item.setLocation(location);
                item.setRelativePath(relativePath);
                DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
                long itemId = DataBaseManager.Instance(activity).addToRemarkListItem(fileId, localRemarkId, parsedItem);
                CustomToast.showToast(activity, activity.getResources().getString(R.string.add_success), 0);
                item.setId((int) itemId);
                if (onLine) addRemarkItem(fileId, localRemarkId, remoteId, item);
                map.put("title", params.getInfo().getTitle());
            }
            DataTrace.dataTrace(activity, "add_to_playlist", map);
            // A count of -1 is not stored, so the stored count stays as it was.
            int count = DataBaseManager.Instance(activity).countRemarkItems2(localRemarkId);
            //为了让首页的数据实时更新
            if (count != -1)
                DataBaseManager.Instance(activity).updateRemarkItemsCount(localRemarkId, count);

            //手动把首页的歌单列表更新刷新一下
            if (currentPage == PAGE_PLAYLIST) {
                L.e("首页刷新", "首页刷新");
                initData();
            }
        }
    }

    /**
     * Only synced playlists are sent; the local cleanup follows in onPlaylistDelete.
     */
    private void removeRemark(Activity activity, DataBaseManager.Remark remark) {
        if (!TextUtils.isEmpty(remark.getRemoteId())) {
            playlistPresenter.removePlaylist(activity, remark.getRemoteId(), LinkApplication.getApplication().
                    getUserId_2(), PlayListBean.class, remark);
        }
    }

    /**
     * Deletes locally first, also taking the file out of the player list, and then asks the server
     * to delete the remote row.
     */
    public void removeRemarkItems(Activity activity, RemarkItem remarkItem) {
        //先从本地数据库中删除
        DataBaseManager.Instance(activity).removeFromRemarkListItem(remarkItem.getId(), remarkItem.getRemarkId(),
                remarkItem.getFileId(), true);

        DataBaseManager.Instance(activity).removeFromPlaylistByFileId(remarkItem.getFileId(), true, PlaylistLayoutView.this);
        removeFromRemarkListItem(activity, remarkItem);
    }

    /**
     * Local-only deletion: the playlist row is removed from the database and the file from the
     * player list, with this view passed as the listener for the player side. The method is
     * synchronized on this view, so concurrent deletions run one at a time.
     */
    public synchronized void removeLocalRemarkItems(Activity activity, RemarkItem remarkItem) {
        //从本地数据库中删除
        DataBaseManager.Instance(activity).removeFromRemarkListItem(remarkItem.getId(), remarkItem.getRemarkId(),
                remarkItem.getFileId(), true);

        DataBaseManager.Instance(activity).removeFromPlaylistByFileId(remarkItem.getFileId(), true, PlaylistLayoutView.this);
    }

    public void removeFromRemarkListItem(Activity activity, RemarkItem remarkItem) {
        //直接从服务器删除
        L.e(getClass().getSimpleName(), "删除接口-->" + remarkItem.getRemoteId());
        // Sends the request with whatever remote id the row has. The reply is handled in
        // onPlaylistMusicDelete.
        playlistPresenter.removePlaylistMusics(activity, remarkItem.getRemoteId(), MusicBean.class,
                LinkApplication.getApplication().getUserId_2(), remarkItem);
    }

    /**
     * Sends the current title and cover of a synced playlist. Unsynced playlists are not sent.
     */
    public void updatePlaylist(Activity activity, DataBaseManager.Remark remark) {
        if (!TextUtils.isEmpty(remark.getRemoteId())) {
            playlistPresenter.updatePlaylist(activity, remark.getRemoteId(), remark.getTitle(), remark.getCover(),
                    LinkApplication.getApplication().getUserId_2(), PlayListBean.class, remark);
        }
    }

    /*** 服务器请求相关Region============================================= ***/


    /*** 消息中心Region============================================= ***/
    public void showUnReadMsg(int count) {
        mTitle.showUnReadMsg(count);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onTitleLeft() {

        // Cancels pending parse tasks before returning home from a detail page.
        MusicPlayerList.getPlayer().cancelAllParseTask();
        backToHome();
    }

    @Override
    public void onTitleRight(int position) {
        // Position 0 opens the player and 1 the library. Position 2 uses the top banner's first
        // broadcast, whose JSON data1 is read as a boolean flag for MainActivity.loadWebDialog;
        // malformed JSON is caught and printed.
        switch (position) {
            case 0://播放页面
                IntentHelper.showMusicPlayer(activity);
                break;
            case 1://歌曲下载页面
                IntentHelper.toLibrary(activity);
                break;
            case 2://ad
                if (bannerEntity == null) return;
                if (!bannerEntity.getBroadcasts().isEmpty()) {
                    BroadcastEntity entity = bannerEntity.getBroadcasts().get(0);
                    if (entity != null) {
                        BehaviorBean behaviorBean = entity.getBehavior();
                        if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                            try {
                                JSONObject jsonData = new JSONObject(behaviorBean.getData());
                                boolean flag = jsonData.optBoolean("data1");
                                MainActivity.Instance().loadWebDialog(behaviorBean.getUrl(), flag,
                                        "playlist_activity_click_upgrade", "playlist_activity_click");
                                DataTrace.dataTrace(activity, "playlist_activity_show", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                break;
        }
    }

    public void setTopBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
        showPresent();

    }

    public void showPresent() {
        MidLayoutViewPlus.Instance().showPresent();
        MidLayoutViewPlus.Instance().refreshStatus(playerService);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {//下拉刷新时需要重新刷新歌单
        // Pull-to-refresh has three outcomes. With neither a stored token nor a user id, local
        // data is reloaded and the refresh ends. Without a network it ends with a failure toast.
        // Otherwise, unless a sync is already running, req_flag and refresh are set and
        // getToken(null) starts the full server sync. The toasts here appear only when
        // MidLayoutViewPlus reports current view 8.
        if ((TextUtils.isEmpty(SharedPreferencesUtils.getKey(activity, "SECURITY_TOKEN"))) &&
                TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2())) {
            initData();
            ll_home.finishRefresh();
            if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                CustomToast.showToast(activity, getResources().
                        getString(R.string.get_data_success), R.drawable.ic_toast_fail);
            }
            return;
        }
        if (!NetWorkUtils.isNetAvaliable(activity)) {
            ll_home.finishRefresh();
            //无网络时Toast
            if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                CustomToast.showToast(activity, getResources().
                                getString(R.string.error_data_load_failed_swipe_down),
                        R.drawable.ic_toast_fail, 5000);
            }
        } else {
            if (!req_flag) {
                req_flag = true;
                refresh = true;
                getToken(null);
            }
        }
    }

    /**
     * Handles the token reply. On "00000" the token is stored, and then either a request that
     * failed earlier is replayed or the full sync begins. On failure, a failed token request or
     * error "0003" ends the load, and an exception is shown as a toast when current view is 8.
     */
    @Override
    public void onTokenResponse(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        if (responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getData() instanceof SecurityTokenBean) {
                SecurityTokenBean securityTokenBean = (SecurityTokenBean) responseBean.getData();
                SharedPreferencesUtils.setKey(activity, "SECURITY_TOKEN", securityTokenBean.getSecurityToken());
                //重新发送给另外一个地址
                if (responseBean.getLocalParams() instanceof ResponseBean) {
                    // getToken(responseBean) wrapped the failed response here. Its api path picks
                    // the request to repeat, and its own local params supply the data; an unknown
                    // path does nothing.
                    ResponseBean localResponse = (ResponseBean) responseBean.getLocalParams();
                    Object obj = localResponse.getLocalParams();
                    switch (localResponse.getApi()) {
                        case "/newPlaylist":
                            if (obj instanceof RemarkItem) {
                                RemarkItem remarkItem = (RemarkItem) obj;
                                // A replayed /newPlaylist uses the song's display name as the
                                // title and its row id as the local id.
                                addRemark(remarkItem.getShowname(),
                                        remarkItem.getId(),
                                        remarkItem, remarkItem.getCover());
                            }
                            break;
                        case "/removePlaylist":
                            if (obj instanceof DataBaseManager.Remark) {
                                DataBaseManager.Remark remark = (DataBaseManager.Remark) obj;
                                removeRemark(activity, remark);
                            }
                            break;
                        case "/updatePlaylist":
                            if (obj instanceof DataBaseManager.Remark) {
                                DataBaseManager.Remark remark = (DataBaseManager.Remark) obj;
                                updatePlaylist(activity, remark);
                            }
                            break;
                        case "/removePlaylistMusics"://删除具体的某一首歌
                            if (obj instanceof RemarkItem) {
                                RemarkItem remarkItem = (RemarkItem) obj;
                                removeFromRemarkListItem(activity, remarkItem);
                            }
                            break;
                    }
                } else {
                    //拿到之后，需要自己去获取所有的地址，进行一下全方位的刷新
                    List<DataBaseManager.Remark> remarkBeans = DataBaseManager.Instance(activity).getAllRemarks();
                    //同步歌单
                    List<DataBaseManager.Remark> remarks = new ArrayList<>();
                    // Sync step one picks the remarks to upload: the user's own remarks without a
                    // remote id, plus user-less remarks that are untagged or tagged My Favorites,
                    // so a user-less Recently Played remark is left out. If any are found,
                    // newPlayListMulti uploads them and onMultiPlaylistAdd carries on.
                    for (DataBaseManager.Remark remark : remarkBeans) {
                        if (!TextUtils.isEmpty(remark.getUserId())) {
                            if (remark.getUserId().equals(LinkApplication.getApplication().getUserId_2()) &&
                                    TextUtils.isEmpty(remark.getRemoteId())) remarks.add(remark);
                        } else {
                            if (TextUtils.isEmpty(remark.getTag())) {
                                remarks.add(remark);
                            } else {
                                if (remark.getTag().equals("My Favorites"))
                                    remarks.add(remark);
                            }
                        }

                    }
                    if (remarks.size() > 0) {
                        playlistPresenter.newPlayListMulti(getContext(), remarks, LinkApplication.getApplication().getUserId_2(),
                                AddPlayListBean.class);
                    } else {
                        //同步歌曲
                        List<RemarkItem> items = DataBaseManager.Instance(activity).getAllRemarkItems();
                        List<RemarkItem> remarkItems = new ArrayList<>();
                        // Step two, reached only when no playlist needs uploading, collects the
                        // user's songs that lack their own remote id while their playlist has one.
                        // If there are none, step three downloads the user's playlists.
                        for (RemarkItem item : items) {
                            if (!TextUtils.isEmpty(item.getUserId()))
                                if (item.getUserId().equals(LinkApplication.getApplication().getUserId_2()) &&
                                        TextUtils.isEmpty(item.getRemoteId()) && !TextUtils.isEmpty(item.getRemoteRemarkId())) {
                                    remarkItems.add(item);
                                }
                        }
                        if (remarkItems.size() > 0) {
                            playlistPresenter.newPlaylistMusics(activity, remarkItems, LinkApplication.getApplication().getUserId_2(),
                                    AddPlayListMusicsBean.class);
                        } else {//这一部分其实是登录了，但是本地没有歌曲
                            playlistPresenter.getUserPlaylist(getContext(), LinkApplication.getApplication()
                                    .getUserId_2(), PlayListBean.class);
                        }
                    }
                }
            }
        } else {
            if (responseBean.getApi().equals("/getSecurityToken")) {
                responseBean.getCode().setMsg(getResources().
                        getString(R.string.error_data_load_failed_swipe_down));
                loadFailure();
            } else if (responseBean.getCode().getError().equals("0003")) {
                loadFailure();
            }
            if (responseBean.getData() instanceof Exception) {
                if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(),
                            R.drawable.ic_toast_fail, 5000);
                }
            }
        }

    }

    /**
     * Ends a failed sync. It clears the flags so pull-to-refresh and onNetReConnect can start
     * again, and stops the refresh animation.
     */
    public void loadFailure() {
        refresh = false;
        loadSuccess = false;
        req_flag = false;
        ll_home.finishRefresh();
    }

    @Override
    public void onPlaylistResponse(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // Step three. The user's local playlists and songs are deleted first, before the data type
        // is checked. The server playlists are then inserted with the user id, and their songs are
        // requested by guId.
        if (responseBean.getCode().getError().equals("00000")) {
            DataBaseManager.Instance(activity).removeUserRemarkAndItems(LinkApplication.getApplication().getUserId_2());
            if (responseBean.getData() instanceof List) {
                List<PlayListBean> playlistBeans = (List<PlayListBean>) responseBean.getData();
                //添加UserID，防止串内容问题
                DataBaseManager.Instance(activity).multiAddToRemark(playlistBeans, LinkApplication.getApplication().getUserId_2());
                // One guId per server playlist, in server order, is sent in a single request.
                List<String> guIds = new ArrayList<>();
                for (int i = 0; i < playlistBeans.size(); i++) {
                    guIds.add(playlistBeans.get(i).getGuId());
                }
                //同步歌曲
                playlistPresenter.getPlaylistMusics(getContext(), guIds, LinkApplication.getApplication().getUserId_2(),
                        RemoteMusicBeans.class);
            }
        } else {
            loadFailure();
            if (responseBean.getData() instanceof Exception) {
                responseBean.getCode().setMsg(getResources().
                        getString(R.string.error_data_load_failed_swipe_down));
                if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(),
                            R.drawable.ic_toast_fail, 5000);
                }
            }
        }
    }

    @Override
    public void onPlaylistAdd(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // On success the server playlist id is saved on the local row named by getLocalId, and a
        // song carried as local params is added under it both locally and online. Any failure ends
        // the load. "0002" with a song attached gets a fresh token and a replay; other errors show
        // a toast when current view is 8.
        if (responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getData() instanceof AddPlayListBean) {
                AddPlayListBean addPlayList = (AddPlayListBean) responseBean.getData();
                //将远程guid同步到本地
                DataBaseManager.Instance(activity).updateRemoteId(addPlayList.getLocalId(),
                        addPlayList.getPlaylistId(), LinkApplication.getApplication().getUserId_2());
                if (responseBean.getLocalParams() != null) {
                    if (responseBean.getLocalParams() instanceof RemarkItem) {
                        RemarkItem remarkItem = (RemarkItem) responseBean.getLocalParams();
                        addRemarkItem(addPlayList.getLocalId(), addPlayList.getPlaylistId(), remarkItem, true);
                    }
                }
            }
        } else {
            loadFailure();
            if (responseBean.getCode().getError().equals("0002")) {
                if (responseBean.getLocalParams() != null) {
                    if (responseBean.getLocalParams() instanceof RemarkItem) {
                        getToken(responseBean);
                    }
                }
            } else {
                if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);

                }
            }
        }
    }

    @Override
    public void onMultiPlaylistAdd(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // Saves each returned server id against its local playlist, then continues with step two
        // or, when no song needs uploading, step three. On failure, only "0003" or an exception
        // ends the load.
        if (responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getData() instanceof List) {
                List<AddPlayListBean> addPlayListBeans = (List<AddPlayListBean>) responseBean.getData();
                for (int i = 0; i < addPlayListBeans.size(); i++) {
                    AddPlayListBean addPlayList = addPlayListBeans.get(i);
                    DataBaseManager.Instance(activity).updateRemoteId(addPlayList.getLocalId(),
                            addPlayList.getPlaylistId(), LinkApplication.getApplication().getUserId_2());
                }
                List<RemarkItem> items = DataBaseManager.Instance(activity).getAllRemarkItems();
                List<RemarkItem> remarkItems = new ArrayList<>();
                for (RemarkItem item : items) {
                    if (!TextUtils.isEmpty(item.getUserId()))
                        if (item.getUserId().equals(LinkApplication.getApplication().getUserId_2()) &&
                                TextUtils.isEmpty(item.getRemoteId()) && !TextUtils.isEmpty(item.getRemoteRemarkId())) {
                            remarkItems.add(item);
                        }
                }
                if (remarkItems.size() > 0) {
                    playlistPresenter.newPlaylistMusics(getContext(), remarkItems, LinkApplication.getApplication().getUserId_2(),
                            AddPlayListMusicsBean.class);
                    L.e("同步歌单同步歌曲", "同步歌单同步歌曲");
                } else {//这一部分其实是登录了，但是本地没有歌曲
                    playlistPresenter.getUserPlaylist(getContext(), LinkApplication.getApplication()
                            .getUserId_2(), PlayListBean.class);
                }

            }
        } else {
            if (responseBean.getCode().getError().equals("0003")) {
                loadFailure();
            }
            if (responseBean.getData() instanceof Exception) {
                responseBean.getCode().setMsg(getResources().
                        getString(R.string.error_data_load_failed_swipe_down));
                loadFailure();
            }
        }
    }

    @Override
    public void onPlaylistDelete(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // On success the deleted playlist is read back as a PlayListBean by writing the data to
        // JSON and parsing it again. Its guId gives the local id, and its songs and row are
        // removed locally. "0004" removes the local copy carried in local params, "0005" shows the
        // server message, and "0002" replays after a new token. The loading dialog is dismissed in
        // every case.
        if (responseBean.getCode().getError().equals("00000")) {
            String dataStr = GsonUtils.jsonToString(responseBean.getData());
            Type type1 = new TypeToken<PlayListBean>() {
            }.getType();
            Object o = GsonUtils.jsonToObject(dataStr, type1);
            if (o instanceof PlayListBean) {
                PlayListBean playListBean = (PlayListBean) o;
                int remarkByRemoteId = DataBaseManager.Instance(activity).getRemarkByRemoteId(playListBean.getGuId());
                DataBaseManager.Remark remark = new DataBaseManager.Remark();
                remark.setRemarkId(remarkByRemoteId);
                removePlayList(remark);
                DataBaseManager.Instance(activity).removeFromRemark(remark.getRemarkId(), true);
                CustomToast.showToast(activity, activity.getResources().getString(R.string.remove_success),
                        R.drawable.ic_toast_success);
            }
        } else if (responseBean.getCode().getError().equals("0004")) {
            Object localParams = responseBean.getLocalParams();
            if (localParams != null) {
                if (localParams instanceof DataBaseManager.Remark) {
                    DataBaseManager.Remark remark = (DataBaseManager.Remark) localParams;
                    removePlayList(remark);
                    DataBaseManager.Instance(activity).removeFromRemark(remark.getRemarkId(), true);
                }
            }
        } else if (responseBean.getCode().getError().equals("0005")) {
            CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        } else {
            if (responseBean.getCode().getError().equals("0002")) {
                getToken(responseBean);
            } else {
                if (responseBean.getData() instanceof Exception) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
                }
            }

        }
        MidLayoutViewPlus.Instance().dimissDialog();
    }

    @Override
    public void onPlaylistUpdate(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // Success needs no local work, since the rename or cover change was stored locally before
        // the request was sent.
        if (!responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getCode().getError().equals("0002")) {
                getToken(responseBean);
            } else {
                if (responseBean.getData() instanceof Exception) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
                }
            }
        }
        MidLayoutViewPlus.Instance().dimissDialog();
    }

    @Override
    public void onPlaylistMusicResponse(Object params) {
        // Flattens the server's per-playlist song groups into one list, stamping each song with
        // its group's playlist id, and inserts them in one call with the user id. For example, two
        // groups of 3 and 1 songs give 4 MusicBeans.
        ResponseBean responseBean = (ResponseBean) params;
        if (responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getData() instanceof List) {
                List<RemoteMusicBeans> musicsBeans = (List<RemoteMusicBeans>) responseBean.getData();
                List<MusicBean> musicBeans = new ArrayList<>();
                for (int i = 0; i < musicsBeans.size(); i++) {
                    //获取到服务器的歌曲数据，需要根据PlaylistID进行隔离
                    RemoteMusicBeans musics = musicsBeans.get(i);
                    for (int j = 0; j < musics.getMusics().size(); j++) {
                        MusicBean musicBean = musics.getMusics().get(j);
                        musicBean.setPlaylistId(musics.getPlaylistId());
                        musicBeans.add(musicBean);
                    }

                }
                DataBaseManager.Instance(activity).multiAddToRemarkListItem2(musicBeans, LinkApplication.getApplication().getUserId_2());
            }
        } else {
            loadFailure();
            if (responseBean.getData() instanceof Exception) {
                responseBean.getCode().setMsg(getResources().
                        getString(R.string.error_data_load_failed_swipe_down));
                if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail,
                            5000);
                }
            }
        }
    }

    @Override
    public void onPlaylistMusicAdd(final Object params) {
        // Saves the server ids on the local row named by the reply's local ids, using the media
        // source of the song carried as local params when there is one. Errors other than "0002"
        // are shown as a toast on the UI thread; "0002" is not retried here.
        final ResponseBean responseBean = (ResponseBean) params;
        if (responseBean.getCode().getError().equals("00000")) {
            RemarkItem remarkItem = null;
            if (responseBean.getLocalParams() instanceof RemarkItem) {
                remarkItem = (RemarkItem) responseBean.getLocalParams();
            }
            if (responseBean.getData() instanceof AddPlayListMusicsBean) {
                AddPlayListMusicsBean remoteMusic = (AddPlayListMusicsBean) responseBean.getData();
                DataBaseManager.Instance(activity).updateRemoteMusicId(remoteMusic.getLocalPlayListMusicId(), remoteMusic.getLocalPlayListId(), remoteMusic.getMusicId() + "", remoteMusic.getPlaylistMusicId() + "",
                        remarkItem != null ? LibraryFileItem.getMediaSource(remarkItem.getMediaSourceUrl(), true) : "");
            }
        } else if (!responseBean.getCode().getError().equals("0002")) {
            post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
                }
            });
        }
        MidLayoutViewPlus.Instance().dimissDialog();
    }

    @Override
    public void onMultiPlaylistMusicAdd(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // Saves each returned server music id against its local row, then downloads the user's
        // playlists, which is sync step three.
        if (responseBean.getCode().getError().equals("00000")) {
            if (responseBean.getData() instanceof List) {
                List<AddPlayListMusicsBean> remoteMusics = (List<AddPlayListMusicsBean>) responseBean.getData();
                for (AddPlayListMusicsBean remoteMusic : remoteMusics) {
                    DataBaseManager.Instance(activity).updateRemoteMusicId(remoteMusic.getLocalPlayListMusicId(), remoteMusic.getMusicId() + "");
                }
                playlistPresenter.getUserPlaylist(getContext(), LinkApplication.getApplication()
                        .getUserId_2(), PlayListBean.class);
            }
        } else {
            loadFailure();
            if (responseBean.getData() instanceof Exception) {
                responseBean.getCode().setMsg(getResources().
                        getString(R.string.error_data_load_failed_swipe_down));
                if (MidLayoutViewPlus.Instance().getCurrentView() == 8) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(),
                            R.drawable.ic_toast_fail, 5000);
                }
            }
        }
    }

    @Override
    public void onPlaylistMusicDelete(Object params) {
        ResponseBean responseBean = (ResponseBean) params;
        // On success the deleted song is read back as a MusicBean, and every local row with that
        // playlist music id is removed. "0004" removes the local row carried in local params,
        // "0002" replays after a new token, and "0005" shows the server message. The loading
        // dialog is dismissed in every case.
        if (responseBean.getCode().getError().equals("00000")) {
            String dataStr = GsonUtils.jsonToString(responseBean.getData());
            Type type1 = new TypeToken<MusicBean>() {
            }.getType();
            Object o = GsonUtils.jsonToObject(dataStr, type1);
            if (o instanceof MusicBean) {
                MusicBean musicBean = (MusicBean) o;
                String remoteRemarkMusicId = musicBean.getPlaylistMusicId() + "";
                List<RemarkItem> remarkItemsByRemoteId = DataBaseManager.Instance(activity).getRemarkItemsByRemoteId(remoteRemarkMusicId);
                for (RemarkItem remarkItem : remarkItemsByRemoteId) {
                    removeLocalRemarkItems(activity, remarkItem);
                }
                CustomToast.showToast(activity, activity.getResources().getString(R.string.remove_success),
                        R.drawable.ic_toast_success);

            }
        } else if (responseBean.getCode().getError().equals("0004")) {
            Object localParams = responseBean.getLocalParams();
            if (localParams != null) {
                if (localParams instanceof RemarkItem) {
                    RemarkItem remarkItem = (RemarkItem) localParams;
                    removeLocalRemarkItems(activity, remarkItem);
                }
            }
        } else {
            if (responseBean.getCode().getError().equals("0002")) {
                getToken(responseBean);
            } else if (responseBean.getCode().getError().equals("0005")) {
                CustomToast.showToast(activity, responseBean.getCode().getMsg(),
                        R.drawable.ic_toast_success);
            } else {
                if (responseBean.getData() instanceof Exception) {
                    CustomToast.showToast(activity, responseBean.getCode().getMsg(),
                            R.drawable.ic_toast_fail);
                }
            }
        }
        MidLayoutViewPlus.Instance().dimissDialog();
    }

    public void updateCache() {
        // Rebuilds the detail adapter's cache from the activity and redraws the list.
        detailAdapter.initCache(activity);
        notifyDetail();

    }

    @Override
    public void onNetReConnect() {
        // Only the home page retries. Without a network the refresh ends with a toast. With a
        // network, a logged-in user whose last load did not finish gets req_flag cleared and a new
        // pull refresh.
        if (currentPage == PAGE_PLAYLIST) {
            if (!NetWorkUtils.isNetAvaliable(activity)) {
                ll_home.finishRefresh();
                CustomToast.showToast(activity, getResources().
                                getString(R.string.error_data_load_failed_swipe_down),
                        R.drawable.ic_toast_fail, 5000);
            } else {
                if (!TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2()) && !loadSuccess) {
                    req_flag = false;
                    ll_home.autoRefresh();
                }
            }

        }
    }

    @Override
    public void onNetWorkDisconnect() {
        // Marks the data as not loaded, so the next reconnect starts a reload.
        loadSuccess = false;
    }

    /**
     * True while a server sync started by pull-to-refresh is running.
     */
    public boolean isLoading() {
        return req_flag;
    }
}
