/*
 * Full-screen loading dialog that starts non-cancelable and, in countdown mode, becomes cancelable
 * once a 10-second TimeCounter finishes. The timer starts either in the two-argument constructor
 * or in showDialog(true), and dismiss cancels and drops it.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.okmusi.R;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

import java.lang.ref.WeakReference;

public class LoadingDialog extends BaseDialog {

    private Activity context;

    private boolean countDown;

    private TimeCounter counter;


    public LoadingDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        this.context = context;
    }

    public LoadingDialog(Activity context, boolean countDown) {
        super(context, R.style.WaitDialogStyle);
        this.context = context;
        this.countDown = countDown;
        if (countDown){
            if (counter == null){
                // In this constructor the 10,000 ms countdown starts at construction, not when the
                // dialog is shown.
                counter = new TimeCounter(this, 10000, 1000);
            }
            counter.start();
        }
    }

    public void showDialog(boolean countDown){
        this.countDown = countDown;
        if (countDown){
            // Each countdown show restores the non-cancelable state and replaces any running timer
            // with a fresh one, so the 10 seconds count from this call; showDialog(false) leaves
            // both cancelability and the timer as they were.
            setCancel(false);
            if (counter != null){
                counter.cancel();
                counter = null;
            }
            if (counter == null){
               counter = new TimeCounter(this, 10000, 1000);
            }
            counter.start();
        }
        show();
    }


    @Override
    protected void init_dialog(final Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading,null);
        setContentView(v, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancel(false);
    }

    private void setCancel(boolean flag){
        setCancelable(flag);
        setCanceledOnTouchOutside(flag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (counter != null){
            counter.cancel();
            counter = null;
        }
    }

    /**
     * The timer holds the dialog only weakly, so a pending timer does not keep it reachable;
     * onTick does nothing, and only onFinish has an effect.
     */
    public static class TimeCounter extends CountDownTimer{

        private WeakReference<LoadingDialog> dialogWeakReference;

        public TimeCounter(LoadingDialog dialog, long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
            dialogWeakReference = new WeakReference<>(dialog);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // If the dialog has already been collected, finishing does nothing; otherwise back
            // presses and outside taps can now close it.
            if (dialogWeakReference.get() != null){
                dialogWeakReference.get().setCancel(true);
            }
        }
    }
}
