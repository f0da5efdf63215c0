/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x: the members this project calls.
 * An item of a BaseMultiItemQuickAdapter; its type picks the layout.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
