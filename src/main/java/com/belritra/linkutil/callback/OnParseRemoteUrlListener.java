/*
 * Callback that delivers a parse result code, request code and JSON string.
 */
package com.belritra.linkutil.callback;

public interface OnParseRemoteUrlListener {
    public void onParseRemoteResponse(int resultcode, int requestcode ,String jsonstring);
}
