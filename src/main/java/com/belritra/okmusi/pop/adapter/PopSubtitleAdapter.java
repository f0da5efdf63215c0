/*
 * Binds each subtitle entry from the download data to a row of the item_pop_subtitle layout. The
 * row's title shows only the entry's display name from getShowname, and nothing else of the entry
 * is shown.
 */
package com.belritra.okmusi.pop.adapter;

import android.content.Context;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PopSubtitleAdapter extends BaseQuickAdapter<OriginDownloadData.DataBean.SubtitlesBean, BaseViewHolder> {

    private Context mContext;

    public PopSubtitleAdapter(Context context, List<OriginDownloadData.DataBean.SubtitlesBean> data) {
        super(R.layout.item_pop_subtitle, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OriginDownloadData.DataBean.SubtitlesBean item) {
        CustomTextSkinView mTvTitle = helper.getView(R.id.item_title);
        mTvTitle.setText(item.getShowname());
    }
}
