/*
 * Upgrade prompt that closes only through its two buttons, since back presses and outside touches
 * are disabled. The close button reports onCancel and the upgrade button reports onSubmit with
 * UPGRADE_TO_PRO_ENVELOPE, both through the listener inherited from BaseDialog. The overridden
 * dismiss also resets the daily download limit and clears the first-dialog preference, so any call
 * to dismiss carries these side effects.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class ProNeoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The only value this dialog passes to onSubmit, sent when the upgrade button is tapped.
     */
    public static final int UPGRADE_TO_PRO_ENVELOPE = 0;

    private Activity mContext;
    private TextView tvUpgradeToPro;
    private ImageView ivProColse;

    public ProNeoDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;

    }

    @Override
    protected void init_dialog(Context context) {
        //初始化布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pro_neo, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        tvUpgradeToPro = view.findViewById(R.id.tv_upgrade_to_pro);
        ivProColse = view.findViewById(R.id.iv_pro_colse);
        ivProColse.setOnClickListener(this);
        tvUpgradeToPro.setOnClickListener(this);
    }

    public void showAdsAndProDialog() {
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // These updates run after the window closes, on every dismiss call, whether it comes from
        // the buttons or from outside code.
        DownloadLimit.getInstance().setEveryDayDownloadLimit();


        SharedPreferencesUtils.setIsFirstDialog(mContext, false);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pro_colse:
                // The close path dismisses first, so the download-limit and preference updates run
                // before onCancel.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_upgrade_to_pro:
                // The upgrade path calls onSubmit first, while the dialog is still showing and
                // before dismiss applies its side effects.
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(UPGRADE_TO_PRO_ENVELOPE);
                }
                dismiss();
                break;
        }
    }
}
