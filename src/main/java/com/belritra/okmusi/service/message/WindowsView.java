/*
 * Holds an overlay's root view, which is passed to WindowManager add and remove, together with the
 * inner child that the service animates; lookups in lists match by reference.
 */
package com.belritra.okmusi.service.message;

import android.view.View;

public class WindowsView {
    private View viewParent;
    private View view;

    public WindowsView(View viewParent, View view) {
        this.viewParent = viewParent;
        this.view = view;
    }

    public View getViewParent() {
        return viewParent;
    }

    public void setViewParent(View viewParent) {
        this.viewParent = viewParent;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
