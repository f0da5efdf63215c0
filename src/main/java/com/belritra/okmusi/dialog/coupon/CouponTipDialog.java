/*
 * MessageDialog with its own layout, a title made from the like_what string with the app name, and
 * a start button. Tapping start closes the dialog and then calls onSubmitListener with no
 * arguments, and closeAble returns false.
 */
package com.belritra.okmusi.dialog.coupon;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.dialog.MessageDialog;

public class CouponTipDialog extends MessageDialog{

    private String title;
    protected CustomTextSkinView mTvStart;

    public CouponTipDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context mContext) {
        super.init_dialog(mContext);

        // view and mTvTitle are set by super.init_dialog, so that call must run first.
        mTvStart = view.findViewById(R.id.tv_start);
        mTvStart.setOnClickListener(this);
        title = String.format(mContext.getResources().getString(R.string.like_what),
                mContext.getResources().getString(R.string.app_name));
        mTvTitle.setText(title);

        mTvStart.setOnClickListener(this);
    }

    @Override
    protected int getLayouId() {
        return R.layout.coupon_tip_dialog;
    }

    @Override
    protected boolean closeAble() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_start:
                // Dismisses before notifying the listener.
                dismiss();
                if(onSubmitListener != null){
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }
}
