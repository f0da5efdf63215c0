/*
 * Shows each history record as a row holding its keyword and the favicon of its URL. The icon is
 * loaded with Picasso, and ic_default_site is passed as the fallback image.
 */
package com.belritra.okmusi.view.site.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

public class SitesHistoryAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {

    private Context mContext;

    public SitesHistoryAdapter(Context context, List<RecordBean> data) {
        super(R.layout.site_history, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {
        CustomTextSkinView tvSitesName = helper.getView(R.id.tv_sites_name);
        ImageView imgUrl = helper.getView(R.id.iv_sites);
        tvSitesName.setText(item.getKeyWord());

        // The favicon address is derived from the record's URL by StringUtil.getSiteFavIcon.
        String logo = StringUtil.getSiteFavIcon(item.getUrl());
        PicassoUtils.loadImage(mContext, logo, imgUrl, R.drawable.ic_default_site);
    }
}
