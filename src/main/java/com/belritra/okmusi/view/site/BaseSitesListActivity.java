/*
 * Base list screen that holds paging state for a SmartRefreshLayout and a RecyclerView.
 * Pull-to-refresh resets to the first page and asks for a cleared reload. Load-more asks for the
 * next page only while hasPage holds, and the canOperate flag blocks a second load-more until
 * finishRefresh releases it. loadData here only records the clear, loadMore and page values, so
 * subclasses override it to do the fetching.
 */
package com.belritra.okmusi.view.site;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.view.annotation.ViewInject;

public abstract class BaseSitesListActivity extends BaseLinkActivity implements OnRefreshListener, OnLoadMoreListener {
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycler_view)
    public RecyclerView mRv;
    /**
     * First page number, restored by init.
     */
    private static int DEFAULT_PAGE=1;
    protected int page;
    /**
     * When false, onLoadMore only stops the spinner instead of requesting a page.
     */
    protected boolean hasPage;
    protected boolean loadMore;
    /**
     * Load-more lock: set false when a load-more starts, set true again by finishRefresh or init.
     */
    private boolean canOperate;

    public boolean isCanOperate() {
        return canOperate;
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Listeners are attached only when the subclass enables the gesture, so a screen returning
        // false gets no callbacks.
        if (refreshEnable()) {
            mRefreshLayout.setEnableRefresh(refreshEnable());
            mRefreshLayout.setOnRefreshListener(this);
        }
        if (loadMoreEnable()) {
            mRefreshLayout.setEnableLoadMore(loadMoreEnable());
            mRefreshLayout.setOnLoadMoreListener(this);
        }
        init();
    }

    protected void loadData(boolean clear, boolean loadMore, int page) {
        this.clear = clear;
        this.loadMore = loadMore;
        this.page = page;
    }

    public void init() {
        page = DEFAULT_PAGE;
        hasPage = true;
        canOperate = true;
    }

    protected boolean clear;

    protected abstract boolean loadMoreEnable();

    protected abstract boolean refreshEnable();

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // init puts page back to 1 and frees the lock, so a refresh always loads page 1 with clear
        // set, even while a load-more is pending.
        init();
        loadMore = false;
        loadData(true, false, page);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (canOperate) {
            // Example: on page 1 the first load-more takes the lock and requests page 2; a second
            // swipe before finishRefresh is ignored.
            canOperate = false;
            loadMore = true;
            if (hasPage) {
                loadData(false, true, ++page);
            } else {
                // With no more pages only the spinner is stopped, which also releases the lock.
                finishRefresh();
            }
        }
    }

    protected void finishRefresh() {
        // The view calls are skipped when mRefreshLayout is null, but the lock is released either
        // way.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }
        canOperate = true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }
}
