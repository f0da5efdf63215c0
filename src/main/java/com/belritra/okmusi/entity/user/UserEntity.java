/*
 * Account profile as answered by the server, extended with three fields the app sets itself after
 * sign-in. It is Serializable, so the whole object, local fields included, can be stored or passed
 * between screens. Only email, needBind, third and password have setters; every other field keeps
 * its parsed value.
 */
package com.belritra.okmusi.entity.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in account as /getUserInfo answers it. pwd_type "password" asks for a first password
 * and "reset" for a new one; time and email_time_modified are "yyyy-MM-dd..." dates. needBind,
 * third and password are kept locally only.
 */
public class UserEntity implements Serializable {

    private String id;
    private String email;
    private String username;
    private String lastname;
    private boolean pro;
    private boolean is_check;
    private boolean is_oauth;
    private String time;
    private String email_time_modified;
    private String pwd_type;
    private boolean order_notice;
    /**
     * package is a Java keyword, so Gson maps the JSON key "package" onto packageX through this
     * annotation. The field can be renamed, but the annotation must stay.
     */
    @SerializedName("package")
    private String packageX;

    /**
     * These three default to false, false and null, and change only through their setters unless a
     * response happens to carry keys of the same names.
     */
    private boolean needBind;
    private boolean third;
    private String password;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public String getLastname() {
        return lastname;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public boolean isIs_oauth() {
        return is_oauth;
    }

    public String getTime() {
        return time;
    }

    public String getEmail_time_modified() {
        return email_time_modified;
    }

    public String getPwd_type() {
        return pwd_type;
    }

    public boolean isOrder_notice() {
        return order_notice;
    }

    public String getPackageX() {
        return packageX;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public boolean isThird() {
        return third;
    }

    public void setThird(boolean third) {
        this.third = third;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
