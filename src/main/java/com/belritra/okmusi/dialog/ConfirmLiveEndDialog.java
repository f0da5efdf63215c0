/*
 * Adds a "remember" toggle to the confirm dialog, and each show resets its checked state from a
 * stored preference. A tap changes only the in-memory flag and its icon, and callers read the flag
 * through isRemember. A file id can be stored alongside for the caller.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.share.SharedPreferencesUtils;

public class ConfirmLiveEndDialog extends ConfirmDialog implements View.OnClickListener {

    /**
     * Stays -1 until a caller sets it; this class never reads it itself.
     */
    private int mFileId = -1;

    protected CustomTextSkinView mTvRemember;

    protected boolean remember;

    public ConfirmLiveEndDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_confirm_live_dialog;
    }

    @Override
    protected void init_view(View view) {
        super.init_view(view);
        mTvRemember = (CustomTextSkinView) view.findViewById(R.id.tv_remember);
        mTvRemember.setOnClickListener(this);
    }

    /**
     * Unlike the parent overload, this sets the title even when it is empty, and the button texts
     * keep the layout's values.
     */
    public void showDialog(String title) {
        mTvTitle.setText(title);
        show();
    }

    @Override
    public void show() {
        // The icon and the in-memory remember flag both start from the stored preference.
        remember = SharedPreferencesUtils.getKey(context, "LIVE_END").equals("LIVE_END");
        if (!remember) {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unselect, 0, 0, 0);
        } else {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
        }
        super.show();
    }

    public void setFileId(int fileId) {
        this.mFileId = fileId;
    }

    public int getFileId() {
        return mFileId;
    }

    public boolean isRemember() {

        return remember;
    }

    @Override
    public void onClick(View v) {
        // The parent handles submit and cancel; for tv_remember its switch falls to default, so
        // only the toggle below runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_remember:
                this.remember = !remember;
                int draw_id = remember ? R.drawable.ic_selected : R.drawable.ic_unselect;
                mTvRemember.setCompoundDrawablesWithIntrinsicBounds(draw_id, 0, 0, 0);
                break;
        }
    }

}
