/*
 * Lists the private-space library entries in a RecyclerView and lets the user play them, manage
 * them through per-item popup menus, and move them back to the main library. Each onResume reloads
 * the entries from DataBaseManager into libraryMusic, builds a fresh LibraryMusicAdapter over that
 * list, and highlights whatever track the player service reports as current. Row taps and
 * play-button clicks either toggle pause and resume for the current track, or pass the item to
 * DataBaseManager.addToPlaylist with this fragment as the listener. That database call answers
 * through onNewPlaylistItem, which pushes the track into the player service and refreshes the
 * adapter and the title view. The player service and title views arrive only through the
 * three-argument constructor; with the no-argument one the service stays null and the play paths
 * return after their file-existence check.
 */
package com.belritra.okmusi.view.privatefile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.LibraryMusicAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlaylistListener so addToPlaylist can report the new playlist entry back here; only
 * onNewPlaylistItem acts on it.
 */
public class PrivateMusicFragment extends Fragment implements DataBaseManager.PlaylistListener {

    private LibraryMusicAdapter privateMusicAdapter;
    private CustomTextSkinView tvPrivateCommonTitle;
    private RecyclerView rvPrivateCommonList;
    private FrameLayout flNoData;
    /**
     * Backing list handed to the adapter as its data; initData clears and refills this same
     * object, so rows always reflect the last reload.
     */
    private List<LibraryFileItem> libraryMusic = new ArrayList<>();
    private PrivateTitleView mLibraryMusicTitleSkinView;
    private BatchSelectTitleView mBatchMusicSelectTitleView;

    /**
     * May be null when the no-argument constructor was used; the play paths check for that before
     * touching it.
     */
    private PlayerServicePlus mPlayerMusicServicePlus;

    public PrivateMusicFragment() {
    }

    /**
     * The only way the title views and player service get set; they are kept as given and used
     * directly by the play and callback methods.
     */
    public PrivateMusicFragment(PrivateTitleView mLibraryMusicTitleSkinView, BatchSelectTitleView mBatchMusicSelectTitleView, PlayerServicePlus mPlayerMusicServicePlus) {
        this.mLibraryMusicTitleSkinView = mLibraryMusicTitleSkinView;
        this.mBatchMusicSelectTitleView = mBatchMusicSelectTitleView;
        this.mPlayerMusicServicePlus = mPlayerMusicServicePlus;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_space, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initDataBaseManagerListener();
    }

