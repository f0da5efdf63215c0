/*
 * Screen that lets a signed-in user replace the account email: it shows the current address,
 * checks a new address and a password as the fields lose focus, and submits both. Submit sends the
 * presenter's changeEmail request behind a loading dialog. On success, onEmailReset saves the new
 * address and asks for fresh user info. onUserInfoResult then stores that user, posts an event and
 * closes with RESULT_OK. The user cached in initData supplies the id and old email that submit
 * sends, so initData runs first, from initEvent.
 */
package com.belritra.okmusi.view.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.DateTimeUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.Date;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更改邮箱
 */
public class ChangeEmailActivity extends BaseLinkActivity implements CustomTitleSkinView.TitleListener {

    /**
     * Shows the current email and is filled from the cached user in initData.
     */
    @ViewInject(R.id.edit1)
    private CustomEditText mEdit1;
    @ViewInject(R.id.rl_current_email)
    private RelativeLayout mRlEmail;
    /**
     * New email field; its tip is mTip2.
     */
    @ViewInject(R.id.edit2)
    private CustomEditText mEdit2;
    @ViewInject(R.id.iv_clear)
    private ImageView mIvClear;
    @ViewInject(R.id.tv_tip_email)
    private CustomTextSkinView mTip2;
    @ViewInject(R.id.tip_email)
    private CustomTextSkinView mTipEmail;
    /**
     * Password field, masked in addEditListener; its tip is mTip3.
     */
    @ViewInject(R.id.edit3)
    private CustomEditText mEdit3;
    @ViewInject(R.id.tv_tip_password)
    private CustomTextSkinView mTip3;

