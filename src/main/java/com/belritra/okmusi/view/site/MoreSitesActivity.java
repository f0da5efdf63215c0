/*
 * Shows a browsable list of sites in one RecyclerView whose rows all live in the shared mList: an
 * optional row from the cached home data, a history row of site records, an optional banner, a
 * type-8 row, a type-7 tab row, and then the sites of the selected category. initEvent builds the
 * adapter and dialogs first. initData then loads history off the main thread and, on its first
 * pass only, parses the site JSON into categories through setSiteList. Rows are located by item
 * type with getItemIndex, so inserts and removals depend on the tab row staying ahead of the
 * category sites. Scrolling past the tab row shows a pinned tab strip and letter index, and
 * picking a tab or letter rewrites or scrolls the rows after that tab row.
 */
package com.belritra.okmusi.view.site;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.api.ApiConstant;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.SlideTabView;
import com.belritra.okmusi.custom.index.IndexBar;
import com.belritra.okmusi.custom.index.IndexLayout;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.dialog.SearchSiteFragmentDialog;
import com.belritra.okmusi.dialog.SiteDetailDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BroadcastRectBean;
import com.belritra.okmusi.entity.HomeEntity;
import com.belritra.okmusi.entity.MoreSiteEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.ReleaseSiteEntity;
import com.belritra.okmusi.entity.SiteEntity;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;
import com.belritra.okmusi.view.site.adapter.MoreSitesAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

/**
 * Registered with the "site" record store in initEvent, so any record change reloads the history
 * row through notifyDataChanged.
 */
public class MoreSitesActivity extends BaseSitesActivity implements RecordsDao.NotifyDataChanged {

    /**
     * Container of the pinned tab strip, shown or hidden together with the letter index by
     * showIndexAndTab.
     */
    @ViewInject(R.id.rl_tab)
    private RelativeLayout mRlTab;
    @ViewInject(R.id.tab_sites)
    private SlideTabView mTab;
    /**
     * Letter index beside the list, filled by initIndexBar and highlighted by setSelectLetter.
     */
    @ViewInject(R.id.index_layout)
    private IndexLayout indexLayout;
    /**
     * Adapter over mList. Its type, set from the shown category, decides whether the pinned tab
     * and index may appear while scrolling.
     */
    private MoreSitesAdapter moreSitesAdapter;
    /**
     * Banners parsed from the cached ad response in getBanner.
     */
    private List<BannerEntity> bannerList;
    /**
     * Index bar letters, in order of first appearance in the first category, upper-cased, with "#"
     * for digit initials. Filled only once.
     */
    private List<String> letters=new ArrayList<>();
    private ConfirmDialog mConfirmDialog;
    private SiteDetailDialog siteDetailDialog;
    /**
     * Site JSON array taken from the launching intent's EXTRA_PARAMS, or from the built-in
     * constant when that extra is empty. Parsed by setSiteList.
     */
    private String siteList;
    /**
     * One entry per category, backed by the parsed array, so its size is fixed. A tab index
     * selects an entry, and entry 0 also feeds the index bar and letter jumps.
     */
    private List<MoreSiteEntity> sites1000;
    /**
     * Guards initIndexBar so letters are collected and the listener is attached only once.
     */
    private boolean initIndex;
    /**
     * Copy of the first category's sites, taken before digit-initial sites are pulled out and
     * before sorting. Used as the search dialog's data.
     */
    List<MoreSiteEntity.SitesBean>originalSearchSite=new ArrayList<>();

