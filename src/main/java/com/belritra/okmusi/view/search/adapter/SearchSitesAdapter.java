/*
 * Binds each ContentBean to a row of the suggestion_site_item layout. The row shows the item's tip
 * on a rounded rectangle filled with a two-colour linear gradient. The colours come from the
 * item's comma-separated gradient string, or from a fixed pair when that string is empty.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchSitesAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {

    private Context mContext;

    public SearchSitesAdapter(Context context, @Nullable List<ContentBean> data) {
        super(R.layout.suggestion_site_item,data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBean item) {
        CustomTextSkinView tvTip = helper.getView(R.id.tv_tip);
        // A new drawable is built on every bind, so recycled rows never share or keep another
        // item's background.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // RIGHT_LEFT places the first colour of the array at the right edge and the second at the
        // left.
        shape.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shape.setCornerRadius(10f);

        setGradientColor(item, shape);
        tvTip.setBackgroundDrawable(shape);
        tvTip.setText(item.getTip());
    }

    /**
     * The gradient value must hold at least two colour strings that Color.parseColor accepts,
     * separated by commas. For example, "#112233,#445566" yields colours[0]=#112233 and
     * colours[1]=#445566. Fewer than two parts throws ArrayIndexOutOfBoundsException, and a bad
     * colour string throws IllegalArgumentException.
     */
    private void setGradientColor(ContentBean item, GradientDrawable shape) {
        int[] mGradientColors = new int[2] ;
        if(!TextUtils.isEmpty(item.getGradient())){
            String[] split = item.getGradient().split(",");

            mGradientColors[0] = Color.parseColor(split[0]);
            mGradientColors[1] = Color.parseColor(split[1]);
        }else{
            // A null or empty gradient value falls back to this fixed pair of colours.
            mGradientColors[0] =Color.parseColor("#E2EBF0");
            mGradientColors[1] = Color.parseColor("#BDD2DE");
        }
        shape.setColors(mGradientColors);
    }

}
