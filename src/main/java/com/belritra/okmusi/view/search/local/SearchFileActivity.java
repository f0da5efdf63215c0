/*
 * Runs a search screen over the local media library and lets the user play, inspect, rename, share
 * or delete what it finds. Each text edit schedules a database query on a one-thread executor that
 * groups the hits under headers, then swaps them into the shared list mList on the UI thread and
 * redraws through notifyAdapter. Playback goes through a bound PlayerServicePlus, and rows stay in
 * step with library and playlist changes through DataBaseManager listener callbacks, which are
 * added only once the service connects. Menu actions and missing files post EventBus codes that
 * onMessageEvent turns back into adapter refreshes.
 */
package com.belritra.okmusi.view.search.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.SearchTitleSkinView;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.RenameMusicDialog;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.HeaderEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.SearchFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.belritra.okmusi.view.search.adapter.SearchFileAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as its own library listener, playlist listener, play-change listener and title listener,
 * so every callback below works on the same mList, mAdapter and playerService fields.
 */
public class SearchFileActivity extends KyoBaseActivity implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener, CustomTitleSkinView.TitleListener{
    @ViewInject(R.id.search_title)
    private SearchTitleSkinView mTitle;
    @ViewInject(R.id.loading_view)
    private LoadingView mLoadingView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;
    /**
     * Backing list handed to SearchFileAdapter by reference, so each clear, set or remove here
     * changes what the adapter draws once notified. It mixes HeaderEntity rows with file rows,
     * which is why the scans below skip anything that is not a LibraryFileItem.
     */
    private List<BaseMultiEntity> mList;
    private SearchFileAdapter mAdapter;

    private ServiceConnection mPlayerServiceConnection;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so every path that
     * plays, pauses or edits the play list checks it first and does nothing while it is null.
     */
    private PlayerServicePlus playerService;

    private ExecutorService mExector;

    /**
     * Builds the executor in the constructor, so it already exists when the first text edit
     * reaches searchMusicVideoFile.
     */
    public SearchFileActivity() {
        mExector = Executors.newFixedThreadPool(1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_file;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // This screen has no presenters, so the base activity gets an empty array.
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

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
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitle.setHide_input(true);
        mTitle.setTitleListener(this);

        // Pads the title bar by the status bar height only in immersive mode, so the search field
        // is not drawn under the status bar.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }

        mTitle.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the GO and DONE keyboard actions start a search and are reported as
                // handled. Empty text, or any other action id, returns false so the keyboard keeps
                // its default behaviour.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(textView.getText().toString())) {
                        return false;
                    }
                    searchMusicVideoFile(textView.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });

