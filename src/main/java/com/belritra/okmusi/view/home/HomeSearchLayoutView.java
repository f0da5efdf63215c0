/*
 * Combines a search title bar with a web-view layout and passes calls through to them, so callers
 * can work with a single view. Every constructed instance overwrites a static field that
 * Instance() returns, so the most recently built view is the one handed out. init() must run
 * first, because it inflates the layout and looks up both children. After that, setActivity and
 * setListener wire in the activity and the callbacks. The remaining methods forward to the title
 * bar or hand out it and the web layout.
 */
package com.belritra.okmusi.view.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.brimevia.lib.utils.StatusBarUtils;

public class HomeSearchLayoutView extends RelativeLayout {

    private SearchWebTitleView mTitle;
    /**
     * Set in the constructor and never cleared in this class, so Instance() returns null until a
     * view has been built.
     */
    private static HomeSearchLayoutView homeSearchLayoutView;
    private Activity mActivity;
    private LinkWebviewLayout mWebLayout;

    public HomeSearchLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        homeSearchLayoutView = this;
    }

    public static HomeSearchLayoutView Instance() {
        return homeSearchLayoutView;
    }

    public void init() {
        // Passing this as the root attaches fm_search_web's views directly into this layout, which
        // the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.fm_search_web, this);
        mTitle = findViewById(R.id.search_title);
        mWebLayout = findViewById(R.id.web_view);
        StatusBarUtils.setHeightAndPadding(getContext(), mTitle.getTitleBar());
        mTitle.setBack(false);
    }

    /**
     * Always returns false, so this view never consumes a back press.
     */
    public boolean backPressed() {
        return false;
    }

    /**
     * Needs init() first, because it dereferences mTitle and mWebLayout. It hands the activity to
     * the title bar and initialises the web layout with it.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        mTitle.setActivity(mActivity);
        mWebLayout.init(mActivity);
    }

    /**
     * Also needs init() first. Every listener goes to the title bar except the JavaScript notify
     * listener, which goes to the web layout.
     */
    public void setListener(CustomTitleSkinView.TitleListener titleListener,
                            LinkWebView.JsNotifyListener jsNotifyListener,
                            TextWatcher textWatcher,
                            TextView.OnEditorActionListener mOnEditorActionListener,
                            View.OnFocusChangeListener onFocusChangeListener,
                            SearchWebTitleView.onEditFocusListener focusListener) {
        mTitle.setTitleListener(titleListener);
        mTitle.addTextChangedListener(textWatcher);
        mTitle.setOnEditorActionListener(mOnEditorActionListener);
        mTitle.setFocusListener(onFocusChangeListener);
        mTitle.setOnEditorActionListener(mOnEditorActionListener);
        mWebLayout.setListener(jsNotifyListener);
    }

    public void showClear(boolean isShow) {
        mTitle.showClear(isShow);
    }

    public void showSearchButton(boolean isShow) {
        mTitle.showSearchButton(isShow);
    }

    public void showUnReadMsg(int size) {
        mTitle.showUnReadMsg(size);
    }

    public void setText(String content) {
        mTitle.setText(content);
    }

    public LinkWebviewLayout getWebLayout() {
        return mWebLayout;
    }

    /**
     * Gives direct access to the title bar's search field, for callers that need more than setText
     * and getText.
     */
    public CustomEditText getSearchEdit() {
        return mTitle.getEdit_search();
    }

    public void clearEditFocus() {
        mTitle.getEdit_search().clearFocus();
    }

    public String getText() {
        return mTitle.getText();
    }

    /**
     * true uses GONE, so the bar takes no space in layout; false makes it visible again.
     */
    public void hideTitleBar(boolean hide) {
        mTitle.setVisibility(hide ? GONE : VISIBLE);
    }
}
