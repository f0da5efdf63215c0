/*
 * Holds a row inflated from a layout that contains iv_icon and tv_tip. Both are looked up once, so
 * binding code can set the icon and the tip text directly.
 */
package com.belritra.okmusi.view.banner.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

public class SevenDayPrivilegeHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public CustomTextSkinView textView;

    public SevenDayPrivilegeHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.iv_icon);
        textView = (CustomTextSkinView) view.findViewById(R.id.tv_tip);
    }
}
