/*
 * A RelativeLayout with two fill modes: a solid rounded rectangle painted in onDraw, or a
 * GradientDrawable with matching corners installed as the background. Radii, fill colour, gradient
 * flag, gradient type and orientation all come from RadiusRelativeLayout attributes in the
 * constructor. setGradientColor and setNeedGradient switch modes at run time and request a redraw.
 * In each mode, one non-zero uniform radius overrides the four corner radii.
 */
package com.belritra.okmusi.custom.radius;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritra.okmusi.R;

public class RadiusRelativeLayout extends RelativeLayout {
    /**
     * The orientation attribute's integer value is used directly as an index here, so it must be 0
     * to 7; for example, a value of 2 gives RIGHT_LEFT.
     */
    private static final GradientDrawable.Orientation[] orientationArray = {GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL, GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL, GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR};
    /**
     * The gradient type attribute indexes this array, so it must be 0 to 2; a value of 1 selects
     * RADIAL_GRADIENT.
     */
    private static final int[] gradientTypeArray = {GradientDrawable.LINEAR_GRADIENT, GradientDrawable.RADIAL_GRADIENT, GradientDrawable.SWEEP_GRADIENT};


    //圆角矩形
    private RectF mSquareCornersRect = new RectF();
    //每个角是否为圆角
    private final boolean[]  mCornersRounded = {false, false, false, false};
    //自定义四个角的半径
    private float mTopLeftRadius, mTopRightRadius, mBottomLeftRadius, mBottomRightRadius;
    //统一半径
    private float mRadius;

    /**
     * Solid fill colour from attribute index 0; it is used only when gradient mode is off.
     */
    private int mBackgroudColor;
    private Paint mPaint;

    private int gradientType;
    private GradientDrawable.Orientation gradientOrientation;
    private boolean mNeedGradient;
    /**
     * Set only through setGradientColor; the constructor leaves it null.
     */
    private int[] mGradientColors;

    public RadiusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusRelativeLayout);
        // Attribute indices differ from the other radius views: the top corners are 8 and 9, and
        // the uniform radius is 7.
        mTopLeftRadius = typedArray.getDimension(8, 0);
        mTopRightRadius = typedArray.getDimension(9, 0);
        mBottomLeftRadius = typedArray.getDimension(1, 0);
        mBottomRightRadius = typedArray.getDimension(2, 0);

        // Slots run top-left, top-right, bottom-right, bottom-left.
        mCornersRounded[0] = mTopLeftRadius > 0;
        mCornersRounded[1] = mTopRightRadius > 0;
        mCornersRounded[3] = mBottomLeftRadius > 0;
        mCornersRounded[2] = mBottomRightRadius > 0;

        mRadius = typedArray.getDimension(7, 0);
        mBackgroudColor = typedArray.getColor(0, 0);

        mNeedGradient = typedArray.getBoolean(6, false);
        int switchId = typedArray.getInt(5, 0);
        // The type and orientation are looked up even when gradient mode is off, so out-of-range
        // values fail during construction.
        gradientType = gradientTypeArray[switchId];

        int orientationId = typedArray.getInt(4, 0);
        gradientOrientation = orientationArray[orientationId];
        // A transparent background is set so that onDraw runs for this ViewGroup and only the
        // painted fill shows.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        typedArray.recycle();
        initPait();
    }

    public RadiusRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public RadiusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The shorter constructors pass R.attr.materialCardViewStyle as the default style
        // attribute.
        this(context, attrs, R.attr.materialCardViewStyle);
    }

    private void initPait() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBackgroudColor);
    }

    /**
     * Supplying colours also switches gradient mode on. invalidate must run on the UI thread.
     */
    public void setGradientColor(int[] colors) {
        mGradientColors = colors;
        mNeedGradient = true;
        invalidate();
    }

    /**
     * Turning gradient mode off makes onDraw paint the solid path again.
     */
    public void setNeedGradient(boolean need) {
        mNeedGradient = need;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Solid mode paints directly on the canvas; gradient mode paints nothing itself and hands
        // the work to a background drawable.
        if (!mNeedGradient) {
            drawRoundRect(canvas);
        }else {
            drawGradient();
        }
        super.onDraw(canvas);
    }

    private void drawRoundRect(Canvas canvas) {
        RectF rectF = getRectF();
        Path path = new Path();
        // With a uniform radius of 0, each corner uses its own radius, and a corner radius of 0
        // stays square.
        if (!allRadius()) {
            path.addRoundRect(rectF, mRadius, mRadius ,Path.Direction.CW);
        }else {
            // X/y pairs run clockwise from top-left.
            float[] rounds = new float[8];
            rounds[0] = rounds[1] = mTopLeftRadius;
            rounds[2] = rounds[3] = mTopRightRadius;
            rounds[4] = rounds[5] = mBottomRightRadius;
            rounds[6] = rounds[7] = mBottomLeftRadius;
            path.addRoundRect(rectF, rounds ,Path.Direction.CW);

        }
        canvas.drawPath(path, mPaint);
    }

    /**
     * A new GradientDrawable is built with the stored colours, type, orientation and the same
     * corner rules as drawRoundRect, then set as the background in place of the transparent one
     * from the constructor.
     */
    private void drawGradient() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(mGradientColors);
        drawable.setGradientType(gradientType);
        drawable.setOrientation(gradientOrientation);
        // One non-zero uniform radius applies to all four corners; otherwise the per-corner array
        // is used.
        if (!allRadius()) {
            drawable.setCornerRadius(mRadius);
        }else {
            // The same clockwise x/y order as drawRoundRect.
            float[] rounds = new float[8];
            rounds[0] = rounds[1] = mTopLeftRadius;
            rounds[2] = rounds[3] = mTopRightRadius;
            rounds[4] = rounds[5] = mBottomRightRadius;
            rounds[6] = rounds[7] = mBottomLeftRadius;
            drawable.setCornerRadii(rounds);
        }
        setBackground(drawable);
    }

    private boolean allRadius() {
        return mRadius == 0;
    }

    /**
     * The drawing rectangle is offset by the scroll position and spans the view's width and
     * height.
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }
}
