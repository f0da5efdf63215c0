/*
 * Fluent tinting helper. The calls must run in order, since tint and the output methods use the
 * drawable that withDrawable loaded.
 */
package com.brimevia.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable resource: withContext(c).withColor(color).withDrawable(id).tint() and then
 * applyTo(imageView) or getResizeDrawable(w, h). The drawable is mutated first, so other users of
 * the same resource keep their colour.
 */
public class DrawableHelper {
    private final Context mContext;
    /**
     * Stays 0, a fully transparent tint, when withColor is skipped.
     */
    private int mColor;
    private Drawable mDrawable;

    private DrawableHelper(Context context) {
        mContext = context;
    }

    public static DrawableHelper withContext(Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withColor(int color) {
        mColor = color;
        return this;
    }

    public DrawableHelper withDrawable(int drawableRes) {
        mDrawable = ContextCompat.getDrawable(mContext, drawableRes);
        return this;
    }

    public DrawableHelper tint() {
        // mutate gives this drawable its own state; wrap lets DrawableCompat apply the tint on API
        // levels without native tinting.
        mDrawable = DrawableCompat.wrap(mDrawable.mutate());
        DrawableCompat.setTint(mDrawable, mColor);
        return this;
    }

    public void applyTo(ImageView imageView) {
        imageView.setImageDrawable(mDrawable);
    }

    /**
     * The drawable with its bounds set to width x height, as setCompoundDrawables needs.
     */
    public Drawable getResizeDrawable(int width, int height) {
        // Sets bounds on the held drawable itself and returns it, not a copy, so a later call
        // changes the same object.
        mDrawable.setBounds(0, 0, width, height);
        return mDrawable;
    }
}
