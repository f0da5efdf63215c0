/*
 * Binds each suggestion string to a text row, tinting the first occurrence of the current keyword
 * with the theme's colorPrimary attribute and leaving the other rows black.
 */
package com.belritra.okmusi.pop.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

public class PopAssociateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context mContext;
    private String keyWord;

    public PopAssociateAdapter(Context context, List<String> data) {
        super(R.layout.layout_associate_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        CustomTextSkinView tvAssociate = helper.getView(R.id.tv_key_word);
        // A null or empty keyword means no highlighting at all.
        if(TextUtils.isEmpty(keyWord)) {
            tvAssociate.setTextColor(mContext.getResources().getColor(android.R.color.black));
            tvAssociate.setText(item);
            return;
        }
        // The match is case-sensitive and only the first occurrence is tinted: keyword "lo" in
        // "hello lo" gives index 2, so characters 2 up to 4 are colored.
        int indexOf = item.indexOf(keyWord);
        if(indexOf != -1) {
            tvAssociate.setText(StringUtil.getColorSpannable(ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary), item, indexOf, indexOf + keyWord.length()));
        } else {
            tvAssociate.setTextColor(mContext.getResources().getColor(android.R.color.black));
            tvAssociate.setText(item);
        }
    }

    /**
     * Does not refresh the list, so rows already bound keep their old highlighting until the
     * adapter is notified.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
