/*
 * Carries a keyword, a second word, an image URL and a URL as one BaseMultiEntity list item, with
 * plain getters and setters.
 */
package com.belritra.okmusi.entity;

public class RecordBean extends BaseMultiEntity {
    private String keyWord;
    private String otherWord;
    private String img_url;
    private String Url;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getOtherWord() {
        return otherWord;
    }

    /**
     * The parameter is named keyWord, but its value is stored only in otherWord.
     */
    public void setOtherWord(String keyWord) {
        this.otherWord = keyWord;
    }

    /**
     * otherWord is not taken here and stays null until setOtherWord is called.
     */
    public RecordBean(String keyWord, String imgUrl, String Url) {
        this.keyWord = keyWord;
        this.img_url = imgUrl;
        this.Url = Url;
    }

}
