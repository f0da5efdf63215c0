/*
 * Lists download tasks in a RecyclerView, with in-progress items taken from FileDownloadService
 * followed by finished items read from DataBaseManager, and a header row leading each section.
 * getData builds the new rows in a separate list and, 500 ms later on the UI thread, copies them
 * into mList, which the adapter renders directly. The adapter also listens to the database and the
 * player service, and calls back through NotifyUpdateListener; those callbacks repost refreshes
 * onto the UI thread. Click, long-click and child-click listeners send taps to playback, download
 * start, deletion, popup menus or batch selection, based on the item's media location and on
 * whether batch mode is on. setActivity must run before a live download is started, because it
 * creates the live-end dialog, and getData must run before start or delete actions reach the
 * service, because it is the only place that sets fileDownloadService.
 */
package com.belritra.okmusi.view.library;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.dialog.ConfirmLiveEndDialog;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.RenameMusicDialog;
import com.belritra.okmusi.download.FileDownloadService;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.FooterEntity;
import com.belritra.okmusi.entity.HeaderEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.DownloadingAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's NotifyUpdateListener in setActivity, so that adapter-driven
 * refreshes pass through notifyAdapter and notifyDataItemChange and are posted to the UI thread.
 */
public class DownloadsViewNeo extends BaseLibraryView implements DownloadingAdapter.NotifyUpdateListener {
    /**
     * Created once in the constructor by initAdapter. The same instance is also registered as a
     * library, playlist and player listener, so those sources update it directly.
     */
    private DownloadingAdapter mDownloadsMultipleAdapter;
    /**
     * The adapter's backing list, holding header, file and footer rows in display order. The
     * adapter was given this exact instance, so it is changed in place with clear/addAll and never
     * reassigned.
     */
    private List<BaseMultiEntity> mList = new ArrayList<>();

    /**
     * Null until setPlayerService runs. Both play handlers return early while it is still null.
     */
    private PlayerServicePlus playerService;

    /**
     * Assigned only in getData. Most handlers check it for null before they start or delete a
     * download.
     */
    private FileDownloadService fileDownloadService;
    /**
     * Created on the first setActivity call. Holds the database id of the live download waiting
     * for confirmation, and -1 is treated as "no pending file" wherever that id is read.
     */
    private ConfirmLiveEndDialog confirmLiveEndDialog;
    /**
     * Running sum of vertical scroll deltas since the last toTop. It is compared with the height
     * of the first visible row to decide whether the to-top button is shown.
     */
    private int mScrollHeight = 0;
    private ImageView mToTop;

    /**
     * Delegates with null attributes so that both constructors go through the same setup.
     */
    public DownloadsViewNeo(Context context) {
        this(context, null);
    }

