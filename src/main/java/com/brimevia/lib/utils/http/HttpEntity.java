/*
 * Builds NoHttp string requests for JSON POST, form POST, GET, PUT, DELETE and file upload, and
 * queues them on the shared HttpCallServer request queue; downloads go on its download queue
 * instead. Each request is paired with a DemoCustomHttpListener, which parses the reply into a
 * ResponseBean tagged with the api name and the caller's obj. The listener hands that bean to the
 * one BaseResponse held by this singleton. setBaseResponse must therefore run before replies
 * arrive, and with a receiver set, failures and parse errors are reported through onDataResponse
 * rather than thrown.
 */
package com.brimevia.lib.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.brimevia.lib.R;
import com.brimevia.lib.bean.CodeBean;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.BaseResponse;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.yolanda.nohttp.BasicBinary;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * @Describe 网络请求工具类
 */
public class HttpEntity {
    private static HttpEntity instance;
    /**
     * Receiver for every reply. The listeners read it through their weak reference only when a
     * reply arrives, and while it is null every reply is dropped.
     */
    private BaseResponse baseResponse;
    /**
     * Shared by both download overloads and created on first use; its incremented value is what
     * download returns.
     */
    private static AtomicInteger counter;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static HttpEntity getInstance() {
        if (instance == null) {
            synchronized (HttpEntity.class) {
                if (instance == null) {
                    instance = new HttpEntity();
                }
            }
        }
        return instance;
    }

    /**
     * A null postBody sends the POST with no body. These send methods all queue with what 0, so
     * their replies reach the receiver with what 0 and are told apart by api.
     */
    public void sendPost(Context context, StringBuilder urlBuilder, JSONObject postBody, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.POST);
        if (postBody != null)
            request.setDefineRequestBodyForJson(postBody);

