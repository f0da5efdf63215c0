/*
 * Base for the library list screens. The constructor inflates the layout the subclass names and
 * looks up the shared list, loading and optional content views. The show methods switch between a
 * loading state, two empty states and the content. setActivity must run before the dialog,
 * discover and feedback helpers, since they use the activity and dialog it sets up. getSelectList
 * filters the selected file items out of a page's list, while loading and deleting are left as
 * empty hooks for subclasses.
 */
package com.belritra.okmusi.view.library;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.base.BaseLinkActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLibraryView extends RelativeLayout {
    protected RecyclerView mRv;
    protected LoadingView mLoading;
    protected LinearLayout mLlContent;

    protected Activity mActivity;
    protected BottomPlayListDialogPlus bottomPlayListDialog;
    protected PlayerServicePlus playerService;
    protected View mParentView;
    protected boolean home;

    protected OnItemSelectListener mListener;

    /**
     * getLayout and needContentLayout are called while this base constructor runs, so subclass
     * overrides execute before the subclass's own fields are initialised and must not depend on
     * them.
     */
    public BaseLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this);

        mRv = findViewById(R.id.recycler_view);
        mLoading = findViewById(R.id.layout_loading);
        if (needContentLayout()) {
            mLlContent = findViewById(R.id.ll_content);
        }
    }

    /**
     * Wrapped in post so the change is applied later on the UI thread, after any show call made
     * directly in the meantime; the other show methods apply at once and need the UI thread.
     */
    protected void showLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                if (needContentLayout()) {
                    mLlContent.setVisibility(GONE);
                }
                mLoading.setVisibility(VISIBLE);
                mLoading.showLoading();
            }
        });
    }

    /**
     * Shows the empty state with the no-files texts and hides the download button;
     * showDownloadNoData differs only in showing that button.
     */
    protected void showNoData() {
        if (needContentLayout()) {
            mLlContent.setVisibility(GONE);
        }
        mLoading.setVisibility(VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_files_yet));
        mLoading.showSecondTip(getResources().getString(R.string.try_to_download));
        mLoading.showNoDataBg(R.drawable.hint_no_data);
        mLoading.goneDownloadBtn();
    }
    protected void showDownloadNoData() {
        if (needContentLayout()) {
            mLlContent.setVisibility(GONE);
        }
        mLoading.setVisibility(VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_files_yet));
        mLoading.showSecondTip(getResources().getString(R.string.try_to_download));
        mLoading.showNoDataBg(R.drawable.hint_no_data);
        mLoading.showDownloadBtn();
    }

    /**
     * Every show method dereferences mLoading, so the inflated layout needs a layout_loading view
     * for them.
     */
    protected void showDataComplete() {
        if (needContentLayout()) {
            mLlContent.setVisibility(VISIBLE);
        }
        mLoading.setVisibility(GONE);
    }

    /**
     * Must run before showBottomDialog, loadDiscoverUrl and showLibraryDownloadFeedback, which
     * read the activity or dialog set up here.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
        initBottomDialog(activity);
    }


    /**
     * The dialog is built once, with the first activity passed in; later calls only run init on it
     * again.
     */
    private void initBottomDialog(Activity activity) {
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(activity);
        }
        bottomPlayListDialog.init();

    }

    public void showBottomDialog(Object obj, boolean isPlaying) {
        // The dialog is opened only when it is not already showing, so repeated calls don't open
        // it twice.
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(obj);
        }
    }

    protected void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    /**
     * When a subclass returns false, mLlContent is never looked up and stays null, and every show
     * method skips it.
     */
    protected boolean needContentLayout() {
        return true;
    }

    protected abstract int getLayout();

    /**
     * Empty hooks for subclasses to override; deleteAll is the one the delete-all header calls.
     */
    protected void initData() {

    }

    protected void deleteAll() {

    }

    protected void loadDiscoverUrl(LibraryFileItem fileItem) {
        // TextUtils.isEmpty is true for both null and an empty string, so an item without a media
        // source is ignored.
        if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
            IntentHelper.toDiscover(mActivity, fileItem.getMediaSource());
        }
    }

    protected void showLibraryDownloadFeedback(LibraryFileItem fileItem) {
        if (!TextUtils.isEmpty(fileItem.getMediaSource())) {
            // mActivity must be a BaseLinkActivity, or this cast throws ClassCastException.
            BaseLinkActivity baseLinkActivity = (BaseLinkActivity) mActivity;
            // The HTTP code is passed as text, converted by string concatenation.
            baseLinkActivity.showLibraryDownloadFeedbackDialog(null, fileItem.getMediaSource(), "" + fileItem.getHttpCode());
        }
    }

    /**
     * Returns a new list holding, in their original order, the LibraryFileItem entries whose
     * isSelected is true, skipping any other element type. For example, a selected item, an
     * unselected item and a header object give a one-element list. A null argument throws.
     */
    public List<BaseMultiEntity> getSelectList(List listA) {
        List list = new ArrayList<>();
        for (int j = 0; j < listA.size(); j++) {
            Object object = listA.get(j);
            if (object instanceof LibraryFileItem) {
                LibraryFileItem fileItem = (LibraryFileItem) object;
                if (fileItem.isSelected()) {
                    list.add(fileItem);
                }
            }
        }
        return list;
    }

    public void deleteSelectData(boolean checkBoxSelect) {

    }


    public void setParentView(View parentView) {
        this.mParentView = parentView;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public void setListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public OnItemSelectListener getListener() {
        return mListener;
    }

    /**
     * Callback a child page fires when its selection changes; DownloadedView implements it to
     * refresh its copy of the selected items.
     */
    public interface OnItemSelectListener {
        void onItemSelect();
    }

}
