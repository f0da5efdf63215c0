/*
 * Makes sure a resource archive named python3.zip is available and reports its path to a listener,
 * downloading the archive when no cached copy exists. The download and retry buttons both call
 * startDownload, while the explore and feedback buttons only notify onSubmitListener. callbackId
 * marks a download in flight and is reset by initParams on finish, error or cancel. After an
 * error, if the network is up, the download is tried again after five seconds, and each retry also
 * sends a feedback report, up to five reports.
 */
package com.belritra.okmusi.dialog.resource;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.presenter.feedback.FeedbackPresenter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.http.HttpEntity;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import java.io.File;

public class DownloadResourceDialog extends BaseDialog implements View.OnClickListener, DownloadListener {
    /**
     * Passed to the download as its request code; the download callbacks receive it as what and do
     * not check it.
     */
    private static final int DOWNLOAD_RESOURCE_ID = 102;
    private Activity mContext;
    private LinearLayout mLlDownload,mLlTip,mLlProgress;
    private CustomTextSkinView mTvTitle,mTvDownload,mTvExplore,mTvRetry,mTvProgress,mTvFeedBack;
    private ProgressBar mPb;
    private FeedbackPresenter feedbackPresenter = new FeedbackPresenter(this);
    private int mCurrentProgress = 0;
    /**
     * -1 means no download is in flight; any other value makes startDownload return without
     * starting a second download.
     */
    private int callbackId = -1;
    /**
     * Counts the feedback reports sent by takeFeedback and stops them after five; it does not
     * limit the delayed download retries.
     */
    private int retry;
    private boolean loadSuccess;
    private boolean flag;
    private Exception exception;
    private DownloadResourceDialog.onResourceLoadListener listener;
    private PostHandler handler = new PostHandler();

    public DownloadResourceDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_download_resource_progress, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context));
        this.setContentView(view, params);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mLlDownload = (LinearLayout) view.findViewById(R.id.ll_download);
        mLlTip = (LinearLayout) view.findViewById(R.id.ll_tip);
        mLlProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
        mTvTitle = (CustomTextSkinView) view.findViewById(R.id.tv_title);
        mTvDownload = (CustomTextSkinView) view.findViewById(R.id.tv_download);
        mTvExplore = (CustomTextSkinView) view.findViewById(R.id.tv_explore);
        mTvRetry = (CustomTextSkinView) view.findViewById(R.id.tv_retry);
        mTvProgress = (CustomTextSkinView) view.findViewById(R.id.tv_progress);
        mTvFeedBack = (CustomTextSkinView) view.findViewById(R.id.tv_feedback);
        mPb = (ProgressBar) view.findViewById(R.id.pb);

        mTvDownload.setOnClickListener(this);
        mTvExplore.setOnClickListener(this);
        mTvRetry.setOnClickListener(this);
        mTvFeedBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_download:
                // Always true inside this case; the click is traced and then starts the download.
                if (v.getId() == R.id.tv_download) {
                    DataTrace.dataTrace(mContext, "resource_pack_click_download", null);
                }
                startDownload();
                break;
            case R.id.tv_retry:
                startDownload();
                break;
            case R.id.tv_explore:
                this.dismiss();
                // The dialog is dismissed before the listener runs.
                if(onSubmitListener != null){
                    onSubmitListener.onSubmit();
                }
                break;
            case R.id.tv_feedback:
                if(onSubmitListener != null){
                    // The feedback button reports through onCancel and leaves the dialog open.
                    onSubmitListener.onCancel();
                }
                break;
        }
    }

    public void startDownload(){
        File file = new File(mContext.getCacheDir(), "python3.zip");
        // An existing cached archive skips the download and goes straight to the listener with its
        // absolute path.
        if(!FileUtils.exists(file.getAbsolutePath())){
            if(callbackId != -1){
                return;
            }
            // The returned id is kept so that repeated clicks during this download are ignored.
            callbackId = HttpEntity.getInstance().download(mContext, mContext.getResources().getString(R.string.python_resource_url), com.belritra.filemanager.utils.FileUtils.getCacheDir(mContext), "python3.zip", DOWNLOAD_RESOURCE_ID, this);
            L.e("startDownload","callbackId:\t"+callbackId);
        }else {
            if(listener != null){
                listener.onResourceLoadSuccess(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onProgress(int what, int progress, long fileCount) {
        L.e("onProgress",""+progress);
    }

    @Override
    public void onFinish(int what, String filePath) {
        // callbackId is reset before the listener runs, so the listener can call startDownload to
        // begin a new download.
        initParams();
        loadSuccess = true;
        if(listener != null){
            listener.onResourceLoadSuccess(filePath);
        }
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        this.exception = exception;
        L.e("onDownloadError",exception.getMessage()+",");
        initParams();
        // Without a network no retry is scheduled; only the retry button can start another
        // download.
        if(!NetWorkUtils.isNetAvaliable(mContext)){
            return;
        }
        // After 5000 ms the download is attempted again and a feedback report is sent. If a retry
        // click already started a download, startDownload returns early, but the report is still
        // sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDownload();
                takeFeedback();
            }
        }, 5000);
    }

    public void takeFeedback(){
        if (retry < 5){
            ++retry;
            // The report carries the logged-in user's email, or an empty string when there is no
            // user info, plus the message of the exception stored by onDownloadError.
            UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
            String mail = "";
            if (null != userInfo) {
                mail = userInfo.getEmail();
            }
            feedbackPresenter.feedback(mContext,"","",exception.getMessage(),mail,"","/feedback/addFeedback", String.class);
        }
    }

    public void initParams(){
        callbackId = -1;
    }

    /**
     * A cancelled download also frees callbackId, so startDownload can run again.
     */
    @Override
    public void onCancel(int what) {
        initParams();
    }

    @Override
    public void onPause(int what) {

    }

    @Override
    public void onResume(int what) {

    }

    public Exception getException() {
        return exception;
    }

    public void setListener(DownloadResourceDialog.onResourceLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the archive's path, whether it was already cached or has just been downloaded.
     */
    public interface onResourceLoadListener{
        void onResourceLoadSuccess(String path);
    }
}
