/*
 * Presents the current download path and default quality in a dialog that cannot be cancelled, and
 * lets the user pick which setting to change. showDownloadSettingDialog refreshes both labels from
 * DataBaseManager and the application object before showing, so it is the entry point rather than
 * a bare show. Tapping a row passes DOWNLOAD_PATH_SETTING or DOWNLOAD_QUALITY to the submit
 * listener and closes the dialog. The close icon reports onCancel. Each dismissal also calls the
 * daily download limit update.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.custom.radius.RadiusRelativeLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class DownloadSettingDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private ImageView mTvClose;
    private RadiusRelativeLayout mRlRadius;
    private RelativeLayout rlDialogDownloadPath;
    private CustomTextSkinView tvDialogPath;
    private RelativeLayout rlDialogQuality;
    private CustomTextSkinView tvDialogQuality;

    /**
     * These codes are handed to onSubmit so the caller can tell which row was tapped: 2 for the
     * path row and 3 for the quality row.
     */
    public final static int DOWNLOAD_PATH_SETTING = 0x02;
    public final static int DOWNLOAD_QUALITY = 0x03;

    public DownloadSettingDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_setting, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvClose = (ImageView) view.findViewById(R.id.iv_close);
        mRlRadius = (RadiusRelativeLayout) view.findViewById(R.id.rl_radius);
        // These lookups go through the dialog rather than the inflated view. They resolve because
        // setContentView has already attached that view.
        rlDialogDownloadPath = (RelativeLayout) findViewById(R.id.rl_dialog_download_path);
        tvDialogPath = (CustomTextSkinView) findViewById(R.id.tv_dialog_path);
        rlDialogQuality = (RelativeLayout) findViewById(R.id.rl_dialog_quality);
        tvDialogQuality = (CustomTextSkinView) findViewById(R.id.tv_dialog_quality);

        mTvClose.setOnClickListener(this);
        rlDialogDownloadPath.setOnClickListener(this);
        rlDialogQuality.setOnClickListener(this);

    }

    public void showDownloadSettingDialog() {
        showDownloadLimit();
        show();
    }

    private void showDownloadLimit() {
        // Gradient drawing on the rounded container is switched off each time, just before the
        // dialog is shown.
        mRlRadius.setNeedGradient(false);
        // The label is the literal prefix "Path:" followed by the stored backup location, so a
        // location of /sdcard/Music shows as Path:/sdcard/Music.
        tvDialogPath.setText("Path:" + DataBaseManager.Instance(getContext()).getBackUpLocation());
        tvDialogQuality.setText(LinkApplication.getApplication().getDefaultQuality());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Because it follows super.dismiss, every close path, including the row taps, refreshes
        // the daily limit.
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.rl_dialog_download_path:
                // The listener receives the code before dismissal. With a null listener the tap
                // just closes the dialog.
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(DOWNLOAD_PATH_SETTING);
                }
                dismiss();
                break;
            case R.id.rl_dialog_quality:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(DOWNLOAD_QUALITY);
                }
                dismiss();
                break;
        }
    }

}
