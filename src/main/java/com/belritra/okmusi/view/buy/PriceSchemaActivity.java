/*
 * Shows the upgrade/pricing web page and answers requests the page sends through JS notifications.
 * The `initVersionInfo` request pushes the app's version code, the coupon passed in
 * `EXTRA_PARAMS`, any stored user info and a language code back into the page. The `paddle-data`
 * request opens the purchase screen and stores the GUID from the passthrough data. Back handling
 * depends on the inherited `loadFinish` flag, which the load-finished and error callbacks toggle,
 * and on `wantToBuy`. Together they decide whether the page's own `buyGoBack` runs or the activity
 * just finishes.
 */
package com.belritra.okmusi.view.buy;

import android.os.Bundle;
import android.text.TextUtils;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.WebActivity;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceSchemaActivity extends WebActivity implements LinkWebView.LinkWebViewListener, LinkWebView.JsNotifyListener, LinkWebviewLayout.ErrorListener {

    /**
     * Becomes true once the page sends `paddle-data`. From then on, back always finishes instead
     * of handing control to the page.
     */
    private boolean wantToBuy;
    /**
     * The coupon value from the launch intent is forwarded to the page by `window.setCoupon`.
     */
    private String mParams;
    private String mRouter;
    private int mType;
    private String event;

    /**
     * These values are swapped when passed to the purchase screen: ROUTER_OTHER becomes ROUTER_ME
     * and ROUTER_ME becomes ROUTER_OTHER.
     */
    public static final int ROUTER_ME = 1;
    public static final int ROUTER_OTHER = 2;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_price_schema;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        this.linkWebviewLayout.setWebListener(this);
        this.linkWebviewLayout.setListener(this);
        this.linkWebviewLayout.setErrorListener(this);
        mTitleView.setTitle(getString(R.string.upgrade_to_pro));
        mTitleView.setBackIcon(R.drawable.ic_back_black,0,0,0);
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));
        mParams = getIntent().getStringExtra("EXTRA_PARAMS");
    }

    @Override
    protected boolean needWebTitle() {
        return false;
    }


    @Override
    protected boolean isPriceSchema() {
        return true;
    }

    @Override
    protected void backPressed() {
        // If the page has not loaded, back simply closes the activity. After loading, back runs
        // `window.buyGoBack()` only when all three conditions hold: the network is up, the current
        // URL is a purchase link, and no purchase has started. In every other case the activity
        // finishes.
        if (!loadFinish) {
            this.finish();
        } else {
            if (NetWorkUtils.isNetAvaliable(this) && StringUtil.isPurchaseLink(linkWebviewLayout.currentUrl()) && !wantToBuy) {
                linkWebviewLayout.callJs("window.buyGoBack()");
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The JS notify listener is detached after super.onDestroy, so the destroyed activity
        // stops receiving page messages.
        linkWebviewLayout.removeJsNotifyListener(this);
    }

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    public void onWebLoadFinished(String url) {
        this.loadFinish = true;
    }

    @Override
    public void onError() {
        // An error marks the page as not loaded, so the next back press finishes the activity
        // instead of calling into the page.
        this.loadFinish = false;
        clearTitle();
    }

    @Override
    public void onWebLoadStart() {

    }

    @Override
    public void onWebLoadFailed() {

    }

    @Override
    public void onWebProgressChange(int progress) {
        linkWebviewLayout.showProgress(progress);
    }

    @Override
    public void onWebJsNotify(String fun, String params, LinkWebView webView) {
        L.e("onWebJsNotify", fun + "-->" + params);
        // compareTo(...) == 0 matches the same strings that equals would. Names that match no
        // branch are ignored.
        if (fun.compareTo("close-page") == 0) {
            this.finish();
        } else if (fun.compareTo("paddle-data") == 0) {
            this.wantToBuy = true;
            paddleData(params);
        } else if (fun.compareTo("toSystemBrowser") == 0) {
            toSystemBrowser(params);
        } else if (fun.compareTo("to-help-page") == 0) {
            IntentHelper.toHelpCenter(PriceSchemaActivity.this, LinkApplication.getApplication()
                    .makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
        } else if (fun.compareTo("initVersionInfo") == 0) {
            // The version code is formatted as a bare number, for example
            // `window.versionInfo(42)`. The coupon is wrapped by JSONObject.quote so that quotes
            // inside it become a valid JS string literal. A null coupon becomes the text "null"
            // through String.valueOf.
            String versionInfo = String.format("window.versionInfo(%d)", PackageUtils.getVersionCode(this));
            String coupon =  "window.setCoupon(" + JSONObject.quote(String.valueOf(mParams)) + ")";
            L.e("setCoupon", coupon);
            linkWebviewLayout.callJs(versionInfo);
            linkWebviewLayout.callJs(coupon);
            // User info is sent only when the application reports a logged-in user. The raw stored
            // `USER_INFO` preference is quoted and passed as one string.
            if (LinkApplication.getApplication().getUserInfo() != null) {
                String loginStr = "window.setUserInfo(" + JSONObject.quote(String.valueOf(SharedPreferencesUtils.getKey(this, "USER_INFO"))) + ")";
                L.e("setUserInfo", loginStr);
                linkWebviewLayout.callJs(loginStr);
            }
            // Map the app language to the web page's language code; unknown languages fall back to English
            String lang = "";
            // A null locale leaves lang empty, so setWebLang is never called.
            Locale locale = MultiLanguages.getAppLanguage(this);
            if (locale != null) {
                String language = locale.getLanguage();
                String script = locale.getScript();
                switch (language) {
                    case "fr":
                        lang = "fr";
                        break;
                    case "de":
                        lang = "de";
                        break;
                    case "it":
                        lang = "it";
                        break;
                    case "es":
                        lang = "es";
                        break;
                    case "zh":
                        // When following the system language, the script decides the code: Hans
                        // gives zh-cn, Hant gives zh-tw, and no script gives an empty value, so
                        // setWebLang is skipped. An app-chosen Chinese gives zh-cn only for
                        // exactly `zh_CN`, and any other variant, such as `zh_TW`, gives zh-tw.
                        if (MultiLanguages.isSystemLanguage(this)) {
                            if ("Hans".equals(script)) {
                                lang = "zh-cn";
                            } else if ("Hant".equals(script)) {
                                lang = "zh-tw";
                            } else {
                                lang = "";
                            }
                        } else if ("zh_CN".equals(MultiLanguages.getAppLanguage(this).toString())) {
                            lang = "zh-cn";
                        } else {
                            lang = "zh-tw";
                        }
                        break;
                    case "pt":
                        lang = "pt";
                        break;
                    default:
                        lang = "en";
                        break;
                }
            }
            if (!TextUtils.isEmpty(lang)) {
                String url = "window.setWebLang('" + lang + "')";
                L.e("setWebLang", url);
                linkWebviewLayout.callJs(url);
            }

        }
    }

    public void toSystemBrowser(String params) {
        try {
            // The page's params must be a JSON object. Malformed JSON is only logged, and a
            // missing `url` key opens nothing.
            JSONObject object = new JSONObject(params);
            if (object.has("url")) {
                IntentHelper.toSystemBrowser(this, object.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void paddleData(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Both `url` and the `data` object are required. If either is missing, getString or
            // getJSONObject throws, the catch below swallows it, and no purchase screen opens.
            String url = jsonObject.getString("url");
            JSONObject data = jsonObject.getJSONObject("data");

            // If the message has no `router`, the `event` field is used instead. An empty result
            // selects the toPurchase overload that takes no router argument.
            String router = !jsonObject.has("router") ? event : jsonObject.getString("router");
            L.e("paddleData", router + ",");
            if (!TextUtils.isEmpty(router)) {
                // The last argument maps mType: ROUTER_OTHER (2) is sent as ROUTER_ME (1),
                // ROUTER_ME (1) as ROUTER_OTHER (2), and any other value, including the default 0,
                // as -1.
                IntentHelper.toPurchase(this, url, "", data.toString(), router,
                        mType == ROUTER_OTHER ? ROUTER_ME :
                                (mType == ROUTER_ME ? ROUTER_OTHER : -1));
            } else {
                IntentHelper.toPurchase(this, url, "", data.toString(),
                        mType == ROUTER_OTHER ? ROUTER_ME :
                                (mType == ROUTER_ME ? ROUTER_OTHER : -1));
            }
            // The purchase screen has already been launched by this point. A missing `passthrough`
            // object throws into the catch, and the GUID is then not saved.
            JSONObject data1 = data.getJSONObject("passthrough");
            if (data1.has("guid")) {
                String guid = data1.getString("guid");
                // The GUID is written both to shared preferences and to the application instance.
                SharedPreferencesUtils.setKey(this, "GUID", guid);
                LinkApplication.getApplication().setGuid(guid);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
