/*
 * Describes a site entry with an image URL, a URL and a title, plus a see-all flag and an int
 * resource for it, as one BaseMultiEntity list item.
 */
package com.belritra.okmusi.entity;

public class SiteEntity extends BaseMultiEntity {
    private String ImageUrl;
    private String Url;
    private String Title;

    private boolean seeAll;
    private int seeAllRes;

    /**
     * seeAll starts false and seeAllRes starts at 0.
     */
    public SiteEntity(String ImageUrl, String Url, String Title) {
        this.ImageUrl = ImageUrl;
        this.Url = Url;
        this.Title = Title;
    }

    public String getImgUrl() {
        return ImageUrl;
    }

    public void setImgUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    /**
     * The flag's getter and setter share the name seeAll and differ only by the boolean parameter.
     */
    public boolean seeAll() {
        return seeAll;
    }

    public void seeAll(boolean seeAll) {
        this.seeAll = seeAll;
    }

    public int getSeeAllRes() {
        return seeAllRes;
    }

    public void setSeeAllRes(int seeAllRes) {
        this.seeAllRes = seeAllRes;
    }
}
