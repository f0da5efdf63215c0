/*
 * Shows a full-screen message popup that back presses and outside touches cannot cancel.
 * BaseDialog calls init_dialog to inflate the layout from getLayouId and look up the title and tip
 * views; showDialog relies on that having run, because it writes into those views. Subclasses may
 * override getLayouId to swap the layout, and closeAble to drop the close icon.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class MessageDialog extends BaseDialog implements View.OnClickListener{

    protected CustomTextSkinView mTvTitle,mTvTip;
    protected ImageView mIvClose;
    protected View view;
    protected Activity context;

    public MessageDialog(Activity contexts) {
        super(contexts,R.style.custom_dialog_scal);
        context=contexts;
    }

    @Override
    protected void init_dialog(Context context) {

        // The layout id comes from getLayouId, so any overriding layout must still contain
        // tv_title and tv_tip, or the lookups below return null.
        view= LayoutInflater.from(context).inflate(getLayouId(), null);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                PixelUtils.getScreenHeight((Activity) context));
        setContentView(view,params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mTvTitle=view.findViewById(R.id.tv_title);
        mTvTip=view.findViewById(R.id.tv_tip);
        // When closeAble returns false, mIvClose stays null and no view gets a click listener, so
        // nothing in this class dismisses the dialog.
        if (closeAble()){
            mIvClose=view.findViewById(R.id.iv_close);
            mIvClose.setOnClickListener(this);
        }

    }

    public void showDialog(String title, SpannableString spannableString){
        // Null or empty text leaves the view as it was, showing either the layout's default or the
        // value from an earlier call.
        if (!TextUtils.isEmpty(title))
            mTvTitle.setText(title);
        if (!TextUtils.isEmpty(spannableString))
            mTvTip.setText(spannableString);
        show();
    }
    public void showDialog(String title,String tip){
        if (!TextUtils.isEmpty(title))
            mTvTitle.setText(title);
        if (!TextUtils.isEmpty(tip))
            mTvTip.setText(tip);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

   protected boolean closeAble(){
        return true;
    }

    @Override
    protected int getLayouId() {
        return R.layout.tip_dialog;
    }
}
