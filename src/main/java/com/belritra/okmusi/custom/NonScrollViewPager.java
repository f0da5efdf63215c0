/*
 * A ViewPager whose swipe paging is switched by setScrollable. While it is off, which is the
 * default, touch events are neither intercepted nor handled, so child views still get their
 * touches but the pager never swipes. While it is on, both touch methods defer to ViewPager.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonScrollViewPager extends ViewPager {
    public NonScrollViewPager(Context context) {
        super(context);
    }

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isScroll = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if(!isScroll) {
            // Returns false, which leaves the event to the child views.
            return isScroll;
        } else {
            return super.onInterceptTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if(!isScroll) {
            // Returns false, so the event is not consumed here and goes back up to the parent.
            return isScroll;
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    public void setScrollable(boolean paramBoolean) {
        this.isScroll = paramBoolean;
    }


}
