/*
 * Draws a white filled rounded rectangle with a paint shadow layer behind the children, inset by
 * extra padding so the blur stays inside the view's bounds. The sizes are fixed in dp and
 * converted once in the constructor. setShadowColor rebuilds the shadow layer on the shared paint,
 * and onDraw reads that paint on every frame.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout on a white rounded card that casts a soft shadow in the shadow color (grey until
 * setShadowColor). Padding on every side leaves room for the shadow, so children sit on the card.
 */
public class ShadowLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;
    private final float mShadowRadius;
    private final float mShadowDy;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 8 * density;
        mShadowRadius = 6 * density;
        mShadowDy = 2 * density;
        // The inset is blur radius plus downward offset, truncated to whole pixels: at density 1
        // that is 6 + 2 = 8 px. It is added on top of any padding from the layout attributes, and
        // a later setPadding call replaces it.
        int pad = (int) (mShadowRadius + mShadowDy);
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        // The shadow layer is drawn by the software pipeline only on older versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // FrameLayout skips onDraw by default, so without this the card would not be painted.
        setWillNotDraw(false);
        setShadowColor(0x33000000);
    }

    public void setShadowColor(int color) {
        mPaint.setShadowLayer(mShadowRadius, 0, mShadowDy, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card fills only the padded inner area, and the shadow spreads into the padding
        // around it.
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        // The card is painted in onDraw, which runs before the children are dispatched, so they
        // appear on top of it.
        super.onDraw(canvas);
    }
}
