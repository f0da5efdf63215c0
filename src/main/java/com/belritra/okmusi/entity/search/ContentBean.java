/*
 * One suggestion inside a tips group, shown by its tip and searched by its keyWord. Its colour
 * strings must be parsed before they can be drawn.
 */
package com.belritra.okmusi.entity.search;

import com.belritra.okmusi.entity.BaseMultiEntity;

/**
 * A suggested word or site: keyWord searched, tip shown, an optional tag, and its colours
 * (color "#RRGGBB", gradient "#RRGGBB,#RRGGBB").
 */
public class ContentBean extends BaseMultiEntity {

    private String keyWord;
    private String tip;
    private String tag;
    private String color;
    /**
     * Two colours joined by a comma: split on the comma to get the start and end colours.
     */
    private String gradient;

    public String getKeyWord() {
        return keyWord;
    }

    public String getTip() {
        return tip;
    }

    public String getTag() {
        return tag;
    }

    public String getColor() {
        return color;
    }

    public String getGradient() {
        return gradient;
    }
}
