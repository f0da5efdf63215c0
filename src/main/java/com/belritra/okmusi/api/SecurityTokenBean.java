/*
 * Holds a security token and its expiry date, both as plain strings; the expiry is neither parsed
 * nor checked here.
 */
package com.belritra.okmusi.api;

public class SecurityTokenBean {

    private String SecurityToken;
    private String ExpireDate;

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(String expireDate) {
        ExpireDate = expireDate;
    }
}
