/*
 * Reuses the shared input dialog to ask for a site name or URL. showDialog resets the title, hint
 * and text each time, so an earlier entry does not carry over. Cancel calls the listener's
 * onCancel before closing, while submit passes the trimmed text only when it is non-empty.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;

public class AddSiteDialog extends InputDialog{

    public AddSiteDialog(Activity context) {
        super(context);
    }
    public void showDialog(){
        mTvTitle.setText(context.getResources().getString(R.string.add_site_title));
        mEtName.setHint(context.getResources().getString(R.string.hint_site_or_url));
        mEtName.setText("");
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                mEtName.setText("");
                break;
            case R.id.tv_cancel:
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_submit:
                String s = mEtName.getText().toString().trim();
                // Whitespace-only input trims to empty here, so it gets the toast and the dialog
                // stays open for another try.
                if(TextUtils.isEmpty(s)){
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_site_or_url), R.drawable.ic_toast_fail);
                    return;
                }
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(s);
                }
                dismiss();
                break;
        }
    }
}
