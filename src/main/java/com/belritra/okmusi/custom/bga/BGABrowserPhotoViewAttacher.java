/*
 * Attaches to an ImageView set to MATRIX scale type and builds the drawn matrix from two parts:
 * mBaseMatrix fits the drawable to the view, and mSuppMatrix holds the user's zoom and pan on top
 * of it. Gesture callbacks and size changes only edit these matrices and then call applyMatrix.
 * applyMatrix corrects mSuppMatrix through checkBounds and then sets base followed by supp on the
 * view. Zoom is read from mSuppMatrix alone, so a scale of 1 means the fitted size.
 */
package com.belritra.okmusi.custom.bga;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for a photo in an ImageView: pinch to zoom (1x to 3x), drag to move a zoomed
 * photo, double tap to zoom in to 2x at the tap or back out. The photo is fitted whole and
 * centred, or, with setIsSetTopCrop(true), fitted to the width from its top (for tall images).
 * It never moves past its edges.
 */
public class BGABrowserPhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix reused by checkBounds and applyMatrix.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private boolean mIsSetTopCrop;

    public BGABrowserPhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The attacher takes over the view's touch listener, so taps reach the view's click
        // listener only through onSingleTapConfirmed.
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamped so the zoom stays between 1x and the maximum.
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so the two gestures don't compete over the
                // translation.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // With a fit-centre base the photo fits inside the view in both directions at 1x,
                // so checkBounds cancels any drag there.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // For example, from 1x the factor is 2, and from 3x it is 1/3. The point under the
                // finger stays in place before the bounds correction.
                float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only when no double tap follows, so the view's click
                // fires after that short wait.
                return mImageView.performClick();
            }
        });
    }

    /**
     * With true the base fit fills the width and starts at the top; takes effect on the next
     * setUpdateBaseMatrix or update.
     */
    public void setIsSetTopCrop(boolean isSetTopCrop) {
        mIsSetTopCrop = isSetTopCrop;
    }

    /**
     * Fits the current drawable again, keeping the user's zoom.
     */
    public void setUpdateBaseMatrix() {
        updateBaseMatrix();
        applyMatrix();
    }

    /**
     * Fits the current drawable again and drops the user's zoom.
     */
    public void update() {
        updateBaseMatrix();
        mSuppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits the base; a move alone keeps the current matrices.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            applyMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event. The bitwise or keeps the second call from being skipped,
        // as it would be with ||.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        // Claiming ACTION_DOWN keeps the rest of the gesture coming to this listener even when
        // neither detector consumed it.
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        float vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        // Before layout, or without a drawable of positive size, the base stays identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (mIsSetTopCrop) {
            // Top crop: the width fills the view and the top edge sits at 0, with any extra height
            // below for panning. For example, a 1080 × 3000 image in a 540 px wide view scales by
            // 0.5 to 540 × 1500.
            float scale = vw / dw;
            mBaseMatrix.postScale(scale, scale);
        } else {
            // The smaller ratio keeps both sides inside the view. For example, 2000 × 1000 in a
            // 1000 × 1000 view scales by 0.5 to 1000 × 500 and shifts down (1000 - 500) / 2 = 250.
            float scale = Math.min(vw / dw, vh / dh);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
    }

    /**
     * Keeps the photo on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at its edges.
     */
    private void checkBounds() {
        Drawable d = mImageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Maps the drawable's bounds through base and then supp to find where the photo would be
        // drawn.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        float vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        float dx = 0, dy = 0;
        if (mRect.height() <= vh) {
            // In top-crop mode a short photo is pinned to the top instead of centred vertically.
            dy = mIsSetTopCrop ? -mRect.top : (vh - mRect.height()) / 2 - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < vh) {
            dy = vh - mRect.bottom;
        }
        if (mRect.width() <= vw) {
            dx = (vw - mRect.width()) / 2 - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < vw) {
            dx = vw - mRect.right;
        }
        // The correction is written into mSuppMatrix itself, so the user's pan is changed, not
        // just the drawn result.
        mSuppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
