/*
 * Binds a batch-selection list of search results followed by a load-more row, where each result
 * row has a checkbox that mirrors the entity's selected flag. Tapping a row toggles its checkbox,
 * and every check change is reported to the registered SearchBatchItemCheckListener along with the
 * bound entity. The searchMore flag, set through searchMore(), switches the load-more row between
 * its clickable ll_more view and a progress bar. That method and both bulk setters refresh the
 * whole list with notifyDataSetChanged.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SearchBatchAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    public static final int TYPE_SEARCH_BATCH_ITEM = 1;      // 替换下载批量正常布局
    public static final int TYPE_SEARCH_BATCH_MORE = 2;      // 替换下载批量加载更多布局
    private String mCurrentUrl;
    private boolean searchMore;
    private SearchBatchItemCheckListener mSearchBatchItemCheckListener;
    private Context mContext;

    /**
     * Registers one row layout per view type; the Context used for image loading is taken from the
     * RecyclerView passed in.
     */
    public SearchBatchAdapter(RecyclerView recyclerView, List<BaseMultiEntity> data) {
        super(data);

        addItemType(TYPE_SEARCH_BATCH_ITEM, R.layout.layout_search_batch_item);
        addItemType(TYPE_SEARCH_BATCH_MORE, R.layout.include_search_more);
        mContext = recyclerView.getContext();
    }


    @Override
    protected void convert(BaseViewHolder holder, BaseMultiEntity item) {
        // A view type that matches neither constant binds nothing.
        switch (holder.getItemViewType()) {
            case TYPE_SEARCH_BATCH_ITEM:
                convertSearchResultItem(holder, item);
                break;
            case TYPE_SEARCH_BATCH_MORE:
                convertSearchMoreItem(holder, item);
                break;
        }
    }

    private void convertSearchResultItem(BaseViewHolder helper, BaseMultiEntity item) {
        // A row of the item type whose entity is some other class is not bound here.
        if (!(item instanceof SearchResultEntity)) {
            return;
        }

        final SearchResultEntity searchResultEntity = (SearchResultEntity) item;
        RoundedImageView ivCover = helper.getView(R.id.iv_batch_cover);
        final CheckBox cbCheck = helper.getView(R.id.cb_batch_check);
        // The previous listener, which still refers to the entity this recycled holder showed
        // before, is removed before the checked state is restored. Without this, restoring the
        // state would report a change for the wrong entity.
        cbCheck.setOnCheckedChangeListener(null);
        cbCheck.setChecked(item.isSelected());
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSearchBatchItemCheckListener != null) {
                    mSearchBatchItemCheckListener.onSearchBatchItemCheckListener(searchResultEntity, isChecked);
                }
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the checkbox listener above, so a tap on the row and a tap on the
                // checkbox are reported the same way.
                cbCheck.toggle();
            }
        });
        PicassoUtils.loadImage(mContext, searchResultEntity.getThumbnail(), ivCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
        helper.setText(R.id.tv_batch_title, searchResultEntity.getTitle());
        // A null or empty duration hides the view with GONE; otherwise the view is made visible
        // again, because a recycled holder may have hidden it.
        if (TextUtils.isEmpty(searchResultEntity.getDuration())) {
            helper.getView(R.id.tv_batch_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_batch_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_batch_duration, searchResultEntity.getDuration());
        }
    }

    private void convertSearchMoreItem(BaseViewHolder helper, BaseMultiEntity item) {
        // Clicks on ll_more go to the adapter's child-click listener, not to the row click.
        helper.addOnClickListener(R.id.ll_more);
        // While searchMore is true, the button is INVISIBLE rather than GONE, so the row keeps its
        // height while the progress bar shows.
        helper.getView(R.id.ll_more).setVisibility(searchMore ? View.INVISIBLE : View.VISIBLE);
        helper.getView(R.id.progress_bar).setVisibility(searchMore ? View.VISIBLE : View.INVISIBLE);
    }

    public void searchMore(boolean searchMore) {
        this.searchMore = searchMore;
        notifyDataSetChanged();
    }

    /**
     * Sets the selected flag on every entity in the list, including the load-more entry, then
     * rebinds so the checkboxes pick up the new state.
     */
    public void setAllSelect(boolean selected) {
        for (BaseMultiEntity item : mData) {
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Only SearchResultEntity items get the batch flag; other rows are skipped.
     */
    public void setAllBatchSelect(boolean selected) {
        for (BaseMultiEntity item : mData) {
            if (item instanceof SearchResultEntity) {
                ((SearchResultEntity) item).setBatchFlag(selected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first item whose item type equals type, or -1 if there is none.
     * For example, in a three-item list with the load-more row last,
     * getIndex(TYPE_SEARCH_BATCH_MORE) gives 2.
     */
    public int getIndex(int type) {
        for (BaseMultiEntity data : mData) {
            if (data.getItemType() == type) {
                return mData.indexOf(data);
            }
        }
        return -1;
    }

    public void setSearchBatchItemCheckListener(SearchBatchItemCheckListener listener) {
        this.mSearchBatchItemCheckListener = listener;
    }

    public interface SearchBatchItemCheckListener {
        void onSearchBatchItemCheckListener(SearchResultEntity searchResultEntity, boolean isChecked);
    }
}
