/*
 * Holds one page of search output and the state needed to ask for the next one. items and the
 * three paging fields have setters, so a caller can assemble or merge a page itself. The filters,
 * the header and the two download flags have only getters and keep what deserialization gave them.
 */
package com.belritra.okmusi.entity;

import java.util.List;

/**
 * A page of search results: the items, the paging state, the filters offered, the channel or
 * playlist header, and whether audio and video can be downloaded from these items.
 */
public class SearchResults {

    private List<SearchResultEntity> items;
    private String nextPageToken;
    private String nextPage;
    /**
     * Independent of nextPageToken and nextPage: nothing here keeps the three consistent, so
     * whoever sets one must set the others.
     */
    private boolean is_next_page;
    /**
     * Primitive flags default to false, so a response without these keys reads as no audio and no
     * video to download.
     */
    private boolean audioExists;
    private boolean videoExists;
    private List<FitBean> fit;
    private HeaderBean header;

    public List<SearchResultEntity> getItems() {
        return items;
    }

    public void setItems(List<SearchResultEntity> items) {
        this.items = items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getNextPage() {
        return nextPage;
    }

    /**
     * Writes nextPage, the value getNextPage returns.
     */
    public void setNext_page(String nextPage) {
        this.nextPage = nextPage;
    }

    public boolean isIs_next_page() {
        return is_next_page;
    }

    public void setIs_next_page(boolean is_next_page) {
        this.is_next_page = is_next_page;
    }

    public boolean audioExists() {
        return audioExists;
    }

    public boolean videoExists() {
        return videoExists;
    }

    public List<FitBean> getFit() {
        return fit;
    }

    public HeaderBean getHeader() {
        return header;
    }

    /**
     * A search filter: its label, the search it leads to, and "FILTER_STATUS_SELECTED" when it
     * is the one applied.
     */
    public static class FitBean {
        private LabelBean label;
        private NavigationEndpointBean navigationEndpoint;
        /**
         * Compared as a string; any other value, null included, means the filter is not the
         * applied one.
         */
        private String status;

        public LabelBean getLabel() {
            return label;
        }

        public NavigationEndpointBean getNavigationEndpoint() {
            return navigationEndpoint;
        }

        public String getStatus() {
            return status;
        }

        public static class LabelBean {
            private String simpleText;

            public String getSimpleText() {
                return simpleText;
            }
        }

        public static class NavigationEndpointBean {
            private SearchEndpointBean searchEndpoint;

            public SearchEndpointBean getSearchEndpoint() {
                return searchEndpoint;
            }

            public static class SearchEndpointBean {
                /**
                 * The opaque string that selects this filter's search; it is passed on and never
                 * read here.
                 */
                private String params;

                public String getParams() {
                    return params;
                }
            }
        }
    }

    /**
     * Channel or playlist header: title, number of videos, avatar or cover images, creator.
     */
    public static class HeaderBean {
        private String title;
        /**
         * A display string rather than a number, so it must be parsed before any arithmetic or
         * numeric comparison.
         */
        private String videoCount;
        /**
         * May hold several images; which one to show is left to the caller.
         */
        private List<CoverBean> cover;
        private String creator;

        public String getTitle() {
            return title;
        }

        public String getVideoCount() {
            return videoCount;
        }

        public List<CoverBean> getCover() {
            return cover;
        }

        public String getCreator() {
            return creator;
        }

        public static class CoverBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
