/*
 * Bottom dialog listing the details of one library file (name, format, duration, size, path,
 * created and modified times, source) with close, copy and rename actions. The item and a music
 * flag are fixed at construction. showDialog reads the file's duration and dates, builds labelled
 * lines, and shows the dialog only when the item is non-null. Rename closes this dialog and opens
 * a RenameMusicDialog for the same item, while copy leaves this dialog open.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.router.IntentUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.media.MediaUtils;

import java.io.File;

public class MediaInfoDialog extends BaseDialog implements View.OnClickListener{

    private Activity context;

    private LibraryFileItem item;

    private CustomTextSkinView mTvTitle;

    private CustomTextSkinView mTvFormat;

    private CustomTextSkinView mTvDuration;

    private CustomTextSkinView mTvSize;

    private CustomTextSkinView mTvPath;

    private CustomTextSkinView mTvCreateDate;

    private CustomTextSkinView mTvModifyDate;

    private CustomTextSkinView mTvSource;

    private CustomTextSkinView mTvCopy;

    private CustomTextSkinView mTvRename;

    private ImageView mIvClose;

    /**
     * This flag is only forwarded to RenameMusicDialog; this dialog's own display does not depend
     * on it.
     */
    private boolean music;

    public MediaInfoDialog(Activity context, LibraryFileItem item, boolean music) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
        this.item = item;
        this.music = music;
    }

    @Override
    protected void init_dialog(final Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.music_info_dialog,null);
        setContentView(v, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Unlike the other dialogs in these files, back presses and outside taps close this one.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);

        mTvTitle = v.findViewById(R.id.tv_name);
        mTvFormat = v.findViewById(R.id.tv_format);
        mTvDuration = v.findViewById(R.id.tv_duration);
        mTvSize = v.findViewById(R.id.tv_size);
        mTvPath = v.findViewById(R.id.tv_path);
        mTvCreateDate = v.findViewById(R.id.tv_create_date);
        mTvModifyDate = v.findViewById(R.id.tv_modify_date);
        mTvSource = v.findViewById(R.id.tv_source);
        mIvClose = v.findViewById(R.id.iv_close);
        mTvRename = v.findViewById(R.id.tv_rename);
        mTvCopy = v.findViewById(R.id.tv_copy);

        mIvClose.setOnClickListener(this);
        mTvCopy.setOnClickListener(this);
        mTvRename.setOnClickListener(this);
    }

    public void showDialog(){
        if (item != null){
            long duration = MediaUtils.getAudioDuration(item.getFileAbsolutePath());
            // The last two arguments of getColorSpannable give a character range. The range 0 to 6
            // matches the length of "Title:", and the other lines likewise use their label
            // lengths: 9 for "Duration:", 5 for "Size:", 13 for "Created Date:", 14 for "Modified
            // Date:" and 7 for "Source:".
            mTvTitle.setText(
                    StringUtil.getColorSpannable(
                            getContext().getResources().getColor(R.color.color_c5c5c5),
                            ("Title:" + "\t\t" + item.getFileName()),0,6)
            );

            String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
            mTvFormat.setText(format);

            mTvDuration.setText
                    (
                            StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5),"Duration:" + "\t\t" + DateUtils.formatElapsedTime(duration), 0, 9)
                    );
            mTvSize.setText(
                            StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5),("Size:" + "\t\t" + LibraryFileItem.getDataSize(item.getFileSize())), 0, 5)
                    );
            mTvPath.setText(item.getFileAbsolutePath());

            // A stored date is used when present. An empty one falls back to the file's
            // last-modified time formatted as "yyyy.MM.dd HH:mm", and both values are then
            // rewritten with '/' in place of '.'.
            String createDate = TextUtils.isEmpty(item.getCreateDate()) ? StringUtil.getFormatTime(new File(item.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH:mm") : item.getCreateDate();
            String modifyDate = TextUtils.isEmpty(item.getModifyDate()) ? StringUtil.getFormatTime(new File(item.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH:mm") : item.getModifyDate();
            createDate = createDate.replace('.','/');
            modifyDate = modifyDate.replace('.','/');
            // a trailing "/xx" (at most two digits) is a time part, so its separator becomes ':'
            int index = modifyDate.lastIndexOf("/");
            // Example: the fallback "yyyy/MM/dd HH:mm" has 8 characters after its last '/', so it
            // is kept as is. A stored value ending in "/dd/HH" has 2, so its last '/' becomes ':'
            // and the value ends in "/dd:HH". Only the modified date gets this rewrite, not the
            // created date.
            if (index != -1 && (modifyDate.length() - index - 1) <= 2){
                // Every character is copied except the one at index, which is replaced with ':'.
                StringBuilder sb = new StringBuilder();
                for (int i = 0;i < modifyDate.length();i++){
                    if(i == index){
                        sb.append(':');
                    }else {
                        sb.append(modifyDate.charAt(i));
                    }
                }
                modifyDate = sb.toString();
            }

            mTvCreateDate.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5),"Created Date:" + "\t\t" + createDate, 0, 13));
            mTvModifyDate.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5),("Modified Date:" + "\t\t" + modifyDate), 0, 14));
            // Source uses a newline instead of tabs, so the value starts on its own line.
            mTvSource.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5),("Source:" + "\n" + item.getSource()), 0, 7));
            show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.tv_rename:
                // This dialog is dismissed before the rename dialog is built, and the rename
                // dialog is shown with the current file name passed to showDialog.
                dismiss();
                RenameMusicDialog renameMusicDialog = new RenameMusicDialog(context, item.getId(), music, item);
                renameMusicDialog.showDialog(item.getFileName());
                break;

            case R.id.tv_copy:
                // The item's source is copied through IntentUtils and confirmed with a toast,
                // while this dialog stays open.
                IntentUtils.copy(context, item.getSource());
                CustomToast.showToast(context,"Text copied.Long Press to past.",Toast.LENGTH_SHORT);
                break;

            default:break;
        }
    }
}
