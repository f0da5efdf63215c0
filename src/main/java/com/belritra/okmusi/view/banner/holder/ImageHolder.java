/*
 * Holds a banner page whose root view is itself the ImageView; passing any other view type makes
 * the constructor's cast throw.
 */
package com.belritra.okmusi.view.banner.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义图片加载
 */
public class ImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public ImageHolder(View view) {
        super(view);
        this.imageView = (ImageView) view;
    }
}
