/*
 * Binds each SearchResultEntity to a layout_batch_item row showing its title, cover thumbnail and
 * duration, and exposes the row's delete control as a child click through BaseQuickAdapter.
 */
package com.belritra.okmusi.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BatchItemAdapter extends BaseQuickAdapter<SearchResultEntity, BaseViewHolder> {
    private Context mContext;

    public BatchItemAdapter(Context context, List<SearchResultEntity> data) {
        super(R.layout.layout_batch_item, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultEntity item) {
        // Registering this child id lets the adapter's item-child-click listener receive taps on
        // the delete view.
        helper.addOnClickListener(R.id.delete);
        helper.setText(R.id.tv_title, item.getTitle());
        RoundedImageView mIvCover = helper.getView(R.id.iv_cover);
        PicassoUtils.loadImage(mContext, item.getThumbnail(), mIvCover, R.color.color_f1f1f1);
        // TextUtils.isEmpty treats null and empty alike, so a row with no duration hides the field
        // instead of leaving a blank gap.
        helper.getView(R.id.tv_duration).setVisibility(TextUtils.isEmpty(item.getDuration()) ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_duration, item.getDuration());
    }
}