    /**
     * Bucket order for the "all" category: A to Z, then "#" for names whose initial is a digit.
     */
    private String[] indexLetters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
    /**
     * Order matters here. initAdapter creates mList and the adapter that setHomeData and initData
     * write to, and initDialog has to run before any row click can open a dialog.
     */
    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        initRemoveAdDialog();
        initAdapter();
        initDialog();
        // The cached home JSON is used only when it parses to a HomeEntity. Otherwise that row is
        // left out.
        String cache = SharedPreferencesUtils.getKey(this, "HOME_CACHE_NEW");
        if (!TextUtils.isEmpty(cache)) {
            Object o = GsonUtils.jsonToObject(cache, HomeEntity.class);
            if (o instanceof HomeEntity) {
                setHomeData((HomeEntity) o);
            }
        }
        RecordsDao.getInstance(this, "site").setNotifyDataChanged(this);
        siteList =getIntent().getStringExtra("EXTRA_PARAMS");
        if (TextUtils.isEmpty(siteList)){
            siteList= ApiConstant.more_sites_data;
        }
        // initData is asynchronous, so the page reset and detail request below run before the
        // history and site rows exist.
        initData();
        page = 1;
        sitesPresenter.getSiteDetail(this, page, ReleaseSiteEntity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_more_sites;
    }



    /**
     * Creates mList and its adapter, then wires row clicks, child-view clicks, the scroll listener
     * that toggles the pinned tab and index, and the tab strip selection.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        linearLayoutManager = new CustomLinearLayoutManager(this);
        moreSitesAdapter = new MoreSitesAdapter(this, mList);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setAdapter(moreSitesAdapter);
        moreSitesAdapter.setOnSiteItemClickListener(new HomeAdapter.OnAdapterItemClickListener() {
            @Override
            public void onHomeItemClick(BaseMultiEntity entity) {
                if (entity instanceof SiteEntity) {
                    SiteEntity siteEntity = (SiteEntity) entity;
                    openSite(siteEntity.getUrl(), siteEntity.getTitle());
                } else if (entity instanceof RecordBean) {
                    RecordBean recordBean = (RecordBean) entity;
                    openSite(recordBean.getUrl(), recordBean.getKeyWord());
                } else if (entity instanceof MoreSiteEntity.SitesBean) {
                    MoreSiteEntity.SitesBean sitesBean = (MoreSiteEntity.SitesBean) entity;
                    // Sites of type 2 or 4 open the release detail dialog instead of loading their
                    // URL.
                    if (sitesBean.getType()==2|| sitesBean.getType()==4){
                        showSiteDetail(sitesBean.getRelease());
                    }else {
                        openSite(sitesBean.getUrl(), sitesBean.getName());
                    }
                } else if (entity instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) entity, "more_sites_");
                }
            }
        });
        moreSitesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position indexes mList directly, because the adapter was built on
                // that same list.
                BaseMultiEntity entity = mList.get(position);
                switch (view.getId()) {
                    case R.id.tv_forward:
                        showConfirmDialog();
                        break;
                    case R.id.iv_close:
                        showRemoveAdDiaolg("home_");
                        break;
                    case R.id.tv_sites_name:
                        if (entity instanceof MoreSiteEntity.SitesBean) {
                            MoreSiteEntity.SitesBean sitesBean = (MoreSiteEntity.SitesBean) entity;
                            openSite(sitesBean.getUrl(), sitesBean.getName());
                        }
                        break;
                    case R.id.tv_search_site:
                        showSearchSiteDialog();
                        break;
                }
            }
        });
        // The divider colour follows the stored night-mode setting.
        String theme = SharedPreferencesUtils.getKey(this, "NIGHT_MODE");
        if (theme.equals("NIGHT_MODE")) {
            UIUtil.setRecyclerViewDivider(mRv, 15, 0, 0, 2, R.color.colorViewBg,1);
        } else {
            UIUtil.setRecyclerViewDivider(mRv, 15, 0, 0, 2, R.color.skin_white_bg,1);
        }
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager linearLayoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    View view = linearLayoutManager.findViewByPosition(firstVisibleItem);
                    if (view == null) {
                        return;
                    }
                    // The pinned tab strip and index appear only when the first visible row is at
                    // or past the tab row and the shown category is "all". In every other case
                    // both are hidden.
                    if (firstVisibleItem>= getItemIndex(7)){
                        if (moreSitesAdapter.getType().equalsIgnoreCase("all")){
                            showIndexAndTab(View.VISIBLE);
                            setSelectLetter(firstVisibleItem,firstCompletelyVisibleItemPosition);
                        }else {
                            showIndexAndTab(View.GONE);
                        }
                    }else {
                        showIndexAndTab(View.GONE);
                    }
                }
            }
        });
        mTab.setOnTabSelectListener(new SlideTabView.onTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                // Tab 0 keeps the pinned tab and index visible, and any other tab hides them.
                // changeSite1000 is called with false, so the strip, which already moved itself,
                // is left alone.
                showIndexAndTab(index>0?View.GONE:View.VISIBLE);
                changeSite1000(index,false);
            }
        });
    }

    /**
     * Opens the search dialog only after setSiteList has filled the search data. Before that, a
     * tap does nothing.
     */
    private void showSearchSiteDialog() {
        if (originalSearchSite!=null&&originalSearchSite.size()>0){
            SearchSiteFragmentDialog searchSiteFragmentDialog = new SearchSiteFragmentDialog(originalSearchSite);
            searchSiteFragmentDialog.setOnSearchSiteKeyListener(new SearchSiteFragmentDialog.OnSearchSiteKeyListener() {
                @Override
                public void onConfirm(MoreSiteEntity.SitesBean sitesBean, CustomEditText etState) {
                    openSite(sitesBean.getUrl(), sitesBean.getName());
                    // Hides the keyboard opened for the dialog's edit field before dismissing the
                    // dialog.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etState.getWindowToken(), 0);
                    searchSiteFragmentDialog.dismiss();
                }
            });
            searchSiteFragmentDialog.setDragUp(true);
            searchSiteFragmentDialog.show(getSupportFragmentManager(), "searchSite");
        }
    }

