/*
 * Provides a search bar where the user types or edits a web address and then opens it on the
 * discover screen. The field is pre-filled from the `EXTRA_PARAMS` intent extra and the keyboard
 * is raised at once. Two paths submit the text: the keyboard's Go or Done action, and the title's
 * right button with code 2. Each path finishes this activity after navigating.
 */
package com.belritra.okmusi.view.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;

import org.xutils.view.annotation.ViewInject;

public class InputUrlActivity extends BaseLinkActivity implements CustomTitleSkinView.TitleListener {
    @ViewInject(R.id.search_title)
    protected SearchWebTitleView mTitle;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_input_url;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go and Done IME actions are handled. For every other action the method
                // returns false, leaving it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Text that is empty after trimming returns false, so the action is not
                    // consumed and nothing opens.
                    if (TextUtils.isEmpty(mTitle.getText().trim())) {
                        return false;
                    }
                    // The URL check runs on the untrimmed text, but the trimmed text is what gets
                    // opened. Text that is not a URL still returns true, so the action is consumed
                    // and the user stays on this screen.
                    if (StringUtil.isUrl(mTitle.getText())) {
                        IntentHelper.toDiscover(InputUrlActivity.this, mTitle.getText().trim());
                        InputUrlActivity.this.finish();
                    }
                    return true;
                }
                return false;
            }
        });
        // Immersion is forced on by immersion(), so the title bar is padded by the status bar
        // height whenever showImmersion reports that immersion is shown.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // The prefill runs before the keyboard is shown, so the keyboard appears over the existing
        // address.
        initData();
        mTitle.setTitleListener(this);
        KeyBoardHelper.showKeyBoard(this, mTitle.getEdit_search());
    }

    private void initData() {
        String url = getIntent().getStringExtra("EXTRA_PARAMS");
        if (!TextUtils.isEmpty(url)) {
            mTitle.getEdit_search().setText(url);
        }
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    public void onTitleLeft() {
        // The left title button only hides the soft keyboard here. It does not finish the
        // activity.
        hideSoftInput(this);
    }

    @Override
    public void onTitleRight(int code) {
        // Unlike the keyboard path, this path skips the isUrl check and passes any trimmed text to
        // the discover screen, including an empty string.
        if (code == 2) {
            IntentHelper.toDiscover(this, mTitle.getText().trim());
            this.finish();
        }
    }
}
