/*
 * Lists the library's music items in a RecyclerView and lets the user play one, play all, open a
 * per-item menu, or select several rows and delete them. When the view is created the fragment
 * registers with the DataBaseManager singleton as both library and playlist listener, and every
 * onResume reloads the list from the database and builds a new adapter and new click handlers.
 * Play requests go out through DataBaseManager.addToPlaylist or playAllLibraryMusic. The answers
 * arrive in onNewPlaylistItem and onPlayAll, which pass the items on to PlayerServicePlus and
 * MusicPlayerList. Batch state is kept in isMusicBatchDeleteSelect and the adapter's selected
 * positions, and it swaps the host's library title view for the batch title view.
 */
package com.belritra.okmusi.view.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.ConfirmDeleteLibraryDialog;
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
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.LibraryMusicAdapter;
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
 * Of the DataBaseManager callbacks only rename and the playlist ones do any work; the other
 * library callbacks are empty, and onNextPlaylistItem and onMultiPlaylist only log.
 */
public class MusicFragment extends Fragment implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener {

    private CustomTextSkinView tvLibPlayAllMusic;
    private RecyclerView rvMusicList;
    private FrameLayout flNoData;

    /**
     * Backing list handed to each new LibraryMusicAdapter in initAdapter. initData clears and
     * refills it in place rather than replacing it, and deleteMusicFiles and showNotDate read its
     * contents and size.
     */
    private List<LibraryFileItem> libraryMusic = new ArrayList<>();
    public LibraryMusicAdapter libraryMusicAdapter;
    /**
     * Items removed by the latest batch delete, filled by deleteMusicFiles and then passed to
     * removeMultiFromPlaylist. Case 70 of the batch title clears it before the confirm dialog
     * opens, so it holds only the current delete.
     */
    private List<BaseMultiEntity> deleteMusicList = new ArrayList<>();
    /**
     * True while batch selection is on. A long press sets it; case 40 of the batch title and a
     * confirmed delete clear it. While it is true, row taps toggle selection, the row buttons are
     * ignored and play-all is blocked.
     */
    public boolean isMusicBatchDeleteSelect = false;
    /**
     * Blocks repeated playAll calls until onPlayAll answers and resets it to false.
     */
    private boolean isPlayAll = false;

    private LibraryTitleSkinView mLibraryTitleSkinView;
    private BatchSelectTitleView mBatchSelectTitleView;
    private OnBatchSelectOperationListener onBatchSelectOperationListener;
    private PlayerServicePlus mPlayerServicePlus;

    /**
     * The host supplies both title views and the player service. The fragment switches the titles'
     * visibility itself, and several play paths return early when the service is null.
     */
    public MusicFragment(LibraryTitleSkinView mLibraryTitleSkinView, BatchSelectTitleView mBatchSelectTitleView, PlayerServicePlus mPlayerServicePlus) {
        this.mLibraryTitleSkinView = mLibraryTitleSkinView;
        this.mBatchSelectTitleView = mBatchSelectTitleView;
        this.mPlayerServicePlus = mPlayerServicePlus;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnBatchSelectOperationListener, otherwise attaching
        // fails with ClassCastException. musicNotifyLibrary reports to this listener, and onDetach
        // sets it back to null.
        if (context instanceof OnBatchSelectOperationListener) {
            onBatchSelectOperationListener = (OnBatchSelectOperationListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragment = inflater.inflate(R.layout.fragment_music, container, false);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners registered here are removed again in onDestroyView, so DataBaseManager
        // callbacks only reach this fragment while its view exists.
        initView(view);
        initDataBaseManagerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, in a fixed order. initData refills libraryMusic, then initAdapter
        // builds a new adapter over it, which drops the old adapter's selection and current-row
        // state. initListener rebinds the title and play-all handlers to that adapter, and
        // initCurrentPlay must come last because it writes the playing marker into the new
        // adapter.
        initData();
        initAdapter();
        initListener();
        initCurrentPlay();
    }

    private void initView(View view) {
        tvLibPlayAllMusic = view.findViewById(R.id.tv_lib_play_all_music);
        rvMusicList = view.findViewById(R.id.rv_music_list);
        flNoData = view.findViewById(R.id.fl_no_data);
    }

    private void initDataBaseManagerListener() {
        DataBaseManager.Instance(getContext()).addLibraryListener(this);
        DataBaseManager.Instance(getContext()).addPlayListListener(this);
    }

    private void initAdapter() {
        // A new adapter over the same list is created on each resume; the row listeners below are
        // bound to it every time.
        libraryMusicAdapter = new LibraryMusicAdapter(R.layout.layout_library_music_item, libraryMusic);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvMusicList.setLayoutManager(manager);
        rvMusicList.setAdapter(libraryMusicAdapter);

        libraryMusicAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Enters batch mode: swaps the titles, shows checkboxes, and toggles the pressed
                // row's selection. It then redraws all rows so that every checkbox appears, not
                // just the pressed one. Returning true consumes the long press so no normal click
                // follows.
                isMusicBatchDeleteSelect = true;
                mLibraryTitleSkinView.setVisibility(View.GONE);
                mBatchSelectTitleView.setVisibility(View.VISIBLE);

                libraryMusicAdapter.setCheckboxVisible(true);
                libraryMusicAdapter.addAndDelete(position);
                libraryMusicAdapter.notifyDataSetChanged();
                updateBatchUI();
                return true;
            }
        });

        libraryMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In batch mode a tap only toggles that row's selection and redraws just that row.
                if (isMusicBatchDeleteSelect) {
                    libraryMusicAdapter.addAndDelete(position);
                    libraryMusicAdapter.notifyItemChanged(position);
                    updateBatchUI();
                } else {
                    LibraryFileItem libraryFileItem = (LibraryFileItem) libraryMusicAdapter.getItem(position);
                    // A file no longer on disk is not played; a toast is shown and event 10005 is
                    // broadcast through EventBusManager.
                    if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
                        CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                        EventBusManager.sendEvent(new EventBase<>(10005));
                    } else {
                        // Only items whose media location is 1 react to a tap; for others nothing
                        // happens.
                        if (libraryFileItem.getMedialocation() == 1) {
                            if (mPlayerServicePlus == null) {
                                return;
                            }
                            // While the player's list is not yet initialised, the row is marked
                            // current and added to the playlist with true as the third argument.
                            // The result comes back through onNewPlaylistItem on this fragment.
                            if (!mPlayerServicePlus.getPlayList().hasInit()){
                                libraryMusicAdapter.setCurrentFileId(libraryFileItem.getId());
                                DataBaseManager.Instance(getContext()).addToPlaylist(libraryFileItem.getId(), 1, true, MusicFragment.this);
                                libraryMusicAdapter.notifyItemChanged(position);
                            } else {
                                // Tapping the row already marked current opens the player screen
                                // instead of adding the item again.
                                if (libraryMusicAdapter.getCurrentFileId() == libraryFileItem.getId()) {
                                    IntentHelper.showMusicPlayer(getActivity());
                                } else {
                                    libraryMusicAdapter.setCurrentFileId(libraryFileItem.getId());
                                    DataBaseManager.Instance(getContext()).addToPlaylist(libraryFileItem.getId(), 1, true, MusicFragment.this);
                                }
                            }
                        }
                    }
                }
            }
        });
        libraryMusicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's play and more buttons do nothing during batch selection.
                if (isMusicBatchDeleteSelect) return;
                LibraryFileItem libraryFileItem = (LibraryFileItem) libraryMusicAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_play:
                        playSingle(libraryFileItem, true, position);
                        break;
                    case R.id.iv_more:
                        showMusicPop(view, libraryFileItem, position);
                        break;
                }
            }
        });
    }

    /**
     * Handler for the row's play button. If the item is what MusicPlayerList is playing now, it
     * toggles pause or restart in place and updates the row and the title. For any other item it
     * marks the row current and asks DataBaseManager to add it, passing callBackPlay through.
     */
    private void playSingle(LibraryFileItem libraryFileItem, boolean callBackPlay, int position) {
        if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
            EventBusManager.sendEvent(new EventBase<>(10005));
        } else {
            if (mPlayerServicePlus == null) {
                return;
            }
            if (!mPlayerServicePlus.getPlayList().hasInit()) {
                libraryMusicAdapter.setCurrentFileId(libraryFileItem.getId());
                DataBaseManager.Instance(getContext()).addToPlaylist(libraryFileItem.getId(), 1, callBackPlay, this);
                libraryMusicAdapter.notifyItemChanged(position);
            } else {
                // The current track is checked in MusicPlayerList, not in the adapter's current
                // id, so the toggle follows the player's real state.
                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == libraryFileItem.getId()) {
                    // Holds the state after the toggle: false once paused, true once restarted.
                    // The adapter and the title are both updated to match it.
                    boolean isPlay = false;
                    if (mPlayerServicePlus.isPlaying()) {
                        mPlayerServicePlus.pause();
                        isPlay = false;
                        libraryMusicAdapter.setLoadItemIsMusicPlay(isPlay);
                        mLibraryTitleSkinView.refreshPlayState_stop();
                    } else {
                        mPlayerServicePlus.restart();
                        isPlay = true;
                        libraryMusicAdapter.setLoadItemIsMusicPlay(isPlay);
                        mLibraryTitleSkinView.refreshPlayState_start();
                    }
                    libraryMusicAdapter.notifyItemChanged(position);
                } else {
                    libraryMusicAdapter.setCurrentFileId(libraryFileItem.getId());
                    DataBaseManager.Instance(getContext()).addToPlaylist(libraryFileItem.getId(), 1, callBackPlay, this);
                }
            }
        }
    }

    /**
     * Clears the service's playlist and its notification first, so the whole library replaces the
     * queue instead of joining it. The flag ignores further calls until onPlayAll resets it.
     */
    public void playAll() {
        if (!isPlayAll) {
            isPlayAll = true;

            mPlayerServicePlus.clearPlaylist();
            mPlayerServicePlus.cancelNotification();//删除信息框
            DataBaseManager.Instance(getContext()).playAllLibraryMusic(libraryMusic, 1, MusicFragment.this);

        }
    }

    private void updateBatchUI() {
        // The text is singular unless more than one row is selected: 1 gives "1 item", 3 gives "3
        // items", and 0 gives "0 item".
        int selectedItemCount = libraryMusicAdapter.getSelectedMusicPositions().size();
        String selectNum = "";
        if (selectedItemCount > 1) {
            selectNum = selectedItemCount + " items";
        } else {
            selectNum = selectedItemCount + " item";
        }
        mBatchSelectTitleView.setSelectNumText(selectNum);
        // With nothing selected the delete action turns grey and selectedItemCount > 0 is passed
        // as false; with one or more selected it takes the primary color and true.
        mBatchSelectTitleView.setDeleteColor(getResources().getColor(selectedItemCount == 0 ? R.color.color_c5c5c5 : R.color.colorPrimary), selectedItemCount > 0);

        // setAllSelect gets true as soon as any row is selected, and false only when none is.
        if (libraryMusicAdapter.getSelectedMusicPositions().size() == 0) {
            mBatchSelectTitleView.setAllSelect(false);
        } else {
            mBatchSelectTitleView.setAllSelect(true);
        }
    }

    /**
     * Clears the list before loading so that repeated resumes don't add the same rows again. Each
     * row comes from getAllLibraryItems(1, true) and is wrapped in a LibraryFileItem, then the
     * empty view is updated.
     */
    private void initData() {
        libraryMusic.clear();
        ArrayList<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).getAllLibraryItems(1, true);
        for (int i = 0; i < libraryItems.size(); i++) {
            libraryMusic.add(new LibraryFileItem(libraryItems.get(i)));
        }
        showNotDate();
    }

    /**
     * With no rows the placeholder is shown and the play-all button is hidden. Otherwise the
     * button shows the count, for example the play_all string followed by " (12)" for 12 rows.
     */
    private void showNotDate() {
        if (libraryMusic.size() == 0) {
            flNoData.setVisibility(View.VISIBLE);
            tvLibPlayAllMusic.setVisibility(View.GONE);
        } else {
            flNoData.setVisibility(View.GONE);
            tvLibPlayAllMusic.setVisibility(View.VISIBLE);
            tvLibPlayAllMusic.setText(getString(R.string.play_all) + " (" + libraryMusic.size() + ")");
        }
    }

    private void initListener() {
        mBatchSelectTitleView.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override
            public void onTitleLeft() {
                libraryMusicAdapter.setCheckboxVisible(false);
                libraryMusicAdapter.clearSelection();
            }

            @Override
            public void onTitleRight(int right_type) {
                switch (right_type) {
                    // Leaves batch mode: brings back the library title, hides checkboxes, clears
                    // selection and tells the host the batch operation is over.
                    case 40:
                        isMusicBatchDeleteSelect = false;
                        mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                        mBatchSelectTitleView.setVisibility(View.GONE);
                        libraryMusicAdapter.setCheckboxVisible(false);
                        libraryMusicAdapter.clearSelection();
                        musicNotifyLibrary();
                        break;
                    // Selects every row and refreshes the count and delete state.
                    case 50:
                        libraryMusicAdapter.setCheckboxVisible(true);
                        libraryMusicAdapter.selectAll();
                        updateBatchUI();
                        break;
                    // Clears all selection but keeps the checkboxes visible, since batch mode is
                    // still on.
                    case 60:
                        libraryMusicAdapter.setCheckboxVisible(true);
                        libraryMusicAdapter.clearSelection();
                        updateBatchUI();
                        break;
                    // Starts a batch delete after emptying the previous run's list, so only this
                    // run's items reach removeMultiFromPlaylist.
                    case 70:
                        deleteMusicList.clear();
                        showDeleteMusicDialog();
                        break;
                }
            }
        });

        tvLibPlayAllMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeat taps, as judged by DoubleClickUtils, and taps during batch
                // selection are ignored.
                if (DoubleClickUtils.isFastClick_800() || isMusicBatchDeleteSelect) return;
                playAll();
            }
        });
    }


    private void showDeleteMusicDialog() {
        ConfirmDeleteLibraryDialog confirmDeleteLibraryDialog = new ConfirmDeleteLibraryDialog(getActivity());
        confirmDeleteLibraryDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {

                // deleteMusicFiles must run before removeMultiFromPlaylist because it is what
                // fills deleteMusicList. Files on disk are removed only when the stored
                // DELETE_LOCAL_FILE preference equals that same string; otherwise only the rows
                // and playlist entries go.
                deleteMusicFiles(libraryMusicAdapter.getSelectedMusicPositions(),
                        libraryMusic, libraryMusicAdapter,SharedPreferencesUtils.getKey(getContext(), "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE"));
                DataBaseManager.Instance(getContext()).removeMultiFromPlaylist(deleteMusicList, MusicFragment.this);

                mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                mBatchSelectTitleView.setVisibility(View.GONE);
                isMusicBatchDeleteSelect = false;
                mLibraryTitleSkinView.setVisibility(View.VISIBLE);
                mBatchSelectTitleView.setVisibility(View.GONE);
                // After a delete the fragment returns to normal mode, tells the host, and rechecks
                // whether the list is now empty.
                musicNotifyLibrary();
                showNotDate();

            }

            @Override
            public void onCancel() {

            }
        });
        confirmDeleteLibraryDialog.showDialog("Delete ");
    }


    /**
     * Removes the selected rows from the highest position to the lowest so that earlier removals
     * don't shift later ones. For example, the selection {1, 4, 2} is removed as 4, 2, 1; removing
     * 1 first would move the old rows 2 and 4 to 1 and 3. A null or empty set does nothing, and
     * positions outside the list are skipped.
     */
    private void deleteMusicFiles(Set<Integer> positions, List<LibraryFileItem> data,BaseQuickAdapter adapter , boolean isLocalFile) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        List<Integer> sortedPositions = new ArrayList<>(positions);
        Collections.sort(sortedPositions, Collections.reverseOrder());

        // 从后向前删除文件
        for (int position : sortedPositions) {
            // 检查位置是否有效
            if (position < 0 || position >= data.size()) {
                continue;
            }

            LibraryFileItem fileItem = data.get(position);
            String fileName = fileItem.getFileName();
            Log.d("File Deletion", "正在删除文件: " + fileName);
            // Each item is recorded before its row is removed, so the later playlist removal can
            // still reach it.
            deleteMusicList.add(fileItem);
            if (isLocalFile){
                // The file is deleted in the background only when isLocalFile is true; the row is
                // removed either way.
                deleteFileAsync(fileItem);
            }
            adapter.remove(position);
        }

    }

    /**
     * Deletes one file on its own single-thread executor. shutdown() right after submit still lets
     * the queued task finish and then lets the thread end. The existence check runs on the worker
     * thread, just before the delete.
     */
    private void deleteFileAsync(LibraryFileItem fileItem) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            if (FileUtils.exists(fileItem.getFileAbsolutePath())) {
                LinkMobileUtil.get().deletefile(fileItem.getFileAbsolutePath());
            }
        });
        executor.shutdown();
    }

    /**
     * 通知宿主批量处理操作完成
     */
    public void musicNotifyLibrary() {
        // Runs the host callback on the UI thread, and only while the fragment is added and a
        // listener is set.
        if (onBatchSelectOperationListener != null && isAdded())
            getActivity().runOnUiThread(() -> onBatchSelectOperationListener.onBatchSelectOperationCompleted());
    }

    /**
     * Marks the row of the service's current track after the adapter is rebuilt. A file id of -1
     * is skipped. If several rows carry the id, the loop keeps the last one. The play flag and the
     * redraw are applied only when the id is found in the list.
     */
    private void initCurrentPlay() {
        if (mPlayerServicePlus == null) return;
        if (libraryMusic.size() > 0 && mPlayerServicePlus.getPlayList() != null) {
            if (mPlayerServicePlus.getPlayList().getCurrentMusic() != null && mPlayerServicePlus.getPlayList().getCurrentMusic().getFileId() != -1) {
                libraryMusicAdapter.setCurrentFileId(mPlayerServicePlus.getPlayList().getCurrentMusic().getFileId());
                int pos = -1;
                for (int i = 0; i < libraryMusic.size(); i++) {
                    if (libraryMusic.get(i).getId() == mPlayerServicePlus.getPlayList().getCurrentMusic().getFileId()){
                        pos = i;
                    }
                }
                if (pos!=-1){
                    libraryMusicAdapter.setLoadItemIsMusicPlay(mPlayerServicePlus.isPlaying());
                    libraryMusicAdapter.notifyItemChanged(pos);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both registrations made in initDataBaseManagerListener.
        DataBaseManager.Instance(getContext()).removeLibraryListener(this);
        DataBaseManager.Instance(getContext()).removePlayListListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onBatchSelectOperationListener = null;
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
    }

    @Override
    public void onRemoveLibraryItem(int id) {
    }

    @Override
    public void onRemoveAllDownloaded(int locationFilter) {
    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> deleteInfo) {
    }

    /**
     * Updates the name, modify date and relative path of the first row with this id. isMusic is
     * not read. All rows are redrawn whenever the list is not empty, even if no id matched.
     */
    @Override
    public void onRenameLibraryItem(int id, String showName, String modifyDate, String relativePath, boolean isMusic) {
        if (libraryMusic.size() > 0) {
            for (int i = 0; i < libraryMusic.size(); i++) {
                LibraryFileItem item = libraryMusic.get(i);
                if (item.getId() == id) {
                    item.setFileName(showName);
                    item.setModifyDate(modifyDate);
                    item.setRelativePath(relativePath);
                    break;
                }
            }
            libraryMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean isClick) {
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里");
        Log.d("MusicFragment", "onNewPlaylistItem: " + isClick);
        MusicContent.MusicItem addItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "",
                item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate,item.mLive);
        mPlayerServicePlus.addMusic(addItem,isClick);

        libraryMusicAdapter.setCurrentFileId(item.mFileId);
        libraryMusicAdapter.setLoadItemIsMusicPlay(isClick);
        libraryMusicAdapter.notifyDataSetChanged();
        if (isClick)
            mLibraryTitleSkinView.refreshPlayState_start();
        else
            mLibraryTitleSkinView.refreshPlayState_stop();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里");
    }

    @Override
    public void onRemovePlaylistItem(int playlistId, boolean isSingle) {
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里");
        // Posted to the main looper, so the service and adapter changes run on the UI thread
        // whichever thread DataBaseManager calls from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerServicePlus == null) return;
                //从列表中删除当前要删除的音频
                mPlayerServicePlus.getPlayList().removeMusic(playlistId, isSingle, MusicPlayerList.getPlayer().isPlaying());

                // For a single removal the row marker is cleared only when the adapter's current
                // id equals playlistId. A multi removal always redraws all rows.
                if (isSingle) {
                    if (libraryMusicAdapter.getCurrentFileId() == playlistId) {
                        libraryMusicAdapter.setCurrentFileId(-1);
                        libraryMusicAdapter.notifyDataSetChanged();
                    }
                } else {
                    libraryMusicAdapter.notifyDataSetChanged();
                }
                // Once the service's list is empty, its notification is removed.
                int size = mPlayerServicePlus.getPlayList().getPlayList().size();
                if (size <=0){
                    mPlayerServicePlus.cancelNotification();//删除信息框
                }
            }
        });
    }

    //播放全部
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里");
        Log.d("MusicFragment", "onNewPlaylistItem: " + list.size());
        // Converts each playlist row to a MusicItem and replaces MusicPlayerList's list with the
        // result.
        List<MusicContent.MusicItem> playlist = new ArrayList<>();
        for (DataBaseManager.PlaylistItem item : list) {
            playlist.add(new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "",
                    item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate));
        }
        MusicPlayerList.getPlayer().setPlayList(playlist);
        // With at least one item, the first item's file id is played and the player screen opened,
        // both on the main thread. isPlayAll is reset even for an empty list, so play-all works
        // again either way.
        if (playlist.size() > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId()); // 先播放第一首
                    IntentHelper.showMusicPlayer(getActivity()); // 然后显示
                }
            });
        }
        isPlayAll = false;
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> list, int type) {
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里" + type);
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里" + list.size());
    }

    @Override
    public void onPlaylistMultiRemove(List list) {
        Log.d("MusicFragment", "onNewPlaylistItem: 执行了这里" + list.size());
        //移除所有的音乐项
        boolean isMusicBool = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof LibraryFileItem) {
                LibraryFileItem libraryFileItem = (LibraryFileItem) list.get(i);
                //判断当前音乐文件是否是正在播放的
                if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == libraryFileItem.getId()) {
                    isMusicBool = true;
                }
                //如果是PlayerServicePlus 为空 则不执行后面
                if (mPlayerServicePlus != null)
                    mPlayerServicePlus.getPlayList().removeMusic(isMusicBool, libraryFileItem.getId(), true);
                DataBaseManager.Instance(getContext()).removeFromLibrarylist((int) libraryFileItem.getDbId());
            }
        }
        //删除了正在播放的项时，播放列表中的当前项
        if (isMusicBool && mPlayerServicePlus.getPlayList().getPlayList().size() > 0) {
            mPlayerServicePlus.getPlayList().playCurrent();
        }
    }

    /**
     * Chooses one of four menus. If the path exists and is a file, an item with media location 1
     * gets six entries when it has a media source and four when it doesn't; other locations get no
     * menu. If the file is missing, the menu offers the source link and delete, or delete alone,
     * and event 10005 is sent. Each listener's positions index the entries in the order they were
     * added.
     */
    private void showMusicPop(View view, LibraryFileItem libraryFileItem, int itemPos) {
        if (FileUtils.exists(libraryFileItem.getFileAbsolutePath()) && FileUtils.isFile(libraryFileItem.getFileAbsolutePath())) {
            if (libraryFileItem.getMedialocation() == 1) {
                if (!TextUtils.isEmpty(libraryFileItem.getMediaSource())) {
                    new CustomPopMenu(getContext(), view)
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
                                            // An item with an empty duration can't be added to a
                                            // playlist; a toast is shown and the menu action stops
                                            // there.
                                            if (TextUtils.isEmpty(libraryFileItem.getDuration())) {
                                                CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                                                return;
                                            }
                                            showAddPlayList(libraryFileItem, itemPos);
                                            break;
                                        case 1:
                                            loadDiscoverUrl(libraryFileItem);
                                            break;
                                        case 2:
                                            new MediaInfoDialog(getActivity(), libraryFileItem, true).showDialog();
                                            break;
                                        case 3:
                                            new RenameMusicDialog(getActivity(), libraryFileItem.getId(), true, libraryFileItem).showDialog(libraryFileItem.getFileName());
                                            break;
                                        case 4:
                                            ShareUtils.shareFile(getActivity(), "file", "Share", "", libraryFileItem.getFileAbsolutePath());
                                            break;
                                        case 5:
                                            // Delete runs the file removal on a new thread, while
                                            // the database entry and the row are removed at once
                                            // on the UI thread. The media source argument is ""
                                            // when absent, else
                                            // LibraryFileItem.getMediaSource(source, true).
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryFileItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(getActivity()).removeMusicFromLibrary(libraryFileItem.getId(), TextUtils.isEmpty(libraryFileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(libraryFileItem.getMediaSource(), true), true);
                                            libraryMusicAdapter.remove(itemPos);
                                            break;
                                    }
                                }
                            })
                            .show();
                } else {
                    new CustomPopMenu(getActivity(), view)
                            .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                            .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                            .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                            .setListener(new BasePoppuWindow.PopItemListener() {
                                @Override
                                public void onPopItemSelect(int position, Object data) {
                                    switch (position) {
                                        case 0:
                                            new MediaInfoDialog(getActivity(), libraryFileItem, true).showDialog();
                                            break;
                                        case 1:
                                            new RenameMusicDialog(getActivity(), libraryFileItem.getId(), true, libraryFileItem).showDialog(libraryFileItem.getFileName());
                                            break;
                                        case 2:
                                            //分享
                                            ShareUtils.shareFile(getActivity(), "file", "Share", "", libraryFileItem.getFileAbsolutePath());
                                            break;
                                        case 3:
                                            // Same delete sequence as in the six-entry menu: file
                                            // on a new thread, then the database entry and the
                                            // row.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LinkMobileUtil.get().deletefile(libraryFileItem.getFileAbsolutePath());
                                                }
                                            }).start();
                                            DataBaseManager.Instance(getActivity()).removeMusicFromLibrary(libraryFileItem.getId(), TextUtils.isEmpty(libraryFileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(libraryFileItem.getMediaSource(), true), true);
                                            libraryMusicAdapter.remove(itemPos);
                                            break;
                                    }
                                }
                            })
                            .show();

                }
            }

        } else {
            if (!TextUtils.isEmpty(libraryFileItem.getMediaSource())) {
                new CustomPopMenu(getContext(), view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(libraryFileItem);
                                        break;
                                    case 1:
                                        // The file is already gone, so only the library entry and
                                        // the row are removed.
                                        DataBaseManager.Instance(getContext()).removeMusicFromLibrary(libraryFileItem.getId(), TextUtils.isEmpty(libraryFileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(libraryFileItem.getMediaSource(), true), true);
                                        libraryMusicAdapter.remove(itemPos);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                new CustomPopMenu(getContext(), view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.Instance(getContext()).removeMusicFromLibrary(libraryFileItem.getId(), TextUtils.isEmpty(libraryFileItem.getMediaSource()) ? "" : LibraryFileItem.getMediaSource(libraryFileItem.getMediaSource(), true), true);
                                        libraryMusicAdapter.remove(itemPos);
                                        break;
                                }
                            }
                        })
                        .show();
            }
            EventBusManager.sendEvent(new EventBase<>(10005));
        }
    }

    private void showAddPlayList(LibraryFileItem item, int pos) {
        // init() is called before showDialog, and the item is wrapped in a MusicItem for the
        // bottom playlist picker.
        BottomPlayListDialogPlus bottomPlayListDialogPlus = new BottomPlayListDialogPlus(getActivity());
        bottomPlayListDialogPlus.init();
        bottomPlayListDialogPlus.showDialog(new MusicContent.MusicItem(item));
    }

    private void loadDiscoverUrl(LibraryFileItem item) {
        // Opens the discover screen only for items that have a media source.
        if (!TextUtils.isEmpty(item.getMediaSource()))
            IntentHelper.toDiscover(getContext(), item.getMediaSource());
    }

    /**
     * Hook for the host when the player switches track: marks file_id as current and playing and
     * redraws every row. The title's play state is refreshed only while the fragment is added and
     * has a service.
     */
    public void musicCurrentPlayMusicChanged(int file_id) {
        Log.d("MusicFragment","currentPlayMusicChanged: " + file_id);
        if (mPlayerServicePlus != null && isAdded()){
            mLibraryTitleSkinView.refreshPlayState_start();
        }
        libraryMusicAdapter.setCurrentFileId(file_id);
        libraryMusicAdapter.setLoadItemIsMusicPlay(true);
        libraryMusicAdapter.notifyDataSetChanged();
    }
}
