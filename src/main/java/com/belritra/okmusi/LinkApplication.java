/*
 * Sets up the app process once at start: analytics, HTTP defaults, language, night mode and ads,
 * then keeps session state that other code reads through the static getApplication() (user info,
 * guid, free-try and download times, purchase flag, text waiting to be copied). An activity
 * lifecycle callback drives most runtime behavior. On resume it binds services and sniffs the
 * clipboard for a link, and after a purchase flow it syncs user info once. Uncaught exceptions are
 * logged and then handed on to whatever default handler existed before.
 */
package com.belritra.okmusi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.belritra.ads.UnityAdsManage;
import com.belritra.okmusi.base.BaseApp;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.ClipBoardHelper;
import com.belritra.okmusi.view.base.AbstractLinkActivity;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.buy.PriceSchemaActivity;
import com.belritra.okmusi.view.buy.PriceSchemaOriginalActivity;
import com.belritra.okmusi.view.buy.PurchaseActivity;
import com.belritra.okmusi.view.user.HelpCenterActivity;
import com.belritra.okmusi.view.user.SettingActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.permission.PermissionUtils;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.PosterHandler;

import java.io.File;

public class LinkApplication extends BaseApp implements Thread.UncaughtExceptionHandler {
    /**
     * Static guard so Picasso.setSingletonInstance succeeds at most once per process; later
     * loadImageCache calls still build a Picasso but never install it.
     */
    private static boolean initializedPicasso = false;
    /**
     * Null until onCreate runs, so getApplication() returns null to anything that calls it
     * earlier.
     */
    private static LinkApplication application;
    private String guid;
    private UserEntity userInfo;
    private long downloadTime;
    private long freeTryStartTime;
    private long freeTryCurrentTime;
    // true 表示购买流程进行中，下次回到普通页面时同步一次用户信息后置为 false
    private boolean isPurchase;
    private boolean reduce = false;
    /**
     * Text waiting to be written to the clipboard on the next sniff; it is cleared only after a
     * write succeeds.
     */
    private String copyedStr;
    /**
     * The handler that was installed before this class replaced it; it may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run by the later init calls can already reach
        // getApplication().
        application = this;
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // preInit is called before init, which is the order the analytics SDK expects.
        UMConfigure.preInit(this,"YOUR_UMENG_APPKEY","UMENG_CHANNEL");
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "UMENG_CHANNEL", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Registered before any activity exists, so the callbacks see every activity from the
        // first one on.
        registoryLifeCycler();
        // Replaces the default handler. An uncaught exception on any thread is logged and then
        // passed on to the previous default handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        initHttp();
        MultiLanguages.init(this);
        // Applied in onCreate, before any activity is created, so the first screen already opens
        // in the saved day or night mode.
        initSkin();
        UnityAdsManage.initialize(this, "YOUR_UNITY_GAME_ID", false);
    }

    private void initSkin() {
        // 根据保存的设置切换夜间模式
        boolean isDefaultDark = SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE");
        AppCompatDelegate.setDefaultNightMode(isDefaultDark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void initHttp() {
        NoHttp.initialize(this);
        NoHttp.setEnableCookie(true);
        // Connect and read timeouts both come from the same integer resource.
        NoHttp.setDefaultConnectTimeout(getResources().getInteger(R.integer.default_time_out));
        NoHttp.setDefaultReadTimeout(getResources().getInteger(R.integer.default_time_out));
    }


    private void registoryLifeCycler() {
        //注册监听每个activity的生命周期
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                if (PermissionUtils.hasOverLays(activity)) {
                    if (activity instanceof BaseLinkActivity) {
                        if ((activity instanceof MainActivity)) {
                            ((AbstractLinkActivity) activity).bindFloatService();
                        }
                        if (activity instanceof MainActivity || activity instanceof SettingActivity) {
                            ((BaseLinkActivity) activity).bindMessageService();
                            sniffer();
                        }
                    }
                }
                // While isPurchase is true, the first resumed BaseLinkActivity outside the price,
                // purchase, main and help screens triggers one user sync. The flag is cleared
                // before the call so later resumes don't repeat it. Example: purchase set, then
                // Purchase and then Setting resumed, so the sync happens on Setting.
                if (isPurchase && activity instanceof BaseLinkActivity &&
                        !(activity instanceof PriceSchemaActivity || activity instanceof PriceSchemaOriginalActivity) &&
                        !(activity instanceof PurchaseActivity) && !(activity instanceof MainActivity) && !(activity instanceof HelpCenterActivity)) {
                    // 购买流程结束后回到普通页面，同步一次用户信息
                    isPurchase = false;
                    L.e("isPurchase", "false");
                    ((BaseLinkActivity) activity).getUserInfoByGuid();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Relies on MainActivity.Instance() being non-null whenever a PurchaseActivity
                // stops.
                if (activity instanceof PurchaseActivity) {
                    MainActivity.Instance().setRequestUser(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle savedInstanceState) {
            }
        });
    }

    /**
     * Exits on first use, or unless the AUTO_POP_PARSE setting holds its own key name. Otherwise
     * it reads the clipboard 400 ms later on PosterHandler.
     */
    private void sniffer() {
        // 第一次使用不嗅探剪贴板
        if (SharedPreferencesUtils.getIsFirstUse(this)) {
            return;
        }
        // 未开启嗅探默认弹窗
        String isSniffer = SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE");
        if (!isSniffer.equals("AUTO_POP_PARSE")) {
            return;
        }

        PosterHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                String text = ClipBoardHelper.getInstance(getApplicationContext()).getClipText();
                L.e("text", text + ",");
                if (!TextUtils.isEmpty(text)) {
                    String trimmed = text.trim();
                    // The link test runs on the trimmed text, but the broadcast extra below
                    // carries the original text with any surrounding whitespace.
                    if (!TextUtils.isEmpty(trimmed) && StringUtil.openUrl(trimmed)) {
                        // 通知弹窗显示剪贴板中的链接
                        Intent it = new Intent("android.intent.action.com.belritra.okmusi.action_show_message")
                                .putExtra("EXTRA_URL", text);
                        // Setting the package limits delivery to this app's own receivers.
                        it.setPackage(getPackageName());
                        sendBroadcast(it);
                    }
                }
                // 把待复制的内容写回剪贴板
                if (!TextUtils.isEmpty(getCopyedStr())) {
                    if (ClipBoardHelper.getInstance(getApplicationContext()).setClipData(getCopyedStr())) {
                        setCopyedStr("");
                    }
                }
            }
        }, 400);
    }

    public static LinkApplication getApplication() {
        return application;
    }

    /**
     * Creates the .imgCache folder under the upgrade module's local directory; mkdirs also creates
     * missing parents, and its result is ignored.
     */
    public void init() {
        File fileImgCache = new File(LocalFolderUpgrade.Instance().getLocalDir() + File.separator + ".imgCache");
        if (!fileImgCache.exists()) {
            fileImgCache.mkdirs();
        }
    }

    /**
     * Builds a Picasso whose OkHttp downloader caches into .imgCache. setSingletonInstance throws
     * if a singleton already exists; that exception is caught and printed, and the flag stays
     * false, so the next call tries again.
     */
    public void loadImageCache(Context context) {
        init();
        String dirCachePath = LocalFolderUpgrade.Instance().getLocalDir() + File.separator + ".imgCache";
        Picasso fresco = new Picasso.Builder(context).downloader(new OkHttpDownloader(new File(dirCachePath)))
                .build();
        try {
            if (!initializedPicasso) {
                Picasso.setSingletonInstance(fresco);
                initializedPicasso = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 重启app
     * */
    public void restartApp() {
        // The tracked activities are finished before the main activity is started again.
        finishAll();
        restartMainActivity(getApplication());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // After logging, the exception goes to the previous handler; if there was none, only the
        // log line is written.
        L.e("uncaughtException", e.getMessage());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    public UserEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getFreeTryStartTime() {
        return freeTryStartTime;
    }

    public void setFreeTryStartTime(long freeTryStartTime) {
        this.freeTryStartTime = freeTryStartTime;
    }

    public long getFreeTryCurrentTime() {
        return freeTryCurrentTime;
    }

    public void setFreeTryCurrentTime(long freeTryCurrentTime) {
        this.freeTryCurrentTime = freeTryCurrentTime;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserId_2() {
        // Returns an empty string when no user info has been set.
        return userInfo == null ? "" : userInfo.getId();
    }

    public boolean isPro() {
        // Treated as not pro until user info is set; LoadingView uses this to decide whether to
        // show ads.
        return userInfo == null ? false : userInfo.isPro();
    }

    public boolean isPurchase() {
        return isPurchase;
    }

    public void setPurchase(boolean purchase) {
        isPurchase = purchase;
    }

    public boolean isReduce() {
        return reduce;
    }

    public String getCopyedStr() {
        return copyedStr;
    }

    public void setCopyedStr(String copyedStr) {
        this.copyedStr = copyedStr;
    }

    public String getDefaultQuality() {
        String defaultQuality = SharedPreferencesUtils.getKey(this, "DEFAULT_QUALITY");
        // TextUtils.isEmpty also covers null, so a missing setting falls back to "320k".
        return TextUtils.isEmpty(defaultQuality) ? "320k" : defaultQuality;
    }

    public String makeEntireUrl(int url) {
        // The resource id names a format pattern whose two slots are filled with home_url and then
        // version_str. Example: pattern "%s/help?v=%s", with H and V, gives "H/help?v=V".
        return String.format(getResources().getString(url), getResources().getString(R.string.home_url), getResources().getString(R.string.version_str));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource lookup in the app uses the locale picked by
        // MultiLanguages.
        super.attachBaseContext(MultiLanguages.attach(base));
    }


}
