/*
 * Groups suggestion tips under one heading. As a BaseMultiEntity it can sit in the same multi-type
 * list as other rows, and its fields are read-only.
 */
package com.belritra.okmusi.entity;

import com.belritra.okmusi.entity.search.TipsBean;

import java.util.List;

/**
 * The suggestion block of the search screen: a title over groups of tips.
 */
public class SearchSuggestionEntity extends BaseMultiEntity {

    private String title;
    private List<TipsBean> tips;

    public String getTitle() {
        return title;
    }

    public List<TipsBean> getTips() {
        return tips;
    }
}
