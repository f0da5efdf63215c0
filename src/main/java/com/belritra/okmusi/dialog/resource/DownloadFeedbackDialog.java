/*
 * Collects an email address and a problem description in a full-screen dialog that back press and
 * outside touches cannot cancel. showDialog records an exception and shows the dialog. The submit
 * button runs verifyData, then a network check, and only then passes the email, the stored
 * exception and the detail text to onSubmitListener. A layout listener on the email field changes
 * the card's bottom margin while the soft keyboard appears to be open.
 */
package com.belritra.okmusi.dialog.resource;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

public class DownloadFeedbackDialog extends BaseDialog implements View.OnClickListener{
    protected Activity mContext;
    protected View view;
    protected ImageView mIvClose;
    protected CustomEditText mEditDetail;
    protected CustomEditText mEditEmail;
    protected GradientTextSkinView mTvSubmit;
    /**
     * Set by showDialog and forwarded unchanged to onSubmit; it stays null if the dialog is shown
     * without showDialog.
     */
    protected Exception exception;
    protected CardView mCard;

    public DownloadFeedbackDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.mContext = context;
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_resource_feedback;
    }

    @Override
    protected void init_dialog(final Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        // The content is sized to the full screen width and height; the casts require an Activity
        // context.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context));
        this.setContentView(view, params);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mEditDetail = (CustomEditText) view.findViewById(R.id.edit_detail);
        mEditEmail = (CustomEditText) view.findViewById(R.id.edit_email);
        mTvSubmit = (GradientTextSkinView) view.findViewById(R.id.tv_submit);
        mCard = (CardView) view.findViewById(R.id.card_view);

        mIvClose.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);

        mEditEmail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = ((Activity) context).getWindow().getDecorView().getRootView().getHeight();
                // The keyboard counts as open when more than a third of the root height lies below
                // the visible frame. For example, a root of 2400 px with a visible bottom of 1400
                // px leaves 1000 > 800, so it is true; a bottom of 2300 leaves 100, so it is
                // false.
                boolean keyboardShown = screenHeight - r.bottom > screenHeight / 3;
                if (keyboardShown){
                    // The card gets the dp180 bottom margin while the keyboard is open and dp90
                    // otherwise.
                    setParentMarginBottom(context,(int) context.getResources().getDimension(R.dimen.dp180),mCard);
                }else {
                    setParentMarginBottom(context,(int) context.getResources().getDimension(R.dimen.dp90),mCard);
                }
            }
        });
    }

    /**
     * A call while the dialog is already showing still replaces the stored exception but does not
     * call show again.
     */
    public void showDialog(Exception e){
        this.exception = e;
        if(!this.isShowing()){
            this.show();
        }
    }

    public Exception getException() {
        return exception;
    }

    public void clearEdit(){
        mEditDetail.setText("");
        mEditEmail.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.tv_submit:
                // verifyData returns true on failure, so a true result stops submission here after
                // its toast.
                if(verifyData()){
                    return;
                }
                // With no network a toast is shown and the dialog stays open with its text intact.
                if(!NetWorkUtils.isNetAvaliable(mContext)){
                    CustomToast.showToast(mContext,mContext.getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
                    return;
                }
                if(onSubmitListener != null){
                    // The email is passed untrimmed, although validation used the trimmed text.
                    // The dialog is not dismissed here.
                    onSubmitListener.onSubmit(mEditEmail.getText().toString(),exception,mEditDetail.getText().toString());
                }
                break;
        }
    }


    /**
     * Returns true when the trimmed email is empty or rejected by StringUtil.isEmailValid, after
     * showing a toast; false means the email may be submitted.
     */
    public boolean verifyData(){
        if(!TextUtils.isEmpty(mEditEmail.getText().toString().trim()) && StringUtil.isEmailValid(mEditEmail.getText().toString().trim())){
            return false;
        }else{
            CustomToast.showToast(mContext,mContext.getResources().getString(R.string.please_enter_valid_email), R.drawable.ic_toast_success);
            return true;
        }
     }
}
