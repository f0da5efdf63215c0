/*
 * Plain value holder for a language choice: a display name, a Locale, and two independent boolean
 * flags set through the constructor or the setters. Unlike the other entities here it extends
 * nothing and implements no adapter interface, so it is not itself a multi-type list item. The
 * flag accessors keep the m prefix in their names, such as ismIsSystem and setmIsSystem, and
 * callers must use those exact names.
 */
package com.belritra.okmusi.entity;

import java.util.Locale;

public class LanguageEntity {

    private String languageName;
    private Locale countryLocale ;

    private boolean mIsSystem;
    private  boolean mIsSystemSelect;


    public LanguageEntity(String languageName, Locale countryLocale, boolean isSystem, boolean isSystemSelect) {
        this.languageName = languageName;
        this.countryLocale = countryLocale;
        this.mIsSystem = isSystem;
        this.mIsSystemSelect = isSystemSelect;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public Locale getCountryLocale() {
        return countryLocale;
    }

    public void setCountryLocale(Locale countryLocale) {
        this.countryLocale = countryLocale;
    }

    public boolean ismIsSystem() {
        return mIsSystem;
    }

    public void setmIsSystem(boolean mIsSystem) {
        this.mIsSystem = mIsSystem;
    }

    public boolean ismIsSystemSelect() {
        return mIsSystemSelect;
    }

    public void setmIsSystemSelect(boolean mIsSystemSelect) {
        this.mIsSystemSelect = mIsSystemSelect;
    }
}
