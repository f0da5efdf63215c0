/*
 * Base screen for online search. As the user types in the title bar's field, it asks for
 * suggestions and shows up to six of them in a list inside mFlParent. Suggestions arrive by two
 * paths: onAssociateResponse, filtered by callback id, and onSearchAssociateResponse from
 * SearchPresenter, filtered by the query text it carries. Separately, it parses cached banner JSON
 * from shared preferences and inserts a single ad entity (item type 1) into the subclass's mList
 * at getAdvIndex, then calls refreshData. Subclasses must supply mList before banners are applied
 * and fill in the empty hooks. Listeners added in initEvent are removed in onDestroy.
 */
package com.belritra.okmusi.view.search.online;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnAssociateListener;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.CustomTextWatcher;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BroadcastRectBean;
import com.belritra.okmusi.pop.adapter.PopAssociateAdapter;
import com.belritra.okmusi.pop.associate.CustomPopAssociateMenu;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.presenter.search.SearchPresenter;
import com.belritra.okmusi.presenter.search.SearchView;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public abstract class BaseSearchActivity extends BaseLinkActivity
        implements CustomTitleSkinView.TitleListener, OnAssociateListener, SearchView, BasePoppuWindow.PopItemListener,
        CustomTextWatcher.onTextChangeListener {

    @ViewInject(R.id.search_title)
    protected SearchWebTitleView mTitle;
    @ViewInject(R.id.fl_parent)
    protected FrameLayout mFlParent;
    @ViewInject(R.id.rv)
    protected CustomRecyclerView mRvAsso;
    @ViewInject(R.id.ll_ins_login)
    protected LinearLayout mLlIns;
    @ViewInject(R.id.tv_login_ins)
    protected CustomTextSkinView mTvLogin;
    protected CustomPopAssociateMenu mAssociateMenu;
    /**
     * Created at field initialisation with this activity as its SearchView, so its suggestion
     * results return through onSearchAssociateResponse.
     */
    protected SearchPresenter searchPresenter = new SearchPresenter(this);
    protected PostHandler handler = new PostHandler();

    /**
     * onAssociateResponse drops any response whose id differs from this one; this class only
     * starts it at -1, so a subclass must set it for that path to show anything.
     */
    protected int mCallbackId = -1;
    private PopAssociateAdapter mAdapter;
    /**
     * Shared with mAdapter; addData changes this same list in place so the adapter sees the new
     * rows after notifyDataSetChanged.
     */
    private List<String> mAssociateList;
    protected CustomTextWatcher customTextWatcher;

    protected BannerEntity sevenBanner;
    protected BannerEntity adBanner;
    private List<BannerEntity> bannerList;
    /**
     * Restamped by associate on every suggestion request.
     */
    protected long currentTime = System.currentTimeMillis();

    /**
     * True between onPause and onResume, for subclasses to check before touching the UI.
     */
    protected boolean pause;
    protected boolean completeable;
    /**
     * Rows owned by the subclass list; entries with item type 1 are the ad banners that the banner
     * methods insert and hideAdvData removes.
     */
    protected List<BaseMultiEntity> mList;
    @ViewInject(R.id.recycler_view)
    protected RecyclerView mRv;
    protected BroadcastEntity broadcastEntity;

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setHide_input(true);
        mTitle.setTitleListener(this);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // The watcher forwards edits of the search field to onTextChangeByHand, which drives the
        // suggestion requests.
        customTextWatcher = new CustomTextWatcher(mTitle.getEdit_search(), mTitle);
        mTitle.addTextChangedListener(customTextWatcher);
        customTextWatcher.setOnTextChangeListener(this);
        mTitle.getEdit_search().setHint(getResources().getString(R.string.search_or_paste_url));
        // Registered on a shared utility object, so onDestroy must remove it or callbacks would
        // keep reaching a destroyed activity.
        LinkMobileUtil.get().setAssociateListener(this);
        initAssociateMenu();
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // The event codes are handled as plain numbers. Any code not listed is ignored after the
        // base class has seen it.
        switch (event.getCode()) {
            case 6002:
                // Code 6002 does nothing unless a cookie value is stored under this key. Otherwise
                // it hides the login layout and lets the subclass restore its data layout.
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(BaseSearchActivity.this, "INSTAGRAM_COOKIES"))) {
                    return;
                }
                mLlIns.setVisibility(View.GONE);
                recoveryDataLayout();
                break;
            case 40002:
                // Code 40002 closes the remove-ad dialog and strips the ad rows from mList.
                dimissRemoveAdDialog();
                hideAdvData();
                break;
            case 5001:
                getRemoveAdLogin();
                break;
            case 6003:
                reSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化搜索联想
     */
    private void initAssociateMenu() {
        mAssociateList = new ArrayList<>();
        mAdapter = new PopAssociateAdapter(this, mAssociateList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Auto-measure lets the suggestion list size itself to its content inside the floating
        // panel.
        layoutManager.setAutoMeasureEnabled(true);
        mRvAsso.setLayoutManager(layoutManager);
        UIUtil.setRecyclerViewDivider(mRvAsso, 10f, 0f, 0f, 2, android.R.color.transparent, 1);
        mRvAsso.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mAssociateList, the same list the adapter shows. The panel
                // is hidden before the subclass hook runs, so the selection handler starts with
                // the menu closed.
                String mAssociateText = mAssociateList.get(position);
                hideAssociate();
                onPopItemSelect(position, mAssociateText);
            }
        });
        // Width comes from getMaxWidth so a subclass can narrow or widen the panel.
        mRvAsso.setMaxWidth(getMaxWidth());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFlParent.getLayoutParams();
        // On M and later the status bar height is added to the fixed offset, so the panel starts
        // below a title bar that has been padded for the status bar; older versions use only the
        // fixed offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params.topMargin = (int)(StatusBarUtils.getStatusBarHeight(this) + getResources().getDimension(R.dimen.dp43));
        } else {
            params.topMargin = (int)getResources().getDimension(R.dimen.dp43);
        }
        mFlParent.setLayoutParams(params);
    }

    protected  int getMaxWidth(){
        return (int)getResources().getDimension(R.dimen.dp265);
    }

    /**
     * 清除剪贴板
     */
    protected void clearClipboardManager() {
        ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // There is no call here to delete the clip, so the primary clip is replaced with an empty
        // plain-text one.
        ClipData clipData = ClipData.newPlainText("", "");
        mClipboard.setPrimaryClip(clipData);
    }

    protected void associate(String associateText) {
        currentTime = System.currentTimeMillis();
        // The reply is asynchronous and comes back through onSearchAssociateResponse with the
        // query stored as local params.
        searchPresenter.associate(this, associateText, String.class);
    }

    @Override
    protected void onDestroy() {
        LinkMobileUtil.get().removeAssociateListener(this);
        mTitle.removeTextListener(customTextWatcher);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
    }

    /**
     * 模糊搜索回调
     */
    @Override
    public void onAssociateResponse(int callbackId, String content) {
        // Responses for any other id, such as those meant for another listener or an older
        // request, are discarded.
        if (mCallbackId != callbackId)
            return;

        // The content must be a JSON array of strings. If parsing yields null, the method returns
        // and the current suggestions stay as they are.
        String[] strings = GsonUtils.jsonToObject(content, String[].class);
        if (strings == null)
            return;

        List<String> datas = Arrays.asList(strings);
        // Caps the list at six. subList is a view over the parsed array, and addData copies it
        // out.
        if (datas.size() > 6)
            datas = datas.subList(0, 6);
        L.e(getClass().getSimpleName(), content);
        // If the field was cleared while the request was in flight, the result is dropped so the
        // panel does not reopen over an empty field.
        if (TextUtils.isEmpty(mTitle.getText()))
            return;
        addData(datas);
    }

    /**
     * 填充联想数据并显示联想菜单
     */
    public void addData(List<String> data) {
        mAssociateList.clear();
        mAssociateList.addAll(data);
        // The adapter receives the untrimmed current text as its keyword together with the new
        // rows.
        mAdapter.setKeyWord(mTitle.getText());
        mAdapter.notifyDataSetChanged();
        mFlParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchAssociateResponse(Object object) {
        ResponseBean data = (ResponseBean) object;
        if (data.getData() != null && data.getData() instanceof String) {
            // Local params hold the query that was sent. Comparing it with the trimmed current
            // text drops outdated replies: if the user typed "ab" and then "abc", the reply for
            // "ab" is ignored.
            String content = (String) data.getLocalParams();
            if (!mTitle.getText().trim().equals(content)) {
                return;
            }
            List<String> associateStrings = searchPresenter.getAssociateStrings((String)data.getData());
            // An empty or unparseable result closes the panel, whereas the other callback path
            // leaves it unchanged.
            if (associateStrings == null || associateStrings.isEmpty()) {
                hideAssociate();
                return;
            }
            if (TextUtils.isEmpty(mTitle.getText())) {
                return;
            }
            addData(associateStrings.size() > 6 ? associateStrings.subList(0, 6) : associateStrings);
        }
    }

    @Override
    public void onPopItemSelect(int position, Object item) {

    }

    @Override
    public void onTextChangeByHand(Editable s) {
        // Text that is only whitespace counts as empty. It closes the panel and calls the
        // subclass's login-tip hook instead of sending a request.
        if (mTitle.getText().trim().length() > 0) {
            associate(mTitle.getText().trim());
        } else {
            hideAssociate();
            hideInsLoginTip();
        }
    }

    @Event(value = {R.id.ll_bottom_root})
    private void dimissAssosiate(View v) {
        hideAssociate();
    }

    protected void hideAssociate() {
        mFlParent.setVisibility(View.GONE);
    }

    protected void hideAdvData() {
        // Removes entries of item type 1 and calls refreshData after each removal.
        if(mList != null && mList.size() > 0) {
            for(int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getItemType() == 1) {
                    mList.remove(i);
                    refreshData();
                }
            }
        }
    }

    protected void getBanner() {
        // Reads the same cache key as getDownloadBannerData. Nothing happens when the cache is
        // empty.
        String cache = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        if(!TextUtils.isEmpty(cache)){
            bannerList = LinkConfig.getBannerData(cache);
            // The screen type decides which bar predicates select the banner to insert.
            setAdvList(bannerList, this instanceof SearchResultActivity);
        }
    }

    /**
     *
     * @param bannerList 数据源
     * @param fromSearchResult 当前页面是否为SearchResultActivity
     */
    protected void setAdvList(List<BannerEntity> bannerList, boolean fromSearchResult) {
        // bannerList must be non-null, and mList must already exist before any insertion.
        if(!bannerList.isEmpty()){
            for (int i = 0; i < bannerList.size(); i++){
                BannerEntity bannerEntity = bannerList.get(i);
                BroadcastRectBean rectBean = bannerEntity.getBroadcastRect();
                // Only on the search-result screen are the seven banner and the ad banner also
                // recorded, whether or not the user is pro.
                if (fromSearchResult) {
                    if(BroadcastRectBean.isSearchResultBanner(rectBean.getBar())) {
                        bannerEntity.setItemType(1);
                        if (!LinkApplication.getApplication().isPro()) {
                            // The existsType guard keeps at most one type-1 row. refreshData still
                            // runs when one is already present.
                            if (existsType(1) == -1 ) {
                                mList.add(getAdvIndex(), bannerEntity);
                            }
                            refreshData();
                        }
                    }
                    if(BroadcastRectBean.isSevenBanner(rectBean.getBar())){
                        sevenBanner = bannerEntity;
                    }

                    if (BroadcastRectBean.isAdsAndPro(rectBean.getBar())) {
                        adBanner = bannerEntity;
                    }
                } else {
                    // Other screens choose the insertable banner with isSearchBannerAds instead.
                    if(BroadcastRectBean.isSearchBannerAds(rectBean.getBar())) {
                        Log.d("BaseSearchActivity", "setAdvList: 执行到这里");
                        bannerEntity.setItemType(1);
                        if (!LinkApplication.getApplication().isPro()) {
                            if (existsType(1) == -1 ) {
                                mList.add(getAdvIndex(), bannerEntity);
                            }
                            refreshData();
                        }
                    }
                }
            }
        }

    }

    /**
     * Only records sevenBanner and adBanner, inserts nothing into mList, and tests isAdsAndProAds
     * rather than isAdsAndPro.
     */
    protected void getDownloadBannerData() {
        String cache = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        if(!TextUtils.isEmpty(cache)){
            bannerList = LinkConfig.getBannerData(cache);
            if(!bannerList.isEmpty()){
                for (int i = 0; i < bannerList.size(); i++){
                    BannerEntity bannerEntity = bannerList.get(i);
                    BroadcastRectBean rectBean = bannerEntity.getBroadcastRect();
                    if(BroadcastRectBean.isSevenBanner(rectBean.getBar())){
                        sevenBanner = bannerEntity;
                    }

                    if (BroadcastRectBean.isAdsAndProAds(rectBean.getBar())) {
                        adBanner = bannerEntity;
                    }
                }
            }
        }
    }

    /**
     * Empty hook. Subclasses redraw mList here after ad rows are added or removed.
     */
    protected void refreshData() {

    }

    /**
     * Empty hook, called by event 6002 once a login cookie exists.
     */
    protected void recoveryDataLayout() {

    }

    protected void initAutoSearchFlag() {

    }

    /**
     * Empty hook, called by event 6003.
     */
    protected void reSearch() {

    }

    public void addAdvData() {
        // Uses bannerList loaded earlier by getBanner or getDownloadBannerData, and selects the
        // banner with isSearchBanner.
        if(!bannerList.isEmpty()){
            for (int i = 0; i < bannerList.size(); i++){
                BannerEntity bannerEntity = bannerList.get(i);
                BroadcastRectBean rectBean = bannerEntity.getBroadcastRect();
                if(BroadcastRectBean.isSearchBanner(rectBean.getBar())) {
                    bannerEntity.setItemType(1);
                    if (!LinkApplication.getApplication().isPro()) {
                        if (existsType(1) == -1 ) {
                            mList.add(getAdvIndex(), bannerEntity);
                        }
                        refreshData();
                    }
                }
            }
        }
    }

    /**
     * 判断要添加到列表中的数据是否存在
     * @param type
     * @return 已存在时返回其下标，不存在时返回 -1
     */
    private int existsType(int type) {
        // Linear scan that returns the first index whose item type matches.
        for (int i = 0; i < mList.size(); i++) {
            if(mList.get(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 新增广告条的位置 作为列表中的第一位，子类可以重写该方法来改变添加的位置
     * @return 广告条的index
     */
    protected int getAdvIndex() {
        return 0;
    }

    /**
     * 列表为空时ins登录的提示
     */
    protected void hideInsLoginTip() {

    }

    /**
     * Default returns false. Subclasses override it to search with text set in the field.
     */
    protected boolean searchAndSetText() {
        return false;
    }

}
