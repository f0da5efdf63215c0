/*
 * Contract for an object that may consume an event, reporting the outcome as a boolean.
 */
package com.belritra.okmusi;

public interface EventInterceptor {
    /**
     * 返回true表明在该Activity中对应的事件处理完成
     */
    public boolean event();
}
