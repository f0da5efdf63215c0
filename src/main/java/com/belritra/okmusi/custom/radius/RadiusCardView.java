/*
 * A CardView that fills its own rounded rectangle before its normal drawing, so the corners can
 * use one shared radius or four separate radii. The constructor reads the radii and fill colour
 * from RadiusCardView attributes, sets a transparent background and builds the fill Paint. On
 * every onDraw a new Path is built from the view's drawing rectangle and filled with that Paint,
 * and then the parent draws.
 */
package com.belritra.okmusi.custom.radius;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;

public class RadiusCardView extends CardView {
    //圆角矩形
    private RectF mSquareCornersRect = new RectF();
    //每个角是否为圆角
    private final boolean[]  mCornersRounded = {false, false, false, false};
    //自定义四个角的半径
    private float mTopLeftRadius, mTopRightRadius, mBottomRightRadius, mBottomLeftRadius;
    //统一半径
    private float mRadius;

    /**
     * Fill colour from attribute index 0; the default of 0 is fully transparent, so nothing
     * visible is painted unless a colour is set.
     */
    private int mBackgroudColor;
    private Paint mPaint;

    public RadiusCardView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        mTopLeftRadius = typedArray.getDimension(4, 0);
        mTopRightRadius = typedArray.getDimension(5, 0);
        mBottomRightRadius = typedArray.getDimension(2, 0);
        mBottomLeftRadius = typedArray.getDimension(1, 0);

        // Slots run top-left, top-right, bottom-right, bottom-left, so index 3 holds bottom-left
        // and index 2 holds bottom-right.
        mCornersRounded[0] = mTopLeftRadius > 0;
        mCornersRounded[1] = mTopRightRadius > 0;
        mCornersRounded[3] = mBottomLeftRadius > 0;
        mCornersRounded[2] = mBottomRightRadius > 0;

        // Any non-zero uniform radius takes precedence over the four corner radii in
        // drawRoundRect.
        mRadius = typedArray.getDimension(3, 0);
        mBackgroudColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        // The background is replaced with plain transparent, so the Path fill painted in onDraw is
        // the only visible fill.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        initPait();
    }

    public RadiusCardView(@NonNull Context context) {
        this(context, null);
    }

    public RadiusCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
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

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is painted first so that whatever the parent draws lands on top of it.
        drawRoundRect(canvas);
        super.onDraw(canvas);
    }

    private void drawRoundRect(Canvas canvas) {
        RectF rectF = getRectF();
        Path path = new Path();
        // allRadius is true only when the uniform radius is 0. With a radius of 8, all corners get
        // 8 whatever the corner values are; with a radius of 0 and a top-left of 12, only the
        // top-left corner is rounded.
        if (!allRadius()) {
            path.addRoundRect(rectF, mRadius, mRadius ,Path.Direction.CW);
        }else {
            // Eight values form x/y pairs clockwise from top-left; each corner uses the same x and
            // y, so the arcs are circular.
            float[] rounds = new float[8];
            rounds[0] = rounds[1] = mTopLeftRadius;
            rounds[2] = rounds[3] = mTopRightRadius;
            rounds[4] = rounds[5] = mBottomRightRadius;
            rounds[6] = rounds[7] = mBottomLeftRadius;
            path.addRoundRect(rectF, rounds ,Path.Direction.CW);

        }

        canvas.drawPath(path, mPaint);
    }

    private boolean allRadius() {
        return mRadius == 0;
    }

    /**
     * The drawing rectangle starts at the scroll offset and spans the view's width and height, so
     * the fill covers the visible area.
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }
}
