/*
 * Sends a user's feedback or error report as a form POST to the errorRecordAndroid endpoint under
 * the api_url2 host. Every response is passed unchanged to a ContactFeedbackView.
 */
package com.belritra.okmusi.presenter.contactus;

import android.content.Context;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ContactFeedbackPresenter <V> extends KyoBasePresenter {
    public ContactFeedbackPresenter(Object view) {
        super(view);
    }

    /**
     * Null values are placed in the map as they are, and any exception while building or sending
     * is only printed, so the view then gets no callback.
     */
    public void feedback(Context context, String types, String describe, String email, String urlVideo, String phoneModel, String errorCode,   Class aClass) {
        try {
            StringBuilder url = new StringBuilder();
            url.append(context.getResources().getString(R.string.api_url2));
            url.append("/v1");
            url.append("/errorRecordAndroid");

            Map<String, String> param = new HashMap<>();
            param.put("types", types);
            param.put("describe", describe);
            param.put(context.getResources().getString(R.string.api_key_email), email);
            // Unlike the advertisement call, the app name is sent here without lowercasing.
            param.put("product", context.getResources().getString(R.string.app_name));
            param.put("video_link", urlVideo);
            param.put("phone_model", phoneModel);
            param.put("error_code", errorCode);

            httpEntity.sendPostByForm(context, url, param,  "/errorRecordAndroid", aClass,   null);
        }catch (Exception e){
            e.printStackTrace();
        }


    }




    @Override
    public void onDataResponse(int requestCode, ResponseBean response) {
        if (view instanceof ContactFeedbackView) {
            ((ContactFeedbackView) view).onContactFeedbackSubmit(response);
        }
    }
}
