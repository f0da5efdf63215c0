/*
 * Presents a full-width dialog from the dialog_time_limit_pro layout, with a close icon and an
 * upgrade button, that the user cannot cancel. It has no show helper of its own, so callers show
 * it directly and the button keeps its layout text. Clicks go through onClick to the inherited
 * onSubmitListener, and each dismissal also calls DownloadLimit's setEveryDayDownloadLimit.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class TimeLimitProDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private ImageView mTvClose;
    private CustomTextSkinView mTvTitle;
    private GradientTextSkinView mTvUpgrade;

    public TimeLimitProDialog(Activity activity) {
        super(activity, R.style.WaitDialogStyle);
        mContext = activity;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_limit_pro, null);
        // Casting to Activity for the screen width means this dialog must be built with an
        // Activity.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // The back key and outside taps cannot close it, so only the buttons or a direct dismiss
        // call do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvClose = (ImageView)view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextSkinView)view.findViewById(R.id.tv_title);
        mTvUpgrade = (GradientTextSkinView) view.findViewById(R.id.tv_upgrade);
        mTvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close dismisses and then reports onCancel, while upgrade reports onSubmit and then
            // dismisses. A null listener just skips the report.
            case R.id.iv_close:
            {
                dismiss();
                if (null != onSubmitListener) {
                    onSubmitListener.onCancel();
                }
            }
            break;
            case R.id.tv_upgrade:
            {
                if (null != onSubmitListener) {
                    onSubmitListener.onSubmit();
                }
                dismiss();
            }
            break;
        }
    }
}
