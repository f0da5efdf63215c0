/*
 * Bottom sheet that lists the audio and video formats of one item and lets the user pick a format,
 * a subtitle and a save folder before downloading. Data arrives through one of two loadData
 * overloads, one for an OriginDownloadData and one for a SearchResultEntity. Each resets the
 * selection, rebuilds the shared list with header rows and picks a default format, then shows the
 * content, or shows the failure view when there are no formats. showLoading and showError swap the
 * content for the ParseHintView. The download button passes the selection, folder, active source,
 * subtitle URL and animation views to onSubmitListener.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.hint.ParseHintView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SingleDownloadTitleEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.pop.CustomPopSubtitleMenu;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.search.adapter.SingleDownloadsAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverBottomDialog extends BaseDialog implements View.OnClickListener {
    private Activity context;
    /**
     * Tag set by the caller; dismiss puts it back to -1.
     */
    private int callbackId = -1;
    private CustomTextSkinView mTvTitle;
    private CustomTextSkinView mTvViews;
    private CustomTextSkinView mTvChange;
    private CustomTextSkinView mTvPath;
    private CustomTextSkinView mTvDuration;
    private ImageView mIvClose;
    private RoundedImageView mIvCover;
    private LinearLayout mTvDownlaod;
    private CustomRecyclerView mRv;
    /**
     * Backing list shared with the adapter: SingleDownloadTitleEntity headers, each followed by
     * its AudiosBean or VideosBean rows. Each loadData clears and refills it.
     */
    private List<BaseMultiEntity> list;
    private SingleDownloadsAdapter mSingleDownloadAdapter;
    private ParseHintView mLoading;
    private LinearLayout mLlHead;
    private String downloadLocation;
    private RelativeLayout mRlParent;
    private LinearLayout mLlData;
    private RelativeLayout mRlDownload;
    /**
     * URL of the subtitle picked in the popup; reset to empty on each load and sent with the
     * download.
     */
    private String subtitleUrl;
    private LinearLayout mLlType;
    private ImageView mIvPreload;
    private ParabolaView mParabola;
    /**
     * The chosen AudiosBean or VideosBean, or null when no row qualifies.
     */
    private Object mSelectData;
    /**
     * Non-null only when the OriginDownloadData overload ran last; the subtitle popup and the
     * download callback use that to pick which source to read.
     */
    private OriginDownloadData originDownloadData;
    /**
     * Set by each loadData and forwarded to the adapter and to the download callback.
     */
    private boolean fack;
    private SearchResultEntity searchResultEntity;

    public DiscoverBottomDialog(Activity act) {
        super(act, R.style.bottomDialogStyle3);
        this.context = act;
    }

    @Override
    protected void init_dialog(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.layout_single_download, null);
        // A height of -1 is MATCH_PARENT. The width is the screen width, which requires the
        // context to be an Activity.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), -1);
        setContentView(content, params);
        // Unlike ConfirmDialog, back press and outside taps close this sheet.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        content.setFocusable(false);
        content.setFocusableInTouchMode(false);

        mTvTitle = (CustomTextSkinView) content.findViewById(R.id.tv_title);
        mTvViews = (CustomTextSkinView) content.findViewById(R.id.tv_date);
        mTvPath = (CustomTextSkinView) content.findViewById(R.id.tv_path);
        mTvChange = (CustomTextSkinView) content.findViewById(R.id.tv_change);
        mTvDownlaod = (LinearLayout) content.findViewById(R.id.tv_download);
        mTvDuration = (CustomTextSkinView) content.findViewById(R.id.tv_duration);
        mIvClose = (ImageView) content.findViewById(R.id.iv_close);
        mIvCover = (RoundedImageView) content.findViewById(R.id.iv_cover);
        // These lookups go through the dialog rather than content; that works because
        // setContentView has already attached the layout.
        mRv = (CustomRecyclerView) findViewById(R.id.recycler_view);
        mLoading = (ParseHintView) findViewById(R.id.loading);
        mLlHead = (LinearLayout) findViewById(R.id.ll_single_download_head);
        mRlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        mLlData = (LinearLayout) findViewById(R.id.ll_data);
        mLlType = (LinearLayout) findViewById(R.id.ll_type);
        mParabola = (ParabolaView) findViewById(R.id.iv_parabola_dialog);
        mIvPreload = (ImageView) findViewById(R.id.iv_preload);
        mIvClose.setOnClickListener(this);
        mTvChange.setOnClickListener(this);
        mTvDownlaod.setOnClickListener(this);
        mRlParent.setOnClickListener(this);
        // ll_data gets a listener with no branch in onClick, so taps on the data area are consumed
        // there and never reach rl_parent, which dismisses.
        mLlData.setOnClickListener(this);

        initRv(context);
    }

    private void initRv(Context context) {
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mSingleDownloadAdapter = new SingleDownloadsAdapter(context, list);
        UIUtil.setRecyclerViewDivider(mRv, 10, 0, 0, 2, android.R.color.white, 1);
        mRv.setAdapter(mSingleDownloadAdapter);
        mSingleDownloadAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int i = view.getId();
            // Only the subtitle row is handled. The arrow flag is raised while the popup is open
            // and lowered again by the popup's dismiss listener.
            if (i == R.id.ll_subtitle) {
                mSingleDownloadAdapter.setArrow_down(true);
                // subtitles come from whichever source was loaded last
                OriginDownloadData.DataBean source = originDownloadData != null
                        ? originDownloadData.getData() : searchResultEntity.getDownloadInfo();
                new CustomPopSubtitleMenu(context, view)
                        .addData(source.getSubtitles())
                        .setListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mSingleDownloadAdapter.setArrow_down(false);
                            }
                        })
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int index, Object data) {
                                // Only SubtitlesBean items are accepted; the popup keeps the URL
                                // for the download and shows the name in the adapter.
                                if (data instanceof OriginDownloadData.DataBean.SubtitlesBean) {
                                    OriginDownloadData.DataBean.SubtitlesBean subtitlesBean = (OriginDownloadData.DataBean.SubtitlesBean) data;
                                    subtitleUrl = subtitlesBean.getUrl();
                                    mSingleDownloadAdapter.setSubtitleName(subtitlesBean.getShowname());
                                }
                            }
                        }).maxWidth(view.getMeasuredWidth()).show();
            }


        });
    }

    public void selectData(int position, Object item) {
        // Header rows and other types are ignored, so the previous selection stays.
        if (item instanceof OriginDownloadData.DataBean.AudiosBean || item instanceof OriginDownloadData.DataBean.VideosBean) {
            mSelectData = item;
            mSingleDownloadAdapter.setSelect(position);
        }
    }

    /**
     * Clears every per-item field before filling, so a reused sheet keeps nothing from the
     * previous item.
     */
    public void loadData(String location, OriginDownloadData data, boolean isFack) {
        fack = isFack;
        this.originDownloadData = data;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFack);
        showContent(true);
        initDownloadPath(location);
        // info is read before the emptiness check, so data.getData() must be non-null even when
        // the item has no formats.
        OriginDownloadData.DataBean.InfoBean info = data.getData().getInfo();
        list.clear();
        // getData returns true when both the audio and video lists are null or empty; the sheet
        // then shows the failure view and skips the header.
        if (getData(data)) {
            showError();
            return;
        }
        mTvTitle.setText(info.getTitle());
        // With a view count of 1200 and a publish text P this builds "1200 views . P"; with only P
        // it is just "P", and with neither it is empty.
        String views = "";
        if (!TextUtils.isEmpty(info.getView_count())) {
            views += info.getView_count() + " views";
        }
        if (!TextUtils.isEmpty(info.getPublishedAt())) {
            views += (TextUtils.isEmpty(info.getView_count()) ? "" : " . ") + info.getPublishedAt();
        }
        mTvViews.setText(views);

        // An empty duration hides the label entirely with GONE.
        if (TextUtils.isEmpty(info.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(info.getDuration());
        }
        mSingleDownloadAdapter.setUrl(data.getSourceUrl());
        PicassoUtils.loadImage(context, info.getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        // The type row appears only for instagram source URLs.
        mLlType.setVisibility(StringUtil.isPlatform(data.getSourceUrl(), "instagram") ? View.VISIBLE : View.GONE);
        show();
    }

    /**
     * Same flow as the other overload, but title, stats and formats come from the search result
     * and its getDownloadInfo. Nulling originDownloadData marks this result as the active source.
     */
    public void loadData(SearchResultEntity result, String location, boolean isFack) {
        fack = isFack;
        originDownloadData = null;
        this.searchResultEntity = result;
        mSelectData = null;
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(isFack);
        showContent(true);
        initDownloadPath(location);
        list.clear();
        if (getData(result.getDownloadInfo())) {
            showError();
            return;
        }
        mTvTitle.setText(result.getTitle());
        String views = "";
        if (!TextUtils.isEmpty(result.getViewCount())) {
            views += result.getViewCount() + " views";
        }
        if (!TextUtils.isEmpty(result.getPublishedAt())) {
            views += (TextUtils.isEmpty(result.getViewCount()) ? "" : " . ") + result.getPublishedAt();
        }
        mTvViews.setText(views);

        if (TextUtils.isEmpty(result.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(result.getDuration());
        }

        mSingleDownloadAdapter.setUrl(result.getUrl());
        // TikTok and Instagram covers are center-cropped; covers from every other source are
        // stretched with FIT_XY.
        if (StringUtil.isPlatform(result.getUrl(), "tiktok") || StringUtil.isPlatform(result.getUrl(), "instagram")) {
            mIvCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mIvCover.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        PicassoUtils.loadImage(context, result.getThumbnail(), mIvCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(result.getUrl(), "instagram") ? View.VISIBLE : View.GONE);
        show();
    }

    /**
     * Appends a Music header and the audios, then a Video header carrying the subtitles and the
     * videos, and skips any group that is empty. For example, 2 audios and 3 videos give 7 rows.
     */
    private boolean getData(OriginDownloadData data) {
        List<OriginDownloadData.DataBean.AudiosBean> audios = data.getData().getAudios();
        List<OriginDownloadData.DataBean.VideosBean> videos = data.getData().getVideos();
        boolean isEmpty = true;
        if (audios != null && !audios.isEmpty()) {
            isEmpty = false;
            list.add(new SingleDownloadTitleEntity(1, "Music", R.drawable.ic_format_music, null));
            list.addAll(audios);
        }
        if (videos != null && !videos.isEmpty()) {
            isEmpty = false;
            list.add(new SingleDownloadTitleEntity(1, "Video", R.drawable.ic_format_video, data.getData().getSubtitles() == null ? null : data.getData().getSubtitles()));
            list.addAll(videos);
        }
        //todo 默认选中的数据
        if (mSelectData == null) {
            // Both loadData overloads null mSelectData beforehand, so a default is always chosen
            // here. If getAudioOrVideo finds nothing, getIndex returns -1, and setSelect receives
            // that -1.
            mSelectData = getAudioOrVideo("128k");
            int position = getIndex(mSelectData);
            mSingleDownloadAdapter.setSelect(position);
        }
        mSingleDownloadAdapter.notifyDataSetChanged();
        return isEmpty;
    }

    /**
     * Same as the other getData, but it reads the bean directly.
     */
    private boolean getData(OriginDownloadData.DataBean data) {
        List<OriginDownloadData.DataBean.AudiosBean> audios = data.getAudios();
        List<OriginDownloadData.DataBean.VideosBean> videos = data.getVideos();
        boolean isEmpty = true;
        if (audios != null && !audios.isEmpty()) {
            isEmpty = false;
            list.add(new SingleDownloadTitleEntity(1, "Music", R.drawable.ic_format_music, null));
            list.addAll(audios);
        }


        if (videos != null && !videos.isEmpty()) {
            isEmpty = false;
            list.add(new SingleDownloadTitleEntity(1, "Video", R.drawable.ic_format_video, data.getSubtitles() == null ? null : data.getSubtitles()));
            list.addAll(videos);
        }
        //todo 默认选中的数据
        if (mSelectData == null) {
            mSelectData = getAudioOrVideo("128k");
            int position = getIndex(mSelectData);
            mSingleDownloadAdapter.setSelect(position);
        }
        mSingleDownloadAdapter.notifyDataSetChanged();
        return isEmpty;
    }

    /**
     * Stores the folder handed to the download callback and shows it with a "Path:" prefix;
     * resetDownloadPath does exactly the same.
     */
    public void initDownloadPath(String downloadLocation) {
        this.downloadLocation = downloadLocation;
        this.mTvPath.setText("Path:" + this.downloadLocation);
    }

    public void resetDownloadPath(String downloadLocation) {
        this.downloadLocation = downloadLocation;
        this.mTvPath.setText("Path:" + this.downloadLocation);
    }

    public void setListener(LoadingView.LoadingViewListener listener) {
        this.mLoading.setListener(listener);
    }

    public void showError() {
        // Calls show even when the sheet is already visible, whereas showLoading shows it only
        // when it is hidden.
        showContent(false);
        mLoading.showFailed();
        show();
    }

    public void showLoading() {
        showContent(false);
        mLoading.showLoading();
        mLoading.showLoadingTip(context.getResources().getString(R.string.parsing_download_links));
        if (!isShowing()) {
            show();
        }
    }

    /**
     * true shows the header, list and download button and hides the loading view; false does the
     * reverse.
     */
    private void showContent(boolean flag) {
        mLlHead.setVisibility(flag ? View.VISIBLE : View.GONE);
        mRv.setVisibility(flag ? View.VISIBLE : View.GONE);
        mTvDownlaod.setVisibility(flag ? View.VISIBLE : View.GONE);
        mLoading.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void setSelectData(Object selectData) {
        mSelectData = selectData;
    }

    /**
     * indexOf uses equals, so this returns the first matching row, or -1 for null, for headers,
     * and for items not in the list.
     */
    public int getIndex(Object item) {
        if (item instanceof OriginDownloadData.DataBean.AudiosBean || item instanceof OriginDownloadData.DataBean.VideosBean) {
            return list.indexOf(item);
        } else {
            return -1;
        }
    }

    /**
     * Walks the list in order. An audio whose format note equals quality is returned at once; any
     * other audio or video is skipped unless it is the last row. The last row is returned if it is
     * not pro or the app is pro, otherwise the result is null. For example, with audios 64k and
     * 128k the 128k row wins. With audios 64k and 320k followed by a pro video as the last row, a
     * non-pro user gets null.
     */
    public Object getAudioOrVideo(String quality) {
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) o;
                if (i == list.size() - 1) {
                    if (!videosBean.isPro()) {
                        return o;
                    } else {
                        if (LinkApplication.getApplication().isPro()) {
                            return o;
                        } else {
                            return null;
                        }
                    }
                } else {
                    continue;
                }
            } else if (o instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) o;
                if (audiosBean.getFormatNote().equals(quality)) {
                    return o;
                } else {
                    if (i == list.size() - 1) {
                        if (!audiosBean.isPro()) {
                            return o;
                        } else {
                            if (LinkApplication.getApplication().isPro()) {
                                return o;
                            } else {
                                return null;
                            }
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close) {
            dismiss();
        } else if (i == R.id.rl_parent) {
            dismiss();
        } else if (i == R.id.tv_change) {
            // Starts folder selection through LocalFolderUpgrade; this branch itself leaves
            // downloadLocation unchanged.
            LocalFolderUpgrade.Instance().setlectNewLocation(context, false);
        } else if (i == R.id.tv_download) {
            if (onSubmitListener != null) {
                // The source argument is originDownloadData if the first loadData overload ran
                // last, otherwise the search result.
                onSubmitListener.onSubmit(mSelectData, downloadLocation, originDownloadData == null ? searchResultEntity : originDownloadData, fack, subtitleUrl, mParabola, mRlDownload, mRlParent);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        callbackId = -1;
        mParabola.removeAllParabola();
    }

    /**
     * Row clicks go to the caller's listener, which can call selectData with the tapped position
     * to change the selection.
     */
    public void setOnItemClickLitener(BaseQuickAdapter.OnItemClickListener listener) {
        mSingleDownloadAdapter.setOnItemClickListener(listener);
    }
}
