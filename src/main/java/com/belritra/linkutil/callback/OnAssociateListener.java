/*
 * Callback that delivers an association result code and a hint string.
 */
package com.belritra.linkutil.callback;

public interface OnAssociateListener {
    public void onAssociateResponse(final int resultcode , String hintstring);
}
