/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x: the members this project calls.
 * An item that BaseQuickAdapter.expand/collapse can open to show its sub items right after it.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /**
     * 0 for a top item; a sub item has a higher level than its parent.
     */
    int getLevel();
}
