/*
 * Download feedback dialog with a library layout and an extra cancel button. showFeedback stores
 * the url and error code and opens the dialog through showDialog. Submit checks verifyData and the
 * network, then passes email, url, code, exception and detail to onSubmitListener.
 */
package com.belritra.okmusi.dialog.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.dialog.resource.DownloadFeedbackDialog;
import com.brimevia.lib.utils.NetWorkUtils;

public class LibraryDownloadFeedbackDialog extends DownloadFeedbackDialog implements View.OnClickListener{

    private GradientTextSkinView mTvCancel;
    private String url;
    private String errorCode;

    public LibraryDownloadFeedbackDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context mContext) {
        super.init_dialog(mContext);
        mTvCancel = (GradientTextSkinView) view.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
    }

    /**
     * Stored before showDialog so a later submit sends this call's url and code.
     */
    public void showFeedback(Exception e, String url, String errorCode){
        this.url = url;
        this.errorCode = errorCode;
        showDialog(e);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_submit:
                // A true result stops submission here and leaves the dialog open.
                if(verifyData()) {
                    return;
                }
                // With no network a toast is shown and the listener is not called. This branch
                // never dismisses, so the dialog stays open either way.
                if (!NetWorkUtils.isNetAvaliable(mContext)) {
                    CustomToast.showToast(mContext, mContext.getResources().getString(R.string.please_check_your_network),
                            R.drawable.ic_toast_success);
                } else {
                    if(onSubmitListener != null) {
                        onSubmitListener.onSubmit(mEditEmail.getText().toString(), url, errorCode, exception, mEditDetail.getText().toString());
                    }
                }
                break;
        }
    }

	@Override
	protected int getLayouId() {
		return R.layout.layout_library_download_feedback;
	}
}
