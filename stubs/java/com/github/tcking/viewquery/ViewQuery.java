/*
 * Stand-in for ViewQuery: the members this project calls. Selects a view by id under an activity
 * or a view and sets it up in a chain; a missing view makes the calls do nothing.
 */
package com.github.tcking.viewquery;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewQuery {

    private final Activity activity;
    private final View root;
    private View view;

    public ViewQuery(Activity activity) {
        this.activity = activity;
        this.root = null;
    }

    public ViewQuery(View root) {
        this.activity = null;
        this.root = root;
    }

    public ViewQuery id(int id) {
        view = activity != null ? activity.findViewById(id) : root == null ? null : root.findViewById(id);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view() {
        return (T) view;
    }

    public ViewQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewQuery image(int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public ViewQuery visible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ViewQuery gone() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public ViewQuery enabled(boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    /**
     * A TextWatcher that does nothing, for overriding only the methods needed.
     */
    public static class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
