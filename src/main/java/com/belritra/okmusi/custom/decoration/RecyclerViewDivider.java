/*
 * Reserves room for the dividers in getItemOffsets and paints them in onDraw. Both read the same
 * before() and after() rules, so the painted bars fill exactly the gaps that were reserved. The
 * Builder collects dp sizes, a color resource and an orientation. The private constructor turns
 * these into pixels once, using the display density, so every value the decoration uses afterwards
 * is fixed. before() gives a gap only ahead of adapter position 0, and after() gives one behind
 * every item except the last, unless the style asks for the outer gaps as well.
 */
package com.belritra.okmusi.custom.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the items of a linear list: a gap of the given size painted in the given color,
 * inset by the left and right margins (top and bottom in a horizontal list). Sizes are in dp.
 * The style says where the dividers go: between items only, also before the first, also after
 * the last, or both.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Styles are compared by equality in before() and after(), not as bits. Only these four values
     * mean anything, and any other value behaves like STYLE_BETWEEN.
     */
    public static final int STYLE_BETWEEN = 0;
    public static final int STYLE_START = 1;
    public static final int STYLE_END = 2;
    public static final int STYLE_BOTH = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mOrientation;
    private final int mStyle;
    private final int mSize;
    private final int mMarginLeft;
    private final int mMarginRight;

    private RecyclerViewDivider(Builder builder) {
        float density = builder.context.getResources().getDisplayMetrics().density;
        mOrientation = builder.orientation;
        mStyle = builder.style;
        // Rounded up, so a 0.5 dp line still shows as one pixel.
        mSize = (int) Math.ceil(builder.size * density);
        // Margins are truncated rather than rounded up. For example, 0.5 dp at density 1.5 gives
        // 0.75, which becomes 0 px.
        mMarginLeft = (int) (builder.marginLeft * density);
        mMarginRight = (int) (builder.marginRight * density);
        mPaint.setStyle(Paint.Style.FILL);
        // A color resource of 0 leaves the paint at color 0 (transparent). onDraw takes that to
        // mean the space is reserved but nothing is drawn.
        mPaint.setColor(builder.colorRes == 0 ? 0 : ContextCompat.getColor(builder.context, builder.colorRes));
    }

    /**
     * Only adapter position 0 can get a leading gap, and only under STYLE_START or STYLE_BOTH.
     */
    private int before(int position) {
        return position == 0 && (mStyle == STYLE_START || mStyle == STYLE_BOTH) ? mSize : 0;
    }

    /**
     * Every item except the last gets a trailing gap, and the last one (count - 1) gets it only
     * under STYLE_END or STYLE_BOTH. Example: with 3 items and STYLE_BETWEEN, positions 0 and 1
     * get mSize and position 2 gets 0.
     */
    private int after(int position, int count) {
        return position < count - 1 || mStyle == STYLE_END || mStyle == STYLE_BOTH ? mSize : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, returns without setting any
        // offset.
        if (position < 0) {
            return;
        }
        int count = state.getItemCount();
        if (mOrientation == RecyclerView.VERTICAL) {
            // Vertical lists put the gaps above and below each item, and horizontal lists put them
            // left and right. Any orientation other than VERTICAL is treated as horizontal.
            outRect.set(0, before(position), 0, after(position, count));
        } else {
            outRect.set(before(position), 0, after(position, count), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A zero size or color 0 skips all drawing, while getItemOffsets still reserves the space.
        if (mSize <= 0 || mPaint.getColor() == 0) {
            return;
        }
        int count = state.getItemCount();
        // Only attached children are visited, so dividers of items that are off screen are never
        // drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int before = before(position);
            int after = after(position, count);
            if (mOrientation == RecyclerView.VERTICAL) {
                int left = parent.getPaddingLeft() + mMarginLeft;
                int right = parent.getWidth() - parent.getPaddingRight() - mMarginRight;
                // The edges include the child's margins and translation, so the bar sits outside
                // the margin and moves with the child while item animations run.
                int top = child.getTop() - lp.topMargin + (int) child.getTranslationY();
                int bottom = child.getBottom() + lp.bottomMargin + (int) child.getTranslationY();
                if (before > 0) c.drawRect(left, top - before, right, top, mPaint);
                if (after > 0) c.drawRect(left, bottom, right, bottom + after, mPaint);
            } else {
                // In a horizontal list, the left and right margins inset the bar's top and bottom
                // instead.
                int top = parent.getPaddingTop() + mMarginLeft;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - mMarginRight;
                int left = child.getLeft() - lp.leftMargin + (int) child.getTranslationX();
                int right = child.getRight() + lp.rightMargin + (int) child.getTranslationX();
                if (before > 0) c.drawRect(left - before, top, left, bottom, mPaint);
                if (after > 0) c.drawRect(right, top, right + after, bottom, mPaint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * With no setters called, the defaults are vertical, between-only, color 0 and size 0. So
         * build() alone gives a decoration that reserves no space and draws nothing.
         */
        private int orientation = RecyclerView.VERTICAL;
        private int style = STYLE_BETWEEN;
        private int colorRes;
        private float size;
        private float marginLeft;
        private float marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * RecyclerView.VERTICAL (1) or HORIZONTAL (0), as the list's layout manager.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setColorRes(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setMarginLeft(float marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginRight(float marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
