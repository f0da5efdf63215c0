/*
 * Hosts the checkout web page and links it with the native side. initEvent stores the purchase
 * parameters, router and type from the intent, registers this activity as a web, JS-notify and
 * new-tab listener, and marks the application as purchasing. The page drives the flow through JS
 * notifications: initVersionInfo pushes the stored parameters into the page, and the close events
 * finish the activity. New-window requests go to a WebDialog, which finish dismisses. Results
 * reach other screens through change2Me, which posts event 10020 on the event bus.
 */
package com.belritra.okmusi.view.buy;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.WebActivity;
import com.belritra.okmusi.dialog.WebDialog;
import com.belritra.okmusi.web.LinkWebChromeClient;
import com.belritra.okmusi.web.LinkWebView;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

//支付窗口
public class PurchaseActivity extends WebActivity implements LinkWebView.LinkWebViewListener, LinkWebChromeClient.NewTabListener, LinkWebView.JsNotifyListener {

    /**
     * Raw JSON text from EXTRA_PARAMS. It is put verbatim into a JS call and parsed again by
     * change2Me; if it is not a JSON object, that parse fails and no event is posted.
     */
    private String mParams;
    private String mRouter;
    private int mType;
    private WebDialog webDialog;


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        linkWebviewLayout.setWebListener(this);
        linkWebviewLayout.setListener(this);
        mParams = getIntent().getStringExtra("EXTRA_PARAMS");

        mRouter = getIntent().getStringExtra("EXTRA_ROUTER");
        // Defaults to -1 when the extra is absent. The value is copied into every event that
        // change2Me posts.
        mType = getIntent().getIntExtra("EXTRA_TYPE", -1);
        linkWebviewLayout.setNewTabListener(this);
        webDialog = new WebDialog(this);
        LinkApplication.getApplication().setPurchase(true);

    }

    @Override
    protected boolean horizentalProgress() {
        return true;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    /**
     * After the listeners are removed, change2Me(false) posts event 10020 without the router.
     * After a successful payment this comes after the earlier change2Me(true), so subscribers
     * receive both messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkWebviewLayout.removeJsNotifyListener(this);
        linkWebviewLayout.setNewTabListener(null);
        change2Me(false);
    }

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onReceivedTitle(String strValue) {
        super.onFetched(strValue);
        if (!TextUtils.isEmpty(strValue)) {
            mTitleView.setTitle(strValue);
        }
    }

    @Override
    public void onWebLoadFailed() {

    }

    /**
     * On a purchase link the back action goes to the page through window.buyGoBack() and the
     * activity stays open; on any other URL it closes. Both the system back key and the title's
     * left button end up here.
     */
    @Override
    protected void backPressed() {
        //支付页面的返回交给网页处理，其他直接关闭
        if (StringUtil.isPurchaseLink(linkWebviewLayout.currentUrl())) {
            linkWebviewLayout.callJs("window.buyGoBack()");
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }


    @Override
    public void onWebLoadStart() {

    }

    /**
     * The native title bar is hidden while a purchase link is loaded and shown again for any other
     * URL.
     */
    @Override
    public void onWebLoadFinished(String url) {
        if (StringUtil.isPurchaseLink(url))
            mTitleView.setVisibility(View.GONE);
        else
            mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWebProgressChange(int newProgress) {
        linkWebviewLayout.showProgress(newProgress);
    }

    /**
     * Finishing also dismisses the WebDialog if it is showing, so the dialog does not outlive the
     * activity.
     */
    @Override
    public void finish() {
        super.finish();
        dimissPayPay();
    }

    /**
     * 处理web js回调
     *
     * @param eventName
     * @param paramter
     * @param webView
     */
    @Override
    public void onWebJsNotify(String eventName, String paramter, LinkWebView webView) {
        // Event names are compared exactly. For the second close event the parameter must be a
        // JSON object: a "param" of "success" posts change2Me(true) before finishing, any other
        // value just finishes, and a parse error leaves the activity open.
        L.e("onWebJsNotify", eventName + "-->" + paramter);
        if (eventName.compareTo("close-page") == 0) {
            finish();
        } else if (eventName.compareTo("paddle-close") == 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(paramter);
                if (!TextUtils.isEmpty(obj.optString("param")))
                    if (obj.optString("param").equals("success")) {
                        change2Me(true);
                    }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (eventName.compareTo("initVersionInfo") == 0) {
            //结账
            if (!TextUtils.isEmpty(mParams)) {
                String pp = String.format("window.purchasePaddle(%s)", mParams);
                String vv = String.format("window.versionInfo(%d)", PackageUtils.getVersionCode(this));
                linkWebviewLayout.callJs("window.clearUserInfo()");
                linkWebviewLayout.callJs(vv);
                linkWebviewLayout.callJs(pp);
            }
        }
    }

    /**
     * Parses mParams, adds "type", and adds "router" only for a paid result with a non-empty
     * router; the JSON text is posted as event 10020. A parse failure prints the trace and posts
     * nothing.
     */
    public void change2Me(boolean isPay) {
        //通知me修改状态
        try {
            JSONObject mJson = new JSONObject(mParams);
            mJson.put("type", mType);
            if (!TextUtils.isEmpty(mRouter) && isPay) {
                mJson.put("router", mRouter);
            }
            String re = mJson.toString();
            EventBusManager.sendEvent(new EventBase(10020, re));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网页请求新窗口时弹出支付对话框
     *
     * @param view
     * @param isDialog
     * @param isUserGesture
     * @param resultMsg
     */
    @Override
    public void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Each new-window request from the page is handed to the WebDialog with its resultMsg. If
        // the dialog is already showing, the request is not passed on.
        showPayPal(resultMsg);
        L.e("onCreateWindow", "onCreateWindow: 新标签中打开网页");
    }

    private void showPayPal(Message resultMsg) {
        if (!webDialog.isShowing()) {
            webDialog.showDialog(resultMsg);
        }
    }

    private void dimissPayPay() {
        if (webDialog.isShowing()) {
            webDialog.dismiss();
        }
    }
}
