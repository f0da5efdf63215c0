/*
 * Immutable pair of a link and the phrase of answer text that carries it, both fixed at
 * construction.
 */
package com.belritra.okmusi.entity.price;

/**
 * A phrase of an answer that opens url in the browser when tapped.
 */
public class ClickableBean {

    private String url;
    private String clickableStr;

    public ClickableBean(String url, String clickableStr) {
        this.url = url;
        this.clickableStr = clickableStr;
    }

    public String getUrl() {
        return url;
    }

    public String getClickableStr() {
        return clickableStr;
    }
}
