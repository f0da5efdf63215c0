/*
 * Release-notes screen that fetches site detail pages through SitesPresenter. It flattens each
 * JSON response into SiteDetailEntity rows of numbered item types, which SitesDetailAdapter shows.
 * onSitesDetail sends a successful response to loadData; after a failure it shows the error view
 * or turns off the adapter's load-more state. Scrolling drives both the back-to-top button and the
 * next page request. loadMore issues that request only when the list ends in the type 10 row and
 * no request is running. The loadMore field is the in-flight flag and also tells loadData whether
 * to append or replace.
 */
package com.belritra.okmusi.view.site;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.ReleaseSiteEntity;
import com.belritra.okmusi.entity.SiteDetailEntity;
import com.belritra.okmusi.presenter.sites.SitesPresenter;
import com.belritra.okmusi.presenter.sites.SitesView;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;
import com.belritra.okmusi.view.site.adapter.SitesDetailAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.http.JsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SitesDetailActivity extends BaseSitesActivity implements SitesView, LoadingView.LoadingViewListener {
    @ViewInject(R.id.loading_view)
    private LoadingView mLoading;
    @ViewInject(R.id.to_top)
    private ImageView mToTop;

    /**
     * getPresenters returns this instance and getDetail uses it; it is separate from the
     * sitesPresenter field in BaseSitesActivity, which the add-site dialog uses.
     */
    private SitesPresenter sitesPresenter = new SitesPresenter(this);

    private SitesDetailAdapter sitesDetailAdapter;
    /**
     * Carries the delayed load-more calls posted from the scroll listener.
     */
    private PostHandler handler = new PostHandler();
    /**
     * Running total of vertical scroll in pixels since the last toTop, summed from onScrolled
     * deltas.
     */
    private int mScrollHeight = 0;

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{sitesPresenter};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detail_site;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.hideDetail();
        initAdapter();
        // The list stays hidden behind the loading view until showDataComplete.
        showLoading();
        mLoading.setListener(this);
        // The first request always asks for page 1; loadData advances page after each page that
        // ends with the load-more row.
        page = 1;
        getDetail();
    }

    private void initAdapter() {
        // The adapter gets this same list, so loadData edits it in place rather than replacing it.
        mList = new ArrayList<>();
        linearLayoutManager = new CustomLinearLayoutManager(this);
        sitesDetailAdapter = new SitesDetailAdapter(this, mList);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setAdapter(sitesDetailAdapter);
        sitesDetailAdapter.setOnSiteItemClickListener(new HomeAdapter.OnAdapterItemClickListener() {
            @Override
            public void onHomeItemClick(BaseMultiEntity entity) {
                // Rows of other entity classes are ignored; for type 5 rows the url and site name
                // set by loadData become the link and the history title.
                if (entity instanceof SiteDetailEntity) {
                    SiteDetailEntity siteDetailEntity = (SiteDetailEntity) entity;
                    openSite(siteDetailEntity.getUrl(), siteDetailEntity.getContent());
                }
            }
        });

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Summed before any early return so the total keeps pace with the real scroll
                // offset.
                mScrollHeight += dy;
                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }
                final CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                View view = layoutManager.findViewByPosition(firstVisiblePosition);

                if (view == null) {
                    return;
                }

                int heightV = view.getHeight();
                // Example: with the first visible item 300 px tall and the 15 dp offset at 45 px,
                // the button appears once mScrollHeight reaches 345 and hides again below that.
                final int orientHeight = PixelUtils.dp2px(SitesDetailActivity.this, 15.0F);
                if ((mScrollHeight - orientHeight) >= heightV) {//scrolled past the first visible item's height
                    mToTop.setVisibility(View.VISIBLE);
                } else {
                    mToTop.setVisibility(View.GONE);
                }
                // Fetches ahead at the halfway point: with 40 rows, a last completely visible
                // position of 20 or more posts a load-more 200 ms later; repeated posts are
                // absorbed by the checks in loadMore.
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisiblePosition >= mList.size() / 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    protected void loadData(String data) {
        // The base version is empty.
        super.loadData(data);
        try {
            long s = System.currentTimeMillis();
            L.e("diff", s + ",");
            String responseBody = StringUtil.getEscape(data);
            // A body that is not a JSON array leaves the list and the loading view as they were.
            if (JsonUtils.isJSONArray(responseBody)) {
                JsonArray jsonArray = JsonUtils.getJsonArray(responseBody);
                // 10 is the load-more progress item
                int index = sitesDetailAdapter.getIndex(10);
                if (index != -1) {
                    mList.remove(index);
                }
                // An empty page ends paging: with no rows the no-data view appears, otherwise the
                // list redraws without a load-more row, so loadMore stops firing.
                if (jsonArray.size() == 0) {
                    if (mList.size() == 0) {
                        showNoData();
                    } else {
                        sitesDetailAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A first load or retry replaces the list and starts it with the type 2 header
                    // row; a load-more keeps existing rows. onSitesDetail clears the flag only
                    // after this runs.
                    if (!loadMore) {
                        mList.clear();
                        mList.add(new SiteDetailEntity(2, "", ""));
                    }
                    for (int index1 = 0; index1 < jsonArray.size(); index1++) {
                        JsonObject itemObj = jsonArray.get(index1).getAsJsonObject();
                        String date = itemObj.get("date").getAsString();

                        // Rows per date: type 3 date, then for each release a type 4 label; for
                        // each content item a type 5 site-name row carrying the url, a type 6
                        // title, a type 7 row before any examples and one type 8 row per example.
                        mList.add(new SiteDetailEntity(3, date, ""));

                        // Only the newest date of a fresh load is saved for the detail badge in
                        // BaseSitesActivity, then an event with code 7001 is sent.
                        if (index1 == 0 && !loadMore) {
                            SharedPreferencesUtils.setKey(SitesDetailActivity.this, "DETAIL_SITE_UNREAD_DATE", date);
                            EventBusManager.sendEvent(new EventBase<>(7001));
                        }

                        JsonArray mediaArray = JsonUtils.getJsonArray(itemObj, "release");
                        L.e("releaseArr", mediaArray.size() + ",");
                        for (JsonElement element : mediaArray) {
                            JsonObject item = element.getAsJsonObject();

                            String siteType = "";
                            int type = item.get("type").getAsInt();
                            if (type == 1) {//1-new,2-update,3-Fixed
                                siteType = "New:";
                            } else if (type == 2) {
                                siteType = "Update:";
                            } else if (type == 3) {
                                siteType = "Fixed:";
                            }

                            // Unknown type values still add this row, with an empty label.
                            mList.add(new SiteDetailEntity(4, siteType, ""));

                            JsonArray contentArr = JsonUtils.getJsonArray(item, "content");
                            for (JsonElement element1 : contentArr) {
                                JsonObject item1 = element1.getAsJsonObject();
                                String url = item1.get("url").getAsString();
                                String siteName = item1.get("siteName").getAsString();

                                mList.add(new SiteDetailEntity(5, siteName, url));
                                String title = item1.get("title").getAsString();
                                mList.add(new SiteDetailEntity(6, title, ""));

                                JsonArray example = JsonUtils.getJsonArray(item1, "example");
                                if (example.size() > 0) {
                                    mList.add(new SiteDetailEntity(7, "", ""));
                                }
                                for (JsonElement element2 : example) {
                                    JsonObject item2 = element2.getAsJsonObject();
                                    JsonArray urls = JsonUtils.getJsonArray(item2, "urls");
                                    // Example: typeStr "A" with urls u1 and u2 builds "A\nu1\nu2";
                                    // an empty typeStr gives "u1\nu2".
                                    StringBuilder builder = new StringBuilder();
                                    String typeStr = item2.get("typeStr").getAsString();
                                    if (!TextUtils.isEmpty(typeStr)) {
                                        builder.append(typeStr);
                                        builder.append("\n");
                                    }
                                    for (int index2 = 0; index2 < urls.size(); index2++) {
                                        String url1 = urls.get(index2).getAsString();
                                        if (index2 != 0) {
                                            builder.append("\n");
                                            builder.append(url1);
                                        } else {
                                            builder.append(url1);
                                        }
                                    }
                                    mList.add(new SiteDetailEntity(8, builder.toString(), ""));
                                }
                            }
                        }
                        // A type 9 separator goes between dates; none follows the last date of a
                        // page.
                        if (index1 != jsonArray.size() - 1) {
                            mList.add(new SiteDetailEntity(9, "", ""));
                        }
                    }
                    // The load-more row and the page advance are added only when the list does not
                    // end on a bare date row; after page 1 loads, page becomes 2 for the next
                    // getDetail.
                    if (mList.get(mList.size() - 1).getItemType() != 3 && jsonArray.size() > 0) {
                        page++;
                        mList.add(new BaseMultiEntity(10));
                    }
                    showDataComplete();
                    L.e("diff", System.currentTimeMillis() - s + ",");
                }
            }
        } catch (Exception e) {
            // A parse failure such as a missing field is only printed; rows added before it stay
            // in the list and showDataComplete is not reached.
            e.printStackTrace();
        }
    }

    public void getDetail() {
        // Requests the current page; the reply arrives in onSitesDetail.
        sitesPresenter.getSiteDetail(this, page, ReleaseSiteEntity.class);
    }

    public void loadMore() {
        // Runs only when no request is in flight and the list ends in the type 10 row, which
        // loadData adds only when more pages may exist; searchMore(true) shows the adapter's
        // progress state first.
        if (!loadMore) {
            int itemType = mList.get(mList.size() - 1).getItemType();
            if (itemType != 10) {
                return;
            }
            loadMore = true;
            sitesDetailAdapter.searchMore(true);
            getDetail();
        }
    }

    @Event(R.id.to_top)
    private void toTop(View view) {
        toTop();
    }

    /**
     * Resetting mScrollHeight along with the jump to position 0 restarts the button logic from the
     * top.
     */
    private void toTop() {
        mRv.scrollToPosition(0);
        mScrollHeight = 0;
        mToTop.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onSearchFeedBackClick() {
    }

    @Override
    public void onPermissionNotGranted() {
    }

    @Override
    public void onSearchRetryClick() {
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    /**
     * Refresh-layout paging stays off; paging here runs from the scroll listener instead.
     */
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
    public void onSitesDetail(Object data) {
        super.onSitesDetail(data);
        ResponseBean responseBean = (ResponseBean) data;
        // On success the body is parsed; on failure only an Exception payload is acted on, and
        // other failures leave the screen as it was.
        if (responseBean.getCode().getError().equals("00000")) {
            loadData((String) responseBean.getData());
        } else {
            if (responseBean.getData() instanceof Exception) {
                // With nothing loaded the error view is shown; otherwise the rows stay and only
                // the adapter's progress state is turned off.
                if (mList.size() == 0) {
                    showNetWorkError();
                } else {
                    sitesDetailAdapter.searchMore(false);
                }
            }
        }
        // Cleared after loadData, which still reads the flag to choose append or replace; this
        // also lets loadMore run again on the next scroll.
        loadMore = false;
    }

    private void showNoData() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
    }

    /**
     * Hides the list while the loading state shows; used at start and on retry.
     */
    private void showLoading() {
        mRv.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showLoading();
        mLoading.initRetryText();
    }

    protected void showNetWorkError() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showFailed();
        mLoading.showFirstTip(getResources().getString(R.string.network_error));
        mLoading.showSecondTip(getResources().getString(R.string.please_check_your_network));
        mLoading.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * Shows the list and turns off the adapter's progress state once a page has been built.
     */
    private void showDataComplete() {
        mRv.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        sitesDetailAdapter.searchMore(false);
    }


    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onFailedClickListener() {
        // Retry reloads the current page, which is still the failed one because page only advances
        // after a parsed page.
        showLoading();
        getDetail();
    }

    @Override
    public void onFeedBackClick() {

    }
}
