/*
 * Lists the user's private files, plays or opens them on tap, and offers per-item popup menus for
 * links, details, rename, share and removal. Each onResume reloads the rows from DataBaseManager
 * into allPrivateFileItems, builds a fresh adapter over that list, wires the floating ball and
 * copies the player service's current track and play state onto the adapter. A music tap either
 * toggles pause and restart on the current track or asks DataBaseManager to queue the file with
 * this fragment as listener. The onNewPlaylistItem callback then hands the item to the player
 * service. The adapter keeps one current file id and a single playing flag, and every play path
 * sets both before asking for a redraw.
 */
package com.belritra.okmusi.view.privatefile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.BatchSelectTitleView;
import com.belritra.okmusi.custom.title.PrivateTitleView;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.PrivateRenameMusicDialog;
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
import com.belritra.okmusi.view.privatefile.PrivateFloatMenu;
import com.belritra.okmusi.view.privatefile.adapter.PrivateAllAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;

public class PrivateAllFragment extends Fragment implements DataBaseManager.PlaylistListener {

    /**
     * Rebuilt by initData on every resume and passed to each new adapter. It only ever holds
     * LibraryFileItem instances, so the casts elsewhere hold.
     */
    private List<BaseMultiEntity> allPrivateFileItems = new ArrayList<>();
    private CustomTextSkinView tvPrivateCommonTitle;
    private RecyclerView rvPrivateCommonList;
    /**
     * Replaced on every onResume and null until the first one, which currentPlayMusicChanged
     * checks for.
     */
    private PrivateAllAdapter privateAllAdapter;
    private FrameLayout flNoData;
    /**
     * Created in onViewCreated. onResume, onPause and initListener use it without a null check, so
     * it must exist before the first resume.
     */
    private PrivateFloatMenu floatMenu;

    private PrivateTitleView mPrivateAllTitleSkinView;
    private BatchSelectTitleView mPrivateAllBatchSelectTitleView;
    private PlayerServicePlus mPrivateAllPlayerServicePlus;

    /**
     * The three references are stored as given, and later code calls the title view and the player
     * service directly once the service is known to be non-null.
     */
    public PrivateAllFragment(PrivateTitleView mPrivateAllTitleSkinView,
                              BatchSelectTitleView mPrivateAllBatchSelectTitleView,
                              PlayerServicePlus mPrivateAllPlayerServicePlus) {
        this.mPrivateAllTitleSkinView = mPrivateAllTitleSkinView;
        this.mPrivateAllBatchSelectTitleView = mPrivateAllBatchSelectTitleView;
        this.mPrivateAllPlayerServicePlus = mPrivateAllPlayerServicePlus;
    }

