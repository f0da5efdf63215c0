/*
 * Renders one mixed list with two sections: in-progress downloads (a header, item rows and an
 * optional expand footer) and finished downloads (a header and item rows), plus banner and
 * placeholder rows. mData is the list shown on screen. mDownloads and mDownloaded hold the same
 * item objects per section, and the header counts are read from their sizes. Download, library and
 * playlist callbacks change these lists and then ask the host, through NotifyUpdateListener, to
 * refresh the whole list or one row with a payload code. onBindViewHolder then picks a binder by
 * view type. An in-progress row's adapter position is its index in mDownloads plus one, which
 * relies on the downloads header sitting at position 0. The playlist callbacks call the player
 * service directly, so setPlayerService must run before they fire.
 */
package com.belritra.okmusi.view.library.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.SwitchLayout;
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
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.media.MediaUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object acts as the list adapter and as the listener for library, playlist, player and
 * download events. Methods such as playMusic and deleteAllDownloadFile pass `this` to
 * DataBaseManager so its results come back here.
 */
public class DownloadingAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener, OnFileDownloadListener, OnDownloadDataOperateListener {

    /**
     * View types registered in the constructor. TYPE_EMPTY is not stored by the callers shown;
     * getItemViewType returns it to collapse in-progress rows beyond the fourth.
     */
    public static final int TYPE_DOWNLOADS_HEADER = 1;
    public static final int TYPE_DOWNLOADS_ITEM = 2;
    public static final int TYPE_DOWNLOADS_FOOTER = 3;
    public static final int TYPE_DOWNLOADED_HEADER = 4;
    public static final int TYPE_DOWNLOADED_ITEM = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_DOWNLOADED_BANNER = 11;


    /**
     * Payload codes passed with single-row refreshes. convertDownloadsItem acts on
     * NOTIFY_DOWNLOAD_PROGRESS (full state redraw) and NOTIFY_PROGRESS (conversion text and bar
     * only).
     */
    public static final int NOTIFY_PROGRESS = 7;
    public static final int NOTIFY_DOWNLOAD_PROGRESS = 8;
    public static final int NOTIFY_PAUSE_START = 9;
    public static final int NOTIFY_CHECKED = 10;
    /**
     * When true, rows show a selection mark and hide their action buttons. The setter does not
     * refresh, so the caller must notify.
     */
    private boolean batchSelectMode;

    /**
     * Whether the in-progress section shows every row. It is read by getItemViewType and by the
     * footer label.
     */
    private boolean expand;

    /**
     * File id of the track treated as current, compared with LibraryFileItem.getId() to highlight
     * a finished row. -1 means none.
     */
    private int mCurrentFileId = -1;
    private Context mContext;
    private PlayerServicePlus playerService;
    private NotifyUpdateListener notifyUpdateListener;
    private boolean music_init = false;
    private boolean downloaded;
    //是否暂停了所有任务
    private boolean pauseAll = true;
    /**
     * True when mDownloads has four or fewer entries. Set by setDownloadingLastItem, it lets the
     * last in-progress row get an extra bottom margin.
     */
    private boolean mLessThen4 = false;
    /**
     * Chooses the bottom margin of the final list row: 68dp when true, 18dp otherwise.
     */
    private boolean home;

    /**
     * Callbacks to the host, which performs the RecyclerView notifications. Apart from setExpand,
     * the adapter refreshes itself only through these, so without a listener the data changes but
     * nothing is redrawn.
     */
    public interface NotifyUpdateListener {

        void onNotifyDataSetChange();

        void onTop();

        /**
         * Receives an adapter position and one of the NOTIFY_* payload codes.
         */
        void onNotifyItemChange(int position, int type);
        /**
         * Delayed variant, used only for conversion progress in onConverting.
         */
        void onNotifyItemChangeDelay(int position, int type);

        /**
         * Called with the database id when a live in-progress item is deleted.
         */
        void onLiveEnd(int id);

        void onNotifyDownloads(int type);

        /**
         * Receives the list passed to onPlaylistMultiRemove, after the player's playlist has been
         * updated.
         */
        void onPlaylistItemsRemove(List mData);
    }

    /**
     * Maps each view type to its layout, then restores the current track id from preferences so
     * the highlight is correct on the first bind.
     */
    public DownloadingAdapter(Context mContext, List<BaseMultiEntity> list) {
        super(list);
        addItemType(TYPE_DOWNLOADS_HEADER, R.layout.layout_downloads_head);
        addItemType(TYPE_DOWNLOADS_ITEM, R.layout.layout_downloading_item);
        addItemType(TYPE_DOWNLOADS_FOOTER, R.layout.include_expand);
        addItemType(TYPE_DOWNLOADED_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_DOWNLOADED_ITEM, R.layout.layout_downloaded_item);
        addItemType(TYPE_EMPTY, R.layout.include_empty);
        addItemType(TYPE_DOWNLOADED_BANNER, R.layout.layout_banner);
        this.mContext = mContext;
        initCache(mContext);

    }

    /**
     * Parses the "CURRENT_PLAY" preference as JSON into a music item. An empty value, a parse
     * exception or a non-item result leaves mCurrentFileId at -1.
     */
    public void initCache(Context mContext) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"))) {
            try {
                Object obj = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                if (obj instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) obj;
                    mCurrentFileId = musicItem.getFileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last item restored by initCache; nothing else here assigns it.
     */
    private MusicContent.MusicItem musicItem;
    private int downloadsCount = 0;
    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    public List<LibraryFileItem> getDownloaded() {
        return mDownloaded;
    }

    /**
     * mDownloads is newest first because addDownloads inserts at index 0, matching the rows at
     * mData positions 1..n. mDownloaded is appended to, while its rows are inserted right under
     * their header, so on-screen order is the reverse of list order.
     */
    private List<LibraryFileItem> mDownloads = new ArrayList<>();
    private List<LibraryFileItem> mDownloaded = new ArrayList<>();


    public void setPlayerService(PlayerServicePlus mPlayerService) {
        playerService = mPlayerService;
    }

    /**
     * When collapsed, any in-progress row (location 0) outside positions 1 to 4 is drawn as
     * TYPE_EMPTY. With six downloads, positions 1 to 4 render, 5 and 6 are empty, and the footer
     * sits at 7. When expanded, the item's stored type is used.
     */
    @Override
    public int getItemViewType(int position) {
        if (!isExpand()  && mData.get(position) instanceof LibraryFileItem) {
            LibraryFileItem data = (LibraryFileItem) mData.get(position);
            if (data.getMedialocation() == 0 &&
                    !(position >= 1 && position <= 4)) {
                return TYPE_EMPTY;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
     //do nothing
    }

    /**
     * Binds by the holder's view type, so TYPE_EMPTY rows and unknown types bind nothing. The
     * entity is fetched with the holder's adapter position, not the position argument.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        BaseMultiEntity multiItem = mData.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case TYPE_DOWNLOADS_HEADER:
                convertHeaderItem(holder, ((HeaderEntity) multiItem), payloads);
                break;
            case TYPE_DOWNLOADS_ITEM:
                if (multiItem instanceof LibraryFileItem) {
                    convertDownloadsItem(holder, (LibraryFileItem) multiItem, payloads);
                }
                break;
            case TYPE_DOWNLOADS_FOOTER:
                convertFooterItem(holder);
                break;
            case TYPE_DOWNLOADED_HEADER:
                convertHeaderItem(holder, ((HeaderEntity) multiItem), payloads);
                break;
            case TYPE_DOWNLOADED_ITEM:
                if (multiItem instanceof LibraryFileItem) {
                    convertDownloadedItem(holder, (LibraryFileItem) multiItem);
                }
                break;
            case TYPE_DOWNLOADED_BANNER:
                convertBannerViewItem(holder, multiItem);
                break;
            default:
                break;
        }
        // The margin is written in both branches because holders are recycled. Without the reset
        // to 0, a row that was once last would keep its large bottom gap.
        ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (getParentPosition(multiItem) == getData().size() - 1) {
            if (home) {
                itemLayoutParams.bottomMargin = PixelUtils.dp2px(mContext,68);
            } else {
                itemLayoutParams.bottomMargin = PixelUtils.dp2px(mContext,18);
            }
            holder.itemView.setLayoutParams(itemLayoutParams);
        } else {
            itemLayoutParams.bottomMargin = PixelUtils.dp2px(mContext,0);
            holder.itemView.setLayoutParams(itemLayoutParams);
        }
    }

    /**
     * One-shot flag: the header switch is set from SpeedUp state only on the first bind after
     * construction or after setSpeedUpChange(true). Later binds leave the switch as the user left
     * it.
     */
    private boolean speedUpChange = true;

    /**
     * Maps an absolute file path to its probed duration. It is synchronized because AsyncTask
     * background threads write to it. Only non-null results are stored, so failed probes are
     * retried on the next bind.
     */
    private final Map<String, Long> mDurationCache = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Creates a banner only when the container is empty, so a recycled holder keeps its existing
     * banner. mContext must be an Activity because of the casts.
     */
    private void convertBannerViewItem(BaseViewHolder helper, BaseMultiEntity item) {
        final RelativeLayout bannerParent = helper.getView(R.id.rl_banner);
        helper.addOnClickListener(R.id.iv_close);

        if (bannerParent.getChildCount() == 0) {
            BannerView bannerView = new BannerView((Activity) mContext, "banner_search_result", new UnityBannerSize(PixelUtils.getScreenWidth((Activity)mContext), (int)mContext.getResources().getDimension(R.dimen.dp75)));
            bannerView.load();
            bannerView.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerView) {//加载成功。或者用此方法判断是否能够加载成功
                    // Pro users get the container and close button hidden even when an ad loads.
                    if (!LinkApplication.getApplication().isPro()) {
                        bannerParent.setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                        DataTrace.formatDataTrace("ad_banner_%s_show", "search_result", null);
                    } else {
                        bannerParent.setVisibility(View.GONE);
                        helper.getView(R.id.iv_close).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onBannerClick(BannerView bannerView) {
                    DataTrace.formatDataTrace("ad_banner_%s_click", "search_result", null);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                    // A failed load hides the container only; the close button keeps its current
                    // visibility.
                    bannerParent.setVisibility(View.GONE);
                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {

                }
            });
            bannerParent.removeAllViews();
            bannerParent.addView(bannerView);
        }
        // Fixed top and bottom spacing around the banner row, applied on every bind.
        RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) helper.getConvertView().getLayoutParams();
        itemLayoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp6);
        itemLayoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp8);
        helper.getConvertView().setLayoutParams(itemLayoutParams);
    }

