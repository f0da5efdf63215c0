/*
 * Callback contract that a private-file screen implements to receive a login result of type R.
 */
package com.belritra.okmusi.presenter.privatefile;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface PrivateFileView<R> extends KyoBaseView{
    void onPrivateFileLogin(R r);
}
