/*
 * initEvent checks the quality radio button, wires the adapter and the select-all box, registers
 * this screen as the search listener and calls loadData. Each search stores the callback id it
 * returns, and onSearchResponse drops any answer with a different id. Accepted answers are parsed
 * from their data object into SearchResults and appended by addResults, which keeps the more row
 * last. Selection is held on each SearchResultEntity's selected flag: the check callback sets it,
 * and download reads it. The listener is removed in onDestroy.
 */
package com.belritra.okmusi.view.search.online;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.router.IntentUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.search.adapter.SearchBatchAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Batch download of a search, channel or playlist page: the page given under EXTRA_BATCH_URL is
 * searched by the engine, its results are listed to be checked, the "more" row loads the next
 * page, and the checked ones go to the download service as one batch (20007) in the chosen
 * quality.
 */
public class SearchBatchActivity extends BaseLinkActivity implements OnSearchListener,
        SearchBatchAdapter.SearchBatchItemCheckListener {
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;
    @ViewInject(R.id.rg_batch_quality)
    private RadioGroup mRgQuality;
    @ViewInject(R.id.cb_batch_all)
    private CheckBox mCbAll;
    private List<BaseMultiEntity> mList = new ArrayList<>();
    private SearchBatchAdapter mAdapter;
    /**
     * URL of the page after the last one loaded. Null or empty means there is none, so no more row
     * is shown.
     */
    private String mNextUrl;
    /**
     * Id returned by the latest search call. It stays -1 until the first search and is compared
     * with every response.
     */
    private int mSearchCallbackId = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_batch;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        initAdsAndPro();
        mTitle.setTitle(getResources().getString(R.string.batch_download));
        // The quality set as default in the settings is checked; 128k is checked otherwise.
        String quality = LinkApplication.getApplication().getDefaultQuality();
        for (int i = 0; i < mRgQuality.getChildCount(); i++) {
            RadioButton button = (RadioButton) mRgQuality.getChildAt(i);
            // Buttons are matched by their visible text, ignoring case, so the stored quality
            // string must equal one of the labels.
            if (button.getText().toString().equalsIgnoreCase(quality)) {
                button.setChecked(true);
            }
        }
        mAdapter = new SearchBatchAdapter(mRv, mList);
        mAdapter.setSearchBatchItemCheckListener(this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any child click requests the next page. searchMore is set to true before
                // mNextUrl is searched and is reset to false by the response, on both success and
                // failure.
                mAdapter.searchMore(true);
                search(mNextUrl);
            }
        });
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(mAdapter);
        mCbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // download reads only each entity's isSelected, so select-all counts only if the
                // adapter sets that flag on every row.
                mAdapter.setAllSelect(isChecked);
            }
        });
        // Registered before loadData so that the first response has somewhere to go.
        LinkMobileUtil.get().setSearchListener(this);
        loadData();
    }

    protected void loadData() {
        showLoadingDialog();
        search(getIntent().getStringExtra(IntentUtils.EXTRA_BATCH_URL));
    }

    private void search(String url) {
        // Cookies stored for the page URL go with the request. The returned id replaces the
        // previous one, so a late answer to an earlier request is ignored.
        mSearchCallbackId = LinkMobileUtil.get().search(url.trim(), CookiesManagerUtils.getCookiesByUrl(url, this));
    }

    /**
     * Adds the rows of one page; the "more" row is kept at the end while there is a next page.
     */
    protected void addResults(List<SearchResultEntity> items, String nextUrl) {
        // getIndex returns -1 when there is no more row. The row is removed first so new items
        // land after the old ones, and it is added back at the end only if nextUrl is non-empty.
        // For example, 20 items plus a more row, followed by 20 new items with no next page, gives
        // 40 items and no more row.
        int more = mAdapter.getIndex(SearchBatchAdapter.TYPE_SEARCH_BATCH_MORE);
        if (more != -1) {
            mList.remove(more);
        }
        for (SearchResultEntity item : items) {
            // Each result is retyped as an item row so the adapter shows it as a checkable entry.
            item.setItemType(SearchBatchAdapter.TYPE_SEARCH_BATCH_ITEM);
            mList.add(item);
        }
        mNextUrl = nextUrl;
        if (!TextUtils.isEmpty(nextUrl)) {
            mList.add(new BaseMultiEntity(SearchBatchAdapter.TYPE_SEARCH_BATCH_MORE));
        }
        mAdapter.searchMore(false);
    }

    @Override
    public void onSearchResponse(int callbackId, int state, String result) {
        // Answers whose id differs from the latest request are skipped without closing the dialog.
        if (callbackId != mSearchCallbackId) {
            return;
        }
        dimissDialog();
        try {
            // The answer must contain a data object. Any parse failure lands in the catch block,
            // which resets the loading state and shows the failure toast while keeping the rows
            // already listed.
            JSONObject data = new JSONObject(result).getJSONObject("data");
            SearchResults results = (SearchResults) GsonUtils.jsonToObject(data.toString(), SearchResults.class);
            addResults(results.getItems(), results.getNextPage());
        } catch (Exception e) {
            e.printStackTrace();
            mAdapter.searchMore(false);
            CustomToast.showToast(this, getResources().getString(R.string.search_batch_load_failed), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onSearchBatchItemCheckListener(SearchResultEntity searchResultEntity, boolean isChecked) {
        // Selection is stored on the entity itself, which is what download scans.
        searchResultEntity.setSelected(isChecked);
    }

    /**
     * A free user past the daily limit gets the ads-or-pro dialog instead; the batch then goes
     * out only after a rewarded ad.
     */
    @Event(R.id.tv_batch_download)
    private void download(View view) {
        List<SearchResultEntity> selected = new ArrayList<>();
        for (BaseMultiEntity entity : mList) {
            // Only SearchResultEntity rows count; the more row is a plain BaseMultiEntity and is
            // skipped.
            if (entity instanceof SearchResultEntity && entity.isSelected()) {
                selected.add((SearchResultEntity) entity);
            }
        }
        if (selected.isEmpty()) {
            CustomToast.showToast(this, getResources().getString(R.string.search_batch_select_hint), R.drawable.ic_toast_fail);
            return;
        }
        // The first three qualities are audio, the others video.
        RadioButton checked = findViewById(mRgQuality.getCheckedRadioButtonId());
        // For example, the button at index 2 gives music and the one at index 3 gives video. The
        // button's label is passed on as the quality.
        String type = mRgQuality.indexOfChild(checked) < 3 ? "music" : "video";
        String json = LinkConfig.getBatchDownloadJson(this, selected, type, checked.getText().toString());
        // When downloadLimit returns true it has taken over, and the batch starts only from
        // onDownloadLimitAdsWatched.
        if (downloadLimit(json, selected.get(0).getUrl(), true)) {
            return;
        }
        startBatch(json);
    }

    private void startBatch(String json) {
        DataTrace.dataTrace(this, "search_dl_batch_download", null);
        // Event 20007 carries the whole batch JSON in one event. The screen shows the toast and
        // finishes straight away, without waiting for the download to start.
        EventBusManager.sendEvent(new EventBase<String>(20007, json));
        CustomToast.showToast(this, getResources().getString(R.string.start_download_tip), R.drawable.ic_toast_success);
        finish();
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object info, String url, boolean reward) {
        super.onDownloadLimitAdsWatched(info, url, reward);
        // Only a rewarded ad with non-null info starts the batch. info is cast back to the batch
        // JSON string.
        if (info != null && reward) {
            startBatch((String) info);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps later search answers from reaching this destroyed screen.
        LinkMobileUtil.get().removeSearchListener(this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