    /**
     * Highlights the initial of the first completely visible row. Rows that are not sites leave
     * the bar unchanged. The initial is the first character of pinyin, or of the name when pinyin
     * is empty, and digits become "#". Example: pinyin "baidu" gives "b", while an empty pinyin
     * with name "360" gives "3" and then "#". The letter is not upper-cased here, unlike in
     * initIndexBar.
     */
    public void setSelectLetter(int firstVisibleItem, int firstCompletelyVisibleItemPosition) {

            BaseMultiEntity baseMultiEntity = mList.get(firstCompletelyVisibleItemPosition);
            if (baseMultiEntity instanceof MoreSiteEntity.SitesBean){
                MoreSiteEntity.SitesBean sitesBean= (MoreSiteEntity.SitesBean) baseMultiEntity;
                String pinyin = sitesBean.getPinyin();
                String name = sitesBean.getName();
                String s = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
                s= StringUtil.isDigital(s)?"#":s;
                indexLayout.getIndexBar().setLetterStr(s);
            }
    }

    /**
     * Replaces every row after the tab row with the sites of category index and sets the adapter
     * to that category's type. index must be within sites1000, which setSiteList fills first.
     * Example: tab row at 3 with 40 rows; rows 4 to 39 are removed and the new sites are appended
     * from position 4. With isSelectTab the strip is moved to index. Otherwise the adapter's tab
     * marker is set and, for any index above 0, the list scrolls back to the tab row.
     */
    public void changeSite1000(int index,boolean isSelectTab) {
        MoreSiteEntity moreSiteEntity = sites1000.get(index);
        if (moreSiteEntity!=null){
            int index1 = getItemIndex(7);
            for (int i=0;i<mList.size();i++){
                // Stepping back after each removal makes the loop truncate mList to positions 0 to
                // index1.
                if (i>index1){
                    mList.remove(i);
                    i--;
                }
            }
            List<MoreSiteEntity.SitesBean> sites = moreSiteEntity.getSites();
            mList.addAll(sites);
            moreSitesAdapter.setType(moreSiteEntity.getType());
            if (isSelectTab){
                setTab(index);
            }else {
                moreSitesAdapter.setTab(index);
                if (index>0){
                    linearLayoutManager.scrollToPosition(index1);
                }
            }
            moreSitesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the pinned tab container and the index together, so they never differ.
     */
    public void showIndexAndTab(int visible) {
        mRlTab.setVisibility(visible);
        indexLayout.setVisibility(visible);
    }

    /**
     * Selects the tab and scrolls the strip so that tab is in view.
     */
    public void setTab(int index) {
        mTab.setCurrIndex(index);
        mTab.scrollToChild(index);
    }

    /**
     * The confirm dialog deletes every "site" record and then drops the history row. The detail
     * dialog's submit sets the feedback flag and opens the add-site dialog, and cancelAddSite
     * reads that flag.
     */
    private void initDialog() {
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... params) {
                RecordsDao.getInstance(MoreSitesActivity.this, "site").deleteUsernameAllRecords("site");
                hideHistory();
            }

            @Override
            public void onCancel() {

            }
        });
        siteDetailDialog = new SiteDetailDialog(this);
        siteDetailDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... params) {
                siteDetailDialog.setFeedbackClick(true);
                addSiteDialog.showDialog();
            }

            @Override
            public void onCancel() {

            }
        });
    }



    /**
     * Removes the history row (type 4) after all records are cleared, refreshing the adapter on
     * each removal.
     */
    protected void hideHistory() {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                int type = mList.get(i).getItemType();
                if (type == 4) {
                    mList.remove(i);
                    moreSitesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * When the add-site dialog was opened from the detail dialog, a cancel reopens the detail
     * dialog. The flag is then reset so a later cancel does not reopen it.
     */
    @Override
    protected void cancelAddSite() {
        super.cancelAddSite();
        if (siteDetailDialog.isFeedbackClick()) {
            siteDetailDialog.show();
            siteDetailDialog.initFeedbackClick();
        }
    }

    /**
     * Skips showing the dialog when it is already open, so repeated taps do not stack it.
     */
    private void showConfirmDialog() {
        if (!mConfirmDialog.isShowing()) {
            mConfirmDialog.showDialog(getResources().getString(R.string.clear_all_history),
                    "", getResources().getString(R.string.clear));
        }
    }

    private void showSiteDetail(String data) {
        if (!siteDetailDialog.isShowing()) {
            siteDetailDialog.showDialog(data);
        }
    }

    /**
     * Runs in initEvent while mList is still empty, so the home row lands at position 0. This is
     * why initData inserts history at position 1.
     */
    public void setHomeData(HomeEntity homeEntity) {
        //获取大家都在用的网站数据
        if (homeEntity.getAfter_the_sites()!=null){
            mList.add(homeEntity.getAfter_the_sites());
        }
        moreSitesAdapter.notifyDataSetChanged();
    }

    /**
     * Parses siteList into categories and builds the first view of the list. Digit-initial sites
     * of the first category are grouped first, then each category is sorted, the type-8 and tab
     * rows are added, and the first category's sites are appended after them. An empty array
     * leaves the list and sites1000 untouched.
     */
    public void setSiteList() {
        MoreSiteEntity[] entitys = (MoreSiteEntity[]) GsonUtils.jsonToObject(siteList, MoreSiteEntity[].class);
        originalSearchSite.clear();
        if (entitys.length>0){
            sites1000 = Arrays.asList(entitys);
            // Copied before the digit grouping and sorting below change the first category.
            originalSearchSite.addAll(sites1000.get(0).getSites());
            // Digit-initial sites, apart from one at position 0, are removed from the first
            // category and attached as a group to its first site.
            List<MoreSiteEntity.SitesBean> allDigitalSites = getAllDigitalSites(sites1000.get(0).getSites());
            sites1000.get(0).getSites().get(0).setSites(allDigitalSites);
            moreSitesAdapter.setType(sites1000.get(0).getType());
            List<String> tabStr=new ArrayList<>();
            for (MoreSiteEntity moreSiteEntity:sites1000){
                tabStr.add(moreSiteEntity.getType());
            }

            mTab.initTab(tabStr);
            // The type-8 and tab rows are added only when missing, so a repeated call does not
            // duplicate them. The tab row carries the tab labels.
            if (getItemIndex(8)==-1){
                mList.add(new BaseMultiEntity(8));
            }
            if (getItemIndex(7)==-1){
                mList.add(new BaseMultiEntity(7,tabStr));
            }
            //排序
            for (MoreSiteEntity moreSiteEntity:sites1000){
                // "all" gets letter buckets with a per-bucket order. Other categories are only
                // ordered by sortType, in place.
                if (moreSiteEntity.getType().equalsIgnoreCase("all")){
                    List<MoreSiteEntity.SitesBean>allSites=new ArrayList<>();
                    allSites.addAll(moreSiteEntity.getSites());
                    List<MoreSiteEntity.SitesBean> sitesBeans = sortAllNewHotData(allSites);
                    moreSiteEntity.setSites(sitesBeans);
                }else {
                    sortByType(moreSiteEntity.getSites());
                }
            }
            // Only the first category is shown at start. Tabs swap in the others through
            // changeSite1000.
            mList.addAll(sites1000.get(0).getSites());
            initIndexBar();
        }
    }


    /**
     * Collects the index letters from the first category and styles the index layout, once per
     * activity.
     */
    public void initIndexBar() {
        if (!initIndex) {
            initIndex=true;
            for (int i = 0; i < sites1000.get(0).getSites().size(); i++) {
                MoreSiteEntity.SitesBean sitesBean = sites1000.get(0).getSites().get(i);
                String pinyin = sitesBean.getPinyin();
                String name = sitesBean.getName();
                String s = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
                // Every digit initial collapses into one "#" entry. Any other initial is
                // upper-cased and added only on its first occurrence.
                if (StringUtil.isDigital(s)){
                    if (!letters.contains("#")){
                        letters.add("#");
                    }
                }else {
                    String indexStr;
                    if (!TextUtils.isEmpty(pinyin)){
                        indexStr=pinyin.substring(0,1).toUpperCase();
                    }else {
                        indexStr=name.substring(0,1).toUpperCase();
                    }
                    if (!letters.contains(indexStr)){
                        letters.add(indexStr);
                    }
                }
            }
            indexLayout.setIndexBarHeightRatio(0.9f);
            int colorFromAttr = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary);
            indexLayout.setCircleTextColor(colorFromAttr);
            indexLayout.setCircleRadius(200);
            indexLayout.setCirCleTextSize(150);
            indexLayout.setIndexBarHeightRatio(1f);
            indexLayout.setIndexBarWidth(PixelUtils.dp2px(this,25));
            indexLayout.setCircleColor(getResources().getColor(android.R.color.transparent));
            indexLayout.getIndexBar().setIndexsList(letters);
            indexLayout.getIndexBar().setIndexTextSize(36);
            String theme = SharedPreferencesUtils.getKey(this, "NIGHT_MODE");
            if (theme.equals("NIGHT_MODE")) {
                indexLayout.getIndexBar().setBackgroundResource(R.drawable.index_bg_black);
            }else {
                indexLayout.getIndexBar().setBackgroundResource(R.drawable.index_bg);
            }
            indexLayout.setIndexBarTextColor(getResources().getColor(R.color.color_949494),colorFromAttr);
            // A tapped letter scrolls to the first site of the first category whose initial
            // matches, ignoring case, with digits counted as "#". No match leaves the list where
            // it is.
            indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
                @Override
                public void indexChanged(String indexStr) {
                    for (int i = 0; i < sites1000.get(0).getSites().size(); i++) {
                        MoreSiteEntity.SitesBean sitesBean = sites1000.get(0).getSites().get(i);
                        String pinyin = sitesBean.getPinyin();
                        String name = sitesBean.getName();
                        String s = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
                        if (StringUtil.isDigital(s)){
                            s="#";
                        }
                        if (indexStr.compareToIgnoreCase(s) == 0) {
                            L.e("position", i + ",");
                            // The rows after the tab row are assumed to be that category's sites
                            // in order. Example: tab row at 3 and the first "C" site at i = 10
                            // give position 14, pinned to the top.
                            linearLayoutManager.scrollToPositionWithOffset(getItemIndex(7) + 1 + i, 0);
                            return;
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns every site whose initial is a digit and removes those sites from the input, except
     * the one at position 0. Example: [360, Bing, 58] returns [360, 58] and leaves the input as
     * [360, Bing]. The step back after each removal keeps the next site from being skipped.
     */
    private List<MoreSiteEntity.SitesBean> getAllDigitalSites(List<MoreSiteEntity.SitesBean> sitesBeans) {
        List<MoreSiteEntity.SitesBean> digitalSites=new ArrayList<>();
        for (int i = 0; i < sitesBeans.size(); i++) {
            MoreSiteEntity.SitesBean sitesBean = sitesBeans.get(i);
            String pinyin = sitesBean.getPinyin();
            String name = sitesBean.getName();
            String s = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
            if (StringUtil.isDigital(s)){
                digitalSites.add(sitesBean);
                if (i!=0){
                    sitesBeans.remove(i);
                    i--;
                }
            }
        }
        return digitalSites;
    }

    /**
     * Buckets sites by upper-cased initial in indexLetters order, then orders each bucket by
     * sortType, highest first. Example: Bing(1), apple(2), Amazon(5), 163(3) yields Amazon, apple,
     * Bing, 163. A site whose initial is neither an ASCII letter nor a digit matches no bucket and
     * is left out of the result.
     */
    private  List<MoreSiteEntity.SitesBean> sortAllNewHotData(List<MoreSiteEntity.SitesBean> sitesBeans){
        List<MoreSiteEntity.SitesBean> sitesBeanList=new ArrayList<>();
        List<List<MoreSiteEntity.SitesBean>> sitesBeansList=new ArrayList<>();
        for (int i=0;i<indexLetters.length;i++){
            List<MoreSiteEntity.SitesBean> sitesBeans1=new ArrayList<>();
            for (MoreSiteEntity.SitesBean sitesBean:sitesBeans){
                String pinyin = sitesBean.getPinyin();
                String name = sitesBean.getName();
                String s = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
                s=s.toUpperCase();
                if (StringUtil.isDigital(s)){
                    s="#";
                }
                if (s.equalsIgnoreCase(indexLetters[i])){
                    sitesBeans1.add(sitesBean);
                }
            }
            sitesBeansList.add(sitesBeans1);
        }
        for (int i=0;i<sitesBeansList.size();i++){
            List<MoreSiteEntity.SitesBean> sitesBeans1 = sitesBeansList.get(i);
            // Bubble sort that swaps only when the later sortType is strictly higher, so equal
            // values keep their input order.
            for (int j = 0; j < sitesBeans1.size() - 1; j++) {
                for (int k = 0; k < sitesBeans1.size() - 1 - j; k++) {
                    MoreSiteEntity.SitesBean aBean = sitesBeans1.get(k);
                    MoreSiteEntity.SitesBean aBean1 = sitesBeans1.get(k + 1);
                    if (aBean.getSortType() < aBean1.getSortType()) {
                        sitesBeans1.set(k, aBean1);
                        sitesBeans1.set(k + 1, aBean);
                    }
                }
            }
        }
        // Concatenates the buckets in A to Z then "#" order into the returned list.
        for (int i=0;i<sitesBeansList.size();i++){
            List<MoreSiteEntity.SitesBean> sitesBeans1 = sitesBeansList.get(i);
            for (int j=0;j<sitesBeans1.size();j++){
                sitesBeanList.add(sitesBeans1.get(j));
            }
        }
        return sitesBeanList;
    }

    /**
     * In-place bubble sort by sortType, highest first. Equal values keep their order because only
     * a strictly higher later value swaps.
     */
    private void sortByType(List<MoreSiteEntity.SitesBean> sitesBeans) {
        for (int i = 0; i < sitesBeans.size() - 1; i++) {
            for (int j = 0; j < sitesBeans.size() - 1 - i; j++) {
                MoreSiteEntity.SitesBean aBean = sitesBeans.get(j);
                MoreSiteEntity.SitesBean aBean1 = sitesBeans.get(j + 1);
                if (aBean.getSortType() < aBean1.getSortType()) {
                    sitesBeans.set(j, aBean1);
                    sitesBeans.set(j + 1, aBean);
                }
            }
        }
    }

    /**
     * Reads site records on the IO thread, then updates the history row on the main thread. It
     * builds the site rows if the tab row is still missing, reapplies the cached banner and
     * refreshes the list. It runs from initEvent and again on every record-store change.
     */
    private void initData() {
        Observable.create(new ObservableOnSubscribe<List<RecordBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordBean>> emitter) throws Exception {
                List<RecordBean> list = RecordsDao.getInstance(MoreSitesActivity.this, "site").getRecordsByNumber("site", 4);
                emitter.onNext((list));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordBean>>() {
                    @Override
                    public void accept(List<RecordBean> recordBeanList) throws Exception {
                        if (recordBeanList.size() == 0) {
                            // The history row (type 4) is kept at position 1, or at the top when
                            // it was added to an empty list, and it is removed only there.
                            int historyIndex = getItemIndex(4);
                            if (historyIndex == 0 || historyIndex == 1) {
                                mList.remove(historyIndex);
                            }
                        } else {
                            // The history row is inserted once. Later passes only hand the new
                            // records to the adapter.
                            if (getItemIndex(4)==-1){
                                BaseMultiEntity baseMultiEntity = new BaseMultiEntity(4);
                                baseMultiEntity.setData(recordBeanList);
                                // Position 1 places history just after the first row, such as the
                                // popular-sites row from the home cache. When the list is still
                                // empty, history goes at the top.
                                mList.add(Math.min(1, mList.size()),baseMultiEntity);
                                moreSitesAdapter.notifyRecordHistory(recordBeanList);
                            }else {
                                moreSitesAdapter.notifyRecordHistory(recordBeanList);
                            }
                        }
                        // Site rows are built only on the first pass. Reloads caused by record
                        // changes keep the current category and rows.
                        if (getItemIndex(7)==-1){
                            setSiteList();
                        }
                        // getBanner may insert a banner and call notifyDataChanged, which runs
                        // initData again. That second pass finds the banner row and stops.
                        getBanner();
                        moreSitesAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Reacts to codes 5001, 40002 and 7001 on the main thread and ignores every other code. Code
     * 7001 is also sent by loadData after it stores a new date.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        int code = eventBase.getCode();
        switch (code) {
            case 5001:
                getRemoveAdLogin();
                break;
            case 40002:
                hideAdvData();
                dimissRemoveAdDialog();
                break;
            case 7001:
                getUnReadSitesMessage();
                break;
        }
    }

    @Override
    public void onTitleRight(int i) {
        super.onTitleRight(i);
        // Action 2 compares the latest detail date with the last one recorded. When they differ,
        // it records the latest date and updates the title's unread mark, then opens the site
        // detail screen.
        if (i == 2) {
            String date_str = SharedPreferencesUtils.getKey(this, "DETAIL_SITE_UNREAD_DATE");
            String date_str_target = SharedPreferencesUtils.getKey(this, "DETAIL_SITE_UNREAD");
            if (!date_str_target.equalsIgnoreCase(date_str)) {
                SharedPreferencesUtils.setKey(this, "DETAIL_SITE_UNREAD", date_str);
                mTitle.showUnReadDetail(true);
            }
            jump(this, SitesDetailActivity.class, 0, 0);
        }
    }

    @Override
    public void notifyDataChanged(String urlType) {
        initData();
    }

    /**
     * Only a response whose error code is "00000" reaches loadData. Any other code is ignored
     * here.
     */
    @Override
    public void onSitesDetail(Object responseBean) {
        super.onSitesDetail(responseBean);
        ResponseBean bean = (ResponseBean) responseBean;
        String error = bean.getCode().getError();
        if (error.equals("00000")) {
            String data = (String) bean.getData();
            loadData(data);
        }
    }

    /**
     * Stores the "date" of the first array element and broadcasts 7001. Later elements are read
     * but not used, and any parse failure, such as a missing "date", is caught and printed.
     */
    @Override
    protected void loadData(String data) {
        super.loadData(data);
        try {
            if (JsonUtils.isJSONArray(data)) {
                JsonArray jsonArray = JsonUtils.getJsonArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject asJsonObject = jsonArray.get(i).getAsJsonObject();
                    String date = asJsonObject.get("date").getAsString();
                    if (i == 0) {
                        SharedPreferencesUtils.setKey(this, "DETAIL_SITE_UNREAD_DATE", date);
                        EventBusManager.sendEvent(new EventBase(7001));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first position whose item type matches, or -1 when none does. Callers use -1 to
     * decide whether a row must be added.
     */
    private int getItemIndex(int type) {
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity baseMultiEntity = mList.get(i);
            if (baseMultiEntity.getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onInitPresenters() {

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
    protected boolean loading() {
        return true;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    /**
     * Unregisters from the record store's change callbacks set up in initEvent before the activity
     * is torn down.
     */
    @Override
    protected void onDestroy() {
        RecordsDao.getInstance(this, "site").removeNotifyDataChanged(this);
        super.onDestroy();
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    protected boolean isHome() {
        return false;
    }

    /**
     * Uses only the cached ad response. With no cache, no banner row is added.
     */
    protected void getBanner() {
        //获取缓存数据
        String responseStr = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        if (!TextUtils.isEmpty(responseStr)){
            List<BannerEntity> bannerData = LinkConfig.getBannerData(responseStr);
            bannerList=bannerData;
            setAdvList(bannerList);
        }
    }

    /**
     * Inserts at most one banner: the first one whose bar qualifies, and only for non-pro users
     * when no type-3 row exists yet. It goes right after the first type-2 row, or at position 0
     * when there is none. Each qualifying banner is still marked as type 3.
     */
    protected  void setAdvList(List<BannerEntity> bannerList) {
        if (!bannerList.isEmpty()) {
            int index=0;
            for (int i = 0; i < bannerList.size(); i++) {
                BannerEntity bannerEntity = bannerList.get(i);
                if (BroadcastRectBean.isMoreSitesBannerAds(bannerEntity.getBroadcastRect().getBar())){
                    bannerEntity.setItemType(3);
                    if (!LinkApplication.getApplication().isPro()) {
                        int typeIndex = existsType(3);
                        if (typeIndex==-1){
                            int anchorIndex=existsType(2);
                            if (anchorIndex>=0){
                                index=anchorIndex+1;
                            }
                            mList.add(index,bannerEntity);
                            // Triggers initData, which reapplies history and banner. The banner
                            // row now exists, so no second banner is inserted.
                            notifyDataChanged("site");
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same lookup as getItemIndex: the first position of the given type, or -1.
     */
    private int existsType(int homeType) {
        int index=-1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getItemType()==homeType){
                index=i;
                return index;
            }
        }
        return -1;
    }

    /**
     * Removes banner rows (type 3) and then refreshes the whole list once.
     */
    public void hideAdvData() {
        for (int i = 0; i < mList.size(); i++) {
            int type = mList.get(i).getItemType();
            if (type == 3) {
                mList.remove(i);
            }
        }
        moreSitesAdapter.notifyDataSetChanged();
    }
}
