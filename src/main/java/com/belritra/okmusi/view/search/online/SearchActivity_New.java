/*
 * Runs the search screen. Typed text, pasted text, history tags, popup suggestions and the title
 * button all send their keyword to beginSearch. In DISCOVER_2_SEARCH mode, beginSearch opens URLs
 * in the discover screen. Other keywords go to searchFile, which shows the Instagram login tip,
 * sends a broadcast, or opens SearchResultActivity_New. postRecord writes the keyword to
 * RecordsDao after 500 ms, and the DAO's notifyDataChanged callback rebuilds the history tags
 * through initData. The recommendation reply from the presenter fills productRecommendList, which
 * the horizontal adapter shows.
 */
package com.belritra.okmusi.view.search.online;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.flow.FlowLayout;
import com.belritra.okmusi.custom.flow.TagAdapter;
import com.belritra.okmusi.custom.flow.TagFlowLayout;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.presenter.productRecommend.ProductRecommendPresenter;
import com.belritra.okmusi.presenter.productRecommend.ProductRecommendView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.BrowserUtils;
import com.belritra.okmusi.utils.ClipBoardHelper;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.belritra.okmusi.utils.Platform;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.search.ProductRecommendEntity;
import com.belritra.okmusi.view.search.adapter.ProductRecommendAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.permission.PermissionUtils;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;

/**
 * Implements RecordsDao.NotifyDataChanged so history writes and clears can redraw the tags, and
 * ProductRecommendView so the presenter can deliver its reply here.
 */
