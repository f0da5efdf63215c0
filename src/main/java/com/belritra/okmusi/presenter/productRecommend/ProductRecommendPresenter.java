/*
 * Requests product recommendations with a GET to the api_url2 resource base plus
 * /common/productRecommend, sending the app name as the product parameter, and forwards the reply
 * to a ProductRecommendView.
 */
package com.belritra.okmusi.presenter.productRecommend;

import android.content.Context;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ProductRecommendPresenter<V> extends KyoBasePresenter {
    public ProductRecommendPresenter(Object mView) {
        super(mView);
    }

    public void productRecommend(Context context,Class cls){
        try {
            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append(context.getResources().getString(R.string.api_url2));
            requestUrl.append("/common/productRecommend");
            Map<String, String> params = new HashMap();
            params.put("product",context.getResources().getString(R.string.app_name));
            // The path string is also passed as the api tag that the response carries back.
            httpEntity.sendGet(context, requestUrl, params, "/common/productRecommend", cls, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataResponse(int requestCode, ResponseBean responseBean) {
        // A view that does not implement ProductRecommendView never receives the reply.
        if (view instanceof ProductRecommendView){
            ((ProductRecommendView)view).onProductRecommendView(responseBean);
        }
    }
}
