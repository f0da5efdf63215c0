/*
 * Binds mixed library entities to rows of the "all" list in private space; only LibraryFileItem
 * rows are filled in, other entity types leave the row untouched. Each row shows name, info, a
 * cover, a duration, a music flag, a selection mark and a play button. The row that matches the
 * current file id is drawn in the primary colour with a play or pause icon, as set by the caller.
 * Selection marks come from the shared DownloadMultiSelectHelper singleton and are keyed by
 * adapter position. Durations that are not stored are read in the background, and a tag guards
 * against applying a late result to a recycled row.
 */
package com.belritra.okmusi.view.privatefile.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.library.fragment.DownloadMultiSelectHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.media.MediaUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PrivateAllAdapter extends BaseQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * Id of the file treated as current; -1 means no row is highlighted.
     */
    private int mPrivateCurrentFileId = -1;
    /**
     * Chooses pause (true) or play (false) on the highlighted row only.
     */
    private boolean isMusicPlay = false;

    public PrivateAllAdapter(int layoutResId, @Nullable List<BaseMultiEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity baseMultiEntity) {
        DownloadMultiSelectHelper multiSelectHelper=DownloadMultiSelectHelper.getInstance();
        if (baseMultiEntity instanceof  LibraryFileItem){
            LibraryFileItem libraryFileItem = (LibraryFileItem) baseMultiEntity;
            helper.addOnClickListener(R.id.iv_more);
            helper.addOnClickListener(R.id.iv_play);
            ImageButton iv_more = (ImageButton) helper.getView(R.id.iv_more);
            ImageButton iv_play = (ImageButton) helper.getView(R.id.iv_play);
            CustomTextSkinView name = helper.getView(R.id.name);
            CustomTextSkinView info = helper.getView(R.id.info);
            RoundedImageView iv_cover = helper.getView(R.id.iv_cover);
            ImageView iv_check = helper.getView(R.id.iv_check);
            ImageView iv_music_flag = helper.getView(R.id.iv_music_flag);
            name.setText(libraryFileItem.getFileName());
            info.setText(libraryFileItem.getFinishedFormatText());
            String duration = libraryFileItem.getDuration();
            // If no duration is stored, it is read from the file on a background thread. The
            // holder may have been recycled by the time the task finishes, so the result is
            // applied only if the view is still bound to this item.
            helper.getView(R.id.tv_duration).setTag(R.id.tv_duration, libraryFileItem);
            if (TextUtils.isEmpty(duration)) {
                AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
                    @Override
                    protected Long doInBackground(Void... voids) {
                        return MediaUtils.getAudioDuration(libraryFileItem.getFileAbsolutePath());
                    }
                    @Override
                    protected void onPostExecute(Long duration) {
                        // The tag was replaced if this holder was rebound to another item, so a
                        // stale result is dropped.
                        if (helper.getView(R.id.tv_duration).getTag(R.id.tv_duration) != libraryFileItem) {
                            return;
                        }
                        // If the item got a stored duration while the task ran, that value wins
                        // over the one just read.
                        if (TextUtils.isEmpty(libraryFileItem.getDuration())) {
                            // A read duration is shown only for m3u8 files with a positive value;
                            // formatElapsedTime treats it as seconds, so 125 shows as "02:05". Any
                            // other format hides the field.
                            if ("m3u8".equalsIgnoreCase(libraryFileItem.getFormat()) && duration > 0) {
                                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_duration, DateUtils.formatElapsedTime(duration));
                            } else {
                                helper.getView(R.id.tv_duration).setVisibility(View.GONE);
                            }
                        } else {
                            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_duration, libraryFileItem.getDuration());
                        }
                    }
                };
                task.execute();
            }else {
                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_duration, libraryFileItem.getDuration());
            }
            iv_check.setVisibility(multiSelectHelper.isCheckboxVisible() ? View.VISIBLE : View.GONE);
            // Positions, not ids, mark the selection, so the marks follow list order when items
            // move or are removed.
            iv_check.setImageResource(multiSelectHelper.getSelectedDownloadedItems().contains(helper.getAdapterPosition()) ? R.drawable.ic_selected : R.drawable.ic_unselect);
            // Without a cover URL no image is loaded and the default cover is shown.
            if (!TextUtils.isEmpty(libraryFileItem.getCoverUrl())){
                PicassoUtils.loadImage(mContext,libraryFileItem.getCoverUrl(),iv_cover,R.drawable.ic_playlist_default_avatar,R.drawable.ic_playlist_default_avatar);
            } else {
                iv_cover.setImageResource(R.drawable.ic_playlist_default_avatar);
            }
            //1: music
            if ((libraryFileItem.getBit() & 2) != 0) {
                iv_music_flag.setVisibility(View.GONE);
            }else if ((libraryFileItem.getBit() & 1) != 0) {
                iv_music_flag.setVisibility(View.VISIBLE);
                DrawableHelper.withContext(mContext).withColor(mContext.getResources().getColor(android.R.color.white)).withDrawable(R.drawable.ic_format_music).tint().applyTo(iv_music_flag);
            }else {
                iv_music_flag.setVisibility(View.GONE);
            }

            // The -1 check keeps a file whose id is -1 from being highlighted while nothing is
            // current.
            if (mPrivateCurrentFileId != -1 && mPrivateCurrentFileId == libraryFileItem.getId()) {
                if (isMusicPlay) {
                    iv_play.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    iv_play.setImageResource(R.drawable.ic_play_blue);
                }
                iv_more.setImageResource(R.drawable.ic_more_blue);
                name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                info.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                iv_play.setImageResource(R.drawable.ic_play_black);
                iv_more.setImageResource(R.drawable.ic_more_vertical);
                // Only the "NIGHT_MODE" value gives white names; anything else gives black.
                if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")){
                    name.setTextColor(mContext.getResources().getColor(android.R.color.white));
                }else {
                    name.setTextColor(mContext.getResources().getColor(android.R.color.black));
                }
                info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            }
            // Checked after the highlight colours so a missing or non-regular file is always
            // greyed, even if it is current.
            if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath()) || !FileUtils.isFile(libraryFileItem.getFileAbsolutePath()) ) {
                name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
                info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            }
            // Location 5 hides the play button but keeps its space, and sets the name black,
            // overriding both earlier colour choices.
            if (libraryFileItem.getMedialocation() == 5) {
                iv_play.setVisibility(View.INVISIBLE);
                name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            } else {
                iv_play.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only stores the id; the caller must refresh the list for rows to redraw.
     */
    public void setPrivateCurrentFileId(int mCurrentFileId) {
        this.mPrivateCurrentFileId = mCurrentFileId;
    }

    public int getPrivateCurrentFileId() {
        return mPrivateCurrentFileId;
    }

    /**
     * Also only stores the flag; rows pick it up on their next bind.
     */
    public void setLoadPrivateItemIsMusicPlay(boolean isMusicPlay) {
        this.isMusicPlay = isMusicPlay;
    }

}
