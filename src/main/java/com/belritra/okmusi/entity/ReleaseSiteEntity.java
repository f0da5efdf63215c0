/*
 * Parsed form of a site's release JSON: one title over a list of examples, each pairing a label
 * with its links. It has only getters, so every field keeps whatever the parser filled in, or
 * null.
 */
package com.belritra.okmusi.entity;

import java.util.List;

/**
 * Update notes of one site: a title and examples, each a type label with its links.
 */
public class ReleaseSiteEntity {

    private String title;
    private List<ExampleBean> example;

    public String getTitle() {
        return title;
    }

    public List<ExampleBean> getExample() {
        return example;
    }

    public static class ExampleBean {
        private String typeStr;
        private List<String> url;

        public String getTypeStr() {
            return typeStr;
        }

        public List<String> getUrl() {
            return url;
        }
    }
}
