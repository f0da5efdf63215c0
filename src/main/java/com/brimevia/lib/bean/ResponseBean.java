/*
 * Wraps one finished request for the presenter layer. Code and data are fixed when it is built,
 * while the api tag and local parameters are attached afterwards through setters and stay null
 * until then. toString prints all four for logging.
 */
package com.brimevia.lib.bean;

/**
 * One reply as handed to a presenter: the code, the converted data (or the Exception of a failed
 * request), the api tag the request was sent with and the caller's own local parameters.
 */
public class ResponseBean {
    private CodeBean code;
    private Object data;
    private String api;
    private Object localParams;

    public ResponseBean(CodeBean code, Object data) {
        this.code = code;
        this.data = data;
    }

    public CodeBean getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Object getLocalParams() {
        return localParams;
    }

    public void setLocalParams(Object localParams) {
        this.localParams = localParams;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", data=" + data + ", api=" + api + ", localParams=" + localParams + "}";
    }
}
