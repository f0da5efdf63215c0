/*
 * Behaves exactly like LinkWebviewLayout but inflates layout_recycler_link_web, which must provide
 * the same link_layout_loading and rl_web views.
 */
package com.belritra.okmusi.web;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.okmusi.R;

public class RecyclerWebLayout extends LinkWebviewLayout {

    public RecyclerWebLayout(Context context) {
        super(context);
    }

    public RecyclerWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerWebLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_link_web;
    }
}
