/*
 * Click behaviour record with a click type, a URL and a data string, plus static predicates that
 * classify a click type string. Each predicate returns false for null or empty input and otherwise
 * compares the whole string against one fixed keyword, ignoring case. It extends KyoBaseBean
 * without a type argument, so its item type is 0.
 */
package com.belritra.okmusi.entity;

import android.text.TextUtils;

public class BehaviorBean extends KyoBaseBean{

    private static final String TYPE_BROWSE = "browse";

    private static final String TYPE_EXPLORER = "explorer";

    private static final String TYPE_BOXDIALOG = "BoxDialog";

    private static final String TYPE_BUYDIALOG = "BuyDialog";

    private static final String TYPE_TOME = "ToMe";

    private static final String TYPE_SHARE = "share";

    private static final String TYPE_ORIGINAL = "original";

    private static final String TYPE_UNITY = "unity";

    /**
     * Pass this value to the is* predicates below; nothing checks it against the keywords when it
     * is set.
     */
    private String ClickType;

    private String Url;

    private String data;


    public String getClickType() {
        return ClickType;
    }

    public void setClickType(String clickType) {
        ClickType = clickType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Example: isBrowse("BROWSE") is true through equalsIgnoreCase, isBrowse(" browse") is false
     * because nothing is trimmed, and isBrowse(null) is false through TextUtils.isEmpty.
     */
    public static boolean isBrowse(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_BROWSE);
    }

    public static boolean isExplorer(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_EXPLORER);
    }

    public static boolean isBoxDialog(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_BOXDIALOG);
    }

    public static boolean isBuyDialog(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_BUYDIALOG);
    }

    public static boolean isToMe(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_TOME);
    }

    public static boolean isShare(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_SHARE);
    }

    /**
     * Matches the keyword "original", not the method name, so "OriginalPriceSchema" returns false.
     */
    public static boolean isOriginalPriceSchema(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_ORIGINAL);
    }

    public static boolean isUnity(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_UNITY);
    }
}
