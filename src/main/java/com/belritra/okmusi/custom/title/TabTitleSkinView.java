/*
 * Provides a title bar variant that inflates layout_tab_title, hides the inherited plain title
 * text and shows a SlidingTabLayout in its place, which callers reach through getTab.
 */
package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.okmusi.R;
import com.flyco.tablayout.SlidingTabLayout;

public class TabTitleSkinView extends CustomTitleSkinView{
    private SlidingTabLayout mTab;
    public TabTitleSkinView(Context context) {
        this(context,null);
    }

    public TabTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTab = (SlidingTabLayout) findViewById(R.id.tab);
        tv_title.setVisibility(GONE);
        mTab.setVisibility(VISIBLE);
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_tab_title;
    }

    public SlidingTabLayout getTab(){
        return mTab;
    }
}
