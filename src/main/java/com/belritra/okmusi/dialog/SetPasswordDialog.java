/*
 * Full-screen dialog that lets a user set a password for an account whose email is shown
 * read-only. init_dialog builds the views and adds a layout listener that lifts the card when the
 * soft keyboard covers more than a third of the screen. showDialog loads the user's email, clears
 * the password field, attaches focus and text listeners and shows the dialog, so it relies on the
 * views that init_dialog found. The done button checks that the password is 6 to 18 characters
 * long and, if so, hands the user, the password and the reset flag to the submit listener. Errors
 * appear in the tip under the password field.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.ShadowLayout;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class SetPasswordDialog extends BaseDialog implements View.OnClickListener {

    protected View view;
    protected LinearLayout mLlParent;
    protected ShadowLayout mRlParent;
    protected ImageView mIvClose;
    protected CustomTextSkinView mTvTip;

    protected RelativeLayout mRlEdit;
    protected CustomEditText mEdit1;
    protected CustomEditText mEdit2;
    protected ImageView mIvShowPassword;

    protected CustomTextSkinView mTvTip1;
    protected CustomTextSkinView mTvTip2;
    protected CustomTextSkinView mTvDone;


    protected Activity context;
    protected UserEntity userEntity;
    /**
     * Passed through unchanged to onSubmit; this class reads it nowhere else.
     */
    protected boolean reset;
    protected boolean allChecked;

    /**
     * context must be a KyoBaseActivity, because the done and background clicks cast it to call
     * inputClose.
     */
    public SetPasswordDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.context = context;
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_set_password_dialog;
    }

    @Override
    protected void init_dialog(Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);

        // Sizes the content to the full screen width and height. The casts require an Activity
        // context.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                PixelUtils.getScreenHeight((Activity) context)));

        // Back presses and outside taps cannot close the dialog, so only the close icon dismisses
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mIvClose = view.findViewById(R.id.iv_close);
        mTvTip = view.findViewById(R.id.tv_tip);
        mRlEdit = view.findViewById(R.id.rl_edit1);
        mEdit1 = view.findViewById(R.id.edit_email);
        mEdit2 = view.findViewById(R.id.edit_password);
        mTvTip1 = view.findViewById(R.id.tv_tip1);
        mTvTip2 = view.findViewById(R.id.tv_tip2);
        mTvDone = view.findViewById(R.id.tv_done);
        mIvShowPassword = view.findViewById(R.id.iv_show_password);
        mLlParent = view.findViewById(R.id.ll_parent);
        mRlParent = view.findViewById(R.id.rl_parent);

        mIvClose.setOnClickListener(this);
        mIvShowPassword.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mLlParent.setOnClickListener(this);
        // The email row and field are disabled, so the email set in showDialog can be seen but not
        // edited.
        mRlEdit.setEnabled(false);
        mEdit1.setEnabled(false);

        // Runs on every layout pass of the password field. It compares the visible window frame
        // with the root view height to tell whether the keyboard is up.
        mEdit2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                int screenHeight = ((Activity) context).getWindow().getDecorView().getRootView().getHeight();

                // Height hidden below the visible frame. With a 2400-pixel root and a visible
                // bottom at 1400, this is 1000, which is above 2400/3 = 800, so the card gets the
                // dp180 bottom margin. A small gap, such as a 100-pixel bar, stays under the
                // threshold and sets the margin back to 0.
                int keypadHeight = screenHeight - rect.bottom;

                boolean isShow = false;
                if (keypadHeight > screenHeight / 3) {
                    isShow = true;
                }
                if (isShow) {
                    setParentMarginBottom(context, (int) context.getResources().getDimension(R.dimen.dp180), mRlParent);
                } else {
                    setParentMarginBottom(context, 0, mRlParent);
                }

            }
        });
    }

    /**
     * Losing focus validates the field and shows the empty or length message in mTvTip2, while
     * gaining focus hides the tip. Typing any character also hides it, so errors only come back on
     * blur or on done.
     */
    private void addListener(Context context) {
        mEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideTip(hasFocus, mEdit2, mTvTip2,
                        context.getResources().getString(R.string.hint_enter_password),
                        context.getResources().getString(R.string.hint_password_characters));
                if (hasFocus) {
                    mTvTip2.setVisibility(View.GONE);
                }
            }
        });

        mEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mTvTip2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets the form for this user. The password starts empty and in plain text with the
     * closed-eye icon, which matches hide being false in showText.
     */
    public void showDialog(UserEntity userEntity, boolean reset) {
        this.userEntity = userEntity;
        this.reset = reset;
        mEdit1.setText(userEntity.getEmail());
        mEdit2.setText("");
        mTvTip2.setVisibility(View.GONE);
        mIvShowPassword.setImageResource(R.drawable.ic_eye_close);
        HideReturnsTransformationMethod hideMethod = HideReturnsTransformationMethod.getInstance();
        mEdit2.setTransformationMethod(hideMethod);
        addListener(context);
        show();
    }

    /**
     * False while the password is shown in plain text and true while it is masked. showText flips
     * it.
     */
    private boolean hide = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_show_password:
                showText();
                break;
            case R.id.tv_done:
                ((KyoBaseActivity) context).inputClose(mEdit2, context);

                // inputClose runs first to close the input. An empty field shows
                // please_enter_password. Otherwise, a length under 6 or over 18 shows the length
                // hint, so 5 fails while 6 and 18 pass. Only a valid length reaches onSubmit, and
                // this branch does not dismiss the dialog.
                if (TextUtils.isEmpty(mEdit2.getContent())) {
                    mTvTip2.setVisibility(View.VISIBLE);
                    mTvTip2.setText(context.getResources().getString(R.string.please_enter_password));
                } else {
                    int length = mEdit2.getContent().length();
                    if (length < 6 || length > 18) {
                        mTvTip2.setVisibility(View.VISIBLE);
                        mTvTip2.setText(context.getResources().getString(R.string.hint_password_characters));
                    } else {
                        mTvTip2.setVisibility(View.GONE);
                        if (onSubmitListener != null) {
                            onSubmitListener.onSubmit(userEntity, mEdit2.getContent(), reset);
                        }
                    }
                }
                break;
            case R.id.ll_parent:
                ((KyoBaseActivity) context).inputClose(mEdit2, context);
                break;
        }
    }

    /**
     * Switches between masked and plain display and moves the cursor back to the end of the text
     * after each switch.
     */
    private void showText() {
        if (hide) {
            hide = false;
            HideReturnsTransformationMethod hideMethod = HideReturnsTransformationMethod.getInstance();
            mEdit2.setTransformationMethod(hideMethod);
            mEdit2.setSelection(mEdit2.getContent().length());
            mIvShowPassword.setImageResource(R.drawable.ic_eye_close);
        } else if (!hide) {
            hide = true;
            PasswordTransformationMethod transformationMethod = PasswordTransformationMethod.getInstance();
            mEdit2.setTransformationMethod(transformationMethod);
            mEdit2.setSelection(mEdit2.getContent().length());
            mIvShowPassword.setImageResource(R.drawable.ic_eye_open);
        }
    }

    /**
     * Returns true only when the field has lost focus and its text is 6 to 18 characters long. A
     * focused field returns false without touching the tip, and an empty one shows emptyStr.
     */
    public boolean hideTip(boolean hasFocus, CustomEditText editText, CustomTextSkinView textView,
                           String emptyStr, String passwordStr) {
        if (!hasFocus) {
            if (isEmpty(editText, textView, emptyStr)) {
                return false;
            } else {
                return passwordRegular(editText, textView, passwordStr);
            }
        }
        return false;
    }

    /**
     * Counts the characters of the raw text. It shows content when the length is outside 6 to 18
     * and hides the tip otherwise.
     */
    public boolean passwordRegular(CustomEditText editText, CustomTextSkinView textView, String content) {
        int length = editText.getText().toString().length();
        if (length < 6 || length > 18) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
            return false;
        } else {
            textView.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Shows content and returns true when the field is empty; otherwise it leaves the tip as it
     * is.
     */
    protected boolean isEmpty(EditText editText, TextView textView, String content) {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
            return true;
        } else {
            return false;
        }
    }
}