    private boolean changeEmail;
    /**
     * Last of the new-email or password fields to gain focus, used by hideSoft to close the
     * keyboard; it stays null until one of them is focused.
     */
    private EditText mCurrentEdit;
    /**
     * Cached user from the application, read once in initData; submit takes its id and old email,
     * and onUserInfoResult updates its email.
     */
    private UserEntity userEntity;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }

        mTitle.setTitle(getResources().getString(R.string.change_email));
        // The current-email row is only for display, so it takes no taps.
        mRlEmail.setEnabled(false);
        initData();
        addEditListener();
    }

    private void addEditListener() {

        mEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing any character clears an earlier error tip; emptying the field does not
                // bring it back until focus leaves.
                if (s.length() > 0) mTip2.setVisibility(View.GONE);
            }
        });
        mEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus leaves: an empty field shows the enter-email tip and
                // stops, a badly formed address shows the valid-email tip, and a well-formed one
                // is sent to the server in "check" mode.
                if (!hasFocus) {
                    if (isEmpty(mEdit2, mTip2, getResources().getString(R.string.please_enter_new_email)))
                        return;

                    if (!StringUtil.isEmailValid(mEdit2.getContent())) {
                        mTip2.setVisibility(View.VISIBLE);
                        mTip2.setText(getResources().getString(R.string.please_enter_valid_email));
                    } else {
                        userPresenter.checkEmail(ChangeEmailActivity.this,
                                mEdit2.getContent(), "check", "", String.class);
                        mTip2.setVisibility(View.GONE);
                    }

                }
                // Gaining focus records the field for hideSoft and hides any tip while the user
                // edits.
                if (hasFocus) {
                    mCurrentEdit = mEdit2;
                    mTip2.setVisibility(View.GONE);
                }
            }
        });

        mEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) mTip3.setVisibility(View.GONE);
            }
        });
        mEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss this checks the password length; a focused call only returns false
                // and changes no tip.
                hideTip(hasFocus, mEdit3, mTip3, getResources().getString(R.string.hint_password_characters));

                if (hasFocus) {
                    mCurrentEdit = mEdit3;
                    mTip3.setVisibility(View.GONE);
                }
            }
        });

        // Masks the password characters as they are typed.
        PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
        mEdit3.setTransformationMethod(method);
    }

    private void initData() {
        userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity != null) {
            mEdit1.setText(userEntity.getEmail());
            // With no email-change time the tip is hidden; otherwise it is shown when fewer than
            // 31 days lie between the account creation date and the last email change.
            if (TextUtils.isEmpty(userEntity.getEmail_time_modified())) {
                mTipEmail.setVisibility(View.GONE);
            } else {
                // Both times are parsed as yyyy-MM-dd. For example, dates 10 days apart give day =
                // 10, so the tip shows; 31 or more hides it.
                long userCreateTime = DateTimeUtils.getTimeStr(userEntity.getTime(), "yyyy-MM-dd");
                String emailTime = userEntity.getEmail_time_modified();
                long emialTime = DateTimeUtils.getTimeStr(emailTime, "yyyy-MM-dd");
                int day = DateTimeUtils.getDaysBetween(new Date(userCreateTime), new Date(emialTime));
                mTipEmail.setVisibility(day < 31 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns true only for an unfocused field holding 6 to 18 characters. Five characters show
     * tipContent and return false, six hide the tip and return true. An empty field shows the
     * fixed enter-password tip instead of tipContent.
     */
    public boolean hideTip(boolean isFocus, CustomEditText edit, CustomTextSkinView tip, String tipContent) {
        if (!isFocus) {
            if (isEmpty(edit, tip, getResources().getString(R.string.please_enter_password)))
                return false;
            int length = edit.getText().toString().length();
            if (length < 6 || length > 18) {
                tip.setVisibility(View.VISIBLE);
                tip.setText(tipContent);
            } else {
                tip.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows tipContent and returns true when the field is empty; a non-empty field leaves the tip
     * as it was.
     */
    private boolean isEmpty(EditText edit, TextView tip, String tipContent) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(edit.getText().toString())) {
            isEmpty = true;
            tip.setVisibility(View.VISIBLE);
            tip.setText(tipContent);
        }
        return isEmpty;
    }

    /**
     * A tap on the root layout closes the keyboard for the last focused field.
     */
    @Event(R.id.keyboard_layout)
    private void hideSoft(View view) {
        inputClose(mCurrentEdit, this);
    }


    /**
     * Each failed check sets allChecked to false and shows its tip. allChecked is set back to true
     * only when the email is non-empty and valid and the password check also passes, so a later
     * valid submit can go through.
     */
    @Event(R.id.rl_submit)
    private void submit(View view) {
        if (TextUtils.isEmpty(mEdit2.getContent())) {
            mTip2.setVisibility(View.VISIBLE);
            mTip2.setText(getResources().getString(R.string.please_enter_new_email));
            allChecked = false;
        }
        if (!TextUtils.isEmpty(mEdit2.getContent()) && !StringUtil.isEmailValid(mEdit2.getContent())) {
            mTip2.setVisibility(View.VISIBLE);
            mTip2.setText(getResources().getString(R.string.please_enter_valid_email));
            allChecked = false;
        }
        if (!hideTip(false, mEdit3, mTip3, getResources().getString(R.string.please_enter_password),
                getResources().getString(R.string.hint_password_characters)))
            allChecked = false;
        if (!TextUtils.isEmpty(mEdit2.getContent()) && StringUtil.isEmailValid(mEdit2.getContent()))
            if (hideTip(false, mEdit3, mTip3, getResources().getString(R.string.please_enter_password),
                    getResources().getString(R.string.hint_password_characters)))
                allChecked = true;

        // Any failed check stops here, leaving the tips visible and sending nothing.
        if (!allChecked) return;
        mTip2.setVisibility(View.GONE);
        mTip3.setVisibility(View.GONE);
        // Sends the user id, the old email, the new email and the password in "edit" mode; the
        // reply arrives in onEmailReset.
        userPresenter.changeEmail(this, userEntity.getId(), userEntity.getEmail(), mEdit2.getContent(),
                mEdit3.getContent(), "edit", String.class);
        // The dialog is dismissed in onUserInfoResult, or in onEmailReset when the change fails.
        showLoadingDialog();
    }


    /**
     * 更新数据回调
     */
    @Override
    public void onUserInfoResult(Object o) {
        ResponseBean response = (ResponseBean) o;
        dimissDialog();
        // Only the "00000" code counts as success. Any other code just dismisses the dialog and
        // keeps the screen open with no message.
        if (response.getCode().getError().equals("00000")) {
            UserEntity readyUser = (UserEntity) response.getData();
            userEntity.setEmail(readyUser.getEmail());
            setUserInfo(readyUser);
            // Posts the event so other listeners can refresh; the result code then lets the caller
            // know the email changed.
            EventBusManager.sendEvent(new EventBase(40003));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onEmailReset(Object o) {
        ResponseBean responseBean = (ResponseBean) o;
        // On success the typed address is saved as USER_EMAIL and fresh user info is requested
        // with it, so the dialog stays up until onUserInfoResult.
        if (responseBean.getCode().getError().equals("00000")) {
            SharedPreferencesUtils.setKey(this, "USER_EMAIL", mEdit2.getContent());
            userPresenter.getUserInfo(this, mEdit2.getContent(), userEntity.getId(), UserEntity.class);
        } else {
            // On failure the server message replaces the text of the email-change tip.
            dimissDialog();
            mTipEmail.setVisibility(View.VISIBLE);
            mTipEmail.setText(responseBean.getCode().getMsg());
        }
    }


    @Override
    protected KyoBasePresenter[] getPresenters() {
        // Returns an empty array of presenters.
        return new KyoBasePresenter[0];
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_email;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void setUserInfo(UserEntity user) {
        // Saves the user as JSON under USER_INFO and also sets it on the application, so the
        // stored and in-memory copies match.
        SharedPreferencesUtils.setKey(this, "USER_INFO", GsonUtils.jsonToString(user));
        LinkApplication.getApplication().setUserInfo(user);
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int type) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
