/*
 * Renders rows of in-progress downloads and keeps each row in step with download events. Event
 * methods such as itemDownloading, itemDownloadFailed or itemDownloadPause find the row's
 * LibraryFileItem by database id, update its fields, and call notifyItemChanged with a string
 * payload. onBindViewHolder then redraws the row. With no payload, or with
 * "downloading_notify_download_progress", it runs payloadsSetting, which lays out the row from the
 * item's state. With "downloading_notify_progress" it refreshes only the progress bar and
 * converting label. convert is left empty because all binding happens in onBindViewHolder, where
 * the payloads are available.
 */
package com.belritra.okmusi.view.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.view.library.fragment.DownloadMultiSelectHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

public class LibraryDownloadingAdapter extends BaseQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * The list given to the constructor, used for position lookup while binding and for id lookup
     * in the event methods. Id lookup casts every element to LibraryFileItem, so the list must
     * hold only that type.
     */
    private List<BaseMultiEntity> mLibraryDownloading;

    public LibraryDownloadingAdapter(Context context, int layoutResId, List<BaseMultiEntity> data) {
        super(layoutResId, data);
        mLibraryDownloading = data;
        // Sets the inherited mContext from the argument; binding and getConvertingStr use it to
        // read strings, colors and drawables.
        mContext = context;
    }

    /**
     * Left empty because all row work is done in the onBindViewHolder override below.
     */
    @Override
    protected void convert(final BaseViewHolder helper, BaseMultiEntity item) {
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // The item is read from the constructor list at the bound position, so that list must
        // match the adapter's rows in size and order.
        final BaseMultiEntity multiItem = mLibraryDownloading.get(position);
        DownloadMultiSelectHelper downloadMultiSelectHelper = DownloadMultiSelectHelper.getInstance();
        if (multiItem instanceof LibraryFileItem) {
            // Registers the start button and both login texts with the adapter's child-click
            // listener.
            holder.addOnClickListener(R.id.iv_start);
            holder.addOnClickListener(R.id.tv_yt_login);
            holder.addOnClickListener(R.id.tv_yt_login_des);

            final LibraryFileItem downloadingItem = (LibraryFileItem) multiItem;
            final CustomTextSkinView tv_name = holder.getView(R.id.name);
            final ProgressBar progressBar = holder.getView(R.id.downloading_item_progressbar);
            final CustomTextSkinView tv_filesize = holder.getView(R.id.downloading_item_filesize);
            final CustomTextSkinView tv_status = holder.getView(R.id.tv_status);
            final CustomTextSkinView tv_status_pro = holder.getView(R.id.tv_status_pro);
            final CustomTextSkinView tv_yt_login = holder.getView(R.id.tv_yt_login);
            final CustomTextSkinView tv_yt_login_des = holder.getView(R.id.tv_yt_login_des);
            final ImageButton iv_start = holder.getView(R.id.iv_start);
            final ImageButton iv_wait = holder.getView(R.id.iv_wait);
            final ImageView iv_format_music = holder.getView(R.id.iv_music_flag);
            final RoundedImageView iv_cover = holder.getView(R.id.iv_cover);
            final ImageView iv_check = holder.getView(R.id.iv_check);

            tv_name.setText(downloadingItem.getFileName());

            //multi-select
            iv_check.setVisibility(downloadMultiSelectHelper.isCheckboxVisible() ? View.VISIBLE : View.GONE);
            int resId = R.drawable.ic_unselect;
            // The checked state comes from the downloading-side set of adapter positions, which is
            // kept separate from the finished-item set.
            if (downloadMultiSelectHelper.getSelectedDownloadingItems().contains(holder.getAdapterPosition())) {
                resId = R.drawable.ic_selected;
            }
            iv_check.setImageResource(resId);

            // cover
            if (!TextUtils.isEmpty(downloadingItem.getCoverUrl())) {
                PicassoUtils.loadImage(mContext, downloadingItem.getCoverUrl(),
                        iv_cover, R.color.color_c4c4c4, R.color.color_c4c4c4,
                        PixelUtils.dp2px(mContext, 90), PixelUtils.dp2px(mContext, 56));
            }
            // media type
            if ((downloadingItem.getBit() & 2) != 0) {
                iv_format_music.setVisibility(View.GONE);
            } else {
                if ((downloadingItem.getBit() & 1) != 0) {
                    iv_format_music.setVisibility(View.VISIBLE);
                    DrawableHelper.withContext(mContext)
                            .withColor(mContext.getResources().getColor(android.R.color.white))
                            .withDrawable(R.drawable.ic_format_music)
                            .tint()
                            .applyTo(iv_format_music);
                } else {
                    iv_format_music.setVisibility(View.GONE);
                }
            }

            // Live items get a live icon at the end of the name. Other items clear it, so a
            // recycled row does not keep it.
            if (downloadingItem.isHttpLive()) {
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_live, 0);
            } else {
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // This is the full redraw path, used on first bind and for notifications sent without
            // a payload.
            if (payloads.isEmpty()) {
                payloadsSetting(downloadingItem, progressBar, tv_filesize, tv_status, tv_status_pro, iv_start, iv_wait, tv_yt_login, tv_name, tv_yt_login_des);
            } else {
                if (payloads.size() > 0) {
                    // Only the first payload is examined, and it must be a String. Payloads of
                    // other types change nothing beyond the common fields set above.
                    if (payloads.get(0) instanceof String) {
                        String payload = (String) payloads.get(0);
                        switch (payload) {
                            case "downloading_notify_progress":
                                // A lightweight update for conversion progress. It hides the start
                                // button, size and pro status, then sets the converting label and
                                // color, leaving every other view as it was.
                                progressBar.setProgress(downloadingItem.getProgress());
                                if (iv_start.getVisibility() == View.VISIBLE)
                                    iv_start.setVisibility(View.INVISIBLE);
                                if (tv_filesize.getVisibility() == View.VISIBLE)
                                    tv_filesize.setVisibility(View.INVISIBLE);
                                if (tv_status_pro.getVisibility() == View.VISIBLE) {
                                    tv_status_pro.setVisibility(View.INVISIBLE);
                                }
                                tv_status.setText(getConvertingStr(downloadingItem.getBit()));
                                // Orange when SpeedUp is on and the theme primary color otherwise,
                                // matching the converting branch of payloadsSetting.
                                tv_status.setTextColor(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getColor(R.color.color_fcaa28) : ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary));
                                break;
                            case "downloading_notify_download_progress":
                                payloadsSetting(downloadingItem, progressBar, tv_filesize, tv_status, tv_status_pro, iv_start, iv_wait, tv_yt_login, tv_name, tv_yt_login_des);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets every state-dependent view of a row from the item. States are tested in a fixed order:
     * converting, then failed, then downloading, then waiting, and otherwise paused. Each branch
     * sets the visibility of the views it uses, because a recycled holder can carry any earlier
     * state.
     */
    private void payloadsSetting(LibraryFileItem downloadingItem, ProgressBar progressBar, CustomTextSkinView tv_filesize, CustomTextSkinView tv_status, CustomTextSkinView tv_status_pro
            , ImageButton iv_start, ImageButton iv_wait, CustomTextSkinView tv_yt_login, CustomTextSkinView tv_name, CustomTextSkinView tv_yt_login_des) {
        progressBar.setProgress(downloadingItem.getProgress());
        // The base drawable depends on pro status, and the failed branch later replaces it with
        // the error drawable.
        if (LinkApplication.getApplication().isPro()) {
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_pro,
                    mContext.getTheme()));
        } else {
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal,
                    mContext.getTheme()));
        }
        if (downloadingItem.isConverting()) {
            iv_wait.setVisibility(View.INVISIBLE);
            iv_start.setVisibility(View.INVISIBLE);
            tv_filesize.setVisibility(View.INVISIBLE);
            tv_status_pro.setVisibility(View.INVISIBLE);
            tv_status.setVisibility(View.VISIBLE);
            tv_yt_login.setVisibility(View.GONE);
            tv_yt_login_des.setVisibility(View.GONE);
            tv_status.setText(getConvertingStr(downloadingItem.getBit()));
            tv_status.setTextColor(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getColor(R.color.color_fcaa28) : ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary));
        } else {
            if (downloadingItem.isFailed()) {
                iv_wait.setVisibility(View.INVISIBLE);
                tv_filesize.setVisibility(View.INVISIBLE);
                tv_status_pro.setVisibility(View.INVISIBLE);
                iv_start.setVisibility(View.VISIBLE);
                // These checks match substrings of the progress text. Text containing 10003 sets
                // the private-content string and hides the status line, and 10006 shows the
                // invalid-format string. Any other text is shown as-is, followed by two tabs and
                // the report label.
                if (!TextUtils.isEmpty(downloadingItem.getProgerssText()) &&
                        (downloadingItem.getProgerssText().contains("10003") || downloadingItem.getProgerssText().contains("100032"))) {
                    tv_status.setVisibility(View.GONE);
                    tv_status.setText(mContext.getString(R.string.private_content));
                } else if (!TextUtils.isEmpty(downloadingItem.getProgerssText()) &&
                        downloadingItem.getProgerssText().contains("10006")) {
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setText(mContext.getString(R.string.invalid_format));
                } else {
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setText(downloadingItem.getProgerssText() + "\t\t" + mContext.getResources().getString(R.string.report));
                }
                tv_status.setTextColor(mContext.getResources().getColor(R.color.colorFailedTip));
                iv_start.setImageResource(R.drawable.ic_batch_reload_red);
                progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_error,
                        mContext.getTheme()));
                // The login prompt depends on the HTTP code, not the progress text. If the code's
                // decimal string contains 10003, both login views are shown, with a description
                // chosen by which host name appears in the media source. Any other code clears and
                // hides them.
                if (String.valueOf(downloadingItem.getHttpCode()).contains("10003")) {
                    tv_yt_login.setVisibility(View.VISIBLE);
                    tv_yt_login_des.setVisibility(View.VISIBLE);
                    if(downloadingItem.getMediaSource().contains("tiktok.com")){
                        tv_yt_login_des.setText(mContext.getString(
                                R.string.unlock_the_link_tiktok));
                    } else if(downloadingItem.getMediaSource().contains("reddit.com")){
                        tv_yt_login_des.setText(mContext.getString(
                                R.string.unlock_the_link_reddit));
                    } else if(downloadingItem.getMediaSource().contains("instagram.com")){
                        tv_yt_login_des.setText(mContext.getString(
                                R.string.unlock_the_link_ins));
                    } else {
                        tv_yt_login_des.setText(mContext.getString(R.string.unlock_the_link));
                    }
                } else {
                    tv_yt_login_des.setText("");
                    tv_yt_login.setVisibility(View.GONE);
                    tv_yt_login_des.setVisibility(View.GONE);
                }
            } else {
                if (downloadingItem.isDownloading()) {
                    tv_yt_login.setVisibility(View.GONE);
                    tv_yt_login_des.setVisibility(View.GONE);
                    iv_wait.setVisibility(View.INVISIBLE);
                    iv_start.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setTextColor(mContext.getResources().getColor(R.color.colorViewBg));
                    // Live downloads show a switch-end icon in place of the pause icon.
                    if (downloadingItem.isHttpLive()) {
                        iv_start.setImageResource(R.drawable.ic_switch_end);
                    } else {
                        iv_start.setImageResource(R.drawable.ic_download_pause);
                    }

                    String speedStr;
                    int speedColor;
                    // With SpeedUp on, the speed is wrapped in the speeding_up format string and
                    // drawn orange. Otherwise the raw speed string is drawn in the theme primary
                    // color.
                    if (SpeedUp.getInstance().isSpeedUp()) {
                        speedStr = String.format(mContext.getResources()
                                .getString(R.string.speeding_up_format), downloadingItem.getDownloadSpeed());
                        speedColor = mContext.getResources().getColor(R.color.color_fcaa28);
                    } else {
                        speedStr = downloadingItem.getDownloadSpeed();
                        speedColor = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
                    }

                    tv_status.setText(speedStr);
                    tv_status.setTextColor(speedColor);
                    // The progress text is copied to the size line only when it is not an error or
                    // converting message. Its visibility is not changed here; the block below sets
                    // it.
                    if (!downloadingItem.getProgerssText().startsWith("Error")
                            && !downloadingItem.getProgerssText().endsWith("converting")) {
                        tv_filesize.setText(downloadingItem.getProgerssText());
                    }
                } else {
                    tv_yt_login.setVisibility(View.GONE);
                    tv_yt_login_des.setVisibility(View.GONE);
                    tv_status_pro.setVisibility(View.INVISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                    // A waiting row shows the wait icon and hides start and size. A paused row
                    // shows the start button with the download icon, so it can be resumed.
                    if (downloadingItem.isWaiting()) {
                        tv_filesize.setVisibility(View.INVISIBLE);
                        iv_start.setVisibility(View.INVISIBLE);
                        iv_wait.setVisibility(View.VISIBLE);
                        tv_status.setText(mContext.getResources().getString(R.string.download_wait));
                        tv_status.setTextColor(ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary));
                    } else {
                        iv_start.setVisibility(View.VISIBLE);
                        tv_filesize.setVisibility(View.VISIBLE);
                        iv_wait.setVisibility(View.INVISIBLE);
                        tv_status.setText(mContext.getResources().getString(R.string.paused));
                        tv_status.setTextColor(mContext.getResources().getColor(R.color.colorViewBg));
                        iv_start.setImageResource(R.drawable.ic_downloads_download);
                    }
                }
                // This runs after the downloading, waiting and paused branches. With a size above
                // 0 and a non-error, non-converting text, it shows the size line even on a waiting
                // row.
                if (!downloadingItem.getProgerssText().startsWith("Error")
                        && !downloadingItem.getProgerssText().endsWith("converting")
                        && downloadingItem.getFileSize() > 0) {
                    tv_filesize.setText(downloadingItem.getProgerssText());
                    tv_filesize.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Chooses the label from the whole bit value. 1 gives converting_music, 3 gives merging_video,
     * and any other value, such as 0 or 2, gives the generic converting string.
     */
    private String getConvertingStr(int bit) {
        String convertingTxt = mContext.getResources().getString(R.string.converting);
        if (bit == 1) {
            convertingTxt = mContext.getResources().getString(R.string.converting_music);
        } else if (bit == 3) {
            convertingTxt = mContext.getResources().getString(R.string.merging_video);
        }
        return
                convertingTxt;
    }

    public void itemDownloadUpdate(LibraryFileItem entity) {
        // The db id lookup only confirms that a matching item exists. The position notified is
        // that of the passed entity, found through List.indexOf, which compares with equals.
        LibraryFileItem downloadingItem = getLibraryFileItem((int) entity.getDbId());
        if (downloadingItem == null) {
            return;
        }
        notifyItemChanged(mLibraryDownloading.indexOf(entity), "downloading_notify_download_progress");
    }

    public void itemDownloadBegin(final int downloadId, final long fileSize, final boolean isHttpLive) {
        LibraryFileItem downloadingItem = getLibraryFileItem(downloadId);
        if (downloadingItem == null) {
            return;
        }
        // The live flag and size are stored before notifying, so the full redraw sees them.
        downloadingItem.setHttpLive(isHttpLive);
        downloadingItem.setFileSize(fileSize);
        notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");

    }

    public void itemDownloadConverting(final int dbId, final int convertPro) {
        LibraryFileItem downloadingItem = getLibraryFileItem(dbId);
        if (downloadingItem != null) {
            downloadingItem.setCovertProgress(convertPro);
            // Uses the "downloading_notify_progress" payload, so only the progress bar and
            // converting label are redrawn.
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_progress");
        }
    }

    public void itemDownloading(final int downloadId, final long downloadSize, final long totalSize, final long speed) {
        LibraryFileItem downloadingItem = getLibraryFileItem(downloadId);
        if (downloadingItem != null) {
            // A positive total size is stored on the item and saved through DataBaseManager. It
            // also stamps the create date from the file's last-modified time in yyyy.MM.dd HH.mm
            // form.
            if (totalSize > 0) {
                downloadingItem.setFileSize(totalSize);
                downloadingItem.setCreateDate(StringUtil.getFormatTime(new File(downloadingItem.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH.mm"));
                DataBaseManager.Instance(mContext).updateLibraryFileSize((int) downloadingItem.getDbId(), totalSize);
            }
            // A failed item that reports progress again gets HTTP code 200 and is marked
            // downloading. Any positive speed does the same and also sets the state to
            // DOWNLOADING.
            if (downloadingItem.isFailed()) {
                downloadingItem.setHttpCode(200);
                downloadingItem.setDownloading(true);
            }
            if (speed > 0) {
                downloadingItem.setHttpCode(200);
                downloadingItem.setDownloading(true);
                downloadingItem.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
            }
            // Downloaded size and speed are stored on every call, even when the speed is zero.
            downloadingItem.setDownloadFileSize(downloadSize);
            downloadingItem.setDownloadSpeed(speed);
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");
        }
    }

    public void itemDownloadSuccess(final int dbId) {
        LibraryFileItem downloadingItem = getLibraryFileItem(dbId);
        if (downloadingItem != null) {
            // A converting item is left unchanged so the converting branch keeps showing. Any
            // other item is marked downloading, with conversion progress reset to 0.
            if (!downloadingItem.isConverting()) {
                downloadingItem.setDownloading(true);
                downloadingItem.setCovertProgress(0);
            }
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");
        }
    }

    public void itemDownloadFailed(final int id, final int httpCode) {
        LibraryFileItem downloadingItem = getLibraryFileItem(id);
        if (downloadingItem != null) {
            // The stored code is what payloadsSetting later checks to decide whether to show the
            // login prompt.
            downloadingItem.setHttpCode(httpCode);
            downloadingItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");
        }
    }

    public void itemDownloadWaiting(final int id) {
        LibraryFileItem downloadingItem = getLibraryFileItem(id);
        if (downloadingItem != null) {
            // Sets both the flag and the state, so the waiting branch can be reached in
            // payloadsSetting.
            downloadingItem.setWaiting(true);
            downloadingItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");
        }
    }

    public void itemDownloadPause(final int id) {
        LibraryFileItem downloadingItem = getLibraryFileItem(id);
        if (downloadingItem != null) {
            downloadingItem.setDownloading(false);
            downloadingItem.setWaiting(false);
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");
        }
    }

    public void itemDownloadGoon(final int id) {
        LibraryFileItem downloadingItem = getLibraryFileItem(id);
        if (downloadingItem != null) {
            // Changes no field and only redraws the row from its current values.
            notifyItemChanged(mLibraryDownloading.indexOf(downloadingItem), "downloading_notify_download_progress");
        }
    }

    public void itemDownloadCancel(final int id) {
        LibraryFileItem downloadingItem = getLibraryFileItem(id);
        if (downloadingItem != null) {
            // Does not remove the item; once the id is found it only triggers a refresh of the
            // whole list.
            notifyDataSetChanged();
        }
    }

    /**
     * Scans from the end, so with duplicate ids the last match is returned. It returns null when
     * no item matches, and every caller then does nothing.
     */
    private LibraryFileItem getLibraryFileItem(int dbId) {
        for (int i = mLibraryDownloading.size() - 1; i >= 0; --i) {
            LibraryFileItem item = (LibraryFileItem) mLibraryDownloading.get(i);
            if (item.getDbId() == dbId) {
                return item;
            }
        }
        return null;
    }
}
