/*
 * Callback that delivers a search result code, request code and hint string.
 */
package com.belritra.linkutil.callback;

public interface OnSearchListener {
    public void onSearchResponse(int resultcode , int requestcode , String hintstring);
}
