/*
 * Builds the search page as one mixed list with four row kinds: a banner, search history tags, a
 * suggestion list and a contact line, each mapped to a layout in the constructor. convert
 * dispatches on the view type to one bind method per kind. History and suggestion rows keep state
 * in adapter fields: a record list and tag adapter created on the first history bind, and one
 * nested suggestion adapter reused across binds. Taps on history tags, banner slides and
 * suggestions all go to the single onItemDataListener given at construction, and
 * notifyRecordHistory pushes later history changes in.
 */
package com.belritra.okmusi.view.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.flow.FlowLayout;
import com.belritra.okmusi.custom.flow.TagAdapter;
import com.belritra.okmusi.custom.flow.TagFlowLayout;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.SearchSuggestionEntity;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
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

public class SearchAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * View type ids registered with addItemType in the constructor; an entity's item type must
     * equal one of them to get a layout.
     */
    public static final int TYPE_SEARCH_BANNER = 1;
    public static final int TYPE_SEARCH_HISTORY = 2;
    public static final int TYPE_SEARCH_SUGGESTION = 3;
    public static final int TYPE_SEARCH_CONTACT_US = 4;


    private Context mContext;
    /**
     * Single list instance behind mRecordsAdapter; addDatas refills it in place so the tag adapter
     * keeps pointing at the same list.
     */
    private List<RecordBean> mRecords;
    private TagAdapter mRecordsAdapter;
    private SearchSuggestionAdapter.onItemDataListener listener;
    private TagFlowLayout tagFlowLayout;
    /**
     * Shared by every suggestion row bound; convertSearchSuggestion decides when to replace it.
     */
    private SearchSuggestionAdapter mSearchSuggestionAdapter;

    public SearchAdapter(Context context, List<BaseMultiEntity> data, SearchSuggestionAdapter.onItemDataListener listener) {
        super(data);
        addItemType(TYPE_SEARCH_BANNER, R.layout.layout_banner);
        addItemType(TYPE_SEARCH_HISTORY, R.layout.layout_search_history_item);
        addItemType(TYPE_SEARCH_SUGGESTION, R.layout.layout_search_suggestion_list);
        addItemType(TYPE_SEARCH_CONTACT_US, R.layout.item_pop_subtitle);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Any other view type binds nothing.
        switch (helper.getItemViewType()) {
            case TYPE_SEARCH_BANNER:
                convertBanner(helper, item);
                break;
            case TYPE_SEARCH_HISTORY:
                convertSearchHistory(helper, item);
                break;
            case TYPE_SEARCH_SUGGESTION:
                convertSearchSuggestion(helper, item);
                break;
            case TYPE_SEARCH_CONTACT_US:
                convertContactItem(helper);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the subtitle layout into a centred, full-width contact line with 30dp of space above
     * and below.
     */
    private void convertContactItem(BaseViewHolder helper) {
        CustomTextSkinView itemTitle = helper.getView(R.id.item_title);
        itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_585858));
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) itemTitle.getLayoutParams();
        mp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mp.topMargin = PixelUtils.dp2px(mContext, 30);
        mp.bottomMargin = PixelUtils.dp2px(mContext, 30);
        itemTitle.setLayoutParams(mp);
        itemTitle.setGravity(Gravity.CENTER);
        setUnderLine(itemTitle);
    }

    /**
     * The clickable underline starts right after need_help: if need_help is 10 characters long,
     * the span runs from index 10 (the tab) to the end of link_str, so only the contact text
     * reacts. A click opens the help center with a URL that the application builds from
     * me_help_url.
     */
    private void setUnderLine(CustomTextSkinView itemTitle) {
        String need_help = mContext.getResources().getString(R.string.need_help);
        String link_str = need_help + "\t" + mContext.getResources().getString(R.string.please_contact_us);

        itemTitle.setText(StringUtil.getUnderLineSpannable(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                String url = LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url);
                IntentHelper.toHelpCenter(mContext, url, mContext.getResources().getString(R.string.me_help_center));
            }
        }, link_str, need_help.length(), link_str.length()));
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        itemTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void convertSearchSuggestion(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SearchSuggestionEntity) {
            SearchSuggestionEntity searchSuggestionEntity = (SearchSuggestionEntity) item;
            CustomTextSkinView tvTitle = helper.getView(R.id.tv_title);
            tvTitle.setFontName(mContext, mContext.getResources().getString(R.string.font_opensans_regular));
            helper.setText(R.id.tv_title, searchSuggestionEntity.getTitle());
            helper.getView(R.id.tv_forward).setVisibility(View.GONE);
            RecyclerView recyclerView = helper.getView(R.id.recycler_view);

            // The nested adapter is rebuilt when the entity brings a new tips list object; otherwise
            // later binds only refresh it.
            if (mSearchSuggestionAdapter == null || mSearchSuggestionAdapter.getData() != searchSuggestionEntity.getTips()) {
                mSearchSuggestionAdapter = new SearchSuggestionAdapter(mContext, searchSuggestionEntity.getTips(), listener);
            }
            // The layout manager and divider are set only while this RecyclerView has no adapter,
            // so rebinding the row does not set them again. A stored "NIGHT_MODE" preference value
            // gives a black divider, and anything else gives a white one.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setLayoutManager(new CustomLinearLayoutManager(mContext));

                if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
                    UIUtil.setRecyclerViewDivider(recyclerView, 10f, 0f, 0f, 3, android.R.color.black, 1);
                } else {
                    UIUtil.setRecyclerViewDivider(recyclerView, 10f, 0f, 0f, 3, android.R.color.white, 1);
                }
            }
            // A view that already holds the current adapter is only told to refresh; otherwise the
            // adapter is attached.
            if (recyclerView.getAdapter() != mSearchSuggestionAdapter) {
                recyclerView.setAdapter(mSearchSuggestionAdapter);
            } else {
                mSearchSuggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The record list is copied from the item only on the first bind, so later changes must come
     * through notifyRecordHistory. The TagFlowLayout and its adapter are likewise taken from the
     * first holder bound and are not set up again.
     */
    private void convertSearchHistory(BaseViewHolder helper, BaseMultiEntity item) {
        helper.addOnClickListener(R.id.iv_delete_all);
        List<RecordBean> data = (List<RecordBean>) item.getData();
        if (mRecords == null) {
            mRecords = new ArrayList<>();
            addDatas(data);
        }
        if (tagFlowLayout == null) {
            tagFlowLayout = helper.getView(R.id.layout_search_history);
            mRecordsAdapter = new TagAdapter<RecordBean>(mRecords) {
                @Override
                public View getView(FlowLayout parent, int position, RecordBean o) {
                    // Each tag is a new tv_history view, inflated against the flow layout without
                    // being attached, showing the record's keyword.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_history, tagFlowLayout, false);
                    tv.setText(o.getKeyWord());
                    return tv;
                }
            };
            tagFlowLayout.setAdapter(mRecordsAdapter);
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View view, int position, FlowLayout parent) {
                    // The clicked position indexes mRecords, the same list the tags were built
                    // from, and that record's keyword goes to the listener.
                    RecordBean o = mRecords.get(position);
                    if (listener != null) {
                        listener.onItemData(o.getKeyWord());
                    }
                }
            });
        }
    }

    /**
     * Clears and refills in place rather than replacing the list, which keeps it shared with the
     * tag adapter.
     */
    private void addDatas(List<RecordBean> list) {
        mRecords.clear();
        mRecords.addAll(list);
    }

    /**
     * The first broadcast decides the banner kind: an image carousel over all broadcasts, or an ad
     * BannerView when BehaviorBean.isUnity accepts its click type. Either way the row ends with a
     * 20dp top margin.
     */
    private void convertBanner(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof BannerEntity) {
            helper.addOnClickListener(R.id.iv_close);
            final List<BroadcastEntity> list = ((BannerEntity) item).getBroadcasts();

            BroadcastEntity broadcastEntity = list.get(0);
            if (broadcastEntity != null) {
                if (!BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                    Banner banner = helper.getView(R.id.banner);
                    banner.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                    ImageAdapter adapter = new ImageAdapter(list);
                    adapter.adjust(true);
                    // A slide click sends the broadcast at that position to the listener. Slides
                    // change every 5000 ms, and the indicator dots are 5dp wide with 6dp spacing
                    // and an 8dp right margin.
                    banner.setAdapter(adapter)
                            .setIndicator(new CircleIndicator(mContext))
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(Object data, int position) {
                                    if (listener != null) {
                                        listener.onItemData(list.get(position));
                                    }

                                }
                            });

                    banner.setLoopTime(5000);
                    banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5f), PixelUtils.dp2px(mContext, 5f));
                    banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6f));
                    ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                    layoutParams1.rightMargin = PixelUtils.dp2px(mContext, 8f);
                    banner.getIndicator().getIndicatorView().setLayoutParams(layoutParams1);
                } else {
                    Log.d("SearchAdapter", "convertBanner: 执行到这里来了3");
                    final RelativeLayout bannerParent = helper.getView(R.id.rl_banner);


                    // The ad view is built only when its container is empty, so rebinding does not
                    // create and load another one. This path needs mContext to be an Activity, and
                    // it sizes the banner to the screen width by the dp75 dimension.
                    if (bannerParent.getChildCount() == 0) {
                        BannerView bannerView = new BannerView((Activity) mContext, "banner_search", new UnityBannerSize(PixelUtils.getScreenWidth((Activity) mContext), (int) mContext.getResources().getDimension(R.dimen.dp75)));
                        bannerView.load();
                        bannerView.setListener(new BannerView.IListener() {
                            // Once the ad loads, the container and close button appear, the row
                            // gets its 20dp top margin, and a show event is traced with "search"
                            // filling the name pattern.
                            @Override
                            public void onBannerLoaded(BannerView bannerView) {
                                bannerParent.setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                mp.topMargin = PixelUtils.dp2px(mContext, 20);
                                helper.itemView.setLayoutParams(mp);
                                DataTrace.formatDataTrace("ad_banner_%s_show", "search", null);

                            }

                            @Override
                            public void onBannerClick(BannerView bannerView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "search", null);
                            }

                            // On failure only the container is hidden; this path never shows the
                            // close button.
                            @Override
                            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                Log.d("SearchAdapter", "onBannerFailedToLoad: " + bannerErrorInfo.errorMessage);
                                Log.d("SearchAdapter", "onBannerFailedToLoad: " + bannerErrorInfo.errorCode);
                                bannerParent.setVisibility(View.GONE);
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
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            mp.topMargin = PixelUtils.dp2px(mContext, 20);
            helper.itemView.setLayoutParams(mp);
        }
    }

    /**
     * Does nothing until the history row has been bound once, because the tag adapter is created
     * there. After that it refreshes the tags and then the whole list.
     */
    public void notifyRecordHistory(List<RecordBean> records) {
        if (mRecordsAdapter != null) {
            addDatas(records);
            mRecordsAdapter.setData(mRecords);
            mRecordsAdapter.notifyDataChanged();
            notifyDataSetChanged();
        }
    }

}
