/*
 * Shows a full-width dialog from the dialog_videoplay_login layout that the user cannot cancel,
 * and relabels its action button with the log_in string. A caller builds it with an Activity and
 * calls showUpgradeProDialog, which sets that label and shows the dialog. Taps go through onClick
 * to the inherited onSubmitListener, and every dismissal also calls DownloadLimit's
 * setEveryDayDownloadLimit.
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

public class VideoPlayLoginDialog  extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private ImageView mTvClose;
    private CustomTextSkinView mTvTitle;
    private GradientTextSkinView mTvUpgrade;

    public VideoPlayLoginDialog(Activity activity) {
        super(activity, R.style.WaitDialogStyle);
        mContext = activity;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_videoplay_login, null);
        // The cast to Activity for the screen width requires this dialog to be built with an
        // Activity.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Back presses and outside taps are ignored, so only the buttons or a direct dismiss call
        // close it.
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
     * Despite its name, this sets the log_in label. It must follow init_dialog, which finds that
     * button.
     */
    public void showUpgradeProDialog() {
        mTvUpgrade.setText(mContext.getResources().getString(R.string.log_in));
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
            // Close dismisses and then reports onCancel, while the action button reports onSubmit
            // and then dismisses. Either report is skipped when no listener is set.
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
