/*
 * Drives the sign-up screen: it checks email, password and user name in the input fields, then
 * registers the account and loads the new user's profile through one presenter. A registration
 * runs as a chain of callbacks. The register button sets a flag and asks the presenter to check
 * the email. When the check passes, the registration request is sent. A successful registration
 * stores the credentials and requests the user info. When that returns, the user is saved and both
 * sign-in screens close. Field contents are saved to shared preferences on every keystroke, so an
 * unfinished form is restored the next time the screen opens.
 */
package com.belritra.okmusi.view.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.entity.user.RegistorResponse;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.presenter.user.UserPresenter;
import com.belritra.okmusi.presenter.user.UserView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.AbstractLinkActivity;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The presenter reports its results back through the UserView callbacks below; only the
 * email-check, registration and user-info callbacks do any work here.
 */
public class SignUpActivity extends AbstractLinkActivity implements UserView {

    @ViewInject(R.id.edit_email)
    private CustomEditText mEditEmail;
    @ViewInject(R.id.edit_password)
    private CustomEditText mEditPassword;
    @ViewInject(R.id.edit_username)
    private CustomEditText mEditUserName;
    @ViewInject(R.id.tv_tearms_of_use)
    private CustomTextSkinView mTvTearmsUse;
    //tip
    @ViewInject(R.id.tv_tip_email)
    private CustomTextSkinView mTvTipEmail;
    @ViewInject(R.id.tv_tip_password)
    private CustomTextSkinView mTvTipPassword;
    @ViewInject(R.id.tv_tip_username)
    private CustomTextSkinView mTvTipUserName;
    @ViewInject(R.id.iv_show)
    private ImageView mIvShow;
    @ViewInject(R.id.scroll_view)
    private ScrollView mScrollView;

