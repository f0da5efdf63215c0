/*
 * Binds each language entry to a list row, showing its name and marking the current choice with a
 * visible check icon and the primary text colour, while other rows get the plain text colour.
 * Entries flagged as the system entry take their highlight from their own system-selected flag.
 * Every other entry is highlighted only when its locale string equals the app language that
 * MultiLanguages returns for the stored context.
 */
package com.belritra.okmusi.view.user.adapter;

import android.content.Context;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.LanguageEntity;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LanguageAdapter extends BaseQuickAdapter<LanguageEntity, BaseViewHolder> {

    public LanguageAdapter(int layoutResId, List<LanguageEntity> data, Context context) {
        super(layoutResId, data);
        // mContext is inherited from the base adapter and is set here so that convert can read
        // colours and the current app language.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LanguageEntity item) {
        helper.setText(R.id.tv_local_name, item.getLanguageName());
        // Every branch sets both the icon and the colour, so a recycled row never keeps the
        // highlight of the entry it showed before.
        if (item.ismIsSystem()) {
            if (item.ismIsSystemSelect()) {
                helper.setVisible(R.id.iv_local_name, true);
                helper.setTextColor(R.id.tv_local_name, mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                helper.setVisible(R.id.iv_local_name, false);
                helper.setTextColor(R.id.tv_local_name, mContext.getResources().getColor(R.color.colorText));
            }
        } else {
            if (MultiLanguages.getAppLanguage(mContext).equals(item.getCountryLocale())) {
                helper.setVisible(R.id.iv_local_name, true);
                helper.setTextColor(R.id.tv_local_name, mContext.getResources().getColor(R.color.colorPrimary));
            } else {
                helper.setVisible(R.id.iv_local_name, false);
                helper.setTextColor(R.id.tv_local_name, mContext.getResources().getColor(R.color.colorText));
            }
        }
    }
}
