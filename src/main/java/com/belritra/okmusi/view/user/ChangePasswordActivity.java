/*
 * Screen where the signed-in user either sets a password or changes the current one, with the mode
 * read from an intent extra at start-up. initEvent picks the mode, initData fills the labels and
 * the first field from the cached user, and addEditListener wires each field's watchers, which
 * hide tips, toggle clear buttons and check that the two new-password fields match. The submit
 * button validates the fields through hideTip and the allChecked flag, calls the user presenter
 * and shows a loading dialog. The presenter answers through onPasswordSet or onPasswordReset,
 * which close the screen on success. mCurrentEdit records the last focused field so that a tap on
 * the root layout can close the keyboard for it.
 */
package com.belritra.okmusi.view.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ChangePasswordActivity extends BaseLinkActivity implements CustomTitleSkinView.TitleListener {

    /**
     * Mode values passed in the EXTRA_TYPE intent extra: SET_PASSWORD shows the account email
     * read-only in the first field, and RESET_PASSWORD asks for the current password there.
     */
    public static final int  SET_PASSWORD = 1;
    public static final int  RESET_PASSWORD = 2;
    /**
     * Holds one of the mode constants, or -1 when the extra is absent; in that case no title is
     * set and initData only fills the two new-password labels.
     */
    private int type;

    @ViewInject(R.id.tv_tip1)
    private CustomTextSkinView mTip1;
    @ViewInject(R.id.tv_tip2)
    private CustomTextSkinView mTip2;
    @ViewInject(R.id.tv_tip3)
    private CustomTextSkinView mTip3;
    /**
     * Inline message views under each field; hideTip or passwordNoMatch shows them, and typing in
     * or focusing the field hides them again.
     */
    @ViewInject(R.id.tv_tip_text1)
    private CustomTextSkinView mEditTip1;
    @ViewInject(R.id.tv_tip_text2)
    private CustomTextSkinView mEditTip2;
    @ViewInject(R.id.tv_tip_text3)
    private CustomTextSkinView mEditTip3;

    @ViewInject(R.id.edit1)
    private CustomEditText mEdit1;
    @ViewInject(R.id.edit2)
    private CustomEditText mEdit2;
    @ViewInject(R.id.edit3)
    private CustomEditText mEdit3;
    /**
     * Clear button for the new-password field, visible only while that field has text.
     */
    @ViewInject(R.id.iv_clear_new_pass)
    private ImageView mIvNewPass;

    @ViewInject(R.id.rl_edit1)
    private RelativeLayout mRlEdit1;
    @ViewInject(R.id.iv_clear_confirm_pass)
    private ImageView mIvConfirmPass;
    /**
     * Last field that gained focus, used by hideSoft to close the keyboard; it stays null until
     * some field is focused.
     */
    private EditText mCurrentEdit;
    /**
     * Cached user read in initData; its email is sent with both kinds of request.
     */
    private UserEntity userEntity;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // No presenters of its own are registered; requests go through the userPresenter member
        // used in submit.
        return new KyoBasePresenter[0];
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
    protected void onInitPresenters() {
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        // Pads the title bar by the status-bar height only when the screen draws under the status
        // bar.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        type = getIntent().getIntExtra("EXTRA_TYPE", -1);
        if (type == SET_PASSWORD) {
            mTitle.setTitle(getResources().getString(R.string.set_password));
        } else if (type == RESET_PASSWORD) {
            mTitle.setTitle(getResources().getString(R.string.change_password));
        }
        // initData must run after type is set, because every branch in it reads the mode.
        initData();
        addEditListener();
    }

    private void initData() {
        userEntity = LinkApplication.getApplication().getUserInfo();

        mTip2.setText(getResources().getString(R.string.new_password));
        mTip3.setText(getResources().getString(R.string.confirm_new_password));
        // With no cached user, only the two new-password labels are set and the first field keeps
        // its layout defaults.
        if (userEntity != null) {
            if (type == SET_PASSWORD) {
                // Accounts flagged by isIs_oauth get plain password labels and hints, plus a note
                // shown in the first tip view in the primary colour.
                if (userEntity.isIs_oauth()) {
                    mTip1.setText(getResources().getString(R.string.email));
                    mEdit2.setHint(getResources().getString(R.string.password));
                    mEdit3.setHint(getResources().getString(R.string.confirm_password));
                    mTip2.setText(getResources().getString(R.string.password));
                    mTip3.setText(getResources().getString(R.string.confirm_password));
                    mEditTip1.setVisibility(View.VISIBLE);
                    mEditTip1.setText(getResources().getString(R.string.third_account_tip));
                    mEditTip1.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    mTip1.setText(getResources().getString(R.string.current_email));
                }
                // In set mode the first field only displays the email: both it and its container
                // are disabled, the text is greyed, and the input type is switched to visible so
                // the address is not masked.
                mRlEdit1.setEnabled(false);
                mEdit1.setEnabled(false);
                mEdit1.setText(userEntity.getEmail());
                mEdit1.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                showText(mEdit1, true);
            } else if (type == RESET_PASSWORD) {
                mTip1.setText(getResources().getString(R.string.current_password));
                mEdit1.setEnabled(true);
            }
        }
    }

    /**
     * Switches a field between visible and masked input, then places the cursor after the last
     * character.
     */
    private void showText(EditText editText, boolean cash) {
        if (cash) {
            // 显示为普通文本
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setSelection(editText.getText().toString().length());
        } else {
            // 显示为密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setSelection(editText.getText().toString().length());
        }
    }

    private void addEditListener() {
        mEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // In set mode the first field holds the fixed email and its tip may carry the
                // account note, so typing there must not hide that tip.
                if (type == SET_PASSWORD) {
                    return;
                }
                if (s.length() > 0) {
                    mEditTip1.setVisibility(View.GONE);
                }
            }
        });
        mEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only reset mode checks the first field on focus changes, passing hideTip the
                // empty-field and length messages for the current password.
                if (type == RESET_PASSWORD) {
                    hideTip(hasFocus, mEdit1, mEditTip1,  getResources().getString(R.string.please_enter_password), getResources().getString(R.string.hint_password_characters));
                }
                if (hasFocus) {
                    mCurrentEdit = mEdit1;
                    // Focus is still recorded in set mode, but this early return keeps the account
                    // note in mEditTip1 visible.
                    if (type == SET_PASSWORD) {
                        return;
                    }
                    mEditTip1.setVisibility(View.GONE);
                }
            }
        });



        mEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any text hides the field's error tip and shows its clear button; emptying the
                // field hides the button but leaves any tip as it is.
                if (s.length() > 0) {
                    mEditTip2.setVisibility(View.GONE);
                    mIvNewPass.setVisibility(View.VISIBLE);
                } else {
                    mIvNewPass.setVisibility(View.GONE);
                }
            }
        });

        mEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideTip(hasFocus, mEdit2, mEditTip2,  getResources().getString(R.string.hint_enter_new_password), getResources().getString(R.string.hint_password_characters));
                if (hasFocus) {
                    mCurrentEdit = mEdit2;
                    mEditTip2.setVisibility(View.GONE);
                }
            }
        });

        mEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mEditTip3.setVisibility(View.GONE);
                    mIvConfirmPass.setVisibility(View.VISIBLE);
                } else {
                    mIvConfirmPass.setVisibility(View.GONE);
                }
            }
        });
        mEdit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideTip(hasFocus, mEdit3, mEditTip3,  getResources().getString(R.string.hint_enter_confirm_new_password),  getResources().getString(R.string.hint_password_characters));
                // Leaving the confirm field compares it with the new password, so a mismatch
                // message appears as soon as focus moves away.
                if (!hasFocus) {
                    passwordNoMatch();
                }
                if (hasFocus) {
                    mCurrentEdit = mEdit3;
                    mEditTip3.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns true and shows the mismatch message under the confirm field when the two
     * new-password contents differ by exact string equality. A match returns false without hiding
     * a tip already shown, and two empty fields count as a match.
     */
    public boolean passwordNoMatch() {
        String pass1String = mEdit3.getContent();
        String pass2String = mEdit2.getContent();
        if (!pass1String.equals(pass2String)) {
            mEditTip3.setVisibility(View.VISIBLE);
            mEditTip3.setText(getResources().getString(R.string.password_no_match));
            return true;
        }
        return false;
    }

    /**
     * A tap on the root layout closes the keyboard for the last focused field.
     */
    @Event(R.id.cl_root_change_pass)
    private void hideSoft(View view) {
        inputClose(mCurrentEdit, this);
    }

    @Event(R.id.btn_change_password)
    private void submit(View view) {
        // These checks run in both modes so that every failing field shows its own tip, not just
        // the first one; a false result from hideTip clears allChecked.
        if (!hideTip(false, mEdit2, mEditTip2,  getResources().getString(R.string.hint_enter_new_password), getResources().getString(R.string.hint_password_characters))) {
            allChecked = false;
        }
        if (!hideTip(false, mEdit3, mEditTip3,  getResources().getString(R.string.hint_enter_confirm_new_password), getResources().getString(R.string.hint_password_characters))) {
            allChecked = false;
        }
        // The mismatch is only checked when both fields have text, so an empty field shows its own
        // tip rather than the mismatch message.
        if (!TextUtils.isEmpty(mEdit2.getContent()) && !TextUtils.isEmpty(mEdit3.getContent())) {
            if (passwordNoMatch()) {
                allChecked = false;
            }
        }
        if (this.type == SET_PASSWORD) {
            // The checks are repeated, and allChecked is set true only when all of them pass; the
            // && chain stops at the first failing check.
            if (hideTip(false, mEdit2, mEditTip2,  getResources().getString(R.string.hint_enter_new_password), getResources().getString(R.string.hint_password_characters)) &&
            hideTip(false, mEdit3, mEditTip3,  getResources().getString(R.string.hint_enter_confirm_new_password), getResources().getString(R.string.hint_password_characters)) && !passwordNoMatch()) {
                allChecked = true;
            }
            if (!allChecked) {
                return;
            }
            // Set mode sends the cached email and the new password, and it sends only when a
            // cached user exists; the reply arrives in onPasswordSet.
            if (userEntity != null) {
                userPresenter.setPassword(this, userEntity.getEmail(), mEdit2.getText().toString(), null, String.class);
            }
        } else if (this.type == RESET_PASSWORD) {
            // Reset mode also validates the current-password field before the combined check.
            if (!hideTip(false, mEdit1, mEditTip1,  getResources().getString(R.string.please_enter_password), getResources().getString(R.string.hint_password_characters))) {
                allChecked = false;
            }
            if (hideTip(false, mEdit1, mEditTip1,  getResources().getString(R.string.please_enter_password), getResources().getString(R.string.hint_password_characters)) && hideTip(false, mEdit2, mEditTip2,  getResources().getString(R.string.hint_enter_new_password), getResources().getString(R.string.hint_password_characters)) && hideTip(false, mEdit3, mEditTip3,  getResources().getString(R.string.hint_enter_confirm_new_password), getResources().getString(R.string.hint_password_characters)) && !passwordNoMatch()) {
                allChecked = true;
            }
            if (!allChecked) {
                return;
            }
            // Sends the email, the current password and the new password; the reply arrives in
            // onPasswordReset.
            userPresenter.resetPassword(this, userEntity.getEmail(), mEdit1.getContent(), mEdit2.getContent(), String.class);
        }
        // Getting here means the mode branch did not return early, so all tips are cleared before
        // the loading dialog appears.
        if (allChecked) {
            mEditTip1.setVisibility(View.GONE);
            mEditTip2.setVisibility(View.GONE);
            mEditTip3.setVisibility(View.GONE);
        }
        // The dialog is dismissed in onPasswordSet or onPasswordReset.
        showLoadingDialog();
    }

    @Event(R.id.iv_clear_new_pass)
    private void clearPassword(View view) {
        // Clearing the text fires the field's watcher, which hides the clear button again.
        mEdit2.setText("");
    }

    @Event(R.id.iv_clear_confirm_pass)
    private void clearConfirmPassword(View view) {
        mEdit3.setText("");
    }

    /**
     * The title bar and presenter callbacks below do nothing; only onPasswordSet and
     * onPasswordReset act on responses.
     */
    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int method) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onLoginResult(Object o) {

    }

    @Override
    public void onRegistorResponse(Object response) {
    }

    @Override
    public void onEmailChecked(Object o) {

    }

    @Override
    public void onEmailTokenResponse(Object response) {

    }

    @Override
    public void onEmailReset(Object o) {

    }

    /**
     * Handles the set-password reply. The dialog is dismissed first, and an error string equal to
     * "00000" takes the branch that shows the change-success message.
     */
    @Override
    public void onPasswordSet(Object response) {
        ResponseBean bean = (ResponseBean) response;
        dimissDialog();
        if (bean.getCode().getError().equals("00000")) {
            CustomToast.showToast(ChangePasswordActivity.this, getResources().getString(R.string.password_change_success), R.drawable.ic_toast_fail);
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            if (userEntity != null) {
                // Third-party accounts are marked as no longer needing a bind before the user is
                // saved back.
                if (userEntity.isThird()) {
                    userEntity.setNeedBind(false);

                }
                setUserInfo(userEntity);//保存用户信息
            }
            // The new password is read from the field before finish closes the screen, and the
            // caller receives RESULT_OK with the starting intent.
            rememberPassword(mEdit2.getContent());
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            CustomToast.showToast(this, bean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onForgetResponse(Object o) {

    }

    /**
     * Same flow as onPasswordSet, but without updating the cached user.
     */
    @Override
    public void onPasswordReset(Object o) {
        ResponseBean bean = (ResponseBean) o;
        dimissDialog();
        if (bean.getCode().getError().equals("00000")) {
            CustomToast.showToast(ChangePasswordActivity.this, getResources().getString(R.string.password_change_success), R.drawable.ic_toast_fail);
            rememberPassword(mEdit2.getContent());
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            CustomToast.showToast(this, bean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onUserInfoResult(Object o) {

    }

    @Override
    public void onThirdLoginResponse(Object response) {
    }
}
