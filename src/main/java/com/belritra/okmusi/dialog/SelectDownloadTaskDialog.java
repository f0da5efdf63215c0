/*
 * Lets the user choose between single and multiple simultaneous download tasks, saving the choice
 * under the IS_MULTITHREADING preference as "0" or "1". init_dialog inflates the layout,
 * preselects a radio button from the stored value and then installs the change listener. That
 * listener saves the choice, notifies OnDownloadTaskListener and dismisses the dialog. Multiple
 * tasks are saved only for pro users; other users get "0" saved and a callback that flags the
 * single-task limit.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class SelectDownloadTaskDialog extends BaseDialog implements View.OnClickListener {

    private Activity mContext;
    private CustomTextSkinView mTvTitle;
    private ImageView mIvClose;
    private RadioGroup rgTask;

    private RadioButton rbOneTask;
    private RadioButton rbMultiTasks;

    /**
     * Receives the choice; the second flag is true only when a non-pro user picks multiple tasks.
     */
    private OnDownloadTaskListener mOnDownloadTaskListener;

    public interface OnDownloadTaskListener {
        void onDownloadTask(boolean isMultiTasks, boolean isOneTaskLimit);
    }

    public SelectDownloadTaskDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_download_task_dialog, null);
        // The content is nine tenths of the screen width, multiplied first and then
        // integer-divided: a 1080-pixel screen gives 972.
        setContentView(inflate, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context) * 9 / 10, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        inflate.setFocusable(false);
        inflate.setFocusableInTouchMode(false);
        mTvTitle = inflate.findViewById(R.id.tv_title);
        mIvClose = inflate.findViewById(R.id.iv_close);
        rgTask = findViewById(R.id.rg_task);
        rbOneTask = findViewById(R.id.rb_one_task);
        rbMultiTasks = findViewById(R.id.rb_multi_tasks);
        mIvClose.setOnClickListener(this);
        // A missing or empty value and "0" both mean single task; any other stored value selects
        // multiple tasks.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "IS_MULTITHREADING"))
                || "0".equals(SharedPreferencesUtils.getKey(context, "IS_MULTITHREADING"))){
            rbOneTask.setChecked(true);
        }else {
            rbMultiTasks.setChecked(true);
        }
        // The listener is installed after the preselection, so setting the initial check neither
        // saves the preference nor fires the callback.
        rgTask.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one_task:
                        // Single task is always allowed, so it is saved and reported without
                        // further checks.
                        SharedPreferencesUtils.setKey(context, "IS_MULTITHREADING","0");
                        if (mOnDownloadTaskListener != null){
                            mOnDownloadTaskListener.onDownloadTask(false, false);
                        }
                        dismiss();
                        break;
                    case R.id.rb_multi_tasks:
                        // Multiple tasks are only kept for pro users
                        if ( LinkApplication.getApplication().isPro()){
                            rbMultiTasks.setChecked(true);
                            SharedPreferencesUtils.setKey(context, "IS_MULTITHREADING","1");
                            mOnDownloadTaskListener.onDownloadTask(true, false);
                        }else {
                            // For non-pro users the multi option is unchecked and "0" is stored,
                            // so this dialog saves "1" only for pro users.
                            rbMultiTasks.setChecked(false);
                            SharedPreferencesUtils.setKey(context, "IS_MULTITHREADING","0");
                            mOnDownloadTaskListener.onDownloadTask(false, true);
                        }
                        dismiss();
                        break;
                }
            }
        });
    }

    public void showDialog() {
        this.show();
    }

    @Override
    public void onClick(View v) {
        // The close icon and the cancel view both dismiss without saving or notifying.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
        }

    }

    /**
     * Must be set before the dialog is shown if multiple tasks can be chosen, because that branch
     * calls it directly; the single-task branch checks for null.
     */
    public void setOnDownloadTaskListener(OnDownloadTaskListener listener){
        mOnDownloadTaskListener = listener;
    }
}
