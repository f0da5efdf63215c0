/*
 * Groups recommended search terms with nested SearchWordsEntity lists, so one item can carry
 * sub-groups, and reports the fixed list item type 13.
 */
package com.belritra.okmusi.entity;

import com.belritra.okmusi.entity.search.ContentBean;

import java.util.List;

public class SearchWordsEntity extends BaseMultiEntity {
    private List<ContentBean> recommendSearch;
    private List<SearchWordsEntity> searchWordsEntities;

    public List<ContentBean> getRecommendSearch() {
        return recommendSearch;
    }

    public void setRecommendSearch(List<ContentBean> recommendSearch) {
        this.recommendSearch = recommendSearch;
    }

    public List<SearchWordsEntity> getSearchWordsEntities() {
        return searchWordsEntities;
    }

    public void setSearchWordsEntities(List<SearchWordsEntity> searchWordsEntities) {
        this.searchWordsEntities = searchWordsEntities;
    }

    /**
     * Every instance reports 13, nested ones included.
     */
    @Override
    public int getItemType() {
        return 13;
    }
}
