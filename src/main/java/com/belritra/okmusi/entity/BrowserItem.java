/*
 * Bookmark or history entry with an id, a source URL, a title, a cover URL, a long date and an int
 * type, for which the class's constants give TYPE_BOOK_REMARK as 1 and TYPE_HISTORY as 2. Both
 * constructors call the no-argument BaseMultiEntity constructor, so the list item type is 0 and
 * separate from this type field.
 */
package com.belritra.okmusi.entity;

public class BrowserItem extends BaseMultiEntity {

    public BrowserItem() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.mSourceUrl = sourceUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    private int mId;

    private String mSourceUrl;

    private String mTitle;

    private String coverUrl;

    private long date;

    private int type;

    public static final int TYPE_BOOK_REMARK = 1;
    public static final int TYPE_HISTORY = 2;

    /**
     * Stores time in the date field and accepts any type value; nothing checks it against the two
     * constants.
     */
    public BrowserItem(int id, String sourceUrl, String title, String coverUrl, long time, int type) {
        this.mId = id;
        this.mSourceUrl = sourceUrl;
        this.mTitle = title;
        this.coverUrl = coverUrl;
        this.date = time;
        this.type = type;
    }

    /**
     * Example: new BrowserItem(3, "u", "t", null, 0, 2) prints BrowserItem{mId=3, mSourceUrl='u',
     * mTitle='t', coverUrl='null', date=0, type=2}, with a null string shown as 'null' inside
     * quotes.
     */
    @Override
    public String toString() {
        return "BrowserItem{" +
                "mId=" + mId +
                ", mSourceUrl='" + mSourceUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", date=" + date +
                ", type=" + type +
                '}';
    }
}
