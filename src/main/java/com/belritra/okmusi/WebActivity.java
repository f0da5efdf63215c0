/*
 * Shows a web page or an HTML string below a custom title bar. Both come from intent extras.
 * initEvent reads the extras, connects the LinkWebviewLayout's listeners, loads whichever content
 * is non-empty, and then styles the title bar. The title comes from the "url_title" extra or, if
 * that is empty, from the first page title the web client reports. Back press and the title's left
 * button both return RESULT_OK with the launching intent. Subclasses change behaviour through
 * needWebTitle, horizentalProgress and clearTitle.
 */
package com.belritra.okmusi;

import android.os.Bundle;
import android.text.TextUtils;

import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.web.LinkWebChromeClient;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.StatusBarUtils;

public class WebActivity extends BaseLinkActivity implements CustomTitleSkinView.TitleListener, LinkWebChromeClient.WebTitleListener, LinkWebView.LinkWebViewFetchTitleListener {

    public final static String TAG = WebActivity.class.toString();
    protected String url;
    protected String mTitle;
    protected String mHtml;
    protected CustomTitleSkinView mTitleView;
    protected LinkWebviewLayout linkWebviewLayout;
    protected boolean loadFinish;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Any of these three extras may be missing. Missing or empty values are skipped by the
        // TextUtils.isEmpty checks below.
        url = getIntent().getStringExtra("url_extra");
        mTitle = getIntent().getStringExtra("url_title");
        mHtml = getIntent().getStringExtra("html_extra");
        mTitleView = (CustomTitleSkinView) findViewById(R.id.title_view);
        linkWebviewLayout = (LinkWebviewLayout) findViewById(R.id.web_recaptcha);
        linkWebviewLayout.init(this);
        linkWebviewLayout.setWebTitleListener(this);
        linkWebviewLayout.setFetchTitleListener(this);
        linkWebviewLayout.clearHistory();
        linkWebviewLayout.setProgressHorizental(horizentalProgress());
        // If both a URL and HTML are supplied, both loads are requested, URL first, so the HTML
        // request is issued last.
        if (!TextUtils.isEmpty(url)) {
            linkWebviewLayout.loadUrl(url);
        }
        if(!TextUtils.isEmpty(mHtml)){
            linkWebviewLayout.loadHtml(mHtml);
        }
        // The title bar's height and padding are adjusted for the status bar only when both
        // immersion flags from the base class are true.
        if (immersion() && showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        // The title background takes the theme's colorPrimary attribute, so it follows whatever
        // theme the activity runs under.
        int color = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary);
        mTitleView.setTitleBackgroundColor(color);
        mTitleView.setBackIcon(R.drawable.ic_back, 0, 0, 0);
        mTitleView.setTitleListener(this);
        mTitleView.setActivity(this);
        mTitleView.setBack(false);
        if(!TextUtils.isEmpty(mTitle)){
            mTitleView.setTitle(mTitle);
        }
    }

    @Override
    public void onFetched(String title) {
        //default will not read web fetched title
    }

    @Override
    public void onReceivedTitle(String title) {
        // Because mTitle is set here, only the first received title is applied. Later titles keep
        // the first one unless clearTitle empties mTitle again.
        if(needWebTitle() && TextUtils.isEmpty(mTitle)){
            mTitle = title;
            mTitleView.setTitle(title);
        }
    }

    @Override
    public void onTitleLeft() {
        resultOk();
    }

    @Override
    public void onTitleRight(int id) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkWebviewLayout.reload();
        linkWebviewLayout.destroy();
    }

    private void resultOk(){
        // The launching intent itself is passed back as the result data, so the caller gets its
        // own extras back.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
            // resultOk sets the result and finishes, and then the default back handling also runs.
            resultOk();
            super.onBackPressed();
    }

    /**
     * default linked webview control, press linkWebviewLayout's back
     */
    protected void backPressed(){
        // If the layout reports that it handled the back press, the activity stays open. Otherwise
        // it finishes without setting a result.
        if(linkWebviewLayout.backPressed()){
            return;
        }
        finish();
    }

    protected void clearTitle(){
        // Resetting to an empty string lets the next page title from onReceivedTitle fill the
        // title bar again, as long as needWebTitle returns true.
        mTitle = "";
    }

    protected boolean needWebTitle(){
        return true;
    }

    protected boolean horizentalProgress(){
        // Defaults to false. initEvent passes this value to setProgressHorizental.
        return false;
    }

}
