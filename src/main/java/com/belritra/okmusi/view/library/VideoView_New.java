/*
 * Shows the library entries stored under location 2 as a vertical video list and keeps that list
 * in sync with DataBaseManager through its LibraryListener callbacks. setActivity registers the
 * listener and calls initData, which rebuilds mList from the database. Each later change (insert,
 * rename, single, batch or full removal) patches mList in place and then calls notifyAdapter,
 * which posts the redraw to the view's queue. Taps either play the file or, while the adapter is
 * in batch-select mode, toggle the row's selection. The more button opens a pop menu whose entries
 * depend on whether the file still exists and whether it has a media source. Deletes remove files
 * on background threads and rows through DataBaseManager.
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
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.library.adapter.VideoAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Video list view of the library.
 */
public class VideoView_New extends BaseLibraryView implements DataBaseManager.LibraryListener {
    /**
     * Holds the batch-select flag that decides whether taps act on a row or only toggle its
     * selection.
     */
    private VideoAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so the callbacks below can mutate it and a
     * notifyDataSetChanged shows the change without a new adapter.
     */
    private List<LibraryFileItem> mList = new ArrayList<>();
    private CustomTextSkinView mTvDeleteAll;
    /**
     * Used as the list title, which shows the row count once notifyAdapter runs with a non-empty
     * list.
     */
    private CustomTextSkinView mTvPlayAll;

    /**
     * Both constructors call init only after the super constructor, because init needs the child
     * views, mRv and mLlContent to exist already.
     */
    public VideoView_New(Context context) {
        super(context, null);
        init();
    }

