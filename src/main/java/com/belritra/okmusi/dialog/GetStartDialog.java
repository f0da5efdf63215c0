/*
 * Welcome dialog built on MessageDialog that adds a start button and a title with the app name
 * filled into the welcome string. Start reports onSubmit and close reports onCancel, both after
 * dismissing.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

public class GetStartDialog extends MessageDialog {

    protected CustomTextSkinView mTvStart;

    private String title;

    public GetStartDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context context) {
        // This must run first because it inflates view and binds mTvTitle, which the lines below
        // use.
        super.init_dialog(context);
        mTvStart = (CustomTextSkinView) view.findViewById(R.id.tv_start);
        mTvStart.setOnClickListener(this);

        // The welcome string is a format pattern, and its placeholder receives the app_name
        // resource.
        title = String.format(context.getResources().getString(R.string.welcome_to_app), context.getResources().getString(R.string.app_name));
        mTvTitle.setText(title);
        mTvStart.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_start:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.get_start_dialog;
    }
}
