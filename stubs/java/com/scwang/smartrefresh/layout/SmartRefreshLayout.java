/*
 * Stand-in for SmartRefreshLayout 1.x: the members this project calls.
 * A layout around one content view (and an optional ClassicsHeader): pulling the content down
 * past the header's height refreshes, pulling it up at its end loads more. Each state lasts until
 * finishRefresh / finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View mHeader;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * How far the content is moved: above 0 pulled down, below 0 pulled up.
     */
    private int mOffset;
    private boolean mDragging;
    private boolean mDragDown;
    private float mDownY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a ClassicsHeader child becomes the header here, and every other child is measured
        // and moved as content; the library also takes any view that implements its RefreshHeader
        // interface.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsHeader) {
                mHeader = getChildAt(i);
            }
        }
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * Shows the header and calls the refresh listener, as if pulled; false when refresh is off or
     * the layout is busy.
     */
    public boolean autoRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return false;
        }
        post(() -> {
            if (!mRefreshing && !mLoading) {
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderState(ClassicsHeader.STATE_FINISHED);
            // The content slides back at once here; in the library the classic header keeps its
            // finished text in view for a moment before the layout closes.
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mLoading) {
            mLoading = false;
            animateTo(0);
        }
        return this;
    }

    private void startRefresh() {
        mRefreshing = true;
        setHeaderState(ClassicsHeader.STATE_REFRESHING);
        animateTo(triggerHeight());
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            // With no listener the refresh ends at once here; the library leaves it running and
            // finishes it on its own after a delay.
            finishRefresh();
        }
    }

    private void startLoadMore() {
        mLoading = true;
        // There is no footer here, so the content springs back as soon as loading starts; the
        // library keeps its footer in view until finishLoadMore.
        animateTo(0);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    private int triggerHeight() {
        if (mHeader != null && mHeader.getMeasuredHeight() > 0) {
            return mHeader.getMeasuredHeight();
        }
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void setHeaderState(int state) {
        if (mHeader instanceof ClassicsHeader) {
            ((ClassicsHeader) mHeader).onStateChanged(state);
        }
    }

    private void moveTo(int offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void animateTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset).setDuration(250);
        mAnimator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        mAnimator.start();
    }

    /**
     * Whether the content (or any visible view in it) can still scroll that way.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasContent() {
        return getChildCount() > (mHeader == null ? 0 : 1);
    }

    /**
     * Starts a drag when the finger has moved past the touch slop towards an end the content has
     * reached.
     */
    private void checkDragStart(float y) {
        float dy = y - mDownY;
        for (int i = 0; i < getChildCount() && !mDragging; i++) {
            View child = getChildAt(i);
            if (child == mHeader) continue;
            if (dy > mTouchSlop && mEnableRefresh && !canScroll(child, -1)) {
                mDragging = true;
                mDragDown = true;
                mDownY += mTouchSlop;
                setHeaderState(ClassicsHeader.STATE_PULLING);
            } else if (dy < -mTouchSlop && mEnableLoadMore && !canScroll(child, 1)) {
                mDragging = true;
                mDragDown = false;
                mDownY -= mTouchSlop;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!hasContent() || mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasContent() || mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(ev.getY());
                }
                if (mDragging) {
                    int offset = (int) ((ev.getY() - mDownY) / 2);
                    moveTo(mDragDown ? Math.max(offset, 0) : Math.min(offset, 0));
                    if (mDragDown) {
                        setHeaderState(mOffset >= triggerHeight() ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULLING);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A pull up is also measured against the header's height here, because there
                    // is no footer; the library measures it against its footer.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(mOffset) >= triggerHeight()) {
                        if (mDragDown) startRefresh();
                        else startLoadMore();
                    } else {
                        animateTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == mHeader) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * The content fills the layout; the header sits just above its top edge, out of sight until
     * pulled into view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int childTop = child == mHeader ? top - child.getMeasuredHeight() : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
