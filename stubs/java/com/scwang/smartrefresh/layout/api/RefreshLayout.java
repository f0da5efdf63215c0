/*
 * Stand-in for SmartRefreshLayout 1.x: the members this project calls.
 * The layout as the refresh and load-more listeners receive it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
