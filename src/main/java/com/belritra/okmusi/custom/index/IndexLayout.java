/*
 * Creates its own IndexBar and keeps the bar's height at a share of this layout's height,
 * recomputed on every measure pass. It listens to the bar's letter-touch callback, stores the
 * letter and redraws. dispatchDraw then paints the circle and the letter on top of all children,
 * and the null sent on lift hides them again. The styling setters only forward to the bar or
 * change one of the two paints.
 */
package com.belritra.okmusi.custom.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Overlay holding an IndexBar at the right edge, vertically centred and as tall as the given
 * share of this layout. While the bar is touched, the touched letter is shown large in a circle
 * in the middle. Touches elsewhere pass through to the views below.
 */
public class IndexLayout extends FrameLayout {
    private final IndexBar mIndexBar;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHeightRatio = 1f;
    private float mCircleRadius;
    private String mTouchLetter;

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // The defaults are a 40 dp circle, 36 dp text, a translucent black circle and a white
        // letter. The bar below is 25 dp wide.
        mCircleRadius = 40 * density;
        mCirclePaint.setColor(0x99000000);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(36 * density);
        mIndexBar = new IndexBar(context);
        // The bar's MATCH_PARENT height is replaced by the ratio-based height in the first
        // onMeasure that sees a non-zero height.
        addView(mIndexBar, new LayoutParams((int) (25 * density), LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        mIndexBar.setTouchListener(new IndexBar.TouchListener() {
            @Override
            public void onTouchLetter(String letter) {
                mTouchLetter = letter;
                invalidate();
            }
        });
    }

    public IndexBar getIndexBar() {
        return mIndexBar;
    }

    /**
     * Share of this layout's height given to the bar, 0 to 1.
     */
    public void setIndexBarHeightRatio(float ratio) {
        // The ratio is applied only in the next onMeasure, which is why this calls requestLayout
        // rather than invalidate.
        mHeightRatio = ratio;
        requestLayout();
    }

    public void setIndexBarWidth(int width) {
        LayoutParams lp = (LayoutParams) mIndexBar.getLayoutParams();
        lp.width = width;
        // Passing the params back through setLayoutParams makes the bar request a new layout, so
        // the new width takes effect.
        mIndexBar.setLayoutParams(lp);
    }

    public void setIndexBarTextColor(int color, int selectedColor) {
        mIndexBar.setTextColor(color, selectedColor);
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    /**
     * Radius in pixels.
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
        invalidate();
    }

    public void setCircleTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /**
     * Size in pixels of the letter in the circle.
     */
    public void setCirCleTextSize(float size) {
        mTextPaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) mIndexBar.getLayoutParams();
        // Example: a height of 800 with ratio 0.6 gives a 480 px bar. The spec's size is used
        // whatever its mode, and a size of 0 leaves the previous height in place.
        int barHeight = (int) (height * mHeightRatio);
        if (height > 0 && lp.height != barHeight) {
            lp.height = barHeight;
        }
        // The bar's height is set before super.onMeasure, so FrameLayout measures the bar with the
        // new value in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the circle covers them, including the bar.
        super.dispatchDraw(canvas);
        if (mTouchLetter != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Offsetting cy by the mean of ascent and descent puts the letter's visual middle on
            // the circle's centre.
            canvas.drawText(mTouchLetter, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
