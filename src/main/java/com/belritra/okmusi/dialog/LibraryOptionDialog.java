/*
 * Full-screen, non-cancelable sheet of download settings. showDialog fills in storage usage, the
 * backup location, the default quality and the task-count mode, then shows the sheet. Each
 * settings row reports one of three integer codes to onSubmitListener and then dismisses, leaving
 * the caller to act on the choice. The close icon only dismisses.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class LibraryOptionDialog extends BaseDialog implements View.OnClickListener{

    private Activity mContext;
    /**
     * These are the codes passed to onSubmitListener.onSubmit to say which row was tapped: 5 for
     * the path, 6 for the quality and 7 for the maximum task setting.
     */
    public static final int LIBRARY_DOWNLOAD_PATH_SETTING = 5;
    public static final int LIBRARY_DOWNLOAD_QUALITY = 6;
    public static final int LIBRARY_DOWNLOAD_MAX_TASK = 7;

    private CustomTextSkinView mTvSize;
    private RelativeLayout rlDialogDownloadPath,rlDialogQuality,rlDialogTasks, rlParent;
    private CustomTextSkinView tvDialogPath;
    private CustomTextSkinView tvDialogQuality;
    private CustomTextSkinView tvDialogTaskNum;
    private ImageView ivForwardQuality;
    private ImageView ivMaxDownloadTask;


    public LibraryOptionDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.library_more_option_dialog,null);
        setContentView(v, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        // With back and outside taps disabled, the close icon and the three rows are the only ways
        // to leave this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);

        mTvSize = v.findViewById(R.id.tv_size);
        rlDialogDownloadPath = v.findViewById(R.id.rl_dialog_download_path);
        tvDialogPath = v.findViewById(R.id.tv_dialog_path);
        rlDialogQuality = v.findViewById(R.id.rl_dialog_quality);
        tvDialogQuality = v.findViewById(R.id.tv_dialog_quality);
        ivForwardQuality = v.findViewById(R.id.iv_forward_quality);
        rlDialogTasks = v.findViewById(R.id.rl_dialog_tasks);
        tvDialogTaskNum = v.findViewById(R.id.tv_dialog_taskNum);
        ivMaxDownloadTask = v.findViewById(R.id.iv_max_download_task);
        rlDialogDownloadPath.setOnClickListener(this);
        rlDialogQuality.setOnClickListener(this);
        rlDialogTasks.setOnClickListener(this);
        v.findViewById(R.id.iv_library_close).setOnClickListener(this);
    }

    public void showDialog(){
        long total = FileUtils.getSdcardTotalSize();
        // Used space is derived as total minus available; for example, a total of 64,000 bytes
        // with 20,000 available gives 44,000 used, and each count is then formatted by
        // LibraryFileItem.getDataSize.
        long used = total - FileUtils.getSdcardAvailableSize();
        String usedStr = LibraryFileItem.getDataSize(used);
        String totalStr = LibraryFileItem.getDataSize(total);
        // The label reads the used size, a tab, the localized "used" string, a space and the total
        // size.
        mTvSize.setText(usedStr + "\t" + mContext.getString(R.string.used) + " " + totalStr);
        tvDialogPath.setText(mContext.getString(R.string.path) + DataBaseManager.Instance(getContext()).getBackUpLocation());
        tvDialogQuality.setText(LinkApplication.getApplication().getDefaultQuality());

        // A missing or "0" IS_MULTITHREADING preference means single-task mode and shows "1"; any
        // other stored value shows the multi_max string.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(mContext, "IS_MULTITHREADING")) || "0".equals(SharedPreferencesUtils.getKey(mContext, "IS_MULTITHREADING"))){
            tvDialogTaskNum.setText("1");
        }else {
            tvDialogTaskNum.setText(mContext.getString(R.string.multi_max));
        }

        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_library_close:
                dismiss();
                break;
            //download path
            case R.id.rl_dialog_download_path:
                // Each row sends its code before dismissing, so the listener runs while the dialog
                // is still showing.
                if(onSubmitListener != null)onSubmitListener.onSubmit(LIBRARY_DOWNLOAD_PATH_SETTING);
                dismiss();
                break;
            //download quality
            case R.id.rl_dialog_quality:
                if(onSubmitListener != null)onSubmitListener.onSubmit(LIBRARY_DOWNLOAD_QUALITY);
                dismiss();
                break;
            //Max downLoad Tasks
            case R.id.rl_dialog_tasks:
                if(onSubmitListener != null)onSubmitListener.onSubmit(LIBRARY_DOWNLOAD_MAX_TASK);
                dismiss();
                break;
        }
    }
}
