/*
 * Drives the email/password and Google sign-in screen and hands the signed-in user to the rest of
 * the app. An email login runs as a chain of presenter callbacks: the login button validates
 * input, sets the login flag and asks the server to check the email; onEmailChecked then calls
 * login, onLoginResult saves preferences and asks for user info, and onUserInfoResult publishes
 * the user and finishes. A Google login joins the same final step through onThirdLoginSuccess and
 * onThirdLoginResponse, leaving thirdLoginBean set so the user is marked as third-party. Past
 * emails come from RecordsDao and feed the auto-complete adapter, and the list reloads whenever
 * the DAO reports a change.
 */
package com.belritra.okmusi.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomAutoCompleteEditText;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.ForgetPasswordDialog;
import com.belritra.okmusi.dialog.MessageDialog;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.user.RegistorResponse;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.presenter.user.UserPresenter;
import com.belritra.okmusi.presenter.user.UserView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.third_login.GoogleLogin;
import com.belritra.okmusi.third_login.LoginBean;
import com.belritra.okmusi.third_login.ThirdLoginBean;
import com.belritra.okmusi.third_login.ThirdLoginListener;
import com.belritra.okmusi.view.base.AbstractLinkActivity;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends AbstractLinkActivity implements CustomTitleSkinView.TitleListener, UserView, ThirdLoginListener, RecordsDao.NotifyDataChanged {


    @ViewInject(R.id.edit_email)
    private CustomAutoCompleteEditText mEditEmail;
    @ViewInject(R.id.edit_password)
    private CustomEditText mEditPassword;
    @ViewInject(R.id.tv_remember)
    private CustomTextSkinView mTvRemember;
    @ViewInject(R.id.iv_show)
    private ImageView mIvShow;

    @ViewInject(R.id.tv_tip_email)
    private CustomTextSkinView mTvTipEmail;
    @ViewInject(R.id.tv_tip_password)
    private CustomTextSkinView mTvTipPassword;
    @ViewInject(R.id.scroll_view)
    private ScrollView mScrollView;

    /**
     * Set to true when a Google login starts.
     */
    private boolean thirdLogin;
    private ThirdLoginBean mThirdLoginBean;
    /**
     * Holds the server's answer to a third-party login between onThirdLoginResponse and
     * onUserInfoResult; it is non-null only on that path and is cleared after every user-info
     * result, so a later email login is not marked as third-party.
     */
    private LoginBean thirdLoginBean;
    private GoogleLogin googleLogin;
    private ForgetPasswordDialog mForgetDialog;
    private MessageDialog mMessageDialog;
    /**
     * The edit box that last gained focus, used to close the soft keyboard when the scroll view is
     * touched.
     */
    private EditText mCurrentEdit;
    /**
     * The trimmed email text, kept current by the text watcher and focus listener; the login,
     * history and save steps all read this field rather than the view.
     */
    private String email;
    private PostHandler handler = new PostHandler();
    /**
     * True only between a login button press and the next onEmailChecked, so a focus-loss email
     * check does not start a login.
     */
    private boolean login;
    private List<String> mEmails;
    private UserPresenter userPresenter = new UserPresenter(this);
    /**
     * Defaults to true; initData replaces it with the saved choice.
     */
    private boolean remember = true;

    public static final int REQUEST_SIGN_UP = 1000;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Night mode is on only when the stored value equals its own key name; any other value
        // selects the light title colour.
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")) {
            mTitle.setTitleBackgroundColor(getResources().getColor(R.color.colorViewBg));
        } else {
            mTitle.setTitleBackgroundColor(getResources().getColor(R.color.fousWhite));
        }
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitle.setTitleListener(this);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // initData fills the email and password boxes before addEditListener attaches the text
        // watchers, so the prefill does not run afterTextChanged; that is why initData sets email
        // directly.
        initDialog();
        initGoogleLogin();
        initData();
        addEditListener();
    }


    private void initDialog() {
        mMessageDialog = new MessageDialog(this);
        mForgetDialog = new ForgetPasswordDialog(this);
        mForgetDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                // The dialog passes the entered email as the first argument; a submit with no
                // arguments does nothing.
                if (args.length > 0) {
                    final String email = (String) args[0];
                    showLoadingDialog();
                    // The email is sent as the local params and comes back in onForgetResponse,
                    // where it is shown in the confirmation dialog.
                    userPresenter.forgetSend(LoginActivity.this, email, "", String.class);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void dimissForgetDialog() {
        mForgetDialog.dismiss();
    }

    private void addEditListener() {
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a malformed email shows a tip right away, while a well-formed
                // one is sent to the server; because login is false here, onEmailChecked only
                // updates the tip.
                if (!hasFocus) {
                    email = mEditEmail.getText().toString().trim();
                    if (!TextUtils.isEmpty(email)) {
                        if (!StringUtil.isEmailValid(email)) {
                            mTvTipEmail.setVisibility(View.VISIBLE);
                            mTvTipEmail.setText(getResources().getString(R.string.please_enter_valid_email));
                        } else {
                            userPresenter.checkEmail(LoginActivity.this, email, "login", "", String.class);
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
                // Typing hides the email tip, but clearing the box leaves any shown tip as it is.
                if (s.length() > 0) {
                    mTvTipEmail.setVisibility(View.GONE);
                }
                email = s.toString().trim();
            }
        });
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mTvTipPassword.setVisibility(View.GONE);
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
            }
        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll view closes the keyboard for the last focused box and
                // then passes the event on to the activity.
                inputClose(mCurrentEdit, LoginActivity.this);
                return onTouchEvent(event);
            }
        });
    }

    private void initGoogleLogin() {
        googleLogin = new GoogleLogin(this);
        googleLogin.setListener(this);
    }

    private void initData() {
        mEmails = new ArrayList<>();
        email = SharedPreferencesUtils.getKey(this, "USER_EMAIL");
        mEditEmail.setText(email);
        // Puts the cursor after the prefilled email.
        mEditEmail.setSelection(SharedPreferencesUtils.getKey(this, "USER_EMAIL").length());
        // Registers this activity for changes to the email records; onDestroy removes it again.
        RecordsDao.getInstance(this, "email").setNotifyDataChanged(this);
        getEmailHistory();
        // The saved choice is read as three cases: the remember value, the no-remember value, and
        // anything else, including nothing saved yet, which counts as remember.
        if (SharedPreferencesUtils.getKey(this, "REMEMBER_PASSWORD").equals("REMEMBER_PASSWORD")) {
            remember = true;
        } else if (SharedPreferencesUtils.getKey(this, "REMEMBER_PASSWORD").equals("NO_REMEMBER_PASSWORD")) {
            remember = false;
        } else {
            remember = true;
        }
        // The saved password is prefilled only while remember is on.
        mEditPassword.setText(remember ? SharedPreferencesUtils.getKey(this, "USER_PASSWORD") : "");
        mTvRemember.setCompoundDrawablesWithIntrinsicBounds(remember ? R.drawable.ic_selected : R.drawable.ic_unselect, 0, 0, 0);
    }

    private void getEmailHistory() {
        Observable.create(new ObservableOnSubscribe<List<RecordBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordBean>> e) throws Exception {
                // Reads up to 20 email records on an I/O thread; the result is handled on the main
                // thread because it builds the adapter and changes the view.
                List<RecordBean> list = RecordsDao.getInstance(LoginActivity.this, "email").getRecordsByNumber("email", 20);
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RecordBean>>() {
            @Override
            public void accept(List<RecordBean> beans) throws Exception {
                // The list is cleared first because this runs again on every notifyDataChanged,
                // and the old entries would otherwise repeat.
                mEmails.clear();
                for (RecordBean record : beans) {
                    mEmails.add(record.getKeyWord());
                }
                CustomAutoCompleteEditText.AutoAdapter adapter = new CustomAutoCompleteEditText.AutoAdapter(LoginActivity.this, R.layout.auto_complete_text_item, mEmails, new CustomAutoCompleteEditText.notifyListener() {
                    @Override
                    public void onDataRemove(String data) {
                        // Deleting a suggestion removes its record; if the DAO then calls
                        // notifyDataChanged, the list is rebuilt.
                        RecordsDao.getInstance(LoginActivity.this, "email").deleteRecord("email", data);
                    }
                });
                mEditEmail.setAdapter(adapter);
            }
        });
    }

    private void showTipDialog(final String email) {
        StringBuffer sbf = new StringBuffer();
        sbf.append(getString(R.string.sent_you_anemail)).append(" ").append(email).append(" ").append(getString(R.string.sent_you_anemail));
        // Finds the first place the email appears in the message so that only that span is
        // coloured with the primary colour.
        int start = sbf.indexOf(email);
        SpannableString sps = StringUtil.getColorSpannable(getResources().getColor(R.color.colorPrimary), sbf.toString(), start, start + email.length());
        mMessageDialog.showDialog(getResources().getString(R.string.check_email), sps);
    }

    private void showForgetDialog(final String email) {
        mForgetDialog.showDialog(email);
    }


    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // Returns no presenters; userPresenter is created as a field and used directly.
        return new KyoBasePresenter[0];
    }

    @Override
    public void onTitleLeft() {
    }

    @Override
    public void onTitleRight(int position) {

    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-up logs in right away with the returned email and password, skipping
        // the checkEmail step; the password box is filled only if remember is on, though the login
        // always uses the returned password.
        if (requestCode == REQUEST_SIGN_UP) {
            if (resultCode == RESULT_OK) {
                // A result with no registration extra does nothing.
                RegistorResponse rr = (RegistorResponse) data.getSerializableExtra("EXTRA_REGISTOR");
                if (rr != null) {
                    L.e("onActivityResult", rr.getEmail());
                    showLoadingDialog();
                    mEditEmail.setText(rr.getEmail());
                    if (remember) {
                        mEditPassword.setText(rr.getPassword());
                    }
                    userPresenter.login(this, rr.getEmail(), rr.getPassword(), LoginBean.class);
                }
            }
        } else {
            // result of the Google sign-in intent
            if (requestCode == 9001) {
                googleLogin.requestLoginMessage(data);
            }
        }
    }

    @Override
    public void onEmailChecked(Object result) {
        // Hides the loading dialog first; the success path opens it again before starting the
        // login.
        ResponseBean response = (ResponseBean) result;
        dimissDialog();
        // Only the code 00000 counts as success; any other code shows the server message under the
        // email box, plus a toast when a login was pending.
        if (response.getCode().getError().equals("00000")) {
            if (login) {
                login = false;
                showLoadingDialog();
                // Logs in with the email field and the password as typed.
                userPresenter.login(this, email, mEditPassword.getText().toString(), LoginBean.class);
                mTvTipEmail.setVisibility(View.GONE);
            }
        } else {
            mTvTipEmail.setVisibility(View.VISIBLE);
            mTvTipEmail.setText(response.getCode().getMsg());
            if (login) {
                login = false;
                CustomToast.showToast(this, response.getCode().getMsg(), R.drawable.ic_toast_fail);
            }
        }
    }

    @Override
    public void onEmailTokenResponse(Object result) {

    }

    @Override
    public void onPasswordSet(Object result) {

    }

    @Override
    public void onRegistorResponse(Object result) {
    }

    @Override
    public void onEmailReset(Object result) {
    }

    @Override
    public void onPasswordReset(Object result) {
    }

    @Override
    public void onThirdLoginSuccess(ThirdLoginBean bean) {
        // Stores the Google result and asks the server for its own login record for it; the answer
        // comes to onThirdLoginResponse.
        mThirdLoginBean = bean;
        userPresenter.getStoreLoginMsg(this, mThirdLoginBean, LoginBean.class);
    }

    @Override
    public void onThirdLoginFailure(String error) {
        dimissDialog();
    }

    @Override
    public void onThirdLoginResponse(Object result) {
        ResponseBean response = (ResponseBean) result;
        // Both 00000 and 30001 continue to the user-info request; any other code just closes the
        // loading dialog with no message.
        if (response.getCode().getError().equals("00000") || response.getCode().getError().equals("30001")) {
            thirdLoginBean = (LoginBean) response.getData();
            L.e("window.otherLogin", "window.otherLogin-->" + thirdLoginBean.getEmail() + "," + thirdLoginBean.getUserid());
            userPresenter.getUserInfo(this, thirdLoginBean.getEmail(), thirdLoginBean.getId(), UserEntity.class);
        } else {
            dimissDialog();
        }
    }

    @Override
    public void onLoginResult(Object result) {
        ResponseBean response = (ResponseBean) result;
        // On success the remember flag and password are saved only when remember is on, and the
        // email is saved and added to the history every time. The DAO may then report a change,
        // which reloads the suggestions through notifyDataChanged.
        if (response.getCode().getError().equals("00000")) {
            LoginBean info = (LoginBean) response.getData();
            L.e("onLoginResult", "onLoginResult-->" + info.getEmail() + "," + info.getId());
            // Turning remember off does not delete a password saved earlier; it only stops this
            // step from writing a new one.
            if (remember) {
                SharedPreferencesUtils.setKey(LoginActivity.this, "REMEMBER_PASSWORD", "REMEMBER_PASSWORD");
                SharedPreferencesUtils.setKey(LoginActivity.this, "USER_PASSWORD", mEditPassword.getContent());
            }
            if (info.getIsPro()) {
                // The multithreading key is only set here, never cleared, so a non-pro login
                // leaves an earlier value in place.
                SharedPreferencesUtils.setKey(LoginActivity.this, "IS_MULTITHREADING", "1");
            }
            // Saves the email field rather than the email returned by the server.
            SharedPreferencesUtils.setKey(LoginActivity.this, "USER_EMAIL", email);
            RecordsDao.getInstance(this, "email").addRecords(email, "", "", "email");
            userPresenter.getUserInfo(this, info.getEmail(), info.getId(), UserEntity.class);
        } else {
            CustomToast.showToast(LoginActivity.this, response.getCode().getMsg(), R.drawable.ic_toast_fail);
            dimissDialog();
        }
    }

    @Override
    public void onUserInfoResult(Object result) {
        ResponseBean response = (ResponseBean) result;
        // Closes the loading dialog on both outcomes, ending the loading that started with the
        // login or Google button.
        dimissDialog();
        if (response.getCode().getError().equals("00000")) {
            UserEntity user = (UserEntity) response.getData();
            // A third-party login copies its bind and third flags onto the user; an email or
            // sign-up login sets both to false.
            if (thirdLoginBean != null) {
                if (thirdLoginBean.isIsNeedBind()) {
                    user.setNeedBind(true);
                } else {
                    user.setNeedBind(false);
                }
                user.setThird(thirdLoginBean.isIsThird());
            } else {
                user.setNeedBind(false);
                user.setThird(false);
            }
            setUserInfo(user);
            if (user.isPro()) {
                SharedPreferencesUtils.setKey(this, "USER_PRO", "USER_PRO");
                EventBusManager.sendEvent(new EventBase<>(40002));
            }
            // Sends the user in a 5001 event, and sends 40002 first for pro users, before this
            // screen finishes.
            EventBusManager.sendEvent(new EventBase<>(5001, user));
            finish();
        } else {
            CustomToast.showToast(this, response.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
        // Cleared on success and failure alike so the next user-info result starts with no
        // third-party state.
        thirdLoginBean = null;
    }

    @Override
    public void onForgetResponse(Object result) {
        ResponseBean response = (ResponseBean) result;
        dimissDialog();
        if (response.getCode().getError().equals("00000")) {
            // The email only comes back as a String from the forgetSend call in initDialog; if it
            // is anything else, a success shows nothing and the forget dialog stays open.
            if (response.getLocalParams() instanceof String) {
                final String email = (String) response.getLocalParams();
                dimissForgetDialog();
                showTipDialog(email);
            }
        } else {
            CustomToast.showToast(this, response.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }


    @Event({R.id.tv_login})
    private void login(View view) {
        // Each check below writes allChecked; it ends true only when the email is present and well
        // formed and the password passes hideTip. For example, a valid email with an empty
        // password is set true by no branch and false by the password check.
        if (TextUtils.isEmpty(email)) {
            allChecked = false;
            mTvTipEmail.setVisibility(View.VISIBLE);
            mTvTipEmail.setText(getResources().getString(R.string.please_enter_email));
        }
        // hideTip runs twice when the email is valid: once here to show any password tip, and
        // again below to decide the true case.
        if (!hideTip(false, mEditPassword, mTvTipPassword, getResources().getString(R.string.please_enter_password), getResources().getString(R.string.hint_password_characters))) {
            allChecked = false;
        }

        if (!TextUtils.isEmpty(email) && !StringUtil.isEmailValid(email)) {
            allChecked = false;
            mTvTipEmail.setVisibility(View.VISIBLE);
            mTvTipEmail.setText(getResources().getString(R.string.please_enter_valid_email));
        }
        if (!TextUtils.isEmpty(email) && StringUtil.isEmailValid(email)) {
            if (hideTip(false, mEditPassword, mTvTipPassword, getResources().getString(R.string.please_enter_password), getResources().getString(R.string.hint_password_characters))) {
                allChecked = true;
            }
        }
        if (!allChecked) {
            return;
        }
        mTvTipEmail.setVisibility(View.GONE);
        mTvTipPassword.setVisibility(View.GONE);
        // Clears both tips and marks a login as pending; the real login starts only after the
        // server accepts the email in onEmailChecked.
        login = true;
        userPresenter.checkEmail(this, email, "login", "", String.class);
    }

    @Event({R.id.tv_sign_up})
    private void sign(View view) {
        Intent intent = IntentHelper.dispatch(this, SignUpActivity.class);
        jumpWithArgs(intent, 0, 0);
    }

    @Event({R.id.iv_show})
    private void showPassword(View view) {
        showPassword();
    }

    @Event({R.id.tv_remember})
    private void rememberPassword(View view) {
        // Each press flips the flag, the checkbox icon and the saved choice together, so the
        // preference always matches the icon.
        remember = !remember;
        mTvRemember.setCompoundDrawablesWithIntrinsicBounds(remember ? R.drawable.ic_selected : R.drawable.ic_unselect, 0, 0, 0);
        SharedPreferencesUtils.setKey(this, "REMEMBER_PASSWORD", remember ? "REMEMBER_PASSWORD" : "NO_REMEMBER_PASSWORD");
    }

    private void showPassword() {
        // Switches only between the two input-type values shown here and swaps the eye icon to
        // match; any other input type leaves the box unchanged. The cursor is moved back to the
        // end because changing the input type can move it.
        if (mEditPassword.getInputType() == 0x81) {
            mEditPassword.setInputType(0x00000090);
            mEditPassword.setSelection(mEditPassword.getText().toString().length());
            mIvShow.setImageResource(R.drawable.ic_eye_open);
        } else if (mEditPassword.getInputType() == 0x00000090) {
            mEditPassword.setInputType(0x81);
            mEditPassword.setSelection(mEditPassword.getText().toString().length());
            mIvShow.setImageResource(R.drawable.ic_eye_close);
        }
    }

    @Event({R.id.tv_google_login})
    private void googleLogin(View view) {
        // The loading dialog stays open until onThirdLoginFailure, a failed onThirdLoginResponse
        // or onUserInfoResult closes it.
        showLoadingDialog();
        thirdLogin = true;
        googleLogin.login();
    }

    @Event({R.id.tv_forget})
    private void forget(View view) {
        // Opens the forget dialog with the forget_password string as its argument.
        showForgetDialog(getString(R.string.forget_password));
    }

    @Override
    public void notifyDataChanged(String where) {
        // Called by RecordsDao when the email records change, and it reloads the suggestions from
        // the database.
        getEmailHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the DAO, which otherwise would keep a reference to it
        // after it is destroyed.
        RecordsDao.getInstance(this, "email").removeNotifyDataChanged(this);
    }
}
