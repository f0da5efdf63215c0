/*
 * Holds one lyric quote record (title, lyric text, artist, publish date and time, and several URL
 * and share strings) as a BaseMultiEntity list item. Every field is filled by the constructor, and
 * each has a getter and a setter. getItemType reports 3, unlike the audio and video beans in
 * OriginDownloadData, which report 2.
 */
package com.belritra.okmusi.entity;

public class LyricQuoteEntity extends BaseMultiEntity {
    private String Title;
    private String Lyric;
    private String Url;
    private String publish_date;
    private String publish_time;
    private String Artist;
    private String ShareUrl;
    private String ImageUrl;
    private String PageUrl;
    private String share_text;
    private String main_url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLyric() {
        return Lyric;
    }

    public void setLyric(String lyric) {
        Lyric = lyric;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getArtist() {
        return Artist;
    }

    public void setArtist(String artist) {
        Artist = artist;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getPageUrl() {
        return PageUrl;
    }

    public void setPageUrl(String pageUrl) {
        PageUrl = pageUrl;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    /**
     * Takes eleven strings in a fixed order: title, lyric, url, publish_date, publish_time,
     * artist, shareUrl, imageUrl, pageUrl, share_text, main_url. Two swapped arguments still
     * compile, so callers must keep this order.
     */
    public LyricQuoteEntity(String title, String lyric, String url, String publish_date, String publish_time, String artist, String shareUrl, String imageUrl, String pageUrl, String share_text, String main_url) {
        Title = title;
        Lyric = lyric;
        Url = url;
        this.publish_date = publish_date;
        this.publish_time = publish_time;
        Artist = artist;
        ShareUrl = shareUrl;
        ImageUrl = imageUrl;
        PageUrl = pageUrl;
        this.share_text = share_text;
        this.main_url = main_url;
    }

    @Override
    public int getItemType() {
        // A constant 3 for every instance, whatever the field values are.
        return 3;
    }
}