        mTitle.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit schedules a new search, so typing "ab" queues one search for "a" and
                // then one for "ab". The later one replaces the list last. Clearing the field
                // empties the list at once, and notifyAdapter then shows a blank list instead of
                // the no-results tip, because the query is empty.
                if (editable.length() > 0) {
                    searchMusicVideoFile(editable.toString());
                    mTitle.showClear(true);
                } else {
                    mList.clear();
                    notifyAdapter();
                    mTitle.showClear(false);
                }
            }
        });

        mTitle.getEditText().setHint(getResources().getString(R.string.search_downloaded_files));
        KeyBoardHelper.showKeyBoard(this, mTitle.getEditText());

        initAdapter();
        bindPlayerService();
    }

    private void initAdapter() {
        mList = new ArrayList<>();
        mAdapter = new SearchFileAdapter(this, mList);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The child views handled here are the play and more buttons of a file row, and
                // the row is cast to LibraryFileItem without the header check used for whole-row
                // clicks.
                LibraryFileItem fileItem = (LibraryFileItem) mList.get(position);
                switch (view.getId()) {
                    case R.id.iv_play:
                        // A file deleted from storage behind the library's back gets a toast, and
                        // event 10005 is posted, which onMessageEvent turns into an adapter
                        // refresh.
                        if (!FileUtils.exists(fileItem.getFileAbsolutePath())) {
                            CustomToast.showToast(SearchFileActivity.this, getResources().getString(R.string.file_has_deleted),
                                    R.drawable.ic_toast_success);
                            EventBusManager.sendEvent(new EventBase<>(10005));
                            return;
                        }
                        // Location 1 goes to the bound music player, and location 2 is handed to
                        // the video player through IntentHelper. Any other value does nothing.
                        if (fileItem.getMedialocation() == 1) {
                            if (playerService == null) {
                                return;
                            }
                            // With an empty or uninitialised play list there is nothing to compare
                            // against, so the tapped file starts playing at once.
                            if (!playerService.getPlayList().hasInit()) {
                                playMusic(fileItem);
                                notifyAdapter();
                                return;
                            }

                            // Tapping the play button of the file that is already current toggles
                            // it, pausing if playing and restarting if paused. Any other file
                            // replaces the current one through playMusic.
                            if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == fileItem.getId()) {
                                if (playerService.isPlaying()) {
                                    playerService.pause();
                                } else {
                                    playerService.restart();
                                }
                                notifyAdapter();
                            } else {
                                playMusic(fileItem);
                            }
                        } else if (fileItem.getMedialocation() == 2) {
                            IntentHelper.playVideoPath(SearchFileActivity.this,
                                    fileItem.getFileAbsolutePath(), fileItem.getFileName(), "", fileItem.getId());
                            EventBusManager.sendEvent(new EventBase<>(10005));
                        }
                        break;
                    case R.id.iv_more:
                        showPop(view, fileItem);
                        break;
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows have no file behind them, so a click on one is ignored.
                if (!(mList.get(position) instanceof LibraryFileItem)) {
                    return;
                }
                LibraryFileItem fileItem = (LibraryFileItem) mList.get(position);

                if (!FileUtils.exists(fileItem.getFileAbsolutePath())) {
                    CustomToast.showToast(SearchFileActivity.this, getResources().getString(R.string.file_has_deleted),
                            R.drawable.ic_toast_success);
                    EventBusManager.sendEvent(new EventBase<>(10005));
                    return;
                }

                if (fileItem.getMedialocation() == 1) {
                    if (playerService == null) {
                        return;
                    }
                    if (!playerService.getPlayList().hasInit()) {
                        playMusic(fileItem);
                        notifyAdapter();
                        return;
                    }

                    // Unlike the play button, which asks MusicPlayerList, a row tap compares
                    // against the adapter's current file id. A tap on the current row opens the
                    // full player screen instead of restarting the track.
                    int curPlayingFileId = mAdapter.getCurrentFileId();
                    if (curPlayingFileId == fileItem.getId()) {
                        IntentHelper.showMusicPlayer(SearchFileActivity.this);
                    } else {
                        playMusic(fileItem);
                    }
                }  else if (fileItem.getMedialocation() == 2) {
                    IntentHelper.playVideoPath(SearchFileActivity.this,
                            fileItem.getFileAbsolutePath(), fileItem.getFileName(), "", fileItem.getId());
                    EventBusManager.sendEvent(new EventBase<>(10005));
                }
            }
        });

        mRv.setLayoutManager(new LinearLayoutManager(SearchFileActivity.this, LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(mAdapter);
    }

    /**
     * Sets the adapter's highlight first, so the row shows as current before the database answers.
     * addToPlaylist gets this activity as its PlaylistListener, and onNewPlaylistItem then adds
     * the entry to the service play list with playNow set.
     */
    private void playMusic(LibraryFileItem fileItem) {
        mAdapter.setCurrentFileId(fileItem.getId());
        boolean playNow = true;
        DataBaseManager.Instance(SearchFileActivity.this).addToPlaylist(fileItem.getId(), 1, playNow, SearchFileActivity.this);
    }

    /**
     * The database listeners are added only in onServiceConnected, so playlist and library
     * callbacks reach this screen only after playerService is set.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // 绑定服务成功，获取绑定服务返回的IBinder，以方便调用Service中的方法
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) iBinder;
                playerService = binder.getService();
                DataBaseManager.Instance(SearchFileActivity.this).addPlayListListener(SearchFileActivity.this);
                DataBaseManager.Instance(SearchFileActivity.this).addLibraryListener(SearchFileActivity.this);
                mAdapter.setPlayerService(playerService);
                playerService.setListener(SearchFileActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clears the reference after removing the listener, so later null checks turn the
                // playback paths into no-ops until a new connection arrives.
                playerService.removeListener(SearchFileActivity.this);
                playerService = null;
            }
        };

        Intent intent = new Intent(this, PlayerServicePlus.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, so playback works even
        // when opened fresh.
        bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        switch (eventBase.getCode()) {
            case 10006:
                mAdapter.initCache(this);
                mAdapter.notifyDataSetChanged();
                break;
            case 10005:
                mAdapter.notifyDataSetChanged();
                break;
            case 10003:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Chooses one of six menus from three facts: whether the file still exists as a regular file,
     * its media location (1 or 2), and whether it has a media source. Each listener's case numbers
     * follow the order of addItem calls, so adding or reordering an item means renumbering the
     * matching switch.
     */
    private void showPop(View anchor, LibraryFileItem fileItem) {
        if (FileUtils.exists(fileItem.getFileAbsolutePath()) && FileUtils.isFile(fileItem.getFileAbsolutePath())) {
            if (fileItem.getMedialocation() == 1) {
                if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
                    new CustomPopMenu(SearchFileActivity.this, anchor)
                            .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object object) {
                                    switch (position) {
                                        case 0:
                                            // A file with no duration cannot be added to a
                                            // playlist, so the user gets a toast and no dialog
                                            // opens.
                                            if (TextUtils.isEmpty(fileItem.getDuration())) {
                                                CustomToast.showToast(SearchFileActivity.this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                                                return;
                                            }
                                            BottomPlayListDialogPlus dialog = new BottomPlayListDialogPlus(SearchFileActivity.this);
                                            dialog.init();
                                            DataTrace.dataTrace(SearchFileActivity.this, "add_to_playlist_offline", null);
                                            dialog.showDialog(new MusicContent.MusicItem(fileItem));
                                            break;
                                        case 1:
                                            loadDiscoverUrl(fileItem);
                                            break;
                                        case 2:
                                            new MediaInfoDialog(SearchFileActivity.this, fileItem, true).showDialog();
                                            break;
                                        case 3:
                                            new RenameMusicDialog(SearchFileActivity.this, fileItem.getId(), true, fileItem).showDialog(fileItem.getFileName());
                                            break;
                                        case 4:
                                            ShareUtils.shareFile(SearchFileActivity.this, "file", "Share", "", fileItem.getFileAbsolutePath());
                                            break;
                                        case 5:
                                            // For location-1 files the file on disk is deleted on
                                            // a new thread while the library removal below runs
                                            // straight away, so the two are not ordered against
                                            // each other.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            // The media source passed on is the one
                                            // LibraryFileItem.getMediaSource derives from the
                                            // stored value, or an empty string when none is
                                            // stored.
                                            DataBaseManager.Instance(SearchFileActivity.this).removeMusicFromLibrary(fileItem.getId(),
                                                    TextUtils.isEmpty(fileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(fileItem.getMediaSource(), true), true);
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    new CustomPopMenu(SearchFileActivity.this, anchor)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object object) {
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(SearchFileActivity.this, fileItem, true).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(SearchFileActivity.this, fileItem.getId(), true, fileItem).showDialog(fileItem.getFileName());
                                            break;
                                        case 2:
                                            ShareUtils.shareFile(SearchFileActivity.this, "file", "Share", "", fileItem.getFileAbsolutePath());
                                            break;
                                        case 3:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(SearchFileActivity.this).removeMusicFromLibrary(fileItem.getId(),
                                                    TextUtils.isEmpty(fileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(fileItem.getMediaSource(), true), true);
                                            break;
                                    }
                                }
                            }).show();
                }
            } else if (fileItem.getMedialocation() == 2) {
                if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
                    new CustomPopMenu(SearchFileActivity.this, anchor)
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object object) {
                                    switch (position) {
                                        case 0:
                                            loadDiscoverUrl(fileItem);
                                            break;
                                        case 1:
                                            new MediaInfoDialog(SearchFileActivity.this, fileItem, false).showDialog();
                                            break;
                                        case 2:
                                            new RenameMusicDialog(SearchFileActivity.this, fileItem.getId(), true, fileItem).showDialog(fileItem.getFileName());
                                            break;
                                        case 3:
                                            ShareUtils.shareFile(SearchFileActivity.this, "file", "Share", "", fileItem.getFileAbsolutePath());
                                            break;
                                        case 4:
                                            // For location-2 files the file is deleted on the
                                            // calling thread before removeFromLibrary is called,
                                            // unlike the location-1 branch above.
                                            LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            DataBaseManager.Instance(SearchFileActivity.this).removeFromLibrary(fileItem.getId(), true);
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    new CustomPopMenu(SearchFileActivity.this, anchor)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object object) {
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(SearchFileActivity.this, fileItem, false).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(SearchFileActivity.this, fileItem.getId(), true, fileItem).showDialog(fileItem.getFileName());
                                            break;
                                        case 2:
                                            ShareUtils.shareFile(SearchFileActivity.this, "file", "Share", "", fileItem.getFileAbsolutePath());
                                            break;
                                        case 3:
                                            LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
                                            DataBaseManager.Instance(SearchFileActivity.this).removeFromLibrary(fileItem.getId(), true);
                                            break;
                                    }
                                }
                            }).show();
                }
            }
            // Returning here means the 10005 event at the end is posted only for a file missing
            // from storage.
            return;
        }

        // The file is gone: only the source link and removing the entry remain
        if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
            new CustomPopMenu(SearchFileActivity.this, anchor)
                    .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                    .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                    .setListener(new BasePoppuWindow.PopItemListener() {
                        @Override
                        public void onPopItemSelect(int position, Object object) {
                            switch (position) {
                                case 0:
                                    loadDiscoverUrl(fileItem);
                                    break;
                                case 1:
                                    // With the file gone, delete only drops the library entry,
                                    // choosing the music removal or the plain removal by media
                                    // location.
                                    if (fileItem.getMedialocation() == 1) {
                                        DataBaseManager.Instance(SearchFileActivity.this).removeMusicFromLibrary(fileItem.getId(),
                                                TextUtils.isEmpty(fileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(fileItem.getMediaSource(), true), true);
                                    } else if (fileItem.getMedialocation() == 2) {
                                        DataBaseManager.Instance(SearchFileActivity.this).removeFromLibrary(fileItem.getId(), true);
                                    }
                                    break;
                            }
                        }
                    }).show();
        } else {
            new CustomPopMenu(SearchFileActivity.this, anchor)
                    .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                    .setListener(new BasePoppuWindow.PopItemListener() {
                        @Override
                        public void onPopItemSelect(int position, Object object) {
                            switch (position) {
                                case 0:
                                    if (fileItem.getMedialocation() == 1) {
                                        DataBaseManager.Instance(SearchFileActivity.this).removeMusicFromLibrary(fileItem.getId(),
                                                TextUtils.isEmpty(fileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(fileItem.getMediaSource(), true), true);
                                    } else if (fileItem.getMedialocation() == 2) {
                                        DataBaseManager.Instance(SearchFileActivity.this).removeFromLibrary(fileItem.getId(), true);
                                    }
                                    break;
                            }
                        }
                    }).show();
        }

        // Posted as soon as the menu is shown, not after an item is picked, so the rows are
        // redrawn to reflect the missing file.
        EventBusManager.sendEvent(new EventBase<>(10005));
    }

    /**
     * Opens the discover screen only when a source is stored, but always finishes this activity,
     * so the search screen closes either way.
     */
    private void loadDiscoverUrl(LibraryFileItem fileItem) {
        if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
            IntentHelper.toDiscover(SearchFileActivity.this, fileItem.getMediaSource());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mPlayerServiceConnection);
        if (playerService != null) {
            playerService.removeListener(SearchFileActivity.this);
        }
        DataBaseManager.Instance(SearchFileActivity.this).removePlayListListener(SearchFileActivity.this);
        DataBaseManager.Instance(SearchFileActivity.this).removeLibraryListener(this);
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {

    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean playNow) {
        DataBaseManager.PlaylistItem info = item;
        MusicContent.MusicItem item1 = new MusicContent.MusicItem(info.mPlaylistId, info.mFileId, info.mCoverUrl,
                info.mShowname, "", info.mDuration, info.getAbsolutePath(),
                info.mSourceUrl, info.mVideoUrl, info.mMediaUrl, info.mMediaLocation, info.mFormat, info.mState, info.mDate, info.mLive);

        if (playerService == null) {
            return;
        }

        playerService.getPlayList().addMusic(item1, playNow);
        notifyAdapter();
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> items, int playNow) {

    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {

    }

    @Override
    public void onRemovePlaylistItem(int fileId, final boolean isFileId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playerService == null) {
                    return;
                }
                // Passes the player's current playing state so the service play list can decide
                // how to handle removing the entry.
                playerService.getPlayList().removeMusic(fileId, isFileId, MusicPlayerList.getPlayer().isPlaying());

                if (isFileId) {
                    int curPlayingFileId = mAdapter.getCurrentFileId();
                    if (curPlayingFileId == fileId) {
                        mAdapter.setCurrentFileId(-1);
                        notifyAdapter();
                    }
                } else {
                    notifyAdapter();
                }
            }
        });
    }

    @Override
    public void onPlaylistMultiRemove(List ids) {

    }

    @Override
    public void onClearAllPlayMusic() {

    }

    @Override
    public void onCurrentPlayMusicChanged(Object item, int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setCurrentFileId(position);
                notifyAdapter();
            }
        });
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem fileItem) {
        if (fileItem == null) {
            return;
        }
        if (fileItem.mLocation != 1 && fileItem.mLocation != 2) {
            return;
        }

        boolean isMatch = false;
        for (int i = 0; i < mList.size(); i++) {
            if (!(mList.get(i) instanceof LibraryFileItem)) {
                continue;
            }
            LibraryFileItem temp = (LibraryFileItem) mList.get(i);
            if (temp.getId() == fileItem.mFileId) {
                isMatch = true;
                break;
            }
        }

        if (!isMatch) {
            return;
        }

        for (int i = 0; i < mList.size(); i++) {
            if (!(mList.get(i) instanceof LibraryFileItem)) {
                continue;
            }
            LibraryFileItem temp = (LibraryFileItem) mList.get(i);
            if (temp.getId() == fileItem.mFileId) {
                mList.set(i, new LibraryFileItem(fileItem));
                break;
            }
        }

        notifyAdapter();
    }

    @Override
    public void onRemoveLibraryItem(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (!(mList.get(i) instanceof LibraryFileItem)) {
                continue;
            }
            LibraryFileItem temp = (LibraryFileItem) mList.get(i);
            if (temp.getId() == fileId) {
                mList.remove(i);
                break;
            }
        }
        DataBaseManager.Instance(SearchFileActivity.this).removeFromPlaylistByFileId(fileId, SearchFileActivity.this);
        notifyAdapter();
    }

    @Override
    public void onRemoveAllDownloaded(int type) {

    }

    @Override
    public void onRenameLibraryItem(int id, String showname, String fileName, String absolutePath, boolean putBackToDab) {
        for (int i = 0; i < mList.size(); i++) {
            if (!(mList.get(i) instanceof LibraryFileItem)) {
                continue;
            }
            LibraryFileItem temp = (LibraryFileItem) mList.get(i);
            if (temp.getId() == id) {
                temp.setFileName(showname);
                temp.setModifyDate(fileName);
                temp.setRelativePath(absolutePath);
                if (playerService != null) {
                    playerService.renameCurrentMusic(id, showname, absolutePath);
                }
                break;
            }
        }
        notifyAdapter();
    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> fileItems) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onPermissionGranted(int code) {

    }

    @Override
    public void onTitleLeft() {

    }

    /**
     * Callers can run on other threads, so every view change and the adapter notify
     * are posted to the UI thread.
     */
    private void notifyAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no rows, an empty query shows a blank list, while a non-empty query hides
                // the list and shows the no-results view with the query quoted.
                if (mList.size() == 0) {
                    if (TextUtils.isEmpty(mTitle.getEditText().getText().toString())) {
                        mLoadingView.setVisibility(View.GONE);
                        mRv.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoData();
                        String noResults = getResources().getString(R.string.cound_not_find) + "\t\t" + "\"" + mTitle.getEditText().getText().toString() + "\"";
                        mLoadingView.showFirstTip(getResources().getString(R.string.no_results_found));
                        // The span runs from just after the first quote to the last quote, so it
                        // colours only the query. For "rock", noResults ends in \t\t"rock" and the
                        // span covers exactly rock.
                        mLoadingView.showSecondTip(StringUtil.getColorSpannable(getResources().getColor(R.color.colorPrimary), noResults,  noResults.indexOf("\"") + 1 , noResults.lastIndexOf("\"")));
                        mRv.setVisibility(View.GONE);
                    }
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    mRv.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs the same library query through an AsyncTask, filling result off the main thread and
     * swapping it into mList in onPostExecute on the UI thread. It adds plain LibraryFileItem rows
     * with no headers or grouping, unlike searchMusicVideoFile.
     */
    private void searchFile(String key) {
        final List<BaseMultiEntity> result = new ArrayList<>();

        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... v) {
                ArrayList<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(SearchFileActivity.this).
                        getAllLocalFiles(key);
                for (int i = 0, j = list.size(); i < j; i++) {
                    result.add(new LibraryFileItem(list.get(i)));
                }
                return  0;
            }

            @Override
            protected void onPostExecute(Integer aInteger) {
                super.onPostExecute(aInteger);
                mList.clear();
                mList.addAll(result);
                notifyAdapter();
            }
        };
        task.execute();
    }

    private void searchMusicVideoFile(String key) {
        // Every keystroke schedules a search on the pool's one thread, so the searches run one
        // after another, each clearing and refilling the shared list.
        mExector.execute(new Runnable() {
            @Override
            public void run() {
                // Builds the new rows in a local list and swaps them in only on the UI thread, so
                // the adapter never sees a half-filled list.
                List<BaseMultiEntity> result = new ArrayList<>();
                ArrayList<DataBaseManager.LibraryItem> items = DataBaseManager.Instance(SearchFileActivity.this).
                        getAllLocalFiles(key);
                List<SearchFileItem> audioList = new ArrayList<>();
                List<SearchFileItem> videoList = new ArrayList<>();

                for (DataBaseManager.LibraryItem item : items) {
                    // Splits hits by location into two groups, and any other location is left out
                    // of the results.
                    if (item.mLocation == 1) {
                        audioList.add(new SearchFileItem(item, 2));
                    } else if (item.mLocation == 2) {
                        videoList.add(new SearchFileItem(item, 4));
                    }
                }
                // A header is added only for a non-empty group, with location 1 before location 2.
                // For example, two location-1 hits and one location-2 hit give five rows:
                // HeaderEntity(1), two audio rows, HeaderEntity(3), one video row.
                if (!audioList.isEmpty()) {
                    result.add(new HeaderEntity(1));
                    result.addAll(audioList);
                }
                if (!videoList.isEmpty()) {
                    result.add(new HeaderEntity(3));
                    result.addAll(videoList);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        mList.addAll(result);
                        notifyAdapter();
                    }
                });
            }
        });
    }

    @Override
    public void onTitleRight(int position) {
        if (position == 0) {
            if (TextUtils.isEmpty(mTitle.getEditText().getText().toString())) {
                return;
            }
            searchFile(mTitle.getEditText().getText().toString());
        }
    }
}
