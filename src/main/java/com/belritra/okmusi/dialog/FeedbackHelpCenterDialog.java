/*
 * Full-screen dialog that cannot be cancelled, offering a help-center link and a feedback action,
 * both routed through the inherited submit listener. Subclasses can swap the layout through
 * getLayouId and extend setup through init_view, which runs after the three click handlers are
 * attached.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class FeedbackHelpCenterDialog extends BaseDialog implements View.OnClickListener {

    protected Activity context;
    protected CustomTextSkinView mTvSubmit;
    protected CustomTextSkinView mTvCancel;
    protected CustomTextSkinView mTvTitle;
    private ImageView ivClose;

    public FeedbackHelpCenterDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayouId(), null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        // mTvSubmit holds the help-center view and mTvCancel the feedback view. onClick maps them
        // to onCancel and onSubmit respectively.
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextSkinView) view.findViewById(R.id.tv_title);
        mTvSubmit = (CustomTextSkinView) view.findViewById(R.id.tv_dialog_helpcenter);
        mTvCancel = (CustomTextSkinView) view.findViewById(R.id.tv_dialog_feedback);

        ivClose.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        // This hook runs before the underline styling below, so a subclass sees the help-center
        // text not yet underlined.
        init_view(view);

        // setFlags replaces all paint flags with the underline flag alone, so the next line turns
        // anti-aliasing back on.
        mTvSubmit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvSubmit.getPaint().setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close icon dismisses without telling the listener.
                dismiss();
                break;
            case R.id.tv_dialog_helpcenter:
                // Help center reports onCancel and feedback reports onSubmit, each after the
                // dialog is dismissed.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_dialog_feedback:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.dialog_feedback_helpcenter;
    }
}
