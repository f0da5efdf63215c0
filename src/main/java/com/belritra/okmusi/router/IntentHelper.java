/*
 * Builds and fires Android intents that open the app's screens, external viewers and mail apps;
 * the class is a static routing helper that holds no state. Most in-app routes get their Intent
 * from dispatch, which targets an activity class and sets FLAG_ACTIVITY_RESET_TASK_IF_NEEDED with
 * FLAG_ACTIVITY_NEW_TASK. They then add extras under string keys that the target activity must
 * read back under the same names. Three routes call startActivityForResult with WEB_REQUEST_CODE
 * when the context is an Activity, and otherwise start normally in a new task. purchaseDirectly
 * feeds parameters from LinkConfig into the six-argument toPurchase.
 */
package com.belritra.okmusi.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belritra.okmusi.HowDownLoadActivity;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.ReCaptchaActivity;
import com.belritra.okmusi.SplashActivity;
import com.belritra.okmusi.WebActivity;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.music.CoverPreviewActivity;
import com.belritra.okmusi.music.PlayerActivity;
import com.belritra.okmusi.update.CustomsUpdateActivity;
import com.belritra.okmusi.video.VideoPlayerDemoActivity;
import com.belritra.okmusi.view.activity.CustomWebActivity;
import com.belritra.okmusi.view.browser.BrowserActivity;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.browser.InputUrlActivity;
import com.belritra.okmusi.view.browser.SitesDiscoverActivity;
import com.belritra.okmusi.view.browser.WebVideoActivity;
import com.belritra.okmusi.view.buy.PriceSchemaOriginalActivity;
import com.belritra.okmusi.view.buy.PurchaseActivity;
import com.belritra.okmusi.view.library.LibraryActivity;
import com.belritra.okmusi.view.privatefile.PrivateForgetPasswordActivity;
import com.belritra.okmusi.view.privatefile.PrivateLibrarySelectActivity;
import com.belritra.okmusi.view.privatefile.PrivateLoginActivity;
import com.belritra.okmusi.view.privatefile.PrivateSpaceActivity;
import com.belritra.okmusi.view.search.local.SearchFileActivity;
import com.belritra.okmusi.view.search.online.SearchActivity_New;
import com.belritra.okmusi.view.search.online.SearchBatchActivity;
import com.belritra.okmusi.view.search.online.SearchBatchActivity_New;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.belritra.okmusi.view.site.MoreSitesActivity;
import com.belritra.okmusi.view.user.AboutActivity;
import com.belritra.okmusi.view.user.AccountSettingActivity;
import com.belritra.okmusi.view.user.ChangeEmailActivity;
import com.belritra.okmusi.view.user.ChangePasswordActivity;
import com.belritra.okmusi.view.user.ContactFeedbackActivity;
import com.belritra.okmusi.view.user.HelpCenterActivity;
import com.belritra.okmusi.view.user.LoginActivity;
import com.belritra.okmusi.view.user.SettingActivity;
import com.belritra.okmusi.view.user.SignUpActivity;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.log.L;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class IntentHelper {
    public static final int BACK_TO_HOME = 1;
    public static final int BACK_TO_DISCOVER = 2;
    public static final int BACK_TO_SEARCH = 3;
    public static final int BACK_TO_PLAYLIST = 4;
    public static final int BACK_TO_ME = 5;
    /**
     * dispatch2Web, the three-argument toPurchase and toBrowser share this request code, so a
     * caller's onActivityResult cannot tell those three screens apart by the code alone.
     */
    public static final int WEB_REQUEST_CODE = 10000;
    public static final int FILE_CHOOSER_RESULT_CODE = 10001;
    public static final String URL_TITLE = "url_title";
    /**
     * The key is shared by the web, purchase and discover routes, so any target activity reading
     * the URL must use this exact string.
     */
    public static final String URL_EXTRA = "url_extra";
    public static final String URL_EXTRA2 = "url_extra2";
    public static final String URL_EXTRA_INS = "url_extra_ins";
    public static final String HTML_EXTRA = "html_extra";
    public static final String RECAPTCHA_URL_EXTRA = "recaptcha_url_extra";

    public static void reCaptch(Context context, String url) {
        Intent intent = new Intent(context, ReCaptchaActivity.class);
        // NEW_TASK is set even when context is an Activity, so a non-Activity context such as an
        // application or service context can also start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RECAPTCHA_URL_EXTRA, url);
        context.startActivity(intent);
    }

    public static void dispatch2Web(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(URL_TITLE, title);
        // Only an Activity can receive a result, so the result-returning path is taken only for an
        // Activity; any other context gets a plain start in a new task, and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, WEB_REQUEST_CODE);
        } else {
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // makes startActivity throw, which is why this branch adds it.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void toHelpCenter(Context context, String url, String title) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(URL_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands a fixed https URI to whatever app handles ACTION_VIEW for it, typically a browser; url
     * goes only to the debug log. No flags are set, and an ActivityNotFoundException is not caught
     * here.
     */
    public static void toPriceSchema(Context context, String url, String title, String params, int type) {
        Log.d("IntentHelper","toPriceSchema: "+url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://vendor.example/mp3-downloader/buy-android/");

        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void toPurchase(Context context, String url, String title) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(URL_TITLE, title);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, WEB_REQUEST_CODE);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * No flags are set, so this overload needs an Activity context; with any other context
     * startActivity would throw for lack of FLAG_ACTIVITY_NEW_TASK.
     */
    public static void toPurchase(Context context, String url, String title, String params, int type) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(URL_TITLE, title);
        intent.putExtra("EXTRA_PARAMS", params);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument overload plus an EXTRA_ROUTER string; purchaseDirectly reaches
     * PurchaseActivity through this one, passing type 1.
     */
    public static void toPurchase(Context context, String url, String title, String params, String router, int type) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(URL_TITLE, title);
        intent.putExtra("EXTRA_PARAMS", params);
        intent.putExtra("EXTRA_ROUTER", router);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivity(intent);
    }

    public static void toPriceSchemaOriginal(Context context, int couponDiscount, String url, String params, int type) {

        // The target reads EXTRA_PARAMS, EXTRA_TYPE and EXTRA_COUPON_DISCOUNT; as with toPurchase,
        // no new-task flag is set, so an Activity context is expected.
        Intent intent = new Intent(context, PriceSchemaOriginalActivity.class);
        intent.putExtra("EXTRA_PARAMS", params);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_COUPON_DISCOUNT", couponDiscount);
        context.startActivity(intent);
    }


    public static void toWeb(Context context, String url) {
        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.putExtra(URL_EXTRA, url);
        context.startActivity(intent);
    }

    public static void toWebVideo(Context context, String url) {
        Intent intent = new Intent(context, WebVideoActivity.class);
        // A null or empty url leaves URL_EXTRA absent, so WebVideoActivity sees no URL at all
        // rather than an empty string.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(URL_EXTRA, url);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toDiscover(Context context, String Url) {
        Intent intent = new Intent(context, DiscoverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        // The same empty check as toWebVideo, so DiscoverActivity must handle a missing URL_EXTRA;
        // toSiteDiscover below follows the same rule.
        if (!TextUtils.isEmpty(Url)) {
            intent.putExtra(URL_EXTRA, Url);
        }
        context.startActivity(intent);
    }

    public static void toSiteDiscover(Context context, String Url) {
        Intent intent = new Intent(context, SitesDiscoverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(Url)) {
            intent.putExtra(URL_EXTRA, Url);
        }
        context.startActivity(intent);
    }


    public static void toBrowser(Context context, int type) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        // The same Activity check as dispatch2Web: the result comes back under WEB_REQUEST_CODE
        // only when an Activity starts it.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, WEB_REQUEST_CODE);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public static void toCoverPreview(Context context, String mediaUrl, String url, int fileId) {
        Intent intent = new Intent(context, CoverPreviewActivity.class);
        // mediaUrl, url and fileId travel under three separate keys; EXTRA_URL is the same key
        // that toMain and playVideoPath use for their URL.
        intent.putExtra("EXTRA_URL_MEDIA_URL", mediaUrl);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_FILE_ID", fileId);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // overridePendingTransition takes effect only if it is called right after startActivity,
        // and only an Activity has it, so a non-Activity caller gets the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    public static void toSearchFile(Activity activity) {
        // dispatch already sets NEW_TASK, so these one-line routes work from any context type.
        activity.startActivity(dispatch(activity, SearchFileActivity.class));
    }

    public static void toLibrary(Context context) {
        context.startActivity(dispatch(context, LibraryActivity.class));
    }

    public static void toPrivateLogin(Context context) {
        context.startActivity(dispatch(context, PrivateLoginActivity.class));
    }

    public static void toPrivateForgetPassword(Context context) {
        context.startActivity(dispatch(context, PrivateForgetPasswordActivity.class));
    }

    /**
     * The hint and type overloads differ in what they add: this one puts EXTRA_HINT only when hint
     * is non-empty, and the other always puts EXTRA_TYPE, even 0.
     */
    public static void toSearch(Activity activity, String params, String hint) {
        Intent InputUrlIntent = dispatch(activity, SearchActivity_New.class);
        if (!TextUtils.isEmpty(params)) {
            InputUrlIntent.putExtra("EXTRA_PARAMS", params);
        }
        if (!TextUtils.isEmpty(hint)) {
            InputUrlIntent.putExtra("EXTRA_HINT", hint);
        }
        activity.startActivity(InputUrlIntent);
    }

    public static void toSearch(Activity activity, String params, int type) {
        Intent InputUrlIntent = dispatch(activity, SearchActivity_New.class);
        if (!TextUtils.isEmpty(params)) {
            InputUrlIntent.putExtra("EXTRA_PARAMS", params);
        }
        InputUrlIntent.putExtra("EXTRA_TYPE", type);
        activity.startActivity(InputUrlIntent);
    }

    public static void toInputUrl(Activity activity, String params) {
        Intent InputUrlIntent = dispatch(activity, InputUrlActivity.class);
        if (!TextUtils.isEmpty(params)) {
            InputUrlIntent.putExtra("EXTRA_PARAMS", params);
        }
        activity.startActivity(InputUrlIntent);
    }

    public static void toSearchResult(Activity activity, String keyword, boolean autoSearch, String
            params) {
        // All three extras are put without a null check, so the result screen may receive a null
        // keyword or null params.
        Intent intent = dispatch(activity, SearchResultActivity_New.class);
        intent.putExtra("EXTRA_KEYWORD", keyword);
        intent.putExtra("EXTRA_AUTO_SEARCH", autoSearch);
        intent.putExtra("EXTRA_SEARCH_DETAIL", params);
        activity.startActivity(intent);
    }

    public static void toSearchBatch(Activity activity, String params, String type) {
        Intent SearchBatchIntent = dispatch(activity, SearchBatchActivity.class);
        SearchBatchIntent.putExtra("EXTRA_BATCH_URL", params);
        SearchBatchIntent.putExtra("EXTRA_BATCH_URL_TYPE", type);
        activity.startActivity(SearchBatchIntent);
    }


    public static void toSearchBatch_New(Activity activity, List<SearchResultEntity> loadList, String params, boolean isLoadMore, String type) {
        Intent SearchBatchIntentNew = dispatch(activity, SearchBatchActivity_New.class);
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_BATCH_URL", params);
        // The cast throws ClassCastException if loadList is not a Serializable List implementation
        // such as ArrayList, and each SearchResultEntity must also be Serializable for the Bundle
        // to cross to the new activity.
        bundle.putSerializable("EXTRA_BATCH_LOAD_LIST", (Serializable) loadList);
        bundle.putBoolean("EXTRA_BATCH_LOAD_MORE", isLoadMore);
        bundle.putString("EXTRA_BATCH_URL_TYPE", type);
        SearchBatchIntentNew.putExtras(bundle);

        activity.startActivity(SearchBatchIntentNew);
    }

    //bottomin topout
    public static void showMusicPlayer(Activity activity) {
        Intent intent = dispatch(activity, PlayerActivity.class);
        // This setFlags call replaces the flags with the same pair dispatch already set, so the
        // Intent's flags do not change.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The slide animation must follow startActivity immediately, as it does here, or Android
        // ignores it.
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_top_out);

    }

    public static void toLogin(Activity activity) {
        Intent intent = dispatch(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toFeedback(Activity activity, int failMenuType, int errorCode, String videoUrl) {
        Intent intent = dispatch(activity, ContactFeedbackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FEEDBACK_FAIL_TYPE", failMenuType);
        bundle.putInt("EXTRA_FEEDBACK_ERRORCODE", errorCode);
        bundle.putString("EXTRA_FEEDBACK_FAIL_VIDEOURL", videoUrl);
        // The failure type, error code and video URL go in a Bundle merged into the Intent's
        // extras, so the feedback screen reads them through getIntent().getExtras() under these
        // keys.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void toHowDownload(Context context, int introduction) {
        Intent intent = dispatch(context, HowDownLoadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_DOWNLOAD_INTRODUCTION", introduction);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toMain(Context context) {
        Intent intent = dispatch(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toPrivateFile(Context context) {
        Intent intent = dispatch(context, PrivateSpaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toPrivateLibrarySelect(Context context) {
        Intent intent = dispatch(context, PrivateLibrarySelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toSignUp(Activity activity) {
        Intent intent = dispatch(activity, SignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toAbout(Activity activity) {
        Intent intent = dispatch(activity, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toSetting(Activity activity) {
        Intent intent = dispatch(activity, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toAccountSetting(Activity activity) {
        Intent intent = dispatch(activity, AccountSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK from dispatch is cleared here; the result is returned under the caller's
     * requestCode, which the caller must match in onActivityResult.
     */
    public static void toChangePassword(Activity activity, int type, int requestCode) {
        Intent intent = dispatch(activity, ChangePasswordActivity.class);
        // Worked bits: dispatch sets 0x00200000 | 0x10000000 = 0x10200000; ANDing with ~0x10000000
        // leaves 0x00200000, so only RESET_TASK_IF_NEEDED remains.
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TYPE", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toChangeEmail(Activity activity) {
        Intent intent = dispatch(activity, ChangeEmailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toMoreSites(Activity activity, String params) {
        Intent intent = dispatch(activity, MoreSitesActivity.class);
        intent.putExtra("EXTRA_PARAMS", params);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void toMoreSites(Activity activity) {
        Intent intent = dispatch(activity, MoreSitesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    //开启购买
    public static void purchaseDirectly(Context context, String productId, String productName, String couponCode, String router) {
        try {
            // The returned string must parse as a JSON object with a data object inside; if the
            // parse fails or data is missing, the catch below swallows the error and no purchase
            // screen opens.
            String paddleParams = LinkConfig.getPaddleParams(context, productId, productName, couponCode);
            JSONObject jsonObject = new JSONObject(paddleParams);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // productId goes in the url slot and the title is empty; the serialized data object
            // becomes EXTRA_PARAMS and the type is fixed at 1.
            IntentHelper.toPurchase(context,
                    productId,
                    "",
                    dataObject.toString(), router, 1);
            // The log runs only after toPurchase returns without throwing, so a missing log entry
            // means the launch was not reached.
            L.e("param", paddleParams + "," + router);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void toMain(Activity activity, String params) {
        Intent intent = dispatch(activity, MainActivity.class);
        if (!TextUtils.isEmpty(params)) {
            // Unlike the one-argument toMain, this route can carry a URL under EXTRA_URL, and only
            // when params is non-empty.
            intent.putExtra("EXTRA_URL", params);
        }
        activity.startActivity(intent);
    }

    /**
     * This is the shared factory for in-app routes; any caller that later calls setFlags replaces
     * both flags, while addFlags or masking, as in toChangePassword, keeps them.
     */
    public static Intent dispatch(Context context, Class tClass) {
        Intent intent = new Intent(context, tClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * start main activity
     *
     * @param context
     */

    public static void startMainActivity(Context context) {
        // The target is SplashActivity, not MainActivity, so this start goes through the splash
        // screen.
        Intent intent = dispatch(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * VideoPlayer
     *
     * @param context
     */

    public static void playVideoPath(Context context, String videoPath, String videoName, String videoUrl,int videoId) {
        Intent intent = dispatch(context, VideoPlayerDemoActivity.class);
        intent.putExtra("filepath", videoPath);
        intent.putExtra("videoName", videoName);
        intent.putExtra("EXTRA_URL", videoUrl);
        intent.putExtra("EXTRA_ID", videoId);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The broadcast goes out after the player activity is started; any receiver registered for
        // this action string gets it.
        context.sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_pause_float_video"));
        // The same tracking event name is logged by every video route, so the three entry points
        // cannot be told apart by this event.
        DataTrace.dataTrace(context, "play_video_key", null);
    }

    /**
     * VideoPlayer
     *
     * @param context
     */

    public static void playVideoPath(Context context, String videoPath, String videoName, String videoUrl,int videoId, boolean private_) {
        Intent intent = dispatch(context, VideoPlayerDemoActivity.class);
        intent.putExtra("filepath", videoPath);
        intent.putExtra("videoName", videoName);
        intent.putExtra("EXTRA_URL", videoUrl);
        intent.putExtra("EXTRA_ID", videoId);
        // private_ travels as the boolean EXTRA_FLAG; the four-argument overload never puts it, so
        // the player must fall back to a default when it is absent.
        intent.putExtra("EXTRA_FLAG",private_);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_pause_float_video"));
        DataTrace.dataTrace(context, "play_video_key", null);
    }

    public static void fromFloatPlayVideo(Context context , String videoPath, String videoName, String videoUrl,int seekTime){
        Intent intent = dispatch(context, VideoPlayerDemoActivity.class);
        intent.putExtra("filepath", videoPath);
        intent.putExtra("videoName", videoName);
        intent.putExtra("EXTRA_URL", videoUrl);
        // EXTRA_FLOAT_PLAY is always true here, and EXTRA_SEEK_TO carries the position to resume
        // from; unlike playVideoPath, no pause broadcast is sent and no EXTRA_ID is put.
        intent.putExtra("EXTRA_FLOAT_PLAY", true);
        intent.putExtra("EXTRA_SEEK_TO", seekTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        DataTrace.dataTrace(context, "play_video_key", null);
    }

    /**
     * 播放本地视频
     */

    public static void playLocalVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is parsed as a URI and the type is fixed to video/mp4, so the system offers
        // only apps registered for that type; an ActivityNotFoundException is not caught here.
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        context.startActivity(intent);
    }

    /**
     * 用系统方法发送邮件
     */
    public static void sendMail(Context context, String uriStr, String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO resolves apps by the scheme of this data URI, for example a mailto:
            // URI; the catch below means a device with no matching app simply does nothing beyond
            // a stack trace.
            intent.setData(Uri.parse(uriStr));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendMail2(Context context, String uriStr, String subject) {
        try {
            String[] ss = {"test@qq.com"};
            String[] CC_S = {"hello"};
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // Only uriStr comes from the arguments; the recipient, CC, subject and body extras are
            // literals set in this method.
            intent.setData(Uri.parse(uriStr));
            intent.putExtra(Intent.EXTRA_EMAIL, ss);
            intent.putExtra(Intent.EXTRA_CC, "cc");
            intent.putExtra(Intent.EXTRA_SUBJECT, CC_S);
            intent.putExtra(Intent.EXTRA_TEXT, "body");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void toSystemBrowser(Context context, String url) {
        L.e("toSystemBrowser", url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.parse does no validation, so a malformed url fails only when startActivity finds no
        // handler and throws; that exception is not caught.
        Uri connect_Uri = Uri.parse(url);
        intent.setData(connect_Uri);
        context.startActivity(intent);
    }

    public static void toLastestVersion(Context context, VersionModel versionModel, String lastVersionName) {
        try {
            Intent intent = new Intent(context, CustomsUpdateActivity.class);
            // A freshly built Intent has no flags, so addFlags here has the same effect as
            // setFlags.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            // The version model goes through putExtra, so VersionModel must be Parcelable or
            // Serializable; any exception during the launch is caught and printed, so no update
            // screen appears.
            intent.putExtra("model", versionModel);
            intent.putExtra("last_version", lastVersionName);
            intent.putExtra("is_show_toast", false);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Open an Image Chooser
     */
    public static void openImageChooserActivity(Activity mContext, int resultCode) {

        Intent mImageCaptureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // the image type limits which activities are offered in the chooser
        mImageCaptureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mImageCaptureIntent.setType("image/*");

        // resultCode is passed as the request code, so onActivityResult receives it as
        // requestCode; the chooser wrapper makes Android show a picker even when a default app
        // exists.
        mContext.startActivityForResult(Intent.createChooser(mImageCaptureIntent, "Image Chooser"), resultCode);

    }


}
