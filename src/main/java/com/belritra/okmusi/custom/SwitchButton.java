/*
 * Draws the whole switch from one number, mFraction, where 0 means off and 1 means on. setChecked
 * moves mFraction to its new end, with a 200 ms ValueAnimator when the view is attached and at
 * once otherwise. onDraw derives the track colour and the knob position from mFraction. Checked
 * state, toggling on click and the change listener all come from CompoundButton.
 */
package com.belritra.okmusi.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track, blue when on and grey when off, with a white knob that slides
 * to the right when checked. A tap toggles it and the CompoundButton listener is told.
 */
public class SwitchButton extends CompoundButton {
    private Paint mPaint;
    private RectF mRect;
    private float mFraction;
    private ValueAnimator mAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRect = new RectF();
        // Matches the drawing to any state the super constructor already set, such as a checked
        // attribute, because setChecked skipped its own handling then.
        mFraction = isChecked() ? 1f : 0f;
        setClickable(true);
        setFocusable(true);
        setBackground(null);
        // Without a background or button drawable, only the track and knob from onDraw are shown.
        setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        // Computed before super changes the state. An unchanged value returns early, so repeated
        // calls don't restart the animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The super constructor calls this before the fields exist.
        if (mPaint == null || !changed) {
            return;
        }
        if (mAnimator != null) {
            // A running animation is cancelled so that two animators never write mFraction at
            // once. The new one starts from wherever the knob is now.
            mAnimator.cancel();
        }
        if (!isAttachedToWindow()) {
            mFraction = checked ? 1f : 0f;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, checked ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size of 44 × 24 dp is used only where the parent's spec allows it; an exact
        // spec wins.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        mRect.set(left, top, left + w, top + h);
        // The track colour blends channel by channel from grey to blue by mFraction.
        mPaint.setColor(blend(0xFFCCCCCC, 0xFF0096FF, mFraction));
        if (!isEnabled()) {
            // This dims only the track, because the setColor call for the knob restores full
            // alpha.
            mPaint.setAlpha(120);
        }
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        float inset = h / 12;
        float r = h / 2 - inset;
        // The knob centre moves from h/2 to w - h/2. For a 44 × 24 px track at fraction 0.5, cx =
        // 12 + 20 × 0.5 = 22, and the radius is 12 - 2 = 10.
        float cx = left + h / 2 + (w - h) * mFraction;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + h / 2, r, mPaint);
    }

    /**
     * Linear interpolation per ARGB channel: f = 0 gives from and f = 1 gives to. For example, a
     * red channel going from 0xCC to 0x00 at f = 0.5 gives 0x66.
     */
    private static int blend(int from, int to, float f) {
        int a = (int) (((from >>> 24) & 0xFF) * (1 - f) + ((to >>> 24) & 0xFF) * f);
        int r = (int) (((from >> 16) & 0xFF) * (1 - f) + ((to >> 16) & 0xFF) * f);
        int g = (int) (((from >> 8) & 0xFF) * (1 - f) + ((to >> 8) & 0xFF) * f);
        int b = (int) ((from & 0xFF) * (1 - f) + (to & 0xFF) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
