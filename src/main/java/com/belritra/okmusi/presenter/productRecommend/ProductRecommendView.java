/*
 * Callback that a recommendation screen implements to receive the recommendation reply of type R.
 */
package com.belritra.okmusi.presenter.productRecommend;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface ProductRecommendView<R> extends KyoBaseView{
    void onProductRecommendView(R r);
}
