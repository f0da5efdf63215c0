/*
 * Full-screen coupon dialog that cannot be cancelled. setCouponMessage stores the code, percent
 * and event, and showCouponDialog writes them into the views found in init_dialog before showing.
 * Tapping copy passes the code and event to onSubmitListener and then closes; tapping close only
 * closes.
 */
package com.belritra.okmusi.dialog.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class CouponDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Find widgets.
     */
    private CustomTextSkinView mTvCouponPercent;
    private CustomTextSkinView mTvCouponPercentTip;
    private CustomTextSkinView mTvCoupon;
    private CustomTextSkinView mTvCopy;
    private ImageView mIvClose;
    private CustomTextSkinView mtvTips;
    private CustomTextSkinView mTvThankSharing;
    private CustomTextSkinView mTvCouponSave;

    private Context mContext;
    /**
     * Defaults that showCouponDialog puts back whenever the stored value is null or empty.
     */
    private String coupon = "SHARING";
    private String couponPercent = "20%";
    /**
     * Stays null unless setCouponMessage is called, and is handed to the listener unchanged.
     */
    private String copyEvent;

    public CouponDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
    }

    @Override
    protected void init_dialog(Context mContext) {
        super.init_dialog(mContext);
        this.mContext = mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_coupon, null);
        // Width and height are both the screen size, so the dialog covers the whole screen.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) mContext),//设置宽度
                PixelUtils.getScreenHeight((Activity) mContext)));
        // Back and outside touches do nothing, so only the close or copy buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvCouponPercent = (CustomTextSkinView) view.findViewById(R.id.tv_coupon_percent);
        mTvCouponPercentTip = (CustomTextSkinView) view.findViewById(R.id.tv_coupon_tip);
        mTvCoupon = (CustomTextSkinView) view.findViewById(R.id.tv_coupon);
        mTvCopy = (CustomTextSkinView) view.findViewById(R.id.tv_copy);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mtvTips = (CustomTextSkinView) view.findViewById(R.id.tv_tips);
        mTvThankSharing = (CustomTextSkinView) view.findViewById(R.id.tv_thank_sharing);
        mTvCouponSave = (CustomTextSkinView) view.findViewById(R.id.tv_coupon_save);

        mIvClose.setOnClickListener(this);
        mTvCopy.setOnClickListener(this);
    }

    public void showCouponDialog(){
        // TextUtils.isEmpty covers null too: setCouponMessage(null, "", e) then shows "SHARING"
        // and "20%".
        if(TextUtils.isEmpty(this.coupon)){
            this.coupon = "SHARING";
        }
        if(TextUtils.isEmpty(this.couponPercent)){
            this.couponPercent = "20%";
        }
        mTvCoupon.setText(this.coupon);
        mTvCouponPercent.setText(this.couponPercent);
        // The percent, after defaulting, is put into the coupon_tip format string.
        String couponTip = String.format(mContext.getString(R.string.coupon_tip), this.couponPercent);
        mTvCouponPercentTip.setText(couponTip);
        mtvTips.setText(mContext.getString(R.string.coupon_tip2));
        mTvCopy.setText(mContext.getString(R.string.copy_and_buy));
        mTvThankSharing.setText(mContext.getString(R.string.thank_4_sharing));
        mTvCouponSave.setText(mContext.getString(R.string.save));

        show();
    }

    /**
     * No checks here; empty values are replaced only when showCouponDialog runs.
     */
    public void setCouponMessage(String coupon, String couponPercent, String couponEvent){
        this.coupon = coupon;
        this.couponPercent = couponPercent;
        this.copyEvent = couponEvent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_copy:
                if(onSubmitListener != null) {
                    // Sends the code as held at tap time, then dismisses whether or not a listener
                    // is set.
                    onSubmitListener.onSubmit(coupon, copyEvent);
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
