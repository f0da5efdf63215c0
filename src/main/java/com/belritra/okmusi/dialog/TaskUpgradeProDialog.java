/*
 * Shows a full-width upgrade prompt that the user cannot cancel, with a close icon and an upgrade
 * button, and passes the user's choice to the inherited onSubmitListener. A caller builds it with
 * an Activity, then calls showUpgradeProDialog, which sets the button label and shows the dialog.
 * Both buttons are handled in onClick, and every dismissal, whichever button caused it, also calls
 * DownloadLimit's setEveryDayDownloadLimit.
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

public class TaskUpgradeProDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private ImageView mTvClose;
    private CustomTextSkinView mTvTitle;
    private GradientTextSkinView mTvUpgrade;

    public TaskUpgradeProDialog(Activity activity) {
        super(activity, R.style.WaitDialogStyle);
        mContext = activity;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_task_upgrade_pro, null);
        // The cast means init_dialog must receive an Activity. The width is the full screen width
        // and the height fills the parent.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // With both flags off, the back key and outside taps do not close the dialog, so the close
        // and upgrade buttons are the user's ways out.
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

    /**
     * Must run after init_dialog, because it writes to the upgrade view that init_dialog looks up.
     */
    public void showUpgradeProDialog() {
        mTvUpgrade.setText(mContext.getResources().getString(R.string.upgrade_ad));
        this.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close dismisses first and then reports onCancel, while upgrade reports onSubmit
            // before dismissing. In both cases the listener is optional and is skipped when null.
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
