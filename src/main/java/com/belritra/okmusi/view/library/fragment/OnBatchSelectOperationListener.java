/*
 * Callback the hosting activity must implement to hear that a batch operation finished.
 */
package com.belritra.okmusi.view.library.fragment;

public interface OnBatchSelectOperationListener {
    void onBatchSelectOperationCompleted();
}
