/*
 * Presents a full-screen prompt for removing ads, with an upgrade button, a close icon and an
 * underlined "already purchased" link that is visible only while no user is signed in. Callers
 * open it with showDialog, which records an event string, refreshes the link's visibility and
 * shows the dialog. The upgrade button and the link both pass that string to onSubmitListener,
 * with GO_UPGRADE or GO_LOGIN. The close icon dismisses without notifying the listener, and the
 * upgrade button does not dismiss the dialog itself.
 */
package com.belritra.okmusi.dialog.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.user.UserEntity;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

public class RemoveAdDialog extends BaseDialog implements View.OnClickListener {
    public static final int GO_LOGIN = 1;
    public static final int GO_UPGRADE = 2;
    public static final int GO_COUPON_20 = 3;
    public static final int GO_COUPON_50 = 4;

    protected View view;
    protected Activity context;
    protected CustomTextSkinView mTvLogin;
    protected CustomTextSkinView mTvUpgrade;
    protected ImageView mIvClose;
    /**
     * Event passed to showDialog and forwarded unchanged with each submit callback; it stays null
     * until showDialog runs.
     */
    private String adFreeEvent;


    public RemoveAdDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.context = context;

    }

    @Override
    protected void init_dialog(Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        // Sized to the full screen width and height of the hosting Activity, so the context given
        // here must be an Activity or the cast fails.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                PixelUtils.getScreenHeight((Activity) context));
        setContentView(view, layoutParams);
        // Back presses and outside touches cannot close it; within this class only the close icon
        // calls dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvLogin = (CustomTextSkinView) view.findViewById(R.id.tv_login);
        mTvUpgrade = (CustomTextSkinView) view.findViewById(R.id.tv_upgrade);
        mIvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        // The switch in onClick has no tv_login case, so the login action reaches the listener
        // through the span built in setUnderLine.
        mTvLogin.setOnClickListener(this);
        setUnderLine(context);
    }

    private void setUnderLine(Context context) {
        String text = context.getResources().getString(R.string.already_purchased);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_9c9c9c));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                // Reads adFreeEvent at tap time, not when the span is built, so it reports the
                // event from the latest showDialog call.
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(GO_LOGIN, adFreeEvent);
                }
            }
        };
        mTvLogin.setText(StringUtil.getUnderLineSpannable(clickableSpan, text, 0, text.length()));
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan.
        mTvLogin.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showDialog(String event) {
        this.adFreeEvent = event;
        // Runs before show() on every call, so the link reflects any sign-in change since the
        // dialog was last shown.
        getLoginStatus();
        show();
    }

    public void getLoginStatus() {
        UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
        mTvLogin.setVisibility(userInfo == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                dismiss();
                break;
            }
            case R.id.tv_upgrade: {
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(GO_UPGRADE, adFreeEvent);
                }
                break;
            }
            default:
                break;

        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.remove_ad_dialog;
    }
}
