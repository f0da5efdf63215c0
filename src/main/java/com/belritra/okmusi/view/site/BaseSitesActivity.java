/*
 * Base activity for the site screens. It binds the title bar and the guide splash view to this
 * activity as their listener, and builds an add-site dialog whose submit sends the entered URL to
 * SitesPresenter. It reflects unread markers kept in SharedPreferences as badges in the title.
 * Title button 0 shows the guide pages and button 1 opens the dialog. openSite opens a URL,
 * reports a click event and saves a history record. The presenter's add-site reply comes back to
 * onAddedSites as a toast, and onSitesDetail is left to subclasses.
 */
package com.belritra.okmusi.view.site;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.slpash.SplashView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.MoreSitesTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.AddSiteDialog;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.presenter.sites.SitesPresenter;
import com.belritra.okmusi.presenter.sites.SitesView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public abstract class BaseSitesActivity extends BaseSitesListActivity implements CustomTitleSkinView.TitleListener, SplashView.SplashListener, SitesView {
    @ViewInject(R.id.title_view)
    protected MoreSitesTitleSkinView mTitle;
    @ViewInject(R.id.guide_view)
    protected SplashView mSlashView;

    protected CustomLinearLayoutManager linearLayoutManager;
    protected AddSiteDialog addSiteDialog;

    protected List<BaseMultiEntity> mList;

    /**
     * Built at field initialisation with this activity as its SitesView, so presenter replies such
     * as onAddedSites arrive here; getPresenters hands this same instance back to the base class.
     */
    protected SitesPresenter sitesPresenter = new SitesPresenter(this);

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{sitesPresenter};
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The title bar is sized for the status bar only when showImmersion reports an immersive
        // layout.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        mTitle.setTitleListener(this);
        mSlashView.setListener(this);
        // The dialog must exist before onTitleRight can call showDialog on it.
        initAddSiteDialog();
        // The add-site badge gets true only when the stored value equals the key's own name, the
        // marker that onTitleRight writes.
        mTitle.showUnRead(SharedPreferencesUtils.getKey(this, "ADD_SITE_UNREAD").equals("ADD_SITE_UNREAD"));
        getUnReadSitesMessage();
    }

    private void initAddSiteDialog() {
        addSiteDialog = new AddSiteDialog(this);
        addSiteDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                // The entered URL arrives as the first argument; the loading dialog shown here is
                // dismissed in onAddedSites when the presenter answers.
                String url = (String) obj[0];
                showLoadingDialog();
                sitesPresenter.addSite(BaseSitesActivity.this, url, String.class);
            }

            @Override
            public void onCancel() {
                cancelAddSite();
            }
        });
    }

    /**
     * Empty hook for subclasses, run when the add-site dialog is cancelled.
     */
    protected void cancelAddSite() {

    }

    /**
     * Badge is true when both keys are empty; otherwise it is true only when the two stored
     * strings match ignoring case. SitesDetailActivity writes DETAIL_SITE_UNREAD_DATE from the
     * newest date it loads.
     */
    protected void getUnReadSitesMessage() {

        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(BaseSitesActivity.this, "DETAIL_SITE_UNREAD")) && TextUtils.isEmpty(SharedPreferencesUtils.getKey(BaseSitesActivity.this, "DETAIL_SITE_UNREAD_DATE"))) {
            mTitle.showUnReadDetail(true);
        } else {
            String lastUpdate = SharedPreferencesUtils.getKey(BaseSitesActivity.this, "DETAIL_SITE_UNREAD_DATE");
            if (SharedPreferencesUtils.getKey(BaseSitesActivity.this, "DETAIL_SITE_UNREAD").equalsIgnoreCase(lastUpdate)) {
                mTitle.showUnReadDetail(true);
            } else {
                mTitle.showUnReadDetail(false);
            }
        }
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean loadMoreEnable() {
        return false;
    }

    @Override
    protected boolean refreshEnable() {
        return false;
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected boolean isHome() {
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
    protected void onInitPresenters() {

    }

    /**
     * Empty here; SitesDetailActivity overrides it to turn the detail response into list rows.
     */
    protected void loadData(String data) {

    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int index) {
        // Index 0 opens the guide pages and index 1 the add-site dialog; other indexes do nothing.
        if (index == 0) {
            showHow2SitesGuard();
        } else if (index == 1) {
            // The marker is written only on the first press, and the badge is then refreshed from
            // the stored value.
            if (!SharedPreferencesUtils.getKey(BaseSitesActivity.this, "ADD_SITE_UNREAD").equals("ADD_SITE_UNREAD")) {
                SharedPreferencesUtils.setKey(BaseSitesActivity.this, "ADD_SITE_UNREAD", "ADD_SITE_UNREAD");
                mTitle.showUnRead(SharedPreferencesUtils.getKey(BaseSitesActivity.this, "ADD_SITE_UNREAD").equals("ADD_SITE_UNREAD"));
            }
            addSiteDialog.showDialog();
        }
    }

    public void showHow2SitesGuard() {
        int[] pages = new int[]{
                R.drawable.guard_site_1,
                R.drawable.guard_site_2,
                R.drawable.guard_site_3,
                R.drawable.guard_site_4,
        };
        // Four guide drawables are handed over in order; onLastSplash hides the view again after
        // the last one.
        mSlashView.setRes(pages, false);
        mSlashView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the URL, reports a url_click event carrying it, then saves a history record under the
     * site category with the URL in both link fields.
     */
    protected void openSite(String url, String title) {
        IntentHelper.toDiscover(BaseSitesActivity.this, url);
        Map<String, String> event = new HashMap<>();
        event.put("url", url);
        DataTrace.dataTrace(this, "url_click", event);
        RecordsDao.getInstance(BaseSitesActivity.this, "site").addRecords(title, url, url, "site");
    }

    @Override
    public void onLastSplash() {
        mSlashView.setVisibility(View.GONE);
    }

    @Override
    public void onAddedSites(Object data) {
        ResponseBean response = (ResponseBean) data;
        dimissDialog();
        // The error string "00000" selects the success text; any other code shows the message from
        // the response.
        if (response.getCode().getError().equals("00000")) {
            CustomToast.showToast(BaseSitesActivity.this, getResources().getString(R.string.add_site_success), R.drawable.ic_toast_fail);
        } else {
            CustomToast.showToast(BaseSitesActivity.this, response.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    /**
     * Empty here; SitesDetailActivity overrides it and calls up to it first.
     */
    @Override
    public void onSitesDetail(Object data) {
    }
}
