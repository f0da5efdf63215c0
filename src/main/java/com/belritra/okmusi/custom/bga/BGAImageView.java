/*
 * Overrides setImageDrawable to call the Delegate after the new drawable is in place, so the
 * delegate already sees it through getDrawable. A null drawable is passed on as well. Only one
 * delegate is kept, and setting another replaces it.
 */
package com.belritra.okmusi.custom.bga;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that tells its Delegate each time its drawable is replaced (resource, bitmap or
 * drawable alike, as all end in setImageDrawable), so a photo attacher can refit the new image.
 */
public class BGAImageView extends AppCompatImageView {
    private Delegate mDelegate;

    public interface Delegate {
        void onDrawableChanged(Drawable drawable);
    }

    public BGAImageView(Context context) {
        super(context);
    }

    public BGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null during inflation, when the super constructor sets android:src.
        if (mDelegate != null) {
            mDelegate.onDrawableChanged(drawable);
        }
    }
}
