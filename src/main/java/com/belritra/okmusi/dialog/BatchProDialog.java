/*
 * Non-cancelable prompt with an upgrade button and a close icon. showUpgradeProDialog sets the
 * button text before showing. Each dismissal calls DownloadLimit's daily-limit setter. Upgrade
 * notifies onSubmit before dismissing, while close dismisses first and then notifies onCancel.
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

public class BatchProDialog extends BaseDialog implements View.OnClickListener {

    private GradientTextSkinView mTvUpgrade;
    private ImageView mTvClose;
    private Activity mContext;
    private CustomTextSkinView mTvTitle;

    public BatchProDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_batch_pro, null);
        this.setContentView(customView, new ViewGroup.LayoutParams(
                PixelUtils.getScreenWidth((Activity)context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Back presses and outside taps do not close it; the two buttons both go through dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        customView.setFocusable(true);
        customView.setFocusableInTouchMode(true);

        mTvClose = customView.findViewById(R.id.iv_close);
        mTvTitle = customView.findViewById(R.id.tv_title);
        mTvUpgrade = customView.findViewById(R.id.tv_upgrade);
        mTvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
    }
    public void showUpgradeProDialog(){
        showDownloadLimit();
        show();
    }
    private void showDownloadLimit() {
        mTvUpgrade.setText(mContext.getResources().getString(R.string.upgrade_ad));
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Placed in dismiss so the daily limit is set on both the upgrade and the close path.
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upgrade:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                // Here onCancel runs after dismiss, the reverse of the upgrade order, so the limit
                // is already set when the listener hears of it.
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
        }
    }
}
