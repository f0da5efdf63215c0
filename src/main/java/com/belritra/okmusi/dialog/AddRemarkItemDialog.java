/*
 * Collects a trimmed name from the shared input dialog and hands it to the submit listener along
 * with the target object the dialog holds. A parse-data target is checked first, then a music
 * item, and with neither set the name is passed alone. Empty input shows a failure toast and keeps
 * the dialog open. The targets are read only when submit is clicked, so the setters can change
 * them between construction and submit.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.music.MusicContent;

/**
 * 添加入口title
 */
public class AddRemarkItemDialog extends InputDialog {

    /**
     * Checked before musicItem on submit, so when both are set only this object reaches the
     * listener.
     */
    private OriginParseData originParseData;
    private MusicContent.MusicItem musicItem;


    public AddRemarkItemDialog(Activity context) {
        super(context);
    }

    public AddRemarkItemDialog(Activity activity, MusicContent.MusicItem musicItem) {
        super(activity);
        this.musicItem = musicItem;
    }

    public AddRemarkItemDialog(Activity activity, OriginParseData originParseData) {
        super(activity);
        this.originParseData = originParseData;
    }

    public OriginParseData getOriginParseData() {
        return originParseData;
    }

    public void setOriginParseData(OriginParseData originParseData) {
        this.originParseData = originParseData;
    }

    public MusicContent.MusicItem getMusicItem() {
        return musicItem;
    }

    public void setMusicItem(MusicContent.MusicItem musicItem) {
        this.musicItem = musicItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                mEtName.setText("");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_submit:
                // Trimming makes input of only spaces count as empty, so it is rejected by the
                // check below.
                String s = mEtName.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_name), R.drawable.ic_toast_fail);
                    return;
                }
                if (onSubmitListener != null) {
                    if (originParseData != null) {
                        onSubmitListener.onSubmit(s, originParseData);
                    } else if (musicItem != null) {
                        onSubmitListener.onSubmit(s, musicItem);
                    } else {
                        onSubmitListener.onSubmit(s);
                    }
                }
                // Dismiss comes after the listener call, so the listener runs while the dialog is
                // still showing.
                dismiss();
                break;
        }
    }
}
