/*
 * Base activity that creates and wires a set of dialogs when initEvent runs, then turns their
 * submit, show and dismiss callbacks into DataTrace events and IntentHelper navigation. It gates
 * free users through a daily download counter kept in RecordsDao tables and shared preferences, a
 * trial-day countdown, DownloadLimit checks, and Unity Ads rewarded placements that credit watched
 * ads back to DownloadLimit or SpeedUp. Server replies from the user and feedback presenters
 * arrive through the UserView and FeedbackView callbacks and drive the password, get-start and
 * toast dialogs. Many show and dismiss helpers read dialog fields without null checks, so they
 * rely on initEvent, initAdsAndPro or initFixScriptDialog having run first.
 */
package com.belritra.okmusi.view.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belritra.ads.UnityAdsManage;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.DownloadDaysDialog;
import com.belritra.okmusi.dialog.ExitAppBottomDialog;
import com.belritra.okmusi.dialog.ExitAppDialog;
import com.belritra.okmusi.dialog.GetStartDialog;
import com.belritra.okmusi.dialog.LibraryAdvDialog;
import com.belritra.okmusi.dialog.ProNeoDialog;
import com.belritra.okmusi.dialog.RandomCouponDialog;
import com.belritra.okmusi.dialog.ResetPasswordDialog;
import com.belritra.okmusi.dialog.SetPasswordDialog;
import com.belritra.okmusi.dialog.SpeedUpDialog;
import com.belritra.okmusi.dialog.ad.RemoveAdDialog;
import com.belritra.okmusi.dialog.ads.AdsAndProNeoDialog;
import com.belritra.okmusi.dialog.coupon.CouponDialog;
import com.belritra.okmusi.dialog.coupon.CouponTipDialog;
import com.belritra.okmusi.dialog.library.LibraryDownloadFeedbackDialog;
import com.belritra.okmusi.dialog.resource.DownloadFeedbackDialog;
import com.belritra.okmusi.dialog.resource.DownloadResourceDialog;
import com.belritra.okmusi.dialog.resource.FixScriptDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.presenter.feedback.FeedbackPresenter;
import com.belritra.okmusi.presenter.feedback.FeedbackView;
import com.belritra.okmusi.presenter.user.UserPresenter;
import com.belritra.okmusi.presenter.user.UserView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.share.ShareUtils;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.DateTimeUtils;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.JsonUtils;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.yolanda.nohttp.PosterHandler;
import com.youth.banner.listener.OnBannerListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses change behaviour mainly through the empty or constant hooks (doSomething,
 * showDownloadNum, onAdAndProCancel, isPriceSchema, dialogToBuy, onLibraryAdvOpen and others),
 * while the dialog wiring stays here.
 */