    /**
     * Used by the framework when it recreates this fragment. The title views and the player
     * service are then null, and the playback paths skip their work.
     */
    public PrivateAllFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_private_space, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Built here, after the views exist and the activity is available, so that every later
        // onResume can wire and show it.
        floatMenu = new PrivateFloatMenu(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: initData fills the list before initAdapter wraps it, and
        // initCurrentPlay needs the new adapter. Reloading on each resume picks up rows that
        // changed while the fragment was paused, for example after the select screen opened from
        // the floating ball.
        initData();
        initAdapter();
        initListener();
        initCurrentPlay();
        // The show is posted to the view's queue so it runs after this callback returns, once the
        // view is attached.
        getView().post(new Runnable() {
            @Override
            public void run() {
                floatMenu.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the show in onResume, so the floating menu is only up while the fragment is
        // resumed.
        floatMenu.dismiss();
    }

    private void initView(View v) {
        tvPrivateCommonTitle = (CustomTextSkinView) v.findViewById(R.id.tv_private_common_title);
        rvPrivateCommonList = (RecyclerView) v.findViewById(R.id.rv_private_common_list);
        flNoData = (FrameLayout) v.findViewById(R.id.fl_no_data);
    }

    private void initData() {
        // Without the clear, each resume would append a second copy of every row.
        allPrivateFileItems.clear();
        ArrayList<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getContext()).getAllPrivateFilesLibraryItems();
        // Each database row is wrapped one-to-one in order. An empty result leaves the list empty.
        for (int i = 0; i < libraryItems.size(); i++) {
            allPrivateFileItems.add(new LibraryFileItem(libraryItems.get(i)));
        }
    }

    private void initAdapter() {
        privateAllAdapter = new PrivateAllAdapter(R.layout.layout_downloaded_item, allPrivateFileItems);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvPrivateCommonList.setLayoutManager(manager);
        rvPrivateCommonList.setAdapter(privateAllAdapter);

        privateAllAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is taken from the click, so the cast relies on the list holding
                // only LibraryFileItem.
                LibraryFileItem libraryFileItem = (LibraryFileItem) privateAllAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_play:
                        // A missing file only shows the toast and sends event 10005, and no
                        // playback starts.
                        if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath())) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                            EventBusManager.sendEvent(new EventBase(10005));
                        } else if (libraryFileItem.getMedialocation() == 1) {
                            // The service is null when the fragment was built with the no-arg
                            // constructor, and then the tap is ignored.
                            if (mPrivateAllPlayerServicePlus == null) return;
                            // With no playlist yet, the row is marked current at once and the
                            // database is asked to queue it with playNow true. Playback and the
                            // title refresh follow in onNewPlaylistItem.
                            if (!mPrivateAllPlayerServicePlus.getPlayList().hasInit()) {
                                privateAllAdapter.setPrivateCurrentFileId(libraryFileItem.getId());
                                DataBaseManager.Instance(getContext()).addPrivateToPlaylist(libraryFileItem.getId(),
                                        1, true, PrivateAllFragment.this);
                                privateAllAdapter.notifyItemChanged(position);
                            } else {
                                // Same track as the player's current one, so only pause and resume
                                // are toggled. For example, if item 7 is playing, a tap pauses it,
                                // clears the flag and shows the stopped title state.
                                if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == libraryFileItem.getId()) {
                                    if (mPrivateAllPlayerServicePlus.isPlaying()) {
                                        mPrivateAllPlayerServicePlus.pause();
                                        privateAllAdapter.setLoadPrivateItemIsMusicPlay(false);
                                        mPrivateAllTitleSkinView.refreshPlayState_stop();
                                    } else {
                                        privateAllAdapter.setLoadPrivateItemIsMusicPlay(true);
                                        mPrivateAllPlayerServicePlus.restart();
                                        mPrivateAllTitleSkinView.refreshPlayState_start();
                                    }
                                    // The playing flag applies to the whole adapter rather than to
                                    // one row, so every row is redrawn.
                                    privateAllAdapter.notifyDataSetChanged();
                                } else {
                                    // A different track is queued and played through the listener.
                                    // No redraw happens here because onNewPlaylistItem does one.
                                    privateAllAdapter.setPrivateCurrentFileId(libraryFileItem.getId());
                                    DataBaseManager.Instance(getContext()).addPrivateToPlaylist(libraryFileItem.getId(),
                                            1, true, PrivateAllFragment.this);
                                }
                            }
                        } else if (libraryFileItem.getMedialocation() == 2) {
                            // Videos open outside this list. The id is passed along, and the
                            // fourth argument is left empty.
                            IntentHelper.playVideoPath(getContext(), libraryFileItem.getFileAbsolutePath(),
                                    libraryFileItem.getFileName(), "", libraryFileItem.getId());
                            EventBusManager.sendEvent(new EventBase(10005));
                        }
                        break;
                    case R.id.iv_more:
                        showPop(view, libraryFileItem, position);
                        break;
                }
            }
        });
    }

    private void showPop(View v, LibraryFileItem fileItem, int position) {
        // A path that is missing, or is not a regular file, gets only the link and delete menu. It
        // returns before the event below is sent.
        if (!FileUtils.exists(fileItem.getFileAbsolutePath()) || !FileUtils.isFile(fileItem.getFileAbsolutePath())) {
            showPopMenuForNonExistingFile(v, fileItem, position);
            return;
        }
        // The menu is chosen by media location. Values other than 1, 2 and 5 show no menu but
        // still reach the event call.
        switch (fileItem.getMedialocation()) {
            case 1:
                showPopMenuForMusic(v, fileItem, position);
                break;
            case 2:
                showPopMenuForVideo(v, fileItem, position);
                break;
            case 5:
                showPopMenuForSubtitle(v, fileItem, position);
                break;
        }
        EventBusManager.sendEvent(new EventBase(10005));
    }

    private void showPopMenuForNonExistingFile(View v, LibraryFileItem fileItem, int position) {
        new CustomPopMenu(getContext(), v).setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int pos, Object item) {
                // The case numbers are the indexes of the addItem calls below, so reordering the
                // items means renumbering these cases.
                switch (pos) {
                    case 0:
                        loadDiscoverUrl(fileItem);
                        break;
                    case 1:
                        handleDeleteAction(fileItem, position);
                        break;
                }
            }
        }).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                .show();
    }

    private void showPopMenuForMusic(View v, LibraryFileItem fileItem, int position) {
        new CustomPopMenu(getContext(), v).setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int pos, Object item) {
                switch (pos) {
                    case 0:
                        // A file with an empty duration is refused with a toast instead of opening
                        // the playlist picker.
                        if (TextUtils.isEmpty(fileItem.getDuration())) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add),
                                    R.drawable.ic_toast_success);
                        } else {
                            showAddPlayList(fileItem, position);
                        }
                        break;
                    case 1:
                        loadDiscoverUrl(fileItem);
                        break;
                    case 2:
                        new MediaInfoDialog(getActivity(), fileItem, true).showDialog();
                        break;
                    case 3:
                        showRenameDialog(fileItem, position);
                        break;
                    case 4:
                        // Shares the file at its absolute path.
                        ShareUtils.shareFile(getActivity(), "file", "Share", "", fileItem.getFileAbsolutePath());
                        break;
                    case 5:
                        handleDeleteAction(fileItem, position);
                        break;
                }
            }
        }).addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)))
                .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                .show();
    }

    private void showAddPlayList(LibraryFileItem fileItem, int position) {
        // init is called before showDialog. The file item is converted into the player's MusicItem
        // for the picker.
        BottomPlayListDialogPlus addToPlaylistDialog = new BottomPlayListDialogPlus(getActivity());
        addToPlaylistDialog.init();
        addToPlaylistDialog.showDialog(new MusicContent.MusicItem(fileItem));
    }

    private void showPopMenuForVideo(View v, LibraryFileItem fileItem, int position) {
        new CustomPopMenu(getActivity(), v).setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int pos, Object item) {
                // The indexes follow the five items added below, which is the music menu without
                // its playlist entry, so link is 0 and delete is 4.
                switch (pos) {
                    case 0:
                        loadDiscoverUrl(fileItem);
                        break;
                    case 1:
                        new MediaInfoDialog(getActivity(), fileItem, false).showDialog();
                        break;
                    case 2:
                        showRenameDialog(fileItem, position);
                        break;
                    case 3:
                        ShareUtils.shareFile(getActivity(), "file", "Share", "", fileItem.getFileAbsolutePath());
                        break;
                    case 4:
                        handleDeleteAction(fileItem, position);
                        break;
                }
            }
        }).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                .show();
    }

    private void showPopMenuForSubtitle(View v, LibraryFileItem fileItem, int position) {
        new CustomPopMenu(getActivity(), v).setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int pos, Object item) {
                // Only two entries are offered here: 0 opens the source link and 1 runs the
                // removal.
                switch (pos) {
                    case 0:
                        loadDiscoverUrl(fileItem);
                        break;
                    case 1:
                        handleDeleteAction(fileItem, position);
                        break;
                }
            }
        }).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                .show();
    }

    private void handleDeleteAction(LibraryFileItem fileItem, int position) {
        // The private row is read first because removeFromPrivateFile would leave nothing to look
        // up. The row is then written back to the general library before the private entry is
        // dropped, so the file moves out of the private list rather than being erased.
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getContext()).getPrivateFilesLibraryItem(fileItem.getId());
        DataBaseManager.Instance(getContext()).addToLibrary(libraryItem);
        DataBaseManager.Instance(getContext()).removeFromPrivateFile(fileItem.getId());
        // Only the row at the clicked position leaves the list. The file on disk is not touched
        // here.
        privateAllAdapter.remove(position);
    }

    private void showRenameDialog(LibraryFileItem fileItem, int position) {
        PrivateRenameMusicDialog renameMusicDialog = new PrivateRenameMusicDialog(getActivity(), fileItem.getId(), true, fileItem);
        renameMusicDialog.setOnPrivateFileRenameListener(new PrivateRenameMusicDialog.OnPrivateFileRenameListener() {
            @Override
            public void onPrivateFileRename(String newName, String newDate, String newPath) {
                // The database is updated first. Then the in-memory item at the same position
                // receives the same name, date and path, so the row shows the change without a
                // full reload.
                DataBaseManager.Instance(getContext()).renamePrivateLibraryItem(fileItem.getId(), newName, newDate, newPath);
                LibraryFileItem item = (LibraryFileItem) privateAllAdapter.getItem(position);
                item.setFileName(newName);
                item.setModifyDate(newDate);
                item.setRelativePath(newPath);
                privateAllAdapter.notifyItemChanged(position);
            }
        });
        // The current name is passed to the dialog, which calls the listener above with the new
        // values.
        renameMusicDialog.showDialog(fileItem.getFileName());
    }

    private void loadDiscoverUrl(LibraryFileItem fileItem) {
        // With no recorded source, choosing the link entry does nothing.
        if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
            IntentHelper.toDiscover(getContext(), fileItem.getMediaSource());
        }
    }

    private void initListener() {
        // Reassigned on every resume. Tapping the ball opens the screen for choosing files to add
        // to the private list.
        floatMenu.setOnClickBallListener(new PrivateFloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                IntentHelper.toPrivateLibrarySelect(getContext());
            }
        });
    }

    private void initCurrentPlay() {
        // Each guard stops early: no service, no rows, no playlist, no current track, or a file id
        // of -1, which is treated as no current file.
        if (mPrivateAllPlayerServicePlus != null) {
            if (allPrivateFileItems.size() > 0) {
                if (mPrivateAllPlayerServicePlus.getPlayList() != null) {
                    if (mPrivateAllPlayerServicePlus.getPlayList().getCurrentMusic() != null) {
                        if (mPrivateAllPlayerServicePlus.getPlayList().getCurrentMusic().getFileId() != -1) {
                            privateAllAdapter.setPrivateCurrentFileId(mPrivateAllPlayerServicePlus.getPlayList().getCurrentMusic().getFileId());
                            int needChangedItemIndex = -1;
                            // The loop index is used as the adapter position, so the list order
                            // must match the adapter's. Each row sets the shared flag and then
                            // requests a rebind.
                            for (int i = 0; i < allPrivateFileItems.size(); i++) {
                                if (((LibraryFileItem)allPrivateFileItems.get(i)).getId() == mPrivateAllPlayerServicePlus.getPlayList().getCurrentMusic().getFileId()) {
                                    privateAllAdapter.setLoadPrivateItemIsMusicPlay(mPrivateAllPlayerServicePlus.isPlaying());
                                    needChangedItemIndex = i;
                                } else {
                                    privateAllAdapter.setLoadPrivateItemIsMusicPlay(false);
                                }
                                privateAllAdapter.notifyItemChanged(i);
                            }
                            // Rows are rebound on a later layout pass and read the flag as it
                            // stands then, so the matched row is set last. For example, with three
                            // rows and the match at index 1 while playing, the loop ends with the
                            // flag false and this call sets it back to true for row 1.
                            if (needChangedItemIndex != -1) {
                                privateAllAdapter.setLoadPrivateItemIsMusicPlay(mPrivateAllPlayerServicePlus.isPlaying());
                                privateAllAdapter.notifyItemChanged(needChangedItemIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The title view is refreshed only while the fragment is attached. The adapter, once the
     * view has made it, is updated, and this item is marked as playing.
     */
    public void currentPlayMusicChanged(int fileId) {
        // Calls that arrive before the first onResume have no adapter to update and are dropped.
        if (privateAllAdapter == null) return;
        if (mPrivateAllPlayerServicePlus != null && isAdded()) {
            // Only the title state is guarded here. The adapter update below runs either way.
            mPrivateAllTitleSkinView.refreshPlayState_start();
        }
        privateAllAdapter.setPrivateCurrentFileId(fileId);
        privateAllAdapter.setLoadPrivateItemIsMusicPlay(true);
        privateAllAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem pi, boolean playNow) {
        // Converts the database playlist row into the player's MusicItem, with the fifth field
        // left empty. It is reached from the play taps, which have already checked the service for
        // null.
        MusicContent.MusicItem item = new MusicContent.MusicItem(pi.mPlaylistId, pi.mFileId, pi.mCoverUrl, pi.mShowname, "", pi.mDuration, pi.getAbsolutePath(), pi.mSourceUrl, pi.mVideoUrl, pi.mMediaUrl, pi.mMediaLocation, pi.mFormat, pi.mState, pi.mDate, pi.mLive);
        mPrivateAllPlayerServicePlus.addMusic(item, playNow);
        // The row flag and the title follow playNow, so a queued but not-started item shows as
        // stopped.
        privateAllAdapter.setLoadPrivateItemIsMusicPlay(playNow);
        privateAllAdapter.notifyDataSetChanged();
        if (playNow) {
            mPrivateAllTitleSkinView.refreshPlayState_start();
        } else {
            mPrivateAllTitleSkinView.refreshPlayState_stop();
        }
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        // Only logs, because this fragment takes no action when the next item changes.
        Log.d("PrivateAllFragment", "onNewPlaylistItem: 222");
    }

    @Override
    public void onRemovePlaylistItem(int pos, boolean needChange) {
        // Only logs, and playlist removals leave this list unchanged.
        Log.d("PrivateAllFragment", "onNewPlaylistItem: 333");

    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> itemList) {
        // Only logs, because play-all requests are not handled here.
        Log.d("PrivateAllFragment", "onNewPlaylistItem: 444");

    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> libraryFileItems, int whatType) {
        // Only logs, and batch additions to a playlist are ignored.
        Log.d("PrivateAllFragment", "onNewPlaylistItem: 555");

    }

    @Override
    public void onPlaylistMultiRemove(List items) {
        // Only logs, and batch removals need no update in this list.
        Log.d("PrivateAllFragment", "onNewPlaylistItem: 666");
    }
}
