/*
 * Renders the account tab: it inflates layout_me into this RelativeLayout, binds its child views
 * and fills the profile, subscription, trial and share areas from the application-wide user info.
 * The constructor stores the view in a static field returned by Instance() and then runs init().
 * setActivity must follow, because it sets the host activity, configures the title bar and runs
 * the first initData. initData takes one of three branches (logged-in pro, logged-in free, logged
 * out) and reads trial days and download counts through MainActivity.Instance(). Taps route to
 * IntentHelper screens, MainActivity dialogs or loadActivity, which opens a web dialog for the
 * first broadcast of the stored banner.
 */
package com.belritra.okmusi.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.PresentView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.PlaylistTitleView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.brimevia.lib.utils.ButtonUtil;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.http.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the title bar's listener for onTitleRight and as the click listener for the views wired
 * in init().
 */
public class MeLayoutView extends RelativeLayout implements CustomTitleSkinView.TitleListener,View.OnClickListener {

    private Activity mActivity;
    private PlaylistTitleView mTitleView;
    private CustomTextSkinView mTvLogin;
    private CustomTextSkinView mTvName;
    private CustomTextSkinView mTvEmail;
    private RelativeLayout mRlUpgrade;
    private ImageView mIvVip;
    private PresentView mIvShare;
    private CustomTextSkinView mTvFreeTry;
    private CustomTextSkinView mTvSetting;
    private RelativeLayout mRlPrivilege;
    private ImageView mIvForward;
    private CustomTextSkinView mTvLimitCount;
    private ImageView mIvPrivilege;
    private RelativeLayout mRlShare;
    private CustomTextSkinView mTvHelpCenter;
    private CustomTextSkinView mTvAbout;
    /**
     * Set only through setBannerEntity; loadActivity does nothing while it is null.
     */
    private BannerEntity bannerEntity;
    /**
     * Holds the most recently constructed instance; each constructor call overwrites it.
     */
    private static MeLayoutView meLayoutView;
    private View mLine;

    /**
     * Shown in place of mIvShare when setShareIcon(false) runs, which happens on the pro branch.
     */
    private ImageView mIvShare2;