        L.e("请求参数", api + "\t" + String.valueOf(postBody));

        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * Each map entry becomes one request parameter, and a null map sends none.
     */
    public void sendPostByForm(Context context, StringBuilder urlBuilder, Map<String, String> parmas, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.POST);
        if (parmas != null) {
            L.e("参数", urlBuilder.toString() + parmas.toString());
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                L.e(request.getRequestMethod() + "请求", entry.getKey() + ":" + entry.getValue());
                request.add(entry.getKey(), entry.getValue());
            }
        }

        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * obj is never sent. It only travels with the listener and comes back on the ResponseBean
     * through setLocalParams.
     */
    public void sendGet(Context context, StringBuilder urlBuilder, Map<String, String> parmas, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.GET);
        L.e("参数", urlBuilder.toString());
        if (parmas != null) {
            L.e("参数", urlBuilder.toString() + parmas.toString());
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                request.add(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * Same as sendGet, except that the listener has multiple set, so the data value is passed on
     * without conversion to clazz.
     */
    public void sendGetSpecial(Context context, StringBuilder urlBuilder, Map<String, String> parmas, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.GET);
        L.e("参数", urlBuilder.toString());
        if (parmas != null) {
            L.e("参数", urlBuilder.toString() + parmas.toString());
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                request.add(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj, true);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * The listener has other set, so the reply is not parsed. The whole body text becomes the
     * bean's data, together with a CodeBean built locally from the request_succeed string and the
     * code 00000.
     */
    public void sendOtherGet(Context context, StringBuilder urlBuilder, Map<String, String> parmas, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.GET);
        if (parmas != null) {
            L.e("参数", urlBuilder.toString() + parmas.toString());
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                request.add(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj, true, true);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * Same flow as sendPostByForm, sent as PUT.
     */
    public void sendPut(Context context, StringBuilder urlBuilder, Map<String, String> parmas, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.PUT);
        if (parmas != null) {
            L.e("参数", urlBuilder.toString() + parmas.toString());
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                request.add(entry.getKey(), entry.getValue());
            }
        }

        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * Same flow as sendPostByForm, sent as DELETE.
     */
    public void sendDelete(Context context, StringBuilder urlBuilder, Map<String, String> parmas, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.DELETE);
        if (parmas != null) {
            L.e("参数", urlBuilder.toString() + parmas.toString());
            for (Map.Entry<String, String> entry : parmas.entrySet()) {
                L.e(request.getRequestMethod() + "请求", entry.getKey() + ":" + entry.getValue());
                request.add(entry.getKey(), entry.getValue());
            }
        }

        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, 0, api, obj);
        HttpCallServer.getRequestInstance().add(context, 0, request, demoCustomHttpListener, false, true);
    }

    /**
     * If file is null the method returns before queuing, so nothing is sent and no listener ever
     * runs. The file goes in the part named pic. what is used both for the upload callbacks and as
     * the queue id, so the reply reaches the receiver with that what.
     */
    public void uploadFile(Context context, StringBuilder builder, Map<String, String> map, File file, int what, String api, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(builder.toString(), RequestMethod.POST);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                L.e(request.getRequestMethod() + "请求", entry.getKey() + entry.getValue());
                request.add(entry.getKey(), entry.getValue());
            }
        }

        if (file == null) {
            return;
        }
        BasicBinary binary = new FileBinary(file);
        // These callbacks only hand stage messages to L.e. The result still reaches the receiver
        // through the listener created below.
        binary.setUploadListener(what, new OnUploadListener() {
            @Override
            public void onStart(int what) {
                L.e("开始上传文件", "开始上传文件");
            }

            @Override
            public void onCancel(int what) {
                L.e("取消上传文件", "取消上传文件");
            }

            @Override
            public void onProgress(int what, int progress) {
                L.e("上传文件进度", "上传文件进度" + progress);
            }

            @Override
            public void onFinish(int what) {
                L.e("上传文件完成", "上传文件完成");
            }

            @Override
            public void onError(int what, Exception exception) {
                L.e("上传文件失败", exception.getMessage());
            }
        });
        request.add("pic", binary);
        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, what, api, obj);
        HttpCallServer.getRequestInstance().add(context, what, request, demoCustomHttpListener, false, true);
    }

    /**
     * Same as the uploadFile above, except that upload callbacks go to the caller's
     * onUploadListener. When that listener is null, no upload callbacks are set.
     */
    public void uploadFile(Context context, StringBuilder builder, Map<String, String> map, File file, int what, String api, OnUploadListener onUploadListener, Class clazz, Object obj) {
        Request<String> request = NoHttp.createStringRequest(builder.toString(), RequestMethod.POST);
        L.e("uploadFile", TextUtils.isEmpty(builder) ? "kong" : builder.toString());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                L.e(request.getRequestMethod() + "请求", entry.getKey() + entry.getValue());
                request.add(entry.getKey(), entry.getValue());
            }
        }

        if (file == null) {
            return;
        }
        BasicBinary binary = new FileBinary(file);
        if (onUploadListener != null)
            binary.setUploadListener(what, onUploadListener);
        request.add("pic", binary);
        HttpEntity.DemoCustomHttpListener demoCustomHttpListener = getHttpListener(context, clazz, what, api, obj);
        HttpCallServer.getRequestInstance().add(context, what, request, demoCustomHttpListener, false, true);
    }

    /**
     * Queues a download of url into dirPath under filename and returns the running count of
     * download calls: 1 for the first call in the process, 2 for the next, and so on. The count is
     * not the queue id, and cancelling uses what.
     */
    public static int download(Context context, String url, String dirPath, String filename, int what, DownloadListener downloadListener) {
        L.e("url", url + ",path-->" + dirPath);
        if (counter == null) {
            counter = new AtomicInteger();
            // This matches the AtomicInteger default, so the first incrementAndGet returns 1.
            counter.set(0);
        }

        final int value = counter.incrementAndGet();

        DownloadRequest request = NoHttp.createDownloadRequest(url, dirPath, filename, true, true);
        check(request);

        HttpCallServer.getDownloadInstance().add(what, request, downloadListener);
        return value;
    }

    /**
     * Takes a single savePath. It shares counter with the overload above, so the numbers continue
     * across both.
     */
    public static int download(Context context, String url, String savePath, int what, DownloadListener downloadListener) {
        L.e("url", url + ",path-->" + savePath);
        if (counter == null) {
            counter = new AtomicInteger();
            counter.set(0);
        }

        final int value = counter.incrementAndGet();

        DownloadRequest request = NoHttp.createDownloadRequest(url, savePath, true);
        check(request);

        HttpCallServer.getDownloadInstance().add(what, request, downloadListener);
        return value;
    }

    private static void check(DownloadRequest request) {
        request.checkBeforeStatus();
    }

    /**
     * Cancels by sign value what on the download queue, creating that queue if it does not exist
     * yet. cancelDownload instead cancels by the what id that download gave the queue.
     */
    public void cancel(int what) {
        HttpCallServer.getDownloadInstance().cancelBySign(what);
    }

    public void cancelDownload(int what) {
        HttpCallServer.getRequestInstance().calcelDownload(what);
    }

    /**
     * The four overloads differ only in the constructor they call. Anything not passed keeps its
     * default, so obj is null and multiple and other are false.
     */
    public DemoCustomHttpListener getHttpListener(Context context, Class clazz, int what, String api) {
        DemoCustomHttpListener demoCustomHttpListener = new DemoCustomHttpListener(context, this, clazz, what, api);
        return demoCustomHttpListener;
    }

    public DemoCustomHttpListener getHttpListener(Context context, Class clazz, int what, String api, Object obj) {
        DemoCustomHttpListener demoCustomHttpListener = new DemoCustomHttpListener(context, this, clazz, what, api, obj);
        return demoCustomHttpListener;
    }

    public DemoCustomHttpListener getHttpListener(Context context, Class clazz, int what, String api, Object obj, boolean multiple) {
        DemoCustomHttpListener demoCustomHttpListener = new DemoCustomHttpListener(context, this, clazz, what, api, obj, multiple);
        return demoCustomHttpListener;
    }

    public DemoCustomHttpListener getHttpListener(Context context, Class clazz, int what, String api, Object obj, boolean multiple, boolean other) {
        DemoCustomHttpListener demoCustomHttpListener = new DemoCustomHttpListener(context, this, clazz, what, api, obj, multiple, other);
        return demoCustomHttpListener;
    }

    /**
     * Turns one request's reply into a ResponseBean. It holds the HttpEntity only weakly and reads
     * baseResponse when the reply arrives, so the reply goes to whatever receiver is set at that
     * moment, not the one set when the request was made.
     */
    public static class DemoCustomHttpListener implements HttpListener {
        private int what;
        private WeakReference<HttpEntity> weakReference;
        /**
         * When true, the data value is passed on as returned by JsonUtils.get instead of being
         * converted to clazz.
         */
        private boolean multiple = false;
        private String api;
        private Object params;
        private Class clazz;
        private Context context;
        /**
         * When true, onSucceed forwards the raw body text and reads nothing from it.
         */
        private boolean other;
        private WeakReference<Class>  classWeakReference;

        public DemoCustomHttpListener(Context context, HttpEntity httpEntity, Class clazz, int what, String api) {
            weakReference = new WeakReference<>(httpEntity);
            this.what = what;
            this.context = context;
            this.clazz = clazz;
            this.api = api;
        }


        public DemoCustomHttpListener(Context context, HttpEntity httpEntity, Class clazz, int what, String api, Object obj, boolean multiple) {
            weakReference = new WeakReference<>(httpEntity);
            this.what = what;
            this.context = context;
            this.clazz = clazz;
            this.api = api;
            this.params = obj;
            this.multiple = multiple;
        }

        public DemoCustomHttpListener(Context context, HttpEntity httpEntity, Class clazz, int what, String api, Object obj, boolean multiple, boolean other) {
            weakReference = new WeakReference<>(httpEntity);
            this.what = what;
            this.context = context;
            this.clazz = clazz;
            this.api = api;
            this.params = obj;
            this.multiple = multiple;
            this.other = other;
        }

        public DemoCustomHttpListener(Context context, HttpEntity httpEntity, Class clazz, int what, String api, Object obj) {
            weakReference = new WeakReference<HttpEntity>(httpEntity);
            this.what = what;
            this.context = context;
            this.clazz = clazz;
            this.api = api;
            this.params = obj;
        }

        @Override
        public void onSucceed(int what, Response response) {
            try {
                L.e("response 1111->", "aip：" + api + " ；<-------> response：" + response.get().toString());
                // On this path no code field is read from the body. Every reply that reaches here
                // is reported with the locally built CodeBean.
                if (other) {
                    CodeBean codeBean = new CodeBean(context.getResources().getString(R.string.request_succeed), "00000");
                    ResponseBean responseBean = new ResponseBean(codeBean, response.get().toString());
                    responseBean.setApi(api);
                    if (params != null)
                        responseBean.setLocalParams(params);
                    weakReference.get().baseResponse.onDataResponse(what, responseBean);
                } else {
                    String json = response.get().toString();
                    // A body that is not a JSON object throws here and goes to the catch block.
                    JSONObject jsonObject = new JSONObject(json);
                    // If the entity has been collected or no receiver is set, the reply is dropped
                    // without notice.
                    if (weakReference.get() == null || weakReference.get().baseResponse == null) return;
                    String data = JsonUtils.get(jsonObject, "data");
                    Object o = data;
                    // The code member is parsed by Gson into a CodeBean, so the bean carries
                    // whatever code the server sent.
                    CodeBean codeBean = (CodeBean) GsonUtils.jsonToObject(JsonUtils.get(jsonObject, "code"), CodeBean.class);
                    ResponseBean responseBean = null;
                    // For an array, the data is converted to a list of clazz unless multiple is
                    // set; in that case o keeps the unconverted data value.
                    if (JsonUtils.isJSONArray(data)) {
                        List list = null;
                        if (!multiple) {
                            list = JsonUtils.json2List(data, clazz);
                            o = list;
                        }
                        responseBean = new ResponseBean(codeBean, o);
                    } else {
                        Object o1 = null;
                                if (!multiple) {
                                    // A String target keeps the data value as it is, without going
                                    // through convert2Object.
                                    if (clazz.getName().equals(String.class.getName())) {
                                        o1 = data;
                                    } else
                                        o1 = JsonUtils.convert2Object(data, clazz);
                                }
                        // With multiple set, o still holds the unconverted data; otherwise o1
                        // holds the converted object.
                        responseBean = new ResponseBean(codeBean, (multiple) ? o : o1);
                    }
                    if (params != null)
                        responseBean.setLocalParams(params);
                    responseBean.setApi(api);
                    weakReference.get().baseResponse.onDataResponse(what, responseBean);
                }
                } catch (Exception e) {
                e.printStackTrace();
                if (weakReference.get() == null || weakReference.get().baseResponse == null) return;
                CodeBean codeBean = new CodeBean(context.getResources().getString(R.string.error_parse_data_error), "" + what);
                ResponseBean responseBean = new ResponseBean(codeBean, new Exception());
                responseBean.setApi(api);
                if (params != null)
                    responseBean.setLocalParams(params);
                L.e("onFailed->" + api, responseBean.toString());
                weakReference.get().baseResponse.onDataResponse(what, responseBean);
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            // Every transport failure is reported with the check-network message and the code
            // 103000, whatever the cause. The original exception is the bean's data, so a caller
            // that needs the cause must read it there.
            if (weakReference.get() == null || weakReference.get().baseResponse == null) return;
            CodeBean codeBean = new CodeBean(context.getResources().getString(R.string.error_please_check_network), "103000");
            ResponseBean responseBean = new ResponseBean(codeBean, exception);
            if (params != null)
                responseBean.setLocalParams(params);
            responseBean.setApi(api);
            L.e("onFailed->" + api, responseBean.toString());
            weakReference.get().baseResponse.onDataResponse(what, responseBean);
        }
    }

    /**
     * The new receiver takes effect for requests already queued too, because listeners read this
     * field only when their reply arrives.
     */
    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

}
