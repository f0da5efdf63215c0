/*
 * Binds recommended products into rows of a layout chosen by the caller, loading each logo through
 * PicassoUtils with a placeholder colour and showing its display name. That layout must contain
 * iv_like_logo and tv_like_name.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.view.search.ProductRecommendEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ProductRecommendAdapter extends BaseQuickAdapter<ProductRecommendEntity, BaseViewHolder> {
    public ProductRecommendAdapter(int layoutResId, List<ProductRecommendEntity> data, Context mContext) {
        super(layoutResId, data);
        // mContext is the field inherited from BaseQuickAdapter; this class declares no field of
        // its own.
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductRecommendEntity item) {
        ImageView imageView = helper.getView(R.id.iv_like_logo);
        TextView textView = helper.getView(R.id.tv_like_name);

        PicassoUtils.loadImage(mContext, item.getLogo_url(), imageView, R.color.color_995c5c5c);
        textView.setText(item.getDisplay_name());
    }


}
