/*
 * Caps the list's width by rewriting the width measure spec before RecyclerView measures; the
 * height spec passes through unchanged.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose width can be capped with setMaxWidth (pixels; 0 or less means no cap), so a
 * list in a popup is no wider than its anchor.
 */
public class CustomRecyclerView extends RecyclerView {
    /**
     * The maximum width in pixels. Zero, the default, or any negative value leaves measuring
     * unchanged.
     */
    private int mMaxWidth;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mMaxWidth > 0) {
            int size = MeasureSpec.getSize(widthSpec);
            int mode = MeasureSpec.getMode(widthSpec);
            // An UNSPECIFIED spec, or a bound larger than the cap, is replaced by the cap. EXACTLY
            // stays exact at the cap, while AT_MOST and UNSPECIFIED become AT_MOST. For example, a
            // cap of 600 turns AT_MOST 1080 into AT_MOST 600, while EXACTLY 400 passes through as
            // it is.
            if (mode == MeasureSpec.UNSPECIFIED || size > mMaxWidth) {
                widthSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
