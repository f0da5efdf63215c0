package com.brimevia.lib.utils.http;

import com.yolanda.nohttp.rest.Response;

/**
 * <p>
 * 描述：请通知的回调类。
 *
 *
 */
public interface HttpListener<T> {

    /**
     * 成功的时候调用。
     */
    void onSucceed(int what, Response<T> response);

    /**
     * 失败的时候调用。
     */
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

}
