/*
 * Builds the request URLs and parameters for three calls: game info, advertisement lookup and
 * advertisement count. It hands them to the inherited httpEntity. Results come back through
 * onDataResponse, and only the advertisement lookup is passed on to an AdvView.
 */
package com.belritra.okmusi.presenter.advertise;

import android.content.Context;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class AdvPresenter<V> extends KyoBasePresenter {
    public AdvPresenter(Object view) {
        super(view);
    }

    public void getGameInfo(Context context, Class aClass) {
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.api_url));
        url.append(context.getResources().getString(R.string.level_2));
        url.append("/getAndroidGameInfo");

        HashMap<String, String> map = new HashMap<>();
        // The package name is sent with "-new" appended, so for example "com.x.y" goes out as
        // "com.x.y-new".
        map.put(context.getResources().getString(R.string.api_key_package_name), context.getPackageName() + "-new");
        httpEntity.sendPostByForm(context, url, map, "/getAndroidGameInfo", aClass, null);
    }


    public void getAdvertisements(Context context, Class aClass) {
        // Returns quietly on a null context, which means the view never gets a response.
        if (context == null) {
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.api_url2));
        url.append("/advertisement/getAdvertisement");

        Map<String, String> param = new HashMap<>();
        // The product value is the app name in lower case, so "OkMusi" is sent as "okmusi".
        param.put(context.getResources().getString(R.string.api_key_product2),
                context.getResources().getString(R.string.app_name).toLowerCase());
        param.put(context.getResources().getString(R.string.api_key_platform),
                context.getResources().getString(R.string.platform_android));


        httpEntity.sendGetSpecial(context, url, param,  "/advertisement/getAdvertisement", aClass,   null);
    }


    public void addAdvertisementCound(Context context,String id, Class aClass) {
        StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.api_url2));
        url.append("/advertisement/addAdvertisementCount");

        Map<String, String> param = new HashMap<>();
        param.put(context.getResources().getString(R.string.api_key_id),
                id);

        httpEntity.sendPostByForm(context, url, param,  "/advertisement/addAdvertisementCount", aClass,   null);
    }



    @Override
    public void onDataResponse(int requestCode, ResponseBean response) {
        // Ignores responses for game info and counting; only results whose API string equals the
        // advertisement lookup path reach the view.
        if (view instanceof AdvView) {
            String api = response.getApi();
            if (api.equals("/advertisement/getAdvertisement")) {
                ((AdvView) view).onAdvResponse(response);
            }

        }
    }
}
