/*
 * Builds one TextView per title inside a horizontal LinearLayout that the scroll view wraps, and
 * paints the underline itself in onDraw. mCurrIndex is the shared state: setCurrIndex restyles
 * every tab from it and invalidates, and onDraw places the line under the child at that index. A
 * tap goes through setCurrIndex before it reaches the listener. scrollToChild only scrolls and
 * never changes the current tab.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Row of text tabs that scrolls sideways, with a line under the current tab. A tap makes the tab
 * current and tells the listener; setCurrIndex does the same from code without telling it.
 */
public class SlideTabView extends HorizontalScrollView {
    private final LinearLayout mContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIndicatorHeight;
    /**
     * Index into mContainer's children. It is not checked against the tab count, and an index with
     * no child draws no underline.
     */
    private int mCurrIndex;
    private onTabSelectListener mListener;

    public interface onTabSelectListener {
        void onTabSelected(int position);
    }

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the container to the view's width when the tabs are narrower,
        // but each tab keeps its wrapped width, so the tabs stay at the start.
        setFillViewport(true);
        setWillNotDraw(false);
        mIndicatorHeight = 3 * getResources().getDisplayMetrics().density;
        mIndicatorPaint.setColor(0xFF0096FF);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view holds this single container, so child indexes equal tab positions.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectListener(onTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the titles; the first one becomes current.
     */
    public void initTab(List<String> titles) {
        mContainer.removeAllViews();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            // String.valueOf turns a null title into the text "null" instead of failing.
            tab.setText(String.valueOf(titles.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(pad, 0, pad, 0);
            // Copied into a final local so that each click listener keeps its own position.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrIndex(position);
                    if (mListener != null) {
                        mListener.onTabSelected(position);
                    }
                }
            });
            mContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // With an empty list there are no children, so index 0 draws no underline.
        setCurrIndex(0);
    }

    public void setCurrIndex(int index) {
        mCurrIndex = index;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView tab = (TextView) mContainer.getChildAt(i);
            // Every tab is restyled, so the previous current tab returns to grey and normal weight
            // without being tracked separately.
            tab.setTextColor(i == index ? 0xFF0096FF : 0xFF949494);
            tab.setTypeface(Typeface.DEFAULT, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        // The underline belongs to this view's onDraw, so this view must be redrawn even though
        // only the children's text changed.
        invalidate();
    }

    /**
     * Scrolls so the tab is in the middle as far as the row allows: the last tab brings the end
     * into view, the first the start.
     */
    public void scrollToChild(final int index) {
        // Posted so the children are laid out and getLeft and getWidth hold real values, for
        // example right after initTab.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mContainer.getChildAt(index);
                if (tab != null) {
                    // The target x puts the tab's centre at the view's centre. A 100 px tab at
                    // left 500 in a 300 px view gives 500 - (300 - 100) / 2 = 400, and
                    // smoothScrollTo clamps targets beyond the scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    /**
     * The background color from a color resource.
     */
    public void setBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mContainer.getChildAt(mCurrIndex);
        if (tab != null) {
            // The line covers only the text area, with the left padding trimmed from both ends. A
            // tab from 0 to 120 px with 16 px padding gets a line from 16 to 104, in scrolled
            // content coordinates, so the line moves with the tabs.
            int pad = tab.getPaddingLeft();
            canvas.drawRect(tab.getLeft() + pad, getHeight() - mIndicatorHeight, tab.getRight() - pad, getHeight(), mIndicatorPaint);
        }
    }
}
