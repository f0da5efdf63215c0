/*
 * A linear list manager that differs from LinearLayoutManager in two ways. A layout pass that
 * throws an Exception is caught instead of reaching the caller, and predictive item animations are
 * turned off.
 */
package com.belritra.okmusi.custom.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.lib.log.L;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same guard as CustomGridLayoutManager: an exception while laying out children (an
        // adapter changed without notify) is logged and the previous layout is kept.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // Only Exception subclasses are caught, so Errors still propagate. The stack trace is
            // printed before the message line is written.
            e.printStackTrace();
            L.e("probe", "meet a IOOBE in RecyclerView");
        }
    }

    /**
     * Predictive item animations are off, so change animations run on the final layout only.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
