/*
 * Shows the videos kept in the app's private space as a list and lets the user play them or manage
 * each one from a pop-up menu. On every resume it reloads the private items from the
 * DataBaseManager singleton, wraps each one in a LibraryFileItem and binds the list to a new
 * LibraryVideoAdapter. Tapping a row or its play icon checks that the file is still on disk and
 * then opens it through IntentHelper. The more icon opens a menu whose entries depend on whether
 * the file exists, its location value and whether it has a source link. Menu actions open the
 * source link, show details, rename, share, or move the item back into the main library, and keep
 * the database, the in-memory item and the adapter in step.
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
import com.belritra.okmusi.dialog.MediaInfoDialog;
import com.belritra.okmusi.dialog.PrivateRenameMusicDialog;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.LibraryVideoAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;

public class PrivateVideoFragment extends Fragment {

    private CustomTextSkinView tvPrivateCommonTitle;
    private RecyclerView rvPrivateCommonList;
    private FrameLayout flNoData;
    private LibraryVideoAdapter libraryVideoAdapter;
    /**
     * Backing list for the adapter. initData clears and refills this same object in place, and
     * initAdapter passes it to each new LibraryVideoAdapter.
     */
    private List<LibraryFileItem> libraryVideo = new ArrayList<>();
    /**
     * These three fields are set only by the three-argument constructor. When the fragment is
     * created through the no-argument constructor they stay null.
     */
    private PrivateTitleView mLibraryVideoTitleSkinView;
    private BatchSelectTitleView mBatchVideoSelectTitleView;
    private PlayerServicePlus mPlayerVideoServicePlus;

    /**
     * Leaves the title views and the player service unset.
     */
    public PrivateVideoFragment() {
    }

    /**
     * Fragments are normally recreated by the framework through a no-argument constructor. This
     * three-argument one lets whoever creates it supply the title views and player service.
     */
    public PrivateVideoFragment(PrivateTitleView libraryVideoTitleSkinView,
                                BatchSelectTitleView batchVideoSelectTitleView,
                                PlayerServicePlus playerVideoServicePlus) {
        mLibraryVideoTitleSkinView = libraryVideoTitleSkinView;
        mBatchVideoSelectTitleView = batchVideoSelectTitleView;
        mPlayerVideoServicePlus = playerVideoServicePlus;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false means the view is not attached to container here. The framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_private_space, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up once for each created view. Loading the list waits for onResume,
        // which needs rvPrivateCommonList to be found already.
        initView(view);
        initDataBaseManagerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is read again from the database each time the fragment
        // comes back to the foreground. initData must run before initAdapter because the adapter
        // is built from the list that initData fills.
        initData();
        initAdapter();
        initListener();
    }

    private void initView(View view) {
        tvPrivateCommonTitle = view.findViewById(R.id.tv_private_common_title);
        rvPrivateCommonList = view.findViewById(R.id.rv_private_common_list);
        flNoData = view.findViewById(R.id.fl_no_data);
    }

    private void initData() {
        // Clearing first keeps rows from doubling when onResume runs again.
        libraryVideo.clear();
        ArrayList<DataBaseManager.LibraryItem> libraryVideoList =
                DataBaseManager.Instance(getContext()).getAllPrivateFilesLibraryItems(2, true);
        for (int i = 0; i< libraryVideoList.size(); i++){
            libraryVideo.add(new LibraryFileItem(libraryVideoList.get(i)));
        }

    }

    private void initAdapter() {
        // A new adapter replaces any earlier one on each resume, so the item and child click
        // listeners below are attached again along with it.
        libraryVideoAdapter = new LibraryVideoAdapter(R.layout.layout_downloaded_item, libraryVideo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvPrivateCommonList.setLayoutManager(linearLayoutManager);
        rvPrivateCommonList.setAdapter(libraryVideoAdapter);
        libraryVideoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the adapter position of the tapped row. playVideo is called with
                // shuffle set to false.
                LibraryFileItem item = (LibraryFileItem) libraryVideoAdapter.getItem(position);
                playVideo(item, false);
            }
        });
        libraryVideoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = (LibraryFileItem) libraryVideoAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_more:
                        showPopVideo(view, item, position);
                        break;
                    case R.id.iv_play:
                        // Follows the same steps as playVideo, but on the missing-file path the
                        // event is sent only once, and playVideoPath is called without a shuffle
                        // flag.
                        EventBusManager.sendEvent(new EventBase<>(10005));
                        if (!FileUtils.exists(item.getFileAbsolutePath()) ) {
                            CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
                            return;
                        }
                        IntentHelper.playVideoPath(getActivity(), item.getFileAbsolutePath(), item.getFileName(), "",item.getId());
                        break;
                }
            }
        });
    }

    private void playVideo(LibraryFileItem item, boolean shuffle) {
        // The event goes out before the existence check, so it is sent even when the file is
        // missing. On that path it is sent a second time before returning.
        EventBusManager.sendEvent(new EventBase<>(10005));
        if (!FileUtils.exists(item.getFileAbsolutePath())) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.file_has_deleted), R.drawable.ic_toast_success);
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }
        // shuffle is passed on unchanged. The only caller in this class passes false.
        IntentHelper.playVideoPath(getActivity(), item.getFileAbsolutePath(), item.getFileName(), "", item.getId(), shuffle);
    }

    // "Delete" takes the item out of the private space and puts it back into the library.
    private void showPopVideo(View anchor, LibraryFileItem item, int itemPosition) {
        // A path that is missing, or that is not a regular file, gets a reduced menu with at most
        // the source link and Delete. Details, rename and share are left out.
        if (!FileUtils.exists(item.getFileAbsolutePath()) ||
                !FileUtils.isFile(item.getFileAbsolutePath())) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                CustomPopMenu popMenu = new CustomPopMenu(getContext(), anchor);
                // Positions are indexes of the items in the order they were added: 0 is the source
                // link and 1 is Delete.
                popMenu
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object o) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        // The private row is read before removeFromPrivateFile
                                        // runs, so addToLibrary gets the record while it still
                                        // exists. Reversing these calls would look up an item that
                                        // is already gone. itemPosition is the row's position at
                                        // the time the menu opened.
                                        DataBaseManager.LibraryItem privateFilesLibraryItem = DataBaseManager.Instance(getContext()).getPrivateFilesLibraryItem(item.getId());
                                        DataBaseManager.Instance(getContext()).addToLibrary(privateFilesLibraryItem);
                                        DataBaseManager.Instance(getContext()).removeFromPrivateFile(item.getId());
                                        libraryVideoAdapter.remove(itemPosition);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                // With no source link, Delete is the only item, so its position is 0.
                CustomPopMenu popMenu = new CustomPopMenu(getContext(), anchor);
                popMenu
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object o) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.LibraryItem privateFilesLibraryItem = DataBaseManager.Instance(getContext()).getPrivateFilesLibraryItem(item.getId());
                                        DataBaseManager.Instance(getContext()).addToLibrary(privateFilesLibraryItem);
                                        DataBaseManager.Instance(getContext()).removeFromPrivateFile(item.getId());
                                        libraryVideoAdapter.remove(itemPosition);
                                        break;
                                }
                            }
                        })
                        .show();
            }
            // This event is sent right after show() returns, not after the user makes a choice.
            // The method then returns without reaching the location check.
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }
        // Only location value 2 gets a menu on this path. For any other getMedialocation value the
        // method ends without showing one.
        if (item.getMedialocation() == 2) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                CustomPopMenu popMenu = new CustomPopMenu(getContext(), anchor);
                // Five items: source link 0, details 1, rename 2, share 3, Delete 4. Each index
                // after the link is one higher than in the menu without a source, so each switch
                // must stay matched to the order of its own items.
                popMenu
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object o) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        new MediaInfoDialog(getActivity(), item, false).showDialog();
                                        break;
                                    case 2:
                                        showRenameDialog(item, itemPosition);
                                        break;
                                    case 3:
                                        // Hands the file's absolute path to ShareUtils with the
                                        // fixed arguments shown.
                                        ShareUtils.shareFile(getActivity(), "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 4:
                                        DataBaseManager.LibraryItem privateFilesLibraryItem = DataBaseManager.Instance(getContext()).getPrivateFilesLibraryItem(item.getId());
                                        DataBaseManager.Instance(getContext()).addToLibrary(privateFilesLibraryItem);
                                        DataBaseManager.Instance(getContext()).removeFromPrivateFile(item.getId());
                                        libraryVideoAdapter.remove(itemPosition);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                CustomPopMenu popMenu = new CustomPopMenu(getContext(), anchor);
                // Same menu without the source link, so details is at 0, rename at 1, share at 2
                // and Delete at 3.
                popMenu
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete_black, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object o) {
                                switch (position) {
                                    case 0:
                                        new MediaInfoDialog(getActivity(), item, false).showDialog();
                                        break;
                                    case 1:
                                        showRenameDialog(item, itemPosition);
                                        break;
                                    case 2:
                                        ShareUtils.shareFile(getActivity(), "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 3:
                                        DataBaseManager.LibraryItem privateFilesLibraryItem = DataBaseManager.Instance(getContext()).getPrivateFilesLibraryItem(item.getId());
                                        DataBaseManager.Instance(getContext()).addToLibrary(privateFilesLibraryItem);
                                        DataBaseManager.Instance(getContext()).removeFromPrivateFile(item.getId());
                                        libraryVideoAdapter.remove(itemPosition);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * position is captured when the menu opened and is later used to refresh just that row.
     */
    private void showRenameDialog(final LibraryFileItem item, final int position) {
        PrivateRenameMusicDialog privateRenameMusicDialog = new PrivateRenameMusicDialog(getActivity(), item.getId(), true, item);
        privateRenameMusicDialog.setOnPrivateFileRenameListener(new PrivateRenameMusicDialog.OnPrivateFileRenameListener() {
            @Override
            public void onPrivateFileRename(String name, String modifyDate, String relativePath) {
                // The database is updated first. Then the same LibraryFileItem held in the list
                // gets the new name, modify date and relative path, so the redrawn row shows them
                // without a reload. notifyItemChanged redraws only the row at position.
                DataBaseManager.Instance(getContext()).renamePrivateLibraryItem(item.getId(), name, modifyDate, relativePath);
                item.setFileName(name);
                item.setModifyDate(modifyDate);
                item.setRelativePath(relativePath);
                libraryVideoAdapter.notifyItemChanged(position);
            }
        });
        // The current file name is passed to the dialog. The listener above runs only when the
        // dialog reports a rename.
        privateRenameMusicDialog.showDialog(item.getFileName());
    }

    protected void loadDiscoverUrl(LibraryFileItem item) {
        // TextUtils.isEmpty treats null and empty alike, so nothing opens for an item with no
        // source.
        if (!TextUtils.isEmpty(item.getMediaSource())) {
            IntentHelper.toDiscover(getContext(), item.getMediaSource());
        }
    }

    /**
     * Called once for each created view from onViewCreated, after initView.
     */
    private void initDataBaseManagerListener() {
    }

    /**
     * Called on every resume, after the adapter has been built.
     */
    private void initListener() {
    }
}
