/*
 * Lists the video items from the media library, plays them on tap, and offers a per-item menu for
 * source link, details, rename, share and delete. A long press starts a batch mode in which taps
 * toggle row selection, and the host's title views are swapped to a batch title bar whose actions
 * select all, clear, exit or delete. Each resume reloads libraryVideo from DataBaseManager, builds
 * a new adapter over that list and sets the title listener again. Rename events from the database
 * manager update rows in place. The host activity must implement OnBatchSelectOperationListener;
 * it is told when batch mode ends or a batch delete finishes.
 */
package com.belritra.okmusi.view.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.BatchSelectTitleView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.LibraryTitleSkinView;
import com.belritra.okmusi.dialog.ConfirmDeleteLibraryDialog;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.RenameMusicDialog;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.LibraryVideoAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Of the LibraryListener callbacks, only rename changes anything here; the others are empty.
 */
public class VideoFragment extends Fragment implements DataBaseManager.LibraryListener {
    /**
     * Cleared and refilled in place by initData, then passed to the adapter as its data list.
     */
    private List<LibraryFileItem> libraryVideo = new ArrayList<>();
    /**
     * Collects the items taken out during a batch delete so the database can remove them in one
     * call afterwards.
     */
    private List<LibraryFileItem> deleteVideoList = new ArrayList<>();
    private CustomTextSkinView tvVideoPlayTitle;
    private RecyclerView rvVideoList;
    private FrameLayout flNoData;
    public LibraryVideoAdapter libraryVideoAdapter;
    /**
     * While true, a row tap toggles selection instead of playing, and child-view clicks are
     * ignored.
     */
    public boolean isVideoBatchDeleteSelect = false;
    private PlayerServicePlus mPlayerServicePlus;
    private LibraryTitleSkinView mLibraryTitleSkinView;
    private BatchSelectTitleView mBatchSelectTitleView;
    /**
     * Set in onAttach and set back to null in onDetach.
     */
    private OnBatchSelectOperationListener onBatchSelectOperationListener;


