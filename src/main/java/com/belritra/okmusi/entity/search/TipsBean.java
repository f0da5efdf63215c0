/*
 * A titled group of ContentBean suggestions whose type decides the layout. Only the exact string
 * "keyword" gives word tags; every other value falls back to a site list.
 */
package com.belritra.okmusi.entity.search;

import com.belritra.okmusi.entity.BaseMultiEntity;

import java.util.List;

/**
 * A group of suggestions under a title; type "keyword" shows them as word tags, any other type
 * as a list of sites.
 */
public class TipsBean extends BaseMultiEntity {

    private String title;
    private String type;
    private List<ContentBean> content;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<ContentBean> getContent() {
        return content;
    }
}