public abstract class BaseLinkActivity extends AbstractLinkActivity implements UserView,
        FeedbackView {
    protected boolean allChecked;
    protected boolean adsLoad;
    /**
     * Both presenters are built at construction with this activity as their view and handed to the
     * parent through getPresenters, and their replies come back through the UserView and
     * FeedbackView methods below.
     */
    protected UserPresenter userPresenter = new UserPresenter(BaseLinkActivity.this);
    protected FeedbackPresenter feedbackPresenter = new FeedbackPresenter(BaseLinkActivity.this);
    protected DownloadFeedbackDialog mDownloadFeedbackDialog;
    protected LibraryDownloadFeedbackDialog mLibraryDownloadFeedbackDialog;
    protected RemoveAdDialog mRemveAdDialog;
    protected AdsAndProNeoDialog mAdsAndProDialog;
    protected CouponDialog mCouponDialog;
    protected RandomCouponDialog mRandomCouponDialog;
    protected ExitAppDialog exitAppDialog;
    protected ExitAppBottomDialog exitAppBottomDialog;
    protected LibraryAdvDialog libraryAdvDialog;
    protected DownloadDaysDialog downloadDaysDialog;
    protected ResetPasswordDialog mResetPasswordDialog;
    protected SetPasswordDialog mSetPasswordDialog;
    protected GetStartDialog mGetStartDialog;
    protected DownloadResourceDialog mDownloadResourceDialog;
    protected FixScriptDialog mFixScriptDialog;
    protected CouponTipDialog mCouponTipDialog;
    protected SpeedUpDialog mSpeedUpDialog;
    /**
     * Set from the last successful user-info reply or from setUserEntity; getStart saves it as the
     * signed-in user when the get-start dialog closes.
     */
    private UserEntity userEntity;
    /**
     * When true, getStart sends the user to the login screen instead of saving userEntity;
     * onUserInfoResult sets it for pro users and clears it on an order notice or a password
     * prompt.
     */
    private boolean isBuyLogin;
    /**
     * Created in initAdsAndPro and used by showAdAndProDialog, which therefore needs initAdsAndPro
     * to have run.
     */
    private ProNeoDialog proNeoDialog;
    private boolean requestUser;
    private String event;
    /**
     * Limits the "resource_pack_load" trace in startDownloadResource to the first call on this
     * activity instance, while the download itself starts on every call.
     */
    private boolean load;
    /**
     * Coupon code that setCoupon takes from a banner's data2 and closeAppDialogToBuy passes to the
     * price page; closeDaysDialogToBuy resets it to empty.
     */
    private String coupon = "";
    /**
     * Retry counter for failed user-info requests; onUserInfoResult resets it to 0 on success,
     * when it gives up, and on any other error.
     */
    private int count = 0;
    /**
     * Trial length that getDays hands to initDaysActivity; it starts at 7 and is replaced by the
     * "days" value the days dialog sends through initFreeTry.
     */
    private int days = 7;

    protected boolean login() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }


    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter, feedbackPresenter};
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Creates the dialogs this base class uses by default. The ads-and-pro, random coupon, pro
        // and fix-script dialogs are not created here; they come from initAdsAndPro and
        // initFixScriptDialog, which a subclass calls before it uses them.
        initRemoveAdDialog();
        initExitDialog();
        initLibraryAdvDialog();
        initDownloadDaysDialog();
        initSetPasswordDialog();
        initResetPasswordDialog();
        initGetStartDialog();
        initDownloadResourceDialog();
        initDownloadFeedbackDialog();
        initLibraryDownloadFeedbackDialog();
        initCouponDialog();
        initCouponTipDialog();
        initExitAppBottomDialog();
        initSpeedUpDialog();
    }

    /**
     * An existing instance is reused, so a dialog a subclass created earlier is kept, but the
     * submit listener is set again on each call.
     */
    protected void initRemoveAdDialog() {
        if (mRemveAdDialog == null) {
            mRemveAdDialog = new RemoveAdDialog(BaseLinkActivity.this);
        }
        mRemveAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... value) {
                // The dialog submits [command, source]. Command 1 opens login and command 2 opens
                // the price page, and each first logs source joined with a suffix when source is
                // non-empty. Any other command does nothing.
                int command = (int) value[0];
                String source = (String) value[1];
                switch (command) {
                    case 1:
                        if (!TextUtils.isEmpty(source)) {
                            String eventClick = DataTrace.getAppendDataTrace(source, "ad_click_login");
                            DataTrace.dataTrace(BaseLinkActivity.this, eventClick, null);
                        }
                        IntentHelper.toLogin(BaseLinkActivity.this);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(source)) {
                            String eventClick = DataTrace.getAppendDataTrace(source, "ad_click_upgrade");
                            DataTrace.dataTrace(BaseLinkActivity.this, eventClick, null);
                        }
                        // makeEntireUrl turns the buy_url string resource into the full price-page
                        // address, which toPriceSchema then opens with no coupon.
                        String priceUrl = LinkApplication.getApplication().makeEntireUrl(R
                                .string.buy_url);
                        IntentHelper.toPriceSchema(BaseLinkActivity.this, priceUrl,
                                "", "", 2);
                        break;
                }
            }
        });
    }

    /**
     * Not called from initEvent. A subclass that shows the ads-and-pro, random coupon or pro
     * dialogs calls it first; until then those fields stay null.
     */
    protected void initAdsAndPro() {
        if (mAdsAndProDialog == null) {
            mAdsAndProDialog = new AdsAndProNeoDialog(BaseLinkActivity.this);
        }
        mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
                onAdAndProCancel();
            }

            @Override
            public void onSubmit(Object... value) {
                // Command 0 is the upgrade choice. Command 1 is the watch-ad choice, and its
                // value[1] is the item later passed to loadDownloadLimitAds.
                int command = (int) value[0];
                switch (command) {
                    case 0:
                        onAdAndProCancel();
                        // The onAdAndProCancel hook has already run. When
                        // showEveryDayDownloadLimit and limit() are both false, the trace number
                        // is 4 minus the remaining ads, so 3 remaining ads gives
                        // "limit_free_dl_show1_upgrade". When limit() is true the run-out event is
                        // sent, and when showEveryDayDownloadLimit is true
                        // "limit_open_app_upgrade" is sent.
                        if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                            if (!DownloadLimit.getInstance().limit()) {
                                DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", 4
                                        - DownloadLimit.getInstance().getRestAdsCount(), null);
                            } else {
                                DataTrace.dataTrace(BaseLinkActivity.this,
                                        "limit_free_dl_runout_show", null);
                            }
                        } else {
                            DataTrace.dataTrace(BaseLinkActivity.this,
                                    "limit_open_app_upgrade", null);
                        }
                        IntentHelper.toPriceSchema(BaseLinkActivity.this, LinkApplication
                                        .getApplication().makeEntireUrl(R.string.buy_url), "",
                                "", 2);
                        break;
                    case 1:
                        // The ad starts 1000 ms later through the shared PosterHandler instead of
                        // inside the click callback; the url is the one showAdAndProDiaolg stored
                        // on the dialog.
                        PosterHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!DownloadLimit.getInstance().limit()) {
                                    DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", 4
                                            - DownloadLimit.getInstance().getRestAdsCount(), null);
                                }
                                loadDownloadLimitAds(value[1], mAdsAndProDialog.getUrl());
                            }
                        }, 1000);
                        break;
                }
            }

        });
        if (mRandomCouponDialog == null) {
            mRandomCouponDialog = new RandomCouponDialog(this);
        }
        mRandomCouponDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                String clickShow = "";
                // The random index tells which of the three layouts was shown; 0, 1 and 2 map to
                // the pop_up1 to pop_up3 show events. The same index picks the numbered upgrade
                // click event on submit.
                int random = mRandomCouponDialog.getRandomIndex();
                switch (random) {
                    case 0:
                        clickShow = DataTrace.getAppendDataTrace("limit_", "pop_up1_show");
                        break;
                    case 1:
                        clickShow = DataTrace.getAppendDataTrace("limit_", "pop_up2_show");
                        break;
                    case 2:
                        clickShow = DataTrace.getAppendDataTrace("limit_", "pop_up3_show");
                        break;
                }
                DataTrace.dataTrace(BaseLinkActivity.this, clickShow, null);
            }
        });
        mRandomCouponDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
                onRandomCouponCancel();
            }

            @Override
            public void onSubmit(Object... value) {
                // A null first value means nothing was picked, and no click is logged. Otherwise
                // the broadcast is handled like a banner with an empty source, and then the
                // numbered upgrade click is traced.
                Object obj = value[0];
                if (null != obj) {
                    BroadcastEntity broadcast = (BroadcastEntity) obj;
                    bannerClick(broadcast, "");
                    int random = mRandomCouponDialog.getRandomIndex();
                    String clickTrace = "";
                    switch (random) {
                        case 0:
                            clickTrace = DataTrace.getAppendDataTrace("limit_", "upgrade1_click");
                            break;
                        case 1:
                            clickTrace = DataTrace.getAppendDataTrace("limit_", "upgrade2_click");
                            break;
                        case 2:
                            clickTrace = DataTrace.getAppendDataTrace("limit_", "upgrade3_click");
                            break;
                    }
                    DataTrace.dataTrace(BaseLinkActivity.this, clickTrace, null);
                }
            }
        });
        if (proNeoDialog == null) {
            proNeoDialog = new ProNeoDialog(this);
        }
        proNeoDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... value) {
                // Index 0 opens the price page with no coupon; other indexes are ignored.
                int index = (int) value[0];
                switch (index) {
                    case 0:
                        String priceUrl = LinkApplication.getApplication().makeEntireUrl(R
                                .string.buy_url);
                        IntentHelper.toPriceSchema(BaseLinkActivity.this, priceUrl,
                                "", "", 2);
                        break;
                }
            }
        });
    }

    private void initSpeedUpDialog() {
        if (mSpeedUpDialog == null) {
            mSpeedUpDialog = new SpeedUpDialog(BaseLinkActivity.this);
        }
        // init runs on every call, after the instance is reused or created and before the listener
        // is attached.
        mSpeedUpDialog.init();
        mSpeedUpDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... value) {
                // Any submit counts as an upgrade request: the speed-up click is traced and the
                // price page opens with no coupon.
                String clickTrace = DataTrace.getAppendDataTrace("limit_", "speedup_click");
                DataTrace.dataTrace(BaseLinkActivity.this, clickTrace, null);
                String priceUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                IntentHelper.toPriceSchema(BaseLinkActivity.this, priceUrl,
                        "", "", 2);
            }
        });
    }

    public void showSpeedUpDialog() {
        // The null check allows calls before initEvent has created the dialog; dimissSpeedUpDialog
        // below has no such check.
        if (mSpeedUpDialog != null && !mSpeedUpDialog.isShowing()) {
            mSpeedUpDialog.show();
        }
    }

    protected void dimissSpeedUpDialog() {
        if (mSpeedUpDialog.isShowing()) {
            mSpeedUpDialog.dismiss();
        }
    }

    protected void dimissDownloadFeedbackDialog() {
        if (mDownloadFeedbackDialog.isShowing()) {
            mDownloadFeedbackDialog.dismiss();
        }
    }

    private void initExitDialog() {
        if (exitAppDialog == null) {
            exitAppDialog = new ExitAppDialog(BaseLinkActivity.this);
        }
        exitAppDialog.init();
        // The exit dialog hosts a web page that calls back through this JS bridge, with a command
        // name in param and a payload in msg.
        exitAppDialog.setListener(new LinkWebView.JsNotifyListener() {
            @Override
            public void onWebJsNotify(String param, String msg, LinkWebView view) {
                L.e("onWebJsNotify", param + "," + msg);
                // initVersionInfo is answered by running window.versionInfo with the installed
                // version code, so code 42 gives "window.versionInfo(42)". dialog-to-buy is passed
                // to the dialogToBuy hook, and close_activity closes the dialog and posts event
                // 30003.
                if (param.compareTo("initVersionInfo") == 0) {
                    String info = String.format("window.versionInfo(%d)", PackageUtils.getVersionCode
                            (BaseLinkActivity.this));
                    L.e("initVersionInfo", info);
                    exitAppDialog.loadJs(info);
                } else if (param.compareTo("dialog-to-buy") == 0) {
                    dialogToBuy(msg);
                } else if (param.compareTo("close_activity") == 0) {
                    exitDialog();
                    EventBusManager.sendEvent(new EventBase(30003));
                }
            }
        });
    }

    protected void initExitAppBottomDialog() {
        if (exitAppBottomDialog == null) {
            exitAppBottomDialog = new ExitAppBottomDialog(BaseLinkActivity.this);
        }
        exitAppBottomDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
                // Cancelling the bottom exit dialog leads straight to the remove-ads offer, with
                // "exit_pop_" as the trace prefix.
                showRemoveAdDiaolg("exit_pop_");
            }

            @Override
            public void onSubmit(Object... value) {

            }
        });
        exitAppBottomDialog.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object object, int position) {
                // Banner items that are not a BroadcastEntity are ignored.
                if (object instanceof BroadcastEntity) {
                    BroadcastEntity broadcast = (BroadcastEntity) object;
                    bannerClick(broadcast, "exit_pop_");
                }
            }
        });
    }

    private void initLibraryAdvDialog() {
        if (libraryAdvDialog == null) {
            libraryAdvDialog = new LibraryAdvDialog(BaseLinkActivity.this);
        }
        libraryAdvDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                try {
                    // The dialog submits [broadcast, click event, product number]; a submit of any
                    // other length is ignored.
                    if (values.length == 3) {
                        BroadcastEntity broadcast = (BroadcastEntity) values[0];
                        String eventClick = (String) values[1];
                        String prdNumber = (String) values[2];
                        if (null != broadcast) {
                            BehaviorBean bean = broadcast.getBehavior();
                            // explorer-type banners are ignored here
                            if (!BehaviorBean.isExplorer(bean.getClickType())
                                    && (BehaviorBean.isBrowse(bean.getClickType()) ||
                                    BehaviorBean.isBoxDialog(bean.getClickType()))) {
                                // A browse or box-dialog banner whose data is a JSON object
                                // holding both data1 (percent) and data2 (coupon) goes to direct
                                // purchase and logs the click event. If either value is missing,
                                // or the data is not JSON, the banner url opens in the in-app web
                                // view.
                                if (JsonUtils.isJSONObject(bean.getData())) {
                                    JSONObject dataObjet = new JSONObject(bean.getData());
                                    String percent = dataObjet.optString("data1");
                                    String coupon = dataObjet.optString("data2");
                                    if (TextUtils.isEmpty(percent) || TextUtils.isEmpty(coupon)) {
                                        IntentHelper.toWeb(BaseLinkActivity.this, bean.getUrl());
                                    } else {
                                        DataTrace.dataTrace(BaseLinkActivity.this, eventClick, null);
                                        IntentHelper.purchaseDirectly(BaseLinkActivity.this, bean
                                                .getUrl(), percent, coupon, prdNumber);
                                    }
                                } else {
                                    IntentHelper.toWeb(BaseLinkActivity.this, bean.getUrl());
                                }
                            }
                        }
                        // Runs after the click handling so subclasses learn which ad was opened.
                        // Cast and JSON errors are caught below and only printed.
                        onLibraryAdvOpen(broadcast.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        libraryAdvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // canOpenLibraryDialog compares against the time saved here under LIBRARY_TAB_TIME
                // to space out later showings.
                long lastTime = System.currentTimeMillis();
                SharedPreferencesUtils.setKey(BaseLinkActivity.this, "LIBRARY_TAB_TIME", "" + lastTime);
            }
        });
    }

    protected void onLibraryAdvOpen(String adId) {

    }

    public void loadWebDialog(String url, boolean instance, String event, String eventClick) {
        // The instance flag goes to both exit and showExitDialog, and when it is true
        // "exit_pop_show" is also logged. event and eventClick are stored on the dialog, and
        // closeAppDialogToBuy reads them back.
        exitAppDialog.exit(instance);
        exitAppDialog.showExitDialog(instance);
        exitAppDialog.loadUrl(url);
        exitAppDialog.setEvent(event);
        exitAppDialog.setEventClick(eventClick);
        if (instance) {
            DataTrace.dataTrace(this, "exit_pop_show", null);
        }
    }

    public void setExitAppBanner(BannerEntity banner) {
        if (exitAppBottomDialog != null) {
            exitAppBottomDialog.setBannerEntity(banner);
        }
    }

    public void showRandomCouponDiaolg() {
        if (mRandomCouponDialog != null && !mRandomCouponDialog.isShowing()) {
            // The banner for the random coupon dialog is read as JSON stored under RANDOM_COUPON
            // and parsed with Gson; the dialog receives whatever the parse returns.
            String randomCouponJson = SharedPreferencesUtils.getKey(this, "RANDOM_COUPON");
            BannerEntity bannerEntity = (BannerEntity) GsonUtils.jsonToObject(randomCouponJson,
                    BannerEntity.class);
            mRandomCouponDialog.showDialog(bannerEntity);
        }
    }

    public void showExitAppBottomDialog() {
        if (exitAppBottomDialog != null && !exitAppBottomDialog.isShowing()) {
            exitAppBottomDialog.showExitDialog();
        }
    }

    public void loadImageDialog(BannerEntity banner, String event, String eventClick, String
            openTrace) {
        // Unlike the BroadcastEntity overload below, this one also applies the once-a-day spacing
        // of canOpenLibraryDialog, not just the pro check.
        if (!canOpenLibraryDialog()) {
            return;
        }

        libraryAdvDialog.showDialog(banner);
        libraryAdvDialog.setEvent(event);
        libraryAdvDialog.setEventClick(eventClick);
        DataTrace.dataTrace(this, openTrace, null);
    }

    public void loadImageDialog(BroadcastEntity banner, String event, String eventClick, String
            openTrace) {
        // Pro users get no dialog from this overload, and there is no daily spacing check here.
        if (LinkApplication.getApplication().isPro()) {
            return;
        }
        libraryAdvDialog.showDialog(banner);
        libraryAdvDialog.setEvent(event);
        libraryAdvDialog.setEventClick(eventClick);
        DataTrace.dataTrace(this, openTrace, null);
    }

    /**
     * The library dialog is shown to free users at most once a day.
     */
    public boolean canOpenLibraryDialog() {
        // Returns false for pro users and true when no dismiss time has been saved yet. Otherwise
        // the saved millis are compared with now through DateTimeUtils.getDaysBetween, and a gap
        // of 1 or more allows the dialog, so a gap of 0 gives false. A stored value that
        // Long.valueOf cannot parse throws, is caught, and also gives false.
        try {
            if (LinkApplication.getApplication().isPro()) {
                return false;
            }
            String ONE_TAB_LIBRARY = SharedPreferencesUtils.getKey(this, "LIBRARY_TAB_TIME");
            long currentTime = System.currentTimeMillis();
            int days;
            if (!TextUtils.isEmpty(ONE_TAB_LIBRARY)) {
                Long oldTime = Long.valueOf(ONE_TAB_LIBRARY);
                days = DateTimeUtils.getDaysBetween(new Date(oldTime), new Date(currentTime));
            } else {
                return true;
            }
            if (days >= 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void closeAppDialogToBuy(String msg, BannerEntity bannerEntity) {
        try {
            // The exit dialog is dismissed before msg is parsed, so it closes even when msg is not
            // valid JSON.
            exitDialog();
            JSONObject jsonObject = new JSONObject(msg);
            // The value is not used, but getString throws when "to" is missing; that skips the
            // trace and navigation below and ends in the catch.
            jsonObject.getString("to");
            String priceUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
            // Reads the exit dialog's event name back into the field. The click trace is sent only
            // when loadWebDialog stored a non-empty event-click name.
            event = exitAppDialog.getEvent();
            if (!TextUtils.isEmpty(exitAppDialog.getEventClick())) {
                DataTrace.dataTrace(this, exitAppDialog.getEventClick(), null);
            }
            // setCoupon runs just before navigation, so the coupon from the banner's first
            // broadcast, if any, reaches the price page.
            setCoupon(bannerEntity);
            IntentHelper.toPriceSchema(this, priceUrl,
                    "", coupon, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void exitDialog() {
        if (exitAppDialog.isShowing()) {
            exitAppDialog.dismiss();
        }
    }

    public void setCoupon(BannerEntity bannerEntity) {
        try {
            if (null != bannerEntity) {
                // Only the first broadcast is read. With no banner, no broadcasts or no behavior
                // the field keeps its earlier value, and so does data that is not JSON, because
                // that throws and is caught. A missing data2 key sets it to an empty string
                // through optString.
                if (null != bannerEntity.getBroadcasts() && !bannerEntity.getBroadcasts().isEmpty()) {
                    BroadcastEntity broadcast = bannerEntity.getBroadcasts().get(0);
                    if (null == broadcast.getBehavior()) {
                        return;
                    }
                    BehaviorBean bean = broadcast.getBehavior();
                    JSONObject dataObjet = new JSONObject(bean.getData());
                    coupon = dataObjet.optString("data2");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDownloadDaysDialog() {
        if (downloadDaysDialog == null) {
            downloadDaysDialog = new DownloadDaysDialog(BaseLinkActivity.this);
        }
        downloadDaysDialog.init();
        // JS bridge for the days dialog page. "7dialog-to-buy" opens the price page named in the
        // message, "free-try" replies with the remaining trial days, initVersionInfo sends the
        // version code and refreshes login state, and "to-login" opens login and closes the
        // dialog.
        downloadDaysDialog.setListener(new LinkWebView.JsNotifyListener() {
            @Override
            public void onWebJsNotify(String param, String msg, LinkWebView view) {
                L.e("DownloadDaysDialog", param + "," + msg);
                if (param.compareTo("7dialog-to-buy") == 0) {
                    try {
                        closeDaysDialogToBuy(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (param.compareTo("free-try") == 0) {
                    try {
                        initFreeTry(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (param.compareTo("initVersionInfo") == 0) {
                    String info = String.format("window.versionInfo(%d)", PackageUtils.getVersionCode
                            (BaseLinkActivity.this));
                    downloadDaysDialog.loadJs(info);
                    downloadDaysDialog.refreshLogin();
                } else if (param.compareTo("to-login") == 0) {
                    IntentHelper.toLogin(BaseLinkActivity.this);
                    dimissDownloadDays();
                }
            }
        });
        downloadDaysDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog appears, the page is told to reload through
                // window.appReload.
                appReload();
            }
        });
    }

    protected void dimissDownloadDays() {
        if (downloadDaysDialog.isShowing()) {
            downloadDaysDialog.dismiss();
        }
    }

    protected void dimissExitDialog() {
        if (exitAppBottomDialog.isShowing()) {
            exitAppBottomDialog.dismiss();
        }
    }

    protected void dimissRemoveAdDialog() {
        if (mRemveAdDialog.isShowing()) {
            mRemveAdDialog.dismiss();
        }
    }

    protected void getRemoveAdLogin() {
        if (mRemveAdDialog.isShowing()) {
            mRemveAdDialog.getLoginStatus();
        }
    }

    public void init7DayDownload() {
        show7DaysDialog();
    }

    public boolean show7Download() {
        // A null stored user counts as non-pro here. Otherwise the method traces "open_pop_show",
        // loads the day_open_url page into the days dialog and returns true, while a pro user gets
        // false and nothing is shown.
        UserEntity entity = LinkApplication.getApplication().getUserInfo();
        if (entity != null) {
            if (entity.isPro()) {
                return false;
            }
        }
        String openExeUrl = LinkApplication.getApplication().makeEntireUrl(R.string.day_open_url);
        DataTrace.dataTrace(this, "open_pop_show", null);
        loadDaysDialog(openExeUrl, "open_pop_click_new", "open_pop_click_upgrade_new", true);
        return true;
    }

    public boolean show7DaysDialog() {
        // Shows the pro dialog through showAdAndProDialog when the user is not pro and
        // DownloadLimit.showEveryDayDownloadLimit is true, and returns true in that case;
        // otherwise it returns false.
        if (!LinkApplication.getApplication().isPro() && DownloadLimit.getInstance()
                .showEveryDayDownloadLimit()) {
            showAdAndProDialog();
            return true;
        } else {
            return false;
        }
    }

    protected void doSomething() {

    }

    public void appReload() {
        if (null != downloadDaysDialog) {
            downloadDaysDialog.loadJs("window.appReload()");
        }
    }

    public void loadDaysDialog(String url, String event, String eventClick, boolean
            instance) {
        // false is passed to both showExitDialog and exit. The two event names are stored on the
        // dialog, and closeDaysDialogToBuy reads them back.
        downloadDaysDialog.showExitDialog(false);
        downloadDaysDialog.exit(false);
        downloadDaysDialog.loadUrl(url);
        L.e("loadDaysDialog", event);
        downloadDaysDialog.setEvent(event);
        downloadDaysDialog.setEventClick(eventClick);
    }

    public void closeDaysDialogToBuy(String msg) throws JSONException {
        // The dialog is closed first and msg parsed afterwards. Here the "to" value itself is the
        // destination url, and a missing key throws JSONException to the caller, where the JS
        // bridge catches it. The trace uses the dialog's event name, and the coupon field is
        // cleared at the end.
        exitDownloadDaysDialog();
        JSONObject jsonObject = new JSONObject(msg);
        String url = jsonObject.getString("to");
        event = downloadDaysDialog.getEventClick();
        L.e("closeDaysDialogToBuy", event + ",");
        DataTrace.dataTrace(this, downloadDaysDialog.getEvent(), null);
        IntentHelper.toPriceSchema(this, url, "", "", 2);
        coupon = "";
    }

    public void initFreeTry(String msg) throws JSONException {
        JSONObject jsonObject = new JSONObject(msg);
        // Stores the page's trial length in the field before setFreeTrialData reads it through
        // getDays, so {"days":7} recomputes the remaining days against 7.
        days = jsonObject.getInt("days");
        setFreeTrialData();
    }

    public void setFreeTrialData() throws JSONException {
        // This local shadows the field: it holds the remaining days from getDays, not the trial
        // length.
        int days = getDays();
        String num = "3";
        // num is the number of free downloads left today as stored by downloadThreeTimes, and
        // defaults to "3" when nothing is stored. With 5 days left and "2" stored, the page gets
        // window.getTryDays({"days":5,"num":"2"}).
        String initNum = SharedPreferencesUtils.getKey(this, "DOWNLOAD_COUNT");
        if (!TextUtils.isEmpty(initNum)) {
            num = initNum;
        }
        JSONObject object = new JSONObject();
        object.put("days", days);
        object.put("num", num);
        loadDownloadDaysJs("window.getTryDays(" + object.toString() + ")");
    }

    public void loadDownloadDaysJs(String script) {
        downloadDaysDialog.loadJs(script);
    }

    public void exitDownloadDaysDialog() {
        if (downloadDaysDialog.isShowing()) {
            downloadDaysDialog.dismiss();
        }
    }

    protected void showDownloadResourceDialog() {
        // There is no null check, so initEvent must have created the dialog first; the show trace
        // is logged only when the dialog was not already open.
        if (!mDownloadResourceDialog.isShowing()) {
            mDownloadResourceDialog.show();
            DataTrace.dataTrace(this, "resource_pack_show", null);
        }
    }

    protected void showDownloadFeedbackDialog(Exception e) {
        if (!mDownloadFeedbackDialog.isShowing()) {
            mDownloadFeedbackDialog.showDialog(e);
        }
    }

    public void showLibraryDownloadFeedbackDialog(Exception e, String title, String url) {
        if (!mLibraryDownloadFeedbackDialog.isShowing()) {
            mLibraryDownloadFeedbackDialog.showFeedback(e, title, url);
        }
    }

    protected void dimissLibraryDownloadFeedbackDialog() {
        if (mLibraryDownloadFeedbackDialog.isShowing()) {
            mLibraryDownloadFeedbackDialog.dismiss();
        }
    }

    protected void showCouponDialog() {
        // Pro users are skipped, and so is an already open dialog.
        if (!LinkApplication.getApplication().isPro() && !mCouponDialog.isShowing()) {
            mCouponDialog.showCouponDialog();
        }
    }

    public void setCouponDialogCoupon(String code, String discount, String trackTrace) {
        // Sets the code, discount and trace name that the coupon dialog submits later; the call is
        // ignored before the dialog exists.
        if (mCouponDialog != null) {
            mCouponDialog.setCouponMessage(code, discount, trackTrace);
        }
    }

    public boolean limit7Download() {
        // The trial gate applies only once getDays reaches 0; before that, this overload lets the
        // download through.
        if (getDays() == 0) {
            return show7DaysDialog();
        }
        return false;
    }

    public boolean limit7Download(String url) {
        // While trial days remain, the per-day counter in downloadThreeTimes decides. With none
        // left, the result of show7DaysDialog is returned.
        if (getDays() == 0) {
            return show7DaysDialog();
        }
        return downloadThreeTimes(url);
    }

    public boolean downloadLimit(Object obj, String url, boolean batch) {
        // DownloadLimit decides whether the url is blocked. This variant answers a block with the
        // ads-and-pro dialog, downloadSniffLimit with a toast and downloadLimitBatch with nothing,
        // and each returns the same flag.
        boolean isLimit = DownloadLimit.getInstance().downloadLimit(url);
        if (isLimit) {
            showAdAndProDiaolg(obj, url, batch);
        }
        return isLimit;
    }

    public boolean downloadSniffLimit(String url) {
        boolean isLimit = DownloadLimit.getInstance().downloadLimit(url);
        if (isLimit) {
            CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string
                    .free_usage_limit), R.drawable.ic_toast_success);
        }
        return isLimit;
    }

    public boolean downloadLimitBatch(final String url) {
        boolean isLimit = DownloadLimit.getInstance().downloadLimit(url);
        return isLimit;
    }

    /**
     * Counts free downloads per day; the counter resets once a day has passed.
     * Returns true when the download has been blocked.
     */
    protected boolean downloadThreeTimes(String url) {
        try {
            String last = "";
            // The time of the last counted download is stored in the img_url column of the first
            // "downloadTime" record, which serves as a timestamp store.
            List<RecordBean> beans = RecordsDao.getInstance(this, "downloadTime").getRecordsList
                    ("downloadTime");
            if (beans != null && !beans.isEmpty()) {
                RecordBean bean = beans.get(0);
                last = bean.getImg_url();
            }
            long currentTime = System.currentTimeMillis();
            long oldTime;
            // On the first call there is no record, so the window starts now, and the
            // application-wide download time is set as well.
            if (TextUtils.isEmpty(last)) {
                LinkApplication.getApplication().setDownloadTime(currentTime);
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "" + last);
                RecordsDao.getInstance(this, "downloadTime").addOrRecords("downloadTime", last, "",
                        "", "downloadTime");
                oldTime = currentTime;
            } else {
                oldTime = Long.valueOf(last);
            }
            int days = DateTimeUtils.getDaysBetween(new Date(oldTime), new Date(currentTime));
            // Once a day or more has passed, the count and time are cleared and the method calls
            // itself; the second pass finds no record and starts a fresh window with 3 downloads.
            if (days >= 1) {
                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", "");
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "");
                RecordsDao.getInstance(this, "downloadTime").deleteRecord("downloadTime", "downloadTime");
                return downloadThreeTimes(url);
            }
            // Traced from an empty store: num is 3, a new url is recorded and "2" saved, and the
            // next new url saves "1". The url after that sees num 1, and if THIRD_DOWNLOAD is
            // empty it shows the share coupon tip and returns true without being recorded.
            String downloadLimit = SharedPreferencesUtils.getKey(this, "DOWNLOAD_COUNT");
            int num = 3;
            if (!TextUtils.isEmpty(downloadLimit)) {
                num = Integer.valueOf(downloadLimit);
            }
            L.e("downloadThreeTimes", "," + url);
            // A url already in the "downloadLimit" table was counted earlier in this window, so it
            // is let through without using up another download.
            if (RecordsDao.getInstance(this, "downloadLimit").getRecordId(url, "downloadLimit") !=
                    -1) {
                return false;
            } else if (num == 1) {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "THIRD_DOWNLOAD"))) {
                    showThirdDownload();
                    return true;
                }
            }
            RecordsDao.getInstance(this, "downloadLimit").addRecords(url, "", "", "downloadLimit");
            SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", "" + (num - 1));
            // Each counted download moves the window timestamp to now and posts event 40003 with
            // the current user.
            RecordsDao.getInstance(this, "downloadTime").addOrRecords("downloadTime",
                    String.valueOf(currentTime), "", "", "downloadTime");
            UserEntity entity = LinkApplication.getApplication().getUserInfo();
            EventBusManager.sendEvent(new EventBase(40003, entity));
        } catch (Exception e) {
            // Any failure, such as a stored count that is not a number, is printed and the
            // download is allowed.
            e.printStackTrace();
        }
        return false;
    }

    protected void showThirdDownload() {
        if (!LinkApplication.getApplication().isPro()) {
            // Non-pro users get the "SHARING" code at "20%" in the coupon dialog and pro users get
            // empty values; both then see the share tip.
            setCouponDialogCoupon("SHARING", "20%", "other_copy_click");
        } else {
            setCouponDialogCoupon("", "", "other_copy_click");
        }
        showCouponTipDialog();
    }

    public void openActivityDialog(BannerEntity banner, String instance, String event, String
            eventClick) {
        // banner itself must be non-null. Only its first broadcast is used, and one without a
        // behavior does nothing; otherwise the instance trace is sent and the behavior url opens
        // in the exit web dialog in non-instance mode.
        if (null != banner.getBroadcasts() && !banner.getBroadcasts().isEmpty()) {
            BroadcastEntity broadcast = banner.getBroadcasts().get(0);
            if (null == broadcast.getBehavior()) {
                return;
            }
            BehaviorBean bean = broadcast.getBehavior();
            DataTrace.dataTrace(BaseLinkActivity.this, instance, null);
            loadWebDialog(bean.getUrl(), false, event, eventClick);
        }
    }

    /**
     * Uses the same date rollover as downloadThreeTimes but counts no download, so a stale daily
     * count can be reset without using one up.
     */
    public void initDownloadCount() {
        try {
            String last = "";
            List<RecordBean> beans = RecordsDao.getInstance(this, "downloadTime").getRecordsList
                    ("downloadTime");
            if (beans != null && !beans.isEmpty()) {
                RecordBean bean = beans.get(0);
                last = bean.getImg_url();
            }
            long currentTime = System.currentTimeMillis();
            long oldTime;
            if (TextUtils.isEmpty(last)) {
                LinkApplication.getApplication().setDownloadTime(currentTime);
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "" + last);
                RecordsDao.getInstance(this, "downloadTime").addOrRecords("downloadTime", last, "",
                        "", "downloadTime");
                oldTime = currentTime;
            } else {
                oldTime = Long.valueOf(last);
            }
            int days = DateTimeUtils.getDaysBetween(new Date(oldTime), new Date(currentTime));
            if (days >= 1) {
                SharedPreferencesUtils.setKey(this, "DOWNLOAD_COUNT", "");
                SharedPreferencesUtils.setKey(this, "DOWNLOADED_TIME", "");
                RecordsDao.getInstance(this, "downloadTime").deleteRecord("downloadTime", "downloadTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of free-trial days left, counted from the first recorded start.
     */
    private long initDaysActivity(int days) {
        // The first trial start is stored in the img_url column of the first "freeFirstTime"
        // record. When it is absent, now becomes the start and is saved to both preferences and
        // the table.
        String first = "";
        List<RecordBean> beans = RecordsDao.getInstance(this, "freeFirstTime").getRecordsList
                ("freeFirstTime");
        if (beans != null && !beans.isEmpty()) {
            RecordBean bean = beans.get(0);
            first = bean.getImg_url();
        }

        long currentTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(first)) {
            first = "" + currentTime;
            SharedPreferencesUtils.setKey(this, "FREE_TRY_FIRST_TIME", first);
            RecordsDao.getInstance(this, "freeFirstTime").addOrRecords
                    ("freeFirstTime", String.valueOf(currentTime), "", "", "freeFirstTime");
        }
        Long oldTime = Long.valueOf(first);
        // The start and current times are copied to the application on every call.
        LinkApplication.getApplication().setFreeTryStartTime(oldTime);
        LinkApplication.getApplication().setFreeTryCurrentTime(currentTime);

        // The first element of getTimeArr(currentTime, oldTime) is subtracted from the trial
        // length. With days 7 and a first element of 2 the result is 5, and a first element of 9
        // would give -2, which is clamped to 0.
        long[] values = DateTimeUtils.getTimeArr(currentTime, oldTime);
        long freeDays = days - values[0];
        if (freeDays < 0) {
            freeDays = 0;
        }
        L.e("initDaysActivity", days + "," + this.days + "," + freeDays);
        return freeDays;
    }

    public int getDays() {
        // Each call reads the start record again and may write it, then casts the long result to
        // int.
        return (int) initDaysActivity(days);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase base) {
        // 20011 carries an Integer download count that is passed to the showDownloadNum hook, and
        // 40004 starts a fresh user-info request. Other codes are ignored.
        switch (base.getCode()) {
            case 20011:
                if (base.getData() instanceof Integer) {
                    int buyCount = (int) base.getData();
                    // The subscriber already runs on the main thread, so runOnUiThread runs the
                    // Runnable at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadNum(buyCount);
                        }
                    });
                }
                break;
            case 40004:
                getUserInfoByGuid();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getUserInfoByGuid() {
        // A stored user is refreshed by email and id first. Without one, a non-empty guid is used,
        // and with neither the doSomething hook runs.
        String guid = LinkApplication.getApplication().getGuid();
        UserEntity entity = LinkApplication.getApplication().getUserInfo();
        if (entity != null) {
            userPresenter.getUserInfo(BaseLinkActivity.this, entity.getEmail(), entity
                    .getId(), UserEntity.class);
        } else if (!TextUtils.isEmpty(guid)) {
            userPresenter.getUserInfoByGuid(BaseLinkActivity.this, guid, UserEntity.class);
        } else {
            doSomething();
        }
    }

    @Override
    public void onLoginResult(Object response) {

    }

    @Override
    public void onRegistorResponse(Object response) {

    }

    @Override
    public void onForgetResponse(Object response) {

    }

    @Override
    public void onEmailTokenResponse(Object response) {

    }

    @Override
    public void onThirdLoginResponse(Object response) {

    }

    @Override
    public void onUserInfoResult(Object response) {
        ResponseBean bean = (ResponseBean) response;
        // "00000" marks success, and the reply's user becomes userEntity. A pro user sets
        // isBuyLogin, so getStart will send them to login, unless an order notice or a password
        // prompt clears the flag below.
        if (bean.getCode().getError().equals("00000")) {
            userEntity = (UserEntity) bean.getData();
            if (userEntity.isPro()) {
                isBuyLogin = true;
            }
            UserEntity existEntiy = LinkApplication.getApplication().getUserInfo();
            // The reply replaces the stored user only when one is already stored. The stored bind
            // and third-party flags are kept, 40003 is posted, and 40002 is posted as well for pro
            // users.
            if (existEntiy != null) {
                userEntity.setNeedBind(existEntiy.isNeedBind());
                userEntity.setThird(existEntiy.isThird());
                setUserInfo(userEntity);
                EventBusManager.sendEvent(new EventBase(40003, userEntity));
                if (userEntity.isOrder_notice()) {
                    isBuyLogin = false;
                }
                if (userEntity.isPro()) {
                    EventBusManager.sendEvent(new EventBase(40002));
                }

            }
            if (userEntity.isOrder_notice()) {
                showGetStartDialog();
            }
            // Password type "password" asks the user to set a password and "reset" asks for a
            // reset; both also show the get-start dialog and clear isBuyLogin.
            if (userEntity.getPwd_type().equals("password")) {
                isBuyLogin = false;
                showGetStartDialog();
                showSetPasswordDiaolg(userEntity);
            }
            if (userEntity.getPwd_type().equals("reset")) {
                isBuyLogin = false;
                showGetStartDialog();
                showReSetPasswordDiaolg(userEntity);
            }
            count = 0;
        } else if (bean.getData() instanceof Exception || bean.getCode().getError().equals
                ("50001")) {
            // network failure: retry a few times
            if (count < 5) {
                // Exception data or error "50001" retries after 500 ms. With count starting at 0
                // and every retry failing, the request is retried five times, then count returns
                // to 0 and the failure is dropped.
                count++;
                getBaseHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserInfoByGuid();
                    }
                }, 500);
            } else {
                count = 0;
            }
        } else {
            count = 0;
        }
    }

    public void showSetPasswordDiaolg(UserEntity entity) {
        // The second argument is true for pwd_type "password".
        mSetPasswordDialog.showDialog(entity, entity.getPwd_type().equals(
                "password"));
    }

    public void showReSetPasswordDiaolg(UserEntity entity) {
        mResetPasswordDialog.showDialog(entity);
    }

    public void showGetStartDialog() {
        if (!mGetStartDialog.isShowing()) {
            mGetStartDialog.show();
        }
    }

    public void showRemoveAdDiaolg(String source) {
        if (!mRemveAdDialog.isShowing()) {
            DataTrace.dataTrace(this, DataTrace.getAppendDataTrace(source, "ad_free_show"),
                    null);
            mRemveAdDialog.showDialog(source);
        }
    }

    public boolean showAdAndProDialog() {
        // Shows the pro dialog built in initAdsAndPro; returns false for pro users or when that
        // dialog is already showing.
        if (!LinkApplication.getApplication().isPro() && !proNeoDialog.isShowing()) {
            proNeoDialog.showAdsAndProDialog();
            return true;
        }
        return false;
    }

    public boolean showAdAndProDiaolg(Object obj, String url, boolean batch) {
        // Picks the trace the same way as the upgrade path in initAdsAndPro but without the
        // "_upgrade" suffix, so 1 remaining ad gives "limit_free_dl_show3". The batch flag and url
        // are stored on the dialog after it is shown, and the watch-ad choice reads the url back
        // when it loads the ad.
        if (!LinkApplication.getApplication().isPro() && !mAdsAndProDialog.isShowing()) {
            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                if (!DownloadLimit.getInstance().limit()) {
                    DataTrace.formatDataTrace("limit_free_dl_show%d", 4
                            - DownloadLimit.getInstance().getRestAdsCount(), null);
                } else {
                    DataTrace.dataTrace(BaseLinkActivity.this,
                            "limit_free_dl_runout_show", null);
                }
            } else {
                DataTrace.dataTrace(BaseLinkActivity.this,
                        "limit_open_app_show", null);
            }
            mAdsAndProDialog.showAdsAndProDialog(obj);
            mAdsAndProDialog.setBatch(batch);
            mAdsAndProDialog.setUrl(url);
            return true;
        } else {
            return false;
        }
    }

    protected void dimissAdAndProDialog() {
        if (mAdsAndProDialog != null && mAdsAndProDialog.isShowing()) {
            mAdsAndProDialog.dismiss();
        }
    }

    public void dimissSetPasswordDialog() {
        mSetPasswordDialog.dismiss();

    }

    public void dimissResSetPasswordDialog() {
        mResetPasswordDialog.dismiss();
    }

    protected void resourceDownloadSuccess(String config) {
        // The success trace is sent only when initConfigFiles returns false.
        if (!LocalFolderUpgrade.Instance().initConfigFiles()) {
            DataTrace.dataTrace(this, "resource_pack_load_success", null);
        }
    }

    @Override
    public void onPasswordSet(Object response) {
        ResponseBean bean = (ResponseBean) response;
        // Both password dialogs and the loading dialog are closed and isBuyLogin is cleared
        // whatever the outcome. On success, the password the submit listener placed on the entity
        // is remembered, and 40002 is posted for pro users.
        dimissSetPasswordDialog();
        dimissResSetPasswordDialog();
        dimissDialog();
        isBuyLogin = false;
        if (bean.getCode().getError().equals("00000")) {
            UserEntity entity = (UserEntity) bean.getLocalParams();
            rememberPassword(entity.getPassword());
            if (entity.isPro()) {
                EventBusManager.sendEvent(new EventBase(40002));
            }
        } else {
            CustomToast.showToast(BaseLinkActivity.this, bean.getCode().getMsg(), R.drawable
                    .ic_toast_fail);
        }
    }

    @Override
    public void onPasswordReset(Object response) {

    }

    @Override
    public void onEmailChecked(Object response) {

    }

    @Override
    public void onEmailReset(Object response) {

    }

    @Override
    public void onFeedbackSubmit(Object response) {
        ResponseBean bean = (ResponseBean) response;
        // The request's api path tells which feedback dialog sent it, so only that dialog's text
        // is cleared. A failure carrying an Exception shows the reply's message, and other
        // failures show a fixed string.
        if (bean.getCode().getError().equals("00000")) {
            if (bean.getApi().equals("/feedback/addFeedback")) {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string
                        .submit_feedback_success), R.drawable.ic_toast_fail);
                mDownloadFeedbackDialog.clearEdit();
            } else if (bean.getApi().equals("/feedback/library/addFeedback")) {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string
                        .submit_library_feedback_success), R.drawable.ic_toast_fail);
                mLibraryDownloadFeedbackDialog.clearEdit();
            }
        } else {
            if (bean.getData() instanceof Exception) {
                CustomToast.showToast(BaseLinkActivity.this, bean.getCode().getMsg(), R.drawable
                        .ic_toast_fail);
            } else {
                CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string
                        .submit_feedback_failed), R.drawable.ic_toast_fail);
            }
        }
    }


    private void initSetPasswordDialog() {
        // Unlike most dialogs here, this one is created anew on every call instead of being
        // reused.
        mSetPasswordDialog = new SetPasswordDialog(BaseLinkActivity.this);
        mSetPasswordDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(Object... value) {
                // The dialog submits [user, new password]. The password is set on the entity,
                // which goes to the presenter as local params and comes back in onPasswordSet.
                UserEntity entity = (UserEntity) value[0];
                String password = (String) value[1];
                entity.setPassword(password);
                showLoadingDialog();
                userPresenter.setPassword(BaseLinkActivity.this, entity.getEmail(), password,
                        entity, String.class);
            }
        });
    }

    protected void initFixScriptDialog() {
        // Not part of initEvent, so showFixScriptDialog depends on this having run; submits are
        // ignored.
        mFixScriptDialog = new FixScriptDialog(BaseLinkActivity.this);
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... value) {

            }
        });
    }

    protected void showFixScriptDialog() {
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    private void initResetPasswordDialog() {
        mResetPasswordDialog = new ResetPasswordDialog(BaseLinkActivity.this);
        mResetPasswordDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(Object... value) {
                // Same flow as the set-password dialog, also through userPresenter.setPassword,
                // with the result arriving in onPasswordSet.
                UserEntity entity = (UserEntity) value[0];
                String password = (String) value[1];
                entity.setPassword(password);
                showLoadingDialog();
                userPresenter.setPassword(BaseLinkActivity.this, entity.getEmail(), password,
                        entity, String.class);
            }
        });
    }

    private void initGetStartDialog() {
        mGetStartDialog = new GetStartDialog(BaseLinkActivity.this);
        // Closing the dialog by either button saves the user through getStart.
        mGetStartDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {
                getStart();
            }

            @Override
            public void onSubmit(Object... value) {
                getStart();
            }
        });
    }

    public void setBuyLogin(boolean buyLogin) {
        isBuyLogin = buyLogin;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public void getStart() {
        // With a user and no pending buy login, the user is saved, its email stored under
        // USER_EMAIL, and 40003, 40002 for pro users, and 40001 are posted. With a pending buy
        // login, the flag is cleared and login opens instead.
        if (userEntity != null) {
            if (!isBuyLogin) {
                setUserInfo(userEntity);
                SharedPreferencesUtils.setKey(BaseLinkActivity.this, "USER_EMAIL",
                        userEntity.getEmail());
                EventBusManager.sendEvent(new EventBase(40003, userEntity));
                if (userEntity.isPro()) {
                    EventBusManager.sendEvent(new EventBase(40002));
                }
                EventBusManager.sendEvent(new EventBase(40001, userEntity));
            } else {
                isBuyLogin = false;
                IntentHelper.toLogin(BaseLinkActivity.this);
            }
        }
        // The guid is cleared in preferences and in the application whatever happened above, so
        // getUserInfoByGuid no longer takes the guid branch.
        SharedPreferencesUtils.setKey(BaseLinkActivity.this, "GUID", "");
        LinkApplication.getApplication().setGuid("");
        // A subclass that returns true from isPriceSchema finishes 500 ms later.
        if (isPriceSchema()) {
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    private void initDownloadResourceDialog() {
        if (mDownloadResourceDialog == null) {
            mDownloadResourceDialog = new DownloadResourceDialog(BaseLinkActivity.this);
        }
        // A successful resource load is forwarded to resourceDownloadSuccess, which subclasses can
        // override.
        mDownloadResourceDialog.setListener(new DownloadResourceDialog
                .onResourceLoadListener() {
            @Override
            public void onResourceLoadSuccess(String config) {
                resourceDownloadSuccess(config);
            }
        });
    }

    public void startDownloadResource() {
        if (mDownloadResourceDialog != null) {
            if (!load) {
                load = true;
                if (!LocalFolderUpgrade.Instance().initConfigFiles()) {
                    DataTrace.dataTrace(this, "resource_pack_load", null);
                }
            }
            mDownloadResourceDialog.startDownload();
        }
    }

    private void initDownloadFeedbackDialog() {
        if (mDownloadFeedbackDialog == null) {
            mDownloadFeedbackDialog = new DownloadFeedbackDialog(BaseLinkActivity.this);
        }
        mDownloadFeedbackDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                // The dialog submits [problem, exception, script]. The exception's message is sent
                // as the error text, and a null script becomes empty.
                String problem = (String) values[0];
                Exception e = (Exception) values[1];
                String script = "";
                if (values[2] != null) {
                    script = (String) values[2];
                }
                feedbackPresenter.feedback(BaseLinkActivity.this, "", "", e.getMessage(),
                        problem, script, "/feedback/addFeedback", String.class);
                mDownloadFeedbackDialog.dismiss();
            }
        });
    }

    private void initLibraryDownloadFeedbackDialog() {
        if (mLibraryDownloadFeedbackDialog == null) {
            mLibraryDownloadFeedbackDialog = new LibraryDownloadFeedbackDialog(BaseLinkActivity.this);
        }
        mLibraryDownloadFeedbackDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                // The dialog submits [problem, title, url, exception, script]; a null exception or
                // script becomes an empty string before the library feedback request.
                String problem = (String) values[0];
                String title = (String) values[1];
                String url = (String) values[2];
                String errorMessage = "";
                if (values[3] != null) {
                    Exception e = (Exception) values[3];
                    errorMessage = e.getMessage();
                }
                String script = "";
                if (values[4] != null) {
                    script = (String) values[4];
                }
                feedbackPresenter.feedback(BaseLinkActivity.this, title, url, errorMessage,
                        problem, script, "/feedback/library/addFeedback", String.class);

                mLibraryDownloadFeedbackDialog.dismiss();
            }
        });
    }

    private void initCouponDialog() {
        if (mCouponDialog == null) {
            mCouponDialog = new CouponDialog(BaseLinkActivity.this);
        }

        mCouponDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... values) {
                // The dialog submits [code, event]. A non-empty code shows a copied toast and
                // opens the purchase page, with the code appended as its coupon query parameter,
                // through an ACTION_VIEW intent; a non-empty event is traced either way.
                String code = (String) values[0];
                String event = (String) values[1];
                if (!TextUtils.isEmpty(code)) {
                    CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R
                            .string.copy_success), R.drawable.ic_toast_success);
                    String url = "https://shop.example/mp3-downloader/buy-android/?coupon=" + code;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                if (!TextUtils.isEmpty(event)) {
                    DataTrace.dataTrace(BaseLinkActivity.this, event, null);
                }
            }
        });

    }

    private void initCouponTipDialog() {
        if (mCouponTipDialog == null) {
            mCouponTipDialog = new CouponTipDialog(this);
        }

        mCouponTipDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(Object... value) {
                ShareUtils.shareText(BaseLinkActivity.this, "Share", getResources().getString(R
                        .string.belritra_app_text), 125);
            }
        });
    }

    private void showCouponTipDialog() {
        if (null != mCouponTipDialog && !mCouponTipDialog.isShowing()) {
            // Pro users get the share_us text and others share_us_and; the title argument is
            // empty.
            mCouponTipDialog.showDialog("",LinkApplication
                    .getApplication().isPro() ? getResources().getString(R.string.share_us) :
                    getResources().getString(R.string.share_us_and));
        }
    }

    protected void showDownloadNum(int downloadCount) {

    }

    public boolean isRequestUser() {
        return requestUser;
    }

    public void setRequestUser(boolean requestUser) {
        this.requestUser = requestUser;
    }

    protected void onAdAndProCancel() {

    }

    protected boolean isPriceSchema() {
        return false;
    }

    protected void onAdsReady(String placeId) {

    }

    protected void showSecondDownload() {

    }


    protected void searchWord(String keyWord) {
        // Sends the keyword as the "keyword" field of a "search_word" trace.
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyWord);
        DataTrace.dataTrace(this, "search_word", map);
    }

    public void bannerClick(BroadcastEntity broadcast, String source) {
        try {
            if (null != broadcast) {
                // Explorer banners open the system browser, and browse, box-dialog and share types
                // have their own branches below. The original-price check after them is a separate
                // if, so it runs after whichever branch matched.
                BehaviorBean behavior = broadcast.getBehavior();
                if (BehaviorBean.isExplorer(behavior.getClickType())) {
                    IntentHelper.toSystemBrowser(this, behavior.getUrl());
                } else if (BehaviorBean.isBrowse(behavior.getClickType())) {
                    if (JsonUtils.isJSONObject(behavior.getData())) {
                        JSONObject dataObjet = new JSONObject(behavior.getData());
                        String percent = dataObjet.optString("data1");
                        String coupon = dataObjet.optString("data2");
                        String click = DataTrace.getAppendDataTrace(source, "banner_click");
                        // With both percent and coupon, direct purchase opens and the click is
                        // traced afterwards. With no coupon, the click is traced with the url and
                        // the web page opens, returning before the later trace. A coupon without a
                        // percent shows a tip toast and opens the price page carrying that coupon.
                        if (!TextUtils.isEmpty(percent) && !TextUtils.isEmpty(coupon)) {
                            String clickUpgrade = DataTrace.getAppendDataTrace(source,
                                    "banner_click_upgrade");
                            IntentHelper.purchaseDirectly(this, behavior
                                    .getUrl(), percent, coupon, clickUpgrade);
                        } else {
                            if (TextUtils.isEmpty(coupon)) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("url", behavior.getUrl());
                                DataTrace.dataTrace(this, click, map);
                                IntentHelper.toWeb(this, behavior.getUrl());
                                return;
                            }
                            CustomToast.showToast(BaseLinkActivity.this, getResources().getString(R.string.seven_day_buy_now_tip), R.drawable.ic_toast_success);
                            String priceUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                            IntentHelper.toPriceSchema(BaseLinkActivity.this, priceUrl,
                                    "", coupon, 2);
                        }
                        DataTrace.dataTrace(this, click, null);
                    } else {
                        String click = DataTrace.getAppendDataTrace(source, "banner_click");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", behavior.getUrl());
                        DataTrace.dataTrace(this, click, map);
                        IntentHelper.toWeb(this, behavior.getUrl());
                    }
                } else if (BehaviorBean.isBoxDialog(behavior.getClickType())) {
                    if (JsonUtils.isJSONObject(behavior.getData())) {
                        JSONObject dataObjet = new JSONObject(behavior.getData());
                        String resource = dataObjet.optString("data1");
                        String click = DataTrace.getAppendDataTrace(source, "banner_click");
                        String clickUpgrade = DataTrace.getAppendDataTrace(source,
                                "banner_click_upgrade");
                        String eventClick = DataTrace.getAppendDataTrace(source, "pop_click");
                        // data1 decides which dialog opens: a value that is not a JSON object is
                        // read with optBoolean as the instance flag for the web dialog, and a JSON
                        // object opens the image dialog with the whole broadcast.
                        if (!JsonUtils.isJSONObject(resource)) {
                            boolean instance = dataObjet.optBoolean("data1");
                            loadWebDialog(behavior.getUrl(), instance, clickUpgrade, eventClick);
                        } else {
                            loadImageDialog(broadcast, clickUpgrade, eventClick, DataTrace
                                    .getAppendDataTrace(source, "pop_show"));
                        }
                        DataTrace.dataTrace(this, click, null);
                    }
                } else if (BehaviorBean.isShare(behavior.getClickType())) {
                    if (JsonUtils.isJSONObject(behavior.getData())) {
                        JSONObject dataObjet = new JSONObject(behavior.getData());
                        String percent = dataObjet.optString("data1");
                        String coupon = dataObjet.optString("data2");
                        // The coupon dialog gets data2 and data1 only when both are present, and
                        // empty values otherwise, before the share sheet opens.
                        if (!TextUtils.isEmpty(percent) && !TextUtils.isEmpty(coupon)) {
                            setCouponDialogCoupon(coupon, percent, "other_copy_click");
                        } else {
                            setCouponDialogCoupon("", "", "other_copy_click");
                        }
                        DataTrace.dataTrace(this, "other_share_click", null);
                        ShareUtils.shareText(this, "Share", getResources()
                                .getString(R.string.belritra_app_text));
                    }
                }
                if (BehaviorBean.isOriginalPriceSchema(behavior.getClickType())) {
                    if (JsonUtils.isJSONObject(behavior.getData())) {
                        JSONObject dataObjet = new JSONObject(behavior.getData());
                        String percent = dataObjet.optString("data1");
                        String coupon = dataObjet.optString("data2");
                        if (!TextUtils.isEmpty(percent) && !TextUtils.isEmpty(coupon)) {
                            // For "20%" the text before the sign gives 20, which is only logged.
                            // Non-numeric text there throws, is caught below, and the price page
                            // does not open.
                            int index = percent.indexOf("%");
                            if (index != -1) {
                                int value = Integer.valueOf(percent.substring(0, index));
                                L.e("randomCouponClick", value + ",");
                            }
                            String priceUrl = LinkApplication.getApplication().makeEntireUrl(R
                                    .string.buy_url);
                            IntentHelper.toPriceSchema(BaseLinkActivity.this, priceUrl,
                                    "", "", 2);
                        }
                    } else {
                        String priceUrl = LinkApplication.getApplication().makeEntireUrl(R.string
                                .buy_url);
                        IntentHelper.toPriceSchema(BaseLinkActivity.this, priceUrl,
                                "", "", 2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean loadDownloadSpeedAds() {
        if (LinkApplication.getApplication().isPro()) {
            return false;
        }
        // The one-element array lets the anonymous listener write a result, because an inner class
        // can only capture effectively final locals.
        final boolean[] isSpeedWatchFinish = {false};
        // Nothing is shown unless Unity Ads is initialized and the "rewarded_speed" placement is
        // ready; otherwise a non-pro user gets false.
        if (UnityAdsManage.isInitialized()
                && UnityAds.isReady("rewarded_speed")) {
            UnityAds.show(this, "rewarded_speed",
                    new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                            // Failure, completion and skip each call onDownSpeedUpAdsWatched, and
                            // only a COMPLETED state sets the flag to true.
                            onDownSpeedUpAdsWatched();
                            isSpeedWatchFinish[0] = false;
                        }

                        @Override
                        public void onUnityAdsShowStart(String s) {

                        }

                        @Override
                        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                            if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                onDownSpeedUpAdsWatched();
                                isSpeedWatchFinish[0] = true;
                            } else {
                                onDownSpeedUpAdsWatched();
                                isSpeedWatchFinish[0] = false;
                            }
                        }

                        @Override
                        public void onUnityAdsShowClick(String s) {

                        }
                    });
        }
        return isSpeedWatchFinish[0];
    }

    protected void onDownSpeedUpAdsWatched() {
        SpeedUp.getInstance().onDownSpeedUpAdsWatched();
    }

    protected void onRandomCouponCancel() {

    }

    protected boolean loadOpenAppAds() {
        return false;
    }

    public boolean loadDownloadLimitAds(final Object info, final String url) {
        if (LinkApplication.getApplication().isPro()) {
            return false;
        }
        final boolean[] isSpeedWatchFinish = {false};
        // Same pattern for the "anymusic_download_limit" placement: info and url are forwarded to
        // onDownloadLimitAdsWatched, and reward is true only for COMPLETED.
        if (UnityAdsManage.isInitialized()
                && UnityAds.isReady("anymusic_download_limit")) {
            UnityAds.show(this, "anymusic_download_limit",
                    new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                            onDownloadLimitAdsWatched(info, url, false);
                        }

                        @Override
                        public void onUnityAdsShowStart(String s) {

                        }

                        @Override
                        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                            Log.d("BaseLinkActivity", "onUnityAdsShowFailure: 执行了这里");
                            if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                                Log.d("BaseLinkActivity", "onUnityAdsShowFailure: 执行了这里");
                                onDownloadLimitAdsWatched(info, url, true);
                                isSpeedWatchFinish[0] = true;
                            } else {
                                Log.d("BaseLinkActivity", "onUnityAdsShowFailure: 执行了这里");
                                onDownloadLimitAdsWatched(info, url, false);
                                isSpeedWatchFinish[0] = false;
                            }
                        }

                        @Override
                        public void onUnityAdsShowClick(String s) {

                        }
                    });
        }
        return isSpeedWatchFinish[0];
    }

    protected void onDownloadLimitAdsWatched(Object info, String url, boolean reward) {
        // A null info stops here; otherwise the url is credited to DownloadLimit, and this base
        // version does not read reward.
        if (info == null) {
            return;
        }
        DownloadLimit.getInstance().onAdsWatched(url);
    }

    protected void dialogToBuy(String msg) {

    }
}
