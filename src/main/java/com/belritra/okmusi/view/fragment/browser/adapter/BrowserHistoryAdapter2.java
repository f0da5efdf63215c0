/*
 * Draws the same day-grouped history list as BrowserHistoryAdapter, but over BaseMultiEntity
 * items, with BrowserItems2 headers and BrowserItem children. The view type is read straight from
 * each entity's getItemType. Headers get no click listener here, so any expanding or collapsing is
 * driven from outside this class. The adapter only draws the up or down arrow from isExpand. Child
 * rows report taps on their delete view only.
 */
package com.belritra.okmusi.view.fragment.browser.adapter;

import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.BrowserItems2;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.DateTimeUtils;

import java.util.List;

public class BrowserHistoryAdapter2 extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    public static final int ITEM_FIRST_LEVE = 1;
    public static final int ITEM_SECOND_LEVE = 2;
    public static final int ITEM_EMPTY = 3;

    private Context mContext;


    public BrowserHistoryAdapter2(Context context, List<BaseMultiEntity> data) {
        super(data);
        this.mContext = context;

        addItemType(ITEM_FIRST_LEVE, R.layout.browser_title_item);
        addItemType(ITEM_SECOND_LEVE, R.layout.history_item);
        addItemType(ITEM_EMPTY, R.layout.include_empty);
    }

    /**
     * Reads the type from mData, the list held by the base adapter, so each entity's getItemType
     * must return one of the three codes registered in the constructor.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }
    @Override
    protected void convert(final BaseViewHolder helper, final BaseMultiEntity item) {
        switch (helper.getItemViewType()) {
            case ITEM_FIRST_LEVE:
                final BrowserItems2 browserItems = (BrowserItems2) item;

                CustomTextSkinView tv_expand = (CustomTextSkinView) helper.getView(R.id.tv_expand);
                // A result of 0 days shows "Today", 1 shows "Yesterday", and anything else shows
                // the header's title. The clock icon ends up visible in every branch.
                long resDay = DateTimeUtils.dayDiff(System.currentTimeMillis(), browserItems.getDate(), "yyyy-MM-dd hh:mm:ss");

                if (resDay == 0) {
                    tv_expand.setText("Today");
                    helper.getView(R.id.iv_time).setVisibility(View.VISIBLE);
                } else if (resDay == 1) {
                    tv_expand.setText("Yesterday");
                    helper.getView(R.id.iv_time).setVisibility(View.VISIBLE);
                } else {
                    tv_expand.setText(browserItems.getTitle());
                    helper.getView(R.id.iv_time).setVisibility(View.GONE);
                    helper.getView(R.id.iv_time).setVisibility(View.VISIBLE);
                }

                // The arrow reflects isExpand at bind time, so whoever toggles the flag must
                // rebind the header for the arrow to change.
                if (browserItems.isExpand()) {
                    tv_expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);

                } else if(!browserItems.isExpand()) {
                    tv_expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }
                break;
            case ITEM_SECOND_LEVE:

                final BrowserItem browserItem = (BrowserItem) item;

                // Only delete is registered, so taps elsewhere on a child row reach the owner only
                // through the base adapter's item-click listener.
                helper.addOnClickListener(R.id.delete);
                helper.setText(R.id.title, browserItem.getTitle());
                helper.setText(R.id.content, browserItem.getSourceUrl());

                break;
        }
    }
}
