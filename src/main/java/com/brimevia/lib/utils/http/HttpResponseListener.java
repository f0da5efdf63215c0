/*
 * Adapts NoHttp's OnResponseListener to this package's HttpListener. HttpCallServer.add wraps each
 * caller listener in one of these. Successful responses pass straight through. On failure, the
 * exception type is mapped to a localized message before the call is forwarded. onStart and
 * onFinish do nothing, so the caller hears only through onSucceed and onFailed.
 */
package com.brimevia.lib.utils.http;

import android.content.Context;

import com.brimevia.lib.R;
import com.brimevia.lib.log.L;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;

import java.net.ProtocolException;

/**
 * <p>
 * 描述：HttpResponseListener.
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private Request<?> mRequest;
    private HttpListener<T> callback;

    public HttpResponseListener(Context context, Request<?> request, HttpListener<T> httpCallback, boolean isLoading, boolean canCancel) {
        this.mContext = context;
        this.mRequest = request;
        this.callback = httpCallback;
    }


    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        // Only statuses above 400 enter this branch, so 400 itself is treated like any other
        // status. Whatever the status, the caller's onSucceed still runs, so an error body reaches
        // it as a success.
        int responseCode = response.getHeaders().getResponseCode();
        if (responseCode > 400) {
            if (mContext != null) {
                // For 405 the request_succeed and request_method_not_allow strings are joined and
                // passed to L.e.
                if (responseCode == 405) {
                    L.e(TAG, mContext.getResources().getString(R.string.request_succeed) + mContext.getResources().getString(R.string.request_method_not_allow));
                } else {
                    StringRequest.parseResponseString(response.getHeaders(), response.getByteArray());
                }
            }
        }
        if (callback != null) {
            //接口请求回调
            callback.onSucceed(what, response);
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        StringBuilder sb = new StringBuilder();
        sb.delete(0, sb.length());

        // The first matching type wins, and anything else, including a null exception, gets
        // error_unknow. Unlike onSucceed, this does not check mContext, so mContext must be
        // non-null here.
        if (exception instanceof NetworkError) {
            sb.append(mContext.getResources().getString(R.string.error_please_check_network));
        } else if (exception instanceof TimeoutError) {
            sb.append(mContext.getResources().getString(R.string.error_timeout));
        } else if (exception instanceof UnKnownHostError) {
            sb.append(mContext.getResources().getString(R.string.error_not_found_server));
        } else if (exception instanceof URLError) {
            sb.append(mContext.getResources().getString(R.string.error_url_error));
        } else if (exception instanceof NotFoundCacheError) {
            sb.append(mContext.getResources().getString(R.string.error_not_found_cache));

        } else if (exception instanceof ProtocolException) {
            sb.append(mContext.getResources().getString(R.string.error_system_unsupport_method));
        } else if (exception instanceof ParseError) {
            sb.append(mContext.getResources().getString(R.string.error_parse_data_error));
        } else {
            sb.append(mContext.getResources().getString(R.string.error_unknow));
        }
        if (callback != null) {
            // The chosen message is passed in the tag position as a StringBuilder, in place of the
            // tag that NoHttp supplied.
            callback.onFailed(what, url, sb, exception, responseCode, networkMillis);
        }
    }

    @Override
    public void onFinish(int what) {

    }

}
