/*
 * Binds a mixed search list of result rows, a "search more" footer, one inline video row and ad
 * banner rows, and runs a single shared video player for them. When a result's state icon is
 * tapped, playOrStopVideo moves the one video row to just below that result, shows a loading view
 * and hands the entity to the ParseListener. The caller then passes the resolved media to
 * setVideoInfo, which starts playback. The VideoView, controller and loading view are captured
 * when the video row is bound, so that row must be bound and videoIndex set before a play request
 * can move it. The showVideo flag drives the stop/play icons and the visibility of the video panel
 * on every rebind.
 */
package com.belritra.okmusi.view.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.hint.SearchResultParseView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.video.AbstractCustomMediaController;
import com.belritra.okmusi.video.SearchResultMediaController;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Each row kind has its own layout, registered in the constructor, and convert picks the binder
 * for the holder's view type. The fields below hold one player's state for the whole adapter, not
 * one per row.
 */
public class SearchResultAdapter_New extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    private ParabolaView.ParabolaStateListener parabolaStateListener;
    public static final int TYPE_SEARCHRESULT_RESULT_ITEM = 1;
    public static final int TYPE_SEARCHRESULT_MORE = 2;
    public static final int TYPE_SEARCHRESULT_VIDEO_ITEM = 3;
    public static final int TYPE_SEARCHRESULT_BANNER = 4;
    private Context mContext;
    /**
     * Taken from whichever holder last bound the video row. It stays null until that row has been
     * bound once, and the play and stop methods check it against null or depend on it being set.
     */
    private VideoView mVideoView;
    private LinearLayout ll_web;
    private OnFloatMenuShowListener mOnFloatMenuShowListener;
    private SearchResultMediaController customMediaController;
    private SearchResultParseView mLoading;
    /**
     * URL of the result that last got a play or stop request. The state-icon click compares
     * against it to tell a repeat tap on the same result from a switch to a new one.
     */
    private String mCurrentUrl;
    private OnVideoSuccessScrollShowListener mOnVideoSuccessScrollShowListener;

    private boolean searchMore;
    /**
     * -1 means no parse is tracked. Callers set it, and playOrStopVideo resets it to -1 when
     * playback stops.
     */
    private int parseId = -1;
    /**
     * Fired when the fast-download label is tapped. It receives the tapped view, the row's
     * parabola view, the adapter position and the bound entity.
     */
    public interface parabolaCallback {
        void onParabola(View itemView, ParabolaView parabolaView, int adt, BaseMultiEntity entity);
    }
    /**
     * Forwards the controller's full-screen visibility change so the host can show or hide its
     * floating menu.
     */
    public interface OnFloatMenuShowListener {
        void OnFloatMenuShow(int visibility);
    }
    /**
     * Receives true when the user starts a video from a result row, and false when the controller
     * reports a retry error.
     */
    public interface OnVideoSuccessScrollShowListener {
        void OnVideoSuccessScrollShow(boolean isAutoScroll);
    }


    public interface OnSearchAdItemClickListener {
        void onSearchAdItemClick(BannerEntity data);
    }

    /**
     * Called with the tapped result once its video row has been moved and the loading view shown.
     * The listener is expected to resolve media and later call setVideoInfo.
     */
    public interface ParseListener{
        void onParse(SearchResultEntity data);
    }
    private parabolaCallback parabolaCallback;
    private OnSearchAdItemClickListener mOnSearchAdItemClickListener;
    private ParseListener parseListener;
    private LoadingView.LoadingViewListener loadingViewListener;
    private boolean showVideo;
    private boolean batch;
    /**
     * Position of the video row in mData, or -1 before setVideoIndex is called. playOrStopVideo
     * only moves the row when this points at an item of the video type.
     */
    private int videoIndex = -1;

    /**
     * The RecyclerView is used only for its context. That context is later cast to Activity for
     * the player and the Unity banner, so it must be an Activity.
     */
    public SearchResultAdapter_New(RecyclerView recyclerView, List<BaseMultiEntity> data,
                                   ParabolaView.ParabolaStateListener parabolaStateListener,
                                   OnBannerListener bannerListener){
        super(data);
        addItemType(TYPE_SEARCHRESULT_RESULT_ITEM, R.layout.layout_search_result_item_new);
        addItemType(TYPE_SEARCHRESULT_MORE, R.layout.include_search_more);
        addItemType(TYPE_SEARCHRESULT_VIDEO_ITEM,R.layout.layout_search_video_item);
        addItemType(TYPE_SEARCHRESULT_BANNER, R.layout.layout_banner);
        this.mContext = recyclerView.getContext();
        this.parabolaStateListener = parabolaStateListener;
        this.mBannerListener = bannerListener;
    }
    private int showTimes = 0;
    private OnBannerListener mBannerListener;

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Unknown view types fall through to default and leave the holder as it was.
        switch (helper.getItemViewType()) {
            case TYPE_SEARCHRESULT_RESULT_ITEM:
                convertSearchResultItem(helper, item);
                break;
            case TYPE_SEARCHRESULT_MORE:
                convertSearchMoreItem(helper, item);
                break;
            case TYPE_SEARCHRESULT_VIDEO_ITEM:
                convertVideoItem(helper,item);
                break;
            case TYPE_SEARCHRESULT_BANNER:
                convertBannerViewItem(helper,item);
                break;
            default:
                break;
        }
    }

    /**
     * Only BannerEntity items are bound. The first broadcast decides whether the row shows an
     * image carousel or a Unity banner, and mAdData.get(0) needs at least one broadcast in the
     * list.
     */
    private void convertBannerViewItem(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof BannerEntity) {
            helper.addOnClickListener(R.id.iv_close);
            final BannerEntity bannerEntity = ((BannerEntity) item);
            List<BroadcastEntity> mAdData = bannerEntity.getBroadcasts();
            BroadcastEntity broadcastEntity = mAdData.get(0);
            if (broadcastEntity != null)  {
                // Broadcasts whose click type is not Unity are shown in the carousel over the
                // whole broadcast list. The Unity path ignores the list and loads an ad into
                // rl_banner.
                if (!BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                    final Banner bBanner = helper.getView(R.id.banner);
                    bBanner.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);

                    ImageAdapter imageAdapter = new ImageAdapter(mAdData);
                    imageAdapter.adjust(true);

                    // A tap on any page reports the whole BannerEntity, not the tapped page or its
                    // position.
                    bBanner.setAdapter(imageAdapter).setIndicator(new CircleIndicator(mContext)).setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            if(mOnSearchAdItemClickListener != null){
                                mOnSearchAdItemClickListener.onSearchAdItemClick(bannerEntity);
                            }
                        }
                    });
                    // Pages rotate every 3000 ms. The dots are 5dp wide in both states, 6dp apart,
                    // and sit 8dp from the right edge.
                    bBanner.setLoopTime(3000);
                    bBanner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5),
                            PixelUtils.dp2px(mContext, 5));
                    bBanner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6));
                    ViewGroup.MarginLayoutParams fl = (ViewGroup.MarginLayoutParams) bBanner.getIndicator().getIndicatorView().getLayoutParams();
                    fl.rightMargin = PixelUtils.dp2px(mContext,8);
                    bBanner.getIndicator().getIndicatorView().setLayoutParams(fl);
                } else {
                    final RelativeLayout bannerParent = helper.getView(R.id.rl_banner);
                    // only create the Unity banner once per holder
                    if (bannerParent.getChildCount() == 0) {
                        // Uses the "banner_home" placement, sized to the full screen width by the
                        // dp75 dimension. Both the constructor and the width lookup need mContext
                        // to be an Activity.
                        BannerView bannerView = new BannerView((Activity) mContext, "banner_home", new UnityBannerSize(PixelUtils.getScreenWidth((Activity) mContext),
                                (int) mContext.getResources().getDimension(R.dimen.dp75)));
                        bannerView.load();
                        bannerView.setListener(new BannerView.IListener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerView) {
                                // The container and close button appear only after an ad has
                                // loaded. This callback then raises the top margin to 20dp,
                                // replacing the 0 set at the end of this method.
                                bannerParent.setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                layoutParams.topMargin = PixelUtils.dp2px(mContext, 20);
                                helper.itemView.setLayoutParams(layoutParams);
                                DataTrace.formatDataTrace("ad_banner_%s_show", "home", null);
                            }
                            @Override
                            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                // On failure the container is hidden. Because a BannerView has
                                // already been added, later binds of this holder skip creation and
                                // do not retry.
                                bannerParent.setVisibility(View.GONE);
                            }
                            @Override
                            public void onBannerClick(BannerView bannerView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "home", null);
                            }
                            @Override
                            public void onBannerLeftApplication(BannerView bannerView) {
                            }
                        });
                        // The container is known to be empty at this point, so removeAllViews only
                        // makes sure the new BannerView is its only child.
                        bannerParent.removeAllViews();
                        bannerParent.addView(bannerView);
                    }
                }
            }
            // Runs for both ad paths on every bind. It resets spacing to 10dp below and 0 above,
            // until a Unity load callback changes the top margin.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            layoutParams.bottomMargin = PixelUtils.dp2px(mContext, 10);
            layoutParams.topMargin = 0;
            helper.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Switches the footer between its button and its spinner, then rebinds every row, not just the
     * footer.
     */
    public void searchMore(boolean searchMore) {
        this.searchMore = searchMore;
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first item with the given type, or -1 if there is none. Rows
     * with a type key can use it to find the video row after it moves.
     */
    public int getIndex(int itemType){
        for (BaseMultiEntity datum : mData) {
            if (datum.getItemType()==itemType){
                return mData.indexOf(datum);
            }
        }
        return -1;
    }
    /**
     * Result rows register child clicks for their buttons so the host's item-child listener can
     * handle them. The state icon and the fast-download label also get their own direct listeners
     * below.
     */
    private void convertSearchResultItem(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            final SearchResultEntity resultEntity = (SearchResultEntity) item;
            helper.addOnClickListener(R.id.tv_fast_download);
            helper.addOnClickListener(R.id.tv_download);
            helper.addOnClickListener(R.id.iv_add_playlist);
            helper.addOnClickListener(R.id.tv_title);
            helper.addOnClickListener(R.id.iv_cover);
            helper.addOnClickListener(R.id.iv_play);
            helper.addOnClickListener(R.id.iv_more);
            helper.addOnClickListener(R.id.iv_download_img);
            // Entries whose bit is 4 show only the image download button and hide the regular
            // download state area. They also get the ic_type_img icon, and their state-icon tap
            // opens a cover preview.
            if (resultEntity.getBit() == 4) {
                helper.setVisible(R.id.iv_download_img, true);
                helper.setVisible(R.id.rl_download_btn_state, false);
            } else {
                helper.setVisible(R.id.iv_download_img, false);
                helper.setVisible(R.id.rl_download_btn_state, true);
            }
            String defaultQuality = LinkApplication.getApplication().getDefaultQuality();
            // A default quality containing "p" or "P" is treated as video. For example "720P"
            // lowercases to "720p" and shows "MP4-720p", while an unlisted value such as "144p"
            // shows "MP4-240p".
            if (!TextUtils.isEmpty(defaultQuality) && (defaultQuality.contains("p")
                    || defaultQuality.contains("P"))) {//video
                helper.setText(R.id.tv_fast_download,"MP4-best");
                switch (defaultQuality.toLowerCase()) {
                    case "360p":
                        helper.setText(R.id.tv_fast_download,"MP4-360p");
                        break;
                    case "480p":
                        helper.setText(R.id.tv_fast_download,"MP4-480p");
                        break;
                    case "720p":
                        helper.setText(R.id.tv_fast_download,"MP4-720p");
                        break;
                    case "1080p":
                        helper.setText(R.id.tv_fast_download,"MP4-1080p");
                        break;
                    case "1440p":
                        helper.setText(R.id.tv_fast_download,"MP4-1440p");
                        break;
                    case "2160p":
                        helper.setText(R.id.tv_fast_download,"MP4-2160p");
                        break;
                    default:
                        helper.setText(R.id.tv_fast_download,"MP4-240p");
                        break;
                }
            }else {
                // Anything without a "p", including an empty value, is labelled as audio. "320k"
                // shows "MP3-320k", and any other value shows "MP3-128k".
                switch (defaultQuality.toLowerCase()) {
                    case "192k":
                        helper.setText(R.id.tv_fast_download,"MP3-192k");
                        break;
                    case "320k":
                        helper.setText(R.id.tv_fast_download,"MP3-320k");
                        break;
                    default:
                        helper.setText(R.id.tv_fast_download,"MP3-128k");
                        break;
                }
            }
            RoundedImageView imageView = helper.getView(R.id.iv_cover);
            PicassoUtils.loadImage(mContext, resultEntity.getThumbnail(), imageView, R.color.color_f1f1f1, R.color.color_f1f1f1);
            ImageView videoState = helper.getView(R.id.iv_state);
            if (resultEntity.isSelected()) {
                // Only the selected result shows the stop icon, and only while the video is shown.
                // Every other row shows the play icon.
                videoState.setImageResource(showVideo ? R.drawable.ic_stop_white : R.drawable.ic_play_white);
            } else {
                videoState.setImageResource(R.drawable.ic_play_white);
            }
            if (resultEntity.getBit() == 4) {
                videoState.setImageResource(R.drawable.ic_type_img);
            }

            helper.getView(R.id.iv_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For other entries a tap first clears every selection. On the first tap
                    // mCurrentUrl is seeded with this entry's URL, so the first tap always counts
                    // as a repeat of the same URL.
                    if (resultEntity.getBit() == 4) {
                        IntentHelper.toCoverPreview(mContext,
                                resultEntity.getUrl(), resultEntity.getThumbnail(),-1);
                    } else {
                        if (mOnVideoSuccessScrollShowListener != null){
                            mOnVideoSuccessScrollShowListener.OnVideoSuccessScrollShow(true);
                        }
                        setAllSelect(false);
                        if (TextUtils.isEmpty(mCurrentUrl)){
                            mCurrentUrl = resultEntity.getUrl();
                        }
                        // Tapping the same result again lets playOrStopVideo toggle playback on
                        // the current showVideo. Tapping a different result forces showVideo to
                        // false first, so the call always starts a new play for that result.
                        if (mCurrentUrl.equals(resultEntity.getUrl())){
                            playOrStopVideo(resultEntity,helper.getLayoutPosition(),mVideoView);
                        }else {
                            showVideo = false;
                            playOrStopVideo(resultEntity,helper.getLayoutPosition(),mVideoView);
                            mCurrentUrl = resultEntity.getUrl();
                        }
                        // A full rebind so that the state icons and the video panel's visibility
                        // pick up the new showVideo and selection.
                        notifyDataSetChanged();
                    }
                }
            });


            helper.getView(R.id.tv_fast_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParabolaView parabolaView = helper.getView(R.id.iv_parabola);
                    // Clicks that isFastClick_800 flags are dropped, so rapid repeats do not start
                    // several parabola animations.
                    if (!DoubleClickUtils.isFastClick_800()) {
                        if (parabolaCallback != null) {
                            parabolaCallback.onParabola(view, parabolaView, helper.getAdapterPosition(), item);
                        }
                    }
                }
            });
            helper.setText(R.id.tv_title, resultEntity.getTitle());
            //set Desc
            String viewDesc = "";
            if (!TextUtils.isEmpty(resultEntity.getViewCount())) {
                viewDesc += resultEntity.getViewCount() + " views";
            }
            if (!TextUtils.isEmpty(resultEntity.getPublishedAt())) {
                if (!TextUtils.isEmpty(resultEntity.getViewCount())) {
                    viewDesc += " . " + resultEntity.getPublishedAt();
                } else {
                    viewDesc += resultEntity.getPublishedAt();
                }
            }
            helper.setText(R.id.tv_date, viewDesc);
            if (TextUtils.isEmpty(resultEntity.getDuration())) {
                helper.getView(R.id.tv_duration).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_duration, resultEntity.getDuration());
            }
            // The overflow button is shown only when StringUtil.isYoutube accepts the entry's URL.
            helper.getView(R.id.iv_more).setVisibility(StringUtil.isYoutube(resultEntity.getUrl())?View.VISIBLE:View.GONE);
        }
    }

    private void convertSearchMoreItem(BaseViewHolder helper, BaseMultiEntity item) {
        helper.addOnClickListener(R.id.ll_more);
        // INVISIBLE rather than GONE keeps the button and spinner sharing the same space, so the
        // footer does not change height while loading.
        helper.getView(R.id.ll_more).setVisibility(searchMore ? View.INVISIBLE : View.VISIBLE);
        helper.getView(R.id.progress_bar).setVisibility(searchMore ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * The VideoView, media controller, loading view and ll_web are captured from the video row's
     * holder and captured again whenever the row is bound into a different holder. Other binds
     * only update ll_web's visibility from showVideo.
     */
    private void convertVideoItem(BaseViewHolder helper, BaseMultiEntity item) {
        // Builds the controller and its listeners once per holder's video view. Re-initialising on
        // every bind would reset the player the adapter keeps.
        if (mVideoView != helper.getView(R.id.video_view)) {
            customMediaController = new SearchResultMediaController(mContext);
            mVideoView = helper.getView(R.id.video_view);
            mVideoView.setActivity((Activity) mContext);
            mVideoView.initMediaController(customMediaController);
            customMediaController.setOnVideoFullListener(new SearchResultMediaController.OnVideoFullListener() {
                @Override
                public void OnVideoFull(int visibility) {
                    if (mOnFloatMenuShowListener != null){
                        mOnFloatMenuShowListener.OnFloatMenuShow(visibility);
                    }
                }
            });
            customMediaController.setOnVideoRetryErrorListener(new SearchResultMediaController.OnVideoRetryErrorListener() {
                @Override
                public void OnVideoRetryError() {
                    if (mOnVideoSuccessScrollShowListener != null) {
                        mOnVideoSuccessScrollShowListener.OnVideoSuccessScrollShow(false);
                    }
                }
            });
            mVideoView.getVideoInfo().setBgColor(mContext.getResources().getColor(R.color.color_2c2c2c));
        }
        // The loading view is also captured per holder. The color and the listener are applied
        // only on capture, so a listener set after that bind reaches it only when the row binds
        // into another holder.
        if (mLoading != helper.getView(R.id.loading)){
            mLoading = helper.getView(R.id.loading);
            mLoading.setProgressBarColor(Color.WHITE);
            if (loadingViewListener != null){
                mLoading.setListener(loadingViewListener);
            }
        }
        if (ll_web != helper.getView(R.id.ll_web)){
            ll_web = helper.getView(R.id.ll_web);
        }
        // The whole web and video panel follows showVideo, so any bind after playback stops
        // collapses it.
        ll_web.setVisibility(showVideo?View.VISIBLE:View.GONE);
    }
    /**
     * Clears the shown flag and stops the player, but does not rebind rows or change their
     * visibility.
     */
    public void initPlayer() {
        showVideo = false;
        stopVideo();
    }
    /**
     * Unlike initPlayer, this also hides the player and loading views and rebinds all rows, so the
     * video panel collapses on screen.
     */
    public void intentBatchStopPlayer(){
        this.showVideo = false;
        stopVideo();
        if (mVideoView != null){
            mVideoView.setVisibility(View.GONE);
        }
        if (mLoading != null){
            mLoading.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
    /**
     * adt is the tapped row's layout position. A start sets the entity's selected flag and
     * showVideo before checking videoIndex, so if videoIndex is unset or not on a video item, the
     * method returns with the flags changed but nothing moved, loaded or parsed.
     */
    public void playOrStopVideo(SearchResultEntity resultEntity, int adt,VideoView videoView) {
        if (!showVideo) {
            resultEntity.setSelected(true);
            showVideo = true;
            if (!(videoIndex!=-1&&mData.get(videoIndex)!=null&&mData.get(videoIndex).getItemType()==3)){
                return;
            }
            // move the video item right below the clicked result
            mData.remove(videoIndex);
            L.e("删除的下标",videoIndex+"");
            // Removing the video row shifts later rows up by one, so a tap at or above it moves
            // the target down by one. For example, a tap at 1 with the video at 3 inserts it at 2,
            // and a tap at 5 with the video at 2 inserts it at 5, right below the result now at 4.
            if (adt<=videoIndex){
                adt++;
            }
            mData.add(adt,new BaseMultiEntity(TYPE_SEARCHRESULT_VIDEO_ITEM));
            L.e("添加的下标",adt+"");
            // A fresh empty video entity is inserted, and videoIndex is recomputed by searching
            // rather than set to adt.
            videoIndex = getIndex(TYPE_SEARCHRESULT_VIDEO_ITEM);
            L.e("现在的下标",videoIndex+"");
            notifyDataSetChanged();
            // These calls use the views captured when the video row was last bound, so that row
            // must have been bound at least once before a start.
            mVideoView.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoading.showLoading();
            mVideoView.init(mContext);
            if (parseListener != null) {
                parseListener.onParse(resultEntity);
            }
            DataTrace.dataTrace(mContext, "search_result_video_play", null);
        }else {
            // Stopping clears this entity's selection and the tracked parse id, but keeps the
            // video row where it is.
            resultEntity.setSelected(false);
            showVideo = false;
            parseId = -1;

            stopVideo();
        }

    }

    /**
     * Does nothing if the video row was never bound. Otherwise it hides the loading view, shows
     * the player, stops any current playback, then loads the path, sets the title and starts
     * playback.
     */
    public void setVideoInfo(String path,String title,String info,boolean isMp3) {
        if (mVideoView != null) {
            mLoading.setVisibility(View.GONE);

            mVideoView.setVisibility(View.VISIBLE);
            stopVideo();
            // The retry listener is installed only while none is set. Its handler keeps the isMp3
            // value from the call that installed it, and it rebuilds the controller and restarts
            // the current player.
            if (customMediaController.getControllerListener() == null){
                customMediaController.setControllerListener(new AbstractCustomMediaController.controllerListener() {
                    @Override
                    public void onVideoRetry() {
                        customMediaController.hideRetry();
                        mVideoView.initMediaController(customMediaController);
                        customMediaController.setMusic(isMp3);
                        mVideoView.getVideoInfo().setBgColor(mContext.getResources().getColor(R.color.color_2c2c2c));
                        mVideoView.getPlayer().start();
                    }

                    @Override
                    public void onVideoClose() {
                    }

                    @Override
                    public void onVideoFullScreen() {
                    }
                });
            }
            // The controller is re-attached before the new path is set, and then hidden, so
            // playback starts without the controls overlay showing.
            mVideoView.initMediaController(customMediaController);
            mVideoView.setVideoPath(path);
            mVideoView.getVideoInfo().setTitle(title);
            customMediaController.hideController();
            customMediaController.setMusic(isMp3);
            mVideoView.getPlayer().start();
        }
    }

    public void startVideo() {
        // Only restarts a player that already has a URI. Before any setVideoInfo call this does
        // nothing.
        if (mVideoView != null &&!TextUtils.isEmpty(mVideoView.getUri())){
            mVideoView.getPlayer().start();
        }
    }

    public void stopVideo() {
        if (mVideoView != null){
            mVideoView.getPlayer().stop();
        }
    }
    /**
     * Returns 0 when no video row has been bound, the same as a player at its start.
     */
    public int getVideoCurrentPosition() {
        if (mVideoView != null) {
            return mVideoView.getPlayer().getCurrentPosition();
        }
        return 0;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    /**
     * Restarts the player first and only seeks for positive positions, so 0 resumes without a
     * seek. It uses the controller built at bind time.
     */
    public void seekTo(int lastPosition) {
        startVideo();
        if (lastPosition > 0){
            customMediaController.seekTo(lastPosition);
        }
    }

    /**
     * Writes the flag on every item, including non-result rows, and rebinds all rows each time.
     */
    public void setAllSelect(boolean selected){
        for (BaseMultiEntity datum : mData) {
            datum.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    public LoadingView getLoadingView(){
        return mLoading;
    }


    public int getParseId() {
        return parseId;
    }

    public void setParseId(int parseId) {
        this.parseId = parseId;
    }

    /**
     * Sets the flag without rebinding, so rows show the new value only on their next bind.
     */
    public void playVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isVideoShow() {
        return showVideo;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public void setParabolaCallback(SearchResultAdapter_New.parabolaCallback parabolaCallback) {
        this.parabolaCallback = parabolaCallback;
    }

    public void setParseListener(ParseListener parseListener) {
        this.parseListener = parseListener;
    }

    public void setLoadingListener(LoadingView.LoadingViewListener loadingViewListener){
        this.loadingViewListener = loadingViewListener;
    }

    /**
     * May return null until the video row has been bound.
     */
    public VideoView getmVideoView() {
        return mVideoView;
    }

    public void setOnSearchAdItemClickListener(OnSearchAdItemClickListener onSearchAdItemClickListener){
        this.mOnSearchAdItemClickListener = onSearchAdItemClickListener;
    }

    public void setFloatMenuShowListener(OnFloatMenuShowListener onFloatMenuShowListener) {
        this.mOnFloatMenuShowListener = onFloatMenuShowListener;
    }
    public void setOnVideoSuccessScrollShowListener(OnVideoSuccessScrollShowListener onVideoSuccessScrollShowListener){
        this.mOnVideoSuccessScrollShowListener = onVideoSuccessScrollShowListener;
    }
}
