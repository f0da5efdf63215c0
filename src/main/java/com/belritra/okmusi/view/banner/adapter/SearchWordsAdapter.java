/*
 * Banner adapter in which every page is a four-column grid of the entity's recommended search
 * words. Taps on a word are forwarded to one HomeAdapter listener, and the selected keyword is
 * pushed into each page's word adapter. Calling setKeyWord rebinds all pages, which rebuilds each
 * page's SearchWordAdapter with the new keyword.
 */
package com.belritra.okmusi.view.banner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.custom.manager.CustomGridLayoutManager;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.SearchWordsEntity;
import com.belritra.okmusi.view.banner.holder.SearchWordsHolder;
import com.belritra.okmusi.view.home.adapter.HomeAdapter;
import com.belritra.okmusi.view.home.adapter.SearchWordAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class SearchWordsAdapter extends BannerAdapter<SearchWordsEntity, SearchWordsHolder> {
    private HomeAdapter.OnAdapterItemClickListener onHomeItemClickListener;
    private SearchWordAdapter searchWordAdapter;
    private String mKeyWord;
    /**
     * This context is handed to every SearchWordAdapter built in onBindView.
     */
    private Context mContext;

    public SearchWordsAdapter(List<SearchWordsEntity> mDatas, Context mContext) {
        super(mDatas);
        this.mContext = mContext;
    }

    public void updateData(List<SearchWordsEntity> newData) {
        mDatas.clear();
        mDatas.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public SearchWordsHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Each banner page is a bare RecyclerView created in code, and SearchWordsHolder casts it
        // back.
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SearchWordsHolder(recyclerView);
    }

    @Override
    public void onBindView(SearchWordsHolder holder, SearchWordsEntity data, int position, int size) {
        RecyclerView recyclerView = holder.recyclerView;
        List list = data.getRecommendSearch();
        // A new SearchWordAdapter and a new layout manager are created on every bind, so a rebound
        // page never keeps the words or keyword of its previous entity.
        SearchWordAdapter searchWordAdapter = new SearchWordAdapter(mContext,list);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(recyclerView.getContext(),4));
        recyclerView.setAdapter(searchWordAdapter);
        //设置Item点击事件
        searchWordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the same raw list that was given to the word adapter, so
                // each element of that list has to be a BaseMultiEntity or this cast throws.
                BaseMultiEntity baseMultiEntity = (BaseMultiEntity) list.get(position);
                if (null != onHomeItemClickListener) {
                    onHomeItemClickListener.onHomeItemClick(baseMultiEntity);
                }
            }
        });

        searchWordAdapter.setSelectKeyWord(mKeyWord);
        searchWordAdapter.notifyDataSetChanged();
    }

    public void setKeyWord(String selectKeyWord){
        this.mKeyWord = selectKeyWord;
        // Rebinding every page is how the new keyword reaches the word adapters, because they only
        // read it in onBindView.
        notifyDataSetChanged();
    }


    public void setOnItemAdapterClickListener(HomeAdapter.OnAdapterItemClickListener onItemAdapterClickListener) {
        this.onHomeItemClickListener = onItemAdapterClickListener;
    }
}
