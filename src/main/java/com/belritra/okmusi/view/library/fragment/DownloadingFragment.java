/*
 * Shows a library screen with two lists: downloads still in progress, taken from
 * FileDownloadManager, and finished files read from DataBaseManager. From it the user can play,
 * open, rename, share or delete items, or select rows in both lists and delete them together.
 * onViewCreated binds the views, registers this fragment with the managers and builds both
 * adapters; every onResume then reloads both lists, re-wires the click listeners and marks the
 * playing track. Download callbacks are run on the main looper before they touch the in-progress
 * adapter. Batch selection lives in the DownloadMultiSelectHelper singleton, keyed by row position
 * per list, and the host activity is told when batch mode ends.
 */
package com.belritra.okmusi.view.library.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.SwitchLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.custom.title.BatchSelectTitleView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.LibraryTitleSkinView;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.ConfirmDeleteLibraryDialog;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.RenameMusicDialog;
import com.belritra.okmusi.dialog.SelectDownloadTaskDialog;
import com.belritra.okmusi.dialog.TaskUpgradeProDialog;
import com.belritra.okmusi.download.FileDownloadManager;
import com.belritra.okmusi.download.OnDownloadDataOperateListener;
import com.belritra.okmusi.download.OnFileDownloadListener;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.browser.ItemLoginDiscoverActivity;
import com.belritra.okmusi.view.library.adapter.LibraryDownloadedAdapter;
import com.belritra.okmusi.view.library.adapter.LibraryDownloadingAdapter;
import com.belritra.okmusi.view.user.ContactFeedbackActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.utils.DoubleClickUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One object implements five callback interfaces, so it receives download progress, download list
 * operations, library and playlist database changes, and speed-up countdown ticks. All five
 * registrations happen in initFileDownloadManager and are undone in onDestroyView.
 */
