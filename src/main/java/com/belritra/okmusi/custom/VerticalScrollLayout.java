/*
 * ViewFlipper fed by a BaseAdapter. Every adapter view is added up front as a child, and the
 * flipper's timer steps through them with slide-up animations. A DataSetObserver rebuilds all the
 * children whenever the adapter reports a change.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

/**
 * One-line ticker: shows the adapter's items one at a time, each scrolling up out of view as
 * the next comes in from below, every 3 seconds. A single item stays still.
 */
public class VerticalScrollLayout extends ViewFlipper {
    private BaseAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public VerticalScrollLayout(Context context) {
        super(context);
        init();
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(3000);
        // Offsets are fractions of the child's own height. The incoming view moves from one height
        // below into place while the outgoing one moves one height up and out.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(500);
        return a;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        setupChildren();
    }

    private void setupChildren() {
        stopFlipping();
        // Flipping stops first so the timer never advances during the rebuild. All views are
        // recreated, with no reuse of convertView.
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
        // Flipping restarts only with at least two items. A count of 1 shows that item without
        // animation, and 0 shows nothing.
        if (mAdapter.getCount() > 1) {
            startFlipping();
        }
    }
}
