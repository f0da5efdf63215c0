/*
 * Handles its own touches. ACTION_DOWN records the finger's raw screen position and the view's x
 * and y. Each ACTION_MOVE offsets the view by how far the finger has traveled from that start.
 * ACTION_UP turns a gesture that never passed the slop into a click. Raw coordinates are used
 * because the view moves under the finger, and that would shift any coordinates measured relative
 * to the view.
 */
package com.belritra.okmusi.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating button the finger can drag anywhere inside its parent; a touch that does not move past
 * the touch slop is a click and goes to the OnClickCallback.
 */
public class DragView extends AppCompatImageView {
    private final int mTouchSlop;
    /**
     * The finger position at ACTION_DOWN, in screen coordinates.
     */
    private float mDownRawX, mDownRawY;
    /**
     * The view's x and y at ACTION_DOWN; each move adds the finger's offset to these.
     */
    private float mStartX, mStartY;
    private boolean mDragging;
    private OnClickCallback mOnClickCallback;

    public interface OnClickCallback {
        void onClick(View view);
    }

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickCallback(OnClickCallback callback) {
        mOnClickCallback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                // Returning true claims the gesture, so the following move and up events come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once the slop is passed, dragging stays on until the gesture ends, even if the
                // finger returns near the start. For example, with a slop of 24 pixels, a move of
                // (15, 20) is 25 pixels away and starts a drag.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    moveTo(mStartX + dx, mStartY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mOnClickCallback != null) {
                    mOnClickCallback.onClick(this);
                }
                // A gesture that was dragged ends without a click.
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never clicks.
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps the whole view inside the parent.
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            // The view is clamped inside the parent. For example, a parent 1080 wide and a view
            // 150 wide keep x within 0..930. If the parent is narrower than the view, the lower
            // bound wins and x becomes 0.
            x = Math.max(0, Math.min(parent.getWidth() - getWidth(), x));
            y = Math.max(0, Math.min(parent.getHeight() - getHeight(), y));
        }
        setX(x);
        setY(y);
    }
}