public class DownloadingFragment extends Fragment implements OnFileDownloadListener,
        OnDownloadDataOperateListener, DataBaseManager.LibraryListener,
        DataBaseManager.PlaylistListener, SpeedUp.SpeedUpListener {


    /**
     * Both adapters are created in initAdapter during onViewCreated and stay null until then. The
     * download callbacks and initCurrentPlay call them, so they rely on onViewCreated having run
     * first.
     */
    public LibraryDownloadingAdapter libraryDownloadingAdapter;
    public LibraryDownloadedAdapter libraryDownloadedAdapter;
    /**
     * View references filled once by initView from the inflated layout; every method below that
     * changes visibility or text goes through these fields.
     */
    private LinearLayout llDownloadSet;
    private LinearLayout llDownloadResume;
    private LinearLayout llDownloadPause;
    private LinearLayout llDownloadTask;
    private TextView tvDownloadTaskNum;
    private LinearLayout llDownloading;
    private RecyclerView rvDownloading;
    private RecyclerView rvDownloaded;
    private CustomTextSkinView tvDownloaded;
    private CustomTextSkinView tvDownloading;
    /**
     * Backing lists for the two RecyclerViews, passed to the adapters in initAdapter. initData
     * clears and refills these same list objects rather than assigning new ones. Batch positions
     * held by DownloadMultiSelectHelper index into them.
     */
    private List<BaseMultiEntity> libraryDownloading = new ArrayList<>();
    private List<BaseMultiEntity> libraryDownloaded = new ArrayList<>();
    /**
     * Taken from the host context in onAttach and set to null in onDetach; performActionAndNotify
     * checks it before calling it.
     */
    private OnBatchSelectOperationListener onBatchSelectOperationListener;
    private boolean isCheckboxVisible = false;
    private FrameLayout llNoData;
    private TextView tvHowDownload;
    private TextView tvDownloadFeedback;
    /**
     * Gathers every item a batch delete removes. It is cleared before the confirm dialog opens
     * (holder type 70), filled by deleteFiles for both lists, and then passed whole to
     * removeMultiFromPlaylist.
     */
    private List<BaseMultiEntity> deleteList = new ArrayList<>();
    /**
     * Speed-up banner views. rlSpeedUp is shown only to non-pro users, and tvSpeedUpWord with the
     * two buttons follows the SpeedUp countdown through setCountDownBeginText and
     * setCountDownFinishText.
     */
    private CustomTextSkinView tvSpeedUp;
    private SwitchLayout sbSpeedUp;
    private CustomTextSkinView tvSpeedUpWord;
    private CustomTextSkinView tvFirstTip, tvSecondTip, tvThirdTip;
    private CustomTextSkinView tvSpeedUpBtn;
    private TextView tvSpeedProBtn;
    private ImageView ivNoDataBg;
    private RelativeLayout rlSpeedUp;
    private RelativeLayout rlLoadingParentAd;
    private RelativeLayout rlLoadingAd;
    private ImageView ivLoadingAdClose;
    private LibraryTitleSkinView mLibraryTitleSkinView;
    private BatchSelectTitleView mBatchSelectTitleView;
    private PlayerServicePlus mPlayerServicePlus;
    private GradientTextSkinView btnNoData;
    /**
     * True while batch-select mode is on. A long press on either list sets it; holder type 40 or a
     * confirmed delete clears it. While it is true, row taps toggle selection instead of playing,
     * and child-view clicks in both lists are ignored.
     */
    public boolean isBatchDeleteSelect = false;

    /**
     * Takes the normal title bar and the batch title bar, which are swapped when batch mode starts
     * and ends, plus the player service. The player service may be null: the click handlers return
     * early in that case and initCurrentPlay skips its work.
     */
    public DownloadingFragment(LibraryTitleSkinView mLibraryTitleSkinView,
                               BatchSelectTitleView mBatchSelectTitleView,
                               PlayerServicePlus mPlayerServicePlus) {
        this.mLibraryTitleSkinView = mLibraryTitleSkinView;
        this.mBatchSelectTitleView = mBatchSelectTitleView;
        this.mPlayerServicePlus = mPlayerServicePlus;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // 确保宿主Activity实现了回调接口
        if (context instanceof OnBatchSelectOperationListener) {
            onBatchSelectOperationListener = (OnBatchSelectOperationListener) context;
        } else {
            // Attaching to a host that does not implement OnBatchSelectOperationListener throws at
            // once, so the fragment can only be hosted by such an activity, and
            // performActionAndNotify later needs no cast.
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentEventListener");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_downloading_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: initView must fill the view fields before initUI and initAdapter use
        // them. initAdapter must also finish before onResume, whose initData, initListener and
        // initCurrentPlay call both adapters.
        initView(view);
        initFileDownloadManager();
        initUI();
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so both lists are rebuilt from the database and the download
        // manager each time the screen comes back, and the view click listeners are set again,
        // replacing the earlier ones.
        initData();
        initListener();
        // initCurrentPlay depends on initData having filled libraryDownloaded first; with an empty
        // finished list it does nothing.
        initCurrentPlay();
    }

    private void initView(View view) {
        llDownloadSet = view.findViewById(R.id.ll_download_set);
        llDownloadResume = view.findViewById(R.id.ll_download_resume);
        llDownloadPause = view.findViewById(R.id.ll_download_pause);
        llDownloadTask = view.findViewById(R.id.ll_download_task);
        tvDownloadTaskNum = view.findViewById(R.id.tv_download_task_num);

        rvDownloading = view.findViewById(R.id.rv_downloading);
        rvDownloaded = view.findViewById(R.id.rv_downloaded);
        llDownloading = view.findViewById(R.id.ll_downloading);
        tvDownloaded = view.findViewById(R.id.tv_downloaded);
        tvSpeedUp = view.findViewById(R.id.tv_speed_up);
        sbSpeedUp = view.findViewById(R.id.sb_speed_up);
        tvDownloading = view.findViewById(R.id.tv_downloading);
        rlSpeedUp = view.findViewById(R.id.rl_speed_up);
        tvSpeedUpWord = view.findViewById(R.id.tv_speed_up_word);
        tvSpeedUpBtn = view.findViewById(R.id.tv_speed_up_btn);
        tvSpeedProBtn = view.findViewById(R.id.tv_speed_pro_btn);
        llNoData = view.findViewById(R.id.ll_no_data);
        ivNoDataBg = view.findViewById(R.id.iv_no_data_bg);
        tvFirstTip = view.findViewById(R.id.tv_first_tip);
        tvSecondTip = view.findViewById(R.id.tv_second_tip);
        tvThirdTip = view.findViewById(R.id.tv_third_tip);
        btnNoData = view.findViewById(R.id.btnNoData);
        tvHowDownload = view.findViewById(R.id.tv_how_download);
        tvDownloadFeedback = view.findViewById(R.id.tv_download_feedback);
        rlLoadingParentAd = view.findViewById(R.id.rl_loading_parent_ad);
        rlLoadingAd = view.findViewById(R.id.rl_loading_ad);
        ivLoadingAdClose = view.findViewById(R.id.iv_loading_ad_close);
    }

    private void initFileDownloadManager() {
        // This fragment registers as a listener on the download manager, the database manager and
        // SpeedUp, after the views it updates exist; onDestroyView removes it again.
        FileDownloadManager.getInstance(getContext()).addDownloadListener(this);
        FileDownloadManager.getInstance(getContext()).addDownloadOperateListener(this);
        DataBaseManager.Instance(getContext()).addLibraryListener(this);
        DataBaseManager.Instance(getContext()).addPlayListListener(this);
        SpeedUp.getInstance().addSpeedUpListener(this);
    }

    private void initUI() {
        // Non-pro users see the speed-up banner, whose text follows SpeedUp's state. Pro users get
        // no banner; instead a switch starts from SpeedUp's current state and turns speed-up on or
        // off.
        if (!LinkApplication.getApplication().isPro()) {
            rlSpeedUp.setVisibility(View.VISIBLE);
            setCountDownBeginText();
        } else {
            rlSpeedUp.setVisibility(View.GONE);
            sbSpeedUp.setChecked(SpeedUp.getInstance().isSpeedUp());
            sbSpeedUp.setListener(new SwitchLayout.OnCheckChangeListener() {
                @Override
                public void onChecked(boolean isChecked) {
                    // allSpeedUp applies the switch value. The label then reads isSpeedUp back
                    // instead of using isChecked, so it shows whatever state SpeedUp actually
                    // ended in.
                    SpeedUp.getInstance().allSpeedUp(isChecked);
                    tvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ?
                            getString(R.string.speeding_up) :
                            getString(R.string.speed_up));
                    EventBusManager.sendEvent(new EventBase<>(20026));

                    // The tracking key is built from the prefix library_ plus speedup_open or
                    // speedup_close, chosen from the state read back from SpeedUp, not from the
                    // switch.
                    String dataTrace = DataTrace.getAppendDataTrace("library_"
                            , SpeedUp.getInstance().isSpeedUp() ? "speedup_open" : "speedup_close");
                    DataTrace.dataTrace(getContext(), dataTrace, null);
                }
            });
        }
    }

    /**
     * Marks the playing track in the finished list. It only acts when a player exists, the
     * finished list is not empty, and the play list has a current music whose file id is not -1.
     */
    private void initCurrentPlay() {
        //初始化当前播放状态
        if (mPlayerServicePlus != null && libraryDownloaded.size() > 0) {
            if (mPlayerServicePlus.getPlayList() != null && mPlayerServicePlus.getPlayList().getCurrentMusic() != null
                    && mPlayerServicePlus.getPlayList().getCurrentMusic().getFileId() != -1) {

                // The current file id is handed to the adapter before the loop so that every row
                // it rebinds can compare itself with the playing file.
                libraryDownloadedAdapter.setCurrentFileId(mPlayerServicePlus.getPlayList().getCurrentMusic().getFileId());
                int current = -1;
                for (int i = 0; i < libraryDownloaded.size(); i++) {
                    if (((LibraryFileItem) libraryDownloaded.get(i)).getId() == mPlayerServicePlus.getPlayList().getCurrentMusic().getFileId()) {
                        libraryDownloadedAdapter.setLoadItemIsMusicPlay(mPlayerServicePlus.isPlaying());
                        current = i;
                    } else {
                        libraryDownloadedAdapter.setLoadItemIsMusicPlay(false);
                    }
                    libraryDownloadedAdapter.notifyItemChanged(i);
                }
                // setLoadItemIsMusicPlay takes no position, so it sets one flag for the whole
                // adapter, and notifyItemChanged only schedules a rebind. Example: three rows with
                // the playing file at index 1 — the loop leaves the flag false after index 2. This
                // final call sets it back to isPlaying so the rebinds see the player's real state.
                if (current != -1) {
                    libraryDownloadedAdapter.setLoadItemIsMusicPlay(mPlayerServicePlus.isPlaying());
                    libraryDownloadedAdapter.notifyItemChanged(current);
                }
            }
        }
    }

    /**
     * Rebuilds both lists from scratch. Finished files come from the database and are kept only
     * when their media location is 1, 2 or 5; the in-progress list is everything
     * FileDownloadManager's getDownloads returns. After that, the section visibility, counts,
     * empty state, pause/resume button and task-count label are refreshed from the new contents.
     */
    private void initData() {
        libraryDownloaded.clear();
        libraryDownloading.clear();
        // 获取全部下载完成的文件
        ArrayList<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).
                getAllLibraryItems(4, false);
        for (int i = 0; i < libraryItems.size(); i++) {
            // Rows with any other location value are dropped, so they never show in the finished
            // list even though the query returned them.
            if (libraryItems.get(i).mLocation == 1 ||
                    libraryItems.get(i).mLocation == 2 ||
                    libraryItems.get(i).mLocation == 5) {
                LibraryFileItem item = new LibraryFileItem(libraryItems.get(i));
                libraryDownloaded.add(item);
            }
        }
        //获取全部正在下载以及准备下载的文件
        if (FileDownloadManager.getInstance(getContext()) != null) {
            libraryDownloading.addAll(FileDownloadManager.getInstance(getContext()).getDownloads());
        }

        updateDownloadState();
        downloadNum();
        showNotDate();


        //  点击后重新进入页面也需要更新暂停的状态
        if (FileDownloadManager.getInstance(getContext()).isPauseAll()) {
            // Exactly one of the two buttons is shown: resume while the manager reports pause-all,
            // pause otherwise.
            llDownloadResume.setVisibility(View.VISIBLE);
            llDownloadPause.setVisibility(View.GONE);
        } else {
            llDownloadResume.setVisibility(View.GONE);
            llDownloadPause.setVisibility(View.VISIBLE);
        }

        updateDownloadTaskNum();

    }

    /**
     * Reads the IS_MULTITHREADING preference. A missing or empty value, or "0", shows a task count
     * of 1; any other value shows the multi_max string. The task dialog callback also calls this
     * after the user changes the setting.
     */
    public void updateDownloadTaskNum() {
        String multithreading = SharedPreferencesUtils.getKey(getContext(), "IS_MULTITHREADING");
        if (TextUtils.isEmpty(multithreading) || "0".equals(multithreading)) {
            tvDownloadTaskNum.setText("1");
        } else {
            tvDownloadTaskNum.setText(getString(R.string.multi_max));
        }
    }

    /**
     * The pause/resume bar and the in-progress section are shown only while downloads exist; the
     * finished header only while finished files exist.
     */
    private void updateDownloadState() {
        if (libraryDownloading.size() > 0) {
            llDownloadSet.setVisibility(View.VISIBLE);
            llDownloading.setVisibility(View.VISIBLE);
        } else {
            llDownloadSet.setVisibility(View.GONE);
            llDownloading.setVisibility(View.GONE);
        }
        if (libraryDownloaded.size() > 0) {
            tvDownloaded.setVisibility(View.VISIBLE);
        } else {
            tvDownloaded.setVisibility(View.GONE);
        }
    }

    /**
     * The empty-state panel is shown only when both lists are empty; a single item in either list
     * hides it.
     */
    private void showNotDate() {
        if (libraryDownloading.size() == 0 && libraryDownloaded.size() == 0) {
            llNoData.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Builds both adapters over the fragment's lists and attaches the tap, child-tap and
     * long-press handlers. The second argument of toggleSelection picks the list a position
     * belongs to: true for in-progress, false for finished.
     */
    private void initAdapter() {
        // 初始化适配器
        libraryDownloadingAdapter = new LibraryDownloadingAdapter(getContext(), R.layout.layout_downloading_item, libraryDownloading);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvDownloading.setLayoutManager(linearLayoutManager);
        rvDownloading.setAdapter(libraryDownloadingAdapter);

        libraryDownloadingAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            // In batch mode the start and login buttons do nothing, so a tap only changes the
            // selection.
            if (isBatchDeleteSelect) {
                return;
            }
            BaseMultiEntity baseQuickAdapterItem = (BaseMultiEntity) adapter.getItem(i);
            // Entries that are not LibraryFileItem are ignored, because both child actions need a
            // file item.
            if (!(baseQuickAdapterItem instanceof LibraryFileItem)) {
                return;
            }
            LibraryFileItem item = (LibraryFileItem) baseQuickAdapterItem;
            switch (view.getId()) {
                case R.id.iv_start:
                    startDownload(item);
                    break;
                case R.id.tv_yt_login:
                case R.id.tv_yt_login_des:
                    // isNotifyItemLogin is cleared even when the login URL turns out to be empty.
                    // With a URL, all downloads are paused and the pause-button state is set
                    // before the login page opens with auto-close enabled.
                    MainActivity.Instance().isNotifyItemLogin = false;

                    String discoverUrl = item.getYtLogin_10003();
                    if (!TextUtils.isEmpty(discoverUrl)) {
                        if (FileDownloadManager.getInstance(getContext()) != null) {
                            FileDownloadManager.getInstance(getContext()).pauseAll(true);
                            FileDownloadManager.getInstance(getContext()).setBtnPauseAll(true);
                            FileDownloadManager.getInstance(getContext()).pauseOrStartAll10003(true);
                        }

                        DataTrace.dataTrace(getContext(), "url_user_login", null);
                        Intent intent = new Intent(getContext(), ItemLoginDiscoverActivity.class);
                        intent.putExtra("url_extra", discoverUrl);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        // FLAG_ACTIVITY_NEW_TASK allows the activity to be started through the
                        // Context from getContext, not only through an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        getContext().startActivity(intent);
                    }
                    break;

            }
        });


        // Outside batch mode, tapping an in-progress row does nothing. In batch mode the tap
        // toggles that row in the in-progress selection, but only while checkboxes are visible,
        // and the title count is refreshed either way.
        libraryDownloadingAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isBatchDeleteSelect) {
                if (DownloadMultiSelectHelper.getInstance().isCheckboxVisible()) {
                    DownloadMultiSelectHelper.getInstance().toggleSelection(position, true);
                    libraryDownloadingAdapter.notifyItemChanged(position);
                }
                updateBatchUI();
            }
        });

        libraryDownloadedAdapter = new LibraryDownloadedAdapter(R.layout.layout_downloaded_item, libraryDownloaded);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
        rvDownloaded.setLayoutManager(linearLayoutManager1);
        rvDownloaded.setAdapter(libraryDownloadedAdapter);

        // Outside batch mode, tapping a finished row plays or opens its file; in batch mode it
        // toggles the row in the finished selection.
        libraryDownloadedAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isBatchDeleteSelect) {
                if (DownloadMultiSelectHelper.getInstance().isCheckboxVisible()) {
                    DownloadMultiSelectHelper.getInstance().toggleSelection(position, false);
                    libraryDownloadedAdapter.notifyItemChanged(position);
                }
                updateBatchUI();
            } else {
                LibraryFileItem item = (LibraryFileItem) libraryDownloadedAdapter.getItem(position);
                // Rows with location 5 return before any file check, so tapping them does nothing.
                if (item.getMedialocation() == 5) {
                    return;
                }
                // A file that no longer exists on disk shows the file_has_deleted toast and sends
                // event 10005 instead of playing.
                if (!FileUtils.exists(item.getFileAbsolutePath())) {
                    CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                    EventBusManager.sendEvent(new EventBase<>(10005));
                } else if (item.getMedialocation() == 1) {
                    // Location-1 rows follow three cases. If the play list is not initialised, the
                    // item is added and played; if the tapped row is already current, the full
                    // player opens; any other row becomes current and is added. Only the first
                    // case also rebinds the tapped row.
                    if (mPlayerServicePlus == null) {
                        return;
                    } else if (!mPlayerServicePlus.getPlayList().hasInit()) {
                        libraryDownloadedAdapter.setCurrentFileId(item.getId());
                        // This fragment is passed as the listener. Its onNewPlaylistItem is where
                        // a playlist row becomes a MusicItem and reaches mPlayerServicePlus.
                        DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, true, this);
                        libraryDownloadedAdapter.notifyItemChanged(position);
                    } else if (libraryDownloadedAdapter.getCurrentFileId() == item.getId()) {
                        IntentHelper.showMusicPlayer(getActivity());
                    } else {
                        libraryDownloadedAdapter.setCurrentFileId(item.getId());
                        DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, true, this);
                    }
                } else if (item.getMedialocation() == 2) {
                    IntentHelper.playVideoPath(getContext(), item.getFileAbsolutePath(), item.getFileName(), "", item.getId());
                    EventBusManager.sendEvent(new EventBase<>(10005));
                }
            }
        });

        // The play button differs from a row tap on the current track: instead of opening the
        // player, it pauses or restarts playback in place. Other files go through the same
        // add-to-playlist path as a row tap.
        libraryDownloadedAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            if (!isBatchDeleteSelect) { // 批量删除模式不触发左侧按钮的点击事件
                LibraryFileItem libraryItem = (LibraryFileItem) libraryDownloadedAdapter.getItem(i);
                if (view.getId() == R.id.iv_play) {
                    if (!FileUtils.exists(libraryItem.getFileAbsolutePath())) {
                        CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    } else if (libraryItem.getMedialocation() == 1) {
                        if (mPlayerServicePlus == null) {
                            return;
                        } else if (!mPlayerServicePlus.getPlayList().hasInit()) {
                            libraryDownloadedAdapter.setCurrentFileId(libraryItem.getId());
                            DataBaseManager.Instance(getContext()).addToPlaylist(libraryItem.getId(), 1, true, this);
                            libraryDownloadedAdapter.notifyItemChanged(i);
                        } else if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() ==
                                libraryItem.getId()) {
                            // Pausing or restarting updates three things together: the player, the
                            // adapter's single playing flag and the title bar's play icon. All
                            // rows are then redrawn because the flag is not tied to one row.
                            if (mPlayerServicePlus.isPlaying()) {
                                mPlayerServicePlus.pause();
                                libraryDownloadedAdapter.setLoadItemIsMusicPlay(false);
                                mLibraryTitleSkinView.refreshPlayState_stop();
                            } else {
                                libraryDownloadedAdapter.setLoadItemIsMusicPlay(true);
                                mPlayerServicePlus.restart();
                                mLibraryTitleSkinView.refreshPlayState_start();
                            }
                            libraryDownloadedAdapter.notifyDataSetChanged();

                        } else {
                            libraryDownloadedAdapter.setCurrentFileId(libraryItem.getId());
                            DataBaseManager.Instance(getContext()).addToPlaylist(libraryItem.getId(), 1, true, this);
                        }
                    } else if (libraryItem.getMedialocation() == 2) {
                        IntentHelper.playVideoPath(getContext(), libraryItem.getFileAbsolutePath(), libraryItem.getFileName(), "", libraryItem.getId());
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    }

                } else if (view.getId() == R.id.iv_more) {
                    // The row position is passed on so that a delete chosen from the menu can
                    // remove the same row from the adapter.
                    showPop(view, libraryItem, i);
                }
            }
        });


        // A long press enters batch mode: it swaps the title bars, shows checkboxes, selects the
        // pressed row in the in-progress list, and redraws both lists so checkboxes appear in the
        // finished list too.
        libraryDownloadingAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            isBatchDeleteSelect = true;
            mLibraryTitleSkinView.setVisibility(View.GONE);
            mBatchSelectTitleView.setVisibility(View.VISIBLE);
            DownloadMultiSelectHelper.getInstance().setCheckboxVisible(true);
            DownloadMultiSelectHelper.getInstance().toggleSelection(position, true);
            libraryDownloadingAdapter.notifyDataSetChanged();
            DownloadMultiSelectHelper.getInstance().setCheckboxVisible(true);
            libraryDownloadedAdapter.notifyDataSetChanged();

            updateBatchUI();
            return true;
        });

        // Same as the in-progress long press, except the pressed row is recorded in the finished
        // selection (false).
        libraryDownloadedAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            isBatchDeleteSelect = true;
            mLibraryTitleSkinView.setVisibility(View.GONE);
            mBatchSelectTitleView.setVisibility(View.VISIBLE);
            DownloadMultiSelectHelper.getInstance().setCheckboxVisible(true);
            DownloadMultiSelectHelper.getInstance().toggleSelection(position, false);
            libraryDownloadedAdapter.notifyDataSetChanged();
            DownloadMultiSelectHelper.getInstance().setCheckboxVisible(true);
            libraryDownloadingAdapter.notifyDataSetChanged();

            updateBatchUI();
            return true;
        });
    }

    /**
     * The total count across both lists drives the title text. For example, 0 gives "0 item", 1
     * gives "1 item" and 3 gives "3 items". The delete colour is c5c5c5 at zero and colorPrimary
     * otherwise, with selectCount > 0 passed alongside it.
     */
    private void updateBatchUI() {
        int selectCount = DownloadMultiSelectHelper.getInstance().getSelectedDownloadingItems().size() +
                DownloadMultiSelectHelper.getInstance().getSelectedDownloadedItems().size();

        // 更新选中数量
        String batchSelectText = "";
        if (selectCount > 1) {
            batchSelectText = selectCount + " items";
        } else {
            batchSelectText = selectCount + " item";
        }
        mBatchSelectTitleView.setSelectNumText(batchSelectText);
        // 更新删除按钮颜色
        mBatchSelectTitleView.setDeleteColor(getResources().getColor(selectCount == 0 ? R.color.color_c5c5c5 : R.color.colorPrimary)
                , selectCount > 0);

        if (DownloadMultiSelectHelper.getInstance().getSelectedDownloadingItems().size() == 0 &&
                DownloadMultiSelectHelper.getInstance().getSelectedDownloadedItems().size() == 0) {
            // setAllSelect gets true as soon as one row in either list is selected, not only when
            // every row is.
            mBatchSelectTitleView.setAllSelect(false);
        } else {
            mBatchSelectTitleView.setAllSelect(true);
        }
    }

    /**
     * isAdded guards getString, which needs an attached context. The counts are read from the list
     * sizes, so this must run after the lists change to stay accurate.
     */
    private void downloadNum() {
        if (isAdded()) {
            tvDownloaded.setText(getString(R.string.downloaded) + " (" + libraryDownloaded.size() + ")");
            tvDownloading.setText(getString(R.string.tab_downloading) + " (" + libraryDownloading.size() + ")");
        }
    }

    /**
     * Returns true, and starts nothing, when the item is a live HTTP stream and the LIVE_END
     * preference does not equal "LIVE_END". Otherwise, if the manager exists, it starts the
     * download by database id. In every other case it returns false.
     */
    private boolean startDownload(LibraryFileItem item) {
        if (FileDownloadManager.getInstance(getContext()) != null) {
            if (item.isHttpLive() && !SharedPreferencesUtils.getKey(getContext(), "LIVE_END").equals("LIVE_END")) {
                if (item.isVideo()) {
                    getResources().getString(R.string.quit_video_live);
                } else {
                    getResources().getString(R.string.quit_audio_live);
                }
                return true;
            } else {
                FileDownloadManager.getInstance(getContext()).startDownload(item.getDbId());
            }
        }
        return false;
    }

    /**
     * Wires the batch title-bar actions and the screen's buttons. onResume calls it after
     * initData, so the pause/resume visibility it toggles has already been set correctly.
     */
    private void initListener() {

        mBatchSelectTitleView.setTitleListener(new CustomTitleSkinView.TitleListener() {

            @Override
            public void onTitleLeft() {
                // 退出批量删除模式的逻辑
                DownloadMultiSelectHelper.getInstance().setCheckboxVisible(false);
                DownloadMultiSelectHelper.getInstance().clearAllSelections();
            }

            @Override
            public void onTitleRight(int holderType) {
                // The holder type picks the action: 50 selects every row in both lists, 60 clears
                // all selections, 70 opens the delete confirmation, and 40 leaves batch mode and
                // notifies the host.
                switch (holderType) {
                    case 50:
                        // selectAllItems takes the two list sizes, so positions 0 to size-1 of
                        // each list become selected. For example, sizes 2 and 3 select five rows
                        // and the title reads "5 items".
                        DownloadMultiSelectHelper.getInstance().selectAllItems(
                                libraryDownloading.size(),
                                libraryDownloaded.size()
                        );
                        libraryDownloadingAdapter.notifyDataSetChanged();
                        libraryDownloadedAdapter.notifyDataSetChanged();
                        updateBatchUI();
                        break;
                    case 60:
                        DownloadMultiSelectHelper.getInstance().clearAllSelections();
                        libraryDownloadingAdapter.notifyDataSetChanged();
                        libraryDownloadedAdapter.notifyDataSetChanged();
                        updateBatchUI();
                        break;
                    case 70:
                        // deleteList is emptied first so that it holds only what this confirmation
                        // will remove.
                        deleteList.clear();
                        showDeleteDialog();
                        break;
                    case 40:
                        // 退出批量删除模式的逻辑
                        isBatchDeleteSelect = false;
                        mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                        mBatchSelectTitleView.setVisibility(View.GONE);
                        DownloadMultiSelectHelper.getInstance().setCheckboxVisible(false);
                        DownloadMultiSelectHelper.getInstance().clearAllSelections();
                        libraryDownloadingAdapter.notifyDataSetChanged();
                        libraryDownloadedAdapter.notifyDataSetChanged();
                        // The host is notified only after batch state is reset and both lists have
                        // been redrawn.
                        performActionAndNotify();
                        break;
                }
            }
        });


        // Tapping the speed-up label records the banner_ / speedup_click tracking event; the
        // isSpeedUp call after it changes no view.
        tvSpeedUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dataTrace = DataTrace.getAppendDataTrace("banner_", "speedup_click");
                DataTrace.dataTrace(getContext(), dataTrace, null);
                SpeedUp.getInstance().isSpeedUp();
            }
        });

        // Pausing sets three manager states in one go: pauseAll, the pause-button flag and
        // pauseOrStartAll. Resume below does the same with false. The button swap happens even
        // when the manager is null.
        llDownloadPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(getContext()) != null) {
                    FileDownloadManager.getInstance(getContext()).pauseAll(true);
                    FileDownloadManager.getInstance(getContext()).setBtnPauseAll(true);
                    FileDownloadManager.getInstance(getContext()).pauseOrStartAll(true);
                }
                llDownloadPause.setVisibility(View.GONE);
                llDownloadResume.setVisibility(View.VISIBLE);
            }
        });

        llDownloadResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(getContext()) != null) {
                    FileDownloadManager.getInstance(getContext()).pauseAll(false);
                    FileDownloadManager.getInstance(getContext()).setBtnPauseAll(false);
                    FileDownloadManager.getInstance(getContext()).pauseOrStartAll(false);
                }
                llDownloadPause.setVisibility(View.VISIBLE);
                llDownloadResume.setVisibility(View.GONE);
            }
        });

        // The download guide opens only while the IsShowDownload flag is set. The flag is cleared
        // first, so later taps go to the main screen instead.
        tvHowDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(getContext(), "library_no_files_how_to_dl", null);
                if (SharedPreferencesUtils.getIsShowDownload(getContext())) {
                    SharedPreferencesUtils.setIsShowDownload(getContext(), false);
                    IntentHelper.toHowDownload(getContext(), 0);
                } else {
                    IntentHelper.toMain(getContext());
                }
            }
        });
        tvDownloadFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(getContext(), "library_no_files_feedback", null);
                Intent intent = new Intent(getContext(), ContactFeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
        });

        llDownloadTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops a second tap in quick succession, so the task dialog is not
                // stacked twice.
                if (DoubleClickUtils.isFastClick()) {
                    return;
                }
                showDownloadTaskNumDialog();
            }
        });

    }

    /**
     * Whatever the user chooses, the task label is read from preferences again afterwards. When
     * the dialog reports upgrade, the pro upgrade dialog is shown before that refresh.
     */
    private void showDownloadTaskNumDialog() {
        SelectDownloadTaskDialog selectDownloadTaskDialog = new SelectDownloadTaskDialog(getActivity());
        selectDownloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean multithreading, boolean upgrade) {
                if (upgrade) {
                    showUpdateTaskProDialog();
                }
                updateDownloadTaskNum();
            }
        });
        selectDownloadTaskDialog.show();
    }

    /**
     * Confirming records search_dl_batch_upgrade and opens the price page built from buy_url;
     * cancelling does nothing.
     */
    private void showUpdateTaskProDialog() {
        TaskUpgradeProDialog taskUpgradeProDialog = new TaskUpgradeProDialog(getActivity());
        taskUpgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objs) {
                DataTrace.dataTrace(getContext(), "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(getContext(), LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        taskUpgradeProDialog.showUpgradeProDialog();
    }


    // 回调通知方法
    public void performActionAndNotify() {
        // Does nothing once the listener is gone or the fragment is not added. Otherwise the host
        // callback goes through runOnUiThread, so a caller on any thread reaches the host on its
        // UI thread.
        if (onBatchSelectOperationListener != null && isAdded()) {
            // 确保在主线程执行UI回调
            getActivity().runOnUiThread(() -> {
                // 通知宿主Activity
                onBatchSelectOperationListener.onBatchSelectOperationCompleted();
            });
        }
    }

    /**
     * On confirm, the selected rows are removed from both lists, then the collected deleteList is
     * handed to the database in one call. After that, batch mode ends, the empty state is
     * rechecked and the host is notified. Cancelling leaves batch mode and the selections as they
     * were.
     */
    private void showDeleteDialog() {
        ConfirmDeleteLibraryDialog confirmDeleteDialog = new ConfirmDeleteLibraryDialog(getActivity());
        confirmDeleteDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objs) {
                // The DELETE_LOCAL_FILE preference is read once per list; local files are deleted
                // along with the rows only when it equals "DELETE_LOCAL_FILE".
                deleteFiles(DownloadMultiSelectHelper.getInstance().getSelectedDownloadingItems(), libraryDownloading, libraryDownloadingAdapter
                        , SharedPreferencesUtils.getKey(getContext(), "DELETE_LOCAL_FILE")
                                .equals("DELETE_LOCAL_FILE"));
                deleteFiles(DownloadMultiSelectHelper.getInstance().getSelectedDownloadedItems(), libraryDownloaded, libraryDownloadedAdapter
                        , SharedPreferencesUtils.getKey(getContext(), "DELETE_LOCAL_FILE")
                                .equals("DELETE_LOCAL_FILE"));
                Log.d("DownloadingFragment", "onTitleRight: 下载中的-->" + DownloadMultiSelectHelper.getInstance().getSelectedDownloadingItems());
                Log.d("DownloadingFragment", "onTitleRight: 已完成的-->" + DownloadMultiSelectHelper.getInstance().getSelectedDownloadedItems());
                Log.d("DownloadingFragment", "onTitleRight: " + deleteList.size());
                // This fragment is passed as the listener. Its onPlaylistMultiRemove handles a
                // removed list by updating the player, deleting library rows and deleting the
                // matching downloads.
                DataBaseManager.Instance(getContext()).removeMultiFromPlaylist(deleteList, DownloadingFragment.this);

                mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                mBatchSelectTitleView.setVisibility(View.GONE);
                isBatchDeleteSelect = false;
                DownloadMultiSelectHelper.getInstance().setCheckboxVisible(false);
                DownloadMultiSelectHelper.getInstance().clearAllSelections();
                libraryDownloadingAdapter.notifyDataSetChanged();
                libraryDownloadedAdapter.notifyDataSetChanged();

                // showNotDate runs again after removal, so a screen with nothing left shows the
                // empty-state panel.
                showNotDate();
                performActionAndNotify();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDeleteDialog.showDialog("Delete ");
    }


    /**
     * 删除文件的通用方法
     *
     * @param selectedPositions 选中的位置集合
     * @param dataList          数据列表
     * @param adapter           适配器
     * @param isDeleteFile      是否删除本地文件
     */
    private void deleteFiles(Set<Integer> selectedPositions, List<BaseMultiEntity> dataList,
                             BaseQuickAdapter adapter, boolean isDeleteFile) {
        // A null or empty selection returns at once and adds nothing to deleteList.
        if (selectedPositions == null || selectedPositions.isEmpty()) return;

        // 使用临时列表避免并发修改问题
        List<Integer> positionsToRemove = new ArrayList<>(selectedPositions);
        // 逆序排序确保删除时不影响前面的索引位置
        Collections.sort(positionsToRemove, Collections.reverseOrder());

        // Example: the selected positions {1, 4, 2} are copied and sorted to [4, 2, 1]. Removing 4
        // first leaves positions 2 and 1 pointing at the same items as before. Positions outside 0
        // to size-1 are skipped.
        for (int position : positionsToRemove) {
            if (position >= 0 && position < dataList.size()) {
                // 获取要删除的项
                LibraryFileItem item = (LibraryFileItem) dataList.get(position);
                Log.d("File Deletion", "正在删除文件: " + item.getFileName());
                // 加入待删除列表
                deleteList.add(item);

                // 删除本地文件
                if (item.getMedialocation() != 0 && isDeleteFile) {
                    deleteFileAsync(item);
                }
                // 从适配器数据中移除
                adapter.remove(position);
            }
        }
    }

    // 异步删除文件的方法
    private void deleteFileAsync(LibraryFileItem item) {
        // Each call creates its own single-thread executor. Calling shutdown right after submit
        // still lets the queued deletion run, and the thread ends once it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            if (FileUtils.exists(item.getFileAbsolutePath())) {
                // 删除文件的逻辑
                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
            }
        });
        executor.shutdown();
    }

    /**
     * 全选/取消全选
     * @param downloadingSize 下载中文件数量
     * @param downloadedSize  下载完成文件数量
     */
    private void toggleSelectAll(int downloadingSize, int downloadedSize) {
        // 判断是否已全选（需同时满足两个列表均全选）
        boolean isAllSelected = DownloadMultiSelectHelper.getInstance().getSelectedDownloadingItems().size() == downloadingSize
                && DownloadMultiSelectHelper.getInstance().getSelectedDownloadedItems().size() == downloadedSize;

        // Clears everything only when both lists are fully selected; otherwise selects all rows.
        // Example: sizes 2 and 3 with 2 and 3 selected clear all, while 2 and 1 selected select
        // all five.
        if (isAllSelected) {
            DownloadMultiSelectHelper.getInstance().clearAllSelections(); // 取消全选
        } else {
            DownloadMultiSelectHelper.getInstance().selectAllItems(downloadingSize, downloadedSize); // 全选
        }
    }

    /**
     * Every download callback below follows one pattern: on the main thread the adapter is updated
     * directly, otherwise the update is posted to the main looper, because RecyclerView adapters
     * must be changed on the UI thread.
     */
    @Override
    public void onDownloadBegin(int position, long fileSize, boolean showFileSize) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadBegin(position, fileSize, showFileSize));
        } else {
            libraryDownloadingAdapter.itemDownloadBegin(position, fileSize, showFileSize);
        }
    }

    @Override
    public void onDownloadUpdate(LibraryFileItem item) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadUpdate(item));
        } else {
            libraryDownloadingAdapter.itemDownloadUpdate(item);
        }
    }

    @Override
    public void onDownloading(int position, long downloadBytes, long speed, long percent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloading(position, downloadBytes, speed, percent));
        } else {
            libraryDownloadingAdapter.itemDownloading(position, downloadBytes, speed, percent);
        }
    }

    /**
     * New downloads are not inserted here; they appear the next time initData reads getDownloads
     * on resume.
     */
    @Override
    public void onDownloadAdd(LibraryFileItem libraryFileItem) {

    }

    @Override
    public void onBatchDownloadDelete(List<LibraryFileItem> list) {

    }

    @Override
    public void onBatchDownload(List<LibraryFileItem> list) {
        Log.d("下载的顺序", "onDownloadAdd: 5");
    }

    /**
     * The int argument is matched against getDbId in updateDeleteUI, not used as a list index.
     */
    @Override
    public void onDownloadDelete(int position) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateDeleteUI(position);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> updateDeleteUI(position));
        }
    }

    /**
     * Removes every in-progress entry whose database id matches, walking backward so a removal
     * does not shift the indices still to be visited. Afterwards the pause/resume bar follows the
     * manager's pause-all flag, or the whole section hides when nothing is left, and the counts
     * are refreshed.
     */
    private void updateDeleteUI(int position) {

        // 下载任务
        if (libraryDownloading.size() > 0) {
            for (int i = libraryDownloading.size() - 1; i >= 0; i--) {
                LibraryFileItem item = (LibraryFileItem) libraryDownloading.get(i);
                if (item.getDbId() == position) {
                    libraryDownloadingAdapter.remove(i);
                    libraryDownloading.remove(item);
                }
            }
        }
        if (libraryDownloading.size() > 0) {
            llDownloadSet.setVisibility(View.VISIBLE);
            llDownloading.setVisibility(View.VISIBLE);
            if (FileDownloadManager.getInstance(getContext()).isPauseAll()) {
                llDownloadResume.setVisibility(View.VISIBLE);
                llDownloadPause.setVisibility(View.GONE);
            } else {
                llDownloadResume.setVisibility(View.GONE);
                llDownloadPause.setVisibility(View.VISIBLE);
            }
        } else {
            llDownloadSet.setVisibility(View.GONE);
            llDownloading.setVisibility(View.GONE);
        }
        downloadNum();
    }


    /**
     * Puts a finished file at the top of the finished list unless the list already contains it,
     * reports row 0 as inserted, then refreshes the finished header and the counts. The same block
     * runs directly on the main thread or is posted to it.
     */
    @Override
    public void onMoveSuccess(LibraryFileItem libraryItem) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!libraryDownloaded.contains(libraryItem)) {
                libraryDownloaded.add(0, libraryItem);
            }
            libraryDownloadedAdapter.notifyItemInserted(0);

            if (libraryDownloaded.size() > 0) {
                tvDownloaded.setVisibility(View.VISIBLE);
            } else {
                tvDownloaded.setVisibility(View.GONE);
            }
            downloadNum();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!libraryDownloaded.contains(libraryItem)) {
                    libraryDownloaded.add(0, libraryItem);
                }
                libraryDownloadedAdapter.notifyItemInserted(0);

                if (libraryDownloaded.size() > 0) {
                    tvDownloaded.setVisibility(View.VISIBLE);
                } else {
                    tvDownloaded.setVisibility(View.GONE);
                }
                downloadNum();
            });
        }
    }

    @Override
    public void onDownloadSuccess(int position) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadSuccess(position));
        } else {
            libraryDownloadingAdapter.itemDownloadSuccess(position);
        }

    }

    @Override
    public void onDownloadFailed(int position, int errorNumCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadFailed(position, errorNumCode));
        } else {
            libraryDownloadingAdapter.itemDownloadFailed(position, errorNumCode);
        }
    }

    @Override
    public void onDownloadCancel(int position) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadCancel(position));
        } else {
            libraryDownloadingAdapter.itemDownloadCancel(position);
        }

    }

    @Override
    public void onWating(int position) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadWaiting(position));
        } else {
            libraryDownloadingAdapter.itemDownloadWaiting(position);
        }
    }

    /**
     * HTTP failures reach the adapter through the same itemDownloadFailed call as ordinary
     * failures, passing their error code unchanged.
     */
    @Override
    public void onDownloadHttpFailed(int position, int errorNumCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadFailed(position, errorNumCode));
        } else {
            libraryDownloadingAdapter.itemDownloadFailed(position, errorNumCode);
        }
    }

    @Override
    public void onGoon(int position) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadGoon(position));
        } else {
            libraryDownloadingAdapter.itemDownloadGoon(position);
        }
    }

    /**
     * This onPause(int) is the download-pause callback, an overload separate from the Fragment
     * lifecycle onPause() with no arguments.
     */
    @Override
    public void onPause(int position) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadPause(position));
        } else {
            libraryDownloadingAdapter.itemDownloadPause(position);
        }
    }

    @Override
    public void onConverting(int position, int schedule) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> libraryDownloadingAdapter.itemDownloadConverting(position, schedule));
        } else {
            libraryDownloadingAdapter.itemDownloadConverting(position, schedule);
        }
    }

    /**
     * Undoes the five registrations made in initFileDownloadManager. It also resets the selection
     * helper, which is a shared singleton, so the next view does not start with old checkboxes or
     * selections.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadMultiSelectHelper.getInstance().setCheckboxVisible(false);
        DownloadMultiSelectHelper.getInstance().clearAllSelections();
        FileDownloadManager.getInstance(getContext()).removeDownloadListener(this);
        FileDownloadManager.getInstance(getContext()).removeDownloadOperateListener(this);
        DataBaseManager.Instance(getContext()).removeLibraryListener(this);
        DataBaseManager.Instance(getContext()).removePlayListListener(this);
        SpeedUp.getInstance().removeSpeedUpListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here makes performActionAndNotify a no-op after detach.
        onBatchSelectOperationListener = null;
    }

    /**
     * Apart from renames, the library callbacks only log. Removals made elsewhere reach this
     * screen through initData on the next resume.
     */
    @Override
    public void onRemoveLibraryItem(int id) {
        Log.d("DownloadingFragment", "onRemoveLibraryItem: 执行了");
    }

    /**
     * Updates the name, modify date and relative path of the first finished item with a matching
     * id, then redraws the whole list even when no id matched. Nothing happens when the finished
     * list is empty.
     */
    @Override
    public void onRenameLibraryItem(int id, String displayName, String dbDate, String path, boolean thumbnailUpdated) {
        Log.d("DownloadingFragment", "onRemoveLibraryItem: 执行了");
        if (libraryDownloaded.size() > 0) {
            for (int i = 0; i < libraryDownloaded.size(); i++) {
                LibraryFileItem item = (LibraryFileItem) libraryDownloaded.get(i);
                if (item.getId() == id) {
                    item.setFileName(displayName);
                    item.setModifyDate(dbDate);
                    item.setRelativePath(path);
                    break;
                }
            }
            libraryDownloadedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        Log.d("DownloadingFragment", "onRemoveLibraryItem: 执行了");
    }

    @Override
    public void onRemoveAllDownloaded(int mediaType) {
        Log.d("DownloadingFragment", "onRemoveLibraryItem: 执行了");
    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> removeArray) {
        Log.d("DownloadingFragment", "onRemoveLibraryItem: 执行了");
    }

    /**
     * Builds a MusicItem from the playlist row and adds it to the player service with the play
     * flag. The same flag becomes the adapter's playing state and decides whether the title bar
     * shows the playing or stopped icon.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean play) {
        Log.d("DownloadingFragment", "onNewPlaylistItem: 执行了这里");
        Log.d("DownloadingFragment", "onNewPlaylistItem: 执行了这里" + play);
        MusicContent.MusicItem musicitem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl,
                item.mShowname, "", item.mDuration, item.getAbsolutePath(),
                item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation,
                item.mFormat, item.mState, item.mDate, item.mLive
        );
        mPlayerServicePlus.addMusic(musicitem, play);
        libraryDownloadedAdapter.setLoadItemIsMusicPlay(play);
        libraryDownloadedAdapter.notifyDataSetChanged();
        if (play) {
            mLibraryTitleSkinView.refreshPlayState_start();
        } else {
            mLibraryTitleSkinView.refreshPlayState_stop();
        }
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        Log.d("DownloadingFragment", "onNewPlaylistItem: 执行了这里");
    }

    @Override
    public void onRemovePlaylistItem(int id, boolean currentItemRemoved) {
        Log.d("DownloadingFragment", "onNewPlaylistItem: 执行了这里");
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> removeArray) {
        Log.d("DownloadingFragment", "onNewPlaylistItem: 执行了这里");
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> playList, int playIndex) {
        Log.d("DownloadingFragment", "onNewPlaylistItem: 执行了这里");
    }

    @Override
    public void onPlaylistMultiRemove(List removeArray) {

        // Once any removed location-1 item is the current music, playerRemoving stays true, so
        // later removeMusic calls in the same loop also receive true.
        boolean playerRemoving = false;
        for (int i = 0; i < removeArray.size(); i++) {
            // Entries that are not BaseMultiEntity are skipped. Every other entry is removed from
            // the library by its database id, narrowed to int, whatever its location.
            if (removeArray.get(i) instanceof BaseMultiEntity) {
                LibraryFileItem libraryItem = (LibraryFileItem) removeArray.get(i);
                if (libraryItem.getMedialocation() == 1) {
                    if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() ==
                            libraryItem.getId()) {
                        playerRemoving = true;
                    }
                    if (mPlayerServicePlus != null) {
                        mPlayerServicePlus.getPlayList().removeMusic(playerRemoving, libraryItem.getId(), true);
                    }
                }
                DataBaseManager.Instance(getContext()).removeFromLibrarylist((int) libraryItem.getDbId());
            }
        }

        // If the current track was removed and songs remain, playCurrent is called on the play
        // list. Then the manager deletes the matching downloads and the sections are refreshed.
        if (playerRemoving && mPlayerServicePlus.getPlayList().getPlayList().size() > 0) {
            mPlayerServicePlus.getPlayList().playCurrent();
        }
        if (FileDownloadManager.getInstance(getContext()) != null) {
            FileDownloadManager.getInstance(getContext()).deleteMultiDownloads(removeArray);
        }
        updateDownloadState();
    }


    /**
     * Each tick reruns setCountDownBeginText, so the banner follows SpeedUp's state; the remaining
     * milliseconds are not shown.
     */
    @Override
    public void onSpeedUpCountDown(long milliSecond) {
        setCountDownBeginText();
    }

    @Override
    public void onCountDownFinish() {
        setCountDownFinishText();
    }

    /**
     * While speed-up is active, the banner shows accelerating_now with both buttons hidden;
     * otherwise it shows the finished text.
     */
    private void setCountDownBeginText() {
        if (!SpeedUp.getInstance().isSpeedUp()) {
            setCountDownFinishText();
        } else {
            tvSpeedUpWord.setText(getResources().getString(R.string.accelerating_now));
            tvSpeedUpBtn.setVisibility(View.GONE);
            tvSpeedProBtn.setVisibility(View.GONE);
        }
    }

    /**
     * When SpeedUp cannot load speed ads, the pro button and accelerating_end are shown; otherwise
     * the speed-up button and speed_up_short.
     */
    private void setCountDownFinishText() {
        if (!SpeedUp.getInstance().canLoadSpeedAds()) {
            tvSpeedUpBtn.setVisibility(View.GONE);
            tvSpeedProBtn.setVisibility(View.VISIBLE);
            tvSpeedUpWord.setText(getResources().getString(R.string.accelerating_end));
        } else {
            tvSpeedUpBtn.setVisibility(View.VISIBLE);
            tvSpeedProBtn.setVisibility(View.GONE);
            tvSpeedUpWord.setText(getResources().getString(R.string.speed_up_short));
        }
    }

    /**
     * 点击更多操作栏位
     *
     * @param itemView
     * @param libraryItem
     * @param position
     */
    private void showPop(View itemView, LibraryFileItem libraryItem, int position) {
        // The menu depends on whether the path is an existing regular file and on the item's media
        // location (1, 2 or 5); a non-empty media source adds a view-source-link entry. Indices
        // shift with the entries added, so each listener's case numbers fit only its own menu. For
        // example, delete is case 5 for location 1 with a source and case 3 without one.
        boolean isFile = false;
        if (FileUtils.exists(libraryItem.getFileAbsolutePath()) && FileUtils.isFile(libraryItem.getFileAbsolutePath())) { // 文件存在
            isFile = true;
        }

        // A missing file gets only link and delete. Delete removes the database row and the list
        // row but no file. Event 10005 is sent as soon as the menu is shown, not when an entry is
        // chosen.
        if (!isFile) { // 文件不存在
            String mediaSource = libraryItem.getMediaSource();
            if (!TextUtils.isEmpty(mediaSource)) { // 文件不存在, 但是有路径，可以点击查看
                new CustomPopMenu(getContext(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        loadDiscoverUrl(libraryItem);
                                        break;
                                    case 1:
                                        DataBaseManager.Instance(getContext()).removeFromLibrary(libraryItem.getId(), true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();

            } else { // 文件不存在，没有路径
                new CustomPopMenu(getContext(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        DataBaseManager.Instance(getContext()).removeFromLibrary(libraryItem.getId(), true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();

            }
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }

        if (libraryItem.getMedialocation() == 1) {
            String mediaSource = libraryItem.getMediaSource();
            if (!TextUtils.isEmpty(mediaSource)) {
                new CustomPopMenu(getContext(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        // An empty duration blocks adding to a playlist and shows
                                        // the can_not_add toast instead.
                                        if (TextUtils.isEmpty(libraryItem.getDuration())) {
                                            CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                                        } else {
                                            showAddPlayList(libraryItem, position);
                                        }
                                        break;
                                    case 1:
                                        loadDiscoverUrl(libraryItem);
                                        break;
                                    case 2:
                                        new MediaInfoDialog(getActivity(), libraryItem, true).showDialog();
                                        break;
                                    case 3:
                                        new RenameMusicDialog(getActivity(), libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                        break;
                                    case 4:
                                        ShareUtils.shareFile(getActivity(), "file", "Share", "", libraryItem.getFileAbsolutePath());
                                        break;
                                    case 5:
                                        // The file is deleted on a separate thread while the
                                        // database row and the list row are removed at once on the
                                        // UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        // removeMusicFromLibrary also gets the source converted by
                                        // LibraryFileItem.getMediaSource(source, true), or an
                                        // empty string when the item has none.
                                        DataBaseManager.Instance(getActivity()).removeMusicFromLibrary(libraryItem.getId(), !TextUtils.isEmpty(libraryItem.getMediaSource()) ? LibraryFileItem.getMediaSource(libraryItem.getMediaSource(), true) : "", true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(getActivity(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        new MediaInfoDialog(getActivity(), libraryItem, true).showDialog();
                                        break;
                                    case 1:
                                        new RenameMusicDialog(getActivity(), libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(getActivity(), "file", "Share", "", libraryItem.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(getActivity()).removeMusicFromLibrary(libraryItem.getId(), !TextUtils.isEmpty(libraryItem.getMediaSource()) ? LibraryFileItem.getMediaSource(libraryItem.getMediaSource(), true) : "", true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();
            }
        }
        // Location-2 menus match the location-1 ones without add-to-playlist. They pass false to
        // MediaInfoDialog and delete through removeFromLibrary instead of removeMusicFromLibrary.
        if (libraryItem.getMedialocation() == 2) {
            String mediaSource = libraryItem.getMediaSource();
            if (!TextUtils.isEmpty(mediaSource)) {
                new CustomPopMenu(getActivity(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        loadDiscoverUrl(libraryItem);
                                        break;
                                    case 1:
                                        new MediaInfoDialog(getActivity(), libraryItem, false).showDialog();
                                        break;
                                    case 2:
                                        new RenameMusicDialog(getActivity(), libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                        break;
                                    case 3:
                                        ShareUtils.shareFile(getActivity(), "file", "Share", "", libraryItem.getFileAbsolutePath());
                                        break;
                                    case 4:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(getActivity()).removeFromLibrary(libraryItem.getId(), true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(getActivity(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        new MediaInfoDialog(getActivity(), libraryItem, false).showDialog();
                                        break;
                                    case 1:
                                        new RenameMusicDialog(getActivity(), libraryItem.getId(), true, libraryItem).showDialog(libraryItem.getFileName());
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(getActivity(), "file", "Share", "", libraryItem.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(getActivity()).removeFromLibrary(libraryItem.getId(), true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();
            }

        }
        // Location-5 items get only view-source-link (when a source exists) and delete, which
        // removes the file in the background along with the database and list rows.
        if (libraryItem.getMedialocation() == 5) {
            String mediaSource = libraryItem.getMediaSource();
            if (!TextUtils.isEmpty(mediaSource)) {
                new CustomPopMenu(getActivity(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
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
                                        DataBaseManager.Instance(getActivity()).removeFromLibrary(libraryItem.getId(), true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(getActivity(), itemView)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int pos, Object data) {
                                switch (pos) {
                                    case 0:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(libraryItem.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(getActivity()).removeFromLibrary(libraryItem.getId(), true);
                                        libraryDownloadedAdapter.remove(position);
                                        break;
                                }
                            }
                        }).show();
            }

        }

    }

    /**
     * Wraps the item in a MusicItem and opens the bottom playlist picker for it; init is called
     * before showDialog.
     */
    private void showAddPlayList(LibraryFileItem libraryItem, int position) {
        BottomPlayListDialogPlus bottomPlayListDialogPlus = new BottomPlayListDialogPlus(getActivity());
        bottomPlayListDialogPlus.init();
        bottomPlayListDialogPlus.showDialog(new MusicContent.MusicItem(libraryItem));
    }

    /**
     * Opens the item's media source in the discover screen; an empty source does nothing.
     */
    protected void loadDiscoverUrl(LibraryFileItem libraryItem) {
        String mediaSource = libraryItem.getMediaSource();
        if (!TextUtils.isEmpty(mediaSource)) {
            IntentHelper.toDiscover(getContext(), libraryItem.getMediaSource());
        }
    }

    /**
     * Takes the new track's file id, marks it current and sets the adapter's playing flag to true
     * without checking the player, then redraws all rows. The title bar is updated only while a
     * player exists and the fragment is added.
     */
    public void currentPlayMusicChanged(int fileid) {
        Log.d("DownloadingFragment", "currentPlayMusicChanged: " + fileid);
        if ((mPlayerServicePlus != null) && (isAdded())) {
            Log.d("DownloadingFragment", "currentPlayMusicChanged: " + mLibraryTitleSkinView.refreshPlayState());
            mLibraryTitleSkinView.refreshPlayState_start();
        }
        libraryDownloadedAdapter.setCurrentFileId(fileid);
        libraryDownloadedAdapter.setLoadItemIsMusicPlay(true);
        libraryDownloadedAdapter.notifyDataSetChanged();
    }
}
