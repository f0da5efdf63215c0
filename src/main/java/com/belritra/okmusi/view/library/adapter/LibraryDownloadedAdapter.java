/*
 * Binds rows of finished downloads in a RecyclerView list, filling in name, info, duration, cover,
 * media-type badge, selection check and play state from each LibraryFileItem. When an item has no
 * stored duration, it is read from the file on a background task, and a tag on the duration view
 * keeps a recycled holder from showing another item's result. The hosting screen controls play
 * highlighting by calling setCurrentFileId and setLoadItemIsMusicPlay and then refreshing the
 * adapter, because both fields are read only while binding. Selection state comes from the shared
 * DownloadMultiSelectHelper singleton.
 */
package com.belritra.okmusi.view.library.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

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

public class LibraryDownloadedAdapter extends BaseQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * Id of the item loaded in the player, where -1 means none. The bind check tests for -1 first,
     * so an item whose own id is -1 is never highlighted.
     */
    private int mCurrentFileId = -1;
    /**
     * Whether the loaded item is playing. It is read only for the row that matches mCurrentFileId,
     * where it chooses the pause icon over the play icon.
     */
    private boolean isMusicPlay = false;

    public LibraryDownloadedAdapter(int layoutResId, List<BaseMultiEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, BaseMultiEntity item) {
        // Singleton holding the multi-select state shared with the hosting fragment, read again on
        // every bind.
        DownloadMultiSelectHelper downloadMultiSelectHelper = DownloadMultiSelectHelper.getInstance();
        // finished content
        if (item instanceof LibraryFileItem) {
            final LibraryFileItem finishedItem = (LibraryFileItem) item;
            // Registers the more and play buttons so their taps go to the adapter's child-click
            // listener rather than the row click.
            helper.addOnClickListener(R.id.iv_more);
            helper.addOnClickListener(R.id.iv_play);
            final ImageButton iv_play = helper.getView(R.id.iv_play);
            final ImageButton iv_more = helper.getView(R.id.iv_more);
            final CustomTextSkinView tv_name = helper.getView(R.id.name);
            final CustomTextSkinView tv_downloaded_info = helper.getView(R.id.info);
            RoundedImageView iv_cover = helper.getView(R.id.iv_cover);
            ImageView iv_check = helper.getView(R.id.iv_check);
            ImageView iv_music_flag = helper.getView(R.id.iv_music_flag);

            tv_name.setText(finishedItem.getFileName());
            tv_downloaded_info.setText(finishedItem.getFinishedFormatText());

            // The tag is set before the branch, so a row bound with a known duration still
            // replaces a stale tag left on this recycled holder by an earlier item.
            helper.getView(R.id.tv_duration).setTag(R.id.tv_duration, finishedItem);
            if (TextUtils.isEmpty(finishedItem.getDuration())) {
                // Duration is filled in off the main thread. The task keeps a reference to this
                // holder, so the result is applied only if the holder still shows this item.
                new AsyncTask<Void, Void, Long>() {
                    @Override
                    protected Long doInBackground(Void... voids) {
                        return MediaUtils.getAudioDuration(finishedItem.getFileAbsolutePath());
                    }

                    @Override
                    protected void onPostExecute(Long duration) {
                        if (helper.getView(R.id.tv_duration).getTag(R.id.tv_duration) != finishedItem) {
                            return;
                        }
                        // The item is checked again because its duration may have been set while
                        // the task ran, and a stored duration string wins over the computed value.
                        if (TextUtils.isEmpty(finishedItem.getDuration())) {
                            // A computed duration is shown only for m3u8 items with a positive
                            // result, and every other format hides the view. formatElapsedTime
                            // reads the value as seconds, so 125 becomes 02:05.
                            if ("m3u8".equalsIgnoreCase(finishedItem.getFormat())
                                    && duration > 0) {
                                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_duration, DateUtils.formatElapsedTime(duration));
                            } else {
                                helper.getView(R.id.tv_duration).setVisibility(View.GONE);

                            }
                        } else {
                            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_duration, finishedItem.getDuration());
                        }
                    }
                }.execute();
            } else {
                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_duration, finishedItem.getDuration());
            }

            iv_check.setVisibility(downloadMultiSelectHelper.isCheckboxVisible() ? View.VISIBLE : View.GONE);
            int resId = R.drawable.ic_unselect;
            // The selected set holds adapter positions, not item ids, so its entries must be kept
            // in step with any change to the list order.
            if (downloadMultiSelectHelper.getSelectedDownloadedItems().contains(helper.getAdapterPosition()))
                resId = R.drawable.ic_selected;
            iv_check.setImageResource(resId);

            // cover
            if (!TextUtils.isEmpty(finishedItem.getCoverUrl())) {
                PicassoUtils.loadImage(mContext, finishedItem.getCoverUrl(), iv_cover,
                        R.drawable.ic_playlist_default_avatar, R.drawable.ic_playlist_default_avatar);
            } else {
                iv_cover.setImageResource(R.drawable.ic_playlist_default_avatar);
            }
            // media type
            if ((finishedItem.getBit() & 2) != 0) {
                iv_music_flag.setVisibility(View.GONE);
            } else {
                if ((finishedItem.getBit() & 1) != 0) {
                    iv_music_flag.setVisibility(View.VISIBLE);
                    DrawableHelper.withContext(mContext)
                            .withColor(mContext.getResources().getColor(android.R.color.white))
                            .withDrawable(R.drawable.ic_format_music)
                            .tint()
                            .applyTo(iv_music_flag);
                } else {
                    iv_music_flag.setVisibility(View.GONE);
                }
            }


            // 播放状态
            if (mCurrentFileId != -1 && mCurrentFileId == finishedItem.getId()) {
                if (isMusicPlay) {
                    iv_play.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    iv_play.setImageResource(R.drawable.ic_play_blue);
                }

                iv_more.setImageResource(R.drawable.ic_more_blue);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                tv_downloaded_info.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                iv_play.setImageResource(R.drawable.ic_play_black);
                iv_more.setImageResource(R.drawable.ic_more_vertical);

                if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
                    tv_name.setTextColor(mContext.getResources().getColor(android.R.color.white));
                } else {
                    tv_name.setTextColor(mContext.getResources().getColor(android.R.color.black));
                }
                tv_downloaded_info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            }
            // 文件不存在时显示为灰色
            if (!FileUtils.exists(finishedItem.getFileAbsolutePath())
                    || !FileUtils.isFile(finishedItem.getFileAbsolutePath())) {
                tv_name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
                tv_downloaded_info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            }
            // This is checked last, so at location 5 the name turns black over any earlier color.
            // The play button uses INVISIBLE, which keeps its layout space.
            if (finishedItem.getMedialocation() == 5) {
                iv_play.setVisibility(View.INVISIBLE);
                tv_name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            } else {
                iv_play.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置当前播放的id
     */
    public void setCurrentFileId(int id) {
        mCurrentFileId = id;
    }

    /**
     * 获取当前播放的id
     */
    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    /**
     * 设置正在加载的Item是否正在播放
     */
    public void setLoadItemIsMusicPlay(boolean isPlay) {
        isMusicPlay = isPlay;
    }
}
