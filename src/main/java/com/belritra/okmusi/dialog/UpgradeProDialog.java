/*
 * Shows a full-width upgrade prompt that the user cannot cancel, with a close icon, an upgrade
 * button and a rounded container, and passes the choice to the inherited onSubmitListener.
 * showUpgradeProDialog first relabels the button and turns off the container's gradient, then
 * shows the dialog, so init_dialog must already have found those views. Both buttons are handled
 * in onClick, and any dismissal also calls DownloadLimit's setEveryDayDownloadLimit.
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
import com.belritra.okmusi.custom.radius.RadiusRelativeLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class UpgradeProDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private ImageView mTvClose;
    private CustomTextSkinView mTvTitle;
    private GradientTextSkinView mTvUpgrade;
    /**
     * Rounded container found at rl_radius. Its gradient is switched off before each show.
     */
    private RadiusRelativeLayout mRlRadius;

    public UpgradeProDialog(Activity activity) {
        super(activity, R.style.WaitDialogStyle);
        mContext = activity;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_pro, null);
        // The cast to Activity for the screen width requires an Activity context. The height fills
        // the parent.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Neither the back key nor an outside tap closes it, so the dialog stays up until a button
        // is pressed or dismiss is called.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvClose = (ImageView)view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextSkinView)view.findViewById(R.id.tv_title);
        mTvUpgrade = (GradientTextSkinView) view.findViewById(R.id.tv_upgrade);
        mRlRadius = (RadiusRelativeLayout) view.findViewById(R.id.rl_radius);
        mTvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);

    }

    public void showUpgradeProDialog() {
        showDownloadLimit();
        this.show();
    }

    /**
     * Called from showUpgradeProDialog on every show, so the label and the gradient flag are reset
     * each time, whatever was set on them in between.
     */
    private void showDownloadLimit () {
        mTvUpgrade.setText(mContext.getResources().getString(R.string.upgrade_ad));
        mRlRadius.setNeedGradient(false);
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
            // dismisses. A null listener is skipped.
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
