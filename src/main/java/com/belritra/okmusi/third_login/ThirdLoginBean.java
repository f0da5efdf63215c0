/*
 * Holds the profile from a third-party login in one shape for both providers. fromGoogle copies a
 * GoogleSignInAccount and fromFaceBook takes four strings; both go through the five-argument
 * constructor with drive, 1 for Google and 2 for Facebook, leaving photoUrl and password null. The
 * other constructors and the setters let callers fill in the rest.
 */
package com.belritra.okmusi.third_login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class ThirdLoginBean {
    /**
     * 唯一ID
     */
    private String id;
    /**
     * 姓
     */
    private String givenName;
    /**
     * 名字
     */
    private String familyName;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 头像地址
     */
    private String photoUrl;

    /**
     * 1 google
     * 2 facebook
     */
    private int drive;

    /**
     * Neither factory sets this; it stays null until setPassword is called.
     */
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getDrive() {
        return drive;
    }

    public void setDrive(int drive) {
        this.drive = drive;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The only constructor without drive; it leaves drive at 0, which matches neither provider
     * value.
     */
    public ThirdLoginBean(String id, String givenName, String familyName, String email, String photoUrl) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /**
     * Sets no id, so getId returns null for beans built this way.
     */
    public ThirdLoginBean(String givenName, String familyName, String email, int drive) {
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.drive = drive;
    }

    public ThirdLoginBean(String id, String givenName, String familyName, String email, int drive) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.drive = drive;
    }

    public static ThirdLoginBean fromGoogle(GoogleSignInAccount acct) {
        // Values are copied as the account returns them, nulls included.
        ThirdLoginBean thirdLoginBean = new ThirdLoginBean(acct.getId(), acct.getGivenName(), acct.getFamilyName(), acct.getEmail(), 1);
        return thirdLoginBean;
    }

    public static ThirdLoginBean fromFaceBook(String id, String givenName, String familyName, String email) {

        ThirdLoginBean thirdLoginBean = new ThirdLoginBean(id, givenName, familyName, email, 2);
        return thirdLoginBean;
    }
}
