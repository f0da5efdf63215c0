/*
 * Bottom-styled dialog that lists the audio and video formats a link can be downloaded in. It lets
 * the user pick a format, rename the file, choose a subtitle and change the save folder, then
 * hands the choice to a submit listener. Each loadData, showLoading and showLoadingWithSniffer
 * entry point resets the selection and subtitle state, refills the list through getData, and shows
 * the content, or falls back to showError when no format exists. The list field is given to the
 * adapter at construction and is cleared and refilled in place, then the adapter is notified.
 * Clicks reach onClick, which routes the download, rename, path and banner actions, while dismiss
 * unbinds the callback id and resets the retry count.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.custom.CustomSpreadView;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.hint.ParseHintView;
import com.belritra.okmusi.custom.radius.RadiusLinearLayout;
import com.belritra.okmusi.custom.radius.RadiusRelativeLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BroadcastRectBean;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SingleDownloadTitleEntity;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.pop.CustomPopSubtitleMenu;
import com.belritra.okmusi.pop.CustomPopTip;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.search.adapter.SingleDownloadsAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the close, path, download, rename, parent, data and banner
 * views wired in init_dialog.
 */
public class SingleDownloadDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept as an Activity because show checks isFinishing and the close-ad click casts it to
     * BaseLinkActivity.
     */
    private Activity context;
    private CustomTextSkinView mTvTitle;//tv_title
    private CustomTextSkinView mTvViews;//tv_date
    private GradientTextSkinView mTvDuration;//tv_duration
    private CustomTextSkinView mTvPath;//tv_path
    private CustomTextSkinView mTvChange;//tv_change
    private GradientTextSkinView mTvRename;//tv_rename
    private RadiusRelativeLayout mRlPath;//rl_path
    private RelativeLayout mRlDownload;//rl_download
    private LinearLayout mLlHead;//ll_single_download_head
    private RelativeLayout mRlParent;

    private LinearLayout mDownCount;
    private LinearLayout mTvDownload;//tv_download
    private GradientTextSkinView mTvDay, mTvHour, mTvMin, mTvSec;
    private ImageView mIvClose;//iv_close
    private ImageView mIvCloseAd;//iv_close_ad
    private RoundedImageView mIvCover;//iv_cover
    private ImageView mIvBanner;//iv_banner_img
    private CustomRecyclerView mRv;
    private SingleDownloadsAdapter mSingleDownloadAdapter;
    private List<BaseMultiEntity> list;
    private ParseHintView mLoading;
    /**
     * -1 means no caller id is bound, and dismiss puts it back to -1.
     */
    private int callbackId = -1;
    /**
     * Folder shown in the path row and passed to the submit listener on download; set by
     * initDownloadPath or resetDownloadPath.
     */
    private String downloadLocation;
    /**
     * Counts showError calls since the last reset, and from the third failure on the error tip
     * gains the help link; dismiss and initRetryCount zero it.
     */
    private int retryCount = 0;
    /**
     * Parsed download result; when null, the download click submits searchResultEntity instead and
     * the subtitle menu reads the search result's download info.
     */
    private OriginDownloadData originDownloadData;
    private SearchResultEntity searchResultEntity;
    private LinearLayout mLlData;
    private RadiusLinearLayout mLlType;
    /**
     * Format bean the user chose, an AudiosBean or VideosBean; null until getData picks the
     * default quality or the user taps an item.
     */
    private Object mSelectData;
    /**
     * Name for the saved file, taken from the loaded data and replaceable through the rename
     * dialog.
     */
    private String fileName;
    /**
     * Animation view handed to the submit listener on download; its parabolas are removed on
     * dismiss.
     */
    private ParabolaView mParabola;
    private ImageView mIvPreload;
    /**
     * Favorite flag from the last load call, pushed to the adapter and forwarded with the download
     * submit.
     */
    private boolean fack;
    /**
     * URL of the subtitle picked in the popup; reset to empty by every load call so no subtitle
     * carries over.
     */
    private String subtitleUrl;
    private RelativeLayout mRlBanner;
    /**
     * Sent to the submit listener when the banner image is clicked and returned by
     * getBroadcastEntity.
     */
    private BroadcastEntity broadcastEntity;
    /**
     * Filled by mergeBannerList from the cached banner config; when several banners match, the
     * last one in the list is kept.
     */
    private BannerEntity sevenBanner;
    private BannerEntity adBanner;
    private RelativeLayout mRlBannerParent;
    private CustomTextSkinView mTipDownload;
    private ImageView mIvDownload;
    private ProgressBar mProgressBar;
    private CustomSpreadView mSpDownload;

    /**
     * The base class receives the bottom dialog style, and the Activity is stored for later
     * resource, preference and show checks.
     */
    public SingleDownloadDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_single_download, null);
        // Width is the screen width in pixels and height fills the window; the cast means the
        // Context passed in must be an Activity.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mTvTitle = view.findViewById(R.id.tv_title);
        mTvViews = view.findViewById(R.id.tv_date);
        mTvRename = view.findViewById(R.id.tv_rename);
        mTvPath = view.findViewById(R.id.tv_path);
        mTvChange = view.findViewById(R.id.tv_change);
        mRlPath = view.findViewById(R.id.rl_path);
        mTvDownload = view.findViewById(R.id.tv_download);
        mTvDuration = view.findViewById(R.id.tv_duration);
        mTvDay = view.findViewById(R.id.tv_day);
        mTvHour = view.findViewById(R.id.tv_hours);
        mTvMin = view.findViewById(R.id.tv_mins);
        mTvSec = view.findViewById(R.id.tv_seconds);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvCloseAd = view.findViewById(R.id.iv_close_ad);
        mIvCover = view.findViewById(R.id.iv_cover);
        mIvBanner = view.findViewById(R.id.iv_banner_img);
        // Lookups from here use the dialog's own findViewById, which searches the content view set
        // above, so setContentView must run before them.
        mRv = (CustomRecyclerView) findViewById(R.id.recycler_view);
        mLoading = (ParseHintView) findViewById(R.id.loading);
        mLlHead = findViewById(R.id.ll_single_download_head);
        mRlParent = findViewById(R.id.rl_parent);
        mRlDownload = findViewById(R.id.rl_download);
        mLlData = findViewById(R.id.ll_data);
        mLlType = findViewById(R.id.ll_type);
        mDownCount = findViewById(R.id.ll_down_count);
        mParabola = findViewById(R.id.iv_parabola_dialog);
        mIvPreload = findViewById(R.id.iv_preload);
        mRlBanner = findViewById(R.id.rl_banner2);
        mRlBannerParent = findViewById(R.id.rl_banner_parent);
        mTipDownload = findViewById(R.id.tip_download);
        mIvDownload = findViewById(R.id.iv_download);
        mProgressBar = findViewById(R.id.progress_bar);
        mSpDownload = findViewById(R.id.sp);
        mIvClose.setOnClickListener(this);
        mRlPath.setOnClickListener(this);
        mTvDownload.setOnClickListener(this);
        mRlParent.setOnClickListener(this);
        mLlData.setOnClickListener(this);
        mIvBanner.setOnClickListener(this);
        mIvCloseAd.setOnClickListener(this);
        mTvRename.setOnClickListener(this);
        // initRv needs mRv and mIvCloseAd already bound, so it comes last.
        initRv(context);
    }

    /**
     * Creates the empty list, binds it to the adapter with a divider, and hooks the subtitle row
     * click that opens the subtitle popup.
     */
    private void initRv(Context context) {
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mSingleDownloadAdapter = new SingleDownloadsAdapter(context, list);
        UIUtil.setRecyclerViewDivider(mRv, 4, 0, 0, 2, android.R.color.white, 1);
        mRv.setAdapter(mSingleDownloadAdapter);
        mSingleDownloadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Only the subtitle row is handled; the adapter arrow points down while the popup
                // is open and is set back on dismiss.
                if (id == R.id.ll_subtitle) {
                    mSingleDownloadAdapter.setArrow_down(true);
                    CustomPopSubtitleMenu delPopMenu = new CustomPopSubtitleMenu(context, view);
                    // Uses originDownloadData when set, otherwise the download info of the search
                    // result that the clearing loadData overload filled the list from.
                    delPopMenu.addData(originDownloadData != null ? originDownloadData.getData().getSubtitles() : searchResultEntity.getDownloadInfo().getSubtitles());
                    delPopMenu.setListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSingleDownloadAdapter.setArrow_down(false);
                        }
                    }).setListener(new BasePoppuWindow.PopItemListener() {
                        @Override
                        public void onPopItemSelect(int position, Object t) {
                            // Only subtitle beans are accepted: the URL is kept for the download
                            // submit and the display name is shown on the row.
                            if (t instanceof OriginDownloadData.DataBean.SubtitlesBean) {
                                OriginDownloadData.DataBean.SubtitlesBean al = (OriginDownloadData.DataBean.SubtitlesBean) t;
                                subtitleUrl = al.getUrl();
                                mSingleDownloadAdapter.setSubtitleName(al.getShowname());
                            }
                        }
                    }).maxWidth(view.getMeasuredWidth()).show();
                }
            }
        });
        // Tints the close-ad icon with the gray color resource.
        DrawableHelper.withContext(context).withColor(context.getResources().getColor(R.color.color_afafaf)).withDrawable(R.drawable.ic_close_dialog).tint().applyTo(mIvCloseAd);

    }

    /**
     * Called with a tapped item; title rows and other types are ignored, so only a format bean
     * changes the selection and the adapter's highlighted position.
     */
    public void selectData(int position, Object t) {
        if (t instanceof OriginDownloadData.DataBean.AudiosBean || t instanceof OriginDownloadData.DataBean.VideosBean) {
            mSelectData = t;
            mSingleDownloadAdapter.setSelect(position);
        }
    }

    /**
     * Shows parsed data that carries its own title, view count and date. It resets selection,
     * subtitle and adapter state, refills the list, and shows the error state instead when the
     * data has neither audios nor videos.
     */
    public void loadData(String downloadPath, OriginDownloadData data, boolean isFavorite) {
        fack = isFavorite;
        originDownloadData = data;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFavorite);
        showContent(true);
        initDownloadPath(downloadPath);
        OriginDownloadData.DataBean.InfoBean info = data.getData().getInfo();
        list.clear();
        if (getData(data)) {
            showError();
            return;
        }
        // An empty title keeps the fileName from the previous load.
        fileName = TextUtils.isEmpty(info.getTitle()) ? fileName : info.getTitle();
        mTvTitle.setText(fileName);
        String view_count = TextUtils.isEmpty(info.getView_count()) ? "" : info.getView_count() + " views";
        // Example: views "12" and date "3 weeks ago" give "12 views . 3 weeks ago"; with no views
        // only "3 weeks ago", and with no date only "12 views".
        String publishedAt = TextUtils.isEmpty(info.getPublishedAt()) ? view_count : (view_count + (TextUtils.isEmpty(info.getView_count()) ? "" : " . ")) + info.getPublishedAt();
        mTvViews.setText(publishedAt);
        if (TextUtils.isEmpty(info.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(info.getDuration());
        }
        mSingleDownloadAdapter.setUrl(data.getSourceUrl());
        // Enables the download button and shows its icon and tip in place of the progress bar.
        loadDownloadBtn(true);
        PicassoUtils.loadImage(context, info.getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        // The type row is shown only for the two platforms matched by StringUtil.isPlatform on the
        // source URL.
        mLlType.setVisibility(StringUtil.isPlatform(data.getSourceUrl(), "instagram") || StringUtil.isPlatform(data.getSourceUrl(), "erome") ? View.VISIBLE : View.GONE);
        // The ad area is set up before show, so its visibility is settled when the dialog appears.
        loadBanner();
        show();
    }

    /**
     * true enables the button with its icon and tip; false disables it and shows the progress bar
     * in their place.
     */
    private void loadDownloadBtn(boolean success) {
        mTvDownload.setEnabled(success);
        mTipDownload.setVisibility(success ? View.VISIBLE : View.GONE);
        mIvDownload.setVisibility(success ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    /**
     * Same flow as the path-based overload, but the folder and file name come from the search
     * result, the adapter's loading flag is cleared and the download guide is shown.
     */
    public void loadData(SearchResultEntity searchResultEntity, OriginDownloadData originDownloadData, boolean isFavorite) {
        fack = isFavorite;
        this.originDownloadData = originDownloadData;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFavorite);
        mSingleDownloadAdapter.setLoading(false);
        showContent(true);
        initDownloadPath(searchResultEntity.getDownloadLocation(context));
        OriginDownloadData.DataBean.InfoBean info = originDownloadData.getData().getInfo();
        list.clear();
        if (getData(originDownloadData)) {
            showError();
            return;
        }

        fileName = searchResultEntity.getFileName();
        mTvTitle.setText(fileName);
        if (TextUtils.isEmpty(info.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(info.getDuration());
        }
        mSingleDownloadAdapter.setUrl(originDownloadData.getSourceUrl());
        loadDownloadBtn(true);
        PicassoUtils.loadImage(context, info.getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(originDownloadData.getSourceUrl(), "instagram") || StringUtil.isPlatform(originDownloadData.getSourceUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        showDownloadGuard();
        show();
    }

    /**
     * Posts a one-time tip over the download button after 500 ms. The preference key is written
     * only when the tip is dismissed, so it keeps appearing until the user dismisses it once.
     */
    public void showSettingsTip() {
        mTvDownload.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "SETTING_QUALITY_TIP2"))) {
                    new CustomPopTip(context, mTvDownload).setBubbleBgColor(context.getResources().getColor(R.color.color_ffdf25))
                            .setTip(context.getResources().getString(R.string.change_quality_tip))
                            .setTipColor(context.getResources().getColor(android.R.color.black))
                            .setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    SharedPreferencesUtils.setKey(context, "SETTING_QUALITY_TIP2", "SETTING_QUALITY_TIP2");
                                }
                            })
                            .showCustomPopTip2();
                }
            }
        }, 500);
    }

    /**
     * Shows the animated guide over the download button until the preference key exists; onClick
     * writes that key on the first download tap.
     */
    private void showDownloadGuard() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD"))) {
            mSpDownload.setVisibility(View.VISIBLE);
            mSpDownload.startAnimation();
            mSpDownload.setTip(context.getResources().getString(R.string.guard_tip_single_download));
        } else {
            mSpDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Pro users get no ad area. For others the cached banner config is read, and when the ad
     * banner's first broadcast uses a Unity click type, a Unity banner is built only while the
     * container is empty, so later loads reuse the one already added.
     */
    private void loadBanner() {
        UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
        if (userInfo != null && userInfo.isPro()) {
            mRlBannerParent.setVisibility(View.GONE);
        } else {
            getDownloadBannerData();
            // Without a cached ad banner the ad area keeps whatever visibility it already had.
            if (adBanner == null) {
                return;
            }
            BroadcastEntity entity = (BroadcastEntity) adBanner.getBroadcasts().get(0);
            if (entity != null && BehaviorBean.isUnity(entity.getBehavior().getClickType())) {
                if (mRlBanner.getChildCount() == 0) {
                    // The banner is screen-width pixels wide and the dp75 dimension tall, under
                    // the placement id banner_download_option.
                    BannerView bottomBannerView = new BannerView(context, "banner_download_option", new UnityBannerSize(PixelUtils.getScreenWidth(context), (int) context.getResources().getDimension(R.dimen.dp75)));
                    bottomBannerView.load();
                    bottomBannerView.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerAdView) {
                            // The parent, container and close button appear only after the ad has
                            // loaded, and the show is traced with the download_option label.
                            mRlBannerParent.setVisibility(View.VISIBLE);
                            mRlBanner.setVisibility(View.VISIBLE);
                            mIvCloseAd.setVisibility(View.VISIBLE);
                            DataTrace.formatDataTrace("ad_banner_%s_show", "download_option", null);
                        }

                        @Override
                        public void onBannerClick(BannerView bannerAdView) {
                            DataTrace.formatDataTrace("ad_banner_%s_click", "download_option", null);
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                            // On failure only the inner container is hidden; the parent area keeps
                            // its current visibility.
                            mRlBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerAdView) {
                        }
                    });

                    mRlBanner.removeAllViews();
                    mRlBanner.addView(bottomBannerView);
                }
            }
        }
    }

    /**
     * Reads the home ad cache from preferences and, when present, parses it with LinkConfig and
     * picks out the needed banners; an empty cache leaves both banner fields unchanged.
     */
    private void getDownloadBannerData() {
        String bannerData = SharedPreferencesUtils.getKey(context, "HOME_ADV_CACHE_NEW");
        if (!TextUtils.isEmpty(bannerData)) {
            List<BannerEntity> allBanner = LinkConfig.getBannerData(bannerData);
            mergeBannerList(allBanner);
        }
    }

    /**
     * Scans every banner and keeps the last one whose bar matches each category; one banner can
     * fill both fields, and an empty list changes nothing.
     */
    public void mergeBannerList(List<BannerEntity> oldBanner) {
        if (!oldBanner.isEmpty()) {
            for (int i = 0; i < oldBanner.size(); i++) {
                BannerEntity banner = oldBanner.get(i);
                BroadcastRectBean rect = banner.getBroadcastRect();
                if (BroadcastRectBean.isSevenBanner(rect.getBar())) {
                    sevenBanner = banner;
                }
                if (BroadcastRectBean.isAdsAndProAds(rect.getBar())) {
                    adBanner = banner;
                }
            }
        }
    }

    /**
     * Used when the search result already carries its download info: clears originDownloadData so
     * the subtitle menu and download submit read from this search result.
     */
    public void loadData(SearchResultEntity searchResultEntity, String downloadPath, boolean isFavorite) {
        fack = isFavorite;
        this.originDownloadData = null;
        this.searchResultEntity = searchResultEntity;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFavorite);
        showContent(true);
        initDownloadPath(downloadPath);
        list.clear();
        if (getData(searchResultEntity.getDownloadInfo())) {
            showError();
            return;
        }

        fileName = searchResultEntity.getFileName();
        mTvTitle.setText(fileName);
        String str = "";
        if (!TextUtils.isEmpty(searchResultEntity.getViewCount())) {
            str = searchResultEntity.getViewCount() + " views";
        }
        // Example: view count "1.2M" and date "3 weeks ago" give "1.2M views . 3 weeks ago"; the "
        // . " separator is added only when a view count comes before the date.
        if (!TextUtils.isEmpty(searchResultEntity.getPublishedAt())) {
            str += TextUtils.isEmpty(searchResultEntity.getViewCount()) ? "" : " . ";
            str += searchResultEntity.getPublishedAt();
        }
        mTvViews.setText(str);
        if (TextUtils.isEmpty(searchResultEntity.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(searchResultEntity.getDuration());
        }
        mSingleDownloadAdapter.setUrl(searchResultEntity.getUrl());
        loadDownloadBtn(true);
        PicassoUtils.loadImage(context, searchResultEntity.getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(searchResultEntity.getUrl(), "instagram") || StringUtil.isPlatform(searchResultEntity.getUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        showDownloadGuard();
        show();
    }

    /**
     * Appends a Music title row then all audios, and a Video title row carrying the subtitles then
     * all videos. With audios [a1, a2] and videos [v1] the list becomes [Music, a1, a2, Video,
     * v1], so a default quality matching v1 selects index 4. Returns true when both lists are null
     * or empty, which callers treat as an error.
     */
    private boolean getData(OriginDownloadData originDownloadData) {
        boolean hasAudio = false;
        boolean hasVideo = false;
        List<OriginDownloadData.DataBean.AudiosBean> audios = originDownloadData.getData().getAudios();
        List<OriginDownloadData.DataBean.VideosBean> videos = originDownloadData.getData().getVideos();
        if (audios != null && !audios.isEmpty()) {
            hasAudio = true;
            list.add(new SingleDownloadTitleEntity(1, "Music", R.drawable.ic_format_music, null));
            list.addAll(audios);
        }
        if (videos != null && !videos.isEmpty()) {
            hasVideo = true;
            list.add(new SingleDownloadTitleEntity(1, "Video", R.drawable.ic_format_video, originDownloadData.getData().getSubtitles() != null ? originDownloadData.getData().getSubtitles() : null));
            list.addAll(videos);
        }
        // Callers set mSelectData to null first, so the default-quality item is chosen on every
        // load; if nothing matches, getIndex gives -1 and the adapter gets -1.
        if (mSelectData == null) {
            mSelectData = getAudioOrVideo(LinkApplication.getApplication().getDefaultQuality());
            int i = getIndex(mSelectData);
            mSingleDownloadAdapter.setSelect(i);
        }
        mSingleDownloadAdapter.notifyDataSetChanged();
        return !hasAudio && !hasVideo;
    }

    /**
     * Same steps as the overload above, for the bare DataBean that a search result holds.
     */
    private boolean getData(OriginDownloadData.DataBean originDownloadData) {
        boolean hasAudio = false;
        boolean hasVideo = false;
        List<OriginDownloadData.DataBean.AudiosBean> audios = originDownloadData.getAudios();
        List<OriginDownloadData.DataBean.VideosBean> videos = originDownloadData.getVideos();
        if (audios != null && !audios.isEmpty()) {
            hasAudio = true;
            list.add(new SingleDownloadTitleEntity(1, "Music", R.drawable.ic_format_music, null));
            list.addAll(audios);
        }
        if (videos != null && !videos.isEmpty()) {
            hasVideo = true;
            list.add(new SingleDownloadTitleEntity(1, "Video", R.drawable.ic_format_video, originDownloadData.getSubtitles() != null ? originDownloadData.getSubtitles() : null));
            list.addAll(videos);
        }
        if (mSelectData == null) {
            mSelectData = getAudioOrVideo(LinkApplication.getApplication().getDefaultQuality());
            int i = getIndex(mSelectData);
            mSingleDownloadAdapter.setSelect(i);
        }
        mSingleDownloadAdapter.notifyDataSetChanged();
        return !hasAudio && !hasVideo;
    }

    /**
     * Stores the folder and shows it in the path row with a "Path:" prefix.
     */
    public void initDownloadPath(String downloadPath) {
        downloadLocation = downloadPath;
        mTvPath.setText("Path:" + downloadLocation);
    }

    /**
     * Same effect as initDownloadPath, exposed for setting a newly chosen folder.
     */
    public void resetDownloadPath(String downloadLocation) {
        this.downloadLocation = downloadLocation;
        mTvPath.setText("Path:" + downloadLocation);
    }

    /**
     * Retry and other callbacks of the loading view go to the caller's listener.
     */
    public void setListener(LoadingView.LoadingViewListener listener) {
        mLoading.setListener(listener);
    }

    /**
     * Hides the content and shows the failed state. retryCount goes 0 to 1 on the first call and 1
     * to 2 on the second; the third call sees 2 and sets the help-link tip, as does every later
     * call until a reset.
     */
    public void showError() {
        showContent(false);
        mLoading.showFailed();
        if (retryCount >= 2) {
            SpannableString secondFailedStr = getSecondFailedStr();
            mLoading.setErrorTip(secondFailedStr);
        } else {
            retryCount++;
        }
        show();
    }

    /**
     * Failure state with its own tip, retry label and image; it leaves retryCount untouched.
     */
    public void showScriptError() {
        showContent(false);
        mLoading.showFailed();
        mLoading.setErrorTip(context.getResources().getString(R.string.try_script_error));
        mLoading.setRetryText(context.getResources().getString(R.string.fix_it));
        mLoading.showErrorBg(R.drawable.hint_no_search_data);
        show();
    }

    /**
     * Builds the error text with a clickable part colored from the theme's colorPrimary and
     * underlined, which opens the help center. The bounds passed are length - 9 and length - 1,
     * for example 31 and 39 for a 40-character string.
     */
    public SpannableString getSecondFailedStr() {
        String errStr = context.getResources().getString(R.string.the_error_occurs);
        SpannableString spannableString = StringUtil.getUnderLineSpannable(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View view) {
                IntentHelper.toHelpCenter(context, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), context.getResources().getString(R.string.me_help_center));
            }
        }, errStr, errStr.length() - 1 - 8, errStr.length() - 1);
        return spannableString;
    }


    /**
     * Switches to the parsing spinner with its tip and restores the default retry label; show is
     * called only when the dialog is not already visible.
     */
    public void showLoading() {
        showContent(false);
        mLoading.showLoading();
        mLoading.initRetryText();
        mLoading.showLoadingTip(context.getResources().getString(R.string.parsing_download_links));
        if (!isShowing())
            show();
    }

    /**
     * Fills the dialog from a search result and its parsed data with the adapter's loading flag
     * set to true. It keeps an already visible dialog open instead of calling show again.
     */
    public void showLoading(SearchResultEntity searchResultEntity, OriginDownloadData data, boolean isFavorite) {
        fack = isFavorite;
        this.originDownloadData = data;
        this.searchResultEntity = searchResultEntity;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFavorite);
        mSingleDownloadAdapter.setLoading(true);
        showContent(true);
        initDownloadPath(searchResultEntity.getDownloadLocation(context));
        list.clear();
        if (getData(data)) {
            showError();
            return;
        }

        fileName = searchResultEntity.getFileName();
        mTvTitle.setText(fileName);
        if (TextUtils.isEmpty(searchResultEntity.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(searchResultEntity.getDuration());
        }
        mSingleDownloadAdapter.setUrl(searchResultEntity.getUrl());
        PicassoUtils.loadImage(context, searchResultEntity.getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(searchResultEntity.getUrl(), "instagram") || StringUtil.isPlatform(searchResultEntity.getUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadDownloadBtn(true);
        loadBanner();
        showDownloadGuard();
        if (!isShowing())
            show();
    }

    /**
     * Fills the list from parsed data without a search result. The folder comes from the
     * database's backup location, the title is a placeholder and the download button stays
     * disabled behind its progress bar until another load call enables it.
     */
    public void showLoadingWithSniffer(OriginDownloadData data, boolean isFavorite) {
        fack = isFavorite;
        this.originDownloadData = data;
        searchResultEntity = null;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFavorite);
        mSingleDownloadAdapter.setLoading(true);
        showContent(true);
        initDownloadPath(DataBaseManager.Instance(context).getBackUpLocation());
        list.clear();
        if (getData(data)) {
            showError();
            return;
        }

        // The name is emptied, so a rename starts blank and a download submit carries an empty
        // name until the user renames.
        fileName = "";
        mTvTitle.setText("...");
        mTvDuration.setVisibility(View.GONE);

        loadDownloadBtn(false);
        mSingleDownloadAdapter.setUrl(data.getSourceUrl());
        PicassoUtils.loadImage(context, data.getData().getInfo().getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(data.getSourceUrl(), "instagram") || StringUtil.isPlatform(data.getSourceUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        showDownloadGuard();
        if (!isShowing())
            show();
    }

    /**
     * Switches between the content views (header, list and download button) and the loading or
     * error view; one side is visible and the other gone.
     */
    private void showContent(boolean showTrue) {
        mLlHead.setVisibility(showTrue ? View.VISIBLE : View.GONE);
        mRv.setVisibility(showTrue ? View.VISIBLE : View.GONE);
        mTvDownload.setVisibility(showTrue ? View.VISIBLE : View.GONE);
        mLoading.setVisibility(showTrue ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns -1 when no id was set or after dismiss.
     */
    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Changes the selection without moving the adapter's highlight, unlike selectData.
     */
    public void setSelectData(Object selectData) {
        mSelectData = selectData;
    }

    /**
     * Position of a format bean in the list, counting title rows; -1 for null, other types, or a
     * bean not in the list.
     */
    public int getIndex(Object type) {
        int index = -1;
        if (type instanceof OriginDownloadData.DataBean.AudiosBean || type instanceof OriginDownloadData.DataBean.VideosBean) {
            index = list.indexOf(type);
        }
        return index;
    }

    public void initRetryCount() {
        retryCount = 0;
    }

    /**
     * Returns the first item in list order whose format note equals quality; videos compare
     * exactly, audios ignore case. Because audios come first, an audio match is returned before
     * any video. Example: "mp3" matches an audio note "MP3", while "720p" matches only a video
     * note of exactly "720p"; with no match the result is null.
     */
    public Object getAudioOrVideo(String quality) {
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object instanceof OriginDownloadData.DataBean.VideosBean) {
                if (((OriginDownloadData.DataBean.VideosBean) object).getFormatNote().equals(quality)) {
                    return object;
                }
            } else if (object instanceof OriginDownloadData.DataBean.AudiosBean) {
                if (((OriginDownloadData.DataBean.AudiosBean) object).getFormatNote().toLowerCase().equals(quality.toLowerCase())) {
                    return object;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_rename:
                // Rename accepts at most 231 by StringUtil.stringLength; a longer name shows a
                // toast and leaves the edit dialog open.
                CommonEditDialog editDialog = new CommonEditDialog(context);
                editDialog.setOnSubmitListener(new OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... args) {
                        String fileNaem = (String) args[0];
                        if (StringUtil.stringLength(fileNaem) > 231) {
                            CustomToast.showToast(context, context.getResources().getString(R.string.string_too_long), Toast.LENGTH_SHORT);
                            return;
                        }
                        fileName = fileNaem;
                        // Keeps the search result in step so later submits that pass it carry the
                        // new name.
                        if (searchResultEntity != null)
                            searchResultEntity.setFileName(fileName);
                        mTvTitle.setText(fileName);
                        DataTrace.dataTrace(context, "rename_bf_download", null);
                        editDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                editDialog.showDialog(fileName);
                break;
            // Close-ad opens the host activity's remove-ad dialog with the single_download_ source
            // tag.
            case R.id.iv_close_ad:
                ((BaseLinkActivity) context).showRemoveAdDiaolg("single_download_");
                break;
            case R.id.iv_banner_img:
                // The banner action needs network; without it a toast is shown and nothing is
                // submitted.
                if (!NetWorkUtils.isNetAvaliable(context)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                    return;
                }
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(broadcastEntity);
                }
                break;
            case R.id.rl_path:
                // The path row opens the folder picker through LocalFolderUpgrade.
                LocalFolderUpgrade.Instance().setlectNewLocation(context, true);
                break;
            case R.id.tv_download:
                // Download requires network, marks the download guide as seen, then submits in
                // order the selected format, folder, originDownloadData or else the search result,
                // favorite flag, subtitle URL, the animation and layout views, and the file name.
                if (!NetWorkUtils.isNetAvaliable(context)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD"))) {
                    SharedPreferencesUtils.setKey(context, "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD", "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD");
                }
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(mSelectData, downloadLocation, originDownloadData == null ? searchResultEntity : originDownloadData, fack, subtitleUrl, mParabola, mRlDownload, mRlParent, fileName);
                }
                break;
            case R.id.rl_parent:
                // Tapping the outer parent area closes the dialog, as the close icon does.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        callbackId = -1;
        initRetryCount();
        mParabola.removeAllParabola();
    }

    @Override
    public void show() {
        // Showing a dialog on a finishing Activity can fail with a window token error, so the call
        // is skipped.
        if (context.isFinishing()) {
            return;
        }
        super.show();
    }

    public BroadcastEntity getBroadcastEntity() {
        return broadcastEntity;
    }

    /**
     * Hides the whole ad area, parent included.
     */
    public void hideBanner() {
        mRlBannerParent.setVisibility(View.GONE);
    }

    /**
     * Passes the caller's item-click listener to the adapter, so list item taps go to the caller.
     */
    public void setOnItemClickLitener(BaseQuickAdapter.OnItemClickListener onItemClickLitener) {
        mSingleDownloadAdapter.setOnItemClickListener(onItemClickLitener);
    }
}
