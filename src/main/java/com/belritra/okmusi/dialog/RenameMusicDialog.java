/*
 * Renames a file and its library entry through a name-input dialog whose field mEtName comes from
 * InputDialog. showDialog pre-fills the current name. Submit checks the trimmed input against
 * emptiness, the old name and a length limit, then renames the file on a background thread. On
 * success the UI thread updates the database row and closes the dialog; on failure it only shows a
 * toast. Cancel closes the dialog, and the delete icon clears the input.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.brimevia.lib.utils.StringUtil;

/**
 * 重命名音乐的输入对话框
 */

public class RenameMusicDialog extends InputDialog implements View.OnClickListener {
    private Activity context;
    private int fileId;
    private String name;
    private boolean music;
    private LibraryFileItem fileItem;


    public RenameMusicDialog(Activity contexts,int fileId,boolean isMusic) {
        super(contexts);
        context=contexts;
        this.fileId=fileId;
        this.music=isMusic;
    }

    /**
     * fileItem provides the format, absolute path and media location that submit and rename read.
     */
    public RenameMusicDialog(Activity contexts,int fileId,boolean music,LibraryFileItem fileItem) {
        super(contexts);
        context=contexts;
        this.fileId=fileId;
        this.music=music;
        this.fileItem=fileItem;
    }


    @Override
    public void showDialog(String name) {
        // The name is kept even when empty, because submit compares the input against it to refuse
        // an unchanged name.
        this.name=name;
        if (!TextUtils.isEmpty(name)){
            mEtName.setText(this.name);
            mEtName.setSelection(this.name.length());
        }
        show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //重命名的提交
            case R.id.tv_submit:
                // The input is trimmed, so "  Track 1 " becomes "Track 1", and input of only
                // spaces is rejected as empty.
                final String currentName = mEtName.getText().toString().trim();
                if (TextUtils.isEmpty(currentName)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_name), Toast.LENGTH_SHORT);
                    return;
                }
                // The comparison is case sensitive, so changing only letter case still counts as a
                // new name.
                if (currentName.equals(name)){
                    CustomToast.showToast(context,"do not submit the same name",R.drawable.ic_toast_fail);
                    return;
                }
                //重命名后的字符串长度过长提示
                String currentFileName = currentName;
                // With format "flac", the input "Intro" becomes "Intro.flac"; without a format the
                // name is used as is.
                if(!TextUtils.isEmpty(fileItem.getFormat())){
                    currentFileName = currentName + "." + fileItem.getFormat();
                }
                // The extension counts toward the limit; a name over 231 by
                // StringUtil.stringLength stops with a toast and leaves the dialog open.
                if (StringUtil.stringLength(currentFileName) >  231) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.string_too_long), Toast.LENGTH_SHORT);
                    return;
                }
                rename(fileItem.getFileAbsolutePath(),currentName,currentFileName);
                break;

            //关闭弹窗
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_delete:
                mEtName.setText("");
                break;
        }
    }

    /**
     * 重命名一首音乐文件
     *
     */
    private void rename(final String originFilePath,final String currentName,final String currentFileName) {
        new Thread(new Runnable() {
            @SuppressWarnings("StringBufferReplaceableByString")
            @Override
            public void run() {
                // The file rename runs on a new thread; a null or empty returned path means
                // failure.
                String filePath = FileUtils.renameFile(originFilePath, currentFileName);
                //最后更新数据库以及UI
                if (!TextUtils.isEmpty(filePath)) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(context, context.getResources().getString(R.string.rename_success), Toast.LENGTH_SHORT);
                            // The database stores the name without its extension, the current time
                            // as "yyyy.MM.dd HH:mm", and the returned path prefixed with the
                            // media-location directory.
                            DataBaseManager.Instance(context).renameLibraryItem(fileId, currentName, StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy.MM.dd HH:mm"), LibraryFileItem.getLocalTypeDirByMedialocation(fileItem.getMedialocation()) + filePath, music);
                            dismiss();
                        }
                    });
                } else {
                    // On failure the dialog stays open, so the user can edit the name and submit
                    // again.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(context, context.getResources().getString(R.string.rename_failed), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        }).start();
    }


}
