/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager. Both public hide
 * entry points funnel into hideSoftInput(Context, View). That method needs only the view's window
 * token, so any view attached to the right window will do.
 */
package com.belritra.okmusi.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyBoardHelper {

    /**
     * Hides the keyboard from the activity's focused view, or from its window when none has focus.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view always belongs to the activity's window, so its token still lets the
            // keyboard be hidden when no view has focus.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, view);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        hideSoftInput(view.getContext(), view);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // A view that is not attached to a window has a null token, and the call then hides
            // nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gives the view the focus and opens the keyboard on it.
     */
    public static void showKeyBoard(Context context, View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable first because requestFocus does nothing on a view that cannot
        // take focus, and showSoftInput acts on the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
