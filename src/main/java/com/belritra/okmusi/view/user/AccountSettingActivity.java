/*
 * Shows the signed-in user's account settings: the email row, a password action, an
 * email-verification prompt, and logout. initData reads the user held by the application and
 * rebuilds the view state from it. It runs at start, after any RESULT_OK from the change-password
 * and change-email screens, and after fresh user info is stored. Verification is a chain of
 * callbacks. Tapping the tip calls sendEmailToken, whose response opens the verify dialog.
 * Submitting the dialog calls checkEmail, and a success there fetches user info. onUserInfoResult
 * then stores the user, redraws the screen and broadcasts the update. userEntity is shared by all
 * of these steps and stays null when no user is signed in.
 */
package com.belritra.okmusi.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.dialog.VerifyEmailDialog;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.presenter.user.UserPresenter;
import com.belritra.okmusi.presenter.user.UserView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.base.AbstractLinkActivity;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AccountSettingActivity extends AbstractLinkActivity implements CustomTitleSkinView.TitleListener, UserView {

    /**
     * Request codes passed when launching the change screens; onActivityResult does not tell them
     * apart.
     */
    public static final int CHANGE_EMAIL = 10001;
    public static final int CHANGE_PASSWORD = 10002;
    public static final int INIT_PASSWORD = 10003;
    @ViewInject(R.id.tv_email)
    private CustomTextSkinView mTvEmail;
    @ViewInject(R.id.tv_passowrd)
    private CustomTextSkinView mTvPassword;
    @ViewInject(R.id.tv_tip)
    private CustomTextSkinView mTvTip;

    @ViewInject(R.id.rl_email)
    private LinearLayout mLlEmail;
    private UserEntity userEntity;
    private VerifyEmailDialog mVerifyDialog;
    /**
     * Built at field initialisation with this activity as its view, then handed to the base class
     * through getPresenters.
     */
    private UserPresenter userPresenter = new UserPresenter(this);

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_settings;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter};
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        mTitle.setTitle(getResources().getString(R.string.account_setting));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // The dialog must exist before initData, because the tip's click chain can end in
        // showTipDialog.
        initDialog();
        initData();
    }

    private void initData() {
        // With no stored user, nothing changes and userEntity stays null, which also makes the
        // password tap do nothing.
        if (LinkApplication.getApplication().getUserInfo() != null) {
            userEntity = LinkApplication.getApplication().getUserInfo();
            // Hidden first so that a rerun of initData resets the row. It is shown again only for
            // a bound account that is not a third-party login.
            mLlEmail.setVisibility(View.GONE);
            if (userEntity.isNeedBind()) {//未绑定
                mTvPassword.setText(getResources().getString(R.string.set_password));
            } else {
                if (!userEntity.isThird()) {
                    // The verification tip is visible only while the email is not yet checked.
                    mTvTip.setVisibility(userEntity.isIs_check() ? View.GONE : View.VISIBLE);
                    if (!userEntity.isIs_check()) {
                        setUnderLine(userEntity.getEmail());
                    }
                    mLlEmail.setVisibility(View.VISIBLE);
                    mTvEmail.setText(userEntity.getEmail());
                }
                mTvPassword.setText(getResources().getString(R.string.change_password));
            }
        }
    }

    private void setUnderLine(String email) {
        // Uses the tip text already in the view as the base string, not the email argument.
        String total = mTvTip.getText().toString();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Reads userEntity when the tap happens, so it uses whatever user initData last
                // loaded.
                userPresenter.sendEmailToken(AccountSettingActivity.this, userEntity.getId(), userEntity.getEmail(), String.class);
            }
        };
        // The last 12 characters of the tip become the link. For example, a 50-character tip gives
        // a span of 38..50.
        mTvTip.setText(StringUtil.getUnderLineSpannable(clickableSpan, total, total.length() - 12, total.length()));
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initDialog() {
        mVerifyDialog = new VerifyEmailDialog(this);
        mVerifyDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... object) {
                // Submitting re-checks the stored email with the "check" action; the outcome
                // arrives in onEmailChecked.
                userPresenter.checkEmail(AccountSettingActivity.this, userEntity.getEmail(), "check", "", String.class);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void dimissVerifyDialog() {
        if (mVerifyDialog != null) {
            mVerifyDialog.dismiss();
        }
    }

    private void showTipDialog(String email) {
        String begin = "we've sent you an email to ";
        String changeEmail = begin + email + " to confirm your account.Please check it in your Inbox or Spam.";
        // The message begins with a 27-character prefix, so for a 13-character email the coloured
        // span is 27..40.
        int index = changeEmail.indexOf(email);
        SpannableString charSequence = StringUtil.getColorSpannable(getResources().getColor(R.color.colorPrimary), changeEmail, index, email.length() + index);
        mVerifyDialog.showDialog(getResources().getString(R.string.email_verifing), charSequence);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a refresh, whichever request code it came from.
        if (resultCode == Activity.RESULT_OK) {
            L.e("onActivityResult", "onActivityResult");
            initData();
        }
    }

    public void onPermissionGranted(int requestCode) {

    }

    public void onPermissionNotGranted() {

    }

    public void onTitleLeft() {

    }

    public void onTitleRight(int index) {

    }

    @Event(R.id.tv_passowrd)
    private void changePassword(View view) {
        if (userEntity != null) {
            if (userEntity.isNeedBind()) {
                // A not-yet-bound account is sent to the screen in mode 1 to set a first password.
                // Other accounts use mode 2 to change the existing one.
                IntentHelper.toChangePassword(this, 1, INIT_PASSWORD);
            } else {
                IntentHelper.toChangePassword(this, 2, CHANGE_PASSWORD);
            }
        }
    }

    @Event(R.id.tv_change_email)
    private void changeEmail(View view) {
        // Launched for result so a successful change reruns initData through onActivityResult.
        jump4Result(this, ChangeEmailActivity.class, null, CHANGE_EMAIL);
    }

    @Event(R.id.tv_logout)
    private void logout(View view) {
        // For pro users, speed-up is switched off and event 20026 is sent before the user is
        // cleared.
        if (LinkApplication.getApplication().isPro()) {
            SpeedUp.getInstance().allSpeedUp(false);
            EventBusManager.sendEvent(new EventBase(20026));
        }
        // Clears the stored user before sending the two logout events and closing the screen.
        setUserInfo(null);
        EventBusManager.sendEvent(new EventBase(40005));
        EventBusManager.sendEvent(new EventBase(40003));
        finish();
    }

    @Override
    public void onForgetResponse(Object response) {

    }

    @Override
    public void onRegistorResponse(Object response) {

    }

    @Override
    public void onLoginResult(Object response) {

    }

    @Override
    public void onThirdLoginResponse(Object response) {

    }

    @Override
    public void onEmailTokenResponse(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        // The base dialog is closed before branching, so it closes on every response code.
        dimissDialog();
        if (responseBean.getCode().getError().equals("00000")) {
            showTipDialog(userEntity.getEmail());
        } else if (responseBean.getCode().getError().equals("30001")) {
            // On "30001" the user info is fetched again instead of showing the dialog; the result
            // goes to onUserInfoResult.
            userPresenter.getUserInfo(this, userEntity.getEmail(), userEntity.getId(), UserEntity.class);
        } else {
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onEmailChecked(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        if (responseBean.getCode().getError().equals("00000")) {
            userPresenter.getUserInfo(this, userEntity.getEmail(), userEntity.getId(), UserEntity.class);
        } else {
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onUserInfoResult(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        // The verify dialog is dismissed on both success and failure.
        dimissVerifyDialog();
        if (responseBean.getCode().getError().equals("00000")) {
            UserEntity user = (UserEntity) responseBean.getData();
            // Both flags are forced false before storing, so initData shows the email row and the
            // change-password label for this user.
            user.setNeedBind(false);
            user.setThird(false);
            setUserInfo(user);
            initData();
            CustomToast.showToast(this, getResources().getString(R.string.account_has_verify), R.drawable.ic_toast_fail);
            // Sends the same event code as logout, but carries the new user as its payload.
            EventBusManager.sendEvent(new EventBase(40003, user));
        } else {
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onPasswordSet(Object response) {

    }

    @Override
    public void onPasswordReset(Object response) {

    }

    @Override
    public void onEmailReset(Object response) {

    }
}
