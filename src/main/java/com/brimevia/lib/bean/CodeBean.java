/*
 * Holds the result code and user message of one reply. The constructor takes the message before
 * the code. Only the message can change later, and toString prints both.
 */
package com.brimevia.lib.bean;

/**
 * The "code" object of every API reply: error is the result code ("00000" is success), msg the
 * text for the user.
 */
public class CodeBean {
    private String error;
    private String msg;

    public CodeBean(String msg, String error) {
        this.msg = msg;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "{error=" + error + ", msg=" + msg + "}";
    }
}
