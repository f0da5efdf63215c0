/*
 * Draws a stateful overlay that switches between loading, retry and no-data panels by toggling the
 * visibility of views inflated from a layout picked by orientation. Taps on the retry, no-data and
 * search buttons go to an optional LoadingViewListener, while the help and download-guide buttons
 * navigate on their own. For users who are not pro, a Unity banner ad is loaded at construction
 * and shown or hidden by the banner callbacks. Set progressHorizental before showLoading or
 * showProgress, because both read it.
 */
package com.belritra.okmusi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.radius.RadiusLinearLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.library.LibraryActivity;
import com.belritra.okmusi.view.user.ContactFeedbackActivity;
import com.brimevia.lib.log.L;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;

public class LoadingView extends RelativeLayout {

    protected RelativeLayout mRelativeLayoutLoading;
    protected ProgressBar mProgress;
    protected ProgressBar mProgressHorizental;
    // 是否使用横向进度条
    protected boolean progressHorizental;
    protected LinearLayout mLlRetry;
    protected RadiusLinearLayout mLlRetryBtn;
    protected LinearLayout mLlNoData;
    protected CustomTextSkinView mTvFirstTip;
    protected CustomTextSkinView mTvSecondTip;

    protected CustomTextSkinView mTvLoadingTip;
    protected CustomTextSkinView mTvErrorTip;
    protected CustomTextSkinView mTvErrorTip2;
    protected CustomTextSkinView mTvNoDataTip3;
    protected CustomTextSkinView mTvRetry;
    protected ImageView mIvRetry;
    protected ImageView mIvNoData;
    protected ImageView mIvError;

    protected GradientTextSkinView mBtnNoData;
    /**
     * May be null; each listener-driven click checks for null before forwarding.
     */
    protected LoadingViewListener mListener;

    protected TextView tvHowDownload;
    protected TextView tvDownloadFeedback;


    public void setListener(LoadingViewListener listener) {
        mListener = listener;
    }

    /**
     * Each method matches one button: retry, no-data, feedback, search feedback and search retry.
     */
    public interface LoadingViewListener {
        void onFailedClickListener();

        void onNoDataClick();

        void onFeedBackClick();
        void onSearchFeedBackClick();
        void onSearchRetryClick();
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is chosen once, at construction, from the orientation at that moment; subclasses
     * may override it, but the layout must contain every id looked up in initView.
     */
    protected int getLayout(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.view_loading_landscape : R.layout.view_loading;
    }

