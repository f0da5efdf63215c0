/*
 * Visits a view tree in pre-order by recursion from the root given at construction. Each view
 * reaches the action before its children, and children are visited in index order.
 */
package com.belritra.filemanager.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view and all views under it, depth first, handing each to an action.
 */
public class ViewTraverser {

    private final View root;

    public ViewTraverser(View root) {
        this.root = root;
    }

    public void traverse(ForeachAction<View> action) {
        traverse(root, action);
    }

    private void traverse(View view, ForeachAction<View> action) {
        action.onElement(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i), action);
            }
        }
    }

    public interface ForeachAction<T> {
        void onElement(T element);
    }
}
