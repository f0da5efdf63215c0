/*
 * Holds a row whose root view is itself a CustomTextSkinView, exposed as textView; passing another
 * view type makes the cast throw.
 */
package com.belritra.okmusi.view.banner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.custom.text.CustomTextSkinView;

public class SearchWordHolder extends RecyclerView.ViewHolder {

    public CustomTextSkinView textView;

    public SearchWordHolder(View view) {
        super(view);
        this.textView = (CustomTextSkinView) view;
    }
}
