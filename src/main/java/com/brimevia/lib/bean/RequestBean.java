package com.brimevia.lib.bean;

/**
 * A pending request kept by its callback id; callers only use it as a map value type.
 */
public class RequestBean {
}
