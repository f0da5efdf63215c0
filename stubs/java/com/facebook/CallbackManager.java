/*
 * Stand-in for the Facebook SDK: the members this project calls. Groups the login callbacks of
 * one screen.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
