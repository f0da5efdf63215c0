/*
 * Shows a full-screen modal confirm dialog with a title and two buttons. init_dialog inflates the
 * layout named by getLayouId, binds the three texts and hands the root to init_view. showDialog
 * fills in any non-empty texts and shows the dialog. Either button dismisses the dialog, then
 * reports onCancel or onSubmit to onSubmitListener if one is set.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    protected Activity context;
    protected CustomTextSkinView mTvTitle;
    protected CustomTextSkinView mTvCancel;
    protected CustomTextSkinView mTvSubmit;


    public ConfirmDialog(Activity act) {
        super(act, R.style.custom_dialog_scal);
        this.context = act;
    }

    @Override
    protected int getLayouId() {
        return R.layout.confirm_dialog;
    }

    @Override
    protected void init_dialog(Context context) {

        View content = LayoutInflater.from(context).inflate(getLayouId(), null);
        // Both casts require the context passed in to be an Activity.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context));
        setContentView(content, params);

        // Back press and outside taps are ignored, so only a button closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        content.setFocusable(false);
        content.setFocusableInTouchMode(false);

        mTvTitle = (CustomTextSkinView) content.findViewById(R.id.tv_title);
        mTvSubmit = (CustomTextSkinView) content.findViewById(R.id.tv_submit);
        mTvCancel = (CustomTextSkinView) content.findViewById(R.id.tv_cancel);

        mTvSubmit.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        // Runs after the shared views are bound, so subclass overrides can find extra views in the
        // same root.
        init_view(content);

    }

    /**
     * A null or empty text keeps whatever the layout or an earlier call left there.
     */
    public void showDialog(String title, String cancel, String submit) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(cancel)) {
            mTvCancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(submit)) {
            mTvSubmit.setText(submit);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_submit:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
            default:
                break;
        }
    }

}
