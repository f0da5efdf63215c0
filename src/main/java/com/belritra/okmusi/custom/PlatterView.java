/*
 * Spins the image with one ObjectAnimator that drives the view's rotation property. mAnimator is
 * the only state: null means not yet prepared or already destroyed, and each control method checks
 * it before touching the animator.
 */
package com.belritra.okmusi.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Cover shown as a turning record: initAnimation prepares one turn every 10 seconds, repeated
 * without end; startAnimation turns it (resuming where it paused), pauseAnimation holds it at
 * its angle, destory stops it for good.
 */
public class PlatterView extends AppCompatImageView {
    private ObjectAnimator mAnimator;

    public PlatterView(Context context) {
        super(context);
    }

    public PlatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlatterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initAnimation() {
        // Repeated calls keep the existing animator, so its current angle and paused state
        // survive.
        if (mAnimator != null) {
            return;
        }
        // The view turns about its pivot, which defaults to its centre; 0 to 360 degrees at linear
        // speed over 10000 ms is 36 degrees per second.
        mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        mAnimator.setDuration(10000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Does nothing before initAnimation or after destory.
     */
    public void startAnimation() {
        if (mAnimator == null) {
            return;
        }
        // isStarted stays true while paused, so a paused animator is resumed from its angle
        // instead of restarting at 0 degrees, and a running one is left alone.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        } else if (mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    public void pauseAnimation() {
        // A pause before the first start is a no-op of the animator itself.
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    public void destory() {
        if (mAnimator != null) {
            // The animator is dropped after cancel, so a later initAnimation builds a fresh one
            // whose turns start again from 0 degrees.
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