public class SearchActivity_New extends BaseSearchActivity implements CustomTitleSkinView.TitleListener ,
        RecordsDao.NotifyDataChanged, ProductRecommendView {

    /**
     * 从别的地方进来
     */
    public static final int OTHER_2_SEARCH = 0;
    /**
     * 从发现界面进来
     */
    public static final int DISCOVER_2_SEARCH = 1;
    /**
     * These views stay null until initView runs at the start of initEvent, so every later setup
     * step depends on that call coming first.
     */
    private RelativeLayout rlSearchHistory, rlTop;
    private ImageView ivDeleteAll;
    private TagFlowLayout flSearchRecords;
    private RecyclerView rvMayNeed;
    private RelativeLayout rlSearcAd;
    private RelativeLayout rlBanner;
    private Banner banner;
    private ImageView ivClose;
    private TextView tvNeedTitle;

    private ProductRecommendAdapter productRecommendAdapter;
    /**
     * Built when the field is set, with this activity as its view, so the reply arrives in
     * onProductRecommendView.
     */
    ProductRecommendPresenter productRecommendPresenter = new ProductRecommendPresenter<>(this);

    /**
     * 推进来的参数 判断 可以为null
     */
    private String mText;
    /**
     * 搜索类型，OTHER_2_SEARCH DISCOVER_2_SEARCH
     */
    private int type;
    /**
     * Hint taken from EXTRA_HINT. When the search box is empty, the editor actions and the right
     * title button search with this hint instead.
     */
    private String mTextHint;
    /**
     * 删除 清除
     */
    private ConfirmDialog mConfirmDialog;
    /**
     * Trimmed key from the last searchFile call, set even when it is empty. toDiscoverLogin falls
     * back to it when the edit box has no content.
     */
    private String mKeyWord;
    /**
     * Guards initData, which runs again on every history change, so at most one banner view is
     * created and added to rlBanner.
     */
    private boolean bannerCreated;
    /**
     * The banner container and its close button stay hidden until a load succeeds, and failure
     * hides both again.
     */
    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            rlBanner.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.e("UnityAdsExample 2", "Unity Ads failed to load banner for " + bannerView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            rlBanner.setVisibility(View.GONE);
            ivClose.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.v("UnityAdsExample 3", "onBannerClick: " + bannerView.getPlacementId());
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            Log.v("UnityAdsExample 4", "onBannerLeftApplication: " + bannerView.getPlacementId());
        }
    };
    /**
     * Shared list handed to productRecommendAdapter in initAdapter. onProductRecommendView only
     * appends to it, so each successful reply adds to what is already shown.
     */
    private List<ProductRecommendEntity> productRecommendList = new ArrayList<>();

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_new;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because getDiscoverParams reads getIntent(). Without it, a
        // reused activity would read the old extras again.
        setIntent(intent);
        getDiscoverParams();
    }

    /**
     * type falls back to OTHER_2_SEARCH when EXTRA_TYPE is absent. An empty text or hint leaves
     * the title as it was, so on reuse the previous text stays.
     */
    private void getDiscoverParams() {
        mText = getIntent().getStringExtra("EXTRA_PARAMS");
        type = getIntent().getIntExtra("EXTRA_TYPE", OTHER_2_SEARCH);
        mTextHint = getIntent().getStringExtra("EXTRA_HINT");
        if (!TextUtils.isEmpty(mText)) {
            mTitle.setText(mText, true);
        }
        if (!TextUtils.isEmpty(mTextHint)) {
            mTitle.setTextHint(mTextHint);
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Views are looked up before any listener or adapter below touches them.
        initView();
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // GO and DONE are handled the same way. Trimmed text wins. With text "  " and hint
                // "abc", the code searches "abc". With both empty it returns false, leaving the
                // IME its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:// go
                        clearClipboardManager();
                        if (TextUtils.isEmpty(mTitle.getText().trim())) {
                            if (!TextUtils.isEmpty(mTextHint)) {
                                return beginSearch(true, mTextHint);
                            }
                            return false;
                        } else {
                            // The result is ignored here; any non-empty text leads to true.
                            beginSearch(true, mTitle.getText().trim());
                        }
                        return true;
                    case EditorInfo.IME_ACTION_DONE:// done
                        clearClipboardManager();
                        if (TextUtils.isEmpty(mTitle.getText().trim())) {
                            if (!TextUtils.isEmpty(mTextHint)) {
                                return beginSearch(true, mTextHint);
                            }
                            return false;
                        } else {
                            beginSearch(true, mTitle.getText().trim());
                        }
                        return true;
                }
                return false;
            }
        });
        // The paste action is wired only if the clipboard holds text while the screen is being set
        // up. Text copied later does not add the listener.
        if (!TextUtils.isEmpty(ClipBoardHelper.getInstance(this).getClipText())) {
            mTitle.getTvSearchPaste().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are dropped, so one paste does not start two searches.
                    if (!DoubleClickUtils.isFastClick()) {
                        mTitle.getEdit_search().setText(ClipBoardHelper.getInstance(SearchActivity_New.this).getClipText());
                        beginSearch(true, ClipBoardHelper.getInstance(SearchActivity_New.this).getClipText());
                    }
                }
            });
        }

        KeyBoardHelper.showKeyBoard(this, mTitle.getEdit_search());
        productRecommendPresenter.productRecommend(this, ProductRecommendEntity.class);

        // Registers for history-change callbacks; onDestroy removes this registration.
        RecordsDao.getInstance(this, "search").setNotifyDataChanged(this);
        initDialog();
        // Params are read before initData, so the type and hint are known before the history tags
        // can trigger a search.
        getDiscoverParams();
        initData();
        initListener();
        initAdapter();
    }

    /**
     * Lays the recommendations out in one horizontal row. Tapping an item opens its download page
     * through BrowserUtils.openUrlInChrome.
     */
    private void initAdapter() {
        productRecommendAdapter = new ProductRecommendAdapter(R.layout.item_you_may_like, productRecommendList, this);
        rvMayNeed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvMayNeed.setAdapter(productRecommendAdapter);
        productRecommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductRecommendEntity item = productRecommendAdapter.getItem(position);
                BrowserUtils.openUrlInChrome(SearchActivity_New.this,item.getDownload_page());
            }
        });


    }

    private void initView() {
        rlSearchHistory = findViewById(R.id.rl_search_history);
        rlTop = findViewById(R.id.rl_top);
        ivDeleteAll = findViewById(R.id.iv_delete_all);
        flSearchRecords = findViewById(R.id.fl_search_records);
        rvMayNeed = findViewById(R.id.rv_may_need);
        rlSearcAd = findViewById(R.id.rl_searc_ad);
        rlBanner = findViewById(R.id.rl_banner);
        banner = findViewById(R.id.banner);
        ivClose =  findViewById(R.id.iv_close);
        tvNeedTitle =  findViewById(R.id.tv_need_title);
    }

    /**
     * Rebuilds the history area from RecordsDao, asking for the "search" records with a limit of
     * 5. The banner is created here at most once, and only when the app is not pro.
     */
    private void initData() {
        if (!bannerCreated && !LinkApplication.getApplication().isPro()) {
            bannerCreated = true;
            initBanner();
        }
        List<RecordBean> recordBeans = RecordsDao.getInstance(this, "search").getRecordsByNumber("search", 5);
        // Null and an empty list are treated the same way, and both hide the header and the tag
        // area.
        if (recordBeans != null && recordBeans.size() > 0) {
            rlTop.setVisibility(View.VISIBLE);
            flSearchRecords.setVisibility(View.VISIBLE);

            TagAdapter recordsAdapter = new TagAdapter<RecordBean>(recordBeans) {
                @Override
                public View getView(FlowLayout parent, int position, RecordBean bean) {
                    TextView tvHistory = (TextView) LayoutInflater.from(SearchActivity_New.this).inflate(R.layout.tv_history, flSearchRecords, false);
                    tvHistory.setText(bean.getKeyWord());
                    return tvHistory;
                }
            };
            flSearchRecords.setAdapter(recordsAdapter);
            flSearchRecords.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View view, int position, FlowLayout parent) {
                    // Positions index the same recordBeans list given to the TagAdapter, so tag
                    // position and record line up.
                    RecordBean bean = recordBeans.get(position);
                    // postRecord is false here, so the delayed step copies the tapped keyword into
                    // the title box.
                    beginSearch(false, bean.getKeyWord());
                }
            });

        } else {
            rlTop.setVisibility(View.GONE);
            flSearchRecords.setVisibility(View.GONE);
        }
    }

    private void initBanner() {

        // The banner spans the full screen width and is dp75 tall. It is added to rlBanner at
        // once, but the container shows only after onBannerLoaded.
        BannerView bannerView = new BannerView(this, "banner_search",
                new UnityBannerSize(PixelUtils.getScreenWidth(this), (int) getResources().getDimension(R.dimen.dp75)));
        // Set the listener to get a callback when actions happen
        bannerView.setListener(bannerListener);

        // Load the banner ad
        bannerView.load();

        rlBanner.addView(bannerView);
    }

    private void initDialog() {
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                // Clears every record in the "search" category. The tags refresh only if
                // RecordsDao reports the change through notifyDataChanged.
                RecordsDao.getInstance(SearchActivity_New.this, "search").deleteUsernameAllRecords("search");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initListener() {
        ivDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRemoveAdDiaolg("search_mid_");
            }
        });
    }


    private void showConfirmDialog() {
        // Skips showing again while already open, so repeated taps on the delete icon open one
        // dialog.
        if (!mConfirmDialog.isShowing()) {
            mConfirmDialog.showDialog(getResources().getString(R.string.clear_all_history), "", getResources().getString(R.string.clear));
        }
    }

    /**
     * Only in DISCOVER_2_SEARCH mode does a key that StringUtil.isUrl accepts skip the search. It
     * opens the discover screen, finishes this activity and returns true. Everything else falls
     * through to searchFile, whose result is returned.
     */
    private boolean beginSearch(boolean postRecord, String key) {
        if (type == DISCOVER_2_SEARCH) {
            if (StringUtil.isUrl(key)) {
                IntentHelper.toDiscover(SearchActivity_New.this, key);
                finish();
                return true;
            }
        }
        return searchFile(postRecord, key);
    }


    /**
     * Returns true for any key that is not empty and false for an empty one. Callers use false to
     * fall back to the hint. mKeyWord is updated before that check, so an empty key also clears
     * it.
     */
    private boolean searchFile(boolean postRecord, String key) {
        mKeyWord = key.trim();
        if (!TextUtils.isEmpty(key)) {
            // For Instagram keys, a missing stored cookie shows the login tip in place of the
            // history. The keyword is then not added to history, and is only copied to the title
            // when postRecord is false.
            if (StringUtil.isPlatform(key.trim(), "instagram")) {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                    Log.d("SearchActivity_New", "searchFile: 到这里");
                    mLlIns.setVisibility(View.VISIBLE);
                    rlSearchHistory.setVisibility(View.GONE);
                    postRecord(postRecord, key, false);
                } else {
                    mLlIns.setVisibility(View.GONE);
                    rlSearchHistory.setVisibility(View.VISIBLE);
                    jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", key.trim()).putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
                    postRecord(postRecord, key, true);
                }
            } else {
                mLlIns.setVisibility(View.GONE);
                rlSearchHistory.setVisibility(View.VISIBLE);
                postRecord(postRecord, key, true);

                // When the key passes Platform.isYoutubeSingleAndEntireList and overlay permission
                // is held, the key goes out in a broadcast and no result screen opens. The record
                // was already posted above.
                if (Platform.isYoutubeSingleAndEntireList(key.trim()) && PermissionUtils.hasOverLays(this)) {
                    sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_search_tip").putExtra("EXTRA_URL", key.trim()));
                    return true;
                }
                jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", key.trim()).putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs 500 ms later on handler. The postRecord flag works in reverse: false, used for tags,
     * popup items and the title button, writes the key into the title; true, used for typed input,
     * leaves the box as typed. isAddHistory adds the trimmed key under "search" and triggers
     * searchWord.
     */
    private void postRecord(boolean postRecord, String key, boolean isAddHistory) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!postRecord) {
                    mTitle.setText(key.trim(), true);
                }
                if (isAddHistory) {
                    hideAssociate();
                    searchWord(key.trim());
                    RecordsDao.getInstance(SearchActivity_New.this, "search").addRecords(key.trim(), "", "", "search");
                }

            }
        }, 500L);
    }

    @Override
    protected void recoveryDataLayout() {
        super.recoveryDataLayout();
        // Brings the history section back after the base layout is restored.
        rlSearchHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPermissionGranted(int requstCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void notifyDataChanged(String classifyName) {
        // Only changes to the "search" category count. The rebuild runs initData again 500 ms
        // later, and the banner guard keeps it from adding a second banner.
        if ("search".equals(classifyName)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 500L);
        }
    }

    @Override
    public void onTitleLeft() {
        hideSoftInput(this);

    }

    @Override
    public void onTitleRight(int btnType) {
        switch (btnType) {
            case 2:
                clearClipboardManager();
                // The untrimmed title text is passed, and searchFile trims it. If the title is
                // empty, searchFile returns false and the hint is searched instead.
                if (beginSearch(false, mTitle.getText())) {
                    return;
                }
                if (!TextUtils.isEmpty(mTextHint)) {
                    beginSearch(false, mTextHint);
                }
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        super.onMessageEvent(eventBase);
        // Only code 6001 carrying a String is handled. The string replaces the title text, and no
        // search starts.
        if (eventBase.getCode() == 6001 && eventBase.getData() instanceof String) {
            String data = (String) eventBase.getData();
            mTitle.setText(data,true);
        }
    }

    /**
     * Bound to the groupHelp view through the xUtils Event annotation. Text in the edit box is
     * sent along with the Instagram login URL. Otherwise the last searched mKeyWord is sent
     * without it. Both set EXTRA_FLAG_AUTO_CLOSE.
     */
    @Event(R.id.groupHelp)
    private void toDiscoverLogin(View view) {
        if (!TextUtils.isEmpty(mTitle.getEdit_search().getContent())) {
            jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", mTitle.getEdit_search().getContent().toString().trim()).putExtra("EXTRA_FLAG_AUTO_CLOSE", true).putExtra("url_extra_ins", "https://www.instagram.com/accounts/login/"), 0, 0);
        } else {
            jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", mKeyWord).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
        }
    }

    @Override
    public void onPopItemSelect(int position, Object data) {
        // Data that is not a String is ignored. The chosen suggestion is saved through
        // LinkMobileUtil before the search, and postRecord is false, so it is copied into the
        // title.
        if (data instanceof String) {
            String key = (String) data;
            LinkMobileUtil.get().saveAssociateHistory(key);
            beginSearch(false, key);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so RecordsDao keeps no reference to this activity
        // afterwards.
        RecordsDao.getInstance(this, "search").removeNotifyDataChanged(this);
        KeyBoardHelper.hideSoftInput(this);
        super.onDestroy();
    }

    @Override
    protected void hideInsLoginTip() {
        // Undoes what the Instagram no-cookie branch of searchFile did, hiding the tip and showing
        // the history again.
        super.hideInsLoginTip();
        mLlIns.setVisibility(View.GONE);
        rlSearchHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProductRecommendView(Object data) {
        ResponseBean responseBean = (ResponseBean) data;
        // Success requires a non-null code whose error string equals "00000". Any other reply
        // changes nothing.
        if (responseBean != null && responseBean.getCode() != null) {
            if (!TextUtils.isEmpty(responseBean.getCode().getError()) && "00000".equals(responseBean.getCode().getError())) {
                List<ProductRecommendEntity> singinfo = (List<ProductRecommendEntity>) responseBean.getData();
                // The title above the list appears only when at least one entry arrives, so an
                // empty reply keeps the section hidden.
                if (singinfo != null && singinfo.size() > 0) {
                    tvNeedTitle.setVisibility(View.VISIBLE);
                    productRecommendList.addAll(singinfo);
                    productRecommendAdapter.notifyDataSetChanged();
                }

            }
        }
    }

}
