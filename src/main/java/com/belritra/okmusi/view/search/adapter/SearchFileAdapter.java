/*
 * Binds search results from the local library as a sectioned list: header rows labelled Music or
 * Video, music rows with play and more buttons, and video rows with a cover and a duration. At
 * construction, the file id of the current track is read from the JSON stored under CURRENT_PLAY
 * in shared preferences; setCurrentFileId can replace it later. Music rows that match this id are
 * tinted with the theme's primary colour and show a play or pause icon, depending on the player
 * service passed in. Rows whose path is missing or is not a regular file get grey text, applied
 * after the other colouring.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.HeaderEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SearchFileAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    public static final int TYPE_MUSIC_HEADER = 1;            // 音乐头部布局
    public static final int TYPE_MUSIC_ITEM = 2;              // 音乐正常布局
    public static final int TYPE_VIDEO_HEADER = 3;            // 视频头部布局
    public static final int TYPE_VIDEO_ITEM = 4;              // 视频正常布局
    /**
     * -1 means there is no current track, so an item whose id is -1 never counts as current.
     */
    private int mCurrentFileId = -1;
    private PlayerServicePlus playerService;
    private MusicContent.MusicItem musicItem;
    private Context mContext;

    /**
     * initCache runs last, so mCurrentFileId already reflects the stored track when the first row
     * is bound.
     */
    public SearchFileAdapter(Context context, List<BaseMultiEntity> data) {
        super(data);

        addItemType(TYPE_MUSIC_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_MUSIC_ITEM, R.layout.layout_music_item);
        addItemType(TYPE_VIDEO_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_VIDEO_ITEM, R.layout.layout_downloaded_item);
        this.mContext = context;
        initCache(context);
    }

    public void initCache(Context context) {
        // A null or empty stored value leaves mCurrentFileId at -1.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))) {
            try {
                // A parse failure is caught and printed, and a result of another type is ignored;
                // both leave the current state unchanged.
                Object object1 = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                if (object1 instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) object1;
                    mCurrentFileId = musicItem.getFileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Until a service is set, binding does not change the play icon of the current music row.
     */
    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Both header types share one layout and one binder. Item rows are bound only when the
        // entity is a LibraryFileItem.
        switch (helper.getItemViewType()) {
            case TYPE_MUSIC_HEADER:
            case TYPE_VIDEO_HEADER:
                convertHeaderItem(helper, (HeaderEntity) item);
                break;
            case TYPE_MUSIC_ITEM:
                if (item instanceof LibraryFileItem) {
                    convertMusicItem(helper, (LibraryFileItem) item);
                }
                break;
            case TYPE_VIDEO_ITEM:
                if (item instanceof LibraryFileItem) {
                    convertVideoItem(helper, (LibraryFileItem) item);
                }
                break;
        }
    }

    private void convertHeaderItem(BaseViewHolder helper, BaseMultiEntity item) {
        if (!(item instanceof HeaderEntity)) {
            return;
        }
        HeaderEntity headerEntity = (HeaderEntity) item;
        // The label is chosen from the entity's own item type, which is also the value the adapter
        // uses as its view type.
        switch (headerEntity.getItemType()) {
            case TYPE_MUSIC_HEADER:
                helper.setText(R.id.tv_downloaded_count, "Music");
                break;
            case TYPE_VIDEO_HEADER:
                helper.setText(R.id.tv_downloaded_count, "Video");
                break;
        }
    }

    private void convertMusicItem(BaseViewHolder helper, LibraryFileItem item) {
        // Clicks on iv_more and iv_play go to the adapter's child-click listener, which identifies
        // the row by its position.
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton ivPlay = (ImageButton) helper.getView(R.id.iv_play);
        ImageButton ivMore = (ImageButton) helper.getView(R.id.iv_more);
        CustomTextSkinView name = (CustomTextSkinView) helper.getView(R.id.name);
        CustomTextSkinView info = (CustomTextSkinView) helper.getView(R.id.info);
        name.setText(item.getFileName());
        info.setText(item.getFileMsg());
        // A row is current only when its id equals the stored file id. For example, with
        // mCurrentFileId 12, the item with id 12 gets primary-colour text and blue icons, while
        // every other row is reset to black and grey, which clears any tint left on a recycled
        // holder.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            if (playerService != null) {
                if (playerService.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    ivPlay.setImageResource(R.drawable.ic_play_blue);
                }
            }
            ivMore.setImageResource(R.drawable.ic_more_blue);
            int colorFromAttr = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            name.setTextColor(colorFromAttr);
            info.setTextColor(colorFromAttr);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play_black);
            ivMore.setImageResource(R.drawable.ic_more_vertical);
            ivPlay.setVisibility(View.VISIBLE);
            name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // This check runs after the colours are chosen, so a missing or non-regular file shows
        // grey text even when it is the current track.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
    }

    private void convertVideoItem(BaseViewHolder helper, LibraryFileItem item) {
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        CustomTextSkinView name = (CustomTextSkinView) helper.getView(R.id.name);
        CustomTextSkinView info = (CustomTextSkinView) helper.getView(R.id.info);
        RoundedImageView ivCover = helper.getView(R.id.iv_cover);
        name.setText(item.getFileName());
        info.setText(item.getFileMsg());
        // The duration view is made visible again when a duration exists, because a recycled
        // holder may still have it set to GONE from an earlier item.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }
        // With no cover URL the placeholder colour is shown instead of a recycled holder's cover.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            PicassoUtils.loadImage(mContext, item.getCoverUrl(), ivCover, R.color.color_c4c4c4, R.color.color_c4c4c4);
        } else {
            ivCover.setImageResource(R.color.color_c4c4c4);
        }
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
    }

    /**
     * Only stores the id; rows are redrawn only when the adapter is notified elsewhere.
     */
    public void setCurrentFileId(int mCurrentFileId) {
        this.mCurrentFileId = mCurrentFileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

}
