/*
 * Sends a user feedback report to the server and passes the reply to the screen that asked for it.
 * feedback builds the address from the api_url2 resource. It packs product, OS version, error
 * code, URL and error message into one JSON text and posts that as a form together with the
 * description and email. onDataResponse forwards the ResponseBean only when the view implements
 * FeedbackView.
 */
package com.belritra.okmusi.presenter.feedback;

import android.content.Context;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackPresenter<V> extends KyoBasePresenter {

    public FeedbackPresenter(Object view) {
        super(view);
    }

    public void feedback(Context ctx, String url, String errorCode, String errorMsg, String email, String description, String method, Class clazz) {
        try{
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url2));
            urlStr.append("/feedback");
            urlStr.append("/addFeedback");
            Map<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            // The product value joins the app name, the word android and the installed version
            // name, so an app named Okm at version 2.1 sends "Okm android 2.1".
            jsonObject.put(ctx.getResources().getString(R.string.api_key_product), ctx.getResources().getString(R.string.app_name) + " android "
                    + PackageUtils.getVersionName(ctx));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_os_version), PackageUtils.getAndroidReleaseVersion());
            jsonObject.put(ctx.getResources().getString(R.string.api_key_error_code), errorCode);
            jsonObject.put(ctx.getResources().getString(R.string.api_key_url), url);
            jsonObject.put(ctx.getResources().getString(R.string.api_key_error_msg), errorMsg);
            // The five diagnostic fields travel as a single JSON string in one form field, not as
            // separate form fields.
            params.put(ctx.getResources().getString(R.string.api_key_system_info), jsonObject.toString());
            params.put(ctx.getResources().getString(R.string.api_key_description), description);
            params.put(ctx.getResources().getString(R.string.api_key_email), email);
            httpEntity.sendPostByForm(ctx, urlStr, params, method, clazz, null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDataResponse(int what, ResponseBean responseBean) {
        if (view instanceof FeedbackView) {
            ((FeedbackView) view).onFeedbackSubmit(responseBean);
        }
    }
}
