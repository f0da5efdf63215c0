/*
 * Shows each ContentBean's tip text in a suggestion-site row and registers the tip view for child
 * clicks, so taps reach the item-child click listener the owner sets on this adapter.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HotSiteItemAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {

    private Context mContext;

    public HotSiteItemAdapter(Context context, List<ContentBean> list) {
        super(R.layout.suggestion_site_item, list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBean itemBean) {
        if (itemBean instanceof ContentBean) {
            helper.addOnClickListener(R.id.tv_tip);
            helper.setText(R.id.tv_tip, itemBean.getTip());
        }
    }
}
