/*
 * Confirm dialog that uses the delete layout and left-aligns the title after the parent fills in
 * title, content and submit text.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.view.Gravity;

import com.belritra.okmusi.R;

public class ConfirmDeleteDialog extends ConfirmDialog {
    public ConfirmDeleteDialog(Activity context) {
        super(context);
    }
    @Override
    public void showDialog(String title, String content, String submitText) {
        super.showDialog(title,content,submitText);
        mTvTitle.setGravity(Gravity.LEFT);
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_confirm_delete;
    }
}
