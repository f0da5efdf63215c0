/*
 * Binds a heterogeneous home and search feed in a RecyclerView: each BaseMultiEntity's item type
 * picks a layout in the constructor, and convert() sends the holder to a matching bind method.
 * Several rows host nested lists (sites grid, playlist grid, image or ad banners, scrolling
 * broadcasts, recommended search words), and the adapters for these are kept in fields and reused
 * across binds. Clicks inside those nested lists are forwarded as the tapped entity to one
 * OnAdapterItemClickListener. Search state (keyword and tip) and the loading views are shared
 * fields that the host sets or reads from outside.
 */
package com.belritra.okmusi.view.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.VerticalScrollLayout;
import com.belritra.okmusi.custom.decoration.GridSpacingItemDecoration;
import com.belritra.okmusi.custom.hint.ParseHintView;
import com.belritra.okmusi.custom.manager.CustomGridLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.FeaturePlaylistEntity;
import com.belritra.okmusi.entity.HomeTopEntity;
import com.belritra.okmusi.entity.LyricQuoteEntity;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchWordsEntity;
import com.belritra.okmusi.entity.SiteEntity;
import com.belritra.okmusi.entity.SitesEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.view.banner.adapter.BroadcastAdapter;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.belritra.okmusi.view.banner.adapter.SearchWordsAdapter;
import com.belritra.okmusi.view.site.adapter.SitesAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * Rows whose type has no bind case, such as TYPE_EMPTY, are inflated from their layout and left as
 * they are.
 */
