/*
 * Abstract base for a full-screen, non-cancelable dialog with a title, one text field, a clear
 * icon and submit and cancel buttons, inflated from the layout that getLayouId returns.
 * init_dialog binds the views and registers this instance as click listener for submit, cancel and
 * clear, leaving onClick to subclasses. A text watcher toggles the clear icon. A global layout
 * listener raises the content panel while the soft keyboard is open. showDialog resets the title
 * and field before showing, and on API levels above 26, show and dismiss also open and close the
 * keyboard.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public  abstract class InputDialog extends BaseDialog implements View.OnClickListener{

    protected  CustomTextSkinView mTvTitle;

    protected  CustomTextSkinView mTvCancel;

    protected  CustomTextSkinView mTvSubmit;

    protected  CustomEditText mEtName;

    protected  ImageView mIvDelete;

    /**
     * Kept apart from the Context that init_dialog receives; show and dismiss pass this Activity
     * to the keyboard helper calls.
     */
    protected  Activity context;

    protected  LinearLayout mLlParent;

    protected  RelativeLayout mRlParent;

    protected boolean flag;




    public InputDialog(Activity context) {
        super(context, R.style.custom_input_dialog_scal);
        this.context = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        View v = LayoutInflater.from(context).inflate(getLayouId(),null);
        // The content is sized to the full screen width and height, so the root covers the
        // display; the listener below then adjusts only the bottom margin of mLlParent.
        setContentView(v, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);

        mTvTitle = v.findViewById(R.id.tv_title);
        mTvSubmit = v.findViewById(R.id.tv_submit);
        mTvCancel = v.findViewById(R.id.tv_cancel);
        mEtName = v.findViewById(R.id.edit_name);
        mIvDelete = v.findViewById(R.id.iv_delete);
        mLlParent = v.findViewById(R.id.ll_parent);
        mRlParent = v.findViewById(R.id.rl_parent);

        mTvSubmit.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is hidden whenever the field is empty, including right after
                // showDialog resets the field to an empty string.
                if (s.length() <= 0){
                    mIvDelete.setVisibility(View.GONE);
                }else {
                    mIvDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        mEtName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取窗口可见区域的尺寸
                ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = ((Activity)context).getWindow().getDecorView().getRootView().getHeight();
                //计算出键盘的高度
                int heightDifference = screenHeight - r.bottom;

                //当键盘的高度超过整个屏幕的三分之一的时候，就说明键盘展示出来了。
                boolean visible = heightDifference > screenHeight / 3;
                // Example: a root height of 2400 and a visible frame bottom of 1400 give a
                // difference of 1000, which is above 2400 / 3 = 800, so the keyboard counts as
                // shown and dp180 is applied; with no keyboard the difference is near 0 and dp90
                // is used.
                if (visible)
                    setParentMarginBottom(context, (int) context.getResources().getDimension(R.dimen.dp180),mLlParent);
                else
                    setParentMarginBottom(context, (int) context.getResources().getDimension(R.dimen.dp90), mLlParent);
            }
        });
    }

    public void showDialog(String title){
        mTvTitle.setText(title);
        // Clearing the field fires the text watcher, so the clear icon is already gone when the
        // dialog appears.
        mEtName.setText("");
        show();
    }

    @Override
    public void show() {
        super.show();
        // Only API levels 27 and up request the keyboard, and only after the window has been
        // shown.
        if (Build.VERSION.SDK_INT > 26){
            KeyBoardHelper.showKeyBoard(context, mEtName);
        }
    }

    @Override
    public void dismiss() {
        if (Build.VERSION.SDK_INT > 26){
            // The hide request runs at once while the window is still attached, and the real
            // dismissal is posted 100 ms later on the edit text, so the keyboard closes before the
            // dialog goes.
            mEtName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputDialog.super.dismiss();
                }
            }, 100);
            KeyBoardHelper.hideSoftInput(context, mEtName);
        } else {
            super.dismiss();
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.rename_music_dialog;
    }

}
