/*
 * Callback that carries the index of a tapped pager page.
 */
package com.belritra.okmusi.custom.slpash;

public interface OnSelectedListener {
    void onSelected(int position);
}
