/*
 * A blocking dialog built from the dialog_wait layout that the user cannot cancel with the back
 * key or an outside tap.
 */
package com.belritra.okmusi.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belritra.okmusi.R;
import com.brimevia.lib.base.dialog.BaseDialog;

public class WaitDialog extends BaseDialog {
    private Context mContext;

    public WaitDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    /**
     * 初始化Dialog
     */
    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_wait, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The content is left non-focusable and sized by its layout, since no LayoutParams are
        // passed.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }
}