    /**
     * Inflating with this as root attaches the children directly. Listeners are set right after
     * the lookups, so a layout missing any of these ids fails here.
     */
    private void initView(Context context) {
        View view;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = LayoutInflater.from(context).inflate(getLayout(context), this);
        } else {
            view = LayoutInflater.from(context).inflate(getLayout(context), this);
        }
        mRelativeLayoutLoading = view.findViewById(R.id.rl_progress_bar);
        mProgressHorizental = view.findViewById(R.id.progress_bar_horizental);
        mProgress = view.findViewById(R.id.progress_bar);
        mLlRetry = view.findViewById(R.id.ll_retry);
        mLlNoData = view.findViewById(R.id.ll_no_data);
        mLlRetryBtn = view.findViewById(R.id.ll_retry_btn);
        mTvFirstTip = view.findViewById(R.id.tv_first_tip);
        mTvSecondTip = view.findViewById(R.id.tv_second_tip);
        mTvNoDataTip3 = view.findViewById(R.id.tv_third_tip);
        mBtnNoData = view.findViewById(R.id.btnNoData);
        mTvLoadingTip = view.findViewById(R.id.tv_loading_text);
        mTvErrorTip = view.findViewById(R.id.tv_tip);
        mTvErrorTip2 = view.findViewById(R.id.tv_tip2);
        mTvRetry = view.findViewById(R.id.tv_retry);
        mIvRetry = view.findViewById(R.id.iv_retry);
        mIvNoData = view.findViewById(R.id.iv_no_data_bg);
        mIvError = view.findViewById(R.id.iv_error);
        mLlRetryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFailedClickListener();
                }
            }
        });
        mBtnNoData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNoDataClick();
                }
            }
        });

		tvHowDownload = view.findViewById(R.id.tv_how_download);
        tvDownloadFeedback   = view.findViewById(R.id.tv_download_feedback);

        tvSearchRetry   = view.findViewById(R.id.tv_search_retry);
        tvSearchFeedback   = view.findViewById(R.id.tv_search_feedback);
        tvSearchHelp   = view.findViewById(R.id.tv_search_help);

        rlLoadingParentAd   = view.findViewById(R.id.rl_loading_parent_ad);
        rlLoadingAd   = view.findViewById(R.id.rl_loading_ad);
        bannerLoading   = view.findViewById(R.id.banner_loading);
        ivLoadingAdClose   = view.findViewById(R.id.iv_loading_ad_close);
        tvSearchRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSearchRetryClick();
                }
            }
        });
        tvSearchFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSearchFeedBackClick();
                }
            }
        });
        // Opens the help center directly with a URL from makeEntireUrl, without going through the
        // listener.
        tvSearchHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.toHelpCenter(context, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_open_noresult), getResources().getString(R.string.me_help_center));
            }
        });

        tvHowDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(context, "library_no_files_how_to_dl", null);
				// While the flag is true, the first tap clears it and opens the download guide.
				// Later taps go to main from LibraryActivity, or else call toDiscover on
				// MainActivity.Instance(), which must exist.
				if (SharedPreferencesUtils.getIsShowDownload(getContext())) {
                    // 下载说明只显示一次
                    SharedPreferencesUtils.setIsShowDownload(getContext(), false);
                    IntentHelper.toHowDownload(context,0);
                } else {
                    if(context instanceof LibraryActivity) {
                        IntentHelper.toMain(context);
                  }else{
                        MainActivity.Instance().toDiscover();
                    }
                }
            }
        });

		tvDownloadFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(context, "library_no_files_feedback", null);
				Intent it = new Intent(context,ContactFeedbackActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
                // Activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(it);
            }
        });

        // The close icon casts the host context to BaseLinkActivity, so this view must live inside
        // one.
        ivLoadingAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseLinkActivity)getContext()).showRemoveAdDiaolg("library_");
            }
        });

        // 非 pro 用户显示广告
        if(!LinkApplication.getApplication().isPro()) {
            initBanner(context);
        }
	}

    private Banner bannerLoading;
    private RelativeLayout rlLoadingParentAd;
    private RelativeLayout rlLoadingAd;
    private ImageView ivLoadingAdClose;
    /**
     * BannerView needs an Activity, so other contexts get no banner. The dp320 by dp75 dimensions
     * are turned into pixels and truncated, and the view is added at once, with visibility left to
     * the listener.
     */
    private void initBanner(Context context) {
        if (context instanceof Activity) {
            BannerView bottomBannerView = new BannerView((Activity)context, "banner_search", new UnityBannerSize((int)getResources().getDimension(R.dimen.dp320),(int)getResources().getDimension(R.dimen.dp75)));
            bottomBannerView.setListener(bannerListener);
            bottomBannerView.load();
            rlLoadingAd.addView(bottomBannerView);
        }
    }

    /**
     * Shows the ad container and its close icon on a successful load and hides both on failure.
     */
    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            rlLoadingAd.setVisibility(View.VISIBLE);
            ivLoadingAdClose.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            rlLoadingAd.setVisibility(View.GONE);
            ivLoadingAdClose.setVisibility(View.GONE);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }
    };

    private TextView tvSearchRetry;
    private TextView tvSearchFeedback;
    private TextView tvSearchHelp;
    /**
     * The other panels become INVISIBLE, so they keep their space. The spinner or the horizontal
     * bar is shown depending on progressHorizental.
     */
    public void showLoading() {
        mRelativeLayoutLoading.setVisibility(View.VISIBLE);
        mLlNoData.setVisibility(View.INVISIBLE);
        mLlRetry.setVisibility(View.INVISIBLE);
        if (!progressHorizental) {
            mProgress.setVisibility(View.VISIBLE);
            mProgressHorizental.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mProgressHorizental.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Does nothing unless horizontal mode is set, and leaves the retry and no-data panels as they
     * are.
     */
    public void showProgress(int progress) {
        if (progressHorizental) {
            mRelativeLayoutLoading.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mProgressHorizental.setVisibility(View.VISIBLE);

            mProgressHorizental.setProgress(progress);
        }

    }

    /**
     * Passes the value straight to setBackgroundColor, so it must be a color int, not a resource
     * id.
     */
    public void setLoadingBg(int res) {
        mRelativeLayoutLoading.setBackgroundColor(res);

    }



    /**
     * All three panels become GONE, so whatever lies beneath shows through.
     */
    public void showContentView() {

        mRelativeLayoutLoading.setVisibility(View.GONE);
        mLlNoData.setVisibility(View.GONE);
        mLlRetry.setVisibility(View.GONE);
    }

    /**
     * Leaves the no-data panel's visibility as it was.
     */
    public void showFailed() {
        mRelativeLayoutLoading.setVisibility(View.INVISIBLE);
        mLlRetry.setVisibility(View.VISIBLE);
    }

    public void showNoData() {
        mRelativeLayoutLoading.setVisibility(View.INVISIBLE);
        mLlRetry.setVisibility(View.INVISIBLE);
        mLlNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Help stays visible together with either retry or feedback; channelSearchClose hides all
     * three.
     */
    public void showSearchRetry() {
        tvSearchRetry.setVisibility(View.VISIBLE);
        tvSearchFeedback.setVisibility(View.GONE);
        tvSearchHelp.setVisibility(View.VISIBLE);
    }
    public void showSearchFeedBack() {
        tvSearchRetry.setVisibility(View.GONE);
        tvSearchFeedback.setVisibility(View.VISIBLE);
        tvSearchHelp.setVisibility(View.VISIBLE);
    }

    public void channelSearchClose() {
        tvSearchRetry.setVisibility(View.GONE);
        tvSearchFeedback.setVisibility(View.GONE);
        tvSearchHelp.setVisibility(View.GONE);
    }

    public void setErrorTip(CharSequence text) {
        // LinkMovementMethod makes clickable spans in the tip respond to taps.
        mTvErrorTip.setText(text);
        mTvErrorTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setRetryText(CharSequence text) {
        // Hides the retry icon; initRetryText brings back the icon, the default text, the second
        // tip and the network error image.
        mIvRetry.setVisibility(View.GONE);
        mTvRetry.setText(text);
    }

    public void initRetryText() {
        mIvRetry.setVisibility(View.VISIBLE);
        mTvRetry.setText(getResources().getString(R.string.retry));
        mTvErrorTip2.setVisibility(View.VISIBLE);
        mIvError.setImageResource(R.drawable.hint_network_error);
    }

    public void setProgressHorizental(boolean progressHorizental) {
        this.progressHorizental = progressHorizental;

    }

    public void setProgressSize(int size) {
        // size is a dimension resource used for both width and height; the cast requires the bar's
        // layout params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mProgress.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(size);
        layoutParams.height = (int) getResources().getDimension(size);
        L.e("setProgressSize", layoutParams.width + "," + layoutParams.height);
        mProgress.setLayoutParams(layoutParams);

    }

    public void showFirstTip(CharSequence text) {
        mTvFirstTip.setText(text);
    }

    public void showSecondTip(CharSequence text) {
        mTvSecondTip.setText(text);
    }

    public void showSecondTip(SpannableString text) {
        mTvSecondTip.setText(text);
    }

    public void showThirdTip(CharSequence text) {
        mTvNoDataTip3.setVisibility(View.VISIBLE);
        mTvNoDataTip3.setText(text);
    }

    public void showDownloadBtn(){
		tvHowDownload.setVisibility(VISIBLE);
		tvDownloadFeedback.setVisibility(VISIBLE);

        // The download buttons and the ad area replace each other; goneDownloadBtn shows the ad
        // area again only for users who are not pro.
        rlLoadingParentAd.setVisibility(GONE);
	}

    public void goneDownloadBtn(){
        tvHowDownload.setVisibility(GONE);
        tvDownloadFeedback.setVisibility(GONE);

        if (!LinkApplication.getApplication().isPro()) {
            rlLoadingParentAd.setVisibility(VISIBLE);
        }else{
            rlLoadingParentAd.setVisibility(GONE);;
        }
    }

    public void showBtnNoDataTip(CharSequence text) {
        mBtnNoData.setVisibility(View.VISIBLE);
        mBtnNoData.setText(text);
    }

    public void showThirdTip() {
        // Hides only the second error tip; unlike showThirdTip(CharSequence), it leaves
        // mTvNoDataTip3 untouched.
        mTvErrorTip2.setVisibility(View.GONE);
    }

    public void showLoadingTip(CharSequence tip) {
        mTvLoadingTip.setVisibility(View.VISIBLE);
        mTvLoadingTip.setText(tip);
    }

    public void hideLoadingTip() {
        mTvLoadingTip.setVisibility(View.GONE);
    }

    public void showNoDataBg(int res) {
        mIvNoData.setImageResource(res);
    }

    public void showErrorBg(int res) {
        mIvError.setImageResource(res);
    }

    public void setMovementMethod(){
        mTvSecondTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setProgressBarColor(int color){
        android.content.res.ColorStateList csl= ColorStateList.valueOf(color);
        // The tint applies only to the indeterminate drawable of the circular bar, not to the
        // horizontal one.
        mProgress.setIndeterminateTintList(csl);

    }

}
