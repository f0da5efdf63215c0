/*
 * Binds a mixed list of site-detail rows to a RecyclerView, choosing a layout per item type and
 * filling each row from a SiteDetailEntity. The date, type, link, title, example and detail-text
 * rows all share one layout, so each of their bind methods fills its own field and hides the other
 * five text views. Split-line rows set their top margin from the type of the row above them. The
 * trailing "more" row shows either a button or a progress bar, chosen by the searchMore flag.
 * Clicks on the link row go to the listener from setOnSiteItemClickListener.
 */
package com.belritra.okmusi.view.site.adapter;

import android.app.Activity;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.AutoSpliteTextSkinView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.SiteDetailEntity;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

public class SitesDetailAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    /**
     * Item type codes returned by BaseMultiEntity.getItemType(); each is mapped to a layout in the
     * constructor and to a bind method in convert.
     */
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_DETAIL_TYPE = 4;
    public static final int TYPE_UNDER_LINE = 5;
    public static final int TYPE_DETAIL_TITLE = 6;
    public static final int TYPE_EXAMPLE = 7;
    public static final int TYPE_DETAIL_ITEM = 8;
    public static final int TYPE_SPLIT_LINE = 9;
    public static final int TYPE_MORE = 10;

    /**
     * When true, the "more" row shows its progress bar instead of its button; set through
     * searchMore(boolean).
     */
    private boolean searchMore;
    /**
     * Null until setOnSiteItemClickListener is called; while it is null, taps on the underlined
     * site name do nothing.
     */
    private HomeAdapter.OnAdapterItemClickListener onSiteItemClickListener;

    public SitesDetailAdapter(Activity mActivity, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_TITLE, R.layout.layout_text_item);
        addItemType(TYPE_DATE, R.layout.layout_sites_detail_item);
        addItemType(TYPE_DETAIL_TYPE, R.layout.layout_sites_detail_item);
        addItemType(TYPE_UNDER_LINE, R.layout.layout_sites_detail_item);
        addItemType(TYPE_DETAIL_TITLE, R.layout.layout_sites_detail_item);
        addItemType(TYPE_EXAMPLE, R.layout.layout_sites_detail_item);
        addItemType(TYPE_DETAIL_ITEM, R.layout.layout_sites_detail_item);
        addItemType(TYPE_SPLIT_LINE, R.layout.include_dash_line);
        addItemType(TYPE_MORE, R.layout.include_search_more);
        // Stores the activity in the inherited mContext, which the bind methods below use to read
        // colors and dimensions.
        this.mContext = mActivity;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Dispatches on the view type of the holder, not of the item; TYPE_TITLE has no case here.
        switch (helper.getItemViewType()) {
            case TYPE_DATE:
                convertDate(helper, item);
                break;
            case TYPE_DETAIL_TYPE:
                convertType(helper, item);
                break;
            case TYPE_UNDER_LINE:
                convertUnderLine(helper, item);
                break;
            case TYPE_DETAIL_TITLE:
                convertDetailTitle(helper, item);
                break;
            case TYPE_EXAMPLE:
                convertExample(helper, item);
                break;
            case TYPE_DETAIL_ITEM:
                convertDetailItem(helper, item);
                break;
            case TYPE_SPLIT_LINE:
                convertSplitLineItem(helper);
                break;
            case TYPE_MORE:
                convertMoreItem(helper, item);
                break;
        }
    }

    /**
     * Redraws every row so that convertMoreItem picks up the new flag value.
     */
    public void searchMore(boolean searchMore) {
        this.searchMore = searchMore;
        this.notifyDataSetChanged();
    }

    private void convertDate(BaseViewHolder helper, BaseMultiEntity item) {
        // Items that are not SiteDetailEntity are left unbound.
        if (item instanceof SiteDetailEntity) {
            final SiteDetailEntity entity = (SiteDetailEntity) item;
            helper.setText(R.id.tv_date, entity.getContent());
            helper.getView(R.id.tv_type).setVisibility(View.GONE);
            helper.getView(R.id.tv_site_name).setVisibility(View.GONE);
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_example).setVisibility(View.GONE);
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
        }
    }

    private void convertType(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SiteDetailEntity) {
            SiteDetailEntity entity = (SiteDetailEntity) item;
            helper.setText(R.id.tv_type, entity.getContent());
            helper.getView(R.id.tv_date).setVisibility(View.GONE);
            helper.getView(R.id.tv_site_name).setVisibility(View.GONE);
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_example).setVisibility(View.GONE);
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
        }
    }

    private void convertUnderLine(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SiteDetailEntity) {
            final SiteDetailEntity entity = (SiteDetailEntity) item;
            CustomTextSkinView tvSiteName = helper.getView(R.id.tv_site_name);
            final String content = entity.getContent();
            // The clickable span covers the whole string, from 0 to content.length(), so content
            // must not be null.
            tvSiteName.setText(StringUtil.getUnderLineSpannable(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in colorPrimary with an underline, replacing the default link
                    // color.
                    ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View view) {
                    if (onSiteItemClickListener != null){
                        // Passes the bound entity itself to the listener, so the receiver gets the
                        // row's data rather than a position.
                        onSiteItemClickListener.onHomeItemClick(entity);
                    }
                }
            }, content, 0, content.length()));
            // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan,
            // and onClick would never run.
            tvSiteName.setMovementMethod(LinkMovementMethod.getInstance());

            helper.getView(R.id.tv_type).setVisibility(View.GONE);
            helper.getView(R.id.tv_date).setVisibility(View.GONE);
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_example).setVisibility(View.GONE);
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
        }
    }

    private void convertDetailTitle(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SiteDetailEntity) {
            final SiteDetailEntity entity = (SiteDetailEntity) item;
            helper.setText(R.id.tv_title, entity.getContent());
            helper.getView(R.id.tv_type).setVisibility(View.GONE);
            helper.getView(R.id.tv_date).setVisibility(View.GONE);
            helper.getView(R.id.tv_site_name).setVisibility(View.GONE);
            helper.getView(R.id.tv_example).setVisibility(View.GONE);
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
        }
    }

    private void convertExample(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SiteDetailEntity) {
            // Shows the example view without changing its text, so the text comes from the layout.
            helper.setVisible(R.id.tv_example, true);
            helper.getView(R.id.tv_type).setVisibility(View.GONE);
            helper.getView(R.id.tv_date).setVisibility(View.GONE);
            helper.getView(R.id.tv_site_name).setVisibility(View.GONE);
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
        }
    }

    private void convertDetailItem(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SiteDetailEntity) {
            final SiteDetailEntity entity = (SiteDetailEntity) item;
            AutoSpliteTextSkinView view = helper.getView(R.id.tv_content);
            // The detail text goes through setMText on the custom view rather than through the
            // plain setText used in the other rows.
            view.setMText(entity.getContent());

            helper.getView(R.id.tv_type).setVisibility(View.GONE);
            helper.getView(R.id.tv_date).setVisibility(View.GONE);
            helper.getView(R.id.tv_site_name).setVisibility(View.GONE);
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_example).setVisibility(View.GONE);
        }
    }

    // The top margin of the split line depends on the type of the item above it
    private void convertSplitLineItem(BaseViewHolder helper) {
        // getAdapterPosition() is negative (RecyclerView.NO_POSITION) while the holder is not
        // attached to a position; in that case the method returns with the margin untouched.
        int position = helper.getAdapterPosition();
        int splitPosition;
        if (position >= 0) {
            splitPosition = position - 1;
        } else {
            return;
        }
        // A split line at position 0 has no row above it, so its margin is left as it is.
        if (splitPosition < 0) {
            return;
        }
        // Example: a split line at position 5 reads item 4; if that item is TYPE_DETAIL_TITLE the
        // top margin becomes dp24, if it is TYPE_DETAIL_ITEM it becomes dp8, and for any other
        // type the margin keeps its current value.
        int itemType = getData().get(splitPosition).getItemType();
        View line = helper.getView(R.id.line);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
        if (itemType == TYPE_DETAIL_TITLE) {
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp24);
        } else if (itemType == TYPE_DETAIL_ITEM) {
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp8);
        }
        line.setLayoutParams(params);
    }

    private void convertMoreItem(BaseViewHolder helper, BaseMultiEntity item) {
        // Registers ll_more with the base adapter's child-click handling, so taps reach the
        // adapter's item-child click listener.
        helper.addOnClickListener(R.id.ll_more);
        ((View) helper.getView(R.id.ll_more)).setVisibility(searchMore ? View.INVISIBLE : View.VISIBLE);
        ((View) helper.getView(R.id.progress_bar)).setVisibility(searchMore ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Walks mData in order and returns the index of the first entry with the given type, or -1 if
     * no entry has that type.
     */
    public int getIndex(int typeType) {
        for (BaseMultiEntity detailEntity : mData) {
            if (detailEntity.getItemType() == typeType) {
                return mData.indexOf(detailEntity);
            }
        }
        return -1;
    }

    public void setOnSiteItemClickListener(HomeAdapter.OnAdapterItemClickListener itemClickListener) {
        this.onSiteItemClickListener = itemClickListener;
    }
}
