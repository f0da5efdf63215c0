/*
 * Lists search sites from MoreSiteEntity.SitesBean items, writing only each site's name into
 * tv_search_site_name of a row layout the caller supplies.
 */
package com.belritra.okmusi.dialog.adapter;

import android.content.Context;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.MoreSiteEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SearchSiteAdapter extends BaseQuickAdapter<MoreSiteEntity.SitesBean, BaseViewHolder> {
    private Context mContext;

    public SearchSiteAdapter(int layoutResId, Context context) {
        // Starts with no data; items must be supplied later through the adapter's data methods.
        super(layoutResId);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreSiteEntity.SitesBean item) {
        helper.setText(R.id.tv_search_site_name, item.getName());
    }
}
