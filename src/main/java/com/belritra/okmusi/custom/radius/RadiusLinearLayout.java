/*
 * A LinearLayout that fills a rounded rectangle behind its children, using either one shared
 * radius or four corner radii read from RadiusLinearLayout attributes. The constructor reads the
 * radii and fill colour, gives the layout a transparent background and builds a fill Paint. Each
 * onDraw builds a new Path from the drawing rectangle and fills it before the parent draws.
 * setBackgroudColor changes the Paint colour later and schedules a redraw.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritra.okmusi.R;

public class RadiusLinearLayout extends LinearLayout {
    //圆角矩形
    private RectF mSquareCornersRect = new RectF();
    //每个角是否为圆角
    private final boolean[]  mCornersRounded = {false, false, false, false};
    //自定义四个角的半径
    private float mTopLeftRadius, mTopRightRadius, mBottomLeftRadius, mBottomRightRadius;
    //统一半径
    private float mRadius;

    /**
     * Fill colour from attribute index 0; the default of 0 is fully transparent.
     */
    private int mBackgroudColor;
    private Paint mPaint;

    public RadiusLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusLinearLayout);
        mTopLeftRadius = typedArray.getDimension(4, 0);
        mTopRightRadius = typedArray.getDimension(5, 0);
        mBottomLeftRadius = typedArray.getDimension(1, 0);
        mBottomRightRadius = typedArray.getDimension(2, 0);

        // Slots run top-left, top-right, bottom-right, bottom-left, which is why bottom-left goes
        // to index 3.
        mCornersRounded[0] = mTopLeftRadius > 0;
        mCornersRounded[1] = mTopRightRadius > 0;
        mCornersRounded[3] = mBottomLeftRadius > 0;
        mCornersRounded[2] = mBottomRightRadius > 0;

        // A non-zero uniform radius overrides every corner radius when the path is built.
        mRadius = typedArray.getDimension(3, 0);
        mBackgroudColor = typedArray.getColor(0, 0);
        // A ViewGroup skips onDraw by default; giving it a non-null background, even a transparent
        // one, makes the framework call onDraw so the fill gets painted.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        typedArray.recycle();
        initPait();
    }

    public RadiusLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public RadiusLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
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
        // The fill is painted before the parent draws, so it lies underneath anything the parent
        // paints.
        drawRoundRect(canvas);
        super.onDraw(canvas);
    }

    private void drawRoundRect(Canvas canvas) {
        RectF rectF = getRectF();
        Path path = new Path();
        // The per-corner branch runs only when the uniform radius is 0. For example, with a radius
        // of 0, a top-left of 10 and a bottom-right of 10, only those two corners are rounded.
        if (!allRadius()) {
            path.addRoundRect(rectF, mRadius, mRadius ,Path.Direction.CW);
        }else {
            // Pairs of x/y radii run clockwise from top-left, and each corner repeats one value
            // for circular arcs.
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
     * The drawing rectangle is offset by the current scroll, so the fill tracks the visible area.
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    /**
     * The Paint already exists once construction has finished, so this only swaps its colour.
     * postInvalidate queues a redraw and may be called from a thread other than the UI thread.
     */
    public void setBackgroudColor(int mBackgroudColor) {
        this.mBackgroudColor = mBackgroudColor;
        mPaint.setColor(this.mBackgroudColor);

        postInvalidate();
    }
}
