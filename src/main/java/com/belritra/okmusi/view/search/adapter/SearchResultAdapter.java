/*
 * Binds a mixed search-results list in which each row is a banner, a result card, a load-more
 * footer or an inline video player row, choosing the layout by item type. When a video row already
 * sits in the list, tapping a result's play icon moves that row directly below the tapped result,
 * shows a loading view and hands the entity to the ParseListener. setVideoInfo later gives the
 * player a URL and starts it. The video view, loading view and web container are taken from the
 * first bound video row and kept in fields, so playOrStopVideo relies on that row having been
 * bound once. showVideo, videoIndex and mCurrentUrl are shared by the click handlers and the bind
 * code to pick each row's icon and decide whether a tap starts or stops playback.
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

import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.hint.SearchResultParseView;
import com.belritra.okmusi.custom.radius.RadiusLinearLayout;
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
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.ColorHelper;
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
import java.util.concurrent.ConcurrentHashMap;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * One adapter serves every row kind, and the player state lives here rather than in the items, so
 * selection changes are shown by rebinding the whole list with notifyDataSetChanged.
 */
public class SearchResultAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    private OnBannerListener bannerListener;
    private Context mContext;
    public static final int TYPE_SEARCH_BANNER = 1;
    public static final int TYPE_SEARCH_RESULT_ITEM = 2;
    public static final int TYPE_SEARCH_MORE = 3;
    public static final int TYPE_SEARCH_VIDEO_ITEM = 4;
    /**
     * True while the footer should show its progress bar in place of the tappable "more" area.
     */
    private boolean searchMore;
    /**
     * Captured from the first bound video row and reused afterwards, even if a different holder
     * later binds that row.
     */
    private VideoView mVideoView;
    private SearchResultParseView mLoading;
    /**
     * URL of the result last used to start or stop playback, compared on each tap to tell a toggle
     * on the same item from a switch to another item.
     */
    private String mCurrentUrl;
    private SearchResultMediaController customMediaController;
    /**
     * Whether the inline player is active; it decides the stop/play icon of the selected row and
     * the visibility of the video row's web container.
     */
    private boolean showVideo;
    /**
     * Position in mData of the video row, or -1 when none has been recorded; the play path does
     * nothing beyond setting flags while it is -1.
     */
    private int videoIndex = -1;
    private boolean batch;
    private parabolaCallback parabolaCallback;
    private ParabolaView.ParabolaStateListener parabolaStateListener;
    /**
     * Reset to -1 whenever playback is stopped through playOrStopVideo; otherwise it is only read
     * and written through its getter and setter.
     */
    private int parseId = -1;
    /**
     * Container in the video row, shown only while showVideo is true.
     */
    private LinearLayout ll_web;
    private ConcurrentHashMap<Integer, Integer> cache = new ConcurrentHashMap<>();
    private ParseListener parseListener;
    private LoadingView.LoadingViewListener loadingViewListener;


    /**
     * Registers one layout per item type so the base adapter can inflate the right view; the
     * context comes from the RecyclerView, and later casts to Activity expect it to be one.
     */
    public SearchResultAdapter(RecyclerView recyclerView, List<BaseMultiEntity> data, OnBannerListener bannerListener, ParabolaView.ParabolaStateListener parabolaStateListener) {
        super(data);
        addItemType(TYPE_SEARCH_BANNER, R.layout.layout_banner);
        addItemType(TYPE_SEARCH_RESULT_ITEM, R.layout.layout_search_result_item);
        addItemType(TYPE_SEARCH_MORE, R.layout.include_search_more);
        addItemType(TYPE_SEARCH_VIDEO_ITEM, R.layout.layout_search_video_item);
        this.mContext = recyclerView.getContext();
        this.bannerListener = bannerListener;
        this.parabolaStateListener = parabolaStateListener;
    }

    /**
     * Dispatches on the holder's view type; an item type with no case binds nothing.
     */
    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_SEARCH_BANNER:
                convertBanner(helper, item);
                break;
            case TYPE_SEARCH_RESULT_ITEM:
                convertSearchResultItem(helper, item);
                break;
            case TYPE_SEARCH_MORE:
                convertSearchMoreItem(helper, item);
                break;
            case TYPE_SEARCH_VIDEO_ITEM:
                convertVideoItem(helper, item);
                break;
        }
    }

    /**
     * Setting true hides the footer's "more" area and shows its progress bar; the full rebind
     * refreshes the footer wherever it sits.
     */
    public void searchMore(boolean searchMore) {
        this.searchMore = searchMore;
        notifyDataSetChanged();
    }

    /**
     * Only BannerEntity items are bound; the close icon's click is routed through the base
     * adapter's child-click listener.
     */
    private void convertBanner(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof BannerEntity) {
            helper.addOnClickListener(R.id.iv_close);
            BannerEntity bannerEntity = (BannerEntity) item;
            List<BroadcastEntity> broadcastEntities = bannerEntity.getBroadcasts();
            // Only the first broadcast decides whether the row shows an image carousel or a Unity
            // ad banner.
            BroadcastEntity broadcastEntity = broadcastEntities.get(0);
            if (broadcastEntity != null) {
                // Non-Unity click types get an image carousel built from all the broadcasts.
                if (!BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                    Banner banner = helper.getView(R.id.banner);
                    banner.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                    ImageAdapter imageAdapter = new ImageAdapter(broadcastEntities);
                    imageAdapter.adjust(true);
                    banner.setAdapter(imageAdapter)
                            .setIndicator(new CircleIndicator(mContext))
                            .setOnBannerListener(bannerListener);

                    // Pages advance every 5000 ms, the indicator dots are 5dp wide with 6dp
                    // between them, and the dot strip sits 8dp from the right edge.
                    banner.setLoopTime(5000);
                    banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5f), PixelUtils.dp2px(mContext, 5f));
                    banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6f));
                    ViewGroup.MarginLayoutParams banner_params = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                    banner_params.rightMargin = PixelUtils.dp2px(mContext, 8f);
                    banner.getIndicator().getIndicatorView().setLayoutParams(banner_params);
                } else {
                    RelativeLayout rl_banner = helper.getView(R.id.rl_banner);
                    // The ad is created only while the container is empty, so rebinding this row
                    // does not load a second banner into it.
                    if (rl_banner.getChildCount() == 0) {
                        // The ad is sized to the full screen width and the dp75 dimension in
                        // height.
                        BannerView bannerView = new BannerView((Activity) mContext, "banner_search_result", new UnityBannerSize(PixelUtils.getScreenWidth((Activity) mContext), (int) mContext.getResources().getDimension(R.dimen.dp75)));
                        bannerView.load();
                        bannerView.setListener(new BannerView.IListener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerView) {
                                // Container and close button become visible only after an ad has
                                // loaded, and the row then gets a 20dp top margin.
                                rl_banner.setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                params.topMargin = PixelUtils.dp2px(mContext, 20f);
                                helper.itemView.setLayoutParams(params);
                                DataTrace.formatDataTrace("ad_banner_%s_show", "search_result", null);
                            }

                            @Override
                            public void onBannerClick(BannerView bannerView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "search_result", null);
                            }

                            @Override
                            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                // A failed load hides the container, leaving nothing visible for
                                // the ad.
                                rl_banner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onBannerLeftApplication(BannerView bannerView) {

                            }
                        });
                        // Clearing the container before adding keeps it holding exactly one ad
                        // view.
                        rl_banner.removeAllViews();
                        rl_banner.addView(bannerView);
                    }
                }
            }
            // Runs for both banner kinds on every bind and sets a dp12 bottom margin and a zero
            // top margin on the row.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.getConvertView().getLayoutParams();
            params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp12);
            params.topMargin = 0;
            helper.getConvertView().setLayoutParams(params);

        }
    }

    /**
     * Child views whose clicks go to the base adapter's child-click listener are registered first;
     * the play icon, fast-download, batch area and long-presses get their own listeners below.
     */
    private void convertSearchResultItem(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) item;
            helper.addOnClickListener(R.id.tv_download);
            helper.addOnClickListener(R.id.iv_add_playlist);
            helper.addOnClickListener(R.id.tv_title);
            helper.addOnClickListener(R.id.iv_cover);
            helper.addOnClickListener(R.id.iv_play);
            helper.addOnClickListener(R.id.iv_more);
            helper.addOnClickListener(R.id.iv_parabola2);
            helper.addOnClickListener(R.id.rl_batch);

            RoundedImageView cover = helper.getView(R.id.iv_cover);
            ImageView play = helper.getView(R.id.iv_state);
            ParabolaView parabolaView = helper.getView(R.id.iv_parabola2);
            PicassoUtils.loadImage(mContext, searchResultEntity.getThumbnail(), cover, R.color.color_f1f1f1, R.color.color_f1f1f1);
            helper.setText(R.id.tv_title, searchResultEntity.getTitle());
            // The subtitle joins views and date. For example "1.2K" and "2 days ago" give "1.2K
            // views . 2 days ago", a date alone gives "2 days ago", views alone give "1.2K views",
            // and neither gives an empty string.
            String viewCount = "";
            if (!TextUtils.isEmpty(searchResultEntity.getViewCount())) {
                viewCount = searchResultEntity.getViewCount() + " views";
            }
            helper.setText(R.id.tv_date, !TextUtils.isEmpty(searchResultEntity.getPublishedAt()) ? viewCount + (!TextUtils.isEmpty(searchResultEntity.getViewCount()) ? " . " + searchResultEntity.getPublishedAt() : searchResultEntity.getPublishedAt()) : viewCount);

            // An empty duration hides the badge; a non-empty one shows it again, which matters
            // because recycled views keep their last visibility.
            if (TextUtils.isEmpty(searchResultEntity.getDuration())) {
                helper.getView(R.id.tv_duration).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_duration, searchResultEntity.getDuration());
            }
            // The overflow button is shown only for URLs that StringUtil.isYoutube accepts.
            helper.getView(R.id.iv_more).setVisibility(StringUtil.isYoutube(searchResultEntity.getUrl()) ? View.VISIBLE : View.GONE);
            helper.getView(R.id.iv_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bit 4 marks an image result: open the cover preview instead of playing
                    if (searchResultEntity.getBit() == 4) {
                        IntentHelper.toCoverPreview(mContext, searchResultEntity.getUrl(), searchResultEntity.getThumbnail(), -1);
                        return;
                    }
                    // Clears every item's selection and rebinds, so at most the tapped item ends
                    // up selected by playOrStopVideo.
                    setAllSelect(false);
                    // The first tap ever adopts this item's URL, so it is handled as a toggle on
                    // the same item.
                    if (TextUtils.isEmpty(mCurrentUrl)) {
                        mCurrentUrl = searchResultEntity.getUrl();
                    }
                    if (mCurrentUrl.equals(searchResultEntity.getUrl())) {
                        playOrStopVideo(searchResultEntity, helper.getLayoutPosition(), mVideoView);
                    } else {
                        // Tapping a different item forces showVideo false so playOrStopVideo takes
                        // its start branch instead of stopping; mCurrentUrl is updated only after
                        // the call.
                        showVideo = false;
                        playOrStopVideo(searchResultEntity, helper.getLayoutPosition(), mVideoView);
                        mCurrentUrl = searchResultEntity.getUrl();
                    }
                    notifyDataSetChanged();
                }
            });
            // The fast-download button is always hidden here, although its listener would forward
            // to the parabola callback with the iv_parabola view.
            helper.getView(R.id.tv_fast_download).setVisibility(View.GONE);
            helper.getView(R.id.tv_fast_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParabolaView parabola = helper.getView(R.id.iv_parabola);
                    if (parabolaCallback != null) {
                        parabolaCallback.onParabola(v, parabola, helper.getAdapterPosition());
                    }
                }
            });
            // Batch area, title long-press and row long-press all report to the parabola callback
            // with this row's iv_parabola2 view and its adapter position.
            helper.getView(R.id.batch_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parabolaCallback != null) {
                        parabolaCallback.onParabola(v, parabolaView, helper.getAdapterPosition());
                    }
                }
            });
            // The long-press is consumed only when a callback is set; otherwise false lets other
            // handling run.
            helper.getView(R.id.tv_title).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (parabolaCallback != null) {
                        parabolaCallback.onParabola(v, parabolaView, helper.getAdapterPosition());
                        return true;
                    }
                    return false;
                }
            });
            helper.getView(R.id.rl_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (parabolaCallback != null) {
                        parabolaCallback.onParabola(v, parabolaView, helper.getAdapterPosition());
                        return true;
                    }
                    return false;
                }
            });

            // Only the selected row can show the stop icon, and only while the player is active;
            // every other row shows play.
            if (searchResultEntity.isSelected()) {
                play.setImageResource(showVideo ? R.drawable.ic_stop_white : R.drawable.ic_play_white);
            } else {
                play.setImageResource(R.drawable.ic_play_white);
            }
            // Image results (bit 4) always show the image icon, overriding the play or stop icon
            // set above.
            if (searchResultEntity.getBit() == 4) {
                play.setImageResource(R.drawable.ic_type_img);
            }
            parabolaView.setListener(parabolaStateListener);
            setDowloadBtnMargin(helper, searchResultEntity);
            RadiusLinearLayout rl_batch = helper.getView(R.id.rl_batch);
            // The batch toggle is shown on every result row; its flag picks the theme's
            // colorPrimary with a check icon, or a semi-transparent black with an add icon.
            helper.getView(R.id.rl_batch).setVisibility(View.VISIBLE);
            ImageView batch_flag = helper.getView(R.id.iv_batch_flag);
            if (searchResultEntity.isBatchFlag()) {
                int colorPrimary = ColorHelper.getColorHelper().getColorFromAttr(mContext, android.R.attr.colorPrimary);
                rl_batch.setBackgroudColor(colorPrimary);
                batch_flag.setImageResource(R.drawable.ic_state_ok);
                rl_batch.setBackgroudColor(colorPrimary);
            } else {
                rl_batch.setBackgroudColor(mContext.getResources().getColor(R.color.color_80000000));
                batch_flag.setImageResource(R.drawable.ic_add);
            }
        }
    }

    /**
     * The download button's left margin is dp10 for special searches and dp8 otherwise, set on
     * every bind since recycled views keep old params.
     */
    private void setDowloadBtnMargin(BaseViewHolder helper, SearchResultEntity searchResultEntity) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.getView(R.id.tv_download).getLayoutParams();
        if (searchResultEntity.isSpecialSearch()) {
            params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dp10);
        } else {
            params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dp8);
        }
        helper.getView(R.id.tv_download).setLayoutParams(params);
    }

    /**
     * Starts playback when showVideo is false and stops it otherwise. Starting marks the entity
     * selected and sets showVideo, but the list is rearranged only if videoIndex points at an
     * existing video row.
     */
    public void playOrStopVideo(SearchResultEntity searchResultEntity, int position, VideoView videoView) {
        if (!showVideo) {//点击视频
            searchResultEntity.setSelected(true);
            showVideo = true;
            // mVideoView and mLoading are set only by convertVideoItem, so this branch relies on
            // the video row having been bound before.
            if (videoIndex != -1 && mData.get(videoIndex) != null && mData.get(videoIndex).getItemType() == TYPE_SEARCH_VIDEO_ITEM) {
                mData.remove(videoIndex);
                L.e("删除的下标", "" + videoIndex);
                // Moves the video row right below the tapped one. With the video row at 3, tapping
                // row 1 removes index 3 and inserts at 2; tapping row 5 removes 3, the tapped row
                // shifts to 4, and the insert at 5 follows it.
                if (position <= videoIndex) {
                    position++;
                }
                mData.add(position, new BaseMultiEntity(TYPE_SEARCH_VIDEO_ITEM));
                L.e("添加的下标", "" + position);
                // The new index is found by scanning rather than trusting position, so it matches
                // the first video row in the list.
                videoIndex = getIndex(TYPE_SEARCH_VIDEO_ITEM);
                L.e("现在的下标", "" + videoIndex);
                notifyDataSetChanged();
                // The player stays hidden behind the loading view until setVideoInfo supplies a
                // URL.
                mVideoView.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mLoading.showLoading();
                mVideoView.init(mContext);
                if (parseListener != null) {
                    parseListener.onParse(searchResultEntity);
                }
                DataTrace.dataTrace(mContext, "search_result_video_play", null);
                return;
            }

        } else {//停止视频
            // Stopping clears the selection and parseId and halts the player, but leaves the video
            // row in the list.
            searchResultEntity.setSelected(false);
            showVideo = false;
            parseId = -1;
            stopVideo();
        }
    }

    /**
     * Resets to the not-playing state without touching item selections or the list.
     */
    public void initPlayer() {
        showVideo = false;
        stopVideo();
    }

    /**
     * Switches from loading to the player, stops any current playback, then loads the new path
     * with its title and starts it; music is passed to the controller each time.
     */
    public void setVideoInfo(String url, String title, String user, boolean music) {
        if (mVideoView != null) {
            mLoading.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            stopVideo();
            // The controller listener is installed once, so its music value is the one from the
            // first call that found no listener.
            if (customMediaController.getControllerListener() == null) {
                customMediaController.setControllerListener(new AbstractCustomMediaController.controllerListener() {
                    @Override
                    public void onVideoRetry() {
                        // Retry hides the retry view, reattaches the controller, restores the dark
                        // background and starts the player again.
                        customMediaController.hideRetry();
                        mVideoView.initMediaController(customMediaController);
                        customMediaController.setMusic(music);
                        mVideoView.getVideoInfo().setBgColor(mContext.getResources().getColor(R.color.color_2c2c2c));
                        mVideoView.getPlayer().start();
                    }

                    @Override
                    public void onVideoFullScreen() {

                    }

                    @Override
                    public void onVideoClose() {

                    }
                });
            }
            // Reattaching the controller before setting the path ties it to the new video.
            mVideoView.initMediaController(customMediaController);
            mVideoView.setVideoPath(url);
            mVideoView.getVideoInfo().setTitle(title);
            customMediaController.hideController();
            customMediaController.setMusic(music);
            mVideoView.getPlayer().start();
        }
    }

    /**
     * Starting is skipped while no URI has been set, so it cannot start an empty player.
     */
    public void startVideo() {
        if (mVideoView != null && !TextUtils.isEmpty(mVideoView.getUri())) {
            mVideoView.getPlayer().start();
        }
    }

    public void stopVideo() {
        if (mVideoView != null) {
            mVideoView.getPlayer().stop();
        }
    }

    public int getVideoCurrentPosition() {
        return mVideoView != null ? mVideoView.getPlayer().getCurrentPosition() : 0;
    }

    /**
     * Playback is started first; a position of zero or less skips the seek.
     */
    public void seekTo(int currentPosition) {
        startVideo();
        if (currentPosition > 0) {
            customMediaController.seekTo(currentPosition);
        }
    }

    /**
     * Receives the tapped view, the target ParabolaView and the row's adapter position for batch
     * and long-press actions.
     */
    public interface parabolaCallback {
        void onParabola(View start, ParabolaView end, int layoutPosition);
    }

    /**
     * INVISIBLE rather than GONE keeps the footer's height the same when switching between the
     * "more" area and the progress bar.
     */
    private void convertSearchMoreItem(BaseViewHolder helper, BaseMultiEntity item) {
        helper.addOnClickListener(R.id.ll_more);
        helper.getView(R.id.ll_more).setVisibility(searchMore ? View.INVISIBLE : View.VISIBLE);
        helper.getView(R.id.progress_bar).setVisibility(searchMore ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds the single inline player row, wiring its player, controller and loading view only on
     * the first bind.
     */
    private void convertVideoItem(BaseViewHolder helper, BaseMultiEntity item) {
        // The controller is created together with the video view, so customMediaController is
        // non-null whenever mVideoView is.
        if (mVideoView == null) {
            customMediaController = new SearchResultMediaController(mContext);
            mVideoView = helper.getView(R.id.video_view);
            mVideoView.setActivity((Activity) mContext);
            mVideoView.initMediaController(customMediaController);
            mVideoView.getVideoInfo().setBgColor(mContext.getResources().getColor(R.color.color_2c2c2c));
        }
        if (mLoading == null) {
            mLoading = helper.getView(R.id.loading);
            mLoading.setProgressBarColor(Color.WHITE);
            // The loading listener is attached only if it was set before the first video-row bind.
            if (loadingViewListener != null) {
                mLoading.setListener(loadingViewListener);
            }
        }
        if (ll_web == null) {
            ll_web = helper.getView(R.id.ll_web);
        }
        // Only this visibility is refreshed on later binds of the video row.
        ll_web.setVisibility(showVideo ? View.VISIBLE : View.GONE);
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    /**
     * Resumes the web layout and its timers before loading. An empty string goes straight to
     * loadUrl, text that StringUtil.isUrl rejects is loaded as HTML, and anything else is loaded
     * as a URL.
     */
    public void loadUrl(LinkWebviewLayout webView, String url) {
        if (webView != null) {
            webView.resume();
            webView.resumeTimers();
            if (TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            } else {
                if (!StringUtil.isUrl(url)) {
                    webView.loadHtml(url);
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Despite the name, this acts on a player: with relase true it releases the player, otherwise
     * it pauses only if playing.
     */
    public void loadUrl(VideoView webView, boolean relase) {
        if (webView != null) {
            if (relase) {
                webView.getPlayer().release();
            } else {
                if (webView.getPlayer().isPlaying()) {
                    webView.getPlayer().pause();
                }
            }
        }
    }

    public LoadingView getLoadingView() {
        return mLoading;

    }

    /**
     * Returns the player's own result so the caller can tell whether the press was consumed; false
     * when no video row has been bound.
     */
    public boolean onBackPressed() {
        if (mVideoView != null) {
            return mVideoView.getPlayer().onBackPressed();
        }
        return false;
    }


    /**
     * Sets the flag on every entity of every type and rebinds all rows.
     */
    public void setAllSelect(boolean select) {
        for (BaseMultiEntity entity : mData) {
            entity.setSelected(select);
        }
        notifyDataSetChanged();
    }

    /**
     * Only result entities carry a batch flag; other rows are left alone before the full rebind.
     */
    public void setAllBatchSelect(boolean flag) {
        for (BaseMultiEntity entity : mData) {
            if (entity instanceof SearchResultEntity) {
                ((SearchResultEntity) entity).setBatchFlag(flag);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the position of the first item of the given type, or -1 if none.
     */
    public int getIndex(int type) {
        for (BaseMultiEntity entity : mData) {
            if (entity.getItemType() == type) {
                return mData.indexOf(entity);
            }
        }
        return -1;
    }

    /**
     * Removes matching items in place without notifying the adapter, so the caller must refresh
     * the list.
     */
    public void removeAllType(int type) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == type) {
                // Stepping i back after removal re-checks the item that shifted into this slot;
                // for types [4, 4, 2] and type 4 both leading items go.
                mData.remove(i--);
            }
        }
    }

    public int getParseId() {
        return parseId;
    }

    public void setParseId(int parseId) {
        this.parseId = parseId;
    }

    /**
     * Only sets the flag; rows show the change on their next bind.
     */
    public void playVideo(boolean show) {
        this.showVideo = show;
    }

    public boolean isVideoShow() {
        return showVideo;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    /**
     * Without a callback, batch-area taps do nothing and long-presses are not consumed.
     */
    public void setParabolaCallback(SearchResultAdapter.parabolaCallback parabolaCallback) {
        this.parabolaCallback = parabolaCallback;
    }


    /**
     * Called when playback starts for an entity, after the loading view is shown; whatever it
     * yields reaches the player through setVideoInfo.
     */
    public interface ParseListener {
        void onParse(SearchResultEntity entity);
    }

    public void setParseListener(ParseListener parseListener) {
        this.parseListener = parseListener;
    }

    /**
     * Must be set before the video row is first bound, since the loading view takes its listener
     * only then.
     */
    public void setLoadingListener(LoadingView.LoadingViewListener listener) {
        this.loadingViewListener = listener;
    }
}
