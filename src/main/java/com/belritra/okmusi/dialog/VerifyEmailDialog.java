/*
 * Extends MessageDialog with an extra verify button and supplies its own layout through
 * getLayouId.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

public class VerifyEmailDialog extends MessageDialog {
    protected CustomTextSkinView mTvVerify;
    public VerifyEmailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void init_dialog(Context context) {
        // The parent call must come first, because the tv_verify lookup below reads the inherited
        // view.
        super.init_dialog(context);
        mTvVerify = (CustomTextSkinView)view.findViewById(R.id.tv_verify);
        mTvVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own buttons first. A verify click then only reports onSubmit and
        // does not dismiss here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_verify:
                if (null != onSubmitListener) {
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.verify_dialog;
    }
}
