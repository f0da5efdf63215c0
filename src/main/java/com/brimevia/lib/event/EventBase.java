/*
 * Carries a code and an optional typed payload across the event bus. Both are fixed at
 * construction, and the one-argument constructor leaves data null.
 */
package com.brimevia.lib.event;

/**
 * One event on the bus: an int code (see EventCode) and an optional payload, null when the code
 * alone says everything.
 */
public class EventBase<T> {
    private int code;
    private T data;

    public EventBase(int code) {
        this.code = code;
    }

    public EventBase(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
