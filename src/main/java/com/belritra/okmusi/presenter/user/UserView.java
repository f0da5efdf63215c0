/*
 * Callbacks that a user screen implements, one per account request. UserPresenter chooses which to
 * call from each reply's api tag.
 */
package com.belritra.okmusi.presenter.user;

import com.brimevia.lib.presenter.base.KyoBaseView;

/**
 * 登陆View
 */

public interface UserView<R> extends KyoBaseView {
    void onRegistorResponse(R r);
    void onEmailChecked(R r);
    void onLoginResult(R r);
    void onForgetResponse(R r);
    void onThirdLoginResponse(R r);
    void onUserInfoResult(R r);
    void onPasswordSet(R r);
    void onEmailTokenResponse(R r);
    void onPasswordReset(R r);
    void onEmailReset(R r);
}
