/*
 * Shows the progress of a script repair run by LocalFolderUpgrade, then a success panel whose
 * button dismisses the dialog and restarts the app. startFixScript registers this dialog as the
 * fix listener and shows it. Each onFix callback is posted through handler before it updates the
 * text and the bar. Half a second after progress reaches 100, the progress panel is swapped for
 * the success panel.
 */
package com.belritra.okmusi.dialog.resource;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.presenter.feedback.FeedbackPresenter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class FixScriptDialog extends BaseDialog implements View.OnClickListener, LocalFolderUpgrade.fixScriptListener {
    private Activity mContext;
    private LinearLayout mLlProgress,mLlSuccess;
    private CustomTextSkinView mTvTitle,mTvProgress,mTvRestart;
    private ProgressBar mPb;
    private FeedbackPresenter feedbackPresenter = new FeedbackPresenter(this);
    private PostHandler handler = new PostHandler();

    public FixScriptDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fix_script_dialog, null);
        // The content is sized to the full screen; the casts require an Activity context.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context));
        this.setContentView(view, params);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mLlProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
        mLlSuccess = (LinearLayout) view.findViewById(R.id.ll_success);
        mTvTitle = (CustomTextSkinView) view.findViewById(R.id.tv_title);
        mTvProgress = (CustomTextSkinView) view.findViewById(R.id.tv_progress);
        // The restart button uses the tv_submit id, which is the id onClick matches.
        mTvRestart = (CustomTextSkinView) view.findViewById(R.id.tv_submit);
        mPb = (ProgressBar) view.findViewById(R.id.pb);

        mTvRestart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                this.dismiss();
                LinkApplication.getApplication().restartApp();
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so once shown it stays until the restart button is pressed.
     */
    public void startFixScript(){
        LocalFolderUpgrade.Instance().fixScript(this);
        this.show();
    }

    @Override
    public void onFix(final int progress) {
        // The view updates run in a runnable posted to handler instead of directly inside the
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is shown as a percentage; for example, 42 shows as 42% and sets the bar
                // to 42.
                mTvProgress.setText(progress+"%");
                mPb.setProgress(progress);
                // Only an exact value of 100 switches panels; a run that never reports 100 leaves
                // the progress panel showing.
                if(progress == 100){
                    // The 500 ms delay keeps the full bar visible briefly before the success panel
                    // replaces it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLlProgress.setVisibility(View.GONE);
                            mLlSuccess.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        });
    }
}
