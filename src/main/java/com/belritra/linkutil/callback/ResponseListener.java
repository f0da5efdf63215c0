package com.belritra.linkutil.callback;

public interface ResponseListener {
    /**
     * 请求数据返回
     * @param resultcode 结果状态码
     * @param resultstring 结果
     */
    public void onDataResponse(int resultcode, int id, String resultstring);
}
