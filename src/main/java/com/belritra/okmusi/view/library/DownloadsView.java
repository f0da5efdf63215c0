/*
 * Shows the library's downloads in a RecyclerView as two sections. The first holds the tasks kept
 * by FileDownloadManager and the second holds the library items whose location is 1, 2 or 5, each
 * section under a header row, with an optional expand footer and a type-11 row after the finished
 * items. getData builds the rows off the UI thread and copies them into mList, the list the
 * DownloadingAdapter was built on; notifyAdapter then redraws and switches between the list and an
 * empty tip. Row taps start or retry downloads, play audio through PlayerServicePlus, open videos
 * or open a per-item menu, while long presses and taps in batch mode toggle selection through the
 * parent LibraryLayoutViewNeo. setActivity has to run before startDownload or onLiveEnd, because
 * it creates the live-stream confirm dialog they read.
 */
package com.belritra.okmusi.view.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.dialog.ConfirmLiveEndDialog;
import com.belritra.okmusi.dialog.DownloadSettingDialog;
import com.belritra.okmusi.dialog.FeedbackHelpCenterDialog;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.RenameMusicDialog;
import com.belritra.okmusi.dialog.SelectQualityFragmentDialog;
import com.belritra.okmusi.download.FileDownloadManager;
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
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.browser.ItemLoginDiscoverActivity;
import com.belritra.okmusi.view.library.adapter.DownloadingAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadsView extends BaseLibraryView implements DownloadingAdapter.NotifyUpdateListener {
    /**
     * Built once in initAdapter over mList, then registered in setActivity and setPlayerService as
     * a database and player listener. It also holds its own downloads and downloaded lists, which
     * getData refills on every rebuild.
     */
    private DownloadingAdapter mDownloadsMultipleAdapter;
    /**
     * Backing list handed to the adapter at construction. The field is never reassigned, so every
     * refresh clears and refills this same object and the adapter keeps reading it.
     */
    private List<BaseMultiEntity> mList = new ArrayList<>();
    /**
     * Created in setActivity and null until then. startDownload and onLiveEnd both call into it.
     */
    private ConfirmLiveEndDialog confirmLiveEndDialog;

    /**
     * Running sum of vertical scroll deltas since the last toTop. onScrolled compares it with the
     * first visible row's height to show or hide the to-top button.
     */
    private int mScrollHeight = 0;
    /**
     * Field initialisers run after the superclass constructor returns, so this lookup relies on
     * the layout already being in place at that point.
     */
    private ImageView mToTop = findViewById(R.id.to_top);
    /**
     * Set only by setPlayerService. While it is null, audio taps return without playing anything.
     */
    private PlayerServicePlus playerService;

    /**
     * getData runs its rebuild on this pool. Rebuilds take turns, and each builds its own list
     * before it replaces mList on the UI thread.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);
    /**
     * Looked up only by the single-argument constructor. The two-argument constructor leaves these
     * storage views null.
     */
    private LinearLayout llDownloadStorage;
    private TextView tvDownloadStorage;

    /**
     * Unlike the attribute-set constructor, this one also finds the storage row and fills in the
     * used/total storage text.
     */
    public DownloadsView(Context context) {
        super(context, null);
        llDownloadStorage = findViewById(R.id.ll_download_storage);
        tvDownloadStorage = findViewById(R.id.tv_download_storage);
        initAdapter();
        setStorageText(tvDownloadStorage);
    }

    public DownloadsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    /**
     * Zeroes every animation duration and turns off change animations. notifyItemChanged then
     * rebinds a row in place instead of cross-fading it, which matters for the frequent per-item
     * refreshes sent through onNotifyItemChange.
     */
    public void closeDefaultAnimator() {
        mRv.getItemAnimator().setAddDuration(0);
        mRv.getItemAnimator().setChangeDuration(0);
        mRv.getItemAnimator().setMoveDuration(0);
        mRv.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onNotifyDataSetChange() {
        // Adapter callbacks go through the posted helpers, so a refresh raised on any thread
        // reaches the RecyclerView on the UI thread.
        notifyAdapter();
    }

    @Override
    public void onNotifyDownloads(int num) {
    }

    @Override
    public void onTop() {
        toTop();
    }

    private void toTop() {
        // Posted so the jump happens on the UI thread after any pending layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                mRv.scrollToPosition(0);
                // A scrollToPosition jump does not feed its distance back through onScrolled's dy,
                // so the accumulated height is reset by hand and the button is hidden together
                // with it.
                mScrollHeight = 0;
                mToTop.setVisibility(GONE);
            }
        });
    }


    @Override
    public void onNotifyItemChange(int position, int payloads) {
        // Forwards the adapter's request to a posted notifyItemChanged carrying the same position
        // and payload.
        notifyDataItemChange(position, payloads);
    }

    @Override
    public void onNotifyItemChangeDelay(int position, int payloads) {
        // Same as onNotifyItemChange, except the refresh is posted 100 ms later.
        notifyDataItemChangeDelay(position, payloads);
    }

    @Override
    public void onLiveEnd(int fileId) {
        // Minus one means no file. The same value in the dialog means it is not currently tied to
        // a download, and the dialog is left alone in both cases.
        if (fileId == -1) return;
        if (confirmLiveEndDialog.getFileId() == -1) return;
        // Dismisses the live-stream prompt only when it was opened for the file that just ended.
        if (confirmLiveEndDialog.getFileId() == fileId) {
            confirmLiveEndDialog.dismiss();
        }
    }

    @Override
    public void setActivity(Activity activity) {
        // The superclass call comes first. The steps after it use mActivity, and the confirm
        // dialog must exist before initData or any later tap can reach startDownload.
        super.setActivity(activity);
        intConfirmLiveEnd(activity);
        initData();
        // The adapter listens to both library and playlist changes from the database. This view
        // then registers as the adapter's listener, and the adapter's notify callbacks come back
        // through the onNotify methods above.
        DataBaseManager.Instance(getContext()).addLibraryListener(mDownloadsMultipleAdapter);
        DataBaseManager.Instance(activity).addPlayListListener(mDownloadsMultipleAdapter);
        mDownloadsMultipleAdapter.setNotifyUpdateListener(this);
    }

    @Override
    public void setHome(boolean isHome) {
        super.setHome(isHome);
        // The home flag is kept in step on both the view and the adapter.
        mDownloadsMultipleAdapter.setHome(isHome);
    }

    /**
     * 设置播放服务
     */
    @Override
    public void setPlayerService(PlayerServicePlus service) {
        // The adapter gets the service for its play calls and is also registered as the service's
        // listener; removePlaylistener undoes that registration.
        playerService = service;
        mDownloadsMultipleAdapter.setPlayerService(playerService);
        playerService.setListener(mDownloadsMultipleAdapter);
    }

    public void removePlaylistener() {
        // Counterpart of setPlayerService. It needs playerService to have been set first.
        playerService.removeListener(mDownloadsMultipleAdapter);
    }

    private void initAdapter() {
        // The adapter reads mList directly. setDownloaded(true) is applied before any rows exist.
        mDownloadsMultipleAdapter = new DownloadingAdapter(getContext(), mList);
        mDownloadsMultipleAdapter.setDownloaded(true);
        // Built with mActivity, which is whatever the superclass holds at construction time, since
        // setActivity has not run yet.
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setNestedScrollingEnabled(false);
        mRv.setAdapter(mDownloadsMultipleAdapter);

        mDownloadsMultipleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Child-view clicks are routed by row type: file rows, header rows, footer rows, and
            // any other row for its close button.
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                // Any exception thrown inside the handler is printed and not rethrown.
                try {
                    // Reads the row from the adapter's own data, whereas the item and long-click
                    // handlers below index mList.
                    MultiItemEntity multiItemEntity = (MultiItemEntity) baseQuickAdapter.getData().get(i);
                    if (multiItemEntity instanceof LibraryFileItem) {
                        LibraryFileItem libraryFileItem = (LibraryFileItem) multiItemEntity;
                        switch (view.getId()) {
                            case R.id.iv_cover:
                            case R.id.name:
                                // In batch mode, a tap on the cover or name only toggles selection
                                // and does not open the source page.
                                if (isBatchSelectMode(i, libraryFileItem)) return;
                                // The source page is opened only when the item has a media source.
                                if (!TextUtils.isEmpty(libraryFileItem.getMediaSource())) {
                                    loadDiscoverUrl(libraryFileItem);
                                }
                                break;
                            case R.id.iv_start:
                                // Whether startDownload showed a dialog (true) or started the task
                                // (false), the handler stops here.
                                if(startDownload(libraryFileItem)) return;
                                break;
                            case R.id.iv_delete:
                                // Deletes the download task by its database id through the
                                // download manager.
                                FileDownloadManager.getInstance(mActivity).delete(libraryFileItem.getDbId());
                                break;
                            case R.id.iv_more:
                                showPop(view, libraryFileItem);
                                break;
                            case R.id.iv_play:
                                // A missing file gets a toast and the 10005 event, and playback is
                                // not attempted.
                                if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
                                    CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                                    EventBusManager.sendEvent(new EventBase<>(10005));
                                    return;
                                }
                                // Location 1 is played as audio through the player service and
                                // location 2 is opened as a video path; other locations do nothing
                                // on this button.
                                if (libraryFileItem.getMedialocation() == 1) {
                                    if (playerService == null) return;
                                    // With no playlist set up yet, the item is played directly and
                                    // every row is redrawn so the play state updates.
                                    if (!playerService.getPlayList().hasInit()) {
                                        mDownloadsMultipleAdapter.playMusic(libraryFileItem);
                                        mDownloadsMultipleAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    // Compares the player's current track, by file id, with this
                                    // row's id. On a match the button toggles between pause and
                                    // restart instead of starting the track again.
                                    if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == libraryFileItem.getId()) {
                                        if (playerService.isPlaying()) {
                                            playerService.pause();
                                        } else {
                                            playerService.restart();
                                        }
                                        mDownloadsMultipleAdapter.notifyDataSetChanged();
                                        break;
                                    } else {
                                        // A different track is started through the adapter. This
                                        // path does not force a full redraw like the two above.
                                        mDownloadsMultipleAdapter.playMusic(libraryFileItem);
                                    }
                                } else if (libraryFileItem.getMedialocation() == 2) {
                                    IntentHelper.playVideoPath(mActivity, libraryFileItem.getFileAbsolutePath(), libraryFileItem.getFileName(), "", libraryFileItem.getId());
                                    EventBusManager.sendEvent(new EventBase<>(10005));

                                }
                                break;
                            case R.id.tv_yt_login:
                            case R.id.tv_yt_login_des:
                                ((MainActivity) MainActivity.Instance()).isNotifyItemLogin = false;
                                String ytLogin_10003 = libraryFileItem.getYtLogin_10003();
                                // Does nothing when the item has no login URL.
                                if (!TextUtils.isEmpty(ytLogin_10003)) {
                                    if (FileDownloadManager.getInstance(mActivity) != null) {
                                        // Pauses every download, including those marked for the
                                        // 10003 case, before the login page opens.
                                        // itemLoginStartDownLoad sets the same three flags back to
                                        // false.
                                        FileDownloadManager.getInstance(mActivity).pauseAll(true);
                                        FileDownloadManager.getInstance(mActivity).setBtnPauseAll(true);
                                        FileDownloadManager.getInstance(mActivity).pauseOrStartAll10003(true);
                                    }
                                    DataTrace.dataTrace(mActivity, "url_user_login", null);
                                    Intent intent = new Intent(mActivity, ItemLoginDiscoverActivity.class);
                                    intent.putExtra("url_extra", ytLogin_10003);
                                    // The login page receives the URL plus a flag asking it to
                                    // close by itself, and it is started in a new task.
                                    intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    mActivity.startActivity(intent);
                                }
                                break;
                            case R.id.tv_state_feedback:
                                // The feedback page opens only for failed items and is passed the
                                // item's HTTP code and source.
                                if (libraryFileItem.isFailed()) {
                                    IntentHelper.toFeedback(mActivity, 0, libraryFileItem.getHttpCode(), libraryFileItem.getMediaSource());
                                }
                                break;

                        }
                    } else if (multiItemEntity instanceof HeaderEntity) {
                        switch (view.getId()) {
                            // Header rows carry three actions: clearing finished files, opening
                            // download settings, and clearing all active downloads.
                            case R.id.tv_clear_downloaded:
                                deleteAllDownloaded();
                                break;
                            case R.id.iv_download_setting:
                                DataTrace.dataTrace(mActivity, "library_dl_setting", null);
                                initDownloadSettingDialog();
                                break;
                            case R.id.tv_clear:
                                deleteAll();
                                break;
                        }
                    } else if (multiItemEntity instanceof FooterEntity) {//展开折叠
                        // The footer's open button toggles the adapter's expand state, the same as
                        // a tap on the footer row itself.
                        if (view.getId() == R.id.tv_open) {
                            if (!mDownloadsMultipleAdapter.isExpand()) {
                                mDownloadsMultipleAdapter.setExpand(true);
                            } else {
                                mDownloadsMultipleAdapter.setExpand(false);
                            }
                        }
                    } else {
                        // Any other row type reacts only to its close button, and only once an
                        // activity is set.
                        if (view.getId() == R.id.iv_close && mActivity != null) {
                            ((BaseLinkActivity) mActivity).showRemoveAdDiaolg("library_");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDownloadsMultipleAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                // Long presses index mList, which the adapter shares.
                MultiItemEntity multiItemEntity = mList.get(i);
                if (multiItemEntity instanceof LibraryFileItem) {
                    LibraryFileItem libraryFileItem = (LibraryFileItem) multiItemEntity;
                    LibraryLayoutViewNeo parentView = (LibraryLayoutViewNeo) mParentView;
                    // Outside batch mode, a long press selects the row, opens batch mode in the
                    // parent and reports the new selection, consuming the event.
                    if (!mDownloadsMultipleAdapter.isBatchSelectMode()) {//不是批量选择模式
                        libraryFileItem.setSelected(true);
                        parentView.openBatchMode();
                        if (mListener != null) {
                            mListener.onItemSelect();
                        }
                        return true;
                    } else {
                        // Inside batch mode, a long press on a selected row deselects it and
                        // closes batch mode. On an unselected row it returns false and the press
                        // is not consumed.
                        if (libraryFileItem.isSelected()) {//已被选择
                            libraryFileItem.setSelected(false);
                            parentView.closeBatchMode();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        mDownloadsMultipleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                // Plain taps on a file row: toggle in batch mode, start location 0, ignore
                // location 5, otherwise play or open the file.
                MultiItemEntity multiItemEntity = mList.get(i);
                if (multiItemEntity instanceof LibraryFileItem) {
                    LibraryFileItem libraryFileItem = (LibraryFileItem) multiItemEntity;
                    if (isBatchSelectMode(i, libraryFileItem)) return;

                    // Location 0 rows go to startDownload, and its result is not needed here.
                    if (libraryFileItem.getMedialocation() == 0) {
                        startDownload(libraryFileItem);
                        return;
                    } else if(libraryFileItem.getMedialocation() == 5){
                        return;
                    }

                    // Same missing-file check as the play button: a toast plus the 10005 event.
                    if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
                        CustomToast.showToast(mActivity, getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                        EventBusManager.sendEvent(new EventBase<>(10005));
                        return;
                    }
                    if (libraryFileItem.getMedialocation() == 1) {
                        if (playerService == null) return;
                        // With no playlist set up, the item is played and the adapter's own change
                        // notification runs.
                        if (!playerService.getPlayList().hasInit()) {
                            mDownloadsMultipleAdapter.playMusic(libraryFileItem);
                            mDownloadsMultipleAdapter.notifyDataChange();
                            return;
                        }
                        // Tapping the track that is already current opens the player screen
                        // instead of restarting it.
                        if (mDownloadsMultipleAdapter.getCurrentFileId() == libraryFileItem.getId()){
                            IntentHelper.showMusicPlayer(mActivity);
                        } else {
                            mDownloadsMultipleAdapter.playMusic(libraryFileItem);
                        }
                    } else if (libraryFileItem.getMedialocation() == 2) {
                        IntentHelper.playVideoPath(mActivity, libraryFileItem.getFileAbsolutePath(), libraryFileItem.getFileName(), "", libraryFileItem.getId());
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    }
                } else if (multiItemEntity instanceof FooterEntity) {
                    if (!mDownloadsMultipleAdapter.isExpand()) {
                        mDownloadsMultipleAdapter.setExpand(true);
                    } else {
                        mDownloadsMultipleAdapter.setExpand(false);
                    }
                }
            }
        });

        // Adds row dividers with the given margins, colour and thickness to the list.
        UIUtil.setRecyclerViewDivider(mRv, 0, 15, 15, 0, R.color.color_e6e6e6, 1);
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is signed, so scrolling back up lowers the running sum.
                mScrollHeight += dy;
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    View firstChildView = layoutManager.findViewByPosition(firstPos);
                    if (firstChildView == null) return;
                    int height = firstChildView.getHeight();
                    // Example: a first visible row 120 px tall and a sum of 150 shows the button;
                    // a sum of 90 hides it.
                    if (mScrollHeight >= height) {
                        mToTop.setVisibility(VISIBLE);
                    } else {
                        mToTop.setVisibility(GONE);
                    }
                }
            }
        });
        mToTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTop();
            }
        });
        // Runs last, after the adapter and listeners are in place, so the animator settings apply
        // from the first update.
        closeDefaultAnimator();
    }

    /**
     * Undoes the pause set by the login tap on all three flags once a login lets downloads go on.
     */
    public void itemLoginStartDownLoad(){
        if (FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).pauseAll(false);
            FileDownloadManager.getInstance(mActivity).setBtnPauseAll(false);
            FileDownloadManager.getInstance(mActivity).pauseOrStartAll10003(false);
        }
    }

    /**
     * 开始下载
     * @param libraryFileItem
     */
    private boolean startDownload(LibraryFileItem libraryFileItem) {
        // Returns true only when a dialog was shown instead of a download. A missing manager skips
        // everything and returns false.
        if (FileDownloadManager.getInstance(mActivity) != null) {
           // A live-stream item is confirmed first unless the LIVE_END preference already holds
           // the value LIVE_END, which the dialog's remember option writes.
           if (libraryFileItem.isHttpLive() && !SharedPreferencesUtils.getKey(getContext(), "LIVE_END").equals("LIVE_END")){
                // The database id is narrowed to int for the dialog, and that same int is passed
                // back to startDownload when the user confirms.
                confirmLiveEndDialog.setFileId((int) libraryFileItem.getDbId());
               String liveTip = libraryFileItem.isVideo()? getResources().getString(R.string.quit_video_live):getResources().getString(R.string.quit_audio_live);
                confirmLiveEndDialog.showDialog(liveTip);
               return true;
            }
           /*
           显示反馈弹窗--重试次数达到 2 次，且没有请求 200
            */
            Log.d("DownloadsView", "startDownload: "+libraryFileItem.getRetryCount());
            Log.d("DownloadsView", "错误吗: "+libraryFileItem.getHttpCode());
            // Example: at retry count 0 with code 404, the count goes to 1 and the download
            // starts, and the next tap raises it to 2 and starts again. The third tap sees 2,
            // raises it to 3 and shows the feedback dialog without starting.
            if (libraryFileItem.getRetryCount() >=2 && libraryFileItem.getHttpCode()!=200){
                Log.d("DownloadsView", "startDownload: "+libraryFileItem.getRetryCount());
                libraryFileItem.incrementRetryCount();
                showFeedBackHelpCenterDialog(libraryFileItem);
                return true;
            }
            // Any attempt made without a 200 code counts as a retry, including the first one.
            if (libraryFileItem.getHttpCode()!= 200){
                libraryFileItem.incrementRetryCount();
            }
           // Started by database id, just like the dialog's confirm path.
           FileDownloadManager.getInstance(mActivity).startDownload(libraryFileItem.getDbId());
        }
        return false;
    }

    /**
     *   显示反馈弹窗
     */
    private void showFeedBackHelpCenterDialog(LibraryFileItem item) {
        // Without an activity, no dialog is shown.
        if (mActivity != null){
            FeedbackHelpCenterDialog feedbackHelpCenterDialog = new FeedbackHelpCenterDialog(mActivity);
            feedbackHelpCenterDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onSubmit(Object... data) {
                    // Submit opens feedback with the item's code and source, while cancel opens
                    // the help-center page built from a resource URL.
                    IntentHelper.toFeedback(mActivity, 0,item.getHttpCode(),item.getMediaSource());
                }

                @Override
                public void onCancel() {
                    IntentHelper.toHelpCenter(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_open_download_slow),getResources().getString(R.string.me_help_center));
                }
            });
            feedbackHelpCenterDialog.show();
        }
    }

    private boolean isBatchSelectMode(int position, LibraryFileItem libraryFileItem) {
        //批量选中，更新 view 状态
        if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
            libraryFileItem.setSelected(!libraryFileItem.isSelected());
            // Payload 10 asks the adapter for a partial rebind of this row instead of a full one.
            notifyDataItemChange(position, 10);
            if (mListener != null) {
                mListener.onItemSelect();
            }
            return true;
        }
        return false;
    }

    private void intConfirmLiveEnd(Activity activity) {
        // The dialog is created once; later calls only replace its submit listener.
        if (confirmLiveEndDialog == null) {
            confirmLiveEndDialog = new ConfirmLiveEndDialog(activity);
        }
        confirmLiveEndDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                // The remember choice is stored before starting, so later starts of live items
                // skip the prompt.
                if (confirmLiveEndDialog.isRemember()) {
                    SharedPreferencesUtils.setKey(activity, "LIVE_END", "LIVE_END");
                }
                // Minus one means the dialog holds no file, so nothing starts.
                if (confirmLiveEndDialog.getFileId() == -1) return;
                FileDownloadManager.getInstance(mActivity).startDownload(confirmLiveEndDialog.getFileId());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initDownloadSettingDialog() {
        DownloadSettingDialog downloadSettingDialog = new DownloadSettingDialog(mActivity);
        // The listener is attached after the dialog is shown and takes effect once a choice is
        // submitted.
        downloadSettingDialog.showDownloadSettingDialog();
        downloadSettingDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                // data[0] is the chosen option: 2 opens storage-location selection and 3 opens the
                // quality picker, while other values are ignored.
                int position = (int) data[0];
                switch (position) {
                    case 2:
                        LocalFolderUpgrade.Instance().setlectNewLocation(mActivity, true);
                        break;
                    case 3:
                        initSelectQualityDialog();
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initSelectQualityDialog() {
        SelectQualityFragmentDialog selectQualityFragmentDialog = new SelectQualityFragmentDialog();
        selectQualityFragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
            @Override
            public void OnQualityAndType(String quality, String type) {
                // Only the quality is saved, under DEFAULT_QUALITY; the type argument is not
                // stored.
                SharedPreferencesUtils.setKey(mActivity, "DEFAULT_QUALITY", quality);
            }
        });
        // Shown on MainActivity's fragment manager, not this view's activity, under the tag
        // selectQuality.
        selectQualityFragmentDialog.show(((MainActivity) MainActivity.Instance()).getSupportFragmentManager(), "selectQuality");
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * The list is rebuilt on a pool thread, in this order: the downloading header, its items and
     * an optional footer, then the downloaded header, its items and the type-11 banner row. The
     * finished list replaces mList on the UI thread, followed by notifyAdapter.
     */
    public void getData() {

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Rows are collected in a local list. mList is only replaced on the UI thread.
                synchronized (threadPool) {
                final List<BaseMultiEntity> newList = new ArrayList<>();
                // Copies the manager's global pause flag into the adapter before the rows are
                // rebuilt.
                mDownloadsMultipleAdapter.pauseAll(FileDownloadManager.getInstance(mActivity).isPauseAll());
                // Both adapter lists are emptied and refilled below, and they are also the source
                // of the new rows.
                mDownloadsMultipleAdapter.getDownloads().clear();
                mDownloadsMultipleAdapter.getDownloaded().clear();
                // Library rows are filtered here; the active section comes from the download
                // manager, not the database.
                ArrayList<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(getContext()).getAllLibraryItems(4, false);

                //过滤出下载完成的
                for (int i = 0; i < list.size(); i++) {
                    DataBaseManager.LibraryItem item = list.get(i);
                    // Locations 1, 2 and 5 count as finished, and every other location is left out
                    // of the second section.
                    if (item.mLocation == 1 || item.mLocation ==2 || item.mLocation == 5) {
                        mDownloadsMultipleAdapter.getDownloaded().add(new LibraryFileItem(list.get(i)));
                    }
                }
                Log.d("DownloadsView", "run: "+FileDownloadManager.getInstance(mActivity).getDownloads().size());
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    mDownloadsMultipleAdapter.getDownloads().addAll(FileDownloadManager.getInstance(mActivity).getDownloads());
                }
                // With no active downloads, neither the first header nor its footer is added.
                if (mDownloadsMultipleAdapter.getDownloads().size() > 0) {
                    newList.add(new HeaderEntity(1, mDownloadsMultipleAdapter.getDownloads().size()));//下载中
                    // Example: 6 active tasks give header, 6 rows and a type-3 footer. With 3
                    // tasks, the third row is marked last and no footer is added.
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
                if (mDownloadsMultipleAdapter.getDownloaded().size() > 0) {
                    // Example: 3 active and 2 finished produce 8 rows: header, 3 items, header, 2
                    // items, then the type-11 row.
                    newList.add(new HeaderEntity(4, mDownloadsMultipleAdapter.getDownloaded().size()));//下载完成
                    newList.addAll(mDownloadsMultipleAdapter.getDownloaded());
                    // The type-11 row appears only after a non-empty finished section;
                    // hideDownloadBannerAD removes rows of this type later.
                    newList.add(new BaseMultiEntity(11));
                }
                // Needs mActivity to post the result; the UI-thread swap keeps mList from changing
                // while the RecyclerView lays out.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Filled in place so the adapter, which holds this same list, sees the new
                        // rows.
                        mList.clear();
                        mList.addAll(newList);
                        mDownloadsMultipleAdapter.notifyDataSetChanged();
                        notifyAdapter();
                    }
                });
                }
            }
        });

    }


    private void deleteAllDownloaded() {
        // The finished-file wipe runs only after the user confirms in the dialog.
        ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        confirmDialog.showDialog(getResources().getString(R.string.delete_all_downloaded), "", getResources().getString(R.string.delete));
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                // Deleting the finished files is left to the adapter.
                mDownloadsMultipleAdapter.deleteAllDownloadFile();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 显示更多对话框
     *
     * @param view
     */
    private void showPop(View view, LibraryFileItem item) {
        //文件不存在和不是一个文件
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            // Missing or non-regular files only offer the source link (when a source exists) and
            // delete.
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        // The file is already gone here, so delete only removes
                                        // the library entry.
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                if (position == 0) {
                                    DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                }
                            }
                        }).show();
            }
            // Sent as soon as the menu opens, before any choice is made.
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }
        // The three location checks are separate ifs. A readable file whose location is not 1, 2
        // or 5 gets no menu.
        if (item.getMedialocation() == 1) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                // Menu positions follow the order the items are added: 0 playlist, 1 source link,
                // 2 details, 3 rename, 4 share, 5 delete.
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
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
                                        // Items without a duration are refused for playlists and a
                                        // toast is shown.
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
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, item, true);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 3:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, item.getId(), true, item);
                                        renameMusicDialog.showDialog(item.getFileName());
                                        break;
                                    case 4:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 5:
                                        // The file is deleted on a new thread while the library
                                        // entry is removed at once. removeMusicFromLibrary gets
                                        // the source passed through LibraryFileItem.getMediaSource
                                        // with true, or an empty string when the item has none.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeMusicFromLibrary(item.getId(), !TextUtils.isEmpty(item.getMediaSource()) ? LibraryFileItem.getMediaSource(item.getMediaSource(), true) : "", true);
                                        break;
                                    case 6:
                                        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(mActivity).getAllParametersLibraryItem(item.getId());
                                        DataBaseManager.Instance(mActivity).addToPrivateFiles(libraryItem);
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            } else {
                // Without a source, the audio menu drops the playlist and link items, so positions
                // shift to 0 details, 1 rename, 2 share, 3 delete.
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, item, true);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 1:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, item.getId(), true, item);
                                        renameMusicDialog.showDialog(item.getFileName());
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeMusicFromLibrary(item.getId(), !TextUtils.isEmpty(item.getMediaSource()) ? LibraryFileItem.getMediaSource(item.getMediaSource(), true) : "", true);
                                        break;
                                }
                            }
                        }).show();
            }
        }
        if (item.getMedialocation() == 2) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                // Video menu with a source: 0 link, 1 details, 2 rename, 3 share, 4 delete.
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        // Video details pass false as the third argument, where
                                        // audio ones pass true.
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, item, false);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 2:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, item.getId(), true, item);
                                        renameMusicDialog.showDialog(item.getFileName());
                                        break;
                                    case 3:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 4:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                            }
                                        }).start();
                                        // Video deletes use removeFromLibrary, not the music
                                        // removal used for audio.
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                    case 5:
                                        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(mActivity).getAllParametersLibraryItem(item.getId());
                                        DataBaseManager.Instance(mActivity).addToPrivateFiles(libraryItem);
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            } else {
                // Without a source, the video menu offers 0 details, 1 rename, 2 share, 3 delete.
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, item, false);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 1:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, item.getId(), true, item);
                                        renameMusicDialog.showDialog(item.getFileName());
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            }
        }
        // Location 5 rows, which ignore plain taps, only offer the source link and delete here.
        if (item.getMedialocation() == 5) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(mActivity, view).addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                if (position == 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                        }
                                    }).start();
                                    DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                }
                            }
                        }).show();
            }
        }
    }


    @Override
    protected void deleteAll() {
        // The confirm dialog is posted so it opens after the superclass work and on the UI thread.
        super.deleteAll();
        post(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.showDialog(getResources().getString(R.string.delete_all_downloading), "", getResources().getString(R.string.clear));
                confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... data) {
                        if (FileDownloadManager.getInstance(mActivity) != null) {
                            // Clears all active downloads only if the manager exists.
                            FileDownloadManager.getInstance(mActivity).deleteAllDownloading();
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }

    public boolean backPressed() {
        // Returns true when the back press was used to leave batch mode, so callers stop handling
        // it.
        if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
            ((LibraryLayoutViewNeo) mParentView).closeBatchMode();
            return true;
        }
        return false;
    }

    /**
     * Every list refresh goes through a post to the UI thread, because getData builds its list on
     * a pool thread. In batch mode, the listener is told to recount the selection.
     */
    public void notifyAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyDataSetChanged();
                // An empty list hides the RecyclerView and shows the no-tasks tip; otherwise the
                // list is made visible again.
                if (mList.size() == 0) {
                    showDownloadNoData();
                } else {
                    mRv.setVisibility(VISIBLE);
                    showDataComplete();
                }
                if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }
                }
            }
        });
    }

    /**
     * 全部删除，显示空界面
     */
    public void notifyClearAll() {
        post(new Runnable() {
            @Override
            public void run() {
                // Clears the shared list directly and shows the empty tip without waiting for a
                // rebuild.
                mList.clear();
                showDownloadNoData();
                mDownloadsMultipleAdapter.notifyDataSetChanged();
                if (mDownloadsMultipleAdapter.isBatchSelectMode()) {
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }
                }
            }
        });
    }

    public void hideDownloadBannerAD(){
        // Walks mList by index, removes each row of type 11, then redraws the whole list.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getItemType() == 11){
                mList.remove(i);
            }
        }
        mDownloadsMultipleAdapter.notifyDataSetChanged();
    }


    /**
     * 在主线程中更新条目
     *
     * @param position
     * @param payloads
     */
    private void notifyDataItemChange(final int position, final Object payloads) {
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the payload is passed through for a partial rebind.
                mDownloadsMultipleAdapter.notifyItemChanged(position, payloads);
            }
        });
    }

    private void notifyDataItemChangeDelay(final int position, final Object payloads) {
        // Same as notifyDataItemChange but delayed by 100 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mDownloadsMultipleAdapter.notifyItemChanged(position, payloads);
            }
        }, 100);
    }

    public void openBatchSelectMode(boolean open) {
        if (open){
            llDownloadStorage.setVisibility(GONE);
        }else {
            llDownloadStorage.setVisibility(GONE);
        }
        // The adapter's batch flag is set first, and notifyAdapter then redraws the rows and
        // recounts the selection.
        mDownloadsMultipleAdapter.openBatchSelectMode(open);
        notifyAdapter();
    }

    private void setStorageText(TextView tvStorage) {
        long sizeTotal = FileUtils.getSdcardTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        long sizeAvailable = FileUtils.getSdcardAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Used space is total minus available. Example: 64 GB total with 20 GB free reads as 44 GB
        // used of 64 GB, both values formatted by getDataSize.
        tvStorage.setText("Internal Storage \t(" + LibraryFileItem.getDataSize(sizeTotal - sizeAvailable) + "\t/ " + LibraryFileItem.getDataSize(sizeTotal) + ")");
    }

    public void allSelect(boolean isSelect) {

        // Marks every row, headers and footer included, because the loop does not filter by type.
        for (BaseMultiEntity baseMultiEntity : mList) {
            baseMultiEntity.setSelected(isSelect);
        }
        onNotifyDataSetChange();
    }

    @Override
    protected void showDownloadNoData() {
        super.showDownloadNoData();
        // Hides the list and replaces the superclass's empty state text with the no-tasks tip.
        mRv.setVisibility(GONE);
        String noDataTip = getResources().getString(R.string.no_tasks_yet);
        mLoading.showFirstTip(noDataTip);
    }


    @Override
    public void onPlaylistItemsRemove(List items) {
        // The redraw is posted first, then the removed items are also deleted from the manager's
        // downloads.
        notifyAdapter();
        if (FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).deleteMultiDownloads(items);
        }
    }

    @Override
    public void deleteSelectData(boolean deleteFile) {
        super.deleteSelectData(deleteFile);
        // Only selected rows are processed; each one is cast to LibraryFileItem.
        List<BaseMultiEntity> downloads = getSelectList(mList);
        //如果不是下载中数据，从文件系统中删除
        for (int i = 0; i < downloads.size(); i++) {
            LibraryFileItem libraryFileItem = (LibraryFileItem) downloads.get(i);
            // Location 0 rows, the ones a tap sends to startDownload, are skipped. Other rows lose
            // their file only when deleteFile is true.
            if (libraryFileItem.getMedialocation() != 0 && deleteFile) {
                // The task reads libraryFileItem from the enclosing loop rather than its varargs,
                // and it is executed with no arguments.
                new AsyncTask<LibraryFileItem, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(LibraryFileItem... datas) {
                        if (FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
                            LinkMobileUtil.get().deletefile(libraryFileItem.getFileAbsolutePath());
                        }
                        return 0;
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        super.onPostExecute(code);
                    }
                }.execute();
            }
        }
        // The database removal covers every selected row, whether or not its file was deleted, and
        // the adapter is passed along with the list.
        DataBaseManager.Instance(mActivity).removeMultiFromPlaylist(downloads,mDownloadsMultipleAdapter);

    }

    public List getList() {
        // Returns only file rows, leaving out headers, footers and the type-11 row.
        List list = new ArrayList();
        for (BaseMultiEntity baseMultiEntity : mList) {
            if (baseMultiEntity instanceof LibraryFileItem) {
                list.add(baseMultiEntity);

            }
        }
        return list;
    }

    public void updatePlaylistCache() {
        // Has the adapter rebuild its cache from this view's context.
        mDownloadsMultipleAdapter.initCache(getContext());
    }

    public DownloadingAdapter getDownloadsAdapter() {
        return mDownloadsMultipleAdapter;
    }

    public void updateSpeedUp() {
        // Only sets the adapter's speed-up flag; the change shows on the adapter's next redraw.
        mDownloadsMultipleAdapter.setSpeedUpChange(true);
    }

    @Override
    protected int getLayout() {
        // The superclass inflates this layout, which supplies the list, storage row and to-top
        // button.
        return R.layout.layout_library_downloads_neo;
    }

    @Override
    protected boolean needContentLayout() {
        // This view supplies its own content layout, so the base class is told not to add one.
        return false;
    }
}
