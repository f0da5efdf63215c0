/*
 * A GridLayoutManager whose layout pass catches any exception thrown by the parent, prints its
 * stack trace and logs it under the tag "probe" rather than letting it propagate, and which turns
 * off predictive item animations.
 */
package com.belritra.okmusi.custom.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.lib.log.L;

public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Catching Exception covers more than index errors, and a failed pass ends right after
        // logging.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (Exception e) {
            e.printStackTrace();
            L.e("probe", "meet a IOOBE in RecyclerView");
        }
    }

    /**
     * False tells RecyclerView to skip predictive animations and the pre-layout pass they need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