    /**
     * The two title views belong to the host; this fragment only switches which one is visible.
     */
    public VideoFragment(LibraryTitleSkinView libraryTitleSkinView, BatchSelectTitleView batchSelectTitleView, PlayerServicePlus mPlayerServicePlus) {
        mLibraryTitleSkinView = libraryTitleSkinView;
        mBatchSelectTitleView = batchSelectTitleView;
        this.mPlayerServicePlus = mPlayerServicePlus;

    }


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initDataBaseManagerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data must load before the adapter is built, because the adapter is given libraryVideo;
        // doing this on every resume picks up changes made while the fragment was paused.
        initData();
        initAdapter();
        initListener();
    }

    private void initView(View view) {
        tvVideoPlayTitle = view.findViewById(R.id.tv_video_play_title);
        rvVideoList = view.findViewById(R.id.rv_video_list);
        flNoData = view.findViewById(R.id.fl_no_data);
    }

    private void initDataBaseManagerListener() {
        // Registered once per view creation to receive rename callbacks from the database manager,
        // and removed when the view goes.
        DataBaseManager.Instance(getContext()).addLibraryListener(this);
    }

    private void initData() {
        libraryVideo.clear();
        // The list is cleared first, so repeated resumes do not duplicate entries.
        ArrayList<DataBaseManager.LibraryItem> itemList = DataBaseManager.Instance(getContext()).getAllLibraryItems(2, true);
        for (int i = 0; i < itemList.size(); i++) {
            libraryVideo.add(new LibraryFileItem(itemList.get(i)));
        }
        showNotDate();

    }

    /**
     * An empty list shows the placeholder and hides the title; otherwise the title is the
     * tab_video string followed by the count, for example ending in " (3)" for three items.
     */
    private void showNotDate() {
        if (libraryVideo.size() == 0) {
            flNoData.setVisibility(View.VISIBLE);
            tvVideoPlayTitle.setVisibility(View.GONE);
        } else {
            flNoData.setVisibility(View.GONE);
            tvVideoPlayTitle.setVisibility(View.VISIBLE);
            String title = getString(R.string.tab_video) + " (" + libraryVideo.size() + ")";
            tvVideoPlayTitle.setText(title);
        }
    }

    private void initAdapter() {
        libraryVideoAdapter = new LibraryVideoAdapter(R.layout.layout_downloaded_item, libraryVideo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvVideoList.setLayoutManager(layoutManager);
        rvVideoList.setAdapter(libraryVideoAdapter);
        // In batch mode a tap toggles that row's selection and redraws only that row plus the
        // counter; otherwise the item is played.
        libraryVideoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = libraryVideoAdapter.getItem(position);
                if (isVideoBatchDeleteSelect) {
                    libraryVideoAdapter.addAndDeleteVideo(position);
                    libraryVideoAdapter.notifyItemChanged(position);
                    updateBatchUI();
                } else {
                    playVideo(item, false);
                }

            }
        });
        // Child clicks do nothing at all while batch mode is on.
        libraryVideoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (!isVideoBatchDeleteSelect) {
                    final LibraryFileItem item = libraryVideoAdapter.getItem(position);
                    switch (view.getId()) {
                        case R.id.iv_more:
                            showPopVideo(view, item, position);
                            break;
                        case R.id.iv_play:
                            // The event is sent before the existence check, so it goes out even
                            // when the file is gone.
                            EventBusManager.sendEvent(new EventBase<>(10005));
                            // A missing file only shows a toast; no playback is started.
                            if (!FileUtils.exists(item.getFileAbsolutePath())) {
                                CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                                return;
                            }
                            // This call passes no widget flag, unlike the one in playVideo.
                            IntentHelper.playVideoPath(VideoFragment.this.getActivity(), item.getFileAbsolutePath(), item.getFileName(), "", item.getId());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // A long press enters batch mode from any state and selects the pressed row. The whole
        // list is redrawn because every row's checkbox appears. Returning true consumes the press
        // so no click follows.
        libraryVideoAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                isVideoBatchDeleteSelect = true;
                mLibraryTitleSkinView.setVisibility(View.GONE);
                mBatchSelectTitleView.setVisibility(View.VISIBLE);
                libraryVideoAdapter.setCheckboxVisible(true);
                libraryVideoAdapter.addAndDeleteVideo(position);
                libraryVideoAdapter.notifyDataSetChanged();
                updateBatchUI();
                return true;
            }
        });
    }

    /**
     * isFromWidge is passed straight to IntentHelper; the only caller here passes false.
     */
    private void playVideo(LibraryFileItem item, boolean isFromWidge) {
        EventBusManager.sendEvent(new EventBase<>(10005));
        if (!FileUtils.exists(item.getFileAbsolutePath())) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
            // On a missing file the same event is sent a second time before returning.
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }

        IntentHelper.playVideoPath(getActivity(), item.getFileAbsolutePath(), item.getFileName(), "", item.getId(), isFromWidge);

    }


    /**
     * Text is singular only for exactly one, so 0 gives "0 item", 1 gives "1 item" and 2 gives "2
     * items". Delete is grey and disabled at zero and enabled otherwise. setAllSelect is true
     * whenever at least one row is selected, not only when all are.
     */
    private void updateBatchUI() {
        int selectedVideoHeight = libraryVideoAdapter.getSelectedVideoPositions().size();
        String selectNum = selectedVideoHeight > 1 ? selectedVideoHeight + " items" : selectedVideoHeight + " item";
        mBatchSelectTitleView.setSelectNumText(selectNum);
        mBatchSelectTitleView.setDeleteColor(getResources().getColor(selectedVideoHeight == 0 ? R.color.color_c5c5c5 : R.color.colorPrimary), selectedVideoHeight > 0);
        if (selectedVideoHeight == 0) {
            mBatchSelectTitleView.setAllSelect(false);
        } else {
            mBatchSelectTitleView.setAllSelect(true);
        }
    }


    /**
     * Runs on every resume and replaces the listener set on the previous resume.
     */
    private void initListener() {
        mBatchSelectTitleView.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override
            public void onTitleLeft() {
                // Hides checkboxes and clears the selection, but leaves isVideoBatchDeleteSelect
                // and the title views as they are.
                libraryVideoAdapter.setCheckboxVisible(false);
                libraryVideoAdapter.clearSelection();

            }

            @Override
            public void onTitleRight(int flag) {
                switch (flag) {
                    // Leaves batch mode completely, restores the normal title, and tells the host.
                    case 40:
                        isVideoBatchDeleteSelect = false;
                        mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                        mBatchSelectTitleView.setVisibility(View.GONE);
                        libraryVideoAdapter.setCheckboxVisible(false);
                        libraryVideoAdapter.clearSelection();
                        videoNotifyLibrary();
                        break;
                    // Clears the selection but stays in batch mode.
                    case 60:
                        libraryVideoAdapter.setCheckboxVisible(true);
                        libraryVideoAdapter.clearSelection();
                        updateBatchUI();
                        break;
                    case 50:
                        libraryVideoAdapter.setCheckboxVisible(true);
                        libraryVideoAdapter.selectAll();
                        updateBatchUI();
                        break;
                    // Nothing is removed here; the pending list is emptied and removal waits for
                    // the dialog's submit.
                    case 70:
                        deleteVideoList.clear();
                        showVideoDeleteDialog();
                        break;
                }

            }
        });
    }


    private void showVideoDeleteDialog() {
        ConfirmDeleteLibraryDialog dialog = new ConfirmDeleteLibraryDialog(getActivity());
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... value) {
                // deleteVideoFiles fills deleteVideoList, so it must run before the database batch
                // removal on the next line. Files on disk are deleted only when the stored
                // preference value equals "DELETE_LOCAL_FILE".
                deleteVideoFiles(libraryVideoAdapter.getSelectedVideoPositions(), libraryVideo, libraryVideoAdapter, SharedPreferencesUtils.getKey(getContext(), "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE"));
                DataBaseManager.Instance(getContext()).removeBatchFromLibrary(deleteVideoList);
                libraryVideoAdapter.setCheckboxVisible(false);
                // The old positions no longer match rows after removal, so the selection is
                // cleared.
                libraryVideoAdapter.clearSelection();
                mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                mBatchSelectTitleView.setVisibility(View.GONE);
                isVideoBatchDeleteSelect = false;
                mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                mBatchSelectTitleView.setVisibility(View.GONE);
                videoNotifyLibrary();
                // Refreshes the count or placeholder to match the shortened list.
                showNotDate();

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog("Delete ");
    }


    /**
     * For example, selections {1, 4, 2} in a five-item list are handled as 4, 2, 1. Each item in
     * range goes into deleteVideoList, is queued for file deletion when isDeleteFromLocal is set,
     * and is removed from the adapter.
     */
    private void deleteVideoFiles(Set<Integer> selectedVideos, List<LibraryFileItem> libraryVideo, BaseQuickAdapter adapter, boolean isDeleteFromLocal) {
        if (selectedVideos == null || selectedVideos.isEmpty()) return;

        // Remove from the highest position down so lower positions stay valid
        List<Integer> sortedPositions = new ArrayList<>(selectedVideos);
        Collections.sort(sortedPositions, Collections.reverseOrder());

        for (int position : sortedPositions) {
            // Positions that are negative or past the end are skipped instead of throwing.
            if (position >= 0 && position < libraryVideo.size()) {
                LibraryFileItem item = libraryVideo.get(position);
                Log.d("File Deletion", "\u6b63\u5728\u5220\u9664\u6587\u4ef6: " + item.getFileName());
                deleteVideoList.add(item);
                if (isDeleteFromLocal) {
                    deleteFileAsync(item);
                }

                adapter.remove(position);
            }
        }

    }

    /**
     * Each call makes its own single-thread executor; the existence check runs on that background
     * thread just before deletion.
     */
    private void deleteFileAsync(LibraryFileItem item) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            if (!FileUtils.exists(item.getFileAbsolutePath())) return;
            LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());

        });
        // shutdown does not cancel the submitted task; it lets that task finish and then ends the
        // executor's thread.
        executor.shutdown();
    }

    private void videoNotifyLibrary() {
        // Skipped when no host listener is set or the fragment is not attached; runOnUiThread runs
        // at once if called on the UI thread and otherwise posts the callback.
        if (onBatchSelectOperationListener != null && isAdded()) {
            getActivity().runOnUiThread(() -> onBatchSelectOperationListener.onBatchSelectOperationCompleted());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails with ClassCastException.
        if (context instanceof OnBatchSelectOperationListener) {
            onBatchSelectOperationListener = (OnBatchSelectOperationListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnFragmentEventListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataBaseManager.Instance(getContext()).removeLibraryListener(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // videoNotifyLibrary checks for null, so no callback reaches a detached host.
        onBatchSelectOperationListener = null;
    }


    /**
     * New items are not added here; they appear on the next resume through initData.
     */
    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {

    }

    @Override
    public void onRenameLibraryItem(int id, String fileName, String modifyDate, String relativePath, boolean isVideo) {
        // Before the first resume the list is empty, so this returns before touching the adapter,
        // which is only created in onResume.
        if (libraryVideo.size() > 0) {
            for (int i = 0; i < libraryVideo.size(); i++) {
                LibraryFileItem item = libraryVideo.get(i);
                // Only the first row with a matching id changes; isVideo is not consulted, and the
                // whole list is redrawn even when no id matches.
                if (item.getId() == id) {
                    item.setFileName(fileName);
                    item.setModifyDate(modifyDate);
                    item.setRelativePath(relativePath);
                    break;
                }
            }
            libraryVideoAdapter.notifyDataSetChanged();
        } else {
            return;
        }
    }

    /**
     * Removals reported here are not reflected until the next resume reloads the list.
     */
    @Override
    public void onRemoveLibraryItem(int id) {

    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> libraryFileItemList) {

    }

    @Override
    public void onRemoveAllDownloaded(int mediaType) {

    }

    /**
     * The menu depends on whether the path is an existing regular file and whether a media source
     * is set. For an existing file, a menu appears only when getMedialocation returns 2; otherwise
     * nothing is shown. The switch cases are menu indexes, so adding or removing a menu entry
     * shifts every case after it.
     */
    private void showPopVideo(View view, final LibraryFileItem item, final int itemPosition) {
        if (FileUtils.exists(item.getFileAbsolutePath()) && FileUtils.isFile(item.getFileAbsolutePath())) {
            if (item.getMedialocation() == 2) {
                if (!TextUtils.isEmpty(item.getMediaSource())) {
                    new CustomPopMenu(getContext(), view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object obj) {
                                    // Case numbers follow the order of the addItem calls above:
                                    // link, details, rename, share, delete.
                                    switch (position) {
                                        case 0:
                                            loadDiscoverUrl(item);
                                            break;
                                        case 1:
                                            new MediaInfoDialog(getActivity(), item, false).showDialog();
                                            break;
                                        case 2:
                                            new RenameMusicDialog(getActivity(), item.getId(), true, item).showDialog(item.getFileName());
                                            break;
                                        case 3:
                                            ShareUtils.shareFile(getActivity(), "file", "Share", "", item.getFileAbsolutePath());
                                            break;
                                        case 4:
                                            // Delete asks for no confirmation. File removal runs
                                            // on a new thread, while the database entry and the
                                            // adapter row at the position captured when the menu
                                            // opened are removed at once.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(getContext()).removeFromLibrary(item.getId(), true);
                                            libraryVideoAdapter.remove(itemPosition);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    new CustomPopMenu(getContext(), view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object obj) {
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(getActivity(), item, false).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(getActivity(), item.getId(), true, item).showDialog(item.getFileName());
                                            break;
                                        case 2:
                                            ShareUtils.shareFile(getActivity(), "file", "Share", "", item.getFileAbsolutePath());
                                            break;
                                        case 3:
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(getContext()).removeFromLibrary(item.getId(), true);
                                            libraryVideoAdapter.remove(itemPosition);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
            }
            // This return skips the event sent at the end, so only the missing-file branches reach
            // it.
            return;
        } else {
            // The file is missing, so delete only removes the database entry and the list row,
            // without touching disk.
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(getContext(), view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object obj) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        DataBaseManager.Instance(getContext()).removeFromLibrary(item.getId(), true);
                                        libraryVideoAdapter.remove(itemPosition);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            } else {
                new CustomPopMenu(getContext(), view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object obj) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.Instance(getContext()).removeFromLibrary(item.getId(), true);
                                        libraryVideoAdapter.remove(itemPosition);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        }
        // Sent right after the menu is shown, before any choice is made.
        EventBusManager.sendEvent(new EventBase<>(10005));
    }

    /**
     * Does nothing when the media source is empty.
     */
    protected void loadDiscoverUrl(LibraryFileItem item) {
        if (!TextUtils.isEmpty(item.getMediaSource())) {
            IntentHelper.toDiscover(getContext(), item.getMediaSource());
        }
    }
}
