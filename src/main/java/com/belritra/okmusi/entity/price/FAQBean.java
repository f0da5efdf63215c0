/*
 * One FAQ entry: the title and answer are fixed at construction, while the link phrases and the
 * open state can change afterwards.
 */
package com.belritra.okmusi.entity.price;

/**
 * A question with its answer; selected while the answer is open. clickableStr, if set, lists
 * the phrases of the answer that are links.
 */
public class FAQBean {

    private String title;
    private String faqStr;
    /**
     * Null until setClickableStr is called, so an answer without links needs no array.
     */
    private ClickableBean[] clickableStr;
    /**
     * Starts false, so every answer is closed until selected.
     */
    private boolean selected;

    public FAQBean(String title, String faqStr) {
        this.title = title;
        this.faqStr = faqStr;
    }

    public String getTitle() {
        return title;
    }

    public String getFaqStr() {
        return faqStr;
    }

    public ClickableBean[] getClickableStr() {
        return clickableStr;
    }

    public void setClickableStr(ClickableBean[] clickableStr) {
        this.clickableStr = clickableStr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
