/*
 * Builds in code a full-window FrameLayout holding one DragView ball, 52dp and round, placed 16dp
 * from the right and 96dp from the bottom. The container is attached to the activity window on the
 * first show. dismiss only makes it invisible and leaves it attached, so later show calls reuse it
 * and the ball stays where it was last dragged. Clicks go from the ball's callback to whichever
 * OnClickBallListener is set at that moment.
 */
package com.belritra.okmusi.custom;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belritra.okmusi.R;

/**
 * Draggable round button laid over the activity content, above the bottom right corner (the
 * batch download of the search results); clicks go to OnClickBallListener.
 */
public class FloatMenu {
    private final Activity activity;
    private final FrameLayout floatView;
    private final FrameLayout.LayoutParams layoutParams;

    private boolean addedContentView = false;
    /**
     * This may be null or set after show; the ball's callback reads it only when a click happens.
     */
    private OnClickBallListener mOnClickBallListener;

    public FloatMenu(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        floatView = new FrameLayout(activity);
        DragView ball = new DragView(activity);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xFF0096FF);
        ball.setBackground(bg);
        ball.setImageResource(R.drawable.ic_to_download_white);
        ball.setScaleType(ImageView.ScaleType.CENTER);
        int size = (int) (52 * density);
        FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        ballParams.rightMargin = (int) (16 * density);
        ballParams.bottomMargin = (int) (96 * density);
        floatView.addView(ball, ballParams);
        ball.setOnClickCallback(new DragView.OnClickCallback() {
            @Override
            public void onClick(View view) {
                if (mOnClickBallListener != null) mOnClickBallListener.onClickBall();
            }
        });
        // The container fills the window so the ball can be dragged anywhere; it takes no touches
        // itself, so the screen below stays usable.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void show() {
        // Added to the window once; later calls only change visibility.
        if (!addedContentView) {
            activity.getWindow().addContentView(floatView, layoutParams);
            addedContentView = true;
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // An invisible view receives no touches, so the ball cannot be dragged or clicked while
        // dismissed.
        floatView.setVisibility(View.INVISIBLE);
    }

    public void setOnClickBallListener(OnClickBallListener listener) {
        mOnClickBallListener = listener;
    }

    public interface OnClickBallListener {
        void onClickBall();
    }
}