    /**
     * A single presenter instance handles the email check, the registration and the user-info
     * request, and getPresenters hands that same instance back.
     */
    private UserPresenter userPresenter = new UserPresenter(this);
    /**
     * True while the password is masked; showPassword flips it together with the field's
     * transformation method and the eye icon.
     */
    private boolean hide = true;
    /**
     * Decides whether a successful registration also stores the password under the login keys;
     * initData sets it from preferences.
     */
    private boolean remember = true;
    /**
     * The trimmed email and user name are kept current by the text watchers and focus listeners,
     * and registor and onEmailChecked read these cached values rather than the fields.
     */
    private String email;
    private String userName;
    /**
     * Set only by the register button, so that onEmailChecked can tell a registration attempt
     * apart from the plain check done when the email field loses focus.
     */
    private boolean registor;
    /**
     * The field that last gained focus; the scroll view's touch listener closes input for it. It
     * stays null until some field has been focused.
     */
    private EditText mCurrentEdit;

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter};
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The title bar takes a different background when the stored night-mode key holds the
        // value "NIGHT_MODE".
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")) {
            mTitle.setTitleBackgroundColor(getResources().getColor(R.color.colorViewBg));
        } else {
            mTitle.setTitleBackgroundColor(getResources().getColor(R.color.fousWhite));
        }
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        setUnderLine();
        addEditListener();
        // initData runs after addEditListener, so restoring the saved text fires the new text
        // watchers, which write the same values straight back to preferences.
        initData();
    }

    private void initData() {
        // Only an explicit "NO_REMEMBER_PASSWORD" turns remembering off; a missing or unknown
        // value leaves it on, the same as "REMEMBER_PASSWORD".
        if (SharedPreferencesUtils.getKey(this, "REMEMBER_PASSWORD").equals("REMEMBER_PASSWORD")) {
            remember = true;
        } else if (SharedPreferencesUtils.getKey(this, "REMEMBER_PASSWORD").equals("NO_REMEMBER_PASSWORD")) {
            remember = false;
        } else {
            remember = true;
        }
        // These keys hold the draft that the text watchers saved while typing, and
        // onUserInfoResult clears them after a successful sign-up.
        email = SharedPreferencesUtils.getKey(this, "REGISTOR_EMAIL");
        userName = SharedPreferencesUtils.getKey(this, "REGISTOR_USERNAME");
        mEditEmail.setText(email);
        mEditPassword.setText(SharedPreferencesUtils.getKey(this, "REGISTOR_PASSWORD"));
        mEditUserName.setText(userName);
    }


    private void setUnderLine() {
        String str = getResources().getString(R.string.tearms_of_use);
        // Clicking the span opens the terms link in the system browser; updateDrawState gives it
        // the primary colour and an underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                IntentHelper.toSystemBrowser(SignUpActivity.this, getResources().getString(R.string.tearms_link));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));//设置文件颜色
                ds.setUnderlineText(true);//设置下划线
            }
        };
        // Only the last 12 characters of the terms string become the clickable, underlined span,
        // so the string resource must end with the link text. For a 40-character string the span
        // covers positions 28 to 40.
        mTvTearmsUse.setText(StringUtil.getUnderLineSpannable(clickableSpan,
                str, str.length() - 12, str.length()));
        // Without LinkMovementMethod the TextView would not pass clicks on to the ClickableSpan.
        mTvTearmsUse.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addEditListener() {
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus an empty email shows "please enter", an invalid one shows "valid
                // email", and only a well-formed email goes to the server check, with registor
                // left false so nothing is registered.
                if (!hasFocus) {
                    email = mEditEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        mTvTipEmail.setVisibility(View.VISIBLE);
                        mTvTipEmail.setText(getResources().getString(R.string.please_enter_email));
                    } else {
                        if (!StringUtil.isEmailValid(email)) {
                            mTvTipEmail.setVisibility(View.VISIBLE);
                            mTvTipEmail.setText(getResources().getString(R.string.please_enter_valid_email));
                        } else {
                            userPresenter.checkEmail(SignUpActivity.this, email, "", "", String.class);
                        }
                    }
                }
                if (hasFocus) {
                    mCurrentEdit = mEditEmail;
                    mTvTipEmail.setVisibility(View.GONE);
                }
            }
        });
        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides the tip but deleting down to empty does not show it again; the
                // empty state is reported on focus loss or on submit.
                if (s.length() > 0) {
                    mTvTipEmail.setVisibility(View.GONE);
                }

                email = s.toString().trim();
                // Every edit is saved to preferences straight away, so the draft survives leaving
                // the screen.
                SharedPreferencesUtils.setKey(SignUpActivity.this, "REGISTOR_EMAIL", email);
            }
        });
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String sPassword = mEditPassword.getText().toString();
                    if (TextUtils.isEmpty(sPassword)) {
                        mTvTipPassword.setVisibility(View.VISIBLE);
                        mTvTipPassword.setText(getResources().getString(R.string.please_enter_password));
                    } else {
                        // The length check counts the full content with no trimming and accepts 6
                        // to 18 characters inclusive. A 5-character password shows the length
                        // hint, and 6 or 18 hide it.
                        int length = mEditPassword.getContent().length();
                        if (length >= 6 && length <= 18) {
                            mTvTipPassword.setVisibility(View.GONE);
                        } else {
                            mTvTipPassword.setVisibility(View.VISIBLE);
                            mTvTipPassword.setText(getResources().getString(R.string.hint_password_characters));
                        }
                    }
                }

                if (hasFocus) {
                    mCurrentEdit = mEditPassword;
                    mTvTipPassword.setVisibility(View.GONE);
                }
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mTvTipPassword.setVisibility(View.GONE);
                }
                // The password draft is saved untrimmed, the same as it is later sent to the
                // server.
                SharedPreferencesUtils.setKey(SignUpActivity.this, "REGISTOR_PASSWORD", s.toString());
            }
        });
        mEditUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The user name only has to be non-empty after trimming; it gets no format or
                    // server check.
                    userName = mEditUserName.getText().toString().trim();
                    if (TextUtils.isEmpty(userName)) {
                        mTvTipUserName.setVisibility(View.VISIBLE);
                        mTvTipUserName.setText(getResources().getString(R.string.please_enter_user_name));
                    } else {
                        mTvTipUserName.setVisibility(View.GONE);
                    }
                }

                if (hasFocus) {
                    mCurrentEdit = mEditUserName;
                    mTvTipUserName.setVisibility(View.GONE);
                }
            }
        });
        mEditUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mTvTipUserName.setVisibility(View.GONE);
                }
                userName = s.toString().trim();
                SharedPreferencesUtils.setKey(SignUpActivity.this, "REGISTOR_USERNAME", userName);
            }
        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll view first closes input for the last focused field, then
                // returns the activity's own touch result as this listener's result.
                inputClose(mCurrentEdit, SignUpActivity.this);
                return onTouchEvent(event);
            }
        });
    }

    /**
     * A tap on the parent layout hides the soft keyboard.
     */
    @Event({R.id.fl_parent})
    private void hideSoft(View view) {
        hideSoftInput(SignUpActivity.this);
    }

    @Event(R.id.btn_registor)
    private void registor(View view) {

        // Every check runs before the method returns, so all failing fields show their tips at the
        // same time instead of one at a time.
        if (TextUtils.isEmpty(email)) {
            mTvTipEmail.setVisibility(View.VISIBLE);
            mTvTipEmail.setText(getResources().getString(R.string.please_enter_email));
            allChecked = false;
        }


        // The password check goes through hideTip, and a false result counts as a failure. The
        // empty and length messages are passed in for it to choose from.
        if (!hideTip(false, mEditPassword, mTvTipPassword,
                getResources().getString(R.string.please_enter_password),
                getResources().getString(R.string.hint_password_characters))) {
            allChecked = false;
        }


        if (TextUtils.isEmpty(userName)) {
            mTvTipUserName.setVisibility(View.VISIBLE);
            mTvTipUserName.setText(getResources().getString(R.string.please_enter_user_name));
            allChecked = false;
        }

        if (!TextUtils.isEmpty(email)) {
            if (!StringUtil.isEmailValid(email)) {
                mTvTipEmail.setVisibility(View.VISIBLE);
                mTvTipEmail.setText(getResources().getString(R.string.please_enter_valid_email));
                allChecked = false;
            }


        }
        // allChecked becomes true again only when all three inputs pass. A flag cleared by an
        // earlier failed attempt stays false until the form is fully valid.
        if (!TextUtils.isEmpty(email) && StringUtil.isEmailValid(email) &&
                hideTip(false, mEditPassword, mTvTipPassword,
                        getResources().getString(R.string.please_enter_password),
                        getResources().getString(R.string.hint_password_characters))
                && !TextUtils.isEmpty(userName)) {
            allChecked = true;
        }

        if (!allChecked) {
            return;
        }
        // All tips are hidden before the request; any server-side email error is shown again by
        // onEmailChecked.
        mTvTipEmail.setVisibility(View.GONE);
        mTvTipPassword.setVisibility(View.GONE);
        mTvTipUserName.setVisibility(View.GONE);
        registor = true;
        // Registration is not sent here: the email is checked on the server first, and
        // onEmailChecked sends the registration because registor is true.
        userPresenter.checkEmail(SignUpActivity.this, email, "", "", String.class);
    }


    @Event(R.id.tv_login)
    private void toLogin(View view) {
        // Result code 0 equals Activity.RESULT_CANCELED, and finishing returns to the screen
        // underneath.
        setResult(0);
        finish();
    }

    @Event(R.id.rl_password)
    private void showPassword(View view) {
        showPassword();
    }

    /**
     * After each switch of the transformation method the cursor is moved back to the end of the
     * text, so it does not jump when the mask changes. The else-if test is always true when
     * reached.
     */
    private void showPassword() {
        if (hide){
            hide = false;
            //设置成可见状态
            HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
            mEditPassword.setTransformationMethod(hideReturnsTransformationMethod);
            mEditPassword.setSelection(mEditPassword.getContent().length());
            mIvShow.setImageResource(R.drawable.ic_eye_open);
        }else if (!hide){
            hide = true;
            //设置成隐藏
            PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();
            mEditPassword.setTransformationMethod(passwordTransformationMethod);
            mEditPassword.setSelection(mEditPassword.getContent().length());
            mIvShow.setImageResource(R.drawable.ic_eye_close);
        }
    }

    @Override
    public void onRegistorResponse(Object obj) {
        ResponseBean entity = (ResponseBean) obj;
        // An error code equal to "00000" is treated as success. On failure the loading dialog is
        // dismissed and the server's message is shown as a toast.
        if (entity.getCode().getError().equals("00000")) {
            L.e("onRegistorResponse", entity.toString());
            RegistorResponse registorResponse = (RegistorResponse) entity.getData();
            // The password is stored for later login only when remembering is on. The email stored
            // is the one returned by the server, not the typed value.
            if (remember) {
                SharedPreferencesUtils.setKey(this, "REMEMBER_PASSWORD", "REMEMBER_PASSWORD");
                SharedPreferencesUtils.setKey(this, "USER_PASSWORD", mEditPassword.getContent());
            }
            SharedPreferencesUtils.setKey(this, "USER_EMAIL", registorResponse.getEmail());

            // The typed email is added to the stored email records.
            RecordsDao.getInstance(this, "email").addRecords(email, "", "", "email");
            // The loading dialog stays open here; onUserInfoResult dismisses it once the profile
            // request returns.
            userPresenter.getUserInfo(this, registorResponse.getEmail(), registorResponse.getId(), UserEntity.class);
        } else {
            dimissDialog();
            CustomToast.showToast(this, entity.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onEmailTokenResponse(Object object) {

    }

    @Override
    public void onForgetResponse(Object object) {

    }

    @Override
    public void onPasswordReset(Object object) {

    }

    @Override
    public void onPasswordSet(Object object) {

    }

    @Override
    public void onEmailReset(Object object) {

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
    protected void onInitPresenters() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sign_up;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onEmailChecked(Object obj) {
        // The dialog is dismissed on every response. No dialog is shown yet for a plain focus
        // check, and before registration the loading dialog is only opened after this point.
        ResponseBean entity = (ResponseBean) obj;
        dimissDialog();
        if (!entity.getCode().getError().equals("00000")) {
            mTvTipEmail.setVisibility(View.VISIBLE);
            mTvTipEmail.setText(entity.getCode().getMsg());
        } else {
            // The flag is cleared before registering, so a later focus-loss check that passes does
            // not send a second registration.
            if (registor) {
                registor = false;
                showLoadingDialog();
                // The password is read from the field's text, while the length check and the
                // remembered password use getContent().
                userPresenter.registor(SignUpActivity.this, email, mEditPassword.getText().toString(), userName, "", RegistorResponse.class);
            }
            mTvTipEmail.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoginResult(Object result) {
    }

    @Override
    public void onThirdLoginResponse(Object result) {

    }

    @Override
    public void onUserInfoResult(Object result) {
        // This ends the sign-up chain: on success it saves the user, records pro status and sends
        // event 40002 for pro users, then sends event 5001 carrying the user data.
        ResponseBean entity = (ResponseBean) result;
        dimissDialog();
        if (entity.getCode().getError().equals("00000")) {
            UserEntity data = (UserEntity) entity.getData();
            setUserInfo(data);
            if (data.isPro()) {
                SharedPreferencesUtils.setKey(this, "USER_PRO", "USER_PRO");
                EventBusManager.sendEvent(new EventBase(40002));
            }
            // The draft keys are cleared only here, after a full success, so a failed registration
            // keeps the form filled in for the next visit.
            SharedPreferencesUtils.setKey(this, "REGISTOR_EMAIL", "");
            SharedPreferencesUtils.setKey(this, "REGISTOR_PASSWORD", "");
            SharedPreferencesUtils.setKey(this, "REGISTOR_USERNAME", "");
            EventBusManager.sendEvent(new EventBase(5001, data));
            // The login activity is finished along with this one, so the user does not land back
            // on the login screen after signing up.
            LinkApplication.finishActivity(LoginActivity.class.getName());
            finish();
        } else {
            // On failure the screen stays open. The dialog has already been dismissed and the
            // registration has already gone through, so only the profile load failed.
            CustomToast.showToast(this, entity.getCode().getMsg(), R.drawable.ic_toast_fail);
        }

    }
}
