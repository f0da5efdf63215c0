/*
 * Feeds one RecyclerView with the rows of the more-sites screen: a popular-sites grid, an ad or
 * image banner, a recent-history grid, a tip header, a tab strip and a letter-grouped list of site
 * entries. convert picks a binder from the holder's view type. The grid and tab rows create their
 * inner adapters, layout managers and tab view once and keep them in fields, so later binds only
 * refresh them. Taps on sites, banners and tags go to the one listener set by
 * setOnSiteItemClickListener. Close, clear-all, search and name taps go through the base adapter's
 * child-click mechanism. notifyRecordHistory and setTab let the host update the history grid and
 * tab strip, and type decides whether letter headers appear.
 */
package com.belritra.okmusi.view.site.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.SlideTabView;
import com.belritra.okmusi.custom.decoration.GridSpacingItemDecoration;
import com.belritra.okmusi.custom.flow.FlowLayout;
import com.belritra.okmusi.custom.flow.TagAdapter;
import com.belritra.okmusi.custom.flow.TagFlowLayout;
import com.belritra.okmusi.custom.manager.CustomGridLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.MoreSiteEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.SiteEntity;
import com.belritra.okmusi.entity.SitesEntity;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;
import com.belritra.okmusi.view.search.adapter.SearchSuggestionAdapter;
import com.belritra.okmusi.view.site.MoreSitesActivity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class MoreSitesAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>{

    private Activity mContext;
    /**
     * Backing list shared with the history adapter; it is refilled in place, so the child adapter
     * sees new records without being rebuilt.
     */
    private List<RecordBean> mRecords;
    private SitesAdapter homeSitesAdapter;
    private SitesHistoryAdapter mSiteHistoryAdapter;
    private CustomGridLayoutManager sitesLayoutManager;
    private CustomGridLayoutManager sitesHistoryLayoutManager;
    private HomeAdapter.OnAdapterItemClickListener onSiteItemClickListener;
    private SlideTabView slideTabView;
    private TagAdapter mRecordsAdapter;
    private TagFlowLayout tagFlowLayout;
    public static final int TYPE_SITES = 2;
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_SITE_HISTORY = 4;
    public static final int TYPE_1000PLUS_SITES = 5;
    public static final int TYPE_1000PLUS_ITEM = 6;
    public static final int TYPE_TAB_ITEM = 7;
    public static final int TYPE_TIP_ITEM = 8;
    private SearchSuggestionAdapter.onItemDataListener listener;
    /**
     * Compared case-insensitively with "all" in convert1000Item; any other value hides the letter
     * headers.
     */
    private String type = "all";

    /**
     * Registers a layout per view type with the base multi-item adapter; the sites and history
     * rows share one list layout and are told apart by the title, margins and span count their
     * binders set.
     */
    public MoreSitesAdapter(Activity mContext, List<BaseMultiEntity> dataList) {
        super(dataList);
        addItemType(TYPE_SITES, R.layout.layout_home_item_list);
        addItemType(TYPE_BANNER, R.layout.layout_banner);
        addItemType(TYPE_SITE_HISTORY, R.layout.layout_home_item_list);
        addItemType(TYPE_TIP_ITEM, R.layout.include_1000_site);
        addItemType(TYPE_TAB_ITEM, R.layout.layout_tab_item);
        addItemType(TYPE_1000PLUS_ITEM, R.layout.layout_1000_item);
        this.mContext = mContext;

    }

    /**
     * Dispatches on the holder's view type, which the base adapter takes from each entity's item
     * type; TYPE_1000PLUS_SITES binds nothing, and a type with no case falls through without
     * touching the holder.
     */
    @Override
    protected void convert(final BaseViewHolder holder, BaseMultiEntity baseEntity) {

        switch (holder.getItemViewType()) {
            case TYPE_BANNER:
                convertBanner(holder, baseEntity);
                break;
            case TYPE_SITES:
                convertSites(holder, baseEntity);
                break;
            case TYPE_SITE_HISTORY:
                convertBrowserHistory(holder, baseEntity);
                break;
            case TYPE_1000PLUS_SITES:
                break;
            case TYPE_1000PLUS_ITEM:
                convert1000Item(holder, baseEntity);
                break;
            case TYPE_TAB_ITEM:
                convert1000TabItem(holder, baseEntity);
                break;
            case TYPE_TIP_ITEM:
                convert1000TipItem(holder, baseEntity);
                break;
        }

    }

    /**
     * Binds the popular-sites row as a four-column grid with 6dp spacing; an entity that is not a
     * SitesEntity leaves the holder unchanged.
     */
    private void convertSites(BaseViewHolder helper, BaseMultiEntity baseEntity) {
        if (baseEntity instanceof SitesEntity) {
            final List<SiteEntity> sites = ((SitesEntity)baseEntity).getSites();
            CustomTextSkinView ctsView = helper.getView(R.id.tv_title);
            ctsView.setTextSize(16f);
            helper.getView(R.id.tv_forward).setVisibility(View.GONE);
            RecyclerView view = helper.getView(R.id.recycler_view);
            helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.popular_sites));
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margin.topMargin = PixelUtils.dp2px(mContext, 20);
            margin.leftMargin = PixelUtils.dp2px(mContext, 15);
            margin.rightMargin = PixelUtils.dp2px(mContext, 15);
            view.setLayoutParams(margin);
            // The inner adapter is built from the list of the first bind and then reused; the
            // layout-manager check below attaches the decoration, manager and adapter only once,
            // so rebinding does not stack extra spacing decorations.
            if (homeSitesAdapter == null) {
                homeSitesAdapter = new SitesAdapter(mContext, sites,false);
            }

            if (sitesLayoutManager == null) {
                sitesLayoutManager = new CustomGridLayoutManager(mContext, 4);
                view.addItemDecoration(new GridSpacingItemDecoration(4, PixelUtils.dp2px(mContext, 6), false));
                view.setLayoutManager(sitesLayoutManager);
                view.setAdapter(homeSitesAdapter);
            }
            // Set again on each bind, so a tap at position p reports sites.get(p) from the list of
            // the latest bind.
            homeSitesAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BaseMultiEntity data = (BaseMultiEntity) sites.get(position);
                    if (onSiteItemClickListener != null) {
                        onSiteItemClickListener.onHomeItemClick(data);
                    }
                }
            });
            homeSitesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the banner row from the first broadcast of the entity; its click type chooses between
     * a Unity ad banner and a looping image carousel. The broadcast list must hold at least one
     * entry, since get(0) is read without a size check.
     */
    private void convertBanner(BaseViewHolder helper, BaseMultiEntity baseEntity) {
        if (baseEntity instanceof BannerEntity) {
            // The close button is reported through the base adapter's child-click listener, not
            // through onSiteItemClickListener.
            helper.addOnClickListener(R.id.iv_close);
            final List<BroadcastEntity> broadcasts= ((BannerEntity)baseEntity).getBroadcasts();
            BroadcastEntity broad = broadcasts.get(0);
            if (broad != null) {
                String clickType = broad.getBehavior().getClickType();
                if (BehaviorBean.isUnity(clickType)) {
                    RelativeLayout bannerParent = helper.getView(R.id.rl_banner);
                    // A container that already holds a child keeps its earlier ad banner, so
                    // rebinding the row does not load a second one.
                    if (bannerParent.getChildCount() != 0) {
                        return;
                    }
                    // The ad is sized to the full screen width in pixels and the dp75 dimension in
                    // height.
                    BannerView bannerView = new BannerView(mContext, "banner_home", new UnityBannerSize(PixelUtils.getScreenWidth(mContext), (int) mContext.getResources().getDimension(R.dimen.dp75)));
                    bannerView.load();
                    bannerView.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerAdView) {
                            // The container, close button and 20dp top margin are applied only
                            // once an ad has loaded; a failed load hides the container instead.
                            bannerParent.setVisibility(View.VISIBLE);
                            helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                            margin.topMargin = PixelUtils.dp2px(mContext, 20);
                            helper.itemView.setLayoutParams(margin);
                            DataTrace.formatDataTrace("ad_banner_%s_show", "site", null);
                        }
                        @Override
                        public void onBannerClick(BannerView bannerAdView) {
                            DataTrace.formatDataTrace("ad_banner_%s_click", "site", null);
                        }
                        @Override
                        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                            bannerParent.setVisibility(View.GONE);
                        }
                        @Override
                        public void onBannerLeftApplication(BannerView bannerView) {
                        }
                    });
                    bannerParent.removeAllViews();
                    bannerParent.addView(bannerView);

                } else {
                    // Image path: every broadcast becomes a page, and tapping page p reports
                    // broadcasts.get(p) to the site listener.
                    Banner banner  = helper.getView(R.id.banner);
                    banner.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                    ImageAdapter mAdapter = new ImageAdapter(broadcasts);
                    mAdapter.adjust(true);
                    banner.setAdapter(mAdapter).setIndicator(new CircleIndicator(mContext)).setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            if (onSiteItemClickListener != null) {
                                onSiteItemClickListener.onHomeItemClick((BaseMultiEntity) broadcasts.get(position));
                            }
                        }
                    });

                    // Pages advance every 3000 ms; the two 5dp values give normal and selected
                    // dots the same width, spaced 6dp apart.
                    banner.setLoopTime(3000);
                    banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5), PixelUtils.dp2px(mContext, 5));
                    banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6));

                    // Moves the indicator 8dp in from the right edge by editing the indicator
                    // view's own layout params.
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                    margin.rightMargin = PixelUtils.dp2px(mContext, 8);
                    banner.getIndicator().getIndicatorView().setLayoutParams(margin);
                }
            }
        }
    }

    /**
     * Binds the recently-visited row as a two-column grid with a clear-all button. The entity's
     * data must be a List of RecordBean; it is copied into mRecords only on the first bind, and
     * after that the list is refreshed through notifyRecordHistory.
     */
    private void convertBrowserHistory(BaseViewHolder helper, BaseMultiEntity baseEntity) {
        final List<RecordBean> records = (List<RecordBean>)baseEntity.getData();
        if (mRecords == null) {
            mRecords = new ArrayList<>();
            addDatas(records);
        }

        CustomTextSkinView ctsView = helper.getView(R.id.tv_title);
        ctsView.setTextSize(16f);
        RecyclerView view = helper.getView(R.id.recycler_view);
        helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.recently_visited));
        // The clear-all button is reported through the base adapter's child-click listener; its
        // compound drawables are removed so only the text shows.
        helper.addOnClickListener(R.id.tv_forward);
        CustomTextSkinView tvForward = helper.getView(R.id.tv_forward);
        tvForward.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        helper.setText(R.id.tv_forward,mContext.getResources().getString(R.string.clear_all));
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        margin.topMargin = PixelUtils.dp2px(mContext, 18);
        margin.leftMargin = PixelUtils.dp2px(mContext, 19);
        margin.rightMargin = PixelUtils.dp2px(mContext, 19);
        view.setLayoutParams(margin);
        // Both objects are created once; the history adapter keeps a reference to mRecords, which
        // is why addDatas edits that list in place.
        if (mSiteHistoryAdapter == null) {
            mSiteHistoryAdapter = new SitesHistoryAdapter(mContext, mRecords);
        }
        if (sitesHistoryLayoutManager == null) {
            sitesHistoryLayoutManager = new CustomGridLayoutManager(mContext, 2);
            view.setLayoutManager(sitesHistoryLayoutManager);
            view.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtils.dp2px(mContext, 18), false));
            view.setAdapter(mSiteHistoryAdapter);
            view.setLayoutManager(sitesHistoryLayoutManager);
            view.setAdapter(mSiteHistoryAdapter);
        }
        // Looks up the tapped record in mRecords, the same list the grid shows, so positions stay
        // in step after notifyRecordHistory.
        mSiteHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity data = (RecordBean) mRecords.get(position);
                if (onSiteItemClickListener != null) {
                    onSiteItemClickListener.onHomeItemClick(data);
                }

            }
        });
        mSiteHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the tip header: a title plus a search icon whose taps go through the child-click
     * listener, with 16dp side insets and 12dp and 14dp top margins.
     */
    private void convert1000TipItem(BaseViewHolder holder, BaseMultiEntity baseEntity) {
        CustomTextSkinView ctsView = holder.getView(R.id.tv_title);
        ImageView ivSearch = holder.getView(R.id.tv_search_site);
        holder.addOnClickListener(R.id.tv_search_site);
        ctsView.setTextSize(16f);
        holder.setText(R.id.tv_title, mContext.getResources().getString(R.string.thousand_site_support));
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) ctsView.getLayoutParams();
        margin.leftMargin = PixelUtils.dp2px(mContext, 16);
        margin.topMargin = PixelUtils.dp2px(mContext, 12);
        ctsView.setLayoutParams(margin);
        ViewGroup.MarginLayoutParams margin1 = (ViewGroup.MarginLayoutParams) ivSearch.getLayoutParams();
        margin1.rightMargin = PixelUtils.dp2px(mContext, 16);
        margin1.topMargin = PixelUtils.dp2px(mContext, 14);
        ivSearch.setLayoutParams(margin1);
    }

    /**
     * Builds the tab strip once from the entity's title list; later binds leave the existing strip
     * untouched, so a changed title list is not picked up. The background follows whether the
     * stored NIGHT_MODE preference equals the string "NIGHT_MODE".
     */
    private void convert1000TabItem(BaseViewHolder helper, BaseMultiEntity baseEntity) {
        final List titles = (List) baseEntity.getData();
        if (slideTabView == null) {
            slideTabView = helper.getView(R.id.tab);
            slideTabView.initTab(titles);
            if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
                slideTabView.setBackground(R.color.colorViewBg);
            } else {
                slideTabView.setBackground(R.color.color_f8f5f5);
            }
            slideTabView.setOnTabSelectListener(new SlideTabView.onTabSelectListener() {
                @Override
                public void onTabSelected(int position) {
                    // A tab in the upper half scrolls the strip to its last child, and any other
                    // tab scrolls it to the first. With 6 titles, tabs 3 to 5 go to child 5 and
                    // tabs 0 to 2 go to child 0. With 7 titles the split falls after tab 2. The
                    // host must be a MoreSitesActivity, because mContext is cast to it to switch
                    // the shown site group.
                    if (position >= titles.size() / 2){
                        slideTabView.scrollToChild(titles.size() - 1);
                    } else if (position <= titles.size() / 2 - 1) {
                        slideTabView.scrollToChild(0);
                    }
                    ((MoreSitesActivity)mContext).changeSite1000(position, true);
                }
            });
        }
    }

    /**
     * Binds one site entry of the grouped list. Its index letter is the first character of the
     * pinyin, or of the name when the pinyin is empty, so the name must be non-empty in that case.
     * The same rule gives the letter of the row above.
     */
    private void convert1000Item(BaseViewHolder helper, BaseMultiEntity baseEntity) {
        if (baseEntity instanceof MoreSiteEntity.SitesBean) {
            helper.addOnClickListener(R.id.tv_sites_name);
            MoreSiteEntity.SitesBean data = (MoreSiteEntity.SitesBean) baseEntity;
            GradientTextSkinView view = helper.getView(R.id.tv_sites_name);
            String pinyin = data.getPinyin();
            String name = data.getName();
            String firstChar = "";
            if (TextUtils.isEmpty(pinyin)) {
                firstChar = String.valueOf(name.charAt(0));
            } else {
                firstChar = String.valueOf(pinyin.charAt(0));
            }
            String beforeFirstChar = "";
            // The row above decides whether a letter header shows. After the tab row, the previous
            // letter is "-"; after another entry, it is that entry's letter; after any other row,
            // it stays empty. The entry is expected to have at least one row above it, since
            // position minus one is read.
            if (mData.get(helper.getAdapterPosition() - 1).getItemType() == TYPE_TAB_ITEM) {
                beforeFirstChar = "-";
            } else if (mData.get(helper.getAdapterPosition() - 1).getItemType() == TYPE_1000PLUS_ITEM) {
                BaseMultiEntity after = mData.get(helper.getAdapterPosition() - 1);
                if (after instanceof MoreSiteEntity.SitesBean) {
                    String afterPinyin = ((MoreSiteEntity.SitesBean)after).getPinyin();
                    String afterName = ((MoreSiteEntity.SitesBean)after).getName();
                    if (TextUtils.isEmpty(afterPinyin)) {
                        beforeFirstChar = String.valueOf(afterName.charAt(0));
                    } else {
                        beforeFirstChar = String.valueOf(afterPinyin.charAt(0));
                    }
                }
            }

            if (StringUtil.isDigital(firstChar)) {//是否是数字
                firstChar = "#";
            }
            // Digits on either side collapse to "#", so consecutive digit-led names share one "#"
            // header.
            if (StringUtil.isDigital(beforeFirstChar)) {
                beforeFirstChar = "#";
            }
            // Example: with "amazon" above and "bing" here, "b" differs from "a", so header "B"
            // shows; with "baidu" above and "bilibili" here, the letters match and the header is
            // hidden. INVISIBLE keeps the header's space, unlike GONE.
            helper.getView(R.id.tv_site_tag).setVisibility((type.equalsIgnoreCase("all") && (firstChar.compareToIgnoreCase(beforeFirstChar) != 0)) ? View.VISIBLE : View.INVISIBLE);
            helper.setText(R.id.tv_site_tag,String.valueOf(firstChar.toUpperCase()));

            // An entry with nested sites shows them as a flow of tags instead of its own name;
            // these two visibilities are always opposite.
            view.setVisibility(data.getSites() == null ? View.VISIBLE : View.GONE);
            view.setText(data.getName());

            helper.getView(R.id.tag_site).setVisibility(data.getSites() == null ? View.GONE : View.VISIBLE);
            if (data.getSites() != null) {
                TagFlowLayout tagFlowLayout = helper.getView(R.id.tag_site);
                // Each tag inflates layout_1000_tag_item showing a nested site's name; tapping tag
                // p reports data.getSites().get(p).
                TagAdapter<MoreSiteEntity.SitesBean> tagAdapter = new TagAdapter<MoreSiteEntity.SitesBean>(data.getSites()) {
                    @Override
                    public View getView(FlowLayout parent, int position, MoreSiteEntity.SitesBean bean) {
                        View itemTag = LayoutInflater.from(mContext).inflate(R.layout.layout_1000_tag_item, tagFlowLayout, false);
                        GradientTextSkinView tvTag = itemTag.findViewById(R.id.tv_sites_name);
                        tvTag.setText(bean.getName());
                        return itemTag;
                    }
                };
                tagFlowLayout.setAdapter(tagAdapter);
                tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public void onTagClick(View view, int position, FlowLayout parent) {
                        MoreSiteEntity.SitesBean site = (MoreSiteEntity.SitesBean) data.getSites().get(position);
                        if (onSiteItemClickListener != null) {
                            onSiteItemClickListener.onHomeItemClick(site);
                        }
                    }
                });
                tagAdapter.setData(data.getSites());
            }

            ImageView ivQuestion = helper.getView(R.id.iv_question);
            // Type 2 shows hot and question, 3 shows new, and 4 shows all three. Types 2 and 3
            // hide the other icons, so a recycled holder does not keep icons from an earlier
            // row.
            if (data.getType() == 2) {
                helper.getView(R.id.iv_hot).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_new).setVisibility(View.GONE);
                helper.getView(R.id.iv_question).setVisibility(View.VISIBLE);
            } else if (data.getType() == 3) {
                helper.getView(R.id.iv_hot).setVisibility(View.GONE);
                helper.getView(R.id.iv_new).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_question).setVisibility(View.GONE);
            } else if (data.getType() == 4) {
                helper.getView(R.id.iv_hot).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_new).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_question).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.iv_hot).setVisibility(View.GONE);
                helper.getView(R.id.iv_new).setVisibility(View.GONE);
                helper.getView(R.id.iv_question).setVisibility(View.GONE);
            }

            // The question icon reports the whole entry, not a nested site.
            ivQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSiteItemClickListener != null) {
                        onSiteItemClickListener.onHomeItemClick(data);
                    }
                }
            });
        }
    }


    /**
     * Clears and refills mRecords in place, keeping the reference the history adapter holds.
     */
    private void addDatas(List<RecordBean> records) {
        mRecords.clear();
        mRecords.addAll(records);
    }

    /**
     * Does nothing until the history row has been bound once, because the child adapter is created
     * there; the outer notifyDataSetChanged rebinds every row as well.
     */
    public void notifyRecordHistory(List<RecordBean> records) {
        if (mSiteHistoryAdapter != null) {
            addDatas(records);
            mSiteHistoryAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        }
    }

    public void setOnSiteItemClickListener(HomeAdapter.OnAdapterItemClickListener listener) {
        this.onSiteItemClickListener = listener;
    }

    /**
     * Marks and scrolls to the given tab; ignored before the tab row has been bound.
     */
    public void setTab(int currIndex) {
        if (slideTabView != null) {
            slideTabView.setCurrIndex(currIndex);
            slideTabView.scrollToChild(currIndex);
        }
    }

    /**
     * Only "all", in any case, shows letter headers; this setter does not notify, so rows change
     * only on their next bind.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
