/*
 * Bottom-style confirmation for removing one library entry, identified by the id given to the
 * constructor. BaseDialog runs init_dialog, which wires the remove and cancel buttons. showDialog
 * then sets both texts and shows the dialog. Choosing remove asks DataBaseManager to drop that id
 * from the library and then closes; cancel just closes.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class NoneMediaDialog extends BaseDialog implements View.OnClickListener{

    private TextView mTvTitle,mTvTip,mTvRemove,mTvCancel;
    private Activity context;
    private int id;

    public NoneMediaDialog(Activity contexts,int id) {
        super(contexts,R.style.bottomDialogStyle);
        context=contexts;
        this.id=id;
    }

    @Override
    protected void init_dialog(Context context) {

        View view= LayoutInflater.from(context).inflate(R.layout.none_media_dialog, null);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view,params);
        // Back presses and outside touches may close this dialog, and closing that way removes
        // nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvTitle=view.findViewById(R.id.tv_title);
        mTvTip=view.findViewById(R.id.tv_tip);
        mTvCancel=view.findViewById(R.id.tv_cancel);
        mTvRemove=view.findViewById(R.id.tv_remove);

        mTvRemove.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

    }

    public void showDialog(String title,String tip){
        // Both texts are set without an empty check, so null or empty input replaces the layout's
        // text.
        mTvTitle.setText(title);
        mTvTip.setText(tip);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_remove:
                // Removal runs synchronously on the UI thread inside the click handler, and the
                // dialog closes only after the call returns.
                DataBaseManager.Instance(context).removeFromLibrary(id,true);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
