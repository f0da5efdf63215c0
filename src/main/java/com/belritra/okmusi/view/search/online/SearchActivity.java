/*
 * Runs the search screen: it takes a query from the keyboard action, the paste chip, the title's
 * right button, a list item or a popup item, and routes it through beginSearch. A URL typed on a
 * screen opened from discover goes back to discover; anything else goes through searchFile.
 * searchFile either opens the result screen, broadcasts a YouTube tip, or shows the Instagram
 * login strip, then records the query after a short delay. The list of history, suggestions and
 * other blocks is held in mList and rebuilt by initData, which reruns whenever the "search"
 * records change. initEvent must call initSearchAdapter and getDiscoverParams before initData,
 * because initData reads mList and mSuggestion.
 */
package com.belritra.okmusi.view.search.online;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.SearchSuggestionEntity;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.ClipBoardHelper;
import com.belritra.okmusi.utils.KeyBoardHelper;
import com.belritra.okmusi.utils.Platform;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.search.adapter.SearchAdapter;
import com.belritra.okmusi.view.search.adapter.SearchSuggestionAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.permission.PermissionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SearchActivity extends BaseSearchActivity implements CustomTitleSkinView.TitleListener, RecordsDao.NotifyDataChanged {

    private String mTextHint;
    private SearchAdapter mSearchAdapter;
    private ConfirmDialog mConfirmDialog;
    @ViewInject(R.id.rl_parent)
    protected RelativeLayout mRlParent;
    /**
     * Value of the "EXTRA_TYPE" extra; only DISCOVER_2_SEARCH lets beginSearch send URLs back to
     * the discover screen.
     */
    public static final int OTHER_2_SEARCH = 0;
    public static final int DISCOVER_2_SEARCH = 1;
    //判断从其他页面跳转过来，还是discover页面跳转过来
    private int type;
    /**
     * Text from the "EXTRA_PARAMS" extra, placed into the search box when it is non-empty.
     */
    private String mText;
    /**
     * Trimmed text of the last query passed to searchFile; toDiscoverLogin sends it as the page
     * URL.
     */
    private String mKeyWord;
    /**
     * JSON read from the "SEARCH_SUGGESTION" preference; initData turns it into a list block of
     * type 3.
     */
    private String mSuggestion;
    private String mSuggestionNew;

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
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
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 2 and 6 are the standard EditorInfo codes for the GO and DONE keyboard actions.
                // An empty box falls back to the hint, and an empty hint returns false so the
                // keyboard handles the action itself.
                if (actionId == 2 || actionId == 6) {
                    if (TextUtils.isEmpty(mTitle.getText().trim())) {
                        if(!TextUtils.isEmpty(mTextHint)){
                            return beginSearch(true, mTextHint);
                        }
                    } else {
                        return beginSearch(true, mTitle.getText().trim());
                    }
                }
                return false;
            }
        });
        // The paste chip's listener is set only when the clipboard held text when the screen
        // opened; a click puts the text into the box and searches it at once.
        if (!TextUtils.isEmpty(ClipBoardHelper.getInstance(this).getClipText())) {
            mTitle.getTvSearchPaste().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!DoubleClickUtils.isFastClick()) {
                        mTitle.getEdit_search().setText(ClipBoardHelper.getInstance(SearchActivity.this).getClipText());
                        beginSearch(true, ClipBoardHelper.getInstance(SearchActivity.this).getClipText());
                    }
                }
            });
        }
        KeyBoardHelper.showKeyBoard(this, mTitle.getEdit_search());
        initSearchAdapter();
        // Registers this activity for record changes so notifyDataChanged can reload history;
        // onDestroy removes it again.
        RecordsDao.getInstance(this, "search").setNotifyDataChanged(this);
        initDialog();
        // Must run before initData, because it loads mSuggestion, which initData parses.
        getDiscoverParams();
        initData();
    }

    /**
     * edit 是否点击键盘搜索或者粘贴进入 true 不需要设置输入框设置文字
     * keyWord 关键字
     */
    public boolean beginSearch(boolean edit, String keyWord) {
        // Replaces the clipboard contents with an empty plain-text clip before every search, even
        // when keyWord is empty and no search follows.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData cmData = ClipData.newPlainText("", "");
            cm.setPrimaryClip(cmData);
        }
        // Only a screen opened with DISCOVER_2_SEARCH sends a URL back to discover and closes
        // itself; every other query goes to searchFile, whose result is returned.
        if (type == DISCOVER_2_SEARCH && StringUtil.isUrl(keyWord)) {
            IntentHelper.toDiscover(this, keyWord);
            this.finish();
            return true;
        } else {
            return searchFile(edit, keyWord);
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so getDiscoverParams reads the new intent's extras and not the old
        // ones. initData is not rerun here.
        setIntent(intent);
        getDiscoverParams();
    }

    private void getDiscoverParams(){
        mText = getIntent().getStringExtra("EXTRA_PARAMS");
        type = getIntent().getIntExtra("EXTRA_TYPE", OTHER_2_SEARCH);
        mTextHint = getIntent().getStringExtra("EXTRA_HINT");
        mSuggestion = SharedPreferencesUtils.getKey(SearchActivity.this, "SEARCH_SUGGESTION");
        if(!TextUtils.isEmpty(mText)){
            mTitle.setText(mText, true);
        }
        if(!TextUtils.isEmpty(mTextHint)){
            mTitle.setTextHint(mTextHint);
        }
    }

    private void initSearchAdapter() {
        // Creates the list shared by the adapter, initData and getItemIndex; it must exist before
        // initData runs.
        mList = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mList, new SearchSuggestionAdapter.onItemDataListener() {
            @Override
            public void onItemData(Object object) {
                // A String item is searched with edit false, so the word is also written into the
                // box after the delay in postRecord.
                if (object instanceof String) {
                    String word = (String) object;
                    beginSearch(false, word);
                }else if (object instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) object;
                    bannerClick(broadcastEntity, "search_mid_");
                }
            }
        });
        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_close:
                        showRemoveAdDiaolg("search_mid_");
                        break;

                    case R.id.iv_delete_all:
                        showConfirmDialog();
                        break;
                }
            }
        });
        mRv.setLayoutManager(new CustomLinearLayoutManager(getApplicationContext()));
        mRv.setAdapter(mSearchAdapter);
    }

    private void initDialog() {
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... object) {
                // Deletes every "search" record; the record listener then calls notifyDataChanged,
                // which reloads the list without the history block.
                RecordsDao.getInstance(SearchActivity.this, "search").deleteUsernameAllRecords("search");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Event(R.id.iv_delete)
    private void clearAllHistory(View view) {
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        // The isShowing check stops the delete button on the list and the one in the layout from
        // opening the dialog twice.
        if (!mConfirmDialog.isShowing()) {
            mConfirmDialog.showDialog(getResources().getString(R.string.clear_all_history), "", getResources().getString(R.string.clear));
        }
    }

    private void initData() {
        Observable.create(new ObservableOnSubscribe<List<RecordBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordBean>> emitter) throws Exception {
                // Loads the records for the "search" key with a limit of 5 on an io thread; the
                // Consumer below edits mList on the main thread.
                emitter.onNext(RecordsDao.getInstance(SearchActivity.this, "search").getRecordsByNumber("search", 5));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordBean>>() {
                    @Override
                    public void accept(List<RecordBean> result) throws Exception {
                        getBanner();
                        // With no records, the history block (type 2) is removed only when it sits
                        // at index 0 or 1; getItemIndex returns -1 when it is absent, so nothing
                        // is removed then.
                        if (result.size() == 0) {
                            int historyIndex = getItemIndex(2);
                            if (historyIndex == 1 || historyIndex == 0) {
                                mList.remove(historyIndex);
                            }
                        } else if (getItemIndex(2) == -1) {
                            // The history block is placed right after the type 1 block, or first
                            // if there is none. For example, with type 1 at index 0 the history
                            // goes to index 1.
                            BaseMultiEntity historyEntity = new BaseMultiEntity(2);
                            historyEntity.setData(result);
                            int bannerIndex = getItemIndex(1);
                            if (bannerIndex == -1) {
                                mList.add(0, historyEntity);
                            } else {
                                mList.add(bannerIndex + 1, historyEntity);
                            }
                        } else {
                            // If a history block already exists, the adapter gets the new records
                            // instead of a new entry, so each reload keeps one history block.
                            mSearchAdapter.notifyRecordHistory(result);
                        }

                        // The suggestion block is added once, at the end, and only while the
                        // stored JSON is non-empty.
                        if (!TextUtils.isEmpty(mSuggestion) && getItemIndex(3) == -1) {
                            SearchSuggestionEntity suggstionEntity = GsonUtils.jsonToObject(mSuggestion, SearchSuggestionEntity.class);
                            suggstionEntity.setItemType(3);
                            mList.add(suggstionEntity);
                        }
                        // The type 4 block carries no data and is added once, after the other
                        // blocks on the first load.
                        if (getItemIndex(4) == -1) {
                            mList.add(new BaseMultiEntity(4));
                        }
                        mSearchAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Linear scan that returns the index of the first entry of the given item type, or -1 when
     * none matches.
     */
    private int getItemIndex(int type) {
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity multiEntity = mList.get(i);
            if (multiEntity.getItemType() == type) {
                return i;
            }
        }
        return -1;
    }


    private boolean searchFile(boolean edit, String text) {
        // mKeyWord is stored before the empty check, so a later discover login uses the newest
        // query even if it is empty.
        mKeyWord = text.trim();
        if (!TextUtils.isEmpty(text)) {
            if(StringUtil.isPlatform(text.trim(), "instagram")){
                // Instagram text with no saved "INSTAGRAM_COOKIES" shows the login strip in place
                // of the list and writes the text into the box without recording it.
                if(TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchActivity.this, "INSTAGRAM_COOKIES"))){
                    mLlIns.setVisibility(View.VISIBLE);
                    mRlParent.setVisibility(View.GONE);
                    postRecord(edit, text, false);
                } else {
                    mLlIns.setVisibility(View.GONE);
                    mRlParent.setVisibility(View.VISIBLE);
                    jumpWithArgs(IntentHelper.dispatch(SearchActivity.this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", text.trim())
                            .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
                    postRecord(edit, text, true);
                }
            } else {
                mLlIns.setVisibility(View.GONE);
                mRlParent.setVisibility(View.VISIBLE);
                postRecord(edit, text, true);
                // A YouTube single or list URL, when overlay permission is granted, is sent as a
                // broadcast with the URL and does not open the result screen. The query is
                // recorded in either case.
                if (Platform.isYoutubeSingleAndEntireList(text.trim()) && PermissionUtils.hasOverLays(SearchActivity.this)) {
                    sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_search_tip").putExtra("EXTRA_URL", text.trim()));
                } else {
                    jumpWithArgs(IntentHelper.dispatch(SearchActivity.this, SearchResultActivity_New.class).putExtra("EXTRA_KEYWORD", text.trim())
                            .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
                }
            }
            // Returns true for any non-empty text, whichever branch ran; callers such as
            // onTitleRight use false to fall back to the hint.
            return true;
        }
        return false;
    }

    /**
     * 延迟设置输入框文字，并按需记录搜索历史
     * @param edit true 不需要设置输入框文字
     * @param text 关键字
     * @param record 是否记录搜索历史
     */
    private void postRecord(boolean edit, String text, boolean record){
        // Runs 500 ms later. Adding the record fires notifyDataChanged, which waits another 500 ms
        // before reloading the history list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // edit is true when the text came from the box or the paste chip, so only list,
                // popup and title-button searches rewrite the box.
                if (!edit) {
                    mTitle.setText(text.trim(), true);
                }
                if (record) {
                    hideAssociate();
                    searchWord(text.trim());
                    RecordsDao.getInstance(SearchActivity.this, "search").addRecords(text.trim(), "", "", "search");
                }
            }
        }, 500);
    }

    @Override
    protected void recoveryDataLayout() {
        super.recoveryDataLayout();
        // Also shows the list container, which searchFile hides while the Instagram login strip is
        // visible.
        mRlParent.setVisibility(View.VISIBLE);
    }

    /**
     * 标题点击事件回调
     */
    @Override
    public void onTitleLeft() {
        hideSoftInput(this);
    }

    @Override
    public void onTitleRight(int type) {
        if (type == 2) {
            // An empty title text makes beginSearch return false, and the hint is tried next. Both
            // calls clear the clipboard first.
            if(beginSearch(false, mTitle.getText())){

            } else {
                if(!TextUtils.isEmpty(mTextHint)){
                    beginSearch(false, mTextHint);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // An event with this code and a String payload only fills the search box; it does not
        // start a search.
        if (event.getCode() == 6001 && event.getData() instanceof String) {
            String url = (String) event.getData();
            mTitle.setText(url, true);
        }
    }


    @Override
    protected void onDestroy() {
        // Removes the record listener before the activity is torn down, so no reload is posted to
        // a destroyed screen.
        RecordsDao.getInstance(SearchActivity.this, "search").removeNotifyDataChanged(this);
        KeyBoardHelper.hideSoftInput(this);
        super.onDestroy();
    }


    @Override
    public void notifyDataChanged(String type) {
        // Changes for other record keys are ignored. The 500 ms delay runs initData on the main
        // thread through the handler.
        if ("search".equals(type)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 500);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onPopItemSelect(int pos, Object obj) {
        if (obj instanceof String) {
            String word = (String) obj;
            // The chosen popup word is saved to the associate history before it is searched and
            // written into the box.
            LinkMobileUtil.get().saveAssociateHistory(word);
            beginSearch(false, word);
        }
    }

    @Override
    protected void hideInsLoginTip() {
        super.hideInsLoginTip();
        // Undoes the view swap made by searchFile for Instagram text without cookies.
        mLlIns.setVisibility(View.GONE);
        mRlParent.setVisibility(View.VISIBLE);
    }

    @Event(R.id.tv_discover_login)
    private void toDiscoverLogin(View view){
        // Opens discover with the last query as its URL and the "EXTRA_FLAG_AUTO_CLOSE" flag set,
        // so the user can log in there.
        jumpWithArgs(IntentHelper.dispatch(SearchActivity.this, DiscoverActivity.class).putExtra(
                "url_extra", mKeyWord).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
    }
}
