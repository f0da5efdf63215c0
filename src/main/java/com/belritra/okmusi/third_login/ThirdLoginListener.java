/*
 * Callback pair through which the login helpers report a built ThirdLoginBean or a failure
 * message.
 */
package com.belritra.okmusi.third_login;

public interface ThirdLoginListener {
    void onThirdLoginSuccess(ThirdLoginBean bean);
    void onThirdLoginFailure(String error);
}
