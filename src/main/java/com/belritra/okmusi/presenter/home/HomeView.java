/*
 * Callback a screen implements to receive home data responses.
 */
package com.belritra.okmusi.presenter.home;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface HomeView<R> extends KyoBaseView{
    void onHomeDataResponse(R r);
}
