/*
 * Gives subclasses hooks that the base calls at fixed points. init_dialog and fullScreen run
 * during construction, and registor runs in both onStart and onStop, tying event bus registration
 * to the dialog being visible. Subclasses report results through the shared OnSubmitListener and
 * can use setParentMarginBottom to shift a view.
 */
package com.brimevia.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brimevia.lib.event.EventBusManager;

/**
 * Base of the app's dialogs. The constructor builds the content through init_dialog, so
 * subclasses work from the context passed in, not from their own fields, which are not set yet.
 */
public class BaseDialog extends Dialog {

    protected OnSubmitListener onSubmitListener;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init_dialog(context);
        // Checked after init_dialog, so the subclass content is already set when the window is
        // sized. setLayout replaces the size the theme gives.
        if (fullScreen()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Builds the content; each subclass does its own, so the base has nothing to add.
     */
    protected void init_dialog(Context context) {
    }

    protected int getLayouId() {
        return 0;
    }

    protected void init_view(View view) {
    }

    /**
     * True makes the window fill the screen in both directions.
     */
    protected boolean fullScreen() {
        return false;
    }

    /**
     * True keeps the dialog registered on the event bus while it is shown.
     */
    protected boolean registor() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registor is asked again in onStop, and it must give the same answer both times or
        // registering and unregistering fall out of step.
        if (registor()) EventBusManager.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (registor()) EventBusManager.unregister(this);
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    /**
     * Sets the bottom margin of target, e.g. to lift a panel above the soft keyboard. The layout
     * is only requested again when the margin changes, so it is safe inside a layout listener.
     */
    protected void setParentMarginBottom(Context context, int px, View target) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Only MarginLayoutParams have a bottom margin; other params are left unchanged. For
        // example, a margin of 0 with px 300 sets 300 and lays the view out again, while a second
        // call with 300 does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams && ((ViewGroup.MarginLayoutParams) params).bottomMargin != px) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = px;
            target.setLayoutParams(params);
        }
    }

    public interface OnSubmitListener {
        /**
         * Varargs, so each dialog can pass whatever values it collects; the caller and the dialog
         * must agree on their order and types.
         */
        void onSubmit(Object... v);

        void onCancel();
    }
}
