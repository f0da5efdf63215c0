/*
 * Renames a file and its library entry through a name-input dialog. InputDialog supplies mEtName,
 * and showDialog pre-fills it with the current name. Submit validates the trimmed input, adds the
 * item's format as an extension and renames the file on a background thread. On success the UI
 * thread writes the new name, time and path to the database, passes the same values to the
 * optional OnPrivateFileRenameListener, and closes. Cancel closes the dialog, and the delete icon
 * clears the input.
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

public class PrivateRenameMusicDialog extends InputDialog implements View.OnClickListener {
    private Activity context;
    private int fileId;
    private String name;
    private boolean music;
    private LibraryFileItem fileItem;
    private OnPrivateFileRenameListener mOnPrivateFileRenameListener;


    public PrivateRenameMusicDialog(Activity contexts,int fileId,boolean isMusic) {
        super(contexts);
        context=contexts;
        this.fileId=fileId;
        this.music=isMusic;
    }

    /**
     * fileItem provides the format, absolute path and media location that submit and rename read.
     */
    public PrivateRenameMusicDialog(Activity contexts,int fileId,boolean music,LibraryFileItem fileItem) {
        super(contexts);
        context=contexts;
        this.fileId=fileId;
        this.music=music;
        this.fileItem=fileItem;
    }


    @Override
    public void showDialog(String name) {
        // The name is stored even when empty; submit later compares the input against it to reject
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
                // The input is trimmed first, so "  Track 1 " is checked and saved as "Track 1",
                // and input of only spaces counts as empty.
                final String currentName = mEtName.getText().toString().trim();
                if (TextUtils.isEmpty(currentName)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_name), Toast.LENGTH_SHORT);
                    return;
                }
                // The comparison is case sensitive, so renaming "Song" to "song" passes this
                // check.
                if (currentName.equals(name)){
                    CustomToast.showToast(context,"do not submit the same name",R.drawable.ic_toast_fail);
                    return;
                }
                //重命名后的字符串长度过长提示
                String currentFileName = currentName;
                // With format "mp3", the input "My Song" becomes the file name "My Song.mp3"; an
                // empty format keeps the bare name.
                if(!TextUtils.isEmpty(fileItem.getFormat())){
                    currentFileName = currentName + "." + fileItem.getFormat();
                }
                // The limit applies to the full file name including its extension, measured by
                // StringUtil.stringLength; a longer name stops here and leaves the dialog open.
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
                // The file rename runs off the UI thread; a null or empty result counts as
                // failure, shows a toast and keeps the dialog open for another try.
                String filePath = FileUtils.renameFile(originFilePath, currentFileName);
                //最后更新数据库以及UI
                if (!TextUtils.isEmpty(filePath)) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(context, context.getResources().getString(R.string.rename_success), Toast.LENGTH_SHORT);
                            // One timestamp string is computed and used for both the database and
                            // the listener, so the two always agree.
                            String time = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
                            // The database gets the name without its extension, plus a path built
                            // by prefixing the media-location directory onto the returned path.
                            DataBaseManager.Instance(context).renameLibraryItem(fileId, currentName, time, LibraryFileItem.getLocalTypeDirByMedialocation(fileItem.getMedialocation()) + filePath, music);
                            if (mOnPrivateFileRenameListener != null) {
                                // The listener runs after the database update and before dismiss,
                                // with the same prefixed path.
                                mOnPrivateFileRenameListener.onPrivateFileRename(currentName, time, LibraryFileItem.getLocalTypeDirByMedialocation(fileItem.getMedialocation())  + filePath);
                            }
                            dismiss();
                        }
                    });
                } else {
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

    public interface OnPrivateFileRenameListener {
        void onPrivateFileRename(String name, String updateTime, String filePath);
    }

    public void setOnPrivateFileRenameListener(OnPrivateFileRenameListener onPrivateFileRenameListener) {
        this.mOnPrivateFileRenameListener = onPrivateFileRenameListener;
    }


}
