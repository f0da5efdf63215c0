/*
 * Result of registering an account. It is Serializable so it can be passed between screens as an
 * Intent extra, and the log-in screen then signs in with its email and password.
 */
package com.belritra.okmusi.entity.user;

import java.io.Serializable;

/**
 * The account /register created; passed back to the log-in screen to sign in with it.
 */
public class RegistorResponse implements Serializable {

    private String id;
    private String email;
    private String password;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
