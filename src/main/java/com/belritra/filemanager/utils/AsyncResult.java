package com.belritra.filemanager.utils;

/**
 * The outcome of an async operation, handed to an OnResultListener.
 */
public class AsyncResult<T> {
}
