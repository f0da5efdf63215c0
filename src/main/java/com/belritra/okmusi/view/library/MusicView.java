/*
 * Shows the library's music entries for location 1 in a list and ties that list to the database
 * manager and the player service. Rows are read from DataBaseManager into mList, the list handed
 * to the adapter; database and player callbacks then edit mList and refresh through notifyAdapter,
 * which posts the redraw to the UI thread. In batch mode a tap toggles a row's selection;
 * otherwise it starts or toggles playback by adding the file to the playlist. Each row's menu
 * offers details, rename, share, source link or delete, depending on whether the file exists and
 * has a media source. setActivity registers the listeners and loads the rows, and setPlayerService
 * supplies the service that playback and playlist callbacks use.
 */
package com.belritra.okmusi.view.library;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.RenameMusicDialog;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.MusicAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicView extends BaseLibraryView implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener {
    private MusicAdapter mAdapter;
    /**
     * Backing list given to the adapter in initAdapter. Every change to it must be followed by
     * notifyAdapter or notifyMusicAdapter, because the adapter is not told otherwise.
     */
    private List<LibraryFileItem> mList = new ArrayList<>();
    private CustomTextSkinView mTvDeleteAll;
    private CustomTextSkinView mTvPlayAll;
    /**
     * Stays null until setPlayerService runs. Tap and play-all handlers return early while it is
     * null, but several playlist callbacks use it directly.
     */
    private PlayerServicePlus playerService;

    public MusicView(Context context) {
        super(context, null);
        init();
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors end here, so the two header buttons are looked up before initAdapter
     * attaches their click listeners.
     */
    private void init() {
        mTvDeleteAll = findViewById(R.id.tv_delete_all);
        mTvPlayAll = findViewById(R.id.tv_play_all);
        initAdapter();

    }

    public void initAdapter() {
        mAdapter = new MusicAdapter(getContext(), mList);
        mRv.setLayoutManager(new CustomLinearLayoutManager(getContext(), 1, false));
        mRv.setAdapter(mAdapter);
        // Child clicks index mList directly with the adapter position. This relies on the adapter
        // having been built over this same list.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                LibraryFileItem item = mList.get(position);
                switch (view.getId()) {
                    // The more button opens the row menu even in batch mode. Only the play button
                    // is held back by the batch check.
                    case R.id.iv_more:
                        showPop(view, item);
                        break;
                    case R.id.iv_play:
                        if (isBatchSelectMode(item)) {
                            return;
                        }
                        playSingle(item, true);
                        break;
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = mList.get(position);
                // Long press enters batch mode with the pressed row already selected and returns
                // true to consume the press. In batch mode, long-pressing a selected row deselects
                // it and closes batch mode. Long-pressing an unselected row returns false and
                // changes nothing.
                if (!(item instanceof LibraryFileItem)) {
                    return false;
                }
                LibraryLayoutViewNeo parentView = (LibraryLayoutViewNeo) mParentView;
                if (!mAdapter.isBatchSelectMode()) {
                    item.setSelected(true);
                    parentView.openBatchMode();
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }

                } else {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        parentView.closeBatchMode();
                    } else {
                        return false;
                    }

                }
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = mList.get(position);

                // In batch mode a tap only toggles selection. Outside it, a missing file shows a
                // toast and sends event 10005 instead of playing.
                if (isBatchSelectMode(item)) {
                    return;
                }
                if (!FileUtils.exists(item.getFileAbsolutePath())) {
                    CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                    EventBusManager.sendEvent(new EventBase<Object>(10005));
                    return;
                }
                // Only items whose media location is 1 are played from a row tap; any other
                // location does nothing.
                if (item.getMedialocation() == 1) {
                    if (playerService == null) {
                        return;
                    }
                    // While the player's list has not been initialised, the tapped file is queued
                    // through the database with autoplay on, and the row is marked current at once
                    // so it highlights before playback starts.
                    if (!playerService.getPlayList().hasInit()) {
                        mAdapter.setCurrentFileId(item.getId());
                        DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, true, MusicView.this);
                        mAdapter.setMusicInit(true);
                        notifyAdapter();
                    } else {
                        // Tapping the row that is already current opens the player screen rather
                        // than restarting the track. Any other row becomes current and is queued
                        // with autoplay.
                        if (mAdapter.getCurrentFileId() == item.getId()) {
                            IntentHelper.showMusicPlayer(mActivity);
                        } else {
                            mAdapter.setCurrentFileId(item.getId());
                            mAdapter.setMusicInit(true);
                            DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, true, MusicView.this);
                        }
                    }


                }
            }
        });
        mTvPlayAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all is ignored in batch mode so a selection in progress is not replaced by
                // a full playlist.
                if (mAdapter.isBatchSelectMode()) {
                    return;
                }
                playAll();
            }
        });
        mTvDeleteAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();
            }
        });
    }

    /**
     * Despite the name, this changes state. In batch mode it flips the item's selection, refreshes
     * and informs the listener, then returns true so the caller skips its normal action. Outside
     * batch mode it returns false and touches nothing.
     */
    private boolean isBatchSelectMode(LibraryFileItem item) {
        if (mAdapter.isBatchSelectMode()) {
            item.setSelected(!item.isSelected());
            mAdapter.notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemSelect();
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike a row tap, this compares against the music the global player reports as current, and
     * toggles pause or restart when they match. autoPlay is forwarded to addToPlaylist only when a
     * new file is queued.
     */
    public void playSingle(LibraryFileItem item, boolean autoPlay) {
        if (!FileUtils.exists(item.getFileAbsolutePath())) {
            CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
            EventBusManager.sendEvent(new EventBase<Object>(10005));
            return;
        }

        if (playerService == null) {
            return;
        }
        // First play: with no playlist initialised, the file is queued with a count of 1 and the
        // row is marked current before the database reports back.
        if (!playerService.getPlayList().hasInit()) {
            mAdapter.setCurrentFileId(item.getId());
            DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, autoPlay, this);
            mAdapter.setMusicInit(true);
            notifyAdapter();
        } else {
            // When the list has been initialised, this reads getCurrentMusic without a null check,
            // so it expects the player to have a current item.
            if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == item.getId()) {
                if (playerService.isPlaying()) {
                    playerService.pause();
                } else {
                    playerService.restart();
                }
                notifyAdapter();
            } else {
                mAdapter.setCurrentFileId(item.getId());
                mAdapter.setMusicInit(true);
                DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, autoPlay, this);
            }
        }

    }

    @Override
    public void setHome(boolean home) {
        super.setHome(home);
        mAdapter.setHome(home);
    }

    /**
     * Set by playAll and cleared only in onPlayAll, so repeated presses are ignored until the
     * database reports the full list back.
     */
    private boolean playAll = false;

    public void playAll() {
        if (playAll || playerService == null) {
            return;
        }
        playAll = true;
        // Clears the service playlist and its notification before the rebuild. The new list
        // arrives through onPlayAll, which replaces the player's list and plays its first entry.
        playerService.clearPlaylist();
        playerService.cancelNotification();
        L.e("playAll", GsonUtils.jsonToString(mList));
        DataBaseManager.Instance(getContext()).playAllLibraryMusic(mList, 1, this);
    }

    /**
     * Listeners are registered before the first load, so library changes that arrive after
     * initData are not missed, and once, however often this is called.
     */
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        DataBaseManager.Instance(getContext()).removePlayListListener(this);
        DataBaseManager.Instance(getContext()).removeLibraryListener(this);
        DataBaseManager.Instance(getContext()).addPlayListListener(this);
        DataBaseManager.Instance(getContext()).addLibraryListener(this);
        initData();
    }

    /**
     * Calls the parent setActivity with the current activity, which leaves this class's listener
     * registration and reload alone. It registers this view as the play-change listener and gives
     * the service to the adapter so rows can show playing state.
     */
    public void setPlayerService(PlayerServicePlus service) {
        super.setActivity(mActivity);
        playerService = service;
        service.setListener(this);
        mAdapter.setPlayerService(service);
        mAdapter.notifyDataSetChanged();


    }

    /**
     * Needs setPlayerService to have run first, since the service is dereferenced without a check.
     */
    public void removePlaylistener() {
        playerService.removeListener(this);
    }

    /**
     * Reloads mList from every library item for location 1. Each DataBaseManager.LibraryItem is
     * wrapped in a new LibraryFileItem, so selection flags from before the reload are lost.
     */
    protected void initData() {
        super.initData();
        mList.clear();
        ArrayList<DataBaseManager.LibraryItem> all = DataBaseManager.Instance(getContext()).getAllLibraryItems(1, true);
        for (int i = 0; i < all.size(); i++) {
            mList.add(new LibraryFileItem(all.get(i)));
        }
        notifyAdapter();
    }

    /**
     * Walks from the end, so the result lists zero-timestamp items in reverse. For input with
     * timestamps [0, 5, 0] it returns the third item, then the first.
     */
    private List<DataBaseManager.LibraryItem> getZeroData(List<DataBaseManager.LibraryItem> all) {
        List<DataBaseManager.LibraryItem> temp = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            DataBaseManager.LibraryItem item = all.get(i);
            if (item.mTimeStamp == 0) {
                temp.add(item);
            }
        }
        return temp;
    }

    public void onLastPlayMusicDelete() {
        // A current id of -1 matches no row, so no entry is shown as playing after the refresh.
        mAdapter.setCurrentFileId(-1);
        notifyAdapter();
    }

    public void notifyAdapter() {
        // Posting moves the refresh onto the UI thread, so callers on any thread can use it. It
        // also means the redraw reads mList when the runnable runs, not when it was queued.
        post(new Runnable() {
            @Override
            public void run() {
                if (mList.size() == 0) {
                    showNoData();
                } else {
                    mLlContent.setVisibility(VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    // The button label is the play_all text, then a tab, then the row count in
                    // brackets. With 12 rows it ends in "\t(12)".
                    mTvPlayAll.setText(getResources().getString(R.string.play_all) + "\t(" + mList.size() + ")");
                }
            }
        });

    }

    /**
     * Refreshes at once on the calling thread without updating the empty view or the count label,
     * so it must be called from the UI thread.
     */
    public void notifyMusicAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean playImmediately) {
        // Turns the database playlist row into a player item, passing an empty string in the fifth
        // position and including the live flag. It then hands the item to the service, which plays
        // it straight away only when playImmediately is true.
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "",
                item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate,
                item.mLive);
        playerService.addMusic(musicItem, playImmediately);
        notifyAdapter();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {

    }

    @Override
    public void onRemovePlaylistItem(final int playlistId, final boolean fileId) {

        // Runs on the UI thread. The boolean named fileId picks the branch: when true, the
        // highlight is cleared only if playlistId equals the adapter's current file id; when
        // false, the list is simply refreshed.
        post(new Runnable() {
            @Override
            public void run() {
                if (playerService == null) {
                    return;
                }
                playerService.getPlayList().removeMusic(playlistId, fileId, MusicPlayerList.getPlayer().isPlaying());
                if (fileId) {
                    if (mAdapter.getCurrentFileId() == playlistId) {
                        mAdapter.setCurrentFileId(-1);

                        notifyAdapter();
                    }
                } else {
                    notifyAdapter();
                }

                // Once the service's playlist is empty, its notification is cancelled so nothing
                // is left pointing at a removed track.
                if (playerService.getPlayList().getPlayList().size() <= 0) {
                    playerService.cancelNotification();
                }
            }
        });

    }

    @Override
    public void onClearAllPlayMusic() {

    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> libraryItems) {
        // Builds player items in the order the database returns them. Unlike onNewPlaylistItem,
        // the live flag is not passed here.
        List<MusicContent.MusicItem> playlist = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : libraryItems) {
            playlist.add(new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "",
                    item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate));
        }

        // The player's list is replaced even when the result is empty. Playback of the first file
        // and opening the player screen are posted to the UI thread only when there is at least
        // one entry.
        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0) {

            post(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    IntentHelper.showMusicPlayer(mActivity);
                }
            });

        }
        // Cleared whether or not anything played, so play-all can be pressed again after an empty
        // result.
        playAll = false;
    }


    @Override
    public void onMultiPlaylist(List<LibraryFileItem> dataList, int count) {
        L.e("onMultiPlaylist", count + "");
        boolean needPlayNext = false;
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem item = mList.get(i);
            if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == item.getId()) {
                needPlayNext = true;
            }


            if (playerService == null) {
                return;
            }
            playerService.getPlayList().removeMusic(needPlayNext, item.getId(), true);

        }

        // If the current track was among the removed rows, playback moves on to whatever the
        // playlist now holds as current. When nothing is left, the playlist and notification are
        // cleared.
        if (needPlayNext) {
            if (playerService.getPlayList().getPlayList().size() > 0) {

                playerService.getPlayList().playCurrent();
            } else {
                clearAllPlaylist();
            }
        }
        // Only after the playlist has been cleaned are the library rows for location 1 deleted
        // from the database and mList emptied.
        DataBaseManager.Instance(mActivity).removeAllFromLibrary(1);
        mList.clear();
        notifyAdapter();

    }

    @Override
    public void onPlaylistMultiRemove(List multiItems) {
        boolean needPlayNext = false;
        for (int i = 0; i < multiItems.size(); i++) {
            if (multiItems.get(i) instanceof LibraryFileItem) {
                LibraryFileItem item = (LibraryFileItem) multiItems.get(i);
                if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == item.getId()) {
                    needPlayNext = true;
                }
                if (playerService == null) {
                    return;
                }
                playerService.getPlayList().removeMusic(needPlayNext, item.getId(), true);
            }

        }

        // Unlike onMultiPlaylist, an emptied playlist does not clear the service here. Playback
        // resumes only when the current track was removed and entries remain.
        if (needPlayNext && playerService.getPlayList().getPlayList().size() > 0) {

            playerService.getPlayList().playCurrent();
        }
        DataBaseManager.Instance(mActivity).removeBatchFromLibrary(multiItems);
        notifyAdapter();
    }

    public void clearAllPlaylist() {

        playerService.clearPlaylist();
        playerService.cancelNotification();
    }

    @Override
    public void onCurrentPlayMusicChanged(Object playMusic, final int fileId) {
        // The new current id is applied on the UI thread, and notifyAdapter then posts the redraw
        // again.
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setCurrentFileId(fileId);
                notifyAdapter();
            }
        });

    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        if (item == null) {
            return;
        }
        // Items for any location other than 1 belong to other views and are ignored.
        if (item.mLocation != 1) {
            return;
        }

        boolean hasItem = false;
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem libraryFileItem = mList.get(i);
            if (libraryFileItem.getId() == item.mFileId) {
                hasItem = true;
                break;
            }
        }
        // An existing file id is replaced in place so the row keeps its position; a new one goes
        // to the top. For ids [4, 2] and an incoming 2, the list stays [4, 2] with fresh data; an
        // incoming 9 gives [9, 4, 2].
        if (hasItem) {

            for (int i = 0; i < mList.size(); i++) {
                LibraryFileItem libraryFileItem = mList.get(i);
                if (libraryFileItem.getId() == item.mFileId) {
                    mList.set(i, new LibraryFileItem(item));
                    break;
                }
            }

        } else {
            mList.add(0, new LibraryFileItem(item));
        }
        notifyAdapter();
    }

    @Override
    public void onRemoveLibraryItem(int fileId) {
        // Removes only the first row with that id. The playlist entries are then removed through
        // the database with this view as listener, which reports back through the playlist
        // callbacks.
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem libraryFileItem = mList.get(i);
            if (libraryFileItem.getId() == fileId) {
                mList.remove(i);
                break;
            }
        }
        DataBaseManager.Instance(getContext()).removeFromPlaylistByFileId(fileId, this);
        notifyAdapter();
    }

    @Override
    public void onRenameLibraryItem(int fileId, String newName, String newDate, String newPath, boolean playNext) {
        // Updates the first matching row's name, date and relative path, and also renames the
        // entry inside the player service when one is set.
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem libraryFileItem = mList.get(i);
            if (libraryFileItem.getId() == fileId) {
                libraryFileItem.setFileName(newName);
                libraryFileItem.setModifyDate(newDate);
                libraryFileItem.setRelativePath(newPath);
                if (playerService != null) {
                    playerService.renameCurrentMusic(fileId, newName, newPath);
                }

                break;

            }
        }
        notifyAdapter();
    }

    @Override
    public void onRemoveAllDownloaded(int location) {
        // Only location 1 is handled; the adapter's data list is cleared before the refresh.
        if (location == 1) {
            mAdapter.getData().clear();
            notifyAdapter();
        }
    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> itemList) {
        deleteSelectData(itemList);
        notifyAdapter();
    }

    private void showPop(View view, final LibraryFileItem item) {
        // A path that is missing or is not a regular file gets a reduced menu. A source link is
        // offered only when the item has a media source, and delete is always offered.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        // Delete passes an empty string when the item has no media
                                        // source; otherwise it passes the value
                                        // LibraryFileItem.getMediaSource derives from the source.
                                        DataBaseManager.Instance(mActivity).removeMusicFromLibrary(item.getId(), TextUtils.isEmpty(item.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(item.getMediaSource(), true), true);
                                        break;
                                }

                            }
                        })
                        .show();
            } else {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.Instance(mActivity).removeMusicFromLibrary(item.getId(), TextUtils.isEmpty(item.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(item.getMediaSource(), true), true);
                                        break;
                                }

                            }
                        })
                        .show();
            }

            // Sent as soon as the menu is shown, before the user picks an entry.
            EventBusManager.sendEvent(new EventBase<Object>(10005));
        } else {
            // For existing files, only media location 1 gets a menu; other locations show nothing.
            if (item.getMedialocation() == 1) {
                if (TextUtils.isEmpty(item.getMediaSource())) {//非下载
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object data) {
                                    // Case numbers are menu positions, so they must follow the
                                    // order of the addItem calls above. Adding or reordering
                                    // entries means renumbering the cases.
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(mActivity, item, true).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(mActivity, item.getId(), true, item).showDialog(item.getFileName());
                                            break;
                                        case 2:
                                            ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                            break;

                                        case 3:
                                            //删除文件
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                                }
                                            }).start();

                                            DataBaseManager.Instance(mActivity).removeMusicFromLibrary(item.getId(), TextUtils.isEmpty(item.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(item.getMediaSource(), true), true);
                                            break;
                                    }

                                }
                            })
                            .show();
                } else {
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object data) {
                                    switch (position) {
                                        case 0:
                                            // An item with no duration cannot be added to a
                                            // playlist and only triggers a toast.
                                            if (TextUtils.isEmpty(item.getDuration())) {
                                                CustomToast.showToast(mActivity, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                                                return;
                                            }
                                            MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item);
                                            showBottomDialog(musicItem, false);
                                            break;

                                        case 1:
                                            loadDiscoverUrl(item);
                                            break;
                                        case 2:
                                            new MediaInfoDialog(mActivity, item, true).showDialog();
                                            break;
                                        case 3:
                                            new RenameMusicDialog(mActivity, item.getId(), true, item).showDialog(item.getFileName());
                                            break;
                                        case 4:
                                            ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                            break;
                                        case 5:
                                            //删除文件
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(mActivity).removeMusicFromLibrary(item.getId(), TextUtils.isEmpty(item.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(item.getMediaSource(), true), true);
                                            break;

                                    }

                                }
                            })
                            .show();

                }

            }

        }
    }

    @Override
    protected void deleteAll() {
        super.deleteAll();
        // Nothing is deleted until the user confirms; cancelling leaves files and rows as they
        // are.
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.showDialog(getResources().getString(R.string.delete_all_music), "", getResources().getString(R.string.delete));
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                deleteAllMusic();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Starts file deletion for every row, then asks the database to remove the same rows from the
     * playlist with this view as listener.
     */
    public void deleteAllMusic() {
        deleteFile(mList);
        DataBaseManager.Instance(getContext()).removeFromPlaylistMulti(mList, this);
    }

    private void deleteFile(List<LibraryFileItem> list) {
        for (int i = 0; i < list.size(); i++) {
            LibraryFileItem item = list.get(i);
            // One AsyncTask is started per item, each capturing its own item. Deletion results are
            // not reported back.
            new AsyncTask<LibraryFileItem, Integer, Integer>() {
                @Override
                protected Integer doInBackground(LibraryFileItem... strings) {
                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);

                }
            }.execute();
        }
    }

    //批量删除文件
    private void deleteSelectDataFile(List<LibraryFileItem> itemList, boolean isDeleteFile) {
        // Only selected items have their files deleted, and only when isDeleteFile is true. Each
        // task checks the file still exists before deleting it.
        for (int i = 0; i < itemList.size(); i++) {
            LibraryFileItem item = itemList.get(i);
            if (item.isSelected()) {//选中时这执行删除文件
                if (isDeleteFile) {
                    new AsyncTask<LibraryFileItem, Integer, Integer>() {
                        @Override
                        protected Integer doInBackground(LibraryFileItem... strings) {
                            if (FileUtils.exists(item.getFileAbsolutePath())) {
                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                            }

                            return 0;
                        }

                        @Override
                        protected void onPostExecute(Integer integer) {
                            super.onPostExecute(integer);

                        }
                    }.execute();
                }

            }
        }
        // The playlist removal runs for the selected rows whether or not files were deleted, and
        // it does not wait for the background deletions.
        List<BaseMultiEntity> multiEntities = getSelectList(mList);
        DataBaseManager.Instance(mActivity).removeMultiFromPlaylist(multiEntities, this);
    }


    /**
     * Returns true when back closed batch mode, so the caller should not handle the key further.
     */
    public boolean backPressed() {
        if (mAdapter.isBatchSelectMode()) {
            ((LibraryLayoutViewNeo) mParentView).closeBatchMode();
            return true;
        }
        return false;
    }

    public void updatePlaylistCache() {
        // The adapter's cache is keyed by this class's simple name.
        mAdapter.initCache(getContext(), getClass().getSimpleName());
    }

    public void openBatchSelectMode(boolean batchSelectMode) {
        // The mode change is passed to the adapter, and rows are redrawn through the posted
        // refresh.
        mAdapter.openBatchSelectMode(batchSelectMode);
        notifyAdapter();
    }

    /**
     * Sets the same selection flag on every row, including rows not on screen.
     */
    public void allSelect(boolean isSelect) {
        for (BaseMultiEntity multiEntity : mList) {
            multiEntity.setSelected(isSelect);

        }
        notifyAdapter();
    }

    private void deleteSelectData(List<LibraryFileItem> itemList) {
        // Walks from the end so removals do not shift rows not yet visited. For mList ids [5, 7,
        // 9] and itemList [7]: index 2 stays, index 1 is removed, and index 0 stays, leaving [5,
        // 9].
        for (int i = mList.size() - 1; i >= 0; i--) {
            LibraryFileItem item = mList.get(i);
            for (int j = 0; j < itemList.size(); j++) {
                if (itemList.get(j).getId() == item.getId()) {
                    mList.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void deleteSelectData(boolean isDeleteFile) {
        super.deleteSelectData(isDeleteFile);
        // Works from the selection flags in mList; the rows themselves are removed later, when
        // onRemoveMultiItems is called.
        deleteSelectDataFile(mList, isDeleteFile);//删除文件

    }

    public List getList() {
        return mList;
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_library_music_neo;
    }

}
