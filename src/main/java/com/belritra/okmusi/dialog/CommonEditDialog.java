/*
 * Name-entry dialog built on InputDialog. The field can be prefilled or given a hint, and submit
 * passes the typed text to onSubmitListener once it is not blank.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;

public class CommonEditDialog extends InputDialog implements View.OnClickListener {

    public CommonEditDialog(Activity context) {
        super(context);
    }

    @Override
    public void showDialog(String title){
        if(!TextUtils.isEmpty(title)){
            mEtName.setText(title);
            mEtName.setSelection(mEtName.getText().toString().length());
        }
        show();
    }

    public void showDialogWithTitle(String playListName,String title){
        if(!TextUtils.isEmpty(title)){
            mEtName.setHint(title);
        }
        // Calls InputDialog's own showDialog, not the override above, so prefilling here follows
        // the parent's behavior.
        super.showDialog(playListName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                dismiss();
                break;
            case R.id.iv_delete:
                mEtName.setText("");
                break;
            case R.id.tv_submit:
                // Whitespace-only input is rejected with a toast. Accepted input is passed
                // untrimmed, and submit does not dismiss the dialog itself.
                if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_name), R.drawable.ic_toast_fail);
                    return;
                }
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(mEtName.getText().toString());
                }
                break;
        }
    }
}
