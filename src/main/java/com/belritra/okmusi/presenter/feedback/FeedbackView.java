/*
 * Callback a screen implements to receive the feedback submission result.
 */
package com.belritra.okmusi.presenter.feedback;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface FeedbackView<R> extends KyoBaseView{
    void onFeedbackSubmit(R r);
}
