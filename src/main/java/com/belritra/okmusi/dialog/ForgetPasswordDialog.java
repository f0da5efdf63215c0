/*
 * Reuses InputDialog's field and submit button to collect an email address for password recovery.
 * showDialog relabels the hint and the submit text. onClick checks that the trimmed input is
 * non-empty and a valid email before passing it to the submit listener.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.brimevia.lib.utils.StringUtil;

public class ForgetPasswordDialog extends InputDialog implements View.OnClickListener {

    public ForgetPasswordDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void showDialog(String message) {
        super.showDialog(message);
        // These are set after the base showDialog, so they replace whatever text the base set.
        mEtName.setHint(context.getResources().getString(R.string.enter_email));
        mTvSubmit.setText(context.getResources().getString(R.string.send_email));
    }

    @Override
    protected int getLayouId() {
        return R.layout.forget_password_dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_delete:
                mEtName.setText("");
                break;
            case R.id.tv_submit:
                String content = mEtName.getText().toString().trim();
                // Empty input and an invalid format each show their own failure toast, and in both
                // cases the dialog stays open.
                if(TextUtils.isEmpty(content)){
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_email), R.drawable.ic_toast_fail);
                    return;
                }

                if(!StringUtil.isEmailValid(content)){
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_valid_email), R.drawable.ic_toast_fail);
                    return;
                }
                // The dialog is not dismissed on success; closing is left to the listener or the
                // cancel button.
                String name = StringUtil.trim(mEtName.getContent());
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(name);
                }
                break;
            default:
                break;
        }
    }

}
