/*
 * Stand-in for Google Play services' OnCompleteListener: the members this project calls.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
