/*
 * Shows a full-width prompt with an upgrade button and a close icon, and reports which one was
 * tapped through the inherited submit listener. Back presses and outside taps do not cancel it, so
 * onClick is the only way it closes. init tints the close icon white and is a separate call from
 * init_dialog.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.ShadowLayout;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;

public class SpeedUpDialog extends BaseDialog implements View.OnClickListener {

    private ShadowLayout mBtnUpgrade;
    private ImageView mTvClose;
    private Activity mContext;

    public SpeedUpDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_speed_up, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));

        // Not cancelable, so dismissal comes only from the two buttons below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mBtnUpgrade = view.findViewById(R.id.card_upgrade);
        mTvClose = view.findViewById(R.id.iv_close);
        mTvClose.setOnClickListener(this);
        mBtnUpgrade.setOnClickListener(this);
    }

    /**
     * Needs init_dialog to have bound mTvClose first.
     */
    public void init(){
        DrawableHelper.withContext(mContext)
                .withColor(mContext.getResources().getColor(android.R.color.white))
                .withDrawable(R.drawable.ic_close_dialog)
                .tint()
                .applyTo(mTvClose);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss before calling the listener: the upgrade card calls onSubmit, and
        // the close icon calls onCancel.
        switch (v.getId()) {
            case R.id.card_upgrade:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
            case R.id.iv_close:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
        }
    }
}