    /**
     * Order matters: initData fills libraryMusic before initAdapter binds it, and initCurrentPlay
     * runs last because it reads both the list size and privateMusicAdapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        initAdapter();
        initListener();
        initCurrentPlay();
    }

    private void initView(View view) {
        tvPrivateCommonTitle = view.findViewById(R.id.tv_private_common_title);
        rvPrivateCommonList = view.findViewById(R.id.rv_private_common_list);
        flNoData = view.findViewById(R.id.fl_no_data);
    }

    private void initData() {
        libraryMusic.clear();
        // Arguments are passed as they stand; each returned LibraryItem is wrapped in a
        // LibraryFileItem in database order, so an empty result leaves an empty list.
        ArrayList<DataBaseManager.LibraryItem> allPrivateFilesLibraryItems = DataBaseManager.Instance(getContext()).getAllPrivateFilesLibraryItems(1, true);
        for (int i = 0; i < allPrivateFilesLibraryItems.size(); i++) {
            libraryMusic.add(new LibraryFileItem(allPrivateFilesLibraryItems.get(i)));
        }
    }

    private void initAdapter() {
        // A new adapter and new click listeners are created on every resume, replacing the
        // previous adapter on the RecyclerView.
        privateMusicAdapter = new LibraryMusicAdapter(R.layout.layout_library_music_item, libraryMusic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvPrivateCommonList.setLayoutManager(linearLayoutManager);
        rvPrivateCommonList.setAdapter(privateMusicAdapter);
        privateMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = privateMusicAdapter.getItem(position);
                // A vanished file is not played: the user gets a toast, event 10005 is posted, and
                // nothing else happens.
                if (!FileUtils.exists(item.getFileAbsolutePath())) {
                    CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                    EventBusManager.sendEvent(new EventBase(10005));
                    return;
                }
                // Only items with media location 1 react to a row tap; any other location falls
                // through and the tap does nothing.
                if (item.getMedialocation() == 1) {
                    if (mPlayerMusicServicePlus==null){
                        return;
                    }
                    // With an uninitialised playlist the row is marked current and redrawn right
                    // away, and the database then adds the file and asks for playback.
                    if (!mPlayerMusicServicePlus.getPlayList().hasInit()) {
                        privateMusicAdapter.setCurrentFileId(item.getId());
                        DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, true, PrivateMusicFragment.this);
                        privateMusicAdapter.notifyItemChanged(position);
                    } else {
                        // Tapping the row that is already current opens the full player screen
                        // instead of restarting the track.
                        if(privateMusicAdapter.getCurrentFileId()==item.getId()){
                            IntentHelper.showMusicPlayer(getActivity());
                        }else{
                            // A different track only becomes current here; its row is redrawn
                            // later by notifyDataSetChanged in onNewPlaylistItem.
                            privateMusicAdapter.setCurrentFileId(item.getId());
                            DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, true, PrivateMusicFragment.this);
                        }
                    }
                }
            }
        });
        privateMusicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = privateMusicAdapter.getItem(position);
                // Child clicks are routed by view id: the play button toggles or starts playback,
                // the more button opens the item menu.
                switch (view.getId()) {
                    case R.id.iv_play:
                        playSingle(item, true, position);
                        break;
                    case R.id.iv_more:
                        showMusicPop(view, item, position);
                        break;
                }
            }
        });
    }

    /**
     * Shares the existence check and playlist handling of the row tap, but when the item is
     * already current it toggles pause and resume rather than opening the player.
     */
    private void playSingle(LibraryFileItem item, boolean doPlay, int position) {
        if (!FileUtils.exists(item.getFileAbsolutePath())) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
            EventBusManager.sendEvent(new EventBase(10005));
            return;
        }
        if (mPlayerMusicServicePlus==null){
            return;
        }
        if ( ! mPlayerMusicServicePlus.getPlayList().hasInit()) {
            privateMusicAdapter.setCurrentFileId(item.getId());
            DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, doPlay, PrivateMusicFragment.this);
            privateMusicAdapter.notifyItemChanged(position);
        } else {
            // Current-track identity is read from MusicPlayerList's player and compared by file id
            // with the row's id.
            if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == item.getId()) {
                // Each branch flips playback and then updates both the adapter's play flag and the
                // title view, so row icon and title stay in step with the service.
                if (mPlayerMusicServicePlus.isPlaying()) {
                    mPlayerMusicServicePlus.pause();
                    privateMusicAdapter.setLoadItemIsMusicPlay(false);
                    mLibraryMusicTitleSkinView.refreshPlayState_stop();
                } else {
                    mPlayerMusicServicePlus.restart();
                    privateMusicAdapter.setLoadItemIsMusicPlay(true);
                    mLibraryMusicTitleSkinView.refreshPlayState_start();
                }
                privateMusicAdapter.notifyItemChanged(position);
            } else {
                // Another track becomes current and is added with doPlay; the play state follows
                // from the onNewPlaylistItem callback.
                privateMusicAdapter.setCurrentFileId(item.getId());
                DataBaseManager.Instance(getContext()).addToPlaylist(item.getId(), 1, doPlay, PrivateMusicFragment.this);
            }
        }
    }

    /**
     * Chooses a menu by media location, after first handling files that are missing or are not
     * regular files.
     */
    private void showMusicPop(View popAnchor, final LibraryFileItem item, final int position) {
        //如果文件不存在或者不是一个文件，可能被用户删除了，此时只显示查看来源和删除菜单
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            showPopMenuForNonExistingFile(popAnchor, item, position);
            return;
        }
        // Location 1 gets the menu with the playlist entry, 2 the detail menu without it, 5 the
        // short menu; any other value shows no menu.
        switch (item.getMedialocation()) {
            case 1:
                showPopMenuForMusic(popAnchor, item, position);
                break;
            case 2:
                showPopMenuForVideo(popAnchor, item, position);
                break;
            case 5:
                showPopMenuForSubtitle(popAnchor, item, position);
                break;
        }
        // Sent after choosing a menu for an existing file, including locations with no menu; the
        // missing-file path returns before reaching this.
        EventBusManager.sendEvent(new EventBase(10005));
    }

    //显示文件不存在时的菜单
    private void showPopMenuForNonExistingFile(View popAnchor, final LibraryFileItem item, final int position) {
        CustomPopMenu customPopMenu = new CustomPopMenu(getContext(), popAnchor);
        customPopMenu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int index, Object o) {
                switch (index) {
                    case 0:
                        loadDiscoverUrl(item);
                        break;
                    case 1:
                        handleDeleteAction(item, position);
                        break;
                }
            }
        }).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                .show();
    }

    private void showPopMenuForMusic(View popAnchor, final LibraryFileItem item, final int position) {
        // Six entries; index 0 is add to playlist and index 5 is delete, matching the addItem
        // order.
        CustomPopMenu customPopMenu = new CustomPopMenu(getContext(), popAnchor);
        customPopMenu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int index, Object o) {
                switch (index) {
                    case 0:
                        // Items with no duration text cannot go into a playlist; the user gets a
                        // toast and the menu action ends.
                        if (TextUtils.isEmpty(item.getDuration())) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                            return;
                        }
                        showAddPlayList(item, position);
                        break;
                    case 1:
                        loadDiscoverUrl(item);
                        break;
                    case 2:
                        new MediaInfoDialog(getActivity(), item, true).showDialog();
                        break;
                    case 3:
                        showRenameDialog(item, position);
                        break;
                    case 4:
                        // Shares the file by its absolute path, with the fixed strings passed to
                        // ShareUtils as shown.
                        ShareUtils.shareFile(getActivity(), "file", "Share", "", item.getFileAbsolutePath());
                        break;
                    case 5:
                        handleDeleteAction(item, position);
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

    private void showAddPlayList(final LibraryFileItem item, int position) {
        // init is called before showDialog; the dialog receives the item converted to a
        // MusicContent.MusicItem.
        BottomPlayListDialogPlus bottomPlayListDialogPlus = new BottomPlayListDialogPlus(getActivity());
        bottomPlayListDialogPlus.init();
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item);
        bottomPlayListDialogPlus.showDialog(musicItem);
    }

    private void showPopMenuForVideo(View popAnchor, final LibraryFileItem item, final int position) {
        // Five entries; same as the music menu but without add to playlist, so every index is
        // shifted down by one.
        CustomPopMenu customPopMenu = new CustomPopMenu(getActivity(), popAnchor);
        customPopMenu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int index, Object o) {
                switch (index) {
                    case 0:
                        loadDiscoverUrl(item);
                        break;
                    case 1:
                        new MediaInfoDialog(getActivity(), item, false).showDialog();
                        break;
                    case 2:
                        showRenameDialog(item, position);
                        break;
                    case 3:
                        ShareUtils.shareFile(getActivity(), "file", "Share", "", item.getFileAbsolutePath());
                        break;
                    case 4:
                        handleDeleteAction(item, position);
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

    private void showPopMenuForSubtitle(View popAnchor, final LibraryFileItem item, final int position) {
        // Two entries only: view source link at 0 and delete at 1, the same pair as the
        // missing-file menu.
        CustomPopMenu customPopMenu = new CustomPopMenu(getActivity(), popAnchor);
        customPopMenu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int index, Object o) {
                switch (index) {
                    case 0:
                        loadDiscoverUrl(item);
                        break;
                    case 1:
                        handleDeleteAction(item, position);
                        break;
                }
            }
        }).addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                .show();
    }

    //处理删除事件
    private void handleDeleteAction(final LibraryFileItem item, final int position) {
        //移回资源库
        DataBaseManager.LibraryItem privateFilesLibraryItem = DataBaseManager.Instance(getContext()).getPrivateFilesLibraryItem(item.getId());
        // The private record is read before removeFromPrivateFile so its data can be copied back
        // into the library first; reversing these steps would leave nothing to copy.
        DataBaseManager.Instance(getContext()).addToLibrary(privateFilesLibraryItem);
        //从私密文件中删除记录
        DataBaseManager.Instance(getContext()).removeFromPrivateFile(item.getId());
        // Removes the row at the position captured when the menu opened, which assumes the list
        // has not shifted since.
        privateMusicAdapter.remove(position);
    }

    private void showRenameDialog(final LibraryFileItem item, final int position) {
        // The dialog gets the item's id and the item itself; its callback reports the new title,
        // modified date and relative path.
        PrivateRenameMusicDialog privateRenameMusicDialog = new PrivateRenameMusicDialog(getActivity(), item.getId(), true, item);
        privateRenameMusicDialog.setOnPrivateFileRenameListener(new PrivateRenameMusicDialog.OnPrivateFileRenameListener() {
            @Override
            public void onPrivateFileRename(String mLibraryMusicTitle, String dateModified, String relativePath) {
                //数据库
                DataBaseManager.Instance(getContext()).renamePrivateLibraryItem(item.getId(), mLibraryMusicTitle, dateModified, relativePath);
                LibraryFileItem itemAfterRename = privateMusicAdapter.getItem(position);
                itemAfterRename.setFileName(mLibraryMusicTitle);
                itemAfterRename.setModifyDate(dateModified);
                itemAfterRename.setRelativePath(relativePath);
                privateMusicAdapter.notifyItemChanged(position);
            }
        });
        privateRenameMusicDialog.showDialog(item.getFileName());
    }

    private void loadDiscoverUrl(LibraryFileItem item) {
        // Items with an empty or null media source do nothing here; otherwise the source is opened
        // in the discover screen.
        if (!TextUtils.isEmpty(item.getMediaSource())) {
            IntentHelper.toDiscover(getContext(), item.getMediaSource());
        }
    }

    private void initCurrentPlay() {
        // Returns without highlighting when there is no service, the list is empty, there is no
        // playlist or current track, or the current file id is -1.
        if (mPlayerMusicServicePlus == null || libraryMusic.size() <= 0) {
            return;
        }
        if (mPlayerMusicServicePlus.getPlayList() == null || mPlayerMusicServicePlus.getPlayList().getCurrentMusic() == null) {
            return;
        }
        if (mPlayerMusicServicePlus.getPlayList().getCurrentMusic().getFileId() == -1) {
            return;
        }
        privateMusicAdapter.setCurrentFileId(mPlayerMusicServicePlus.getPlayList().getCurrentMusic().getFileId());
        int currentPlayIndex = -1;
        // Finds the row whose id equals the playing file id; if several match, the last one wins,
        // and no match leaves -1.
        for (int i = 0; i < libraryMusic.size(); i++) {
            //根据id进行判断
            if (libraryMusic.get(i).getId() == mPlayerMusicServicePlus.getPlayList().getCurrentMusic().getFileId()) {
                currentPlayIndex = i;
            }
        }
        if (currentPlayIndex == -1) {
            return;
        }
        //设置显示
        privateMusicAdapter.setLoadItemIsMusicPlay(mPlayerMusicServicePlus.isPlaying());
        // Only the matching row is redrawn, with its play flag taken from whether the service is
        // playing right now.
        privateMusicAdapter.notifyItemChanged(currentPlayIndex);
    }

    /**
     * Empty callback; this fragment reacts to no playlist event other than onNewPlaylistItem.
     */
    @Override
    public void onPlaylistMultiRemove(List list) {

    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem playitem, boolean doPlay) {
        // Copies the playlist entry's fields into a MusicItem in constructor order, with an empty
        // string in the fifth slot.
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(playitem.mPlaylistId, playitem.mFileId, playitem.mCoverUrl, playitem.mShowname, "", playitem.mDuration, playitem.getAbsolutePath(), playitem.mSourceUrl, playitem.mVideoUrl, playitem.mMediaUrl, playitem.mMediaLocation, playitem.mFormat, playitem.mState, playitem.mDate, playitem.mLive);
        // The track enters the player service here; doPlay decides whether it starts playing or is
        // only queued.
        mPlayerMusicServicePlus.addMusic(musicItem, doPlay);
        privateMusicAdapter.setCurrentFileId(playitem.mFileId);
        privateMusicAdapter.setLoadItemIsMusicPlay(doPlay);
        // The whole list is redrawn because both the newly current row and the previously current
        // row change their look.
        privateMusicAdapter.notifyDataSetChanged();
        // Keeps the title view's play state in line with the doPlay flag just passed to the
        // service.
        if (doPlay) {
            mLibraryMusicTitleSkinView.refreshPlayState_start();
        } else {
            mLibraryMusicTitleSkinView.refreshPlayState_stop();
        }
    }

    @Override
    public void onRemovePlaylistItem(int libraryIndex, boolean removeFromPlayer) {

    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> playlistItems) {

    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> musicitems, int nextFilePosition) {

    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem playitem) {

    }

    /**
     * Empty public hook; the fileId it is given is ignored.
     */
    public void musicCurrentPlayMusicChanged(int fileId) {
    }

    /**
     * Empty; called once from onViewCreated.
     */
    private void initDataBaseManagerListener() {
    }

    /**
     * Empty; called on every onResume right after initAdapter.
     */
    private void initListener() {
    }
}
