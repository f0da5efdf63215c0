package com.belritra.okmusi.presenter.advertise;

import com.brimevia.lib.presenter.base.KyoBaseView;

/**
 * Receives the result of the advertisement lookup from AdvPresenter.
 */
public interface AdvView<R> extends KyoBaseView {
    void onAdvResponse(R response);
}
