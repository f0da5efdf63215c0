/*
 * Binds each ContentBean in a nested suggestion list to a row showing its tag and tip. It
 * registers the tip view as a clickable child, so the owning adapter's child-click listener
 * receives taps on it.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchSuggestionItemAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {

    private Context mContext;

    public SearchSuggestionItemAdapter(Context context, @Nullable List<ContentBean> data) {
        super(R.layout.suggestion_item,data);
        mContext = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, ContentBean item) {
        if(item instanceof ContentBean){
            // This registration is what makes onItemChildClick fire with view id tv_tip in
            // SearchSuggestionAdapter.
            helper.addOnClickListener(R.id.tv_tip);
            helper.setText(R.id.tv_tag,item.getTag());
            helper.setText(R.id.tv_tip,item.getTip());
        }

    }

}
