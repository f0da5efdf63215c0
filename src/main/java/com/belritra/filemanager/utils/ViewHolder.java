/*
 * Caches the child views of one root by id, so that each view that is found is looked up with
 * findViewById only once.
 */
package com.belritra.filemanager.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * A more efficient version of findViewById
 * This class caches the requested view and only calls findById once.
 */
public class ViewHolder {
    final SparseArray<View> views;
    final View root;

    public ViewHolder(View root) {
        this.views = new SparseArray<View>(3);
        this.root = root;
    }

    public <T extends View> T getViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id stores null before the exception is thrown, so later calls search again
            // and throw again.
            views.put(id, (view = root.findViewById(id)));
            if (view == null) {
                throw new NullPointerException("Cannot find requested view id "+id);
            }
        }
        // Unchecked cast: if T does not match the view's class, the ClassCastException surfaces at
        // the caller.
        return (T) view;
    }

    public boolean hasView(int id) {
        View view = views.get(id);
        if (view != null) {
            return true;
        }

        view = root.findViewById(id);
        if (view == null) {
            return false;
        }

        views.put(id, view);
        return true;
    }
}
