/*
 * Shows browsing history as a two-level expandable list, where header rows group entries by day
 * and child rows stand for one visited page each. Each MultiItemEntity's item type picks one of
 * the three layouts registered in the constructor. Headers are cast to BrowserItems and children
 * to BrowserItem, so the list must hold those classes under those types. Tapping a header expands
 * or collapses its children in place through the base adapter. Clicks on a child's row body or
 * delete view go to the owner's child-click listener.
 */
package com.belritra.okmusi.view.fragment.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.BrowserItems;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brimevia.lib.utils.DateTimeUtils;

import java.util.List;

public class BrowserHistoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * These item-type codes must match what getItemType returns on the entities in the list,
     * because the base adapter picks the layout from that value.
     */
    public static final int ITEM_FIRST_LEVE = 1;
    public static final int ITEM_SECOND_LEVE = 2;
    public static final int ITEM_EMPTY = 3;

    private Context mContext;


    public BrowserHistoryAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.mContext = context;

        addItemType(ITEM_FIRST_LEVE, R.layout.browser_title_item);
        addItemType(ITEM_SECOND_LEVE, R.layout.history_item);
        // Type 3 has no case in convert, so its include_empty layout is shown as inflated, with
        // nothing bound.
        addItemType(ITEM_EMPTY, R.layout.include_empty);
    }


    @Override
    protected void convert(final BaseViewHolder helper, final MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case ITEM_FIRST_LEVE:
                final BrowserItems browserItems = (BrowserItems) item;

                TextView tv_expand = (TextView) helper.getView(R.id.tv_expand);
                // The day count between now and the header's date comes from DateTimeUtils.dayDiff
                // with this pattern. A result of 0 shows "Today", 1 shows "Yesterday", and any
                // other value shows the header's own title.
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

                // The listener is set again on every bind and reads the position only at click
                // time, because a header's position shifts as groups above it expand or collapse.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = helper.getAdapterPosition();
                        if (browserItems.isExpanded()) {
                            // expand and collapse come from the base adapter and add or remove
                            // this header's sub items after pos. The arrow is then picked from
                            // isExpanded on the next bind.
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                // An open group gets the up arrow and a closed one the down arrow.
                if (browserItems.isExpanded()) {
                    tv_expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);

                } else if(!browserItems.isExpanded()) {
                    tv_expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                }

                break;
            case ITEM_SECOND_LEVE:

                final BrowserItem browserItem = (BrowserItem) item;
                // Both ids reach the child-click listener, so the owner tells opening a page from
                // deleting it by the clicked view's id.
                helper.addOnClickListener(R.id.ll_book_remark);
                helper.addOnClickListener(R.id.delete);
                helper.setText(R.id.title, browserItem.getTitle());
                helper.setText(R.id.content, browserItem.getSourceUrl());

                break;
        }
    }
}
