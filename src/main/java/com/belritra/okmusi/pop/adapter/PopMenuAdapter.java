/*
 * Binds menu items to rows with a title and an optional icon, and lets callers set one color that
 * is applied to every title.
 */
package com.belritra.okmusi.pop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PopMenuAdapter extends BaseQuickAdapter<PopMenuItem, BaseViewHolder> {

    private Context mContext;
    /**
     * Zero means no color has been set, so titles keep the layout's own color.
     */
    private int mTitleColor;

    public PopMenuAdapter(Context context, List<PopMenuItem> data) {
        super(R.layout.item_pop_menu, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PopMenuItem item) {
        CustomTextSkinView mTvTitle = helper.getView(R.id.item_title);
        ImageView mIvImg = helper.getView(R.id.menu_icon);
        mTvTitle.setText(item.getTitle());
        // An icon value of 0 means no icon. Views are reused, so the icon is made visible
        // again here when the row has one.
        if(item.getIcon() != 0) {
            mIvImg.setImageResource(item.getIcon());
            mIvImg.setVisibility(View.VISIBLE);
        } else {
            mIvImg.setVisibility(View.GONE);
        }
        if(mTitleColor != 0) {
            mTvTitle.setTextColor(mTitleColor);
        }
    }

    /**
     * Stores the color and rebinds every row so titles already on screen take it at once.
     */
    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
        notifyDataSetChanged();
    }
}
