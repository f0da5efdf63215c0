/*
 * Drives a RecyclerView list with two sections, in-progress downloads and finished library files,
 * held in one flat mData list alongside the parallel lists mDownloads and mDownloaded. The flat
 * list is laid out as a downloads header at index 0, then the downloading rows at 1 to
 * mDownloads.size(), then a footer once there are more than four downloads, then a downloaded
 * header followed by the finished rows, newest first. Download, library, playlist and player
 * callbacks change the item objects and lists, then ask the host to refresh through
 * NotifyUpdateListener, passing a NOTIFY_ code for single-row updates. Download row positions are
 * derived as mDownloads.indexOf(item) + 1, which holds only while that layout is kept.
 * onBindViewHolder picks a binder by view type and uses the payload to redraw only the progress
 * parts.
 */
package com.belritra.okmusi.view.library.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.SwitchButton;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.download.OnDownloadDataOperateListener;
import com.belritra.okmusi.download.OnFileDownloadListener;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.FooterEntity;
import com.belritra.okmusi.entity.HeaderEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as library, playlist, player and download listener at once, so every callback lands here
 * and changes the same mData, mDownloads and mDownloaded; these three must be kept in step,
 * because positions are computed from mDownloads while the rows live in mData.
 */
public class DownloadsMultipleAdapterNeo extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>
        implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener,
        PlayerServicePlus.PlayMusicChangeListener, OnFileDownloadListener, OnDownloadDataOperateListener {

    /**
     * View types, each registered with a layout in the constructor; TYPE_EMPTY is also returned by
     * getItemViewType to hide downloading rows beyond the fourth while the list is collapsed.
     */
    public static final int TYPE_DOWNLOADS_HEADER = 1;
    public static final int TYPE_DOWNLOADS_ITEM = 2;
    public static final int TYPE_DOWNLOADS_FOOTER = 3;
    public static final int TYPE_DOWNLOADED_HEADER = 4;
    public static final int TYPE_DOWNLOADED_ITEM = 5;
    public static final int TYPE_EMPTY = 6;

    /**
     * Integer payload codes: NOTIFY_DOWNLOAD_PROGRESS makes convertDownloadsItem redraw the whole
     * status, and NOTIFY_PROGRESS makes it update only the progress bar and the converting label.
     */
    public static final int NOTIFY_PROGRESS = 7;
    public static final int NOTIFY_DOWNLOAD_PROGRESS = 8;
    public static final int NOTIFY_PAUSE_START = 9;

    private Context mContext;

    private PlayerServicePlus playerService;

    /**
     * Last played item restored by initCache from preferences; its file id is copied to
     * mCurrentFileId.
     */
    private MusicContent.MusicItem musicItem;

    private boolean expand;
    /**
     * File id of the item shown as playing in the downloaded section; -1 means none, and
     * convertDownloadedItem highlights the row whose getId() equals it.
     */
    private int mCurrentFileId = -1;
    private boolean music_init = false;
    /**
     * Chooses which of the two format views a downloaded row shows: tv_format when true,
     * tv_format2 when false.
     */
    private boolean downloaded;
    /**
     * True by default; addDownloads clears it whenever a download is added, and notifyPauseOrStart
     * shows the start icon while it is true.
     */
    private boolean pauseAll = true;
    /**
     * Set by setDownloadingLastItem: true while there are four or fewer downloads, so that the
     * last downloading row gets an extra bottom margin.
     */
    private boolean mLessThen4 = false;

    private int downloadsCount = 0;

    /**
     * Restores the current item from the JSON stored under CURRENT_PLAY. An empty or absent value
     * leaves mCurrentFileId at -1, and a parse failure is only printed, so a bad stored value does
     * not stop construction.
     */
    public void initCache(Context context) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))){
            try {
                Object object = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"),MusicContent.MusicItem.class);
                // The instanceof check also rejects a null result from the parser.
                if (object instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) object;
                    mCurrentFileId = musicItem.getFileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by callers alter the rows'
     * backing data.
     */
    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    /**
     * Same live-list rule as getDownloads, but for the finished section.
     */
    public List<LibraryFileItem> getDownloaded() {
        return mDownloaded;
    }

    /**
     * Downloading rows in insertion order; entry i sits at mData index i + 1 behind the downloads
     * header, which is why the callbacks derive positions as indexOf + 1.
     */
    private List<LibraryFileItem> mDownloads = new ArrayList<>();
    /**
     * Finished rows in arrival order; addDownloaded shows each new one directly under its header,
     * so mData holds them in the reverse order of this list.
     */
    private List<LibraryFileItem> mDownloaded = new ArrayList<>();

    /**
     * When true, onBindViewHolder gives the last row a 68dp bottom margin.
     */
    private boolean home;
    /**
     * One-shot flag: the first downloads-header bind after it is set syncs the speed-up switch to
     * SpeedUp's state and then clears it; setSpeedUpChange sets it again.
     */
    private boolean speedUpChange = true;

    /**
     * Registers one layout per view type before anything binds, then restores the playing file id
     * so that the first bind can already highlight it.
     */
    public DownloadsMultipleAdapterNeo(Context context, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_DOWNLOADS_HEADER, R.layout.layout_downloads_head);
        addItemType(TYPE_DOWNLOADS_ITEM, R.layout.layout_library_download_item);
        addItemType(TYPE_DOWNLOADS_FOOTER, R.layout.include_expand);

        addItemType(TYPE_DOWNLOADED_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_DOWNLOADED_ITEM, R.layout.layout_library_file_item);

        addItemType(TYPE_EMPTY, R.layout.include_empty);

        mContext = context;
        initCache(context);
    }

    /**
     * Must be set before clearAllPlaylist, onNewPlaylistItem, onRemovePlaylistItem and
     * onMultiPlaylist, which all call it without a null check; convertDownloadedItem tolerates
     * null and leaves the play icon as it was.
     */
    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    @Override
    public int getItemViewType(int position) {
        // While collapsed, a downloading row (medialocation 0) outside positions 1 to 4 gets type
        // 6, the empty layout, so only the first four downloads show; for example, with six
        // downloads, positions 5 and 6 return 6. All other rows use the type stored in the entity.
        if (!isExpand() && mData.get(position) instanceof LibraryFileItem
                && ((LibraryFileItem) mData.get(position)).getMedialocation() == 0) {
            if (position < 1 || position > 4) {
                return 6;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int positions, List<Object> payloads) {
        // Reads the live adapter position from the holder instead of the positions argument, so
        // the entity matches where the holder currently is.
        int position = holder.getAdapterPosition();
        BaseMultiEntity entity = mData.get(position);
        // The switch is on the holder's view type, so a collapsed row bound as type 6 falls to
        // default and gets no data.
        switch (holder.getItemViewType()) {
            case TYPE_DOWNLOADS_HEADER:
                convertHeaderItem(holder, (HeaderEntity) entity, payloads);
                break;
            case TYPE_DOWNLOADS_FOOTER:
                convertFooterItem(holder);
                break;
            case TYPE_DOWNLOADS_ITEM:
                // The instanceof guard lets a non-file entity stored with this type bind as blank
                // instead of failing.
                if (entity instanceof LibraryFileItem) {
                    convertDownloadsItem(holder, (LibraryFileItem) entity, payloads);
                }
                break;
            case TYPE_DOWNLOADED_HEADER:
                convertHeaderItem(holder, (HeaderEntity) entity, payloads);
                break;
            case TYPE_DOWNLOADED_ITEM:
                if (entity instanceof LibraryFileItem) {
                    convertDownloadedItem(holder, (LibraryFileItem) entity);
                }
                break;
            default:
                break;
        }
        // On the home screen, the row whose getParentPosition equals the last data index gets a
        // 68dp bottom margin and every other row is reset to 0; the reset is needed because
        // holders are recycled.
        if (home) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (getParentPosition(entity) == getData().size() - 1) {
                layoutParams.bottomMargin = PixelUtils.dp2px(mContext, 68);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.bottomMargin = 0;
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Both headers show their section's count from HeaderEntity.getSize(), which the add and
     * delete paths keep up to date; the downloads header also hosts the speed-up switch.
     */
    private void convertHeaderItem(BaseViewHolder holder, BaseMultiEntity entity, List payloads) {
        if (!(entity instanceof HeaderEntity)) return;
        HeaderEntity headerEntity = (HeaderEntity) entity;
        switch (headerEntity.getItemType()) {
            case TYPE_DOWNLOADS_HEADER:
                holder.addOnClickListener(R.id.tv_clear);
                CustomTextSkinView mTvSpeedUp = holder.getView(R.id.tv_speed_up);
                SwitchButton mSbSpeedUp = holder.getView(R.id.sb_speed_up);
                mSbSpeedUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts only when speed-up is off or the switch is being turned off, so
                        // checking it while speed-up is already on does nothing. Because this
                        // listener is attached before the setChecked call below, the same guard
                        // also makes syncing an already-on state a no-op.
                        if(!SpeedUp.getInstance().isSpeedUp() || !isChecked) {
                            SpeedUp.getInstance().allSpeedUp(isChecked);
                            // The label is read back from SpeedUp after allSpeedUp, so it shows
                            // the state actually applied rather than just isChecked.
                            mTvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getString(R.string.speeding_up) : mContext.getResources().getString(R.string.speed_up));
                            EventBusManager.sendEvent(new EventBase<>(20026));
                            L.e("mSbSpeedUp", "onCheckedChanged " + SpeedUp.getInstance().isSpeedUp() + ",");
                            // The tracking event name is speedup_open or speedup_close, depending
                            // on the state after the change, and is prefixed with library_ through
                            // getAppendDataTrace.
                            String statEventName = SpeedUp.getInstance().isSpeedUp() ? "speedup_open" : "speedup_close";
                            String newDataTrace = DataTrace.getAppendDataTrace("library_", statEventName);
                            DataTrace.dataTrace(mContext, newDataTrace, null);
                        }
                    }
                });
                // The speed-up controls are shown only when the application reports isPro();
                // otherwise both are GONE and the switch is not synced.
                if(LinkApplication.getApplication().isPro()) {
                    mTvSpeedUp.setVisibility(View.VISIBLE);
                    mSbSpeedUp.setVisibility(View.VISIBLE);
                    if(speedUpChange) {
                        speedUpChange = false;
                        mSbSpeedUp.setChecked(SpeedUp.getInstance().isSpeedUp());
                        L.e("mSbSpeedUp", SpeedUp.getInstance().isSpeedUp() + ",");
                    }
                    mTvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getString(R.string.speeding_up) : mContext.getResources().getString(R.string.speed_up));
                } else {
                    mTvSpeedUp.setVisibility(View.GONE);
                    mSbSpeedUp.setVisibility(View.GONE);
                }

                // A full bind rewrites the title with the count; a bind with a payload leaves the
                // title as it was.
                if (payloads.isEmpty()) {
                    holder.setText(R.id.tv_title, mContext.getResources().getString(R.string.tab_downloading) + "\t(" + headerEntity.getSize() + ")");
                } else if(payloads.size() > 0 && payloads.get(0) instanceof Integer){
                    int updateType = (int) payloads.get(0);
                }
                break;
            case TYPE_DOWNLOADED_HEADER:
                holder.addOnClickListener(R.id.tv_clear_downloaded);
                holder.setText(R.id.tv_downloaded_count, mContext.getResources().getString(R.string.downloaded) + "\t(" + headerEntity.getSize() + ")");
                break;
        }
    }

    /**
     * 全部暂停
     */
    private void notifyPauseOrStart(ImageView imageView) {
        // pauseAll true means everything is paused, so the button offers start; otherwise it
        // offers pause.
        if(pauseAll) {
            imageView.setImageResource(R.drawable.ic_download_start);
        } else {
            imageView.setImageResource(R.drawable.ic_download_pause);
        }
    }

    private void convertFooterItem(BaseViewHolder holder) {
        // The footer label follows isExpand(): expanded shows put away and collapsed shows view
        // all. The tv_open tap is registered as a child click for the adapter's item-child click
        // listener.
        holder.addOnClickListener(R.id.tv_open);
        CustomTextSkinView tvOpen = holder.getView(R.id.tv_open);
        if (isExpand()) {
            tvOpen.setText(mContext.getResources().getString(R.string.put_away));
            tvOpen.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_put_away, 0);
        } else {
            tvOpen.setText(mContext.getResources().getString(R.string.view_all));
            tvOpen.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
        }
    }

    /**
     * Full, payload-free bind of a downloading row. It passes tvFileSize as the progress-text view
     * and tvStatusPro as the pro view to showDownloadingProgress2, whose parameter names differ
     * from these.
     */
    private void convertDownloadsItem(BaseViewHolder holder, LibraryFileItem item) {
        holder.addOnClickListener(R.id.iv_delete);
        holder.addOnClickListener(R.id.iv_start);//开始
        holder.addOnClickListener(R.id.tv_status);
        holder.setText(R.id.name, item.getFileName());

        CustomTextSkinView tvFormat = holder.getView(R.id.tv_format);//转码
        ProgressBar progressBar = holder.getView(R.id.downloading_item_progressbar);//进度条
        CustomTextSkinView tvFileSize = holder.getView(R.id.downloading_item_filesize);//加速
        CustomTextSkinView tvStatus = holder.getView(R.id.tv_status);//状态
        CustomTextSkinView tvStatusPro = holder.getView(R.id.tv_status_pro);//pro 状态
        ImageButton ibStart = holder.getView(R.id.iv_start);//开始
        ImageButton ivWait = holder.getView(R.id.iv_wait);//等待

        showDownloadingProgress2(item, tvFormat, progressBar, tvFileSize, tvStatus, tvStatusPro, ibStart, ivWait);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // mLessThen4 and isLast are kept by setDownloadingLastItem and initDownloadingItemParams;
        // the margin is always reassigned because holders are recycled.
        if(mLessThen4) {
            //下载数量不超过4个时，最后一项增加底部间距
            if(item.isLast()) {
                layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp30);
            } else {
                layoutParams.bottomMargin = 0;
            }
        } else {
            layoutParams.bottomMargin = 0;
        }
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Binds a downloading row and uses the payload to limit the work. With no payload everything
     * is redrawn, including the bottom margin; NOTIFY_DOWNLOAD_PROGRESS redraws status and
     * progress; NOTIFY_PROGRESS, sent by onConverting, only moves the bar and shows the converting
     * label.
     */
    private void convertDownloadsItem(BaseViewHolder holder, LibraryFileItem item, List payloads) {
        holder.addOnClickListener(R.id.iv_delete);
        holder.addOnClickListener(R.id.iv_start);//开始
        holder.addOnClickListener(R.id.tv_status);
        // The name is clickable here, unlike in the two-argument overload.
        holder.addOnClickListener(R.id.name);
        CustomTextSkinView tvName = holder.getView(R.id.name);

        CustomTextSkinView tvFormat = holder.getView(R.id.tv_format);//转码
        ProgressBar progressBar = holder.getView(R.id.downloading_item_progressbar);//进度条
        CustomTextSkinView tvFileSize = holder.getView(R.id.downloading_item_filesize);//加速
        CustomTextSkinView tvStatus = holder.getView(R.id.tv_status);//状态
        CustomTextSkinView tvStatusPro = holder.getView(R.id.tv_status_pro);//pro 状态
        ImageButton ibStart = holder.getView(R.id.iv_start);//开始
        ImageButton ivWait = holder.getView(R.id.iv_wait);//等待

        tvName.setText(item.getFileName());
        // Live downloads get the ic_live badge at the end of the name; the else branch clears it,
        // because a recycled holder may still carry it.
        if(item.isHttpLive()) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_live, 0);
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (payloads.isEmpty()) {
            showDownloadingProgress2(item, tvFormat, progressBar, tvFileSize, tvStatus, tvStatusPro, ibStart, ivWait);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if(mLessThen4) {
                //下载数量不超过4个时，最后一项增加底部间距
                if(item.isLast()) {
                    layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp30);
                } else {
                    layoutParams.bottomMargin = 0;
                }
            } else {
                layoutParams.bottomMargin = 0;
            }
            holder.itemView.setLayoutParams(layoutParams);
        } else if(payloads.size() > 0 && payloads.get(0) instanceof Integer){
            int updateType = (int) payloads.get(0);
            switch (updateType) {
                case NOTIFY_DOWNLOAD_PROGRESS:
                    showDownloadingProgress2(item, tvFormat, progressBar, tvFileSize, tvStatus, tvStatusPro, ibStart, ivWait);
                    break;
                case NOTIFY_PROGRESS:
                    //百分比更新
                    progressBar.setProgress(item.getProgress());
                    // While converting there is nothing to start and no size or pro label to show,
                    // so these are hidden, as in the converting branch of
                    // showDownloadingProgress2.
                    if (ibStart.getVisibility() == View.VISIBLE) {
                        ibStart.setVisibility(View.INVISIBLE);
                    }
                    if (tvFileSize.getVisibility() == View.VISIBLE) {
                        tvFileSize.setVisibility(View.INVISIBLE);
                    }
                    if (tvStatusPro.getVisibility() == View.VISIBLE) {
                        tvStatusPro.setVisibility(View.INVISIBLE);
                    }
                    tvStatus.setText(getConvertingStr(item.getBit()));
                    // The label color follows speed-up: color_cc9f9f9f when it is off and
                    // color_fcaa28 when it is on.
                    tvStatus.setTextColor(!SpeedUp.getInstance().isSpeedUp()?mContext.getResources().getColor(R.color.color_cc9f9f9f):mContext.getResources().getColor(R.color.color_fcaa28));
                    break;
            }
        }
    }

    /**
     * Alternative state renderer that checks downloading first (with converting as a sub-case),
     * then waiting, then failed, then paused; its sixth parameter is the view that receives the +
     * bonus speed.
     */
    private void showDownloadingProgress(LibraryFileItem item, CustomTextSkinView tvFormat, ProgressBar progressBar, CustomTextSkinView tvPliSize,
                                         CustomTextSkinView tvStatus, CustomTextSkinView tvFileSize, ImageButton ibStart, ImageButton ivWait) {
        tvFormat.setText(item.getFormat());
        progressBar.setProgress(item.getProgress());
        tvPliSize.setText(item.getProgerssText());
        if(item.isDownloading()) {
            tvPliSize.setVisibility(View.VISIBLE);
            ibStart.setImageResource(R.drawable.ic_downloads_pause);
            tvFileSize.setVisibility(View.INVISIBLE);

            if(item.isConverting()) {
                ibStart.setVisibility(View.INVISIBLE);
                tvPliSize.setVisibility(View.INVISIBLE);
                tvStatus.setText("converting");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_cc9f9f9f));
            } else {
                ibStart.setVisibility(View.VISIBLE);
                tvPliSize.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(mContext.getResources().getColor(android.R.color.black));
                tvStatus.setText(item.getDownloadSpeed());
                // The bonus speed shows only when the stored USER_PRO preference equals USER_PRO
                // and the item has a non-empty addition speed; otherwise the view stays INVISIBLE
                // as set above.
                if (SharedPreferencesUtils.getKey(mContext, "USER_PRO").equals("USER_PRO") && !TextUtils.isEmpty(item.getProAdditionSpeed())) {
                    tvFileSize.setVisibility(View.VISIBLE);
                    tvFileSize.setText("+" + item.getProAdditionSpeed());
                }
            }

            ivWait.setVisibility(View.INVISIBLE);
        } else {
            tvPliSize.setVisibility(View.VISIBLE);
            tvFileSize.setVisibility(View.INVISIBLE);
            if(item.isWaiting()) {
                ibStart.setVisibility(View.INVISIBLE);
                ivWait.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(mContext.getResources().getString(R.string.download_wait));
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_cc9f9f9f));
            } else {
                ibStart.setVisibility(View.VISIBLE);
                ivWait.setVisibility(View.INVISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                if(item.isFailed()) {
                    tvPliSize.setVisibility(View.INVISIBLE);
                    // Failed rows combine the progress text with the original-site hint and switch
                    // the button to reload.
                    tvStatus.setText(item.getProgerssText() + "\t\t" + mContext.getResources().getString(R.string.download_from_original_site));
                    tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorFailedTip));
                    ibStart.setImageResource(R.drawable.ic_downloads_reload);
                } else {
                    tvPliSize.setVisibility(View.VISIBLE);
                    tvStatus.setText(mContext.getResources().getString(R.string.paused));
                    tvStatus.setTextColor(mContext.getResources().getColor(android.R.color.black));
                    ibStart.setImageResource(R.drawable.ic_downloads_download);
                }
            }
        }

    }

    /**
     * 展示下载的进度信息
     * @param item 单条数据
     * @param tvFormat 格式
     * @param progressBar 进度条
     * @param tvPliSize 进度数字
     * @param tvStatus 下载速度或转码
     * @param tvFileSize pro 状态
     * @param ibStart 开始/暂停按钮
     * @param ivWait 等待下载
     */
    private void showDownloadingProgress2(LibraryFileItem item, CustomTextSkinView tvFormat, ProgressBar progressBar, CustomTextSkinView tvPliSize, CustomTextSkinView tvStatus,
                                          CustomTextSkinView tvFileSize, ImageButton ibStart, ImageButton ivWait) {

        // States are tested in a fixed priority order: converting, then failed, then downloading,
        // then waiting, and otherwise paused. An item flagged as both failed and downloading is
        // therefore drawn as failed.
        tvFormat.setText(LibraryFileItem.getFormat(item.getBit(), item.getFormat()));
        progressBar.setProgress(item.getProgress());
        // The progress drawable switches to the pro style while speed-up is on; it is reset on
        // every bind because holders are recycled.
        if (SpeedUp.getInstance().isSpeedUp()) {
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_pro, mContext.getTheme()));
        } else {
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal, mContext.getTheme()));
        }
        //转码
        if(item.isConverting()) {
            ivWait.setVisibility(View.INVISIBLE);
            ibStart.setVisibility(View.INVISIBLE);
            tvPliSize.setVisibility(View.INVISIBLE);
            tvFileSize.setVisibility(View.INVISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getConvertingStr(item.getBit()));
            tvStatus.setTextColor(!SpeedUp.getInstance().isSpeedUp()?mContext.getResources().getColor(R.color.color_cc9f9f9f):mContext.getResources().getColor(R.color.color_fcaa28));
        } else if (item.isFailed()) {
            //下载失败
            ivWait.setVisibility(View.INVISIBLE);
            tvPliSize.setVisibility(View.INVISIBLE);
            tvFileSize.setVisibility(View.INVISIBLE);
            ibStart.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(item.getProgerssText() + "\t\t" + mContext.getResources().getString(R.string.report));
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorFailedTip));
            ibStart.setImageResource(R.drawable.ic_downloads_reload);
            // A failed row shows an empty bar, whatever progress is stored.
            progressBar.setProgress(0);
        } else {
            //下载效果处理
            if(item.isDownloading()) {
                //下载中
                ivWait.setVisibility(View.INVISIBLE);
                ibStart.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(mContext.getResources().getColor(android.R.color.black));
                //下载中，标识不一样
                if(item.isHttpLive()) {
                    ibStart.setImageResource(R.drawable.ic_switch_end);
                } else {
                    ibStart.setImageResource(R.drawable.ic_downloads_pause);
                }
                // With speed-up on, the speed is wrapped in the speeding_up_format string and
                // colored color_fcaa28; otherwise the raw speed is shown in black.
                String speed = SpeedUp.getInstance().isSpeedUp() ? String.format(mContext.getResources().getString(R.string.speeding_up_format), item.getDownloadSpeed()) : item.getDownloadSpeed();
                int speedColor = !SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getColor(android.R.color.black) : mContext.getResources().getColor(R.color.color_fcaa28);
                tvStatus.setText(speed);
                tvStatus.setTextColor(speedColor);

                // Progress text that is an error message or ends with converting is not copied
                // into the size view, which keeps its previous text.
                if(item.getProgerssText().startsWith("Error code:") || item.getProgerssText().endsWith("converting")) {
                } else {
                    tvPliSize.setText(item.getProgerssText());
                }
            } else {
                // Not downloading: the pro view is hidden, and the only choice left is between
                // waiting and paused.
                tvFileSize.setVisibility(View.INVISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                if(item.isWaiting()) {
                    //等待中
                    tvPliSize.setVisibility(View.INVISIBLE);
                    ibStart.setVisibility(View.INVISIBLE);
                    ivWait.setVisibility(View.VISIBLE);
                    tvStatus.setText(mContext.getResources().getString(R.string.download_wait));
                    tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_cc9f9f9f));
                } else {
                    ibStart.setVisibility(View.VISIBLE);
                    tvPliSize.setVisibility(View.VISIBLE);
                    ivWait.setVisibility(View.INVISIBLE);

                    tvStatus.setText(mContext.getResources().getString(R.string.paused));
                    tvStatus.setTextColor(mContext.getResources().getColor(android.R.color.black));
                    ibStart.setImageResource(R.drawable.ic_downloads_download);
                }
            }
            //进度值设置
            if(item.getProgerssText().startsWith("Error code:") || item.getProgerssText().endsWith("converting") || item.getFileSize() <= 0) {
            } else {
                tvPliSize.setText(item.getProgerssText());
                tvPliSize.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the item's bit value to a label: 1 gives converting_music, 3 gives merging_video, and
     * anything else, for example 2 or 0, gives the generic converting text.
     */
    private String getConvertingStr(int bit) {
        String des = mContext.getResources().getString(R.string.converting);
        if (bit == 1) {
            des = mContext.getResources().getString(R.string.converting_music);
        } else if (bit == 3) {
            des = mContext.getResources().getString(R.string.merging_video);
        }
        return des;
    }

    /**
     * Colors are applied in layers, and later steps win: first the playing highlight or the normal
     * colors, then grey if the file is missing from disk, then a black name for medialocation 5.
     * For example, a playing item whose file was deleted shows a grey name but keeps the blue play
     * and more icons.
     */
    private void convertDownloadedItem(BaseViewHolder holder, LibraryFileItem item) {
        holder.addOnClickListener(R.id.iv_more);
        holder.addOnClickListener(R.id.iv_play);
        CustomTextSkinView tvName = holder.getView(R.id.name);
        ImageButton ibPlay = holder.getView(R.id.iv_play);
        ImageButton ibmMore = holder.getView(R.id.iv_more);
        ImageView state_play = holder.getView(R.id.state_play);
        CustomTextSkinView info = holder.getView(R.id.info);
        CustomTextSkinView tv_format = holder.getView(R.id.tv_format);
        CustomTextSkinView tv_format2 = holder.getView(R.id.tv_format2);

        tvName.setText(item.getFileName());
        info.setText(item.getFileMsg());

        String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
        // Only one of the two format views is visible at a time, chosen by the downloaded flag
        // that the host sets.
        if (downloaded) {
            holder.getView(R.id.tv_format).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_format2).setVisibility(View.GONE);
            holder.setText(R.id.tv_format, format);

        } else {
            holder.getView(R.id.tv_format).setVisibility(View.GONE);
            holder.getView(R.id.tv_format2).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_format2, format);
        }


        // A row counts as playing when its getId() matches mCurrentFileId, and -1 never
        // highlights. The play icon follows playerService.isPlaying(); with no service set, the
        // icon is left as the holder last had it.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            if (playerService != null) {
                if (playerService.isPlaying()) {
                    ibPlay.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    ibPlay.setImageResource(R.drawable.ic_play_blue);
                }
            }
            ibmMore.setImageResource(R.drawable.ic_more_blue);
            state_play.setVisibility(View.VISIBLE);
            tvName.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            info.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            tv_format.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            tv_format2.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            ibPlay.setImageResource(R.drawable.ic_play_black);
            ibmMore.setImageResource(R.drawable.ic_more_vertical);;
            state_play.setVisibility(View.GONE);
            tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));

            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tv_format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tv_format2.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // Missing or non-regular files are greyed even when playing, overriding the highlight
        // colors set above.
        if(!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tv_format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tv_format2.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // Items with medialocation 5 get no play button, and their name is forced to black,
        // overriding both earlier color rules.
        if (item.getMedialocation() == 5) {
            ibPlay.setVisibility(View.INVISIBLE);
            tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
        } else {
            ibPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by the base class but left empty: all binding happens in the onBindViewHolder
     * override above.
     */
    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
    }

    /**
     * The flag changes which rows getItemViewType maps to type 6, so the whole list is refreshed
     * directly here rather than through the host listener.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        notifyDataSetChanged();
    }

    /**
     * Collapses the list by rewriting stored types: the first four downloading rows keep theirs,
     * and every later one becomes 6, because index stops growing at 4. With six downloads, the
     * fifth and sixth change.
     */
    private void putAway() {
        int index = 0;
        for (BaseMultiEntity entity : mData) {
            if (entity instanceof LibraryFileItem && ((LibraryFileItem) entity).getMedialocation() == 0) {
                if (index == 4) {
                    entity.setItemType(6);
                } else {
                    index++;
                }
            }
        }
    }

    /**
     * Undoes putAway by turning type 6 downloading rows back to type 2; other rows are untouched.
     */
    private void viewAll() {
        for (BaseMultiEntity entity : mData) {
            if (entity instanceof LibraryFileItem && ((LibraryFileItem) entity).getMedialocation() == 0) {
                if (entity.getItemType() == 6) {
                    entity.setItemType(2);
                }
            }
        }
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * Changes only the stored id; rows repaint after a later refresh.
     */
    public void setCurrentFileId(int fileId) {
        mCurrentFileId = fileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    public void setMusicInit(boolean init) {
        music_init = init;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Only records the flag; icons change on the next bind that uses notifyPauseOrStart.
     */
    public void pauseAll(boolean pause) {
        this.pauseAll = pause;
    }

    public boolean isPauseAll() {
        return pauseAll;
    }

    public void downloadLessThen4(boolean little) {
        mLessThen4 = little;
    }

    /**
     * Replaces the first file row in mData whose getId() equals id with the given object. Nothing
     * happens when the object is null, when removeHeader is true, or when no row matches;
     * mDownloads and mDownloaded are not touched.
     */
    private void setItem(boolean removeHeader, LibraryFileItem libraryFileItem, int id) {
        if (null == libraryFileItem) return;
        if (!removeHeader) {
            for (int i = 0; i < mData.size(); i++) {
                MultiItemEntity item = mData.get(i);
                if (item instanceof LibraryFileItem) {
                    LibraryFileItem fileItem = (LibraryFileItem) item;
                    if (fileItem.getId() == id) {
                        mData.set(i, libraryFileItem);
                        break;
                    }
                }
            }
        }
    }

    /**
     * @return item position
     */
    private int addDownloads(LibraryFileItem libraryFileItem) {
        // Appends the item, then inserts it at mData index mDownloads.size(), which after the
        // append is the slot right behind the last downloading row. For example, with two
        // downloads at indexes 1 and 2, the third lands at 3.
        mDownloads.add(libraryFileItem);
        // The header is created at index 0 with a count that already includes the new item; it
        // must exist before the insert for the index above to be right.
        if (!containsHeader(TYPE_DOWNLOADS_HEADER)) {
            addDownloadsHeader();
        }
        mData.add(mDownloads.size(), libraryFileItem);
        int position = mDownloads.size();

        int footerPosition = getFooterPosition(TYPE_DOWNLOADS_FOOTER);
        // A footer appears once there are more than four downloads, placed right after the last
        // one at mDownloads.size() + 1.
        if (mDownloads.size() > 4 && footerPosition == -1) {
            addDownloadsFooter();
        }

        // Clears every isLast flag and marks the new final row, which also decides mLessThen4.
        initDownloadingItemParams();
        setDownloadingLastItem(position);
        // Any new download means that not everything is paused.
        pauseAll(false);

        // Updates the downloads header count; the list itself is redrawn by the caller's
        // notifyDataChange.
        notifyDownloadsItem(1);
        return position;
    }

    private void addDownloadsHeader() {
        // The header count is taken from mDownloads at creation time.
        mData.add(0, new HeaderEntity(TYPE_DOWNLOADS_HEADER, mDownloads.size()));
    }

    private void addDownloadsFooter() {
        // Goes directly after the downloading rows, for example at index 6 for five downloads
        // (header at 0, rows 1 to 5).
        mData.add(mDownloads.size() + 1, new FooterEntity(TYPE_DOWNLOADS_FOOTER));
    }

    private int getFooterPosition(int type) {
        // Returns the first footer of the given type, or -1 when there is none.
        int index = -1;
        for (int position = 0; position < mData.size(); position++) {
            MultiItemEntity item = mData.get(position);
            if (item instanceof FooterEntity) {
                if (((FooterEntity) item).getItemType() == type) {
                    index = position;
                    break;
                }
            }
        }
        return index;
    }

    private void addDownloaded(DataBaseManager.LibraryItem item) {
        // Wraps the database item, appends it to mDownloaded, makes sure the downloaded header
        // exists, puts the row directly under that header so the newest shows first, and updates
        // the header count.
        LibraryFileItem fileItem = new LibraryFileItem(item);
        mDownloaded.add(fileItem);
        if (!containsHeader(TYPE_DOWNLOADED_HEADER)) {
            addDownloadedHeader();
        }
        addItemBelowDownloadedHeader(fileItem);
        notifyDownloadsItem(4);

    }

    private void addDownloadedHeader() {
        // Places the downloaded header after the first footer. Without a footer it goes after the
        // downloading rows, or at 0 when there are none; for example, three downloads and no
        // footer put it at index 4.
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            MultiItemEntity item = mData.get(i);
            if (item instanceof FooterEntity) {
                index = i + 1;
                break;
            }
        }
        if (index == -1) {
            index = 0;
            if(mDownloads.size() > 0) {
                index = mDownloads.size() + 1;
            }
        }

        mData.add(index, new HeaderEntity(TYPE_DOWNLOADED_HEADER, mDownloaded.size()));
    }

    private void addItemBelowDownloadedHeader(LibraryFileItem fileItem) {
        // Inserts the row just below the downloaded header; if no such header is found, the row is
        // not added to mData at all.
        for (int i = 0; i < mData.size(); i++) {
            MultiItemEntity item = mData.get(i);
            if (item instanceof HeaderEntity) {
                if (((HeaderEntity) item).getItemType() == TYPE_DOWNLOADED_HEADER) {
                    mData.add(i + 1, fileItem);
                    break;
                }
            }
        }
    }

    /**
     * With download true, the task must already be gone from mDownloads (onDownloadDelete removes
     * it first), because the header count and footer removal read mDownloads.size(); every
     * downloading row whose getDbId() equals id is removed. With false, only the first finished
     * row whose getId() equals id is removed.
     */
    public void deleteItem(boolean download, int id) {
        if (download) {
            for (int i = 0; i < mData.size(); i++) {
                MultiItemEntity item = mData.get(i);
                if (item instanceof HeaderEntity) {
                    HeaderEntity headerEntity = (HeaderEntity) item;
                    if (headerEntity.getItemType() == TYPE_DOWNLOADS_HEADER) {
                        if (mDownloads.size() == 0) {
                            mData.remove(i);
                            // Stepping i back after a removal makes the next pass look at the
                            // element that moved into this index.
                            i--;
                        } else {
                            headerEntity.setSize(mDownloads.size());
                        }
                    }
                } else if (item instanceof LibraryFileItem) {
                    LibraryFileItem itemData = (LibraryFileItem) item;
                    if (itemData.getMedialocation() == 0) {
                        if (itemData.getDbId() == id) {
                            mData.remove(i);
                            //最后一个下载项
                            if(i == mDownloads.size() - 1) {
                                itemData.setLast(true);
                            }
                            i--;
                        }
                    }
                }  else if (item instanceof FooterEntity) {
                    //下载项不超过4个时移除footer
                    if (mDownloads.size() <= 4) {
                        mData.remove(i);
                        i--;
                    }
                }
            }

            // After the rows are gone, isLast is recomputed: all flags are cleared, then the row
            // at index mDownloads.size() is marked, which is the last downloading row while the
            // header sits at 0.
            initDownloadingItemParams();
            if(mDownloads.size() != 0) {
                setDownloadingLastItem(mDownloads.size());
            }
        } else {
            for (int i = 0; i < mData.size(); i++) {
                MultiItemEntity item = mData.get(i);
                if (item instanceof HeaderEntity) {
                    HeaderEntity headerEntity = (HeaderEntity) item;
                    if (headerEntity.getItemType() == TYPE_DOWNLOADED_HEADER) {
                        if (mDownloaded.size() == 0) {
                            mData.remove(i);
                            i--;
                        } else {
                            headerEntity.setSize(mDownloaded.size());
                        }
                    }
                } else if (item instanceof LibraryFileItem) {
                    LibraryFileItem itemData = (LibraryFileItem) item;
                    // Finished rows are those with medialocation 1, 2 or 5; downloading rows (0)
                    // are never matched here.
                    if (itemData.getMedialocation() == 1 || itemData.getMedialocation() == 2 ||  itemData.getMedialocation() == 5) {
                        if (itemData.getId() == id) {
                            mData.remove(i);
                            // Stops at the first match; the downloaded header precedes its rows,
                            // so its count has already been set from mDownloaded by then.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Location 0 clears the whole downloads section: rows whose item type is TYPE_DOWNLOADS_ITEM,
     * every footer, and mDownloads, after which notifyDownloadsItem(1) drops the header. Any other
     * location removes only that location's rows from both mData and mDownloaded, then updates or
     * drops the downloaded header.
     */
    private void deleteAllItem(int medialocation) {
        if (medialocation == 0) {
            for (int i = 0; i < mData.size(); i++) {
                MultiItemEntity item = mData.get(i);
                if (item instanceof LibraryFileItem) {
                    LibraryFileItem itemData = (LibraryFileItem) item;
                    if (itemData.getItemType() == TYPE_DOWNLOADS_ITEM) {
                        mData.remove(i);
                        i--;
                    }
                } else if (item instanceof FooterEntity) {
                    mData.remove(i);
                    i--;
                }
            }
            mDownloads.clear();
            notifyDownloadsItem(1);
        } else if (medialocation != 0) {
            for (int i = 0; i < mData.size(); i++) {
                MultiItemEntity item = mData.get(i);
                if (item instanceof LibraryFileItem) {
                    LibraryFileItem itemData = (LibraryFileItem) item;
                    if (itemData.getMedialocation() == medialocation) {
                        mData.remove(i);
                        i--;
                    }
                }
            }
            for (int i = 0; i < mDownloaded.size(); i++) {
                if (medialocation == mDownloaded.get(i).getMedialocation()) {
                    mDownloaded.remove(i);
                    i--;
                }
            }
            notifyDownloadsItem(4);

        }
        // Both branches end with a full refresh through the host.
        notifyDataChange();
    }

    private boolean containsHeader(int type) {
        // Linear scan that is true as soon as any header has the given type.
        boolean contains = false;
        for (int i = 0; i < mData.size(); i++) {
            MultiItemEntity item = mData.get(i);
            if (item instanceof HeaderEntity) {
                HeaderEntity headerEntity = (HeaderEntity) item;
                if (headerEntity.getItemType() == type) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Type 1 refreshes the downloads section: the header count is set from mDownloads, or the
     * header and footer are removed when the list is empty. Type 4 does the same for the
     * downloaded header using mDownloaded. Other type values change nothing, and only mData is
     * edited; redrawing is left to the caller.
     */
    public void notifyDownloadsItem(int type) {
        for (int i = 0; i < mData.size(); i++) {
            MultiItemEntity item = mData.get(i);
            if (item instanceof HeaderEntity) {
                HeaderEntity headerEntity = (HeaderEntity) item;
                if (headerEntity.getItemType() == TYPE_DOWNLOADS_HEADER) {
                    if (type == 1) {
                        if (mDownloads.size() == 0) {
                            mData.remove(i);
                        } else {
                            headerEntity.setSize(mDownloads.size());
                        }
                    }
                } else if (headerEntity.getItemType() == TYPE_DOWNLOADED_HEADER) {
                    if (type == 4) {
                        if (mDownloaded.size() == 0) {
                            mData.remove(i);
                        } else {
                            headerEntity.setSize(mDownloaded.size());
                        }
                    }
                }
            } else if (item instanceof FooterEntity) {
                //下载中的footer
                if (type == 1) {
                    if (mDownloads.size() == 0) {
                        mData.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Clears isLast on every downloading row, so that a stale flag cannot survive when
     * setDownloadingLastItem marks a new last row.
     */
    private void initDownloadingItemParams() {
        for (int i = 0; i < mData.size(); i++) {
            MultiItemEntity item = mData.get(i);
            if (item instanceof LibraryFileItem) {
                LibraryFileItem itemData = (LibraryFileItem) item;
                if (itemData.getMedialocation() == 0) {
                    itemData.setLast(false);
                }
            }
        }
    }

    private void setDownloadingLastItem(int position) {
        // With more than four downloads the footer follows the rows and no row is marked last.
        // With four or fewer, mLessThen4 is set and the row at the given mData index gets isLast,
        // which convertDownloadsItem turns into a dp30 bottom margin.
        if (mDownloads.size() > 4) {
            downloadLessThen4(false);
        } else {
            downloadLessThen4(true);
            if (mData.get(position) instanceof LibraryFileItem) {
                ((LibraryFileItem) mData.get(position)).setLast(true);
            }
        }
    }

    public void clearAllPlaylist() {
        // Empties the player's playlist and cancels its notification; playerService must be set.
        playerService.clearPlaylist();
        playerService.cancelNotification();
    }

    public void deleteAllDownloadFile() {
        // Copies mDownloaded before the library removals, because onRemoveAllDownloaded, if those
        // removals trigger it, removes entries from that list. It then removes the library records
        // for locations 1, 2 and 5, deletes the files, and removes the copied items from the
        // playlist with this adapter as listener.
        List<LibraryFileItem> deleteList = new ArrayList<>();
        deleteList.addAll(mDownloaded);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(1);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(2);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(5);
        deleteFile(deleteList);
        DataBaseManager.Instance(mContext).removeFromPlaylistMulti(deleteList, this);
    }

    private void deleteFile(List<LibraryFileItem> deleteList) {
        // Starts one AsyncTask per file so that deletion runs off the main thread; each task uses
        // the item captured from the loop rather than its params, and reports nothing back.
        for (int i = 0; i < deleteList.size(); i++) {
            LibraryFileItem item = deleteList.get(i);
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
    }

    public LibraryFileItem hasDownloadItem(int id) {
        // Looks a download up by database id in mDownloads only; returns null when that id is not
        // downloading.
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (id == item.getDbId()) {
                return item;
            }
        }
        return null;
    }


    /**
     * Library
     */
    @Override
    public void onRenameLibraryItem(int dbId, String newName, String modifyTime, String filePath, boolean isMoved) {
        // Updates the name, date and path of the matching finished item in place, then calls
        // setItem to put that same object back at its mData slot; the list is refreshed even when
        // no item matched.
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem item = mDownloaded.get(i);
            if (item.getId() == dbId) {
                item.setFileName(newName);
                item.setModifyDate(modifyTime);
                item.setRelativePath(filePath);
                setItem(false, item, item.getId());
                break;
            }
        }
        notifyDataChange();
    }

    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        // Only finished locations 1, 2 and 5 are handled, and other locations are ignored without
        // a refresh. A new id is added under the downloaded header, while a known id has its mData
        // row replaced by a fresh LibraryFileItem.
        if (null == item)
            return;
        boolean contains = false;
        if (item.mLocation == 2
                || item.mLocation == 1 || item.mLocation == 5) {
            for (int i = 0; i < mDownloaded.size(); i++) {
                LibraryFileItem libraryFileItem = mDownloaded.get(i);
                if (libraryFileItem.getId() == item.mFileId) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                addDownloaded(item);
            } else {
                // The replacement goes into mData only; the older object stays in mDownloaded.
                LibraryFileItem libraryFileItem = new LibraryFileItem(item);
                setItem(false, libraryFileItem, item.mFileId);
            }
            notifyDataChange();
        }

    }

    @Override
    public void onRemoveLibraryItem(int id) {
        // The item leaves mDownloaded before deleteItem runs, so the header count that deleteItem
        // sets already excludes it.
        boolean isDeleteDownloaded = false;
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem item = mDownloaded.get(i);
            if (item.getId() == id) {
                isDeleteDownloaded = true;
                mDownloaded.remove(i);
                break;
            }
        }
        //未在已下载列表中找到时，以 -1 执行删除
        if (!isDeleteDownloaded) {
            id = -1;
        }
        deleteItem(false, id);
        notifyDataChange();

    }

    @Override
    public void onRemoveAllDownloaded(int medialocation) {
        // Clears the section for that location, then asks the host to scroll to the top.
        deleteAllItem(medialocation);
        toTop();
    }

    /**
     * Playlist
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean bClearOld) {
        // Converts the playlist record into a MusicItem, passing an empty string for one field,
        // and hands it to the player service together with bClearOld.
        MusicContent.MusicItem music = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState,
                item.mDate, item.mLive);
        playerService.addMusic(music, bClearOld);
        notifyDataChange();
    }


    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {

    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean isRemoveAll) {
        // Removes the file from the player list, passing whether music is currently playing. A
        // full removal refreshes only if it removed the highlighted file, which is then reset to
        // -1; a single removal always refreshes.
        playerService.getPlayList().removeMusic(fileId, isRemoveAll, MusicPlayerList.getPlayer().isPlaying());
        if (isRemoveAll) {
            if (getCurrentFileId() == fileId) {
                setCurrentFileId(-1);
                notifyDataChange();
            }
        } else {
            notifyDataChange();
        }
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
    }

    @Override
    public void onPlaylistMultiRemove(List items) {
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> items, int type) {
        // removeCurrent becomes true at the first item that is the player's current music and
        // stays true, so every later removeMusic call in the loop also receives true.
        boolean removeCurrent = false;
        for (int i = 0; i < items.size(); i++) {
            LibraryFileItem item = items.get(i);
            if (MusicPlayerList.getPlayer().getCurrentMusic() != null
                    && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == item.getId()) {
                removeCurrent = true;
            }
            playerService.getPlayList().removeMusic(removeCurrent, item.getId(), true);
        }
        //删除了正在播放的歌曲：有剩余则播放当前，否则清空播放列表
        if (removeCurrent) {
            if (playerService.getPlayList().getPlayList().size() > 0) {
                playerService.getPlayList().playCurrent();
            } else {
                clearAllPlaylist();
            }
        }
        notifyDataChange();
    }

    /**
     * PlayMusicChangeListener
     */
    @Override
    public void onCurrentPlayMusicChanged(Object dateItem, int fileId) {
        // The player reports the new file id; storing it and refreshing moves the highlight in the
        // downloaded section.
        setCurrentFileId(fileId);
        notifyDataChange();
    }

    /**
     * from Library
     */
    @Override
    public void onClearAllPlayMusic() {
    }

    /**
     * 点击播放：设置当前文件并加入播放列表
     */
    public void playMusic(LibraryFileItem item) {
        // Marks the item as current before the database adds it to the playlist, so the next
        // refresh highlights it; the adapter is passed as the playlist listener.
        setCurrentFileId(item.getId());
        DataBaseManager.Instance(mContext).addToPlaylist(item.getId(), 1, true, this);
        setMusicInit(true);
    }

    @Override
    public void onMoveSuccess(LibraryFileItem libraryFileItem) {

    }

    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> items) {
    }

    private void showError(int code, LibraryFileItem item) {
        // Marks the matching download as failed: a reported 200 is stored as http code 10038
        // instead, waiting is cleared, the state becomes FAIL and resetId(-1) is applied; the list
        // is then refreshed in full.
        L.e("showError", code + "");
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item2 = mDownloads.get(i);
            if (item2.getDbId() == item.getDbId()) {
                if (code == 200) {
                    item2.setHttpCode(10038);
                } else {
                    item2.setHttpCode(code);
                }
                item2.setWaiting(false);
                item2.setDownloadState(LibraryFileItem.DownloadState.FAIL);
                item2.resetId(-1);
                break;
            }
        }
        notifyDataChange();
    }

    public void notifyDataChange() {
        // This and the next two methods only forward to the host's NotifyUpdateListener, and do
        // nothing when none is registered.
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyDataSetChange();
        }
    }

    public void notifyDataItemChange(int position, int state) {
        // position is an adapter position, and state is one of the NOTIFY_ codes.
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyItemChange(position, state);
        }
    }

    public void toTop() {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onTop();
        }
    }

    /**
     * Host-side contract: apart from setExpand, the adapter does not redraw itself when data
     * changes, so the host must implement these methods to refresh rows, scroll to the top and
     * react to a live download ending.
     */
    public interface NotifyUpdateListener {
        void onNotifyDataSetChange();
        void onNotifyItemChange(int position, int state);
        void onTop();
        void onNotifyDownloads(int type);
        void onLiveEnd(int taskId);
    }

    private NotifyUpdateListener notifyUpdateListener;

    public void setNotifyUpdateListener(NotifyUpdateListener notifyUpdateListener) {
        this.notifyUpdateListener = notifyUpdateListener;
    }

    /**
     * 下载成功准备转换的回调
     */
    @Override
    public void onDownloadSuccess(int taskId) {
        // A finished transfer that is not yet converting is shown as downloading, with its
        // conversion progress reset to 0.
        LibraryFileItem item = getLibraryFileItem(taskId);
        if (item == null)
            return;
        if (!item.isConverting()) {
            item.setDownloading(true);
            item.setCovertProgress(0);
        }
        //更新指定项
        int position = mDownloads.indexOf(item) + 1;
        // indexOf returns -1 for items not in mDownloads, which gives position 0, the header; such
        // items are skipped here and in the callbacks below.
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * 下载进度回调
     * @param dbId 下载的唯一id
     * @param downloadFileSize 已下载完成的
     * @param fileSize 所有的
     * @param speed 下载速度
     */
    @Override
    public void onDownloading(int dbId, long downloadFileSize, long fileSize, long speed) {
        // Forwards straight to refreshDownloading, which is also public for direct calls.
        refreshDownloading(dbId, downloadFileSize, fileSize, speed);
    }

    /**
     * 刷新转码下载信息
     */
    public void refreshDownloading(int dbId, long downloadFileSize, long fileSize, long speed) {
        // Finds the item in mData by dbId. A positive fileSize is stored, persisted to the
        // database, and turns the file's last-modified time into the create date
        // (File.lastModified gives 0 when the file does not exist yet). The downloaded size and
        // speed are always stored.
        LibraryFileItem item = getLibraryFileItem(dbId);
        if (item == null)
            return;
        if (fileSize > 0) {
            item.setFileSize(fileSize);
            item.setCreateDate(StringUtil.getFormatTime(new File(item.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH.mm"));
            DataBaseManager.Instance(mContext).updateLibraryFileSize((int) item.getDbId(), fileSize);
        }
        if(item.isFailed()) {
            //失败后又收到进度，恢复为下载中
            item.setHttpCode(200);
            item.setDownloading(true);
        }
        if(speed > 0) {
            //下载中相关状态设置
            item.setHttpCode(200);
            item.setDownloading(true);
            item.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
        }
        item.setDownloadFileSize(downloadFileSize);
        item.setDownloadSpeed(speed);

        //更新指定项
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * 下载失败
     */
    @Override
    public void onDownloadFailed(int dbId, int requestTimes) {
        // requestTimes is stored as the http code, and the row is redrawn in its failed state.
        LibraryFileItem item = getLibraryFileItem(dbId);
        if (item == null) return;
        item.setHttpCode(requestTimes);
        item.setDownloadState(LibraryFileItem.DownloadState.FAIL);

        //更新指定项
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onDownloadCancel(int taskId) {
        LibraryFileItem item = getLibraryFileItem(taskId);
        // Nothing about the item is changed; the lookup only guards against unknown ids before the
        // whole list is refreshed.
        if (item == null) return;
        notifyDataChange();
    }

    @Override
    public void onWating(int taskId) {
        LibraryFileItem item = getLibraryFileItem(taskId);
        if (item == null) return;
        // Sets both the waiting flag and the WAITING state, which showDownloadingProgress2 draws
        // as the wait icon with no start button.
        item.setWaiting(true);
        item.setDownloadState(LibraryFileItem.DownloadState.WAITING);
        //更新指定项
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onDownloadHttpFailed(int dbId, int requestTimes) {
        LibraryFileItem item = getLibraryFileItem(dbId);
        if (item == null) return;
        // Same handling as onDownloadFailed.
        item.setHttpCode(requestTimes);
        item.setDownloadState(LibraryFileItem.DownloadState.FAIL);
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * 开始下载
     */
    @Override
    public void onDownloadBegin(int dbId, long size, boolean isLive) {
        LibraryFileItem item = getLibraryFileItem(dbId);
        if (item == null) return;
        // Records whether the download is live, which selects the ic_switch_end icon while
        // downloading and the ic_live badge on the name.
        item.setHttpLive(isLive);
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onGoon(int taskId) {
        LibraryFileItem item = getLibraryFileItem(taskId);
        // The state is unchanged here; the row is only redrawn from its current fields.
        if (item == null) return;
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onPause(int taskId) {
        LibraryFileItem item = getLibraryFileItem(taskId);
        if (item == null) return;
        // Clearing downloading and waiting makes showDownloadingProgress2 fall through to the
        // paused look, unless the item is converting or failed.
        item.setDownloading(false);
        item.setWaiting(false);

        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onConverting(int taskId, int progress) {
        LibraryFileItem item = getLibraryFileItem(taskId);
        if (item == null) return;

        // Uses NOTIFY_PROGRESS so that the bind only moves the bar and sets the converting label.
        item.setCovertProgress(progress);
        //更新指定项
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_PROGRESS);
    }

    private LibraryFileItem getLibraryFileItem(int taskId) {
        // Scans all of mData, both sections, for the first row whose getDbId() equals the id, and
        // returns null if there is none; callers then map the result to a position through
        // mDownloads.
        LibraryFileItem item = null;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity item2 = mData.get(i);
            if (item2 instanceof LibraryFileItem) {
                LibraryFileItem libraryFileItem = (LibraryFileItem) item2;
                if (libraryFileItem.getDbId() == taskId) {
                    item = libraryFileItem;
                    break;
                }
            }
        }
        return item;
    }

    @Override
    public void onDownloadAdd(LibraryFileItem libraryFileItem) {
        // Adds the row and any header or footer it needs, then triggers one full refresh.
        addDownloads(libraryFileItem);
        notifyDataChange();
    }

    @Override
    public void onDownloadUpdate(LibraryFileItem libraryFileItem) {
        // Finds the row by dbId only for the null guard, but takes the position from the passed
        // object; indexOf compares with equals, so that object must match an entry in mDownloads.
        LibraryFileItem item = getLibraryFileItem((int) libraryFileItem.getDbId());
        if (item == null) return;
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }

        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onBatchDownload(List<LibraryFileItem> libraryFileItems) {
        // Each item goes through addDownloads, so the header, footer and last-row flags are fixed
        // after every item; the host is notified once at the end.
        for (int i = 0; i < libraryFileItems.size(); i++) {
            LibraryFileItem item = libraryFileItems.get(i);
            addDownloads(item);
        }
        notifyDataChange();
    }

    @Override
    public void onDownloadDelete(int taskId) {
        // Order matters: the task leaves mDownloads first, so deleteItem and the header updates
        // see the new count; both headers are then re-evaluated before the full refresh.
        deleteDownloadingItem(taskId);
        deleteItem(true, taskId);
        notifyDownloadsItem(1);
        notifyDownloadsItem(4);
        notifyDataChange();
    }

    @Override
    public void onBatchDownloadDelete(List<LibraryFileItem> libraryFileItems) {

    }

    private void deleteDownloadingItem(int taskId) {
        // Removes the first mDownloads entry with this dbId; for a live download, the host is told
        // through onLiveEnd first.
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (item.getDbId() == taskId) {
                if (item.isHttpLive()) {
                    if (notifyUpdateListener != null) {
                        notifyUpdateListener.onLiveEnd((int) item.getDbId());
                    }
                }
                mDownloads.remove(i);
                break;
            }
        }
    }

    public void setHome(boolean home) {
        // Only read at bind time, so it takes effect on the next refresh.
        this.home = home;
    }

    public void setSpeedUpChange(boolean speedUpChange) {
        // Re-arms the one-time switch sync and refreshes, so the downloads header rebinds with it.
        this.speedUpChange = speedUpChange;
        notifyDataChange();
    }
}
