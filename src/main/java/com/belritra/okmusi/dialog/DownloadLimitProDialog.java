/*
 * Shows a screen-wide prompt that cannot be cancelled, with a close icon and an upgrade button,
 * and reports the choice through the inherited submit listener. Every dismissal, whichever button
 * caused it, also calls the daily download limit update on the DownloadLimit singleton.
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

public class DownloadLimitProDialog extends BaseDialog implements View.OnClickListener {

    private Activity mContext;
    private ImageView mTvClose;
    private CustomTextSkinView mTvTitle;
    private GradientTextSkinView mTvUpgrade;

    public DownloadLimitProDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_limit_pro, null);
        // The width is the full screen width in pixels. The cast to Activity relies on the dialog
        // being built with an Activity context, which the constructor requires.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Back press and outside taps are both disabled, so the two buttons are the only ways to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextSkinView) view.findViewById(R.id.tv_title);
        mTvUpgrade = (GradientTextSkinView) view.findViewById(R.id.tv_upgrade);

        mTvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);

    }

    @Override
    public void dismiss() {
        // The update runs after the base dismissal, so it happens on every path that closes the
        // dialog, including dismiss calls from outside.
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Close dismisses first and then reports onCancel. Upgrade reports onSubmit before
                // dismissing. In both cases the listener is optional.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_upgrade:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                dismiss();
                break;
        }
    }

}
