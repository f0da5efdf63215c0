/*
 * Inflates custom_spread_view into a vertical, horizontally centered layout that holds a frame and
 * a bubble with a text. The rings are not views. dispatchDraw paints them before the children,
 * centered on the frame, using mFraction, which a repeating 0-to-1 animator updates on every
 * frame. They are drawn only while the frame is visible and the animator runs. Nothing appears
 * until startAnimation is called, and hideFr or detaching stops the drawing.
 */
package com.belritra.okmusi.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

/**
 * Guide hint: rings spreading out from a point to draw the eye, with a bubble tip under it whose
 * leg points up at the point. hideFr leaves the bubble alone.
 */
public class CustomSpreadView extends LinearLayout {
    private FrameLayout mFr;
    private BubbleRelativeLayout mBubble;
    private CustomTextSkinView mTip;
    private ValueAnimator mAnimator;
    /**
     * The current animation progress in 0..1, written by the update listener and read by
     * dispatchDraw.
     */
    private float mFraction;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomSpreadView(Context context) {
        super(context);
        init();
    }

    public CustomSpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        LayoutInflater.from(getContext()).inflate(R.layout.custom_spread_view, this);
        mFr = findViewById(R.id.fr_spread);
        mBubble = findViewById(R.id.brl_spread_tip);
        mTip = findViewById(R.id.tv_spread_tip);
        // -1 centers the leg along the bubble's top edge.
        mBubble.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP, -1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF0096FF);
    }

    public void setTip(CharSequence tip) {
        mTip.setText(tip);
    }

    /**
     * Hides the rings; the bubble stays.
     */
    public void hideFr() {
        mFr.setVisibility(GONE);
        invalidate();
    }

    /**
     * A leg on the right also moves the bubble to the right edge, under what it points at.
     */
    public void setBubbleOrientation(BubbleRelativeLayout.BubbleLegOrientation orientation) {
        boolean right = orientation == BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT
                || orientation == BubbleRelativeLayout.BubbleLegOrientation.BOTTOM_RIGHT;
        setGravity(right ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        // The position is reset to -1, so TOP and BOTTOM center the leg, while the *_RIGHT
        // orientations use the bubble's own distance from its right edge.
        mBubble.setBubbleParams(orientation, -1);
    }

    /**
     * Rings grow and fade every 1.5 seconds until the view is detached.
     */
    public void startAnimation() {
        // The animator is built once and then reused, so repeated calls never stack extra
        // animators or listeners.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(1500);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // An animator that is already running is not restarted, so a second call does not snap the
        // rings back to the start.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted before super.dispatchDraw, so the rings lie under the frame's and the bubble's
        // contents.
        if (mFr.getVisibility() == View.VISIBLE && mAnimator != null && mAnimator.isRunning()) {
            float cx = mFr.getLeft() + mFr.getWidth() / 2f;
            float cy = mFr.getTop() + mFr.getHeight() / 2f;
            float max = Math.min(mFr.getWidth(), mFr.getHeight()) / 2f;
            // Two rings half a cycle apart, each fading as it grows, and a solid dot in the middle.
            for (int i = 0; i < 2; i++) {
                // Ring phases, for example: at mFraction 0.3 the first ring has radius 0.3 × max
                // and alpha 84, and the second has radius 0.8 × max and alpha 24.
                float f = (mFraction + i * 0.5f) % 1f;
                mPaint.setAlpha((int) (120 * (1 - f)));
                canvas.drawCircle(cx, cy, max * f, mPaint);
            }
            mPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, max / 4, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // This stops the infinite animator from invalidating a detached view. The animator is
            // kept, and once cancelled it no longer counts as started, so startAnimation after
            // reattaching runs it again.
            mAnimator.cancel();
        }
    }
}
