/*
 * Stand-in for SmartRefreshLayout 1.x: the members this project calls.
 * The header shown above the content while it is pulled down: a spinner and a line of text
 * telling the state.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows only a spinner and a title; the library's ClassicsHeader also draws an arrow and a
 * last-update time.
 */
public class ClassicsHeader extends LinearLayout {

    public static final int STATE_PULLING = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_FINISHED = 3;

    private static final String[] TITLES = {"Pull down to refresh", "Release to refresh", "Refreshing...", "Refresh completed"};

    private final ProgressBar mProgress;
    private final TextView mTitle;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMinimumHeight(size * 3);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(size, size));
        mTitle = new TextView(context);
        mTitle.setPadding(size / 2, 0, 0, 0);
        mTitle.setText(TITLES[STATE_PULLING]);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param state one of the STATE_ constants.
     */
    public void onStateChanged(int state) {
        // Takes an int index here; in the library the layout drives the header with RefreshState
        // values instead.
        mTitle.setText(TITLES[state]);
        mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
    }
}
