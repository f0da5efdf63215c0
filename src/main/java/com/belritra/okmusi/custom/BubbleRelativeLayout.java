/*
 * Draws its own shape in onDraw as a single path: a rounded rectangle shortened by the leg height
 * on the leg's side, plus a triangle whose base sits on that edge and whose tip reaches the view's
 * outer edge. The leg's position comes from mOrientation, mPosition and mDistance, and is clamped
 * so it never overlaps the rounded corners. Padding is the padding captured at construction plus
 * the leg height on the leg's side, and it is recomputed whenever the orientation changes. The
 * children are drawn on top of the shape.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout drawn as a speech bubble: a rounded box in the fill color with a small leg on
 * one edge. The padding makes room for the leg, so children stay inside the box.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    /**
     * Where the leg sits: TOP and BOTTOM at the position given to setBubbleParams (from the left,
     * kept inside the box), CENTER in the middle of the bottom edge, TOP_RIGHT and BOTTOM_RIGHT
     * at the distance from the right edge.
     */
    public enum BubbleLegOrientation {
        TOP, BOTTOM, CENTER, TOP_RIGHT, BOTTOM_RIGHT
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;
    private final float mLegWidth;
    private final float mLegHeight;
    /**
     * Padding as read in the constructor. Room for the leg is always added to these base values,
     * so repeated updatePadding calls never make the padding grow.
     */
    private final int mBasePaddingLeft, mBasePaddingTop, mBasePaddingRight, mBasePaddingBottom;

    private BubbleLegOrientation mOrientation = BubbleLegOrientation.BOTTOM;
    /**
     * -1 means no position was given; the leg is then centered.
     */
    private float mPosition = -1;
    private float mDistance;
    private boolean mRightLong;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 8 * density;
        mLegWidth = 14 * density;
        mLegHeight = 8 * density;
        mDistance = 24 * density;
        mBasePaddingLeft = getPaddingLeft();
        mBasePaddingTop = getPaddingTop();
        mBasePaddingRight = getPaddingRight();
        mBasePaddingBottom = getPaddingBottom();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        // ViewGroups skip onDraw by default, and without this call the bubble would not be drawn.
        setWillNotDraw(false);
        updatePadding();
    }

    /**
     * position is in pixels from the left edge and is used only by TOP and BOTTOM. A negative
     * value centers the leg.
     */
    public void setBubbleParams(BubbleLegOrientation orientation, float position) {
        mOrientation = orientation;
        mPosition = position;
        updatePadding();
        invalidate();
    }

    public void setFillColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Distance in pixels from the right edge to the leg's middle, for the *_RIGHT orientations.
     */
    public void setDistance(float distance) {
        mDistance = distance;
        invalidate();
    }

    /**
     * With true the leg's right side stands upright, so it reads as the long side of the leg.
     */
    public void rightLong(boolean rightLong) {
        mRightLong = rightLong;
        invalidate();
    }

    private boolean legOnTop() {
        return mOrientation == BubbleLegOrientation.TOP || mOrientation == BubbleLegOrientation.TOP_RIGHT;
    }

    private void updatePadding() {
        // The leg height is truncated to whole pixels. For example, at density 2.625 the 8dp leg
        // gives 21 pixels of extra padding on the top or the bottom.
        int leg = (int) mLegHeight;
        setPadding(mBasePaddingLeft, mBasePaddingTop + (legOnTop() ? leg : 0),
                mBasePaddingRight, mBasePaddingBottom + (legOnTop() ? 0 : leg));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        boolean top = legOnTop();
        // The box leaves room for the leg. For example, with h = 100 and a 16-pixel leg, the box
        // spans y 16..100 when the leg is on top and 0..84 when it is on the bottom.
        mRect.set(0, top ? mLegHeight : 0, w, top ? h : h - mLegHeight);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);

        float x;
        switch (mOrientation) {
            case CENTER:
                x = w / 2;
                break;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                x = w - mDistance;
                break;
            default:
                x = mPosition < 0 ? w / 2 : mPosition;
                break;
        }
        float half = mLegWidth / 2;
        // The clamp keeps the leg's base off the rounded corners. At density 2 (radius 16, leg
        // width 28), x stays within 30..w-30. On a view narrower than 60 pixels the lower bound
        // wins, so the leg sits at x = 30.
        x = Math.max(mRadius + half, Math.min(w - mRadius - half, x));
        float base = top ? mLegHeight : h - mLegHeight;
        float tip = top ? 0 : h;
        // With rightLong the tip sits straight above or below the base's right end, which gives
        // the leg an upright right side.
        float tipX = mRightLong ? x + half : x;
        mPath.moveTo(x - half, base);
        mPath.lineTo(tipX, tip);
        mPath.lineTo(x + half, base);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
