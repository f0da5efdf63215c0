/*
 * Holds a login answer as read-only fields. There is no constructor logic and there are no
 * setters, so the values stay null or false unless they are filled by reflection, as a JSON mapper
 * does.
 */
package com.belritra.okmusi.third_login;

/**
 * Answer of /login and /oauthStore: the account id and e-mail, the third-party user id, whether
 * it is pro, and for a third-party sign-in whether the account still needs a password bound.
 */
public class LoginBean {

    private String id;
    private String email;
    private String userid;
    private boolean isPro;
    private boolean isNeedBind;
    private boolean isThird;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * This getter is named getIsPro, while the other boolean getters use the is prefix.
     */
    public boolean getIsPro() {
        return isPro;
    }

    public boolean isIsNeedBind() {
        return isNeedBind;
    }

    public boolean isIsThird() {
        return isThird;
    }
}
