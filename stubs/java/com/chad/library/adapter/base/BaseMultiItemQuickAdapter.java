/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x: the members this project calls.
 * An adapter whose items carry their type; each type is inflated from the layout added for it.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The library looks an unadded type up with its own not-found marker rather than 0.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        return type == EMPTY_VIEW ? type : mData.get(position).getItemType();
    }

    /**
     * A type with no layout added gets 0, which fails to inflate.
     */
    @Override
    int getLayoutResId(int viewType) {
        return layouts.get(viewType, 0);
    }
}
