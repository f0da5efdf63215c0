/*
 * Fills each privilege row of layout_privilege_item with two tip texts and their colours, all
 * taken directly from the PrivilegeEntity.
 */
package com.belritra.okmusi.view.user.adapter;

import android.content.Context;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.PrivilegeEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MePrivilegeAdapter extends BaseQuickAdapter<PrivilegeEntity, BaseViewHolder> {

    private Context mContext;

    public MePrivilegeAdapter(Context context, List<PrivilegeEntity> data) {
        super(R.layout.layout_privilege_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PrivilegeEntity item) {
        helper.setText(R.id.tv_item, item.getFirstTip());
        helper.setText(R.id.tv_second_item, item.getSecondTip());
        // The colours are passed to setTextColor as colour ints rather than resource ids, so the
        // entity must already hold final ARGB values.
        helper.setTextColor(R.id.tv_item, item.getFirstColor());
        helper.setTextColor(R.id.tv_second_item, item.getSecondColor());
    }

}
