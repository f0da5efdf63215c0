/*
 * Lists the library entries stored at location 2 as video rows, built from DataBaseManager rows
 * and kept current through the LibraryListener callbacks this view registers in setActivity. mList
 * is shared by the adapter and by every callback. Each change to it ends in notifyAdapter, which
 * posts the refresh to the UI thread. Row taps play the file. While the adapter is in batch-select
 * mode, taps toggle selection instead. The per-row menu, delete-all and batch delete remove files
 * on background threads and remove rows through DataBaseManager.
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

public class VideoView extends BaseLibraryView implements DataBaseManager.LibraryListener {
    private VideoAdapter mAdapter;
    /**
     * The same instance is handed to VideoAdapter in init, so the adapter and this view read one
     * list. It must be changed in place with clear, add, set or remove and never reassigned, or
     * the adapter would keep drawing the old list.
     */
    private List<LibraryFileItem> mList=new ArrayList<LibraryFileItem>();
    private CustomTextSkinView mTvDeleteAll;
    private CustomTextSkinView mTvPlayAll;

    @Override
    protected int getLayout() {
        return R.layout.layout_library_video_neo;
    }

    public VideoView(Context context) {
        super(context, null);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Called from both constructors. It binds the header views, attaches the adapter to mRv, and
     * installs the child-click, long-click and row-click listeners, plus the delete-all button.
     */
    private void init() {
        mTvDeleteAll = (CustomTextSkinView) findViewById(R.id.tv_delete_all);
        mTvPlayAll = (CustomTextSkinView) findViewById(R.id.tv_play_all);
        mAdapter = new VideoAdapter(getContext(),mList);
        mRv.setLayoutManager(new CustomLinearLayoutManager(getContext(),1,false));
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position indexes mList directly; this holds because the adapter was
                // built on this same list.
                LibraryFileItem item = mList.get(position);
                switch (view.getId()){
                    case R.id.iv_play:
                        // In batch-select mode a tap on the play icon only toggles this row's
                        // selection and goes no further.
                        if(isBatchSelectMode(item)){
                            return;
                        }
                        EventBusManager.sendEvent(new EventBase<>(10005));
                        // The player is started only when the file is still on disk. Otherwise a
                        // toast is shown and the row stays in the list.
                        if (FileUtils.exists(item.getFileAbsolutePath())){
                            IntentHelper.playVideoPath(mActivity,item.getFileAbsolutePath(),item.getFileName(),"",item.getId());
                        }else{
                            CustomToast.showToast(mActivity,getResources().getString(R.string.file_has_deleted),R.drawable.ic_toast_success);
                        }
                        break;
                    case R.id.iv_more:
                        showPop(view, item);
                        break;
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = mList.get(position);
                // Outside batch mode a long press selects this row, opens batch mode through the
                // parent and consumes the event. mParentView must be a LibraryLayoutViewNeo or the
                // cast throws ClassCastException. In batch mode, a long press on a selected row
                // deselects it and closes batch mode. On an unselected row it returns false, so
                // the press is not consumed.
                if(item instanceof LibraryFileItem){
                    LibraryLayoutViewNeo libraryView = (LibraryLayoutViewNeo)mParentView;
                    if(!mAdapter.isBatchSelectMode()){
                        item.setSelected(true);
                        libraryView.openBatchMode();
                        if(mListener != null){
                            mListener.onItemSelect();
                        }
                        return true;
                    }else if(item.isSelected()){
                        item.setSelected(false);
                        libraryView.closeBatchMode();
                        return true;
                    }
                }
                return false;
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LibraryFileItem item = mList.get(position);
                // While batch mode is on, a row tap toggles selection instead of playing.
                if(isBatchSelectMode(item)){
                    return;
                }
                playVideo(item,false);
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
     * Beyond its check, this has side effects. In batch mode it flips the item's selected flag,
     * redraws all rows, notifies mListener and returns true so the caller stops. Outside batch
     * mode it changes nothing and returns false.
     */
    private boolean isBatchSelectMode(LibraryFileItem item){
        if(mAdapter.isBatchSelectMode()){
            item.setSelected(!item.isSelected());
            mAdapter.notifyDataSetChanged();
            if(mListener != null){
                mListener.onItemSelect();
            }
            return true;
        }
        return false;
    }
    /**
     * finish is passed through to IntentHelper.playVideoPath, and the row tap passes false. A
     * missing file leads to a toast, with no player started.
     */
    public void playVideo(LibraryFileItem item,boolean finish){
        EventBusManager.sendEvent(new EventBase<>(10005));
        if (FileUtils.exists(item.getFileAbsolutePath())){
            IntentHelper.playVideoPath(mActivity,item.getFileAbsolutePath(),item.getFileName(),"",item.getId(),finish);
        }else{
            CustomToast.showToast(mActivity,getResources().getString(R.string.file_has_deleted),R.drawable.ic_toast_success);
            EventBusManager.sendEvent(new EventBase<>(10005));
        }
    }
    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // Each setActivity call reloads the list from the database; the listener is registered
        // once, however often it is called.
        DataBaseManager.Instance(getContext()).removeLibraryListener(this);
        DataBaseManager.Instance(getContext()).addLibraryListener(this);
        initData();
    }

    @Override
    public void setHome(boolean home) {
        super.setHome(home);
        // The home flag is forwarded so the adapter can draw its rows for that state.
        mAdapter.setHome(home);
    }

    @Override
    protected void initData() {
        super.initData();
        // Clearing first keeps repeated calls from setActivity from stacking duplicate rows.
        mList.clear();
        // Fetches the rows for location 2 and wraps each one in a LibraryFileItem, keeping the
        // order the database returns.
        ArrayList<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(getContext()).getAllLibraryItems(2,true);
        for(int i =0;i<list.size();i++){
            LibraryFileItem item = new LibraryFileItem(list.get(i));
            mList.add(item);
        }
        notifyAdapter();
    }
    /**
     * Posting to the view's queue moves the refresh onto the UI thread, so callbacks from other
     * threads can call this. An empty list calls showNoData and leaves the adapter and count label
     * untouched. Three items set the label to the tab_video text followed by a tab and "(3)".
     */
    public void notifyAdapter(){
        post(new Runnable() {
            @Override
            public void run() {
                if(mList.size() == 0){
                    showNoData();
                }else{
                    mLlContent.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    mTvPlayAll.setText(getResources().getString(R.string.tab_video) +"\t(" + mList.size() +")");
                }
            }
        });
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        // Null items and rows for any location other than 2 are ignored.
        if(item == null) {
            return;
        }
        if(item.mLocation != 2){
            return;
        }
        // An id already in the list is replaced at its current index; a new id is inserted at the
        // top. For ids [5,7], an update for 7 replaces index 1, while a new id 9 gives [9,5,7].
        boolean has = false;
        for(int i = 0; i < mList.size(); i ++){
            if(mList.get(i).getId() == item.mFileId){
                has = true;
                break;
            }
        }
        if(has){
            for(int i =0 ;i < mList.size() ;i++){
                if(mList.get(i).getId() == item.mFileId){
                    mList.set(i,new LibraryFileItem(item));
                    break;
                }
            }
        }else{
            mList.add(0,new LibraryFileItem(item));
        }
        notifyAdapter();
    }

    @Override
    public void onRemoveLibraryItem(int id) {
        // Only the first row with this id is removed. An unknown id leaves the list as it is, but
        // the refresh still runs.
        for(int i =0 ;i < mList.size() ;i++){
            if(mList.get(i).getId() == id){
                mList.remove(i);
                break;
            }
        }
        notifyAdapter();
    }

    @Override
    public void onRemoveAllDownloaded(int location) {
        // Only location 2 clears this view's rows; any other value is ignored.
        if(location == 2){
            mAdapter.getData().clear();
            notifyAdapter();
        }
    }

    @Override
    public void onRemoveMultiItems(List listItems) {
        deleteSelectData(listItems);
        notifyAdapter();
    }

    @Override
    public void onRenameLibraryItem(int id, String newFileName, String modifyDate, String relativePath, boolean isVideo) {
        // The matching row is updated in place with the new name, date and relative path. isVideo
        // is not read.
        for(int i =0 ;i < mList.size() ;i++){
            LibraryFileItem item = mList.get(i);
            if(item.getId() == id){
                item.setFileName(newFileName);
                item.setModifyDate(modifyDate);
                item.setRelativePath(relativePath);
                break;
            }
        }
        notifyAdapter();
    }

    private void showPop(View view, LibraryFileItem item){
        // When the path is missing or is not a regular file, a reduced menu is shown. With a media
        // source it offers the source link and delete; without one it offers only delete. Delete
        // here removes just the database row, because there is no file to remove.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())){
            if(!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object object) {
                                // Menu positions follow the order of the addItem calls above, so
                                // adding or reordering an item means changing these case numbers
                                // too.
                                switch (position){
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
            }else{
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object object) {
                                switch (position){
                                    case 0:
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;
                                }
                            }
                        })
                        .show();
            }
            EventBusManager.sendEvent(new EventBase<>(10005));
            return;
        }
        // For an existing file at location 2, the full menu is shown. With a media source, the
        // link is prepended, which shifts every later action by one: delete is 4 here and 3 in the
        // menu without a link.
        if (item.getMedialocation() == 2) {
            if(!TextUtils.isEmpty(item.getMediaSource())) {
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_link, getResources().getString(R.string.view_source_link)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object object) {
                                switch (position){
                                    case 0:
                                        loadDiscoverUrl(item);
                                        break;
                                    case 1:
                                        new MediaInfoDialog(mActivity,item,false).showDialog();
                                        break;
                                    case 2:
                                        new RenameMusicDialog(mActivity, item.getId(), true,item).showDialog(item.getFileName());
                                        break;
                                    case 3:
                                        ShareUtils.shareFile(mActivity, "file", "Share", "", item.getFileAbsolutePath());
                                        break;
                                    case 4:
                                        // The file is deleted on a new thread while the database
                                        // row is removed right away on this thread. The two steps
                                        // are not ordered against each other.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());
                                            }
                                        }).start();
                                        DataBaseManager.Instance(mActivity).removeFromLibrary(item.getId(), true);
                                        break;                                    }
                            }
                        })
                        .show();
            }else{
                new CustomPopMenu(mActivity, view)
                        .addItem(new PopMenuItem(R.drawable.ic_more_file_detail, getResources().getString(R.string.view_file_detail)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_rename, getResources().getString(R.string.rename)))
                        .addItem(new PopMenuItem(R.drawable.ic_share, getResources().getString(R.string.share)))
                        .addItem(new PopMenuItem(R.drawable.ic_more_delete, getResources().getString(R.string.delete)))
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object object) {
                                switch (position){
                                    case 0:
                                        new MediaInfoDialog(mActivity,item,false).showDialog();
                                        break;
                                    case 1:
                                        new RenameMusicDialog(mActivity, item.getId(), true,item).showDialog(item.getFileName());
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
    @Override
    protected void deleteAll() {
        super.deleteAll();
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.showDialog(getResources().getString(R.string.delete_all_video),"",getResources().getString(R.string.delete));
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                deleteVideo();
            }

            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * Deletes every listed video file and clears all location 2 rows from the database and from
     * this view.
     */
    public void deleteVideo(){
        deleteFile(mList);

    }
    private void deleteFile(List<LibraryFileItem> list){
        // One AsyncTask per row deletes its file. Each task captures its own item, and the execute
        // parameters go unused.
        for (int j = 0; j < list.size(); j++) {
            LibraryFileItem item = list.get(j);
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
        // The rows are removed and the list cleared straight away, without waiting for the
        // file-delete tasks to finish.
        DataBaseManager.Instance(mActivity).removeAllFromLibrary(2);
        mList.clear();
        notifyAdapter();
    }
    /**
     * Drops from mList every item whose id appears in the given list. The walk runs backwards, so
     * removing index i does not shift entries still to be visited. For ids [1,2,3] and a list
     * holding id 2, index 1 is removed and the rest keep their places.
     */
    private void deleteSelectData(List<LibraryFileItem> list){
        for(int i = mList.size() -1; i >= 0;i--){
            LibraryFileItem item = mList.get(i);
            for(int j = 0;j< list.size();j++){
                LibraryFileItem selectItem = list.get(j);
                if(selectItem.getId() == item.getId()){
                    mList.remove(i);
                    break;
                }
            }
        }
    }
    @Override
    public void deleteSelectData(boolean deleteFile) {
        super.deleteSelectData(deleteFile);
        if(deleteFile){
            for(int i =0; i < mList.size();i++){
                LibraryFileItem item = mList.get(i);
                if(item.isSelected() && deleteFile){
                    new AsyncTask<LibraryFileItem, Integer, Integer>() {
                        @Override
                        protected Integer doInBackground(LibraryFileItem... strings) {
                            if(FileUtils.exists(item.getFileAbsolutePath())){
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
        List list = getSelectList(mList);
        DataBaseManager.Instance(mActivity).removeBatchFromLibrary(list);
    }
    /**
     * Returns true when the back press closed batch mode, and false so the caller handles it
     * otherwise.
     */
    public boolean backPressed(){
        if(mAdapter.isBatchSelectMode()){
            LibraryLayoutViewNeo libraryView = (LibraryLayoutViewNeo)mParentView;
            libraryView.closeBatchMode();
            return true;
        }
        return false;
    }

    /**
     * Switches the adapter's batch-select mode, then redraws the rows.
     */
    public void openBatchSelectMode(boolean open){
        mAdapter.openBatchSelectMode(open);
        notifyAdapter();
    }

    /**
     * Sets the selected flag on every row and redraws them; mListener is not told of the change.
     */
    public void allSelect(boolean select){
        for(BaseMultiEntity item : mList){
            item.setSelected(select);
        }
        notifyAdapter();
    }

    /**
     * Returns the live list the adapter draws from, so changes made by callers show up on the next
     * refresh.
     */
    public List getList() {
        return mList;
    }
}