public class HomeAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    public static final int TYPE_HOME_TOP = 1;
    public static final int TYPE_SITES = 2;
    public static final int TYPE_LYRIC_QUOTES = 3;
    public static final int TYPE_FEATURE_PLAYLIST = 4;
    public static final int TYPE_LOADING = 5;
    public static final int TYPE_BANNER = 6;
    public static final int TYPE_BROAD_CAST = 7;
    public static final int TYPE_SEARCH_RESULT_HEAD = 8;
    public static final int TYPE_SEARCH_RESULT = 9;
    public static final int TYPE_SEARCH_RESULT_DETAIL = 10;
    public static final int TYPE_SEARCH_LOADING = 11;
    public static final int TYPE_RECOMMEND_SEARCH = 13;
    public static final int TYPE_MORE_SITES = 14;
    public static final int TYPE_EMPTY = 15;
    public static final int TYPE_CONTACT = 16;

    /**
     * View of the most recent load-more row, rebound on every bind of that row, so the host can
     * reach the live footer through getLoadingView().
     */
    private LoadingView loadingView;
    /**
     * Search footer view; unlike loadingView it is captured only on the first bind and kept after
     * that.
     */
    private ParseHintView smallLoadingView;
    /**
     * Retry or load listener shared by both loading views. It is attached during bind, so it must
     * be set before the loading rows are bound to take effect.
     */
    private LoadingView.LoadingViewListener listener;

    private Context mContext;
    /**
     * Only stored here and passed on to the search-words adapter through setRecommendKeyWord.
     */
    private String keyWord;

    private SitesAdapter homeSitesAdapter;
    private CustomGridLayoutManager homeSitesLayoutManager;
    private HomePlaylistAdapter homePlaylistAdapter;
    private CustomGridLayoutManager homePlaylistLayoutManager;
    private SearchWordsAdapter searchWordsAdapter;
    private OnAdapterItemClickListener onHomeItemClickListener;

    /**
     * Becomes true after the status bar height has been added to the header once. This stops later
     * binds of the same header from adding it again.
     */
    private boolean immersion;

    /**
     * Each addItemType pairs a type constant with its layout. The base adapter inflates a row by
     * matching the entity's getItemType() to these pairs, so a new row type needs a constant, a
     * layout entry here and a case in convert().
     */
    public HomeAdapter(Context context, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_HOME_TOP, R.layout.layout_search_head);
        addItemType(TYPE_SITES, R.layout.layout_sites_item_list);
        addItemType(TYPE_LYRIC_QUOTES, R.layout.layout_home_item_lyric_quotes);
        addItemType(TYPE_FEATURE_PLAYLIST, R.layout.layout_home_item_list);
        addItemType(TYPE_LOADING, R.layout.include_loading);
        addItemType(TYPE_BANNER, R.layout.layout_banner);
        addItemType(TYPE_BROAD_CAST, R.layout.layout_broadcast);
        addItemType(TYPE_SEARCH_RESULT_HEAD, R.layout.layout_home_search_result_head);
        addItemType(TYPE_SEARCH_RESULT, R.layout.layout_search_result_home_item);
        addItemType(TYPE_SEARCH_RESULT_DETAIL, R.layout.include_search_detail);
        addItemType(TYPE_SEARCH_LOADING, R.layout.include_small_loading);
        addItemType(TYPE_RECOMMEND_SEARCH, R.layout.layout_recommend_search);
        addItemType(TYPE_MORE_SITES, R.layout.layout_text_item);
        addItemType(TYPE_EMPTY, R.layout.include_empty);
        addItemType(TYPE_CONTACT, R.layout.layout_contact_us);

        // Kept for resources and dp conversion. convertBanner casts it to Activity, so the Unity
        // ad path needs an Activity context or the cast throws ClassCastException.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Dispatches on the holder's view type, not on the entity's class. Most bind methods still
        // check the entity with instanceof and skip binding when it does not match.
        switch (helper.getItemViewType()) {
            case TYPE_HOME_TOP:
                convertSearchHeader(helper, item);
                break;
            case TYPE_SITES:
                convertSites(helper, item);
                break;
            case TYPE_LYRIC_QUOTES:
                convertLyricQuotes(helper, item);
                break;
            case TYPE_FEATURE_PLAYLIST:
                converPlaylistList(helper, item);
                break;
            case TYPE_LOADING:
                convertLoading(helper, item);
                break;
            case TYPE_BANNER:
                convertBanner(helper, item);
                break;
            case TYPE_BROAD_CAST:
                convertBroadcast(helper, item);
                break;
            case TYPE_SEARCH_RESULT_HEAD:
                convertSearchResultHeader(helper);
                break;
            case TYPE_SEARCH_RESULT:
                convertSearchResult(helper, item);
                break;
            case TYPE_SEARCH_RESULT_DETAIL:
                convertSearchResultMore(helper);
                break;
            case TYPE_SEARCH_LOADING:
                convertSearchSmallLoading(helper);
                break;
            case TYPE_RECOMMEND_SEARCH:
                convertRecommendSearch(helper, item);
                break;
            case TYPE_MORE_SITES:
                convertSiteTip(helper);
                break;
            case TYPE_CONTACT:
                convertContact(helper);
                break;
        }

    }

    //
    // 首页搜索框
    //
    private void convertSearchHeader(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof HomeTopEntity) {
            helper.addOnClickListener(R.id.ll_plat);
            helper.addOnClickListener(R.id.search_text);
            // Runs once per adapter and only on API 23+. On older devices immersion stays false
            // and the header keeps its original height. Example: with a 24dp status bar and a 56dp
            // header, the header becomes 80dp on the first bind, and the flag stops it from
            // growing to 104dp on the next bind.
            if(!immersion ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LinearLayout ll_top = helper.getView(R.id.ll_top);
                    LinearLayout ll = helper.getView(R.id.home_top);
                    immersion = true;
                    StatusBarUtils.setHeightAndPadding(ll_top.getContext(), ll_top);
                    ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
                    layoutParams.height += StatusBarUtils.getStatusBarHeight(ll.getContext());
                    ll.setLayoutParams(layoutParams);
                }
            }

            // An empty or null tip leaves whatever hint text the layout already shows.
            if (!TextUtils.isEmpty(tip)) {
                helper.setText(R.id.search_text, tip);
            }
        }
    }

    // 加载更多
    private void convertLoading(BaseViewHolder helper, BaseMultiEntity item) {
        // The view of the most recently bound loading row is kept and the listener is attached
        // to it, so a newly created holder replaces the earlier view.
        loadingView = helper.getView(R.id.link_layout_loading);
        if (listener != null) {
            loadingView.setListener(listener);
        }
    }

    // banner
    private void convertBanner(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof BannerEntity) {
            helper.addOnClickListener(R.id.iv_close);
            BannerEntity entity = ((BannerEntity) item);
            // Only the first broadcast's click type decides between the image carousel and a Unity
            // ad, so the list must hold at least one entry or get(0) throws.
            List<BroadcastEntity> broadcastEntities = entity.getBroadcasts();
            BroadcastEntity broadcastEntity = broadcastEntities.get(0);
            if (broadcastEntity != null) {
                if (!BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                    Banner banner = helper.getView(R.id.banner);
                    banner.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                    // A fresh ImageAdapter is built on every bind from the current broadcast list,
                    // so the carousel always shows the bound item's images.
                    ImageAdapter banneradapter = new ImageAdapter(broadcastEntities);
                    banneradapter.adjust(true);
                    banner.setAdapter(banneradapter)
                            .setIndicator(new CircleIndicator(mContext))
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(Object data, int position) {
                                    if (onHomeItemClickListener != null) {
                                        // The carousel position indexes straight into the same
                                        // broadcast list the ImageAdapter was built from, so the
                                        // forwarded entity matches the tapped slide.
                                        BaseMultiEntity tag = broadcastEntities.get(position);
                                        onHomeItemClickListener.onHomeItemClick(tag);
                                    }
                                }
                            });
                    // Slides advance every 3000 ms. The indicator dots are 5dp wide with 6dp gaps,
                    // and the indicator is moved 8dp in from the right edge.
                    banner.setLoopTime(3000);
                    banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5),PixelUtils.dp2px(mContext, 5));
                    banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6));
                    ViewGroup.MarginLayoutParams margiLayoutParams =(ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                    margiLayoutParams.rightMargin = PixelUtils.dp2px(mContext, 8);
                    banner.getIndicator().getIndicatorView().setLayoutParams(margiLayoutParams);
                } else {
                    RelativeLayout bannerParent = helper.getView(R.id.rl_banner);
                    // The ad is created only while the container is empty. Later binds of the same
                    // holder keep the BannerView already added and do not load another ad.
                    if (bannerParent.getChildCount() == 0){
                        BannerView bannerView = new BannerView((Activity) mContext, "banner_home", new UnityBannerSize(PixelUtils.getScreenWidth(((Activity) mContext)), (int) mContext.getResources().getDimension(R.dimen.dp75)));
                        bannerView.load();
                        bannerView.setListener(new BannerView.IListener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerAdView) {
                                // Runs asynchronously after load(). It sets a 20dp top margin,
                                // which replaces the 10dp set at the end of convertBanner until
                                // the row is bound again.
                                bannerParent.setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                param.topMargin = PixelUtils.dp2px(mContext, 20);
                                helper.itemView.setLayoutParams(param);

                                // Logs an impression with "home" put into the event name format.
                                DataTrace.formatDataTrace("ad_banner_%s_show", "home", null);
                            }

                            @Override
                            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                                // A failed ad load hides the container, so the row takes no space
                                // for the ad.
                                bannerParent.setVisibility(View.GONE);

                            }

                            @Override
                            public void onBannerClick(BannerView bannerAdView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "home", null);
                            }

                            @Override
                            public void onBannerLeftApplication(BannerView bannerView) {

                            }
                        });
                        bannerParent.removeAllViews();
                        bannerParent.addView(bannerView);
                    }

                }
            }
            // Every bind resets the row's top margin to 10dp, in both branches and even when the
            // first broadcast is null.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            param.topMargin = PixelUtils.dp2px(mContext, 10);
            helper.itemView.setLayoutParams(param);
        }
    }


    private void convertBroadcast(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof BannerEntity){
            // A new BroadcastAdapter is created and attached on each bind, so the scroll layout
            // always reflects the bound entity's list.
            List<BroadcastEntity> broadcastEntities = ((BannerEntity) item).getBroadcasts();
            VerticalScrollLayout scrollLayout = helper.getView(R.id.scroll_layout);
            BroadcastAdapter adapter = new BroadcastAdapter();
            scrollLayout.setAdapter(adapter);
            adapter.setList(broadcastEntities);
            adapter.setListener(new BroadcastAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object data) {
                    if (onHomeItemClickListener != null) {
                        // The scroll adapter passes its item as Object, and it is cast back to
                        // BroadcastEntity before being forwarded.
                        onHomeItemClickListener.onHomeItemClick((BroadcastEntity) data);
                    }
                }
            });
        }
    }

    /**
     * Returns the footer captured during the last load-more bind, or whatever setLoadingView
     * stored; it is null until one of these has happened.
     */
    public LoadingView getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Returns the search footer once convertSearchSmallLoading has bound it or the host has set
     * it; otherwise null.
     */
    public LoadingView getSmallLoadingView() {
        return smallLoadingView;
    }

    public void setSmallLoadingView(ParseHintView smallLoadingView) {
        this.smallLoadingView = smallLoadingView;
    }

    /**
     * Stored for later binds and not pushed to views that are already bound, so set it before the
     * loading rows appear.
     */
    public void setListener(LoadingView.LoadingViewListener listener) {
        this.listener = listener;
    }

    //
    // UI - 每日歌词
    //
    private void convertLyricQuotes(BaseViewHolder helper, BaseMultiEntity item) {
        // The forward, play and cover click ids are registered before the instanceof check, so
        // they are active even when the entity is not a LyricQuoteEntity.
        helper.addOnClickListener(R.id.tv_forward);
        helper.addOnClickListener(R.id.iv_play);
        helper.addOnClickListener(R.id.iv_cover);

        if (item instanceof LyricQuoteEntity) {
            LyricQuoteEntity entity = (LyricQuoteEntity) item;
            ImageView iv = helper.getView(R.id.iv_cover);
            // The placeholder color shows until the cover loads.
            PicassoUtils.loadImage(mContext, entity.getImageUrl(), iv, R.color.color_995c5c5c);
            helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.daily_lyric_quotes));
            helper.setText(R.id.tv_music_title, entity.getTitle());
            helper.setText(R.id.tv_music_author, entity.getArtist());
        }
    }

    //
    // UI - site
    //
    private void convertSites(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SitesEntity) {
            helper.addOnClickListener(R.id.tv_forward);
            // The click listener below reads from this exact list, so a position from the nested
            // grid maps straight to the SiteEntity that was tapped.
            final List<SiteEntity> data = ((SitesEntity) item).getSites();
            helper.addOnClickListener(R.id.iv_more_sites);
            RecyclerView mRecyclerView = helper.getView(R.id.recycler_view);
            // The nested grid gets 10dp margins on the top, left and right on every bind.
            ViewGroup.MarginLayoutParams margiLayoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            margiLayoutParams.topMargin = PixelUtils.dp2px(mContext, 10);
            margiLayoutParams.rightMargin = PixelUtils.dp2px(mContext, 10);
            margiLayoutParams.leftMargin = PixelUtils.dp2px(mContext, 10);
            mRecyclerView.setLayoutParams(margiLayoutParams);

            // The adapter is rebuilt whenever the bound data list changes, so the shown list and
            // the list the click listener reads from stay the same.
            if (homeSitesAdapter == null || homeSitesAdapter.getData() != data) {
                homeSitesAdapter = new SitesAdapter(mContext, data, false);
            }
            // The layout manager and decoration are attached only when the RecyclerView has no
            // manager yet. This keeps decorations from piling up on the same RecyclerView, while
            // a different RecyclerView bound later gets its own.
            if (mRecyclerView.getLayoutManager() == null) {
                homeSitesLayoutManager = new CustomGridLayoutManager(mContext, 4);
                mRecyclerView.setLayoutManager(homeSitesLayoutManager);
                // Four columns with zero spacing.
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 0, false));
                mRecyclerView.setAdapter(homeSitesAdapter);
            }
            // Covers a rebuilt adapter, or a RecyclerView that already had a manager but still
            // shows an older adapter.
            if (mRecyclerView.getAdapter() != homeSitesAdapter) {
                mRecyclerView.setAdapter(homeSitesAdapter);
            }

            // The listener is set again on each bind so that it captures the current data list.
            homeSitesAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BaseMultiEntity tag = data.get(position);
                    if (onHomeItemClickListener != null) {
                        onHomeItemClickListener.onHomeItemClick(tag);
                    }
                }
            });


            // Redraws the nested grid on every bind of the row, even when the adapter was just
            // created.
            homeSitesAdapter.notifyDataSetChanged();
        }
    }

    //
    // 推荐搜索词
    //
    private void convertRecommendSearch(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SearchWordsEntity) {
            // The row entity carries its own list of word entities, and that list feeds the word
            // banner.
            List<SearchWordsEntity> data = ((SearchWordsEntity) item).getSearchWordsEntities();
            CustomTextSkinView tv_title = helper.getView(R.id.tv_title);
            // The shared title view is set to 14sp and the forward link is hidden, so this row
            // reuses a generic header layout without its "more" action.
            tv_title.setTextSize(14);
            Banner bannerWords = helper.getView(R.id.banner);
            helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.recommend_music_scenes));
            View tv_forward = helper.getView(R.id.tv_forward);
            tv_forward.setVisibility(View.GONE);
            // The word adapter is built only once; later data goes through updateRecommendSearch.
            // After removeSearchWordsAdapter the next bind builds a new adapter from the item's
            // list and sets up the banner again. The click listener is handed over only here, so
            // changing it later does not reach an existing word adapter.
            if (searchWordsAdapter == null) {
                searchWordsAdapter = new SearchWordsAdapter(data, mContext);
                bannerWords.isAutoLoop(true);
                bannerWords.setLoopTime(3000);
                bannerWords.setAdapter(searchWordsAdapter);
                searchWordsAdapter.setOnItemAdapterClickListener(onHomeItemClickListener);
            }
        }
    }

    /**
     * Does nothing until the recommend row has been bound at least once, or after
     * removeSearchWordsAdapter.
     */
    public void updateRecommendSearch(List<SearchWordsEntity> data) {
        if (searchWordsAdapter != null) {
            searchWordsAdapter.updateData(data);
        }
    }


    // 添加UI-查看全部
    public void addSeeAll(SitesEntity sites, List<SiteEntity> entities) {
        // Appends one "see all" entry to the end of the list unless the last entry already is one,
        // so repeated calls add it only once. The list must not be empty, because index size() - 1
        // would then be -1.
        SiteEntity lastEntities = entities.get(entities.size() - 1);
        if (!lastEntities.seeAll()) {
            // Built from the sites entity's main URL and the see-all string, with the more-circle
            // icon marked as its image.
            SiteEntity entity = new SiteEntity("", sites.getMain_url(), mContext.getResources().getString(R.string.see_all));
            entity.seeAll(true);
            entity.setSeeAllRes(R.drawable.ic_more_circle);
            entities.add(entity);
        }
    }
    //
    // 专辑
    //

    private void converPlaylistList(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof FeaturePlaylistEntity) {
            FeaturePlaylistEntity entity = ((FeaturePlaylistEntity) item);
            helper.addOnClickListener(R.id.tv_forward);
            int itemViewType = helper.getItemViewType();

            RecyclerView mRecyclerView = helper.getView(R.id.recycler_view);
            ViewGroup.MarginLayoutParams margiLayoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
            helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.featured_playlist));

            // The playlist grid gets 15dp side margins on every bind.
            margiLayoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dp15);
            margiLayoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.dp15);

            final List data = entity.getPlaylist();
            mRecyclerView.setLayoutParams(margiLayoutParams);

            // Rebuilt when the bound playlist list is a different object, so click positions
            // always index into the list being shown.
            if (homePlaylistAdapter == null || homePlaylistAdapter.getData() != data) {
                homePlaylistAdapter = new HomePlaylistAdapter(mContext, data);
            }

            // Set up once per adapter: the check is on the field, not on this RecyclerView's
            // manager. The three-column manager and its 10dp spacing decoration are therefore
            // added a single time.
            if (homePlaylistLayoutManager == null) {
                homePlaylistLayoutManager = new CustomGridLayoutManager(mContext, 3);
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, PixelUtils.dp2px(mContext, 10), false));
                mRecyclerView.setLayoutManager(homePlaylistLayoutManager);
                mRecyclerView.setAdapter(homePlaylistAdapter);
            }
            if (mRecyclerView.getAdapter() != homePlaylistAdapter) {
                mRecyclerView.setAdapter(homePlaylistAdapter);
            }
            homePlaylistAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // data is a raw List, so each element is cast to BaseMultiEntity before it is
                    // forwarded.
                    BaseMultiEntity tag = (BaseMultiEntity) data.get(position);
                    if (onHomeItemClickListener != null) {
                        onHomeItemClickListener.onHomeItemClick(tag);
                    }
                }
            });


            homePlaylistAdapter.notifyDataSetChanged();
        }
    }


    //
    // 搜索结果item
    //
    private void convertSearchResult(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity entity = ((SearchResultEntity) item);
            helper.addOnClickListener(R.id.tv_download);
            helper.addOnClickListener(R.id.iv_add_playlist);
            helper.addOnClickListener(R.id.tv_title);
            helper.addOnClickListener(R.id.iv_play);
            RoundedImageView iv = helper.getView(R.id.iv_cover);
            PicassoUtils.loadImage(mContext, entity.getThumbnail(), iv, R.color.color_f1f1f1,R.color.color_f1f1f1);
            helper.setText(R.id.tv_title, entity.getTitle());


            // Builds the meta line from the parts that are present. For example, a view count of
            // "1.2K" and published text of "3 weeks ago" give "1.2K views . 3 weeks ago".
            // Published text alone gives "3 weeks ago", and if both are empty the line is cleared.
            String viewsAndDate = "";
            if (!TextUtils.isEmpty(entity.getViewCount())) {
                viewsAndDate = viewsAndDate + entity.getViewCount() + " views";
            }

            if (!TextUtils.isEmpty(entity.getPublishedAt())) {
                viewsAndDate = viewsAndDate + (!TextUtils.isEmpty(entity.getViewCount()) ? " . " + entity.getPublishedAt() : entity.getPublishedAt());
            }

            helper.setText(R.id.tv_date, viewsAndDate);
            // Duration visibility is set in both branches, because a recycled holder may still be
            // hidden or showing from an earlier row.
            if (TextUtils.isEmpty(entity.getDuration())) {
                helper.getView(R.id.tv_duration).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_duration, entity.getDuration());
            }

            // The add-to-playlist icon shows only when StringUtil.isYoutube accepts the result's
            // URL. The fast-download and state icons are always hidden in this list.
            helper.getView(R.id.iv_add_playlist).setVisibility(StringUtil.isYoutube(entity.getUrl()) ? View.VISIBLE : View.GONE);
            helper.getView(R.id.tv_fast_download).setVisibility(View.GONE);
            helper.getView(R.id.iv_state).setVisibility(View.GONE);

            setDowloadBtnMargin(helper, entity);
        }
    }

    // 搜索加载更多
    private void convertSearchResultMore(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.tv_more);
        ViewGroup.MarginLayoutParams margiLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // An 89dp bottom margin is added only when this row is the last item in the adapter's
        // data.
        if (helper.getAdapterPosition() == getData().size() - 1) {
            margiLayoutParams.bottomMargin = PixelUtils.dp2px(mContext, 89);
            helper.itemView.setLayoutParams(margiLayoutParams);
        }
    }

    //
    // 搜索加载更多
    //
    private void convertSearchSmallLoading(BaseViewHolder helper) {
        // The footer view and its network-error text are captured only on the first bind; the
        // shared listener is attached again on every bind.
        if (smallLoadingView == null) {
            smallLoadingView = helper.getView(R.id.loading);
            smallLoadingView.setErrorTip(mContext.getResources().getString(R.string.network_error));
        }

        if (listener != null) {
            smallLoadingView.setListener(listener);
        }
    }
    //
    // 搜索更多站点
    //
    private void convertSiteTip(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.tv);
        CustomTextSkinView tv = helper.getView(R.id.tv);

        // The link text gets 30dp of outer space above and below, 9dp of inner vertical padding,
        // 14sp size, a gray color and the Open Sans regular font. All of these are set in code, so
        // the generic text layout is restyled on every bind.
        ViewGroup.MarginLayoutParams margiLayoutParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
        margiLayoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp30);
        margiLayoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp30);
        tv.setLayoutParams(margiLayoutParams);
        tv.setPadding(0,
                (int) mContext.getResources().getDimension(R.dimen.dp9),
                0,
                (int) mContext.getResources().getDimension(R.dimen.dp9));
        tv.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        tv.setTextSize(14);
        tv.setFontName(mContext, mContext.getResources().getString(R.string.font_opensans_regular));
        String str = mContext.getResources().getString(R.string.to_site_tip);
        // The span keeps the gray color and underline and removes the shadow. Its onClick is
        // empty, and taps reach the host through the tv child click registered above.
        tv.setText(StringUtil.getUnderLineSpannable(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) { //此处设置文本样式
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_9c9c9c));
                ds.setUnderlineText(true);  //此处设置下划线
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View view) {
            }
        }, str, 0, str.length() - 1));

        // Same rule as the search detail row: the 89dp bottom margin is applied only when this row
        // is last in the data.
        ViewGroup.MarginLayoutParams margiLayoutParams2 = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        if (helper.getAdapterPosition() == getData().size() - 1) {
            margiLayoutParams2.bottomMargin = PixelUtils.dp2px(mContext, 89);
            helper.itemView.setLayoutParams(margiLayoutParams2);
        }

    }

    private void convertContact(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.tv_contact_us);
        TextView tv = helper.getView(R.id.tv_contact_us);
        // setFlags replaces all paint flags, which also clears anti-aliasing, so anti-aliasing is
        // turned back on in the next step.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线
        tv.getPaint().setAntiAlias(true);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        param.topMargin = PixelUtils.dp2px(mContext, 10);
        helper.itemView.setLayoutParams(param);
    }

    /**
     * Special searches move the download button 10dp from its left neighbor; all other results use
     * 8dp.
     */
    private void setDowloadBtnMargin(BaseViewHolder helper, SearchResultEntity entity) {
        View tv_download = helper.getView(R.id.tv_download);
        ViewGroup.MarginLayoutParams margiLayoutParams = (ViewGroup.MarginLayoutParams) tv_download.getLayoutParams();
        if (entity.isSpecialSearch()) {
            margiLayoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dp10);
        } else {
            margiLayoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.dp8);
        }
        helper.getView(R.id.tv_download).setLayoutParams(margiLayoutParams);
    }

    //
    // 搜索Head
    //
    private void convertSearchResultHeader(BaseViewHolder helper) {
        helper.addOnClickListener(R.id.ll_play_all);
        // Shows the tip from setSearchKeyWord as the results title; an empty tip keeps the
        // layout's text.
        if (!TextUtils.isEmpty(tip)) {
            helper.setText(R.id.tv_title, tip);
        }
    }

    /**
     * Search tip shown in both the home search box and the search results header; it is null until
     * setSearchKeyWord is called.
     */
    private String tip;

    /**
     * After the fields are stored, the whole list is rebound so that both header rows pick up the
     * new tip. The keyword is also pushed to the word adapter if one exists.
     */
    public void setSearchKeyWord(String keyWord, String tip) {
        this.keyWord = keyWord;
        this.tip = tip;
        setRecommendKeyWord(keyWord);
        notifyDataSetChanged();
    }

    private void setRecommendKeyWord(String keyWord) {
        if (searchWordsAdapter != null) {
            searchWordsAdapter.setKeyWord(keyWord);
        }
    }

    /**
     * Clears the cached word adapter, so the next bind of the recommend row builds a new one and
     * updateRecommendSearch does nothing until then.
     */
    public void removeSearchWordsAdapter() {
        searchWordsAdapter = null;
    }

    public void deleteAllType(int type) {
        // After a removal, i is moved back one so the element that slides into slot i is checked
        // too. For example, with types [2, 5, 5, 3] and type 5, i=1 removes one 5, leaving [2, 5,
        // 3]; i is checked at 1 again and the second 5 goes, leaving [2, 3].
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == type) {
                mData.remove(i);
                i--;
            }
        }
    }

    /**
     * Stored and read when a click happens, so it can be swapped at any time for the grid, banner
     * and broadcast paths. Every forward checks for null first.
     */
    public void setOnItemAdapterClickListener(OnAdapterItemClickListener onHomeItemClickListener) {
        this.onHomeItemClickListener = onHomeItemClickListener;
    }

    /**
     * Receives the entity behind a click in any nested list (a site, playlist, broadcast or search
     * word), so the host tells them apart by the entity's type.
     */
    public interface OnAdapterItemClickListener {
        void onHomeItemClick(BaseMultiEntity tag);
    }


}
