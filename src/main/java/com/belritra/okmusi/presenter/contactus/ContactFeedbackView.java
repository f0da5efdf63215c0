package com.belritra.okmusi.presenter.contactus;

import com.brimevia.lib.presenter.base.KyoBaseView;

/**
 * Receives the server's reply after feedback is submitted.
 */
public interface ContactFeedbackView<R> extends KyoBaseView {
    void onContactFeedbackSubmit(R response);
}
