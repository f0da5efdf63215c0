/*
 * Extends the set-password dialog into a reset form with a new-password field and a confirmation
 * field, both shown unmasked. It passes the new password to the submit listener only once both
 * fields pass validation and match. showDialog is the entry point: it stores the user, clears both
 * fields and tips, and wires the per-field watchers before showing. Focus listeners record the
 * last focused field in mCurrentEdit, so taps on the parent area or on Done can close the keyboard
 * for it. passwordNoMatch is shared by the confirmation field's focus loss and the Done check.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.view.base.KyoBaseActivity;

public class ResetPasswordDialog extends SetPasswordDialog implements View.OnClickListener {
    /**
     * Last field that gained focus, and the field the keyboard-close calls in onClick act on; it
     * stays null until either field has been focused.
     */
    private EditText mCurrentEdit;

    public ResetPasswordDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);
        // The first field and its container are switched on here so the new password can be typed.
        mRlEdit.setEnabled(true);
        mEdit1.setEnabled(true);
        // HideReturnsTransformationMethod shows the characters as typed instead of masking them,
        // so both passwords are visible.
        HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
        mEdit1.setTransformationMethod(hideReturnsTransformationMethod);
        mEdit2.setTransformationMethod(hideReturnsTransformationMethod);
    }

    private void addEditListener() {
        mEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing any character clears the first field's tip, but deleting back to empty
                // does not restore it; only a focus change or Done runs the check again.
                if (s.length() > 0) {
                    mTvTip1.setVisibility(View.GONE);
                }
            }
        });
        mEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs the shared hideTip check with the current focus state, passing the
                // empty-field and length messages for the new password.
                hideTip(b, mEdit1, mTvTip1, context.getResources().getString(R.string.hint_enter_new_password),
                        context.getResources().getString(R.string.hint_password_characters));
                // On gaining focus, any tip is hidden and this field becomes the target for
                // closing the keyboard.
                if (b) {
                    mTvTip1.setVisibility(View.GONE);
                    mCurrentEdit = mEdit1;
                }
            }
        });

        mEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mTvTip2.setVisibility(View.GONE);
                }
            }
        });
        mEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                hideTip(b, mEdit2, mTvTip2, context.getResources().getString(R.string.hint_enter_confirm_new_password),
                        context.getResources().getString(R.string.hint_password_characters));
                // Leaving the confirmation field compares it with the first field, so a mismatch
                // message appears as soon as focus moves away.
                if (!b) passwordNoMatch();
                if (b) {
                    mTvTip2.setVisibility(View.GONE);
                    mCurrentEdit = mEdit2;
                }
            }
        });
    }

    public void showDialog(UserEntity userEntity) {
        this.userEntity = userEntity;
        // Fields and tips are cleared on every showing, so text and messages from a previous
        // attempt do not carry over.
        mEdit1.setText("");
        mEdit2.setText("");
        mTvTip1.setVisibility(View.GONE);
        mTvTip2.setVisibility(View.GONE);
        addEditListener();
        this.show();
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_reset_password_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the parent area closes the keyboard for the last focused field.
            case R.id.ll_parent:
                ((KyoBaseActivity) context).inputClose(mCurrentEdit, context);
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.tv_done:
                ((KyoBaseActivity) context).inputClose(mCurrentEdit, context);
                // Every check below runs even after one fails, so each failing field shows its own
                // message at once; a false result from hideTip with focus false counts as that
                // field failing.
                allChecked = true;
                if (!hideTip(false, mEdit1, mTvTip1, context.getResources().getString(R.string.hint_enter_new_password),
                        context.getResources().getString(R.string.hint_password_characters))) {
                    allChecked = false;
                }
                if (!hideTip(false, mEdit2, mTvTip2, context.getResources().getString(R.string.hint_enter_confirm_new_password),
                        context.getResources().getString(R.string.hint_password_characters))) {
                    allChecked = false;
                }
                // Example: "secret1" and "secret2" make passwordNoMatch return true and show the
                // mismatch tip, so nothing is submitted.
                if (passwordNoMatch()) {
                    allChecked = false;
                }
                if (!allChecked) return;
                mTvTip1.setVisibility(View.GONE);
                mTvTip2.setVisibility(View.GONE);
                // Only the first field's content is submitted, because the match check has already
                // required it to equal the second.
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(userEntity, mEdit1.getContent(), reset);
                }
                break;
        }
    }

    public boolean passwordNoMatch() {
        // Compares the two contents exactly, case included; on a mismatch it also writes the
        // mismatch message into the second tip, so calling it has a visible side effect.
        if (!mEdit1.getContent().equals(mEdit2.getContent())) {
            mTvTip2.setVisibility(View.VISIBLE);
            mTvTip2.setText(context.getResources().getString(R.string.password_no_match));
            return true;
        }
        return false;
    }

}
