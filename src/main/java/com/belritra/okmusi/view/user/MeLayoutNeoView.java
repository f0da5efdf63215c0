/*
 * Renders the "me" screen as an inflated RelativeLayout: a regular or a pro user card, a login
 * button when no user is known, and rows whose taps open other screens through IntentHelper. The
 * last constructed instance is kept in a static field so other code can reach it through
 * Instance(). After construction, setActivity has to be called before any tap is handled, because
 * it stores the Activity that every click handler passes on, and it then calls initData to fill
 * the cards. initData reads the user and pro state from LinkApplication and, on a first call, asks
 * MainActivity to show start or password dialogs. loadActivity opens a web dialog from the first
 * broadcast of the BannerEntity given to setBannerEntity.
 */
package com.belritra.okmusi.view.user;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.ShadowLayout;
import com.belritra.okmusi.custom.radius.RadiusRelativeLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.PlaylistTitleView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.brimevia.lib.utils.ButtonUtil;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.http.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeLayoutNeoView extends RelativeLayout implements CustomTitleSkinView.TitleListener, View.OnClickListener {
    private PlaylistTitleView mTitleView;
    private Activity mActivity;
    /**
     * Overwritten by every constructor call, so it holds the most recently built view; Instance()
     * returns null until one has been constructed.
     */
    private static MeLayoutNeoView meLayoutView;
    private Context mContext;

    /**
     * mTvName, mTvEmail and mTvLimitCount belong to the non-pro card (mUserLayout), while
     * mTvNamePro and mTvEmailPro belong to the pro card (mUserProLayout).
     */
    private CustomTextSkinView mTvSetting, mTvHelpCenter, mTvAbout, mTvLogin, mTvName, mTvEmail, mTvLimitCount, mTvNamePro, mTvEmailPro;
    private GradientTextSkinView mTvUpgrade;
    private ShadowLayout mUserLayout, mUserProLayout;
    private RelativeLayout mRlShare, mRlMsg, mRlPrivilege;
    private CustomTextSkinView tvLifeTag;

    private RadiusRelativeLayout mRlRadius;
    /**
     * Read only by loadActivity, which does nothing while this is still null.
     */
    private BannerEntity bannerEntity;

    public MeLayoutNeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before inflation, so Instance() already returns this view while init() runs.
        meLayoutView = this;
        mContext = context;
        init();
    }

    public static MeLayoutNeoView Instance() {
        return meLayoutView;
    }

    public void init() {
        // Inflating with this view as the attached root is what lets the findViewById calls below
        // find the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_me_neo, this);

        mTitleView = (PlaylistTitleView) findViewById(R.id.title_view);
        mTvSetting = findViewById(R.id.tv_settings);
        mRlShare = findViewById(R.id.rl_share);
        mTvHelpCenter = findViewById(R.id.tv_helper_center);
        mTvAbout = findViewById(R.id.tv_about);
        mUserLayout = findViewById(R.id.me_top);
        mTvLogin = findViewById(R.id.tv_login);
        mRlMsg = findViewById(R.id.rl_msg);
        mTvName = findViewById(R.id.tv_name);
        mTvEmail = findViewById(R.id.tv_email);
        mTvLimitCount = findViewById(R.id.tv_left_download);
        mRlRadius = findViewById(R.id.rl_radius);
        mTvUpgrade = findViewById(R.id.tv_upgrade);
        mUserProLayout = findViewById(R.id.me_top_pro);
        mTvNamePro = findViewById(R.id.tv_name_pro);
        mTvEmailPro = findViewById(R.id.tv_email_pro);
        mRlPrivilege = findViewById(R.id.rl_privilege);
        tvLifeTag = findViewById(R.id.tv_life_tag);
        // All eight listeners point at this view, and onClick tells the sources apart by view id.
        mRlMsg.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        mRlPrivilege.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mTvHelpCenter.setOnClickListener(this);
        mTvAbout.setOnClickListener(this);

    }

    /**
     * The cast below requires the Activity to be a KyoBaseActivity; status bar height and padding
     * are added to the title bar only when that activity reports immersive mode.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.me));
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(mActivity, mTitleView.getTitleBar());
        }
        mTitleView.setBackIcon(0, 0, 0, 0);
        // The play icon follows the stored NIGHT_MODE preference: white when its value equals
        // "NIGHT_MODE", black for any other value.
        if(SharedPreferencesUtils.getKey(mActivity, "NIGHT_MODE").equals("NIGHT_MODE")){
            mTitleView.setOperateIcon(0,0,R.drawable.ic_to_play_white, 0);
        }else {
            mTitleView.setOperateIcon(0,0,R.drawable.ic_to_play_black, 0);
        }
        mTitleView.hideDownload();
        mRlRadius.setNeedGradient(true);
        // Gradient stops in drawing order: white, then the two warm resource colours.
        int[] colors = {getResources().getColor(android.R.color.white), getResources().getColor(R.color.color_fffbf5),
        getResources().getColor(R.color.color_ffedd0) };
        mRlRadius.setGradientColor(colors);
        // Called with false, so setting the activity fills the cards but never triggers the
        // MainActivity dialogs.
        initData(false);
    }

    public void initData(boolean isFirst) {
        // Which card is visible comes from the application-level pro flag, while the text filled
        // in below depends on userInfo.isPro(); these two lines always leave exactly one card
        // visible.
        mUserProLayout.setVisibility(LinkApplication.getApplication().isPro() ? VISIBLE : GONE);
        mUserLayout.setVisibility(LinkApplication.getApplication().isPro() ? GONE : VISIBLE);
        mTvUpgrade.setVisibility(VISIBLE);
        mRlPrivilege.setVisibility(VISIBLE);
        if (LinkApplication.getApplication().getUserInfo() != null) {
            UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
            mTvLogin.setVisibility(GONE);
            if(userInfo.isPro()){
                mTvNamePro.setText(userInfo.getUsername());
                mTvEmailPro.setText(userInfo.getEmail());
                // The subscription tag is shown only when the package name is non-empty; for
                // example, a package value of "Yearly" is shown after the subscribtion string and
                // a space.
                if(userInfo!=null&&!TextUtils.isEmpty(userInfo.getPackageX())){
                    tvLifeTag.setVisibility(VISIBLE);
                    tvLifeTag.setText(getResources().getString(R.string.subscribtion)+" "+userInfo.getPackageX());
                }else {
                    tvLifeTag.setVisibility(GONE);
                }
            }else {
                mRlMsg.setVisibility(VISIBLE);
                mTvName.setText(userInfo.getUsername());
                mTvEmail.setText(userInfo.getEmail());
                mTvLimitCount.setVisibility(VISIBLE);
                showFreeTrialAndDownload();
            }
            // On a first load, buy-login and request-user are set to true first; a pro user whose
            // pwd_type is "password" or "reset" then has buy-login set back to false, sees the
            // start dialog and the matching password dialog, and is handed to MainActivity as the
            // current user.
            if (isFirst) {
                MainActivity.Instance().setBuyLogin(true);
                MainActivity.Instance().setRequestUser(true);
                if (userInfo.isOrder_notice()) {
                    MainActivity.Instance().showGetStartDialog();
                }
                if(userInfo.isPro()&&userInfo.getPwd_type().equals("password")){
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showSetPasswordDiaolg(userInfo);
                    MainActivity.Instance().setUserEntity(userInfo);
                }
                if(userInfo.isPro()&&userInfo.getPwd_type().equals("reset")){
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showReSetPasswordDiaolg(userInfo);
                    MainActivity.Instance().setUserEntity(userInfo);
                }
            }
        } else {
            mRlMsg.setVisibility(GONE);
            mTvLogin.setVisibility(VISIBLE);
            showFreeTrialAndDownload();
        }
    }

    /**
     * Builds the remaining-downloads text; for example, a rest count of 3 gives "3/5 " plus the
     * times string, which is inserted into total_downloads and coloured white over its last
     * downloadCount.length() characters, so the colour lands on the count only when the format
     * places it at the end.
     */
    private void showFreeTrialAndDownload() {
        int coutDownload = DownloadLimit.getInstance().getRestDownloadCount();
        String downloadCount = coutDownload + "/5 " + getResources().getString(R.string.times);

        // highlight the remaining-count part at the end of the text
        String downloadTryText = String.format(getResources().getString(R.string.total_downloads), downloadCount);
        mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(android.R.color.white),
                downloadTryText, downloadTryText.length() - downloadCount.length(), downloadTryText.length()));

        String priceText = mContext.getString(R.string.Unlock_features_mon);
        int start = priceText.indexOf("1.67");
        SpannableString spannableString = new SpannableString(priceText);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), start,
                start + "1.67".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
    }

    @Override
    public void onTitleLeft() {

    }

    /**
     * Position 0 opens the music player and position 2 runs loadActivity; any other position is
     * ignored.
     */
    @Override
    public void onTitleRight(int pos) {
        switch (pos) {
            case 0:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 2:
                loadActivity("me_activity_click_upgrade", "me_activity_click", "me_activity_show");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_upgrade:
                // The event name is built from the "me_%s" pattern with "upgrade_to_pro" before
                // the price page is opened with the full buy URL.
                DataTrace.formatDataTrace("me_%s", "upgrade_to_pro", null);
                IntentHelper.toPriceSchema(mActivity, LinkApplication.getApplication()
                        .makeEntireUrl(R.string.buy_url), "", "", 1);
                break;
            case R.id.rl_msg:
            // Both the message row and the privilege row fall through to the same account settings
            // screen.
            case R.id.rl_privilege:
                IntentHelper.toAccountSetting(mActivity);
                break;
            case R.id.tv_login:
                IntentHelper.toLogin(mActivity);
                break;
            case R.id.tv_about:
                IntentHelper.toAbout(mActivity);
                break;
            case R.id.tv_helper_center:
                IntentHelper.toHelpCenter(mActivity, LinkApplication.getApplication()
                                .makeEntireUrl(R.string.me_help_url),
                        getResources().getString(R.string.me_help_center));
                break;
            case R.id.rl_share:
                // Ignoring rapid repeat taps keeps one tap from opening two share sheets and
                // firing the trace event twice.
                if(ButtonUtil.isFastDoubleClick()){
                    return;
                }
                DataTrace.dataTrace(getContext(), "me_share_click", null);
                ShareUtils.shareText(mActivity, "Share", getResources().getString(R.string.belritra_app_text));
                // Runs right after the share sheet is requested, passing two empty strings and the
                // "me_copy_click" tag to MainActivity.
                MainActivity.Instance().setCouponDialogCoupon("", "", "me_copy_click");
                break;
            case R.id.tv_settings:
                IntentHelper.toSetting(mActivity);
                break;
            case R.id.rl_present:
                loadActivity("me_activity_click_upgrade2", "me_activity_click2", "me_activity_show2");
                break;
        }
    }

    public void refreshStatus(PlayerServicePlus playerServicePlus) {

    }

    /**
     * Returns early when no banner is set; otherwise it uses only the first broadcast and does
     * nothing when the broadcast list is empty or that entry is null.
     */
    public void loadActivity(String success, String send, String show) {
        if (bannerEntity == null) {
            return;
        }
        if (!bannerEntity.getBroadcasts().isEmpty()) {
            BroadcastEntity entity = bannerEntity.getBroadcasts().get(0);
            if (entity != null) {
                BehaviorBean behavior = entity.getBehavior();
                // Behaviour data that is not a JSON object is skipped, so no dialog opens and no
                // event is logged.
                if (JsonUtils.isJSONObject(behavior.getData())) {
                    try {
                        // optBoolean yields false when "data1" is missing or cannot be read as a
                        // boolean, so the web dialog is then opened with isOutside false.
                        boolean isOutside = new JSONObject(behavior.getData()).optBoolean("data1");
                        MainActivity.Instance().loadWebDialog(behavior.getUrl(), isOutside, "me_activity_click_upgrade", "me_activity_click");
                        DataTrace.dataTrace(mActivity, "me_activity_show", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
