/*
 * Shows a download-limit dialog, sized to the screen width, that offers upgrading to Pro or
 * unlocking downloads by watching ads. showAdsAndProDialog keeps the caller's download object,
 * sets the sections and texts from the state of the DownloadLimit singleton, then shows the
 * dialog. Clicks report UPGRADE_TO_PRO or WATCH_ADS to onSubmitListener, or onCancel for the close
 * icon. Because dismiss is overridden, every dismissal also calls
 * DownloadLimit.setEveryDayDownloadLimit and sets the first-dialog flag in shared preferences to
 * false.
 */
package com.belritra.okmusi.dialog.ads;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.custom.radius.RadiusRelativeLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

public class AdsAndProNeoDialog extends BaseDialog implements View.OnClickListener {
    public static final int UPGRADE_TO_PRO = 0;
    public static final int WATCH_ADS = 1;
    /**
     * Stored through setUrl and returned by getUrl; nothing else in the dialog reads it.
     */
    private String url;
    private ImageView mTvClose;
    private CustomTextSkinView mTvTitle;
    private CustomTextSkinView mTvProTip;
    private GradientTextSkinView mTvUpgrade;
    private GradientTextSkinView mTvWatchAds;
    private CustomTextSkinView mTvUnlimit;
    private CustomTextSkinView mTvSpeed;
    private CustomTextSkinView mTvNoAd;
    private RelativeLayout mRlPro;
    private LinearLayout mLlAds;
    private LinearLayout mLlUnlimitDownload;
    private RadiusRelativeLayout mRlRadius;
    private Activity mContext;
    private CustomTextSkinView mLine;
    private CustomTextSkinView tvAdDiscount;
    /**
     * Opaque payload kept from showAdsAndProDialog and passed back only with the WATCH_ADS
     * callback.
     */
    private Object downloadInfo;
    /**
     * Plain flag for callers via isBatch and setBatch; the dialog's layout and clicks do not
     * depend on it.
     */
    private boolean batch;

    public AdsAndProNeoDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_limit, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context)
                , ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextSkinView) view.findViewById(R.id.tv_title);
        mTvProTip = (CustomTextSkinView) view.findViewById(R.id.tv_pro_tip);
        mTvUpgrade = (GradientTextSkinView) view.findViewById(R.id.tv_upgrade);
        mTvWatchAds = (GradientTextSkinView) view.findViewById(R.id.tv_watch_ads);
        mTvUnlimit = view.findViewById(R.id.tv_unlimit);
        mTvSpeed = view.findViewById(R.id.tv_speed);
        mTvNoAd = view.findViewById(R.id.tv_no_ad);
        mLine = view.findViewById(R.id.line);
        mRlPro = view.findViewById(R.id.rl_pro);
        mLlAds = view.findViewById(R.id.ll_watch);
        mLlUnlimitDownload = view.findViewById(R.id.tv_unlimit_download);
        mRlRadius = view.findViewById(R.id.rl_radius);
        tvAdDiscount = view.findViewById(R.id.tv_ad_discount);
        mTvClose.setOnClickListener(this);
        mTvWatchAds.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        // Watching ads is reached through tv_unlimit_download; onClick wires the tv_watch_ads
        // button to the upgrade path.
        mLlUnlimitDownload.setOnClickListener(this);

    }

    public void showAdsAndProDialog(Object downloadInfo) {
        this.downloadInfo = downloadInfo;
        showDownloadLimit();
        show();
    }

    private void  showDownloadLimit(){
        // Every text is reset on each call, so a reused dialog does not keep the tip7 text that an
        // earlier limited state put into mTvProTip.
        mTvProTip.setText(mContext.getResources().getString(R.string.download_limit_dialog_tip3));
        mTvUnlimit.setText(mContext.getResources().getString(R.string.download_limit_dialog_tip4));
        mTvSpeed.setText(mContext.getResources().getString(R.string.download_limit_dialog_tip5));
        mTvNoAd.setText(mContext.getResources().getString(R.string.download_limit_dialog_tip6));
        mTvUpgrade.setText(mContext.getResources().getString(R.string.upgrade_to_pro));
        mTvWatchAds.setText(mContext.getResources().getString(R.string.upgrade_ad));
        boolean isLimited = DownloadLimit.getInstance().limit();
        // Worked case: limited, with 0 downloads left and 2 ads left, shows the Pro block, the
        // upgrade button and the ads row, hides the title and line, and swaps in tip7. Not
        // limited, with 3 downloads left, shows the Pro block, upgrade button, title and line but
        // hides the ads row.
        mRlPro.setVisibility((isLimited || DownloadLimit.getInstance().getRestDownloadCount() > 0) ? View.VISIBLE : View.GONE);
        // The ads row appears only once no free downloads remain and at least one ad unlock is
        // left, whatever isLimited says.
        mLlAds.setVisibility((DownloadLimit.getInstance().getRestDownloadCount() <= 0 && DownloadLimit.getInstance().getRestAdsCount() > 0) ? View.VISIBLE : View.GONE);
        mTvUpgrade.setVisibility((isLimited || DownloadLimit.getInstance().getRestDownloadCount() > 0) ? View.VISIBLE : View.GONE);
        mTvTitle.setVisibility(isLimited ? View.GONE : View.VISIBLE);
        mLine.setVisibility(DownloadLimit.getInstance().getRestDownloadCount() > 0 ? View.VISIBLE : View.GONE);
        if (isLimited) {
            mTvProTip.setText(mContext.getResources().getString(R.string.download_limit_dialog_tip7));
        } else {
            int count = DownloadLimit.getInstance().getRestDownloadCount();
            String string = String.format(mContext.getResources().getString(R.string.download_limit_dialog_title_format), count);
            // Colors only the final character of the formatted title red, the range from
            // string.length() - 1 to string.length().
            SpannableString spannableString = StringUtil.getColorSpannable(mContext.getResources().getColor(R.color.color_ff0000), string, string.length() - 1, string.length());
            mTvTitle.setText(spannableString);
        }
        boolean needGradient = DownloadLimit.getInstance().getRestDownloadCount() > 0;
        // Called with false as well as true, so the flag follows the current count on each show
        // rather than the state from an earlier one.
        mRlRadius.setNeedGradient(needGradient);
        if (needGradient) {
            // Three-stop gradient from white through color_fffbf5 to color_ffedd0, applied only
            // while downloads remain.
            int[] gradient = {mContext.getResources().getColor(android.R.color.white)
                    , mContext.getResources().getColor(R.color.color_fffbf5)
                    , mContext.getResources().getColor(R.color.color_ffedd0)};
            mRlRadius.setGradientColor(gradient);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss() on every dismissal, so the onClick paths that notify before
        // dismissing let the listener see the DownloadLimit state from before this call.
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
        SharedPreferencesUtils.setIsFirstDialog(mContext, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Dismisses first, so the limit reset and the preference update happen before
                // onCancel reaches the listener.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_unlimit_download:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(WATCH_ADS,downloadInfo);
                }
                dismiss();
                break;
            case R.id.tv_upgrade:
            case R.id.tv_watch_ads:
                if (onSubmitListener != null) {
                    // Uses the one-argument onSubmit, so no download payload comes with an upgrade
                    // request.
                    onSubmitListener.onSubmit(UPGRADE_TO_PRO);
                }
                dismiss();
                break;
        }
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