    public VideoView_New(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTvDeleteAll = (CustomTextSkinView) findViewById(R.id.tv_delete_all);
        mTvPlayAll = (CustomTextSkinView) findViewById(R.id.tv_play_all);

        mAdapter = new VideoAdapter(getContext(), mList);
        // vertical list
        mRv.setLayoutManager(new CustomLinearLayoutManager(getContext(), 1, false));
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mList directly, which is correct only while the adapter and
                // mList hold the same entries in the same order.
                final LibraryFileItem item = (LibraryFileItem) mList.get(position);
                switch (view.getId()) {
                    case R.id.iv_more:
                        showPop(view, item);
                        break;
                    case R.id.iv_play:
                        // In batch mode the play button only flips the row's selection and never
                        // starts playback.
                        if (isBatchSelectMode(item)) return;

                        // Event code 10005 is posted before the existence check, so it goes out
                        // whether or not playback follows.
                        EventBusManager.sendEvent(new EventBase<>(10005));

                        String localPath = item.getFileAbsolutePath();

                        // A file removed outside the app keeps its row; the user only gets a
                        // toast.
                        if (!FileUtils.exists(localPath)) {
                            String msg = getResources().getString(R.string.file_has_deleted);
                            CustomToast.showToast(mActivity, msg, R.drawable.ic_toast_success);
                        } else {
                            // Uses the overload without openlist, unlike playVideo, which passes
                            // it through.
                            IntentHelper.playVideoPath(mActivity, localPath, item.getFileName(), "", item.getId());
                        }
                        break;
                }

            }

        });

        // Outside batch mode a long press selects the row and asks the parent to open batch mode.
        // Inside batch mode a long press on a selected row deselects it and closes batch mode,
        // while one on an unselected row returns false and is not consumed.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity entity = mList.get(position);
                // mList is typed LibraryFileItem, so this check rejects only a null entry.
                if (!(entity instanceof LibraryFileItem)) {
                    return false;
                }
                // The cast is unchecked, so this view must sit inside a LibraryLayoutViewNeo for
                // long presses to work.
                LibraryLayoutViewNeo layout = (LibraryLayoutViewNeo) mParentView;
                if (!mAdapter.isBatchSelectMode()) {
                    entity.setSelected(true);
                    layout.openBatchMode();
                    if (mListener != null) {
                        mListener.onItemSelect();
                    }
                    return true;
                } else {
                    if (entity.isSelected()) {
                        entity.setSelected(false);
                        layout.closeBatchMode();
                        return true;
                    }
                }
                return false;
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = (LibraryFileItem) mList.get(position);
                if (isBatchSelectMode(item)) return;
                // A plain tap plays with openlist false.
                playVideo(item, false);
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
     * When batch mode is on, this flips the item's selection, redraws every row, notifies
     * mListener and returns true so the caller stops. Otherwise it changes nothing and returns
     * false.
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
     * openlist is only forwarded to IntentHelper. When the file is missing, event 10005 is sent a
     * second time after the toast, so that path posts it twice.
     */
    public void playVideo(LibraryFileItem item, boolean openlist) {

        EventBusManager.sendEvent(new EventBase<>(10005));

        String localPath = item.getFileAbsolutePath();

        if (!FileUtils.exists(localPath)) {
            String msg = getResources().getString(R.string.file_has_deleted);
            CustomToast.showToast(mActivity, msg, R.drawable.ic_toast_success);
            EventBusManager.sendEvent(new EventBase<>(10005));
        } else {
            IntentHelper.playVideoPath(mActivity, localPath, item.getFileName(), "", item.getId(), openlist);
        }
    }

    /**
     * This is where the view subscribes to database changes and loads its first data. mActivity
     * must be set first, because toasts, dialogs and playback below all use it.
     */
    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        DataBaseManager.Instance(getContext()).addLibraryListener(this);
        initData();
    }

    @Override
    public void setHome(boolean home) {
        super.setHome(home);
        // Forwards the home flag to the adapter so the rows can draw accordingly.
        mAdapter.setHome(home);
    }

    /**
     * Rebuilds mList from scratch in the order getAllLibraryItems(2, true) returns. For example,
     * three stored rows become three LibraryFileItem entries and the title ends in "(3)".
     */
    @Override
    protected void initData() {
        super.initData();
        mList.clear();

        ArrayList<DataBaseManager.LibraryItem> list
                = DataBaseManager.Instance(getContext()).getAllLibraryItems(2, true);
        for (int i = 0; i < list.size(); i++) {
            LibraryFileItem item = new LibraryFileItem(list.get(i));
            mList.add(item);
        }
        notifyAdapter();
    }

    /**
     * View.post runs the block on the UI thread, so callers on any thread can use this method. An
     * empty list shows the no-data state and skips the adapter refresh. Otherwise the title
     * becomes the tab_video text, a tab and the count, e.g. "\t(5)" for five items.
     */
    public void notifyAdapter() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mList.size() == 0) {
                    showNoData();
                } else {
                    mLlContent.setVisibility(VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    String title = getResources().getString(R.string.tab_video) + "\t(" + mList.size() + ")";
                    mTvPlayAll.setText(title);
                }
            }
        });

    }

    /**
     * Works as an upsert limited to location 2. An id already in the list is replaced at its
     * index, and a new id is inserted at the top. With ids [7, 4], an item with id 4 replaces
     * index 1, while id 9 gives [9, 7, 4].
     */
    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        if (item == null) {
            return;
        }
        if (item.mLocation != 2) {
            return;
        }
        // The first pass only finds out whether the id is present. The second pass does the
        // replacement so that the row keeps its position.
        boolean isExist = false;
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem musicItem = mList.get(i);
            if (musicItem.getId() == item.mFileId) {
                isExist = true;
                break;
            }
        }

        if (isExist) {
            for (int i = 0; i < mList.size(); i++) {
                LibraryFileItem musicItem = mList.get(i);
                if (musicItem.getId() == item.mFileId) {
                    mList.set(i, new LibraryFileItem(item));
                    break;
                }
            }
        } else {
            mList.add(0, new LibraryFileItem(item));
        }
        notifyAdapter();
    }

    /**
     * Removes only the first entry with the id. The list is redrawn even when no entry matches.
     */
    @Override
    public void onRemoveLibraryItem(int itemId) {
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem item = mList.get(i);
            if (item.getId() == itemId) {
                mList.remove(i);
                break;
            }
        }
        notifyAdapter();
    }

    @Override
    public void onRemoveAllDownloaded(int location) {
        // Other locations are ignored. This clears the adapter's data list rather than mList by
        // name.
        if (location == 2) {
            mAdapter.getData().clear();
            notifyAdapter();
        }
    }

    /**
     * Entries of urls that are not LibraryFileItem are skipped by the id match in
     * deleteSelectData(List).
     */
    @Override
    public void onRemoveMultiItems(List urls) {
        deleteSelectData(urls);
        notifyAdapter();
    }

    /**
     * Updates name, modify date and relative path of the first row with this id in place. The
     * succeed flag is not read, so the row changes even on a failed rename.
     */
    @Override
    public void onRenameLibraryItem(int itemId, String newName, String modifyDate, String filePath, boolean succeed) {
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem item = mList.get(i);

            if (item.getId() == itemId) {
                item.setFileName(newName);
                item.setModifyDate(modifyDate);
                item.setRelativePath(filePath);
                break;
            }
        }
        notifyAdapter();
    }

    /**
     * Builds the menu from the file's state. A missing path, or one that is not a regular file,
     * gets at most a source-link entry and a delete entry that removes only the database row. An
     * existing file gets a menu only when getMedialocation() is 2. Switch positions follow addItem
     * order, so the same action has a different index in each menu.
     */
    private void showPop(View view, final LibraryFileItem item) {

        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            if (!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object content) {
                                switch (position) {
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        })
                        .show();
            } else {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object content) {
                                switch (position) {
                                    case 0:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        })
                        .show();
            }
            // Sent after the menu for a missing file is shown, before the early return.
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }
        // Existing files with any other media location get no menu at all.
        if (item.getMedialocation() == 2) {

            if (!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object content) {
                                switch (position) {
                                    // Cases are listed out of order, but the indexes match addItem
                                    // order: 0 link, 1 detail, 2 rename, 3 share, 4 delete.
                                    case 2:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, item.getId(), true, item);
                                        renameMusicDialog.showDialog(item.getFileName());
                                        break;
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, item, false);
                                        mediaInfoDialog.showDialog();
                                        break;
                                    case 3:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 4:
                                        // The file is deleted on a plain thread while the library
                                        // row is removed at once on this thread. The list row then
                                        // leaves through the onRemoveLibraryItem callback.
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
                        })
                        .show();
            } else {
                // Same menu without the source link, so every index is one lower than in the menu
                // above.
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object content) {
                                switch (position) {
                                    case 1:
                                        RenameMusicDialog renameMusicDialog = new RenameMusicDialog(mActivity, item.getId(), true, item);
                                        renameMusicDialog.showDialog(item.getFileName());
                                        break;
                                    case 0:
                                        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(mActivity, item, false);
                                        mediaInfoDialog.showDialog();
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
                        })
                        .show();
            }

        }
    }

    /**
     * Nothing is deleted until the user confirms. Cancel leaves both the files and the rows
     * untouched.
     */
    @Override
    protected void deleteAll() {
        super.deleteAll();
        final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        confirmDialog.showDialog(getResources().getString(R.string.delete_all_video), "", getResources().getString(R.string.delete));

        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objs) {
                deleteVideo();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Deletes every entry in mList, selected or not.
     */
    public void deleteVideo() {
        deleteFile(mList);

    }

    /**
     * Starts one AsyncTask per file and then, without waiting for any of them, removes all
     * location 2 rows and clears mList. Each task keeps its own final item reference, so clearing
     * the list does not lose the path it deletes.
     */
    private void deleteFile(List<LibraryFileItem> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            final LibraryFileItem item = fileList.get(i);
            new AsyncTask<LibraryFileItem, Integer, Integer>() {
                @Override
                protected Integer doInBackground(LibraryFileItem... params) {
                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                }
            }.execute();
        }
        // The database rows go before the background file deletions finish. The list is cleared
        // here directly instead of waiting for a callback.
        DataBaseManager.Instance(mActivity).removeAllFromLibrary(2);
        mList.clear();
        notifyAdapter();
    }

    /**
     * Drops every mList entry whose id matches a LibraryFileItem in datalist. The --i moves the
     * outer index back so the element that slid into the freed slot is checked next.
     */
    private void deleteSelectData(List datalist) {
        for (int i = 0; i < mList.size(); i++) {
            LibraryFileItem item = mList.get(i);
            for (int j = 0; j < datalist.size(); j++) {
                if (datalist.get(j) instanceof LibraryFileItem) {
                    if (((LibraryFileItem) datalist.get(j)).getId() == item.getId()) {
                        mList.remove(i);
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Files are deleted only for selected rows and only when deleteFile is true. Each task checks
     * that the file still exists at the moment it runs. The selected rows are then removed from
     * the database in one batch; this method does not touch mList, which onRemoveMultiItems
     * prunes.
     */
    @Override
    public void deleteSelectData(boolean deleteFile) {
        super.deleteSelectData(deleteFile);
        for (int i = 0; i < mList.size(); i++) {
            final LibraryFileItem item = mList.get(i);
            if (item.isSelected() && deleteFile) {
                new AsyncTask<LibraryFileItem, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(LibraryFileItem... params) {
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
        List deleteList = getSelectList(mList);
        DataBaseManager.Instance(mActivity).removeBatchFromLibrary(deleteList);
    }

    /**
     * Returns true when it closed batch mode, telling the caller the back press was consumed. It
     * returns false so the caller handles the press normally.
     */
    public boolean backPressed() {
        if (mAdapter.isBatchSelectMode()) {
            LibraryLayoutViewNeo layout = (LibraryLayoutViewNeo) mParentView;
            layout.closeBatchMode();
            return true;
        }
        return false;
    }

    /**
     * Called to switch the adapter's selection flag, followed by a redraw so the rows reflect the
     * new mode.
     */
    public void openBatchSelectMode(boolean open) {
        mAdapter.openBatchSelectMode(open);
        notifyAdapter();
    }

    /**
     * Sets every row's selection to the same value. Unlike a tap, this does not notify mListener.
     */
    public void allSelect(boolean all) {
        for (BaseMultiEntity item : mList) {
            item.setSelected(all);
        }
        notifyAdapter();
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_library_video_neo;
    }

    /**
     * Returns the live list itself, so changes made by a caller alter what this view shows.
     */
    public List getList() {
        return mList;
    }
}
