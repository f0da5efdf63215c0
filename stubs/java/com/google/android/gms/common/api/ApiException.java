/*
 * Stand-in for Google Play services' ApiException: the members this project calls. The failure
 * of a Google API call, with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
