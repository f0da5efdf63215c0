/*
 * Builds the search start page from a mixed list: a history row that shows recent keywords as
 * tags, suggestion rows that show either keyword tags or a two-column grid of sites, and a contact
 * row with an underlined help link. Taps on history tags are passed to the onItemDataListener
 * given at construction as the keyword string. Taps on keyword tags and sites are passed to it as
 * the ContentBean. The history tag adapter and the sites grid adapter are each created on their
 * first bind and kept in fields, so later history changes go through notifyRecordHistory and later
 * site data through setNewData. The showMore flag, set with setShowMore, hides the rl_search_bg
 * view of site rows.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.decoration.GridSpacingItemDecoration;
import com.belritra.okmusi.custom.flow.FlowLayout;
import com.belritra.okmusi.custom.flow.TagAdapter;
import com.belritra.okmusi.custom.flow.TagFlowLayout;
import com.belritra.okmusi.custom.manager.CustomGridLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.search.ContentBean;
import com.belritra.okmusi.entity.search.TipsBean;
import com.belritra.okmusi.router.IntentHelper;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchNewAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    public static final int TYPE_SEARCH_HISTORY = 1;                 // 搜索历史
    public static final int TYPE_SEARCH_SUGGESTION_KEYWORD = 2;      // 推荐关键词
    public static final int TYPE_SEARCH_SUGGESTION_SITE = 3;         // 推荐网站
    public static final int TYPE_SEARCH_CONTACT_US = 4;         // 点击contact us


    private SearchSuggestionAdapter.onItemDataListener listener;

    /**
     * The history flow layout and its adapter come from the first bind of the history row.
     * notifyRecordHistory does anything only once mRecordsAdapter exists.
     */
    private TagFlowLayout tagFlowLayout;
    private TagAdapter mRecordsAdapter;
    /**
     * The shared list behind the history tags. addDatas refills it in place, so the tag adapter
     * and the tag click handler always read the same contents.
     */
    private List<RecordBean> mRecords;
    private SearchSitesAdapter homeSitesAdapter;
    private CustomGridLayoutManager homeSitesLayoutManager;
    private SearchSuggestionAdapter mSearchSuggestionAdapter;
    private boolean showMore;

    private Context mContext;


    /**
     * Keyword and site suggestions share one layout and differ only in which child view is shown.
     */
    public SearchNewAdapter(Context context, List<BaseMultiEntity> data, SearchSuggestionAdapter.onItemDataListener listener) {
        super(data);

        addItemType(TYPE_SEARCH_HISTORY, R.layout.layout_search_history_item);
        addItemType(TYPE_SEARCH_SUGGESTION_KEYWORD, R.layout.layout_search_item_list);
        addItemType(TYPE_SEARCH_SUGGESTION_SITE, R.layout.layout_search_item_list);
        addItemType(TYPE_SEARCH_CONTACT_US, R.layout.item_pop_subtitle);
        this.mContext = context;
        this.listener = listener;
    }



    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_SEARCH_HISTORY:
                convertSearchHistory(helper, item);
                break;
            case TYPE_SEARCH_SUGGESTION_KEYWORD:
                convertSearchSuggestion(helper, item);
                break;
            case TYPE_SEARCH_SUGGESTION_SITE:
                convertSearchSuggestion(helper, item);
                break;
            case TYPE_SEARCH_CONTACT_US:
                convertContactItem(helper);
                break;
        }
    }

    private void convertSearchHistory(BaseViewHolder helper, BaseMultiEntity item) {
        helper.addOnClickListener(R.id.iv_delete_all);
        List<RecordBean> records = (List<RecordBean>) item.getData();
        // The item's records are copied into mRecords only on the first bind; later binds ignore
        // the item's data and rely on notifyRecordHistory.
        if (mRecords == null) {
            mRecords = new ArrayList<>();
            addDatas(records);
        }
        // This setup happens once: the flow layout of the first bound holder keeps the adapter,
        // and later binds of the history row skip this block.
        if (tagFlowLayout == null) {
            tagFlowLayout = helper.getView(R.id.layout_search_history);
            mRecordsAdapter = new TagAdapter<RecordBean>(mRecords) {
                @Override
                public View getView(FlowLayout parent, int position, RecordBean recordBean) {
                    // Each tag view is inflated fresh from tv_history with the flow layout as
                    // parent but not attached, so it gets layout params suited to that parent.
                    TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_history, tagFlowLayout, false);
                    view.setText(recordBean.getKeyWord());
                    return view;
                }
            };
            tagFlowLayout.setAdapter(mRecordsAdapter);
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View view, int position, FlowLayout parent) {
                    // The position indexes mRecords, which matches the tag order because the tag
                    // adapter was built over the same list.
                    RecordBean recordBean = mRecords.get(position);
                    if (listener != null) {
                        listener.onItemData(recordBean.getKeyWord());
                    }
                }
            });
        }
    }

    private void addDatas(List<RecordBean> records) {
        // Clears and then copies, keeping the same list instance. The argument must not be
        // mRecords itself, because clearing first would leave it empty.
        mRecords.clear();
        mRecords.addAll(records);
    }

    private void convertSearchSuggestion(BaseViewHolder helper, BaseMultiEntity item) {
        // Items of these view types that are not TipsBean bind nothing.
        if (!(item instanceof TipsBean)) {
            return;
        }
        helper.addOnClickListener(R.id.rl_search_bg);
        final TipsBean tipsBean = (TipsBean) item;
        helper.setText(R.id.tv_title, tipsBean.getTitle());
        CustomTextSkinView titleView = helper.getView(R.id.tv_title);
        titleView.setFontName(mContext, mContext.getResources().getString(R.string.font_opensans_regular));
        // setTextSize with a plain number uses sp, so the title is 15sp.
        titleView.setTextSize(15);

        // The type "keyword" selects the tag layout; any other value takes the sites-grid branch.
        if (tipsBean.getType().equals("keyword")) {
            helper.getView(R.id.recycler_view).setVisibility(View.GONE);
            helper.getView(R.id.suggestion_content).setVisibility(View.VISIBLE);
            // This local flow layout hides the history field of the same name. A new TagAdapter is
            // set on every bind because it holds this TipsBean's content.
            TagFlowLayout tagFlowLayout = helper.getView(R.id.suggestion_content);
            tagFlowLayout.setAdapter(new TagAdapter<ContentBean>(tipsBean.getContent()) {
                @Override
                public View getView(FlowLayout parent, int position, ContentBean s) {
                    GradientTextSkinView tv = (GradientTextSkinView) LayoutInflater.from(mContext).inflate(R.layout.tv_history, tagFlowLayout, false);
                    tv.setGradientColor(mContext.getResources().getColor(R.color.color_f3f9ff));
                    tv.setText(s.getTip());
                    return tv;
                }
            });

            // 关键词的点击事件
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View view, int position, FlowLayout parent) {
                    // The position indexes this TipsBean's content list, the same list the tag
                    // adapter above was built from.
                    ContentBean recordBean = tipsBean.getContent().get(position);
                    if (listener != null) {
                        listener.onItemData(recordBean);
                    }
                }
            });
        } else {
            // Clicks on tv_show_more go to the outer adapter's child-click listener.
            helper.addOnClickListener(R.id.tv_show_more);
            helper.getView(R.id.recycler_view).setVisibility(View.VISIBLE);
            helper.getView(R.id.suggestion_content).setVisibility(View.GONE);
            RecyclerView recyclerView = helper.getView(R.id.recycler_view);
            if (!showMore) {
                helper.getView(R.id.rl_search_bg).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.rl_search_bg).setVisibility(View.GONE);
            }
            // The sites grid adapter is created on the first bind only; later binds hand it the
            // content list of the bound TipsBean.
            if (homeSitesAdapter == null) {
                homeSitesAdapter = new SearchSitesAdapter(mContext, tipsBean.getContent());
                // Two columns with 11dp spacing between items; the 19dp side margins below are
                // written into the RecyclerView's existing layout params.
                homeSitesLayoutManager = new CustomGridLayoutManager(mContext, 2);
                recyclerView.setLayoutManager(homeSitesLayoutManager);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtils.dp2px(mContext, 11), false));
                recyclerView.setLayoutManager(homeSitesLayoutManager);
                recyclerView.setAdapter(homeSitesAdapter);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                layoutParams.leftMargin = PixelUtils.dp2px(mContext, 19);
                layoutParams.rightMargin = PixelUtils.dp2px(mContext, 19);
                // 网页的点击事件
                homeSitesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Looks up the clicked site in the list the sites adapter currently holds.
                        ContentBean recordBean = (ContentBean) adapter.getItem(position);
                        if (listener != null) {
                            listener.onItemData(recordBean);
                        }
                    }
                });
            } else {
                // Replaces the grid's data with this item's content list; the library refreshes
                // the grid.
                homeSitesAdapter.setNewData(tipsBean.getContent());
            }
        }
    }

    private void convertContactItem(BaseViewHolder helper) {
        CustomTextSkinView contactItem = helper.getView(R.id.item_title);
        contactItem.setTextColor(mContext.getResources().getColor(R.color.color_585858));
        // The title is stretched to full width, given 30dp above and below, and centred, which
        // turns the subtitle layout into a centred footer.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contactItem.getLayoutParams();
        mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mlp.topMargin = PixelUtils.dp2px(mContext, 30);
        mlp.bottomMargin = PixelUtils.dp2px(mContext, 30);
        contactItem.setLayoutParams(mlp);
        contactItem.setGravity(Gravity.CENTER);
        setUnderLine(contactItem);
    }

    private void setUnderLine(CustomTextSkinView contactItem) {
        String needHelp = mContext.getResources().getString(R.string.need_help);
        // The span runs from needHelp.length() to label.length(), so the tab and the contact-us
        // text form the link. For example, a 10-character prompt and a 15-character link give a
        // 26-character label, spanned from 10 to 26.
        String label = needHelp + "\t" + mContext.getResources().getString(R.string.please_contact_us);
        CharSequence spannable = StringUtil.getUnderLineSpannable(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link colour and underline are set explicitly here, replacing the paint's
                // default link colour.
                ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(mContext, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        mContext.getResources().getString(R.string.me_help_center));
            }
        }, label, needHelp.length(), label.length());

        contactItem.setText(spannable);
        // The ClickableSpan receives taps only with LinkMovementMethod set.
        contactItem.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Does nothing before the history row has first been bound, because the tag adapter does not
     * exist yet. After that it refills the shared list and redraws both the tags and the outer
     * list.
     */
    public void notifyRecordHistory(List<RecordBean> records) {
        if (mRecordsAdapter != null) {
            addDatas(records);
            mRecordsAdapter.setData(mRecords);
            mRecordsAdapter.notifyDataChanged();
            notifyDataSetChanged();
        }
    }


    /**
     * Stores the flag and rebinds every row, so site rows show or hide rl_search_bg.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        notifyDataSetChanged();
    }
}
