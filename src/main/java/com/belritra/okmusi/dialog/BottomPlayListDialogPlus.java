/*
 * Shows a bottom sheet listing the user's playlists, so that one pending track can be added to a
 * chosen playlist or to a newly named one. The track is either parsed online media
 * (OriginParseData) or a library MusicItem. init must run before showDialog, because it registers
 * this dialog as a RemarkListener and creates the list and adapter that getPlaylistData fills.
 * showDialog stores the pending track in mOriginData or mMusicItem, which the add paths read; if
 * playlists are still loading it shows a spinner, and onRemarkInit fills the list later. Tapping a
 * playlist row goes through addOriginParseData or addMusicItem to addRemarkItem, which writes the
 * database, refreshes count and cover, and records trace events.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.decoration.RecyclerViewDivider;
import com.belritra.okmusi.custom.hint.ParseHintView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.PlayListAdapter;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.playlist.PlaylistLayoutView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BottomPlayListDialogPlus extends BaseDialog implements View.OnClickListener
        , DataBaseManager.RemarkListener {
    private Activity mContext;
    private ImageView mTvClose;
    private TextView mTvAdd;
    private ParseHintView mLoading;
    private RecyclerView mRv;
    /**
     * Backing list handed to the adapter in init; getPlaylistData refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<BaseMultiEntity> mList;
    private PlayListAdapter mAdapter;
    /**
     * Set by getData when a tag matches and kept across calls, so a later load that finds no match
     * still holds the earlier value or null.
     */
    private DataBaseManager.Remark mRecentPlay;
    private DataBaseManager.Remark mFavoratePlay;
    /**
     * Created on first use by showAddPlaylistDialog and reused afterwards.
     */
    private AddRemarkItemDialog addRemarkItemDialog;
    /**
     * The pending track: showDialog sets one of these two and clears the other, and the add paths
     * check mOriginData first.
     */
    private OriginParseData mOriginData;
    private MusicContent.MusicItem mMusicItem;
    private RelativeLayout mRl;

    public BottomPlayListDialogPlus(Activity context) {
        super(context, R.style.bottomDialogStyle);
        mContext = context;
    }

    /**
     * Inflates the layout at full screen width and wires the background, close and add views to
     * onClick. mLoading and mRv are looked up on the dialog, the others on the inflated view;
     * after setContentView both lookups reach the same view tree.
     */
    @Override
    protected void init_dialog(Context mContext) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_play_list, null);
        setContentView(dialogView, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) mContext),
                ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        dialogView.setFocusable(true);
        dialogView.setFocusableInTouchMode(true);
        mRl = dialogView.findViewById(R.id.rl_parent);
        mLoading = findViewById(R.id.loading);
        mTvClose = dialogView.findViewById(R.id.iv_close);
        mTvAdd = dialogView.findViewById(R.id.tv_add);
        mRv = findViewById(R.id.rv);
        mRl.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
        mTvAdd.setOnClickListener(this);
    }

    /**
     * Must run before showDialog or getPlaylistData, which use mList and mAdapter without null
     * checks.
     */
    public void init() {
        DataBaseManager.Instance(mContext).addRemarkListener(this);
        mList = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new PlayListAdapter(mContext, mList, false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Only Remark rows act on a child tap; other entity types are ignored.
                BaseMultiEntity entity = (BaseMultiEntity) baseQuickAdapter.getData().get(position);
                if (entity instanceof DataBaseManager.Remark) {
                    DataBaseManager.Remark remark = (DataBaseManager.Remark) entity;
                    switch (view.getId()) {
                        // The row's rl_parent child adds the pending track, online data before a
                        // library item. The sheet closes even when neither is set.
                        case R.id.rl_parent:
                            if (mOriginData != null) {
                                addOriginParseData(remark);
                            } else if (mMusicItem != null) {
                                addMusicItem(remark, mMusicItem);
                            }
                            dismiss();
                            break;
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A row of item type 1 swaps this sheet for the new-playlist naming dialog; other
                // row types do nothing on a plain tap.
                int type = mList.get(position).getItemType();
                if (type == 1) {
                    dismiss();
                    showAddPlaylistDialog();
                }
            }
        });
        mRv.setAdapter(mAdapter);
    }

    /**
     * Builds the naming dialog. On submit, obj[0] is the typed title and an optional obj[1] is the
     * track to put in the new playlist.
     */
    private void initAddDialog() {
        addRemarkItemDialog = new AddRemarkItemDialog(mContext);
        addRemarkItemDialog.setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                String input = (String) obj[0];
                Object data = null;
                if (obj.length > 1) {
                    data = obj[1];
                }
                String userId = LinkApplication.getApplication().getUserId_2();
                // The title is escaped before both the lookup and the insert, so the escaped form
                // is what gets stored and traced.
                input = StringUtil.sqliteEscape(input);
                long mInsertResultId = DataBaseManager.Instance(mContext).getRemarkByTitle(input, userId);
                if (mInsertResultId == -1) { // no playlist with this title yet
                    // The new playlist is stored for the current user id, and its id is also
                    // stamped on the RemarkItem handed to PlaylistLayoutView.addRemark with the
                    // cover.
                    mInsertResultId = DataBaseManager.Instance(mContext).addToRemark(input, "", userId, 1);
                    RemarkItem remarkItem = null;
                    String cover = "";
                    if (data != null) {
                        remarkItem = new RemarkItem();
                        // Online data supplies title, media url, thumbnail and duration; a
                        // MusicItem also supplies its file path. Either way the raw object is kept
                        // through setParams.
                        if (data instanceof OriginParseData) {
                            OriginParseData parseData = (OriginParseData) data;
                            remarkItem.setShowname(parseData.getInfo().getTitle());
                            remarkItem.setMediaSourceUrl(parseData.getMediaUrl());
                            remarkItem.setCover(parseData.getInfo().getThumbnail());
                            remarkItem.setDuration(parseData.getInfo().getDuration());
                            cover = parseData.getInfo().getThumbnail();
                        } else if (data instanceof MusicContent.MusicItem) {
                            MusicContent.MusicItem item = (MusicContent.MusicItem) data;
                            remarkItem.setShowname(item.getTitle());
                            remarkItem.setMediaSourceUrl(item.getMediaUrl());
                            remarkItem.setCover(item.getCover());
                            remarkItem.setDuration(item.getDuration());
                            remarkItem.setRelativePath(item.getFilePath());
                            cover = item.getCover();
                        }
                        remarkItem.setParams(data);
                    }
                    remarkItem.setId((int) mInsertResultId);
                    PlaylistLayoutView.Instance().addRemark(input, (int) mInsertResultId, remarkItem, cover);

                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("title", input);
                    DataTrace.dataTrace(mContext, "creat_new_playlist", map);
                } else {
                    // A title that already exists for this user only shows the already-added
                    // toast; nothing is created.
                    CustomToast.showToast(mContext, mContext.getResources().getString(R.string.add_already), R.drawable.ic_toast_fail);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Loads the signed-in user's playlists, or the logged-out set when getUserId_2 is empty, then
     * reorders them. The playlist whose tag ends with Recently Played is dropped, and the one
     * tagged exactly My Favorites is retitled and moved to the front. Example: [A, Recently
     * Played, B, My Favorites] becomes [My Favorites, A, B]. If several tags match, the last one
     * scanned is kept.
     */
    private List<DataBaseManager.Remark> getData() {
        List<DataBaseManager.Remark> remarkList;
        if (!TextUtils.isEmpty(LinkApplication.getApplication().getUserId_2())) {
            remarkList = DataBaseManager.Instance(mContext).getAllRemarks4User(LinkApplication.getApplication().getUserId_2());
        } else {
            remarkList = DataBaseManager.Instance(mContext).getLogoutRemark();
        }
        for (DataBaseManager.Remark r : remarkList) {
            if (!TextUtils.isEmpty(r.getTag())) {
                if (r.getTag().endsWith("Recently Played")) {
                    mRecentPlay = r;
                }
                if (r.getTag().equals("My Favorites")) {
                    r.setTitle("My Favorites");
                    mFavoratePlay = r;
                }
            }
        }
        // When no tag matched in this call, mRecentPlay and mFavoratePlay still hold their earlier
        // values or null.
        remarkList.remove(mRecentPlay);
        if (mFavoratePlay != null) {
            remarkList.remove(mFavoratePlay);
        }
        if (mFavoratePlay != null) {
            remarkList.add(0, mFavoratePlay);
        }
        return remarkList;
    }

    /**
     * Any other argument, including null, clears both fields. Row taps then only dismiss, and the
     * add button opens nothing.
     */
    public void showDialog(Object data) {
        if (data instanceof OriginParseData) {
            mMusicItem = null;
            mOriginData = (OriginParseData) data;
        } else if (data instanceof MusicContent.MusicItem) {
            mOriginData = null;
            mMusicItem = (MusicContent.MusicItem) data;
        }else {
            mOriginData = null;
            mMusicItem = null;
        }
        // While PlaylistLayoutView is still loading, the spinner is shown instead, and the list is
        // filled when onRemarkInit runs.
        if (PlaylistLayoutView.Instance().isLoading()) {
            showLoading();
        } else {
            getPlaylistData();
            show();
        }
    }

    /**
     * Replaces the backing list's contents in place and redraws every row.
     */
    public void getPlaylistData() {
        List<DataBaseManager.Remark> list = getData();
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds item to remark when insertResult is -1; any other value is taken as the id of an
     * existing entry and only shows the already-added toast. fileId is used only on the insert
     * path, so callers may pass -1 for an existing entry. In both cases it records an
     * add_to_playlist trace with title and then refreshes the stored item count.
     */
    public void addRemarkItem(DataBaseManager.Remark remark, int fileId, long insertResult,
                              RemarkItem item, String cover,String title) {
        long resultId;
        if (insertResult == -1) { // item is not in the playlist yet
            //插入成功，所以插入播放列表的remark_items
            resultId = DataBaseManager.Instance(mContext).addToRemarkListItem(fileId, remark.getRemarkId(), item);
            item.setId((int) resultId);
            // The new track's cover becomes the playlist's stored cover.
            DataBaseManager.Instance(mContext).updateRemarkCoverUrl(remark.getRemarkId(), cover);

            // Playlists with a remote id also push the updated remark through PlaylistLayoutView,
            // but only when the cover is non-empty.
            if(!TextUtils.isEmpty(remark.getRemoteId())&&!TextUtils.isEmpty(cover)){
                remark.setCover(cover);
                PlaylistLayoutView.Instance().updatePlaylist(mContext,remark);
            }

            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.add_success), 0);
            String key = SharedPreferencesUtils.getKey(mContext, "SECURITY_TOKEN");
            String userId = LinkApplication.getApplication().getUserId_2();
            // PlaylistLayoutView also receives the item and the remote id, but only when both a
            // SECURITY_TOKEN preference and a user id are present.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(userId)) {
                PlaylistLayoutView.Instance().addRemarkItem(fileId, remark.getRemarkId(), remark.getRemoteId(), item);
            }
        } else {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.add_already), R.drawable.ic_toast_fail);
        }

        TreeMap<String, String> map = new TreeMap<>();
        map.put("title", title);
        DataTrace.dataTrace(mContext, "add_to_playlist", map);

        int Count = DataBaseManager.Instance(mContext).countRemarkItems2(remark.getRemarkId());
        // A count of -1 skips the update. Otherwise the count is saved, along with the cover for a
        // fresh insert. Example: an existing entry with insertResult 12 still gets its count
        // refreshed but keeps the old cover.
        if (Count != -1) {
            remark.setCount(Count);
            if(insertResult == -1){
                remark.setCover(cover);
            }
            DataBaseManager.Instance(mContext).updateRemarkItemsCount(remark);
        }
    }

    /**
     * Refuses online data with an empty duration or an empty media source, showing the can-not-add
     * toast. It then looks in this playlist for an entry with the same media source. If none
     * exists, it reuses a library record from getMusicBySourceUrl (trying true, then false) or
     * creates one with addToLibrary. It then builds a new RemarkItem carrying that record's
     * location and relative path. If an entry exists, its id is passed on as insertResult and
     * fileId stays -1.
     */
    public void addOriginParseData(DataBaseManager.Remark remark) {
        if (TextUtils.isEmpty(mOriginData.getInfo().getDuration())) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.can_not_add), 0);
            return;
        }
        String mediaSource = LibraryFileItem.getMediaSource(mOriginData.getMediaUrl(), true);
        if (TextUtils.isEmpty(mediaSource)) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.can_not_add), 0);
            return;
        }

        RemarkItem remarkItem = DataBaseManager.Instance(mContext).getRemarkItem(remark.getRemarkId(), mediaSource);
        long insertResult = -1;
        int fileId = -1;

        if (remarkItem == null) {
            // Location -1 and an empty path remain when no library record was found.
            int location = -1;
            String relativePath = "";
            DataBaseManager.LibraryItem music = DataBaseManager.Instance(mContext).getMusicBySourceUrl(mediaSource, true);
            if (music == null) {
                music = DataBaseManager.Instance(mContext).getMusicBySourceUrl(mediaSource, false);
            }
            if (music != null) {
                fileId = music.mFileId;
                location = music.mLocation;
                relativePath = music.mRelativePath;
            }
            if (fileId == -1) { //没有添加到媒体库
                // Both time fields use the current time in yyyy.MM.dd HH:mm form; the audio and
                // video fields fall back to empty strings when the default stream is null.
                fileId = (int) DataBaseManager.Instance(mContext).addToLibrary(mOriginData.getInfo().getTitle(), 0L,
                        mOriginData.getDefaultAudio() == null ? "" : mOriginData.getDefaultAudio().getUrl(),
                        mOriginData.getDefaultAudio() == null ? "" : mOriginData.getDefaultAudio().getExt(),
                        4, "",
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        mOriginData.getMediaUrl(),
                        mOriginData.getInfo().getThumbnail(),
                        mOriginData.getInfo().getDuration(),
                        mOriginData.getDefaultVideo() == null ? "" : mOriginData.getDefaultVideo().getUrl(),
                        "",
                        "",
                        mOriginData.getDefaultAudio()!=null?mOriginData.getDefaultAudio().getFormatNote():"",
                        "",
                        "",
                        1,
                        mOriginData.getMeta());
            }
            remarkItem = RemarkItem.OriginParseData2RemarkItem(fileId, remark.getRemarkId(), mOriginData);
            remarkItem.setLocation(location);
            remarkItem.setRelativePath(relativePath);
        } else {
            insertResult = remarkItem.getId();
        }
        // Only a new entry is traced as an online add; addRemarkItem records its own trace either
        // way.
        if (insertResult == -1) {
            DataTrace.dataTrace(mContext, "add_to_playlist_online", null);
        }
        //添加到播放列表
        addRemarkItem(remark, fileId, insertResult, remarkItem, mOriginData.getInfo().getThumbnail(),mOriginData.getInfo().getTitle());
    }

    /**
     * Builds a RemarkItem from the library track before validating, copying its remark list id as
     * the item id. An empty duration shows the can-not-add toast, while an empty media source
     * returns with no message.
     */
    public void addMusicItem(DataBaseManager.Remark remark, MusicContent.MusicItem musicItem) {
        RemarkItem remarkItem = new RemarkItem();
        remarkItem.setRemarkId(remark.getRemarkId());
        remarkItem.setFileId(musicItem.getFileId());
        remarkItem.setId(musicItem.getRemarkListId());
        remarkItem.setShowname(musicItem.getTitle());
        remarkItem.setDuration(musicItem.getDuration());
        remarkItem.setCover(musicItem.getCover());
        remarkItem.setMediaSourceUrl(musicItem.getMediaUrl());
        remarkItem.setSourceUrl(musicItem.getSourceUrl());
        remarkItem.setVideoUrl(musicItem.getVideoUrl());
        remarkItem.setRelativePath(musicItem.getFilePath());
        remarkItem.setLocation(musicItem.getMediaLocation());

        if (TextUtils.isEmpty(musicItem.getDuration())) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.can_not_add), 0);
            return;
        }

        String mediaSource = LibraryFileItem.getMediaSource(musicItem.getMediaUrl(), true);
        if (TextUtils.isEmpty(mediaSource)) {
            return;
        }
        // -1 means the track is not yet in this playlist; the id goes straight to addRemarkItem as
        // insertResult.
        long id = DataBaseManager.Instance(mContext).getRemarkItemByMediaSource(mediaSource, remark.getRemarkId());
        if (id == -1) {
            // A new add counts as offline when a file exists at the track's relative path, and as
            // online otherwise.
            boolean isOffline = FileUtils.fileExists(remarkItem.getRelativePath());
            DataTrace.dataTrace(mContext, isOffline?"add_to_playlist_offline":"add_to_playlist_online", null);
        }
        addRemarkItem(remark, musicItem.getFileId(), id, remarkItem,musicItem.getCover(),musicItem.getTitle());
    }

    /**
     * The background and the close button both dismiss. The add button closes this sheet before
     * opening the naming dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.rl_parent:
                dismiss();
                break;
            case R.id.tv_add:
                dismiss();
                showAddPlaylistDialog();
                break;
        }
    }

    /**
     * Creates the naming dialog on first use and hands it the pending track. Without a track it
     * returns and shows nothing, so after onClick no dialog is left open.
     */
    public void showAddPlaylistDialog() {
        if (addRemarkItemDialog == null) {
            initAddDialog();
        }
        if (mOriginData != null) {
            addRemarkItemDialog.setOriginParseData(mOriginData);
        } else if (mMusicItem != null) {
            addRemarkItemDialog.setMusicItem(mMusicItem);
        } else {
            return;
        }
        addRemarkItemDialog.showDialog(mContext.getResources().getString(R.string.give_playlist_name));
    }

    /**
     * Hides the list behind a spinner and shows the sheet; showContent(true) in onRemarkInit
     * reverses this.
     */
    public void showLoading() {
        showContent(false);
        mLoading.setProgressSize(R.dimen.dp35);
        mLoading.showLoading();
        mLoading.initRetryText();
        show();
    }

    private void showContent(boolean show) {
        mRv.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoading.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds a divider decoration of size 20 with left and right margins of 16, in color_0affffff.
     */
    public void setRecyclerViewDivider(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new RecyclerViewDivider.Builder(getContext())
                .setOrientation(1)
                .setStyle(2)
                .setColorRes(R.color.color_0affffff)
                .setSize(20)
                .setMarginLeft(16)
                .setMarginRight(16)
                .build());
    }

    /**
     * Hops to the UI thread, then waits 500 ms on mLoading before showing the list and reloading
     * it. This runs on every callback, whether or not the sheet was in its loading state.
     */
    @Override
    public void onRemarkInit() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showContent(true);
                        getPlaylistData();
                    }
                }, 500);
            }
        });
    }

    /**
     * The remaining callbacks are empty, so new, removed, renamed or updated playlists do not
     * refresh an open sheet.
     */
    @Override
    public void onNewRemark(DataBaseManager.Remark remark) {

    }

    @Override
    public void onRemoveRemark(int id) {

    }

    @Override
    public void onRenameRemark(int id, String name) {

    }

    @Override
    public void onUpdateRemark(DataBaseManager.Remark remark) {

    }

    @Override
    public void onUpdateRemoteId(int id, String remoteId) {

    }
}
