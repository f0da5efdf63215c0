/*
 * Base for pop menus that inflate their own layout on construction. The constructor stores the
 * context and anchor view, inflates the layout id that getLayout returns, passes the view to
 * configPop and only then sets it as content. Subclasses must override getLayout, and they must
 * set up their state in configPop, because it runs before their own constructors and field
 * initializers.
 */
package com.belritra.okmusi.pop.menu.base;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * pop菜单基类
 */
public abstract class BasePoppuWindow extends PopupWindow {
    protected Context mContext;
    protected View mParentView;
    protected boolean canDismiss;
    protected View mView;
    protected PopItemListener mListener;

    public BasePoppuWindow(Context context, View parent) {
        mContext = context;
        mParentView = parent;
        initPopup(context);
    }

    private void initPopup(Context context) {

        View contentView = View.inflate(context, getLayout(), null);
        mView = contentView;
        // Runs before setContentView, so configPop can only find views through its view argument,
        // not through getContentView.
        configPop(mView);
        setContentView(mView);
    }

    protected void configPop(View view) {

    }

    /**
     * Zero is not a valid layout id, so subclasses have to override this.
     */
    protected int getLayout() {
        return 0;
    }


    public Context getContext() {
        return mContext;
    }

    public View getParentView() {
        return mParentView;
    }

    public boolean isCanDismiss() {
        return canDismiss;
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    public void setPopListener(PopItemListener listener) {
        mListener = listener;
    }

    //pop item 点击
    public interface PopItemListener {
        void onPopItemSelect(int position, Object object);
    }
}
