package com.belritra.filemanager.utils;

/**
 * This interface is used to receive and handle results from our threads and async methods
 */
public interface OnResultListener<T> {
    /**
     * Receives the outcome of an async operation wrapped in AsyncResult.
     */
    public void onResult(AsyncResult<T> result);
}
