/*
 * Fetches home screen data from the server and forwards the reply to a view that implements
 * HomeView. getHomeData joins api_url, level_2 and the fixed method path into the address, then
 * sends a GET with the app name as the product parameter.
 */
package com.belritra.okmusi.presenter.home;

import android.content.Context;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class HomePresenter<V> extends KyoBasePresenter {

    public HomePresenter(Object view) {
        super(view);
    }

    public void getHomeData(Context ctx, Class clazz) {
        StringBuilder urlStr;
        String method = "/okmusi/home/getData";
        urlStr = new StringBuilder();
        urlStr.append(ctx.getResources().getString(R.string.api_url));
        urlStr.append(ctx.getResources().getString(R.string.level_2));
        urlStr.append(method);
        Map<String, String> params = new HashMap<>();
        // The product is the lowercased app name, whereas the feedback request sends the app name
        // unchanged.
        params.put(ctx.getResources().getString(R.string.api_key_product), ctx.getResources().getString(R.string.app_name).toLowerCase());
        httpEntity.sendGet(ctx, urlStr, params, method, clazz, null);
    }

    @Override
    public void onDataResponse(int what, ResponseBean responseBean) {
        if (view instanceof HomeView) {
            ((HomeView) view).onHomeDataResponse(responseBean);
        }
    }
}
