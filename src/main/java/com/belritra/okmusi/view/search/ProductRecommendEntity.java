/*
 * A read-only data holder. It has no setters, so its snake_case fields are set from outside by
 * reflection, using names that match those keys.
 */
package com.belritra.okmusi.view.search;

/**
 * A product card of the "you may need" row: its logo, name and download page.
 */
public class ProductRecommendEntity {

    private String logo_url;
    private String display_name;
    private String download_page;

    public String getLogo_url() {
        return logo_url;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDownload_page() {
        return download_page;
    }
}