    public MeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before init(), so Instance() already returns this view while the layout is
        // being inflated.
        meLayoutView = this;
        init();
    }

    public static MeLayoutView Instance() {
        return meLayoutView;
    }

    public void init() {
        // Passing this as the root attaches the layout's children directly to this view, which
        // every findViewById below depends on.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_me, this);
        mTitleView = findViewById(R.id.title_view);
        mTvLogin = findViewById(R.id.tv_login);
        mTvName = findViewById(R.id.tv_name);
        mTvEmail = findViewById(R.id.tv_email);
        mRlUpgrade = findViewById(R.id.rl_to_buy);
        mRlPrivilege = findViewById(R.id.rl_privilege);
        mIvPrivilege = findViewById(R.id.iv_privilege);
        mIvVip = findViewById(R.id.iv_p);
        mIvShare = findViewById(R.id.iv_share);
        mIvShare2 = findViewById(R.id.iv_share2);
        mIvForward = findViewById(R.id.iv_forward);
        mTvFreeTry = findViewById(R.id.tv_left_day);
        mTvLimitCount = findViewById(R.id.tv_left_download);
        mTvSetting = findViewById(R.id.tv_settings);
        mRlShare = findViewById(R.id.rl_share);
        mTvHelpCenter = findViewById(R.id.tv_helper_center);
        mTvAbout = findViewById(R.id.tv_about);
        mLine = findViewById(R.id.line);
        // Each of these eight views sends its taps to onClick, which chooses the action by view
        // id.
        mTvLogin.setOnClickListener(this);
        mRlUpgrade.setOnClickListener(this);
        mRlPrivilege.setOnClickListener(this);
        mTvFreeTry.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mTvHelpCenter.setOnClickListener(this);
        mTvAbout.setOnClickListener(this);
    }


    /**
     * Must run before any tap is handled, since onClick and onTitleRight pass mActivity to
     * IntentHelper; the cast below requires a KyoBaseActivity.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(getResources().getString(R.string.me));
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));
        // Only when the activity reports immersion is the title bar adjusted through
        // StatusBarUtils for the status bar.
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(mActivity, mTitleView.getTitleBar());
        }
        mTitleView.setBackIcon(0, 0, 0, 0);
        mTitleView.setOperateIcon(0, 0, R.drawable.ic_to_play_black, 0);
        mTitleView.hideDownload();

        // The first fill passes false, so none of the MainActivity flags or dialogs in the refresh
        // block are triggered.
        initData(false);
    }

    /**
     * Resets the privilege row, the upgrade row and the VIP icon to their defaults first, so a
     * repeated call does not keep state from an earlier pro or logged-out pass; a null user info
     * means logged out.
     */
    public void initData(boolean refresh) {
        mRlPrivilege.setVisibility(View.VISIBLE);
        mRlUpgrade.setVisibility(View.VISIBLE);
        mIvVip.setImageResource(R.drawable.p);
        if (LinkApplication.getApplication().getUserInfo() != null) {
            UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
            mTvLogin.setVisibility(View.GONE);
            mTvName.setText(userInfo.getUsername());
            mTvEmail.setText(userInfo.getEmail());
            if (userInfo.isPro()) {
                mIvPrivilege.setImageResource(R.drawable.ic_privilege_pro);
                mTvName.setTextColor(getResources().getColor(R.color.color_ecb87b));
                mTvEmail.setTextColor(getResources().getColor(R.color.color_ecb87b));
                mIvForward.setImageResource(R.drawable.ic_forward_pro);
                mRlUpgrade.setVisibility(View.GONE);
                // For pro users this view shows the package text instead of trial days, and the
                // upgrade row is hidden.
                mTvFreeTry.setText(userInfo.getPackageX());
                String unlimitedPro = getResources().getString(R.string.total_downloads_unlimited).toLowerCase();
                String str = String.format(getResources().getString(R.string.total_downloads), unlimitedPro);
                // The colored span runs from the first match of the lowercased word to the end;
                // with "Total downloads: unlimited" it covers 17..26.
                mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(R.color.color_febc72), str, str.indexOf(unlimitedPro), str.length()));
                mIvVip.setImageResource(R.drawable.p_pro);
                mLine.setBackgroundResource(R.color.color_887A69);

                setShareIcon(false);
            } else {
                mIvPrivilege.setImageResource(R.drawable.ic_privilege);
                mTvName.setTextColor(getResources().getColor(R.color.color_848484));
                mTvEmail.setTextColor(getResources().getColor(R.color.color_848484));
                mIvForward.setImageResource(R.drawable.ic_forward_black);
                mLine.setBackgroundResource(R.color.color_666666);

                setShareIcon(true);

                showFreeTrialAndDownload();
            }
            // When refresh is true, MainActivity flags are set first, and the later branches can
            // clear buyLogin again.
            if (refresh) {
                MainActivity.Instance().setBuyLogin(true);
                MainActivity.Instance().setRequestUser(true);
                if (userInfo.isOrder_notice()) {
                    MainActivity.Instance().showGetStartDialog();
                }
                // On this path pwd_type must be non-null for pro users; "password" opens the
                // set-password dialog and "reset" opens the reset dialog, and both also store the
                // user in MainActivity.
                if (userInfo.isPro() && userInfo.getPwd_type().equals("password")) {
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showSetPasswordDiaolg(userInfo);
                    MainActivity.Instance().setUserEntity(userInfo);
                }
                if (userInfo.isPro() && userInfo.getPwd_type().equals("reset")) {
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showReSetPasswordDiaolg(userInfo);
                    MainActivity.Instance().setUserEntity(userInfo);
                }
            }

        } else {
            // Logged out: INVISIBLE keeps the privilege row's space in the layout, while the login
            // button becomes visible.
            setShareIcon(true);
            mRlPrivilege.setVisibility(View.INVISIBLE);
            mTvLogin.setVisibility(View.VISIBLE);

            showFreeTrialAndDownload();
        }
    }

    /**
     * true shows mIvShare and removes mIvShare2 from the layout; false hides mIvShare but keeps
     * its space and shows mIvShare2.
     */
    private void setShareIcon(boolean hasPresent) {
        if (hasPresent) {
            mIvShare.setVisibility(View.VISIBLE);
            mIvShare2.setVisibility(View.GONE);
        } else {
            mIvShare.setVisibility(View.INVISIBLE);
            mIvShare2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initDownloadCount runs before getDays, so the day count read afterward comes after
     * MainActivity has updated its download count; zero days gives the ended text, and any other
     * value gives unlimited downloads plus a day count.
     */
    private void showFreeTrialAndDownload() {
        MainActivity.Instance().initDownloadCount();
        int days = MainActivity.Instance().getDays();
        mTvFreeTry.setTextColor(getResources().getColor(R.color.color_858585));
        SpannableString spannableString;
        String count = String.valueOf(days);
        if (days == 0) {
            String str = String.format(getResources().getString(R.string.total_downloads), "0");
            String free = "0";
            // Colors only the single "0" character: in "Total downloads: 0" the span covers
            // 17..18.
            mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(android.R.color.white), str, str.indexOf(free), str.indexOf(free) + 1));

            String form = getResources().getString(R.string.end);
            String date = String.format(getResources().getString(R.string.free_trial_left), form + " >");
            // Both span ranges start at the length of free_trial, assuming the formatted text
            // begins with that prefix; one range stops before the last character and the other
            // includes it.
            spannableString = StringUtil.getReSizeAndColorSpannable(1.3f, getResources().getColor(android.R.color.white), date, getResources().getString(R.string.free_trial).length(), date.length() - 1, getResources().getString(R.string.free_trial).length(), date.length());
        } else {
            String unlimited = getResources().getString(R.string.total_downloads_unlimited).toLowerCase();
            String str = String.format(getResources().getString(R.string.total_downloads), unlimited);
            // Unlike the pro branch, the span start here is taken from the end of the string, so
            // it assumes the word is the last part of the text.
            mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(R.color.color_febc72), str, str.length() - unlimited.length(), str.length()));
            String form = null;
            // Only values above one take the plural; with days = 3 the argument becomes "3 days
            // >".
            if (days > 1)
                form = " " + getResources().getString(R.string.days).toLowerCase() + "  >";
            else
                form = " " + getResources().getString(R.string.day).toLowerCase() + "  >";
            String date = String.format(getResources().getString(R.string.free_trial_left), count + form);
            spannableString = StringUtil.getReSizeAndColorSpannable(1.3f, getResources().getColor(R.color.skin_white_bg), date, getResources().getString(R.string.free_trial).length(), date.length() - 1, getResources().getString(R.string.free_trial).length(), date.length());
        }
        mTvFreeTry.setText(spannableString);
    }

    public void refreshStatus(PlayerServicePlus playerServicePlus) {

    }

    @Override
    public void onTitleLeft() {

    }

    public void setBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
    }

    @Override
    public void onTitleRight(int index) {
        // Index 0 opens the music player and index 2 loads the banner activity; any other index is
        // ignored.
        switch (index) {
            case 0:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 2:
                loadActivity("me_activity_click_upgrade", "me_activity_click","me_activity_show");
                break;
        }
    }

    // The trace keys passed in are not used; the first-page keys are always sent.
    public void loadActivity(String key1, String key2,String key3) {
        // Only the first broadcast is used, and the method returns silently when there is no
        // banner or the broadcast list is empty.
        if (bannerEntity == null) return;
        if(bannerEntity.getBroadcasts().isEmpty()) return;
        BroadcastEntity entity = bannerEntity.getBroadcasts().get(0);
        if (entity != null) {
            BehaviorBean behavior = entity.getBehavior();
            // The behavior data must be a JSON object; optBoolean gives false when "data1" is
            // absent, and that flag is passed to the web dialog.
            if (JsonUtils.isJSONObject(behavior.getData()))
                try {
                    boolean canRemove = new JSONObject(behavior.getData()).optBoolean("data1");
                    MainActivity.Instance().loadWebDialog(behavior.getUrl(), canRemove, "me_activity_click_upgrade", "me_activity_click");
                    // The show event is traced only after loadWebDialog returns without a JSON
                    // parse error.
                    DataTrace.dataTrace(mActivity, "me_activity_show", null);
                } catch (JSONException e) {
                    // If parsing fails, neither the dialog nor the trace happens.
                    e.printStackTrace();
                }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This branch is taken for pro users too, even though the view then shows the package
            // text.
            case R.id.tv_left_day:
                MainActivity.Instance().show7DaysDialog();
                break;
            case R.id.tv_login:
                IntentHelper.toLogin(mActivity);
                break;
            case R.id.tv_settings:
                IntentHelper.toSetting(mActivity);
                break;
            case R.id.rl_privilege:
                IntentHelper.toAccountSetting(mActivity);
                break;
            case R.id.tv_helper_center:
                // The help page address comes from LinkApplication, which builds it from a string
                // resource.
                IntentHelper.toHelpCenter(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
                break;
            case R.id.rl_to_buy:
                IntentHelper.toPriceSchema(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 1);
                break;
            case R.id.tv_about:
                IntentHelper.toAbout(mActivity);
                break;
            case R.id.rl_present:
                loadActivity("me_activity_click_upgrade2", "me_activity_click2","me_activity_show2");
                break;
            case R.id.rl_share:
                // Repeated fast taps are dropped before the trace event and the share sheet run.
                if (ButtonUtil.isFastDoubleClick())
                    return;
                DataTrace.dataTrace(getContext(),"me_share_click",null);
                ShareUtils.shareText(mActivity,"Share", getResources().getString(R.string.belritra_app_text));
                // Runs after the share sheet is requested and passes the copy-click trace key to
                // MainActivity.
                MainActivity.Instance().setCouponDialogCoupon("", "", "me_copy_click");
                break;
        }
    }
}
