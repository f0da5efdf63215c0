/*
 * Hosts a two-page pager, with bookmarks at index 0 and browser history at index 1, under a tab
 * title, and lets the user clear every item on the visible page. The `page` field is the shared
 * state: it is set from the launch intent, kept in step by onPageSelected, and read by both
 * onTitleRight and onSubmit. Pressing the title's right icon with code 0 opens one confirm dialog.
 * Confirming it clears the list that matches `page` at that moment.
 */
package com.belritra.okmusi.view.browser;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.NonScrollViewPager;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.TabTitleSkinView;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.belritra.okmusi.view.fragment.browser.BookmarksFragment;
import com.belritra.okmusi.view.fragment.browser.BrowserHistoryFragment;
import com.belritra.okmusi.view.fragment.pager.MyPagerAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.StatusBarUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class BrowserActivity extends KyoBaseActivity implements CustomTitleSkinView.TitleListener, ViewPager.OnPageChangeListener, BaseDialog.OnSubmitListener {

    /**
     * The list order sets the pager positions: 0 is bookmarks and 1 is history. The `page` switch
     * statements below rely on these same indexes.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] titles;
    private MyPagerAdapter adapter;
    @ViewInject(R.id.title_view)
    private TabTitleSkinView mTabTitle;
    @ViewInject(R.id.view_pager)
    private NonScrollViewPager mViewPager;
    /**
     * Holds the pager position the clear action targets. Its default of 0 means bookmarks until
     * initData or a page change updates it.
     */
    private int page = 0;
    private ConfirmDialog confirmDialog;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_browser;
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
        initFragment();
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
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    /**
     * Sets the title background to the theme's primary colour and places the delete icon in the
     * third operate slot. It registers this activity as the title listener so taps reach
     * onTitleLeft and onTitleRight. When immersion is on, the tab title bar is padded by the
     * status bar height.
     */
    public void initTab() {
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTabTitle.getTitleBar());
        }
        int primaryColor = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary);
        mTitle.setTitleBackgroundColor(primaryColor);
        mTitle.setOperateIcon(0,0, R.drawable.ic_delete_white,0);
        mTitle.setTitleListener(this);
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    /**
     * The confirm dialog must exist before any title tap can reach onTitleRight. The adapter is
     * attached before the tab strip binds to the pager. initData runs last, so setCurrentItem acts
     * on a pager that already has pages.
     */
    private void initFragment() {
        initTab();
        initConfirmDialog();
        titles = new String[]{getResources().getString(R.string.title_book_remark), getResources().getString(R.string.title_history)};
        mFragments.add(BookmarksFragment.getInstance());
        mFragments.add(BrowserHistoryFragment.getInstance());
        adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
        // The limit equals the fragment count, which is 2. The pager then keeps both fragments
        // alive while the user switches tabs, so the clear calls reach fragments whose state is
        // still loaded.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        mTabTitle.getTab().setViewPager(mViewPager, titles, this, mFragments);
        initData();
    }

    private void initData() {
        // The `EXTRA_TYPE` value is stored in `page` as well as used to choose the tab. For
        // example, 1 opens history with page = 1. A missing extra gives 0 and opens bookmarks.
        if ((page = getIntent().getIntExtra("EXTRA_TYPE", 0)) == 1) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }
    }
    public void initConfirmDialog() {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnSubmitListener(this);
    }
    @Override
    public void onTitleLeft() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        page = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only title code 0 is handled. The dialog text depends on `page`, and any other page value
     * does nothing.
     */
    @Override
    public void onTitleRight(int code) {
        if (code == 0) {
            switch (page) {
                case 0:
                    // If the list is already empty, the method returns without showing the dialog,
                    // so there is never a confirmation for nothing to clear. The history branch
                    // applies the same rule through hasHistoryItem.
                    if (BookmarksFragment.getInstance().getList().size() == 0) {
                        return;
                    }
                    confirmDialog.showDialog(getResources().getString(R.string.clear_all_book_marks),
                            getResources().getString(R.string.cancel2), getResources().getString(R.string.clear));
                    break;
                case 1:
                    if (!BrowserHistoryFragment.getInstance().hasHistoryItem()) {
                        return;
                    }
                    confirmDialog.showDialog(getResources().getString(R.string.clear_all_history),
                            getResources().getString(R.string.cancel2), getResources().getString(R.string.clear));
                    break;
            }
        }
    }
    @Override
    public void onSubmit(Object... params) {
        switch (page) {
            case 0:
                BookmarksFragment.getInstance().removeAllBrowserBookRemarks();
                break;
            case 1:
                BrowserHistoryFragment.getInstance().removeAllBrowserHistory();
                break;
        }

    }

    @Override
    public void onCancel() {

    }
}