    /**
     * The to-top button is looked up before initAdapter, because initAdapter attaches its click
     * listener and the scroll logic toggles its visibility.
     */
    public DownloadsViewNeo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToTop = findViewById(R.id.to_top);
        initAdapter();
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_library_downloads_neo;
    }

    @Override
    protected boolean needContentLayout() {
        return false;
    }

    /**
     * With every duration set to zero and change animations turned off, rows refreshed through
     * notifyItemChanged are redrawn in place instead of cross-fading. This matters because
     * progress updates arrive one row at a time. The cast assumes the RecyclerView still has its
     * default animator, which is a SimpleItemAnimator.
     */
    public void closeDefaultAnimator() {
        mRv.getItemAnimator().setAddDuration(0);
        mRv.getItemAnimator().setChangeDuration(0);
        mRv.getItemAnimator().setMoveDuration(0);
        mRv.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The download count is not shown by this view, so the callback does nothing.
     */
    @Override
    public void onNotifyDownloads(int downloads) {

    }

    /**
     * Goes through notifyAdapter instead of refreshing the adapter directly, so the empty-state
     * view and the batch-selection listener are updated as well.
     */
    @Override
    public void onNotifyDataSetChange() {
        notifyAdapter();
    }

    @Override
    public void onTop() {
        toTop();
    }

    /**
     * Posted so that it runs on the UI thread after any pending layout pass. Resetting
     * mScrollHeight to 0 keeps the later onScrolled sums in step with the list being back at its
     * first row.
     */
    private void toTop() {
        post(new Runnable() {
            @Override
            public void run() {
                mRv.scrollToPosition(0);
                mScrollHeight = 0;
                mToTop.setVisibility(GONE);
            }
        });
    }

    /**
     * Forwarded to the posted item update, so an adapter callback from another thread still
     * touches the RecyclerView only on the UI thread.
     */
    @Override
    public void onNotifyItemChange(int position, int payload) {
        notifyDataItemChange(position, payload);
    }

    /**
     * The delayed variant is ignored here; only the immediate item update is acted on.
     */
    @Override
    public void onNotifyItemChangeDelay(int position, int payload) {
    }

    /**
     * Dismisses the live-end dialog only when it is waiting on the same file that just ended. For
     * example, with the dialog holding file 7, onLiveEnd(7) dismisses it and onLiveEnd(8) leaves
     * it open. A -1 on either side means there is nothing to match.
     */
    @Override
    public void onLiveEnd(int fileId) {
        if (fileId == -1) return;
        if (confirmLiveEndDialog.getFileId() == -1) return;

        if (confirmLiveEndDialog.getFileId() == fileId) {
            confirmLiveEndDialog.dismiss();
        }
    }

    /**
     * The order of steps matters. The live-end dialog exists before initData runs, the adapter is
     * registered with the database for both library and playlist changes, and only then is this
     * view set as the adapter's notify listener, so later refresh requests reach notifyAdapter.
     */
    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        intConfirmLiveEnd(activity);
        initData();
        DataBaseManager.Instance(getContext()).addLibraryListener(mDownloadsMultipleAdapter);
        DataBaseManager.Instance(activity).addPlayListListener(mDownloadsMultipleAdapter);
        mDownloadsMultipleAdapter.setNotifyUpdateListener(this);
    }

    /**
     * Passes the flag on to the adapter so that its rows follow the same home/navigation state as
     * this view.
     */
    @Override
    public void setHome(boolean nav) {
        super.setHome(nav);
        mDownloadsMultipleAdapter.setHome(nav);
    }

    /**
     * Keeps the service for the play handlers, hands it to the adapter, and registers the adapter
     * as a player listener. removePlaylistener undoes only this last step.
     */
    @Override
    public void setPlayerService(PlayerServicePlus service) {
        this.playerService = service;
        mDownloadsMultipleAdapter.setPlayerService(service);
        playerService.setListener(mDownloadsMultipleAdapter);
    }

    /**
     * Must only be called after setPlayerService; before that, playerService is null and this line
     * throws.
     */
    public void removePlaylistener() {
        playerService.removeListener(mDownloadsMultipleAdapter);
    }

    /**
     * One-time setup of the RecyclerView, called from the constructor. The adapter is put in
     * downloaded mode, gets a vertical linear layout with nested scrolling disabled, a divider,
     * the scroll tracking for the to-top button and the click listeners, and finally has its
     * animations switched off.
     */
    private void initAdapter() {
        // The adapter receives mList itself, so later in-place changes to mList are what it
        // displays.
        mDownloadsMultipleAdapter = new DownloadingAdapter(getContext(), mList);
        mDownloadsMultipleAdapter.setDownloaded(true);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(mActivity, CustomLinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(manager);
        mRv.setNestedScrollingEnabled(false);
        mRv.setAdapter(mDownloadsMultipleAdapter);
        initListener();
        UIUtil.setRecyclerViewDivider(mRv, 0f, 15, 15, 0, R.color.color_e6e6e6, 1);
        // Tracks scroll distance to show the to-top button once the list has moved further than
        // one row height.
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // falls back toward zero as the user returns to the top.
                mScrollHeight += dy;
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager manager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    // The threshold is the height of the first visible row. For example, with a
                    // 120 px row, scrolling down 130 px shows the button, and scrolling back up 20
                    // px (sum 110) hides it again.
                    View view = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
                    // No row is laid out, for example while the list is empty, so the button
                    // visibility is left as it is.
                    if (null == view) return;
                    int height = view.getHeight();
                    if (mScrollHeight >= height) {
                        mToTop.setVisibility(VISIBLE);
                    } else {
                        mToTop.setVisibility(GONE);
                    }
                }
            }
        });
        // Tapping the button goes through onTop, the same path that an outside caller uses, so the
        // scroll counter is reset too.
        mToTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTop();
            }
        });
        // Run last, after the adapter is attached, so it changes the animator that is actually in
        // use.
        closeDefaultAnimator();
    }

    /**
     * Installs the three adapter listeners: child-view taps, long press, and whole-row taps. The
     * whole-row and long-press handlers read rows from mList, which is the same list the adapter
     * shows.
     */
    private void initListener() {
        mDownloadsMultipleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any exception in the child-click handling, for example from a cast or an
                // out-of-range position, is printed and swallowed, so a failed tap never crashes
                // the list.
                try {
                    MultiItemEntity entity = (MultiItemEntity) adapter.getData().get(position);
                    if (entity instanceof LibraryFileItem) {
                        LibraryFileItem libraryItem = (LibraryFileItem) entity;
                        switch (view.getId()) {
                            // The cover and the name share one branch. In batch mode the tap
                            // toggles selection instead; otherwise it opens the item's source link
                            // when one is present.
                            case R.id.iv_cover:
                            case R.id.name: {
                                // isBatchSelectMode both checks the mode and toggles the row's
                                // selection. A true result means the tap was used for selection.
                                if (isBatchSelectMode(position, libraryItem)) return;

                                if (!TextUtils.isEmpty(libraryItem.getMediaSource())) {
                                    loadDiscoverUrl(libraryItem);
                                }
                                break;
                            }
                            // The start button follows the same path as tapping a
                            // not-yet-downloaded row, including the live-stream confirmation.
                            case R.id.iv_start: {
                                startDownload(libraryItem);
                                break;
                            }
                            // Only failed items react to a tap on the status text; for other
                            // states the tap is ignored.
                            case R.id.tv_status: {
                                if (libraryItem.isFailed()) {
                                    showLibraryDownloadFeedback(libraryItem);
                                }
                                break;
                            }
                            // Deletion is by database id, and it is silently skipped until getData
                            // has provided the service.
                            case R.id.iv_delete: {
                                if (null != fileDownloadService) {
                                    fileDownloadService.delete(libraryItem.getDbId());
                                }
                                break;
                            }
                            // The play button handles audio and video. For audio, a tap on the
                            // item that is already current toggles pause and resume rather than
                            // restarting it.
                            case R.id.iv_play: {

                                // When the file is gone from disk, a toast is shown and event
                                // 10005 is sent, and nothing is played.
                                if (!FileUtils.exists(libraryItem.getFileAbsolutePath())) {
                                    CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                                    EventBusManager.sendEvent(new EventBase(10005));
                                    return;
                                }

                                // Audio has three cases. If the player list is not initialised
                                // yet, the item is played and the whole list is refreshed. If it
                                // is the current track, playback is paused or resumed. Otherwise
                                // the new item is played.
                                if (libraryItem.getMedialocation() == 1) {

                                    if(null == playerService) return;
                                    if (!playerService.getPlayList().hasInit()) {
                                        mDownloadsMultipleAdapter.playMusic(libraryItem);
                                        mDownloadsMultipleAdapter.notifyDataSetChanged();
                                    } else {
                                        // The current track is read from the player singleton, and
                                        // its file id is compared with this row's library id.
                                        long currentId = MusicPlayerList.getPlayer().getCurrentMusic().getFileId();
                                        if (currentId == libraryItem.getId()) {
                                            if (playerService.isPlaying()) {
                                                playerService.pause();
                                            } else {
                                                playerService.restart();
                                            }
                                            mDownloadsMultipleAdapter.notifyDataSetChanged();
                                        } else {
                                            mDownloadsMultipleAdapter.playMusic(libraryItem);
                                        }
                                    }
                                } else if (libraryItem.getMedialocation() == 2) {
                                    // Video is handed to the video player with its path, name and
                                    // id. Event 10005 is then sent, as on the other paths that
                                    // leave this list.
                                    IntentHelper.playVideoPath(mActivity, libraryItem.getFileAbsolutePath(), libraryItem.getFileName(), "", libraryItem.getId());
                                    EventBusManager.sendEvent(new EventBase(10005));
                                }
                                break;
                            }
                            // The popup contents depend on the file state, the media location and
                            // whether a source link exists; see showPop.
                            case R.id.iv_more: {
                                showPop(view, libraryItem);
                                break;
                            }
                        }
                    } else if (entity instanceof HeaderEntity) {
                        // Header rows carry two buttons: one clears the in-progress downloads and
                        // the other clears the finished ones. Each asks for confirmation first.
                        switch (view.getId()) {
                            case R.id.tv_clear:
                                deleteAll();
                                break;
                            case R.id.tv_clear_downloaded:
                                deleteAllDownloaded();
                                break;
                        }
                    } else if (entity instanceof FooterEntity) {
                        // The footer's open button flips the adapter's expand state. The footer
                        // row only exists when there are more than four in-progress downloads.
                        if (view.getId() == R.id.tv_open) {
                            if (!mDownloadsMultipleAdapter.isExpand()) {
                                mDownloadsMultipleAdapter.setExpand(true);
                            } else {
                                mDownloadsMultipleAdapter.setExpand(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Outside batch mode, a long press selects the row and opens batch mode through the
        // parent. In batch mode, a long press on a selected row deselects it and closes batch
        // mode. A long press on an unselected row in batch mode is not consumed, because it
        // returns false.
        mDownloadsMultipleAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity entity = mList.get(position);
                if (entity instanceof LibraryFileItem) {
                    LibraryFileItem libraryItem = (LibraryFileItem) entity;
                    // The cast requires this view's parent to be a LibraryLayoutViewNeo; with any
                    // other parent, it throws ClassCastException.
                    LibraryLayoutViewNeo parent = (LibraryLayoutViewNeo) mParentView;
                    if (!mDownloadsMultipleAdapter.isBatchSelectMode()) {
                        // The row is marked before batch mode opens, so the new mode starts with
                        // this item already checked.
                        libraryItem.setSelected(true);
                        parent.openBatchMode();
                        if (null != mListener) {
                            mListener.onItemSelect();
                        }
                        return true;
                    } else {
                        if (libraryItem.isSelected()) {
                            libraryItem.setSelected(false);
                            parent.closeBatchMode();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Row taps act on the whole item. In batch mode they toggle selection, location 0 starts a
        // download, and locations 1 and 2 play, after a check that the file still exists.
        mDownloadsMultipleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity entity = mList.get(position);
                if (entity instanceof LibraryFileItem) {
                    LibraryFileItem libraryItem = (LibraryFileItem) entity;
                    if (isBatchSelectMode(position, libraryItem)) return;

                    // Location 0 goes to startDownload, which may show the live-stream dialog
                    // instead of starting right away.
                    if (libraryItem.getMedialocation() == 0) {
                        //download file
                        startDownload(libraryItem);
                    } else {
                        // Rows with location 5 ignore a plain tap; only their popup menu acts on
                        // them.
                        if (libraryItem.getMedialocation() == 5) return;

                        if (!FileUtils.exists(libraryItem.getFileAbsolutePath())) {
                            CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                            EventBusManager.sendEvent(new EventBase(10005));
                            return;
                        }

                        // Unlike the play button, tapping the row of the current audio track opens
                        // the full music player instead of pausing it. Here the current id comes
                        // from the adapter, not from the player singleton.
                        if (libraryItem.getMedialocation() == 1) {
                            if(null == playerService) return;
                            if (!playerService.getPlayList().hasInit()) {
                                mDownloadsMultipleAdapter.playMusic(libraryItem);
                                mDownloadsMultipleAdapter.notifyDataChange();
                            } else {
                                if (mDownloadsMultipleAdapter.getCurrentFileId() == libraryItem.getId()) {
                                    IntentHelper.showMusicPlayer(mActivity);
                                } else {
                                    mDownloadsMultipleAdapter.playMusic(libraryItem);
                                }
                            }
                        } else if (libraryItem.getMedialocation() == 2) {
                            IntentHelper.playVideoPath(mActivity, libraryItem.getFileAbsolutePath(), libraryItem.getFileName(), "", libraryItem.getId());
                            EventBusManager.sendEvent(new EventBase(10005));
                        }
                    }
                } else if (entity instanceof FooterEntity) {
                    if (!mDownloadsMultipleAdapter.isExpand()) {
                        mDownloadsMultipleAdapter.setExpand(true);
                    } else {
                        mDownloadsMultipleAdapter.setExpand(false);
                    }
                }
            }
        });
    }

    /**
     * Live streams need confirmation unless the user has chosen to remember the choice. In that
     * case the dialog receives the file's database id and true is returned, and the dialog's
     * submit starts the download. Any other item starts at once and false is returned. Nothing
     * happens while the service is still null.
     */
    private boolean startDownload(LibraryFileItem libraryItem) {
        if (null != fileDownloadService) {
            if (libraryItem.isHttpLive()) {
                // A stored value equal to "LIVE_END" means the remember box was ticked earlier;
                // that value is written by the dialog's submit handler in intConfirmLiveEnd.
                String liveEndTip = SharedPreferencesUtils.getKey(getContext(), "LIVE_END");
                if (!liveEndTip.equals("LIVE_END")) {
                    confirmLiveEndDialog.setFileId((int) libraryItem.getDbId());
                    // The dialog text depends on whether the live item is video or audio.
                    String tip = libraryItem.isVideo() ? getResources().getString(R.string.quit_video_live) : getResources().getString(R.string.quit_audio_live);
                    confirmLiveEndDialog.showDialog(tip);
                    return true;
                }

            }
            fileDownloadService.startDownload(libraryItem.getDbId());
        }
        return false;
    }

    /**
     * When batch mode is on, the row's selection is toggled, only that row is refreshed with
     * payload 10, the listener is told, and true is returned so that the caller stops. When it is
     * off, the method does nothing and returns false.
     */
    private boolean isBatchSelectMode(int position, LibraryFileItem libraryItem) {
        if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
            libraryItem.setSelected(!libraryItem.isSelected());
            notifyDataItemChange(position, 10);
            if (null != mListener) {
                mListener.onItemSelect();
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog is created only once, but its submit listener is set again on every call. The
     * activity passed in is captured by the listener for the preference write.
     */
    private void intConfirmLiveEnd(Activity activity) {
        if (null == confirmLiveEndDialog) {
            confirmLiveEndDialog = new ConfirmLiveEndDialog(activity);
        }
        confirmLiveEndDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                // Storing the preference makes startDownload skip this dialog for every later live
                // item.
                if (confirmLiveEndDialog.isRemember()) {
                    SharedPreferencesUtils.setKey(activity, "LIVE_END", "LIVE_END");
                }
                if (confirmLiveEndDialog.getFileId() == -1) return;
                // No null check is needed here: the dialog is only shown from startDownload, and
                // that happens only after it has seen a non-null service.
                fileDownloadService.startDownload(confirmLiveEndDialog.getFileId());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Adds nothing of its own; it calls the base initialisation, which setActivity relies on.
     */
    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Rebuilds both sections. The service's pause-all state is copied to the adapter, the
     * adapter's section lists are emptied and refilled, and the rows are laid out in a new list
     * that is swapped into mList half a second later on the UI thread.
     */
    public void getData(FileDownloadService service) {
        this.fileDownloadService = service;
        // The rows are built in a separate list, so mList and the on-screen rows stay unchanged
        // until the posted swap.
        List<BaseMultiEntity> newList = new ArrayList<>();
        mDownloadsMultipleAdapter.pauseAll(service.isPauseAll());
        mDownloadsMultipleAdapter.getDownloads().clear();
        mDownloadsMultipleAdapter.getDownloaded().clear();

        showLoading();
        // The library query runs synchronously on the calling thread; only rows with location 1, 2
        // or 5 are kept as finished items.
        ArrayList<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(getContext()).getAllLibraryItems(4, false);
        for (int i = 0; i < list.size(); i++) {
            DataBaseManager.LibraryItem downloaded = list.get(i);
            // Any other location is left out of the finished section, including 0, which the click
            // handler treats as not yet downloaded.
            if (downloaded.mLocation == 1 ||
                    downloaded.mLocation == 2 ||
                    downloaded.mLocation == 5) {
                mDownloadsMultipleAdapter.getDownloaded().add(new LibraryFileItem(list.get(i)));
            }
        }

        if (null != service) {
            mDownloadsMultipleAdapter.getDownloads().addAll(service.getDownloads());
        }

        // The in-progress section gets a header with its count. With more than four items, all
        // rows are added followed by a footer, for example 6 downloads give a header, 6 rows and a
        // footer, 8 rows in all. With one to four items there is no footer, and the last item is
        // flagged as last.
        if (mDownloadsMultipleAdapter.getDownloads().size() > 0) {
            newList.add(new HeaderEntity(1, mDownloadsMultipleAdapter.getDownloads().size()));
            if (mDownloadsMultipleAdapter.getDownloads().size() > 4) {
                newList.addAll(mDownloadsMultipleAdapter.getDownloads());
                newList.add(new FooterEntity(3));
                mDownloadsMultipleAdapter.downloadLessThen4(false);
            } else {
                ((LibraryFileItem) mDownloadsMultipleAdapter.getDownloads().get(mDownloadsMultipleAdapter.getDownloads().size() - 1)).setLast(true);
                newList.addAll(mDownloadsMultipleAdapter.getDownloads());
                mDownloadsMultipleAdapter.downloadLessThen4(true);
            }
        }

        // The finished section gets a header with its count. If both sections are empty, newList
        // stays empty and notifyAdapter later shows the no-data tip.
        if (mDownloadsMultipleAdapter.getDownloaded().size() > 0) {
            newList.add(new HeaderEntity(4, mDownloadsMultipleAdapter.getDownloaded().size()));
            newList.addAll(mDownloadsMultipleAdapter.getDownloaded());
        }

        // After 500 ms the rows are swapped in place, the adapter is refreshed, and notifyAdapter
        // updates the empty state. If getData runs twice within that time, both swaps run and the
        // later one wins.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                mList.addAll(newList);
                mDownloadsMultipleAdapter.notifyDataSetChanged();
                mDownloadsMultipleAdapter.notifyDataItemChange(0, 1);
                notifyAdapter();
            }
        }, 500);
    }


    /**
     * Asks for confirmation, then lets the adapter delete every finished file. Cancelling does
     * nothing.
     */
    private void deleteAllDownloaded() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        confirmDialog.showDialog(getResources().getString(R.string.delete_all_downloaded), "", getResources().getString(R.string.delete));
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                mDownloadsMultipleAdapter.deleteAllDownloadFile();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The menu depends on whether the path exists as a regular file, on the media location, and on
     * whether a source link is set. In every listener, the case numbers are indexes of the items
     * added just above, so adding or reordering a menu item means renumbering its cases.
     */
    private void showPop(View view, LibraryFileItem libraryItem) {
        if (FileUtils.exists(libraryItem.getFileAbsolutePath()) && FileUtils.isFile(libraryItem.getFileAbsolutePath())) {
            if (libraryItem.getMedialocation() == 1) {
                //audio
                if (!TextUtils.isEmpty(libraryItem.getMediaSource())) {

                    // Audio with a source link gets six entries: add to playlist, source link,
                    // details, rename, share and delete.
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object item) {
                                    switch (position) {
                                        case 0:
                                            // Items with an empty duration cannot be added to a
                                            // playlist; a toast is shown instead.
                                            if (TextUtils.isEmpty(libraryItem.getDuration())) {
                                                CustomToast.showToast(mActivity, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                                            } else {
                                                showBottomDialog(new MusicContent.MusicItem(libraryItem), false);
                                            }
                                            break;
                                        case 1:
                                            loadDiscoverUrl(libraryItem);
                                            break;
                                        case 2:
                                            new MediaInfoDialog(mActivity, libraryItem, true).showDialog();
                                            break;
                                        case 3:
                                            new RenameMusicDialog(mActivity, libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                            break;
                                        case 4:
                                            ShareUtils.shareFile(mActivity, "file", "Share", "", libraryItem.getFileAbsolutePath());
                                            break;
                                        case 5:
                                            // The file is deleted on a new background thread,
                                            // while the library entry is removed right away on the
                                            // UI thread without waiting for that deletion.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            // For audio, the library removal also gets the item's
                                            // source string, converted by
                                            // LibraryFileItem.getMediaSource, or an empty string
                                            // when there is no source.
                                            DataBaseManager.Instance(mActivity).removeMusicFromLibrary(libraryItem.getId(),
                                                    !TextUtils.isEmpty(libraryItem.getMediaSource()) ? LibraryFileItem.getMediaSource(libraryItem.getMediaSource(), true) : "",
                                                    true);
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    // Without a source link, the playlist and link entries are missing, so each
                    // remaining action sits two indexes lower than in the menu above.
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object item) {
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(mActivity, libraryItem, true).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(mActivity, libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                            break;
                                        case 2:
                                            ShareUtils.shareFile(mActivity, "file", "Share", "", libraryItem.getFileAbsolutePath());
                                            break;
                                        case 3:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(mActivity).removeMusicFromLibrary(libraryItem.getId(),
                                                    !TextUtils.isEmpty(libraryItem.getMediaSource()) ? LibraryFileItem.getMediaSource(libraryItem.getMediaSource(), true) : "",
                                                    true);
                                            break;
                                    }
                                }
                            }).show();
                }
            }

            // Video menus have no playlist entry, pass false as the third argument to
            // MediaInfoDialog, and delete with removeFromLibrary instead of the audio-specific
            // removal.
            if (libraryItem.getMedialocation() == 2) {
                //video
                if (!TextUtils.isEmpty(libraryItem.getMediaSource())) {

                    // Five entries, with the source link first: link, details, rename, share and
                    // delete.
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object item) {
                                    switch (position) {
                                        case 0:
                                            loadDiscoverUrl(libraryItem);
                                            break;
                                        case 1:
                                            new MediaInfoDialog(mActivity, libraryItem, false).showDialog();
                                            break;
                                        case 2:
                                            new RenameMusicDialog(mActivity, libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                            break;
                                        case 3:
                                            ShareUtils.shareFile(mActivity, "file", "Share", "", libraryItem.getFileAbsolutePath());
                                            break;
                                        case 4:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(mActivity).removeFromLibrary(libraryItem.getId(), true);
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    // Four entries without a link: details, rename, share and delete.
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object item) {
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(mActivity, libraryItem, false).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(mActivity, libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                            break;
                                        case 2:
                                            ShareUtils.shareFile(mActivity, "file", "Share", "", libraryItem.getFileAbsolutePath());
                                            break;
                                        case 3:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(mActivity).removeFromLibrary(libraryItem.getId(), true);
                                            break;
                                    }
                                }
                            }).show();
                }
            }

            // Location 5 offers only the source link, when one is present, and delete.
            if (libraryItem.getMedialocation() == 5) {
                if (!TextUtils.isEmpty(libraryItem.getMediaSource())) {
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object item) {
                                    switch (position) {
                                        case 0:
                                            loadDiscoverUrl(libraryItem);
                                            break;
                                        case 1:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(mActivity).removeFromLibrary(libraryItem.getId(), true);
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    new CustomPopMenu(mActivity, view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object item) {
                                    switch (position) {
                                        case 0:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(mActivity).removeFromLibrary(libraryItem.getId(), true);
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        } else {
            // When the path is not an existing regular file, the menu can only open the source
            // link or remove the library entry; there is no file to delete from disk.
            if (!TextUtils.isEmpty(libraryItem.getMediaSource())) {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object item) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(libraryItem);
                                        break;
                                    case 1:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(libraryItem.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object item) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(libraryItem.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            }


            // Event 10005 is sent as soon as this menu is shown, before the user picks anything.
            EventBusManager.sendEvent(new EventBase(10005));
        }
    }

    /**
     * The base clean-up runs first. The confirmation is then posted to the UI thread, and only a
     * confirmed submit asks the service to drop every in-progress download.
     */
    @Override
    protected void deleteAll() {
        super.deleteAll();
        post(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.showDialog(getResources().getString(R.string.delete_all_downloading), "", getResources().getString(R.string.clear));
                confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... objects) {
                        if (null != fileDownloadService) {
                            fileDownloadService.deleteAllDownloading();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Returns true when the back press was consumed to leave batch mode, so the caller should not
     * handle it further.
     */
    public boolean backPressed() {
        if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
            LibraryLayoutViewNeo parent = (LibraryLayoutViewNeo) mParentView;
            parent.closeBatchMode();
            return true;
        }
        return false;
    }

    /**
     * Posted full refresh. An empty list hides the RecyclerView and shows the no-data tip;
     * otherwise the list is shown again. In batch mode, the listener's onItemSelect is called
     * again after the refresh.
     */
    public void notifyAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    showNoData();
                } else {
                    mRv.setVisibility(VISIBLE);
                    showDataComplete();
                }
                if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
                    if (null != mListener) {
                        mListener.onItemSelect();
                    }
                }
            }
        });

    }

    /**
     * Posted single-row refresh. The payload lets the adapter update only part of the row.
     */
    private void notifyDataItemChange(int position, Object item) {
        post(new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyItemChanged(position, item);
            }
        });
    }

    /**
     * Switches the adapter's mode, then refreshes everything, because every row's appearance
     * depends on the mode.
     */
    public void openBatchSelectMode(boolean open) {
        mDownloadsMultipleAdapter.openBatchSelectMode(open);
        notifyAdapter();
    }

    /**
     * Sets the flag on every row in mList, header and footer entities included, then requests a
     * full refresh.
     */
    public void allSelect(boolean selectAll) {
        for (BaseMultiEntity entity : mList) {
            entity.setSelected(selectAll);
        }
        onNotifyDataSetChange();
    }

    /**
     * Besides the base empty state, the RecyclerView is hidden and the "no tasks" tip is shown.
     */
    @Override
    protected void showNoData() {
        super.showNoData();
        mRv.setVisibility(GONE);
        mLoading.showFirstTip(getResources().getString(R.string.no_tasks_yet));
    }

    /**
     * When items are removed from the playlist, the list is refreshed and the service is asked to
     * drop the matching downloads as well.
     */
    @Override
    public void onPlaylistItemsRemove(List itemList) {
        notifyAdapter();

        if (null != fileDownloadService) {
            fileDownloadService.deleteMultiDownloads(itemList);
        }
    }

    /**
     * Each selected row with a location other than 0 has its file deleted from disk, but only when
     * selectAll is true. Every row in the selection is then removed from the database, with the
     * adapter passed as the callback.
     */
    @Override
    public void deleteSelectData(boolean selectAll) {
        super.deleteSelectData(selectAll);
        List<BaseMultiEntity> selectList = getSelectList(mList);

        for (int i = 0; i < selectList.size(); i++) {
            LibraryFileItem libraryFileItem = (LibraryFileItem) selectList.get(i);
            if (libraryFileItem.getMedialocation() != 0) {
                if (selectAll) {
                    // Each file gets its own AsyncTask, so the disk work stays off the UI thread.
                    // The task returns 0 and its post-execute step does nothing.
                    new AsyncTask<LibraryFileItem, Integer, Integer>() {
                        @Override
                        protected Integer doInBackground(LibraryFileItem... lists) {
                            // The existence check is made inside the task, because the file may
                            // already be gone by the time the task runs.
                            if (FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
                                LinkMobileUtil.get().deletefile(libraryFileItem.getFileAbsolutePath());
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
        // The database removal starts immediately and does not wait for the file-deletion tasks to
        // finish.
        DataBaseManager.Instance(mActivity).removeMultiFromPlaylist(selectList, mDownloadsMultipleAdapter);
    }

    /**
     * Returns a new list with only the file rows of both sections, in display order; headers and
     * footers are skipped.
     */
    public List getList() {
        List<LibraryFileItem> list = new ArrayList<>();
        for (BaseMultiEntity entity : mList) {
            if (entity instanceof LibraryFileItem) {
                list.add((LibraryFileItem) entity);
            }
        }
        return list;
    }

    /**
     * Asks the adapter to rebuild its playlist cache from the current context.
     */
    public void updatePlaylistCache() {
        mDownloadsMultipleAdapter.initCache(getContext());
    }

    public void destoryDownLoad() {
    }

    /**
     * Gives callers direct access to the adapter this view drives.
     */
    public DownloadingAdapter getDownloadsAdapter() {
        return mDownloadsMultipleAdapter;
    }

    /**
     * Sets the adapter's speed-up flag; this method itself triggers no refresh.
     */
    public void updateSpeedUp() {
        mDownloadsMultipleAdapter.setSpeedUpChange(true);
    }
}