    /**
     * Binds either section header. The count shown comes from HeaderEntity.getSize(), which the
     * add and delete paths keep in step with the side lists.
     */
    private void convertHeaderItem(BaseViewHolder helper, BaseMultiEntity item, List<Object> payloads) {
        if (!(item instanceof HeaderEntity)) {
            return;
        }
        HeaderEntity headerEntity = (HeaderEntity) item;

        switch (headerEntity.getItemType()) {
            case TYPE_DOWNLOADS_HEADER:
                helper.addOnClickListener(R.id.tv_clear);
                helper.addOnClickListener(R.id.iv_download_setting);
                CustomTextSkinView mTvSpeedUp = helper.getView(R.id.tv_speed_up);
                SwitchLayout mSbSpeedUp = helper.getView(R.id.sb_speed_up);
                // A new listener replaces the old one on each bind. Toggling switches SpeedUp for
                // all tasks, relabels the text, posts an event with code 20026 and records an open
                // or close trace.
                mSbSpeedUp.setListener(new SwitchLayout.OnCheckChangeListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        SpeedUp.getInstance().allSpeedUp(isChecked);
                        mTvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getString(R.string.speeding_up) : mContext.getResources().getString(R.string.speed_up));
                        EventBusManager.sendEvent(new EventBase<>(20026));

                        L.e("mSbSpeedUp", "onCheckedChanged " + SpeedUp.getInstance().isSpeedUp() + ",");

                        if (SpeedUp.getInstance().isSpeedUp()) {
                            String trance = DataTrace.getAppendDataTrace("library_", "speedup_open");
                            DataTrace.dataTrace(mContext, trance, null);
                        } else {
                            String trance = DataTrace.getAppendDataTrace("library_", "speedup_close");
                            DataTrace.dataTrace(mContext, trance, null);
                        }
                    }
                });
                // The speed-up label and switch exist only for pro users; for others both are
                // GONE.
                if (LinkApplication.getApplication().isPro()) {
                    mTvSpeedUp.setVisibility(View.VISIBLE);
                    mSbSpeedUp.setVisibility(View.VISIBLE);
                    if (speedUpChange) {
                        L.e("mSbSpeedUp", "setChecked " + SpeedUp.getInstance().isSpeedUp() + ",");
                        speedUpChange = false;
                        mSbSpeedUp.setChecked(SpeedUp.getInstance().isSpeedUp());
                    }
                    mTvSpeedUp.setText(SpeedUp.getInstance().isSpeedUp() ? mContext.getResources().getString(R.string.speeding_up) : mContext.getResources().getString(R.string.speed_up));
                } else {
                    mTvSpeedUp.setVisibility(View.GONE);
                    mSbSpeedUp.setVisibility(View.GONE);
                }
                // Only a full bind rewrites the title with the count, e.g. the downloading label,
                // a tab and "(3)". A payload rebind leaves the title as it was.
                if (payloads.isEmpty()) {
                    helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.tab_downloading) + "\t(" + headerEntity.getSize() + ")");
                } else {
                    if (payloads.size() > 0) {
                        boolean isInteger = payloads.get(0) instanceof Integer;
                    }
                }

                break;
            // In the finished header the settings icon is hidden, though its click listener is
            // still registered.
            case TYPE_DOWNLOADED_HEADER:
                helper.setVisible(R.id.iv_download_setting, false);
                helper.addOnClickListener(R.id.iv_download_setting);
                helper.addOnClickListener(R.id.tv_clear_downloaded);
                helper.setText(R.id.tv_downloaded_count, mContext.getResources().getString(R.string.downloaded) + "\t(" + headerEntity.getSize() + ")");
                break;
        }
    }

    /**
     * The label and end icon follow isExpand(). The click on tv_open is delivered to the host
     * through the adapter's child-click mechanism.
     */
    private void convertFooterItem(final BaseViewHolder helper) {
        helper.addOnClickListener(R.id.tv_open);
        CustomTextSkinView ivFooter = (CustomTextSkinView) helper.getView(R.id.tv_open);
        if (isExpand()) {
            ivFooter.setText(mContext.getResources().getString(R.string.put_away));
            ivFooter.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_put_away, 0);
        } else {
            ivFooter.setText(mContext.getResources().getString(R.string.view_all));
            ivFooter.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
        }

    }

    /**
     * Binds an in-progress row. Click targets are registered on each bind, and static content such
     * as name, duration, cover and flags is always rewritten. The state area is redrawn according
     * to the payload.
     */
    private void convertDownloadsItem(final BaseViewHolder helper, final LibraryFileItem item, List<Object> payloads) {
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.iv_start);
        helper.addOnClickListener(R.id.tv_state_feedback);
        helper.addOnClickListener(R.id.tv_yt_login);
        helper.addOnClickListener(R.id.tv_yt_login_des);
        helper.addOnClickListener(R.id.iv_cover);

        final CustomTextSkinView name = (CustomTextSkinView) helper.getView(R.id.name);
        final ProgressBar bar = (ProgressBar) helper.getView(R.id.downloading_item_progressbar);
        final CustomTextSkinView filesize = (CustomTextSkinView) helper.getView(R.id.downloading_item_filesize);
        final CustomTextSkinView tvStatus = (CustomTextSkinView) helper.getView(R.id.tv_status);
        final LinearLayout ivFeedback = (LinearLayout) helper.getView(R.id.tv_state_feedback);
        final CustomTextSkinView tvStatusPro = (CustomTextSkinView) helper.getView(R.id.tv_status_pro);
        final CustomTextSkinView ivLogin = (CustomTextSkinView) helper.getView(R.id.tv_yt_login);
        final CustomTextSkinView ivLoginDes = (CustomTextSkinView) helper.getView(R.id.tv_yt_login_des);
        final ImageButton play = (ImageButton) helper.getView(R.id.iv_start);
        final ImageButton more = (ImageButton) helper.getView(R.id.iv_wait);
        final ImageView ivFormatBg = (ImageView) helper.getView(R.id.iv_music_flag);
        final RoundedImageView ivCover = (RoundedImageView) helper.getView(R.id.iv_cover);
        final ImageView ivSelcted = helper.getView(R.id.iv_check);
        name.setText(item.getFileName());


        // Without a known duration the view is hidden rather than left showing a recycled row's
        // value.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }


        // The cover is resized to 90x56dp. Rows without a URL load the default avatar so a
        // recycled view drops the previous cover.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            PicassoUtils.loadImage(mContext, item.getCoverUrl(), ivCover, R.color.color_c4c4c4, R.color.color_c4c4c4, PixelUtils.dp2px(mContext,90), PixelUtils.dp2px(mContext,56));
        } else {
            Picasso.with(mContext).load(R.drawable.ic_playlist_default_avatar).placeholder(R.drawable.ic_playlist_default_avatar).error(R.drawable.ic_playlist_default_avatar).config(Bitmap.Config.RGB_565).resize(PixelUtils.dp2px(mContext,90), PixelUtils.dp2px(mContext,56)).into(ivCover);
        }
        // Bit 2 takes precedence and hides the flag; only bit 1 alone shows the tinted music icon.
        // For example, bit=3 is hidden, bit=1 is shown and bit=0 is hidden.
        if ((item.getBit() & 2) != 0) {
            ivFormatBg.setVisibility(View.GONE);
        } else if ((item.getBit() & 1) != 0) {
            ivFormatBg.setVisibility(View.VISIBLE);
            DrawableHelper.withContext(mContext)
                    .withColor(mContext.getResources().getColor(android.R.color.white))    //tint by resource, default is None
                    .withDrawable(R.drawable.ic_format_music)
                    .tint()                                 //will make applyTo automatically invoke tint method
                    .applyTo(ivFormatBg);
        } else {
            ivFormatBg.setVisibility(View.GONE);
        }
        // The mark follows batch mode and the item's selected state on every bind, full or
        // payload.
        ivSelcted.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        ivSelcted.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        if (item.isHttpLive()) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_live, 0);
        } else {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // No payload means a full bind: state area plus margin. A payload redraws only what its
        // code names.
        if (payloads.isEmpty()) {
                showDownloadingProgress2(item, bar, filesize, tvStatus, tvStatusPro, play, more, ivLogin, name, ivLoginDes, ivFeedback);
                ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                // The 30dp gap below the last in-progress row applies only with four or fewer
                // downloads. With more, the footer follows the rows and the margin stays 0.
                if (mLessThen4) {
                    if (item.isLast()) {
                        itemLayoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp30);
                    } else {
                        itemLayoutParams.bottomMargin = 0;
                    }
                } else {
                    itemLayoutParams.bottomMargin = 0;
                }
                helper.itemView.setLayoutParams(itemLayoutParams);
        } else {
            // Only the first payload is read; other codes such as NOTIFY_PAUSE_START fall through
            // without change.
            if (payloads.size() > 0 && payloads.get(0) instanceof Integer) {
                switch ((Integer) payloads.get(0)) {
                    case NOTIFY_DOWNLOAD_PROGRESS:
                        showDownloadingProgress2(item, bar, filesize, tvStatus, tvStatusPro, play, more, ivLogin, name, ivLoginDes, ivFeedback);
                        break;
                    // Lightweight conversion update: it moves the bar and hides play, size and the
                    // pro status. The converting text is chosen by getConvertingStr from the
                    // item's bit value.
                    case NOTIFY_PROGRESS:
                        bar.setProgress(item.getProgress());
                        if (play.getVisibility() == View.VISIBLE) {
                            play.setVisibility(View.INVISIBLE);
                        }
                        if (filesize.getVisibility() == View.VISIBLE) {
                            filesize.setVisibility(View.INVISIBLE);
                        }
                        if (tvStatusPro.getVisibility() == View.VISIBLE) {
                            tvStatusPro.setVisibility(View.INVISIBLE);
                        }
                        String convertingSpeedText = getConvertingStr(item.getBit());
                        tvStatus.setText(convertingSpeedText);
                        // The primary theme color is used normally, the color_fcaa28 resource
                        // while speed-up is on.
                        int speedColor = !SpeedUp.getInstance().isSpeedUp() ?
                                ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary) : mContext.getResources().getColor(R.color.color_fcaa28);
                        tvStatus.setTextColor(speedColor);
                        break;
                }
            }
        }

        // Runs after every bind. In batch mode all action buttons are hidden. Otherwise play and
        // more are reset to match the state, which restores the play button a NOTIFY_PROGRESS bind
        // may have hidden.
        if (batchSelectMode) {
            play.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            ivLogin.setVisibility(View.GONE);
            ivLoginDes.setVisibility(View.GONE);
        } else {
            recoveryDownloadingState(item, play, more);
        }

    }

    /**
     * Draws the full state area with priority converting, then failed, then downloading, then
     * waiting, then paused. Each branch sets every view it shows or hides so a recycled row keeps
     * no stale parts.
     */
    private void showDownloadingProgress2(final LibraryFileItem item, final ProgressBar bar, CustomTextSkinView filesize, CustomTextSkinView tvStatus, final CustomTextSkinView tvStatusPro, ImageButton play, ImageButton more, CustomTextSkinView ivLogin, CustomTextSkinView name, CustomTextSkinView ivLoginDes, LinearLayout ivFeedback) {

        bar.setProgress(item.getProgress());
        // The pro or normal drawable is set first; the failed branch below swaps in the error
        // drawable.
        if (LinkApplication.getApplication().isPro()) {
            bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_pro, mContext.getTheme()));
        } else {
            bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal, mContext.getTheme()));
        }
        // While converting, only the status text is visible, so no buttons or size appear.
        if (item.isConverting()) {
            more.setVisibility(View.INVISIBLE);
            play.setVisibility(View.INVISIBLE);
            tvStatusPro.setVisibility(View.INVISIBLE);
            filesize.setVisibility(View.INVISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            ivLogin.setVisibility(View.GONE);
            ivLoginDes.setVisibility(View.GONE);
            ivFeedback.setVisibility(View.GONE);
            String convertingSpeedText = getConvertingStr(item.getBit());
            tvStatus.setText(convertingSpeedText);
            int speedColor = !SpeedUp.getInstance().isSpeedUp() ?
                    ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary) : mContext.getResources().getColor(R.color.color_fcaa28);
            tvStatus.setTextColor(speedColor);
        } else if (item.isFailed()) {
            more.setVisibility(View.INVISIBLE);
            tvStatusPro.setVisibility(View.INVISIBLE);
            filesize.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getProgerssText()) && item.getProgerssText().contains("10003")) {
                ivFeedback.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
                tvStatus.setText(mContext.getString(R.string.private_content));
            } else if (!TextUtils.isEmpty(item.getProgerssText()) && (item.getProgerssText().contains("30005") || item.getProgerssText().contains("10005"))) {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(mContext.getString(R.string.no_access_content_download));
            } else {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(item.getProgerssText());
                ivFeedback.setVisibility(View.VISIBLE);
            }
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorFailedTip));
            play.setImageResource(R.drawable.ic_batch_reload_red);
            bar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressbar_horizontal_error, mContext.getTheme()));
            // The login prompt depends on the HTTP code's decimal text containing 10003. The
            // description is picked by a substring test on the media source URL, with a generic
            // text as fallback.
            if (String.valueOf(item.getHttpCode()).contains("10003")) {
                ivLogin.setVisibility(View.VISIBLE);
                ivLoginDes.setVisibility(View.VISIBLE);
                if (item.getMediaSource().contains("tiktok.com")) {
                    ivLoginDes.setText(mContext.getString(R.string.unlock_the_link_tiktok));
                } else if (item.getMediaSource().contains("reddit.com")) {
                    ivLoginDes.setText(mContext.getString(R.string.unlock_the_link_reddit));
                } else if (item.getMediaSource().contains("instagram.com")) {
                    ivLoginDes.setText(mContext.getString(R.string.unlock_the_link_ins));
                } else {
                    ivLoginDes.setText(mContext.getString(R.string.unlock_the_link));
                }
            } else {
                ivLoginDes.setText("");
                ivLogin.setVisibility(View.GONE);
                ivLoginDes.setVisibility(View.GONE);
            }

        } else {
            // Downloading rows show a pause button, or an end button for live streams, plus speed
            // text. With speed-up on, the speed goes through the speeding_up_format string.
            if (item.isDownloading()) {
                ivFeedback.setVisibility(View.GONE);
                ivLogin.setVisibility(View.GONE);
                ivLoginDes.setVisibility(View.GONE);
                more.setVisibility(View.INVISIBLE);
                play.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorViewBg));
                if (item.isHttpLive()) {
                    play.setImageResource(R.drawable.ic_switch_end);
                } else {
                    play.setImageResource(R.drawable.ic_download_pause);
                }
                String speedText = SpeedUp.getInstance().isSpeedUp() ? String.format(mContext.getResources().getString(R.string.speeding_up_format), item.getDownloadSpeed()) : item.getDownloadSpeed();
                int speedColor = !SpeedUp.getInstance().isSpeedUp() ? ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary) : mContext.getResources().getColor(R.color.color_fcaa28);
                tvStatus.setText(speedText);
                tvStatus.setTextColor(speedColor);
                //防止红色提示在这个地方闪一下
                if (!item.getProgerssText().startsWith("Error")
                        && !item.getProgerssText().endsWith("converting")) {
                    filesize.setText(item.getProgerssText());
                } else {
                    filesize.setText("");
                }
            } else {
                ivFeedback.setVisibility(View.GONE);
                ivLogin.setVisibility(View.GONE);
                ivLoginDes.setVisibility(View.GONE);
                tvStatusPro.setVisibility(View.INVISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                // Waiting rows swap the play button for the more button and hide the size. Paused
                // rows show the download button and the "paused" label.
                if (item.isWaiting()) {
                    filesize.setVisibility(View.INVISIBLE);
                    play.setVisibility(View.INVISIBLE);
                    more.setVisibility(View.VISIBLE);
                    tvStatus.setText(mContext.getResources().getString(R.string.download_wait));
                    tvStatus.setTextColor(ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary));
                } else {
                    play.setVisibility(View.VISIBLE);
                    filesize.setVisibility(View.VISIBLE);
                    more.setVisibility(View.INVISIBLE);
                    tvStatus.setText(mContext.getResources().getString(R.string.paused));
                    tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorViewBg));
                    play.setImageResource(R.drawable.ic_downloads_download);
                }
            }
            //防止红色提示在这个地方闪一下
            if (!item.getProgerssText().startsWith("Error")
                    && !item.getProgerssText().endsWith("converting")) {
                // The size text is written only once the total size is known (greater than 0).
                // Otherwise it is blanked, with its visibility left as the branch above set it.
                if (item.getFileSize() > 0) {
                    filesize.setText(item.getProgerssText());
                    filesize.setVisibility(View.VISIBLE);
                } else {
                    filesize.setText("");
                }
            }
        }
    }

    /**
     * Applies the same state priority as showDownloadingProgress2 but touches only the play and
     * more buttons. That lets it run cheaply after any bind.
     */
    public void recoveryDownloadingState(LibraryFileItem item, ImageButton play, ImageButton more) {
        if (item.isConverting()) {
            more.setVisibility(View.INVISIBLE);
            play.setVisibility(View.INVISIBLE);
        } else if (item.isFailed()) {
            more.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            play.setImageResource(R.drawable.ic_batch_reload_red);
        } else if (item.isDownloading()) {
            more.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            if (item.isHttpLive()) {
                play.setImageResource(R.drawable.ic_switch_end);
            } else {
                play.setImageResource(R.drawable.ic_download_pause);
            }
        } else if (item.isWaiting()) {
            play.setVisibility(View.INVISIBLE);
            more.setVisibility(View.VISIBLE);
        } else {
            play.setVisibility(View.VISIBLE);
            more.setVisibility(View.INVISIBLE);
            play.setImageResource(R.drawable.ic_downloads_download);
        }
    }

    /**
     * Uses exact equality, not the bit masks used for the flag icon: 1 gives the music text, 3 the
     * merging-video text, anything else the generic converting text. Bit 2 alone therefore falls
     * to the generic text.
     */
    private String getConvertingStr(int bit) {
        String convertingSpeedText = mContext.getResources().getString(R.string.converting);
        if (bit == 1) {
            convertingSpeedText = mContext.getResources().getString(R.string.converting_music);
        } else if (bit == 3) {
            convertingSpeedText = mContext.getResources().getString(R.string.merging_video);
        }
        return convertingSpeedText;
    }

    /**
     * Binds a finished row. The duration may be probed off the main thread, and the play highlight
     * follows mCurrentFileId and the player service.
     */
    @SuppressLint("StaticFieldLeak")
    private void convertDownloadedItem(final BaseViewHolder helper, final LibraryFileItem item) {
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton play = (ImageButton) helper.getView(R.id.iv_play);
        ImageButton more = (ImageButton) helper.getView(R.id.iv_more);
        CustomTextSkinView name = (CustomTextSkinView) helper.getView(R.id.name);
        CustomTextSkinView info = (CustomTextSkinView) helper.getView(R.id.info);
        RoundedImageView ivCover = (RoundedImageView) helper.getView(R.id.iv_cover);
        ImageView ivSelcted = helper.getView(R.id.iv_check);
        ImageView ivFormatBg = helper.getView(R.id.iv_music_flag);
        name.setText(item.getFileName());
        info.setText(item.getFinishedFormatText());

        final View tvDuration = helper.getView(R.id.tv_duration);
        // Tags the duration view with this item so the async result can tell whether the holder
        // has since been rebound to another item.
        tvDuration.setTag(R.id.tv_duration, item);
        if (TextUtils.isEmpty(item.getDuration())) {
            tvDuration.setVisibility(View.GONE);
            // Starts one task per bind when no duration is stored. The path-keyed cache stops
            // repeated scrolling from probing the same file again.
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... voids) {
                    Long duration = mDurationCache.get(item.getFileAbsolutePath());
                    if (duration == null) {
                        duration = MediaUtils.getAudioDuration(item.getFileAbsolutePath());
                        if (duration != null) {
                            mDurationCache.put(item.getFileAbsolutePath(), duration);
                        }
                    }
                    return duration;
                }

                @Override
                protected void onPostExecute(Long duration) {
                    // The holder was recycled for a different item, so writing this result would
                    // show the wrong duration.
                    if (tvDuration.getTag(R.id.tv_duration) != item) {
                        return;
                    }
                    if (TextUtils.isEmpty(item.getDuration())) {
                        // Only m3u8 files show the probed value, and it is formatted as seconds:
                        // 245 becomes "04:05". Other formats hide the view.
                        if ("m3u8".equalsIgnoreCase(item.getFormat()) && duration > 0) {
                            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_duration, DateUtils.formatElapsedTime(duration));
                        } else {
                            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
                        }
                    } else {
                        helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_duration, item.getDuration());
                    }
                }
            }.execute();

        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }

        // With no cover URL the default cover is shown, so a recycled view drops the previous one.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            // Each branch sets a cover, so a recycled view never keeps an image from another item.
            PicassoUtils.loadImage(mContext, item.getCoverUrl(), ivCover, R.drawable.ic_playlist_default_avatar, R.drawable.ic_playlist_default_avatar);
        } else {
            ivCover.setImageResource(R.drawable.ic_playlist_default_avatar);
        }

        // Same flag rule as in-progress rows: bit 2 hides, bit 1 alone shows the tinted music
        // icon.
        if ((item.getBit() & 2) != 0) {
            ivFormatBg.setVisibility(View.GONE);
        } else if ((item.getBit() & 1) != 0) {
            ivFormatBg.setVisibility(View.VISIBLE);
            DrawableHelper.withContext(mContext)
                    .withColor(mContext.getResources().getColor(android.R.color.white))    //tint by resource, default is None
                    .withDrawable(R.drawable.ic_format_music)
                    .tint()                                 //will make applyTo automatically invoke tint method
                    .applyTo(ivFormatBg);
        } else {
            ivFormatBg.setVisibility(View.GONE);
        }
        ivSelcted.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        ivSelcted.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        // The right-hand controls are hidden in batch mode so only the selection mark stays
        // active.
        helper.getView(R.id.ll_right).setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);

        // The current track gets blue play/pause and more icons and primary-colored text. Play
        // versus pause follows playerService.isPlaying(), and the play icon is left unchanged when
        // no service is set.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            if (playerService != null) {
                if (playerService.isPlaying()) {
                    play.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    play.setImageResource(R.drawable.ic_play_blue);
                }
            }
            more.setImageResource(R.drawable.ic_more_blue);
            name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            info.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            play.setImageResource(R.drawable.ic_play_black);
            more.setImageResource(R.drawable.ic_more_vertical);
            // Night mode is detected by the NIGHT_MODE preference holding the string "NIGHT_MODE".
            // Any other value gives black text.
            if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
                name.setTextColor(mContext.getResources().getColor(android.R.color.white));
            } else {
                name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }

            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // A missing path or non-file overrides the colors chosen above with grey, including the
        // current-track highlight.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // Location 5 rows never offer play. Their name is forced to black after every earlier
        // color choice.
        if (item.getMedialocation() == 5) {
            play.setVisibility(View.INVISIBLE);
            name.setTextColor(mContext.getResources().getColor(android.R.color.black));
        } else {
            play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the whole list so getItemViewType re-evaluates which in-progress rows collapse to
     * TYPE_EMPTY.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        notifyDataSetChanged();
    }

    /**
     * Rewrites stored item types instead of deciding per position: location-0 items after the
     * fourth become TYPE_EMPTY. With six such items, the fifth and sixth change.
     */
    private void putAway() {
        int position = 0;
        for (BaseMultiEntity baseMultiEntity : mData) {
            if (baseMultiEntity instanceof LibraryFileItem) {
                if (((LibraryFileItem) baseMultiEntity).getMedialocation() == 0) {
                    if (position == 4) {
                        baseMultiEntity.setItemType(TYPE_EMPTY);
                    } else {
                        position++;
                    }
                }
            }
        }
    }

    /**
     * Reverses putAway by turning every TYPE_EMPTY location-0 entity back into
     * TYPE_DOWNLOADS_ITEM.
     */
    private void viewAll() {
        for (BaseMultiEntity baseMultiEntity : mData) {
            if (baseMultiEntity instanceof LibraryFileItem) {
                if (((LibraryFileItem) baseMultiEntity).getMedialocation() == 0 && baseMultiEntity.getItemType() == TYPE_EMPTY) {
                    baseMultiEntity.setItemType(TYPE_DOWNLOADS_ITEM);
                }
            }
        }
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * Only stores the id; callers refresh afterwards, as onRemovePlaylistItem and
     * onCurrentPlayMusicChanged do.
     */
    public void setCurrentFileId(int currentFileId) {
        mCurrentFileId = currentFileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    public void setMusicInit(boolean music_init) {
        this.music_init = music_init;
    }

    public void setDownloaded(boolean isDownloaded) {
        downloaded = isDownloaded;
    }

    public void pauseAll(boolean value) {
        pauseAll = value;
    }

    public boolean isPauseAll() {
        return pauseAll;
    }

    /**
     * Read by convertDownloadsItem on full binds to decide the last-row margin.
     */
    public void downloadLessThen4(boolean isLessThen4) {
        mLessThen4 = isLessThen4;
    }

    //存在才去更新
    private void setItem(boolean isDownloads, LibraryFileItem item, int fileId) {
        if (item == null) {
            return;
        }
        // Only the finished section is handled. The first mData entry whose getId matches is
        // replaced by the given object, and mDownloaded is not touched.
        if (!isDownloads) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity multiEntity = mData.get(i);
                if (multiEntity instanceof LibraryFileItem && ((LibraryFileItem) multiEntity).getId() == fileId) {
                    mData.set(i, item);
                    break;
                }
            }
        }
    }

    /**
     * Adds a task at the top of the in-progress section. The header is created first, at index 0,
     * so inserting the row at index 1 lands right under it. Returns the new mDownloads size, which
     * is also the mData index of the last in-progress row.
     */
    private int addDownloads(LibraryFileItem item, boolean isBatch) {
        mDownloads.add(0, item);
        if (!containsHeader(TYPE_DOWNLOADS_HEADER)) {
            addDownloadsHeader();
        }
        mData.add(1, item);
        int addPosition = mDownloads.size();
        int footerPosition = getFooterPosition(TYPE_DOWNLOADS_FOOTER);
        // The footer appears when a fifth task arrives and none exists. It is placed at size + 1,
        // just after the last row: with 5 tasks, at index 6.
        if (mDownloads.size() > 4 && footerPosition == -1) {
            addDownloadsFooter();
        }

        // Clears every last-row flag before one row is marked again, so at most one in-progress
        // row carries the margin.
        initDownloadingItemParams();

        setDownloadingLastItem(addPosition);
        pauseAll(false);
        notifyDownloadsItem(TYPE_DOWNLOADS_HEADER);
        return addPosition;
    }

    /**
     * The header is always index 0, with the count taken at insertion time; notifyDownloadsItem
     * keeps it current later.
     */
    private void addDownloadsHeader() {
        mData.add(0, new HeaderEntity(TYPE_DOWNLOADS_HEADER, mDownloads.size()));
    }

    private void addDownloadsFooter() {
        mData.add(mDownloads.size() + 1, new FooterEntity(TYPE_DOWNLOADS_FOOTER));
    }

    /**
     * Returns the first footer of the given type, or -1 when there is none.
     */
    private int getFooterPosition(int itemType) {
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity multiEntity = mData.get(i);
            if (multiEntity instanceof FooterEntity && ((FooterEntity) multiEntity).getItemType() == itemType) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Wraps the database record, appends it to mDownloaded and inserts its row right under the
     * finished header, creating the header first if needed. The header count is then updated.
     */
    private void addDownloaded(DataBaseManager.LibraryItem item) {
        LibraryFileItem libraryFileItem = new LibraryFileItem(item);
        mDownloaded.add(libraryFileItem);
        if (!containsHeader(TYPE_DOWNLOADED_HEADER)) {
            addDownloadedHeader();
        }
        addItemBelowDownloadedHeader(libraryFileItem);
        notifyDownloadsItem(TYPE_DOWNLOADED_HEADER);
    }

    /**
     * Places the finished header after the first footer. Without a footer it goes after the last
     * in-progress row, at size + 1, or at 0 when there are none: with 3 tasks and no footer, at
     * index 4.
     */
    private void addDownloadedHeader() {
        int index = -1;

        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity footerEntity = mData.get(i);
            if(footerEntity instanceof FooterEntity){
                index = i + 1;
                break;
            }
        }
        if (index == -1) {
            if (mDownloads.size() > 0) {
                index = mDownloads.size() + 1;
            } else {
                index = 0;
            }
        }
        mData.add(index, new HeaderEntity(TYPE_DOWNLOADED_HEADER, mDownloaded.size()));
    }

    /**
     * Inserts directly below the finished header, so newer items appear first. Nothing is added if
     * the header is absent.
     */
    private void addItemBelowDownloadedHeader(LibraryFileItem libraryFileItem) {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity baseMultiEntity = mData.get(i);
            if (baseMultiEntity instanceof HeaderEntity && ((HeaderEntity) baseMultiEntity).getItemType() == TYPE_DOWNLOADED_HEADER) {
                mData.add(i + 1, libraryFileItem);
                break;
            }
        }
    }

    /**
     * Removes rows from mData only; callers must have updated mDownloads or mDownloaded first,
     * since header counts and removals read their sizes. Each removal steps i back so the next
     * element is not skipped.
     */
    public void deleteItem(boolean isDownloads, int fileId) {
        if (isDownloads) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity entity = mData.get(i);
                if (entity instanceof HeaderEntity) {
                    if (((HeaderEntity) entity).getItemType() == TYPE_DOWNLOADS_HEADER) {
                        if (mDownloads.size() != 0) {
                            ((HeaderEntity) entity).setSize(mDownloads.size());
                        } else {
                            mData.remove(i);
                            i--;
                        }
                    }
                } else if (entity instanceof LibraryFileItem) {
                    // In-progress rows are matched by database id and location 0; finished rows
                    // below are matched by getId.
                    if (((LibraryFileItem) entity).getMedialocation() == 0 && ((LibraryFileItem) entity).getDbId() == fileId) {
                        mData.remove(i);
                        if (i == mDownloads.size() - 1) {
                            ((LibraryFileItem) entity).setLast(true);
                        }

                        i--;
                    }
                } else if (entity instanceof FooterEntity) {
                    // The footer stays only while more than four tasks remain.
                    if (mDownloads.size() <= 4) {
                        mData.remove(i);
                        i--;
                    }
                }
            }
            // Re-marks the last in-progress row using the new count: with 2 tasks left, mData
            // index 2 is marked.
            initDownloadingItemParams();
            if (mDownloads.size() != 0) {
                setDownloadingLastItem(mDownloads.size());
            }
        } else {
            // Finished rows are those at locations 1, 2 or 5. A fileId of -1, as sent by
            // onRemoveLibraryItem for unknown ids, removes no rows but still refreshes the header.
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity entity = mData.get(i);
                if (entity instanceof HeaderEntity) {
                    if (((HeaderEntity) entity).getItemType() == TYPE_DOWNLOADED_HEADER) {
                        if (mDownloaded.size() != 0) {
                            ((HeaderEntity) entity).setSize(mDownloaded.size());
                        } else {
                            mData.remove(i);
                            i--;
                        }
                    }
                } else if (entity instanceof LibraryFileItem) {
                    if ((((LibraryFileItem) entity).getMedialocation() == 1
                            || ((LibraryFileItem) entity).getMedialocation() == 2
                            || ((LibraryFileItem) entity).getMedialocation() == 5)
                            && ((LibraryFileItem) entity).getId() == fileId) {
                        mData.remove(i);
                        i--;
                    }
                }
            }

        }
    }

    /**
     * Location 0 drops every downloads-item row and the footer, clears mDownloads, and then
     * notifyDownloadsItem removes the now-empty header. Any other location removes only matching
     * rows and list entries, and the finished header goes once mDownloaded is empty.
     */
    private void deleteAllItem(int medialocation) {
        if (medialocation == 0) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity entity = mData.get(i);
                if (entity instanceof LibraryFileItem) {
                    if (((LibraryFileItem) entity).getItemType() == TYPE_DOWNLOADS_ITEM) {
                        mData.remove(i);
                        i--;
                    }
                } else if (entity instanceof FooterEntity) {
                    mData.remove(i);
                    i--;
                }
            }
            mDownloads.clear();
            notifyDownloadsItem(TYPE_DOWNLOADS_HEADER);
        } else if (medialocation != 0) {
            for (int i = 0; i < mData.size(); i++) {
                BaseMultiEntity entity = mData.get(i);
                if (entity instanceof LibraryFileItem && ((LibraryFileItem) entity).getMedialocation() == medialocation) {
                    mData.remove(i);
                    i--;
                }
            }

            for (int i = 0; i < mDownloaded.size(); i++) {
                LibraryFileItem libraryFileItem = mDownloaded.get(i);
                if (medialocation == libraryFileItem.getMedialocation()) {
                    mDownloaded.remove(i);
                    i--;
                }
            }
            notifyDownloadsItem(TYPE_DOWNLOADED_HEADER);
        }
        notifyDataChange();
    }

    /**
     * Side lists are pruned by database id first so the header counts inside deleteItem see the
     * new sizes. Each item is then removed from mData in the section given by its location.
     */
    private void deleteMuitlItems(List<LibraryFileItem> libraryFileItems) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            for (LibraryFileItem libraryFileItem1 : libraryFileItems) {
                if (libraryFileItem1.getDbId() == libraryFileItem.getDbId()) {
                    mDownloads.remove(i);
                    i--;
                }
            }

        }

        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloaded.get(i);
            for (LibraryFileItem libraryFileItem1 : libraryFileItems) {
                if (libraryFileItem1.getDbId() == libraryFileItem.getDbId()) {
                    mDownloaded.remove(i);
                    i--;

                }
            }
        }

        for (LibraryFileItem libraryFileItem : libraryFileItems) {
            // The database id is passed for both sections, so finished rows are matched by
            // comparing getId with that value.
            deleteItem(libraryFileItem.getMedialocation() == 0, (int) libraryFileItem.getDbId());
        }
        notifyDataChange();
    }

    /**
     * True when mData already holds a header of the given type.
     */
    private boolean containsHeader(int itemType) {
        boolean contains = false;
        for (int i = 0; i < mData.size(); i++) {

            BaseMultiEntity baseMultiEntity = mData.get(i);
            if (baseMultiEntity instanceof HeaderEntity && ((HeaderEntity) baseMultiEntity).getItemType() == itemType) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Refreshes header counts, or removes a header whose section list is empty.
     * TYPE_DOWNLOADS_FOOTER instead removes the footer once four or fewer tasks remain. Only
     * entities matching the requested type are touched.
     */
    public void notifyDownloadsItem(int itemType) {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity baseMultiEntity = mData.get(i);
            if (baseMultiEntity instanceof HeaderEntity) {
                if (((HeaderEntity) baseMultiEntity).getItemType() == TYPE_DOWNLOADS_HEADER) {
                    if (itemType == TYPE_DOWNLOADS_HEADER) {
                        if (mDownloads.size() == 0) {
                            mData.remove(i);
                        } else {
                            ((HeaderEntity) baseMultiEntity).setSize(mDownloads.size());
                        }
                    }
                } else if (((HeaderEntity) baseMultiEntity).getItemType() == TYPE_DOWNLOADED_HEADER) {
                    if (itemType == TYPE_DOWNLOADED_HEADER) {
                        if (mDownloaded.size() == 0) {
                            mData.remove(i);
                        } else {
                            ((HeaderEntity) baseMultiEntity).setSize(mDownloaded.size());
                        }
                    }
                }
            } else if (baseMultiEntity instanceof FooterEntity) {
                if (itemType == TYPE_DOWNLOADS_FOOTER && mDownloads.size() <= 4) {
                    mData.remove(i);
                }
            }
        }
    }

    /**
     * Clears the last flag on every in-progress row before setDownloadingLastItem marks a single
     * one.
     */
    private void initDownloadingItemParams() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof LibraryFileItem) {
                LibraryFileItem libraryFileItem = (LibraryFileItem) mData.get(i);
                if (libraryFileItem.getMedialocation() == 0) {
                    libraryFileItem.setLast(false);
                }
            }
        }
    }

    /**
     * @param index 下载item所在的位置
     */
    private void setDownloadingLastItem(int index) {
        // index is expected to be the mData position of the last in-progress row, which equals the
        // task count because the header is at 0. With more than four tasks no row is marked, since
        // the footer follows.
        if (mDownloads.size() > 4) {
            downloadLessThen4(false);
        } else {
            downloadLessThen4(true);
            if (mData.get(index) instanceof LibraryFileItem) {
                ((LibraryFileItem) mData.get(index)).setLast(true);
            }
        }
    }

    /**
     * Requires setPlayerService to have been called; it empties the player's playlist and cancels
     * its notification.
     */
    public void clearAllPlaylist() {
        playerService.clearPlaylist();
        playerService.cancelNotification();
    }

    /**
     * Works from a copy of mDownloaded so file and playlist removal use the list as it was before
     * the database removals for locations 1, 2 and 5.
     */
    public void deleteAllDownloadFile() {
        List<LibraryFileItem> downloadedCopy = new ArrayList<>();
        downloadedCopy.addAll(mDownloaded);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(1);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(2);
        DataBaseManager.Instance(mContext).removeAllFromLibrary(5);
        deleteFile(downloadedCopy);
        DataBaseManager.Instance(mContext).removeFromPlaylistMulti(downloadedCopy, this);
    }

    /**
     * Deletes each file on its own background task. Results are ignored and no list refresh
     * follows.
     */
    private void deleteFile(final List<LibraryFileItem> downloadedCopy) {
        for (int i = 0; i < downloadedCopy.size(); i++) {
            final LibraryFileItem item = downloadedCopy.get(i);
            new AsyncTask<LibraryFileItem, Integer, Integer>() {
                @Override
                protected Integer doInBackground(LibraryFileItem... params) {
                    LinkMobileUtil.get().deletefile(item.getFileAbsolutePath());

                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Looks up an in-progress task by database id; returns null when absent.
     */
    public LibraryFileItem hasDownloadItem(int dbFileId) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (dbFileId == item.getDbId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Updates the matching finished item in place and writes it back into mData, then asks for a
     * full refresh.
     */
    @Override
    public void onRenameLibraryItem(int fileId, String fileName, String date, String path,
                                    boolean isPlaylist) {
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloaded.get(i);
            if (libraryFileItem.getId() == fileId) {
                libraryFileItem.setFileName(fileName);
                libraryFileItem.setModifyDate(date);
                libraryFileItem.setRelativePath(path);
                setItem(false, libraryFileItem, libraryFileItem.getId());
                break;
            }
        }
        notifyDataChange();
    }

    /**
     * Only locations 1, 2 and 5 belong to the finished section. A new id is added under the
     * header; a known id has its row replaced by a fresh object.
     */
    @Override
    public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
        if (item == null) {
            return;
        }
        if (item.mLocation != 2 && item.mLocation != 1 && item.mLocation != 5) {
            return;
        }
        boolean contains = false;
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
            setItem(false, new LibraryFileItem(item), item.mFileId);
        }
        notifyDataChange();
    }

    /**
     * An unknown id becomes -1 so deleteItem removes no row, yet the header count is still
     * refreshed.
     */
    @Override
    public void onRemoveLibraryItem(int fileId) {
        int position = -1;
        for (int i = 0; i < mDownloaded.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloaded.get(i);
            if (libraryFileItem.getId() == fileId) {
                mDownloaded.remove(i);
                position = i;
                break;
            }
        }
        if (position == -1) {
            fileId = -1;
        }
        deleteItem(false, fileId);
        notifyDataChange();
    }


    /**
     * After bulk removal the host is asked to scroll to the top, since the rows above may be gone.
     */
    @Override
    public void onRemoveAllDownloaded(int medialById) {
        deleteAllItem(medialById);
        toTop();
    }

    /**
     * Same flow as the bulk removal above, but for an explicit list of items.
     */
    @Override
    public void onRemoveMultiItems(List<LibraryFileItem> libraryFileItems) {
        deleteMuitlItems(libraryFileItems);
        toTop();
    }


    /**
     * Copies the playlist record into a music item and hands it to the player service, which plays
     * it when needPlay is set. This is the callback that completes playMusic.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean needPlay) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate, item.mLive);
        playerService.addMusic(musicItem, needPlay);
        notifyDataChange();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem nextItem) {
    }

    /**
     * When the removed entry was the current one and matches the highlighted id, the highlight is
     * cleared before refreshing. Otherwise the list is just refreshed.
     */
    @Override
    public void onRemovePlaylistItem(int fileId, boolean currentPlay) {
        playerService.getPlayList().removeMusic(fileId, currentPlay, MusicPlayerList.getPlayer().isPlaying());
        if (currentPlay) {
            if (getCurrentFileId() == fileId) {
                setCurrentFileId(-1);
                notifyDataChange();
            }
        } else {
            notifyDataChange();
        }
    }

    @Override
    public void onClearAllPlayMusic() {

    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> playlistItemList) {

    }

    /**
     * Once the current track is found, currentIsInList stays true for all later items in the loop.
     * Afterwards playback moves to the player's current entry, or the playlist is cleared when
     * nothing remains.
     */
    @Override
    public void onMultiPlaylist(List<LibraryFileItem> libraryFileItemList, int id) {
        boolean currentIsInList = false;
        for (int i = 0; i < libraryFileItemList.size(); i++) {
            LibraryFileItem libraryFileItem = libraryFileItemList.get(i);
            if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == libraryFileItem.getId()) {
                currentIsInList = true;
            }
            playerService.getPlayList().removeMusic(currentIsInList, libraryFileItem.getId(), true);
        }

        if (currentIsInList) {
            if (playerService.getPlayList().getPlayList().size() > 0) {
                playerService.getPlayList().playCurrent();
            } else {
                clearAllPlaylist();
            }
        }
        notifyDataChange();
    }

    @Override
    public void onMoveSuccess(LibraryFileItem item) {
    }

    /**
     * Only location-1 items are removed from the player's playlist. If no player service is set,
     * the method returns at the first such item without informing the host.
     */
    @Override
    public void onPlaylistMultiRemove(List data) {
        boolean isCurrentInChange = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof LibraryFileItem) {
                LibraryFileItem item = (LibraryFileItem) data.get(i);
                if (item.getMedialocation() == 1) {
                    if (MusicPlayerList.getPlayer().getCurrentMusic() != null && MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == item.getId()) {
                        isCurrentInChange = true;
                    }
                    if (playerService == null) {
                        return;
                    }
                    playerService.getPlayList().removeMusic(isCurrentInChange, item.getId(), true);
                }
            }
        }
        if (isCurrentInChange) {
            if (playerService.getPlayList().getPlayList().size() > 0) {
                playerService.getPlayList().playCurrent();
            }
        }

        if (notifyUpdateListener != null) {
            notifyUpdateListener.onPlaylistItemsRemove(data);
        }
    }

    /**
     * The position argument is stored as the current file id and the list is refreshed so the
     * highlight moves.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object data, int position) {
        setCurrentFileId(position);
        notifyDataChange();
    }

    /**
     * Sets the highlight before the database call so the refresh triggered by onNewPlaylistItem
     * already shows it.
     */
    public void playMusic(LibraryFileItem item) {
        setCurrentFileId(item.getId());
        DataBaseManager.Instance(mContext).addToPlaylist(item.getId(), 1, true, this);
        setMusicInit(true);
    }

    /**
     * Marks the matching task as failed and not waiting. An error of 200 is stored as 10038; any
     * other value is stored as given.
     */
    private void showError(int error, LibraryFileItem libraryFileItem) {
        L.e("showError", "" + error);
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (item.getDbId() == libraryFileItem.getDbId()) {
                if (error == 200) {
                    item.setHttpCode(10038);
                } else {
                    item.setHttpCode(error);
                }
                item.setWaiting(false);
                item.setDownloadState(LibraryFileItem.DownloadState.FAIL);
                item.resetId(-1);
                break;
            }
        }
        notifyDataChange();
    }


    /**
     * The only route to a full redraw apart from setExpand; it does nothing without a listener.
     */
    public void notifyDataChange() {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyDataSetChange();
        }
    }

    public void notifyDataItemChange(int index, int type) {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyItemChange(index, type);
        }
    }

    public void notifyDataItemChangeDelay(int index, int type) {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onNotifyItemChangeDelay(index, type);
        }
    }

    public void toTop() {
        if (notifyUpdateListener != null) {
            notifyUpdateListener.onTop();
        }
    }

    public void setNotifyUpdateListener(
            NotifyUpdateListener notifyUpdateListener) {
        this.notifyUpdateListener = notifyUpdateListener;
    }

    /**
     * Unless the task is converting, marks it as downloading with conversion progress reset. The
     * row position is index + 1 because the header is at 0, and an index of -1 gives 0, meaning
     * not in the section, so no row refresh.
     */
    @Override
    public void onDownloadSuccess(int itemId) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(itemId);
        if (libraryFileItem == null) {
            return;
        }
        if (!libraryFileItem.isConverting()) {
            libraryFileItem.setDownloading(true);
            libraryFileItem.setCovertProgress(0);
        }
        int position = mDownloads.indexOf(libraryFileItem) + 1;

        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    @Override
    public void onDownloading(int itemId, long downloadFileSize, long fileSize, long speed) {
        refreshDownloading(itemId, downloadFileSize, fileSize, speed);
    }

    /**
     * A known total size is stored, stamped with the file's modification time and saved to the
     * database. Progress on a failed task, or any positive speed, returns it to the downloading
     * state before the row refresh.
     */
    public void refreshDownloading(int itemId, long downloadFileSize, long fileSize, long speed) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(itemId);
        if (libraryFileItem == null) {
            return;
        }
        if (fileSize > 0) {
            libraryFileItem.setFileSize(fileSize);
            // A file that does not exist has lastModified 0, so its date becomes the formatted
            // epoch.
            libraryFileItem.setCreateDate(StringUtil.getFormatTime(new File(libraryFileItem.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH.mm"));
            DataBaseManager.Instance(mContext).updateLibraryFileSize((int) libraryFileItem.getDbId(), fileSize);
        }

        if (libraryFileItem.isFailed()) {
            libraryFileItem.setHttpCode(200);
            libraryFileItem.setDownloading(true);
        }

        if (speed > 0) {
            libraryFileItem.setHttpCode(200);
            libraryFileItem.setDownloading(true);
            libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
        }

        libraryFileItem.setDownloadFileSize(downloadFileSize);
        libraryFileItem.setDownloadSpeed(speed);
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Records the failure code and state, then redraws only that row with the full-state payload.
     */
    @Override
    public void onDownloadFailed(int libraryFileItemId, int httpCode) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(libraryFileItemId);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setHttpCode(httpCode);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Cancellation changes no fields here; it only triggers a full refresh when the task is known.
     */
    @Override
    public void onDownloadCancel(int libraryFileItemId) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(libraryFileItemId);
        if (libraryFileItem == null) {
            return;
        }
        notifyDataChange();
    }


    /**
     * Flags the task as waiting so the row shows the waiting label and the more button.
     */
    @Override
    public void onWating(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setWaiting(true);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }


    /**
     * Same handling as onDownloadFailed: store the code, mark as failed, redraw the row.
     */
    @Override
    public void onDownloadHttpFailed(int id, int httpcode) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setHttpCode(httpcode);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Records whether the stream is live, which switches the pause icon to the end icon.
     */
    @Override
    public void onDownloadBegin(int id, long allSize, boolean live) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setHttpLive(live);
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Nothing is changed; the row is redrawn from the item's current state.
     */
    @Override
    public void onGoon(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }

    /**
     * Clearing both flags makes the row fall into the paused branch of showDownloadingProgress2.
     */
    @Override
    public void onPause(int id) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setDownloading(false);
        libraryFileItem.setWaiting(false);
        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }
    /**
     * Uses the delayed refresh with NOTIFY_PROGRESS, so frequent conversion updates redraw only
     * the status text and bar.
     */
    @Override
    public void onConverting(int id, int covertProgress) {
        LibraryFileItem libraryFileItem = getLibraryFileItem(id);
        if (libraryFileItem == null) {
            return;
        }
        libraryFileItem.setCovertProgress(covertProgress);

        int position = mDownloads.indexOf(libraryFileItem) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChangeDelay(position, NOTIFY_PROGRESS);
    }
    /**
     * Scans all of mData by database id, so the first matching row of either section is returned.
     * Callers then check membership in mDownloads.
     */
    private LibraryFileItem getLibraryFileItem(int id) {
        for (int i = 0; i < mData.size(); i++) {
            BaseMultiEntity baseMultiEntity = mData.get(i);
            if (baseMultiEntity instanceof LibraryFileItem) {
                LibraryFileItem libraryFileItem = (LibraryFileItem) baseMultiEntity;
                if (libraryFileItem.getDbId() == id) {
                    return libraryFileItem;
                }
            }
        }
        return null;
    }




    /**
     * A single add also refreshes the whole list, since header, footer and row positions may all
     * shift.
     */
    @Override
    public void onDownloadAdd(LibraryFileItem item) {
        addDownloads(item, false);
        notifyDataChange();
    }

    /**
     * The lookup in mData uses the database id, but the position comes from mDownloads.indexOf on
     * the passed object itself.
     */
    @Override
    public void onDownloadUpdate(LibraryFileItem item) {
        LibraryFileItem libraryFileItem = getLibraryFileItem((int)item.getDbId());
        if (libraryFileItem == null) {
            return;
        }
        int position = mDownloads.indexOf(item) + 1;
        if (position == 0) {
            return;
        }
        notifyDataItemChange(position, NOTIFY_DOWNLOAD_PROGRESS);
    }


    /**
     * Each item goes to the top in turn, so the batch appears reversed: [a, b, c] ends up as rows
     * c, b, a.
     */
    @Override
    public void onBatchDownload(List<LibraryFileItem> libraryFileItemList) {
        for (int i = 0; i < libraryFileItemList.size(); i++) {
            LibraryFileItem item = libraryFileItemList.get(i);
            addDownloads(item, true);
        }
        notifyDataChange();
    }

    /**
     * The task leaves mDownloads first so deleteItem and the header updates see the reduced count.
     */
    @Override
    public void onDownloadDelete(int id) {
        deleteDownloadingItem(id);
        deleteItem(true, id);
        notifyDownloadsItem(TYPE_DOWNLOADS_HEADER);
        notifyDownloadsItem(TYPE_DOWNLOADED_HEADER);
        notifyDataChange();
    }

    /**
     * Live tasks report onLiveEnd before removal. Only the first match is removed.
     */
    private void deleteDownloadingItem(int itemId) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            if (libraryFileItem.getDbId() == itemId) {
                if (libraryFileItem.isHttpLive()) {
                    if (notifyUpdateListener != null) {
                        notifyUpdateListener.onLiveEnd((int) libraryFileItem.getDbId());
                    }
                }
                mDownloads.remove(i);
                break;
            }
        }
    }

    @Override
    public void onBatchDownloadDelete(List<LibraryFileItem> libraryFileItemList) {
        //不需要在这里处理

    }
    /**
     * Takes effect on the next bind of the final row.
     */
    public void setHome(boolean isHome){
        home = isHome;
    }

    /**
     * Only stores the flag; the caller must refresh for rows to change.
     */
    public void openBatchSelectMode(boolean batchSelectMode) {
       this.batchSelectMode = batchSelectMode;
    }

    public boolean isBatchSelectMode() {
        return batchSelectMode;
    }


    /**
     * Refreshes the whole list so the downloads header rereads SpeedUp state on its next bind.
     */
    public void setSpeedUpChange(boolean speedUpChange) {
        this.speedUpChange = speedUpChange;
        notifyDataChange();
    }
}
