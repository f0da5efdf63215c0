/*
 * Lays a draggable menu button over an activity's content and forwards its clicks to one optional
 * listener. The overlay container is attached to the window only on the first show. Later show and
 * dismiss calls just switch its visibility between visible and invisible, so it stays attached
 * while hidden.
 */
package com.belritra.okmusi.view.privatefile;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.DragView;

public class PrivateFloatMenu {
    private final Activity activity;
    private final FrameLayout floatView;
    private final DragView menuIv;
    private final FrameLayout.LayoutParams layoutParams;

    /**
     * Stops repeated show calls from adding the same view a second time, which would fail because
     * the view already has a parent.
     */
    private boolean addedContentView = false;

    public PrivateFloatMenu(Activity activity) {
        this.activity = activity;
        floatView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.floating_private_menu, null);
        menuIv = floatView.findViewById(R.id.floating_menu_div);
        menuIv.setOnClickCallback(new DragView.OnClickCallback() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a listener has been set.
                if (mOnClickBallListener != null) mOnClickBallListener.onClickBall();
            }
        });
        // The overlay is sized to the full display in pixels and anchored bottom-center, so the
        // drag view can move anywhere inside it.
        layoutParams = new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void show() {
        if (!addedContentView) {
            activity.getWindow().addContentView(floatView, layoutParams);
            addedContentView = true;
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        floatView.setVisibility(View.INVISIBLE);
    }

    private OnClickBallListener mOnClickBallListener;

    public void setOnClickBallListener(OnClickBallListener listener) {
        mOnClickBallListener = listener;
    }

    public interface OnClickBallListener {
        void onClickBall();
    }

}
