/*
 * Stand-in for the Facebook SDK: the members this project calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
