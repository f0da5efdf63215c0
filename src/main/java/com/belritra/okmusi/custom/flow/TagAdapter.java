/*
 * Holds the item list behind a tag layout and one listener, set by that layout, which
 * notifyDataChanged calls to make the layout rebuild. setData only swaps the list reference;
 * nothing on screen changes until notifyDataChanged runs.
 */
package com.belritra.okmusi.custom.flow;

import android.view.View;

import java.util.List;

/**
 * Feeds a TagFlowLayout: one view per item, built by getView. After setData or a change to the
 * list, notifyDataChanged rebuilds the tags.
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public void setData(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        // A null list counts as zero items, so a rebuild from it adds no tags and never calls
        // getItem.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
