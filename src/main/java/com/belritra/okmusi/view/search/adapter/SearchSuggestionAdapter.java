/*
 * Renders groups of search suggestions. Each TipsBean row shows a title and then one of two child
 * views, chosen by the group's type. A "keyword" group fills a TagFlowLayout with tags. Any other
 * type fills a nested RecyclerView driven by SearchSuggestionItemAdapter. Taps in either child
 * view report the tapped ContentBean's tip to the single onItemDataListener passed to the
 * constructor.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.flow.FlowLayout;
import com.belritra.okmusi.custom.flow.TagAdapter;
import com.belritra.okmusi.custom.flow.TagFlowLayout;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.entity.search.ContentBean;
import com.belritra.okmusi.entity.search.TipsBean;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchSuggestionAdapter extends BaseQuickAdapter<TipsBean, BaseViewHolder> {

    private Context mContext;
    /**
     * May be null; each tap handler checks it before calling it.
     */
    private onItemDataListener listener;
    /**
     * Shared by all rows and overwritten each time a row's RecyclerView gets its first adapter.
     * Tap handling therefore reads from the adapter passed into the callback, not from this field.
     */
    private SearchSuggestionItemAdapter mSearchSuggestionItemAdapter;

    public SearchSuggestionAdapter(Context context, @Nullable List<TipsBean> data, onItemDataListener listener) {
        super(R.layout.layout_search_item_list,data);
        mContext = context;
        this.listener=listener;
    }


    @Override
    protected void convert(BaseViewHolder helper, TipsBean item) {
        convertSearchSuggestion(helper, item);
    }

    private void convertSearchSuggestion(BaseViewHolder helper, TipsBean resultEntity) {
        // Passes for any non-null item, so a null entry binds nothing and the row keeps whatever a
        // recycled holder last showed.
        if(resultEntity instanceof TipsBean){
            helper.setText(R.id.tv_title,resultEntity.getTitle());
            CustomTextSkinView customTextSkinView =(CustomTextSkinView) helper.getView(R.id.tv_title);
            // Font, size and hot-icon visibility are set on every bind because holders are
            // recycled between rows.
            customTextSkinView.setFontName(mContext, mContext.getResources().getString(R.string.font_opensans_regular));
            customTextSkinView.setTextSize(12);
            helper.getView(R.id.iv_hot).setVisibility(View.GONE);
            // getType() must be non-null here, or the equals call throws NullPointerException.
            // Exactly one of the two child views is made visible per branch.
            if(resultEntity.getType().equals("keyword")){
                helper.getView(R.id.recycler_view).setVisibility(View.GONE);
                helper.getView(R.id.suggestion_content).setVisibility(View.VISIBLE);
                TagFlowLayout tagFlowLayout = (TagFlowLayout) helper.getView(R.id.suggestion_content);
                // A fresh TagAdapter is built for each bind over this group's content list. Each
                // tag inflates tv_history against the flow layout for its layout params without
                // attaching it.
                TagAdapter<ContentBean> tagAdapter = new TagAdapter<ContentBean>(resultEntity.getContent()) {
                    @Override
                    public View getView(FlowLayout parent, int position, ContentBean bean) {
                        View inflate = LayoutInflater.from(mContext).inflate(R.layout.tv_history, tagFlowLayout, false);
                        GradientTextSkinView textSkinView = (GradientTextSkinView) inflate;
                        textSkinView.setGradientColor(mContext.getResources().getColor(R.color.color_f2f2f2));
                        textSkinView.setText(bean.getTip());
                        return inflate;
                    }
                };
                tagFlowLayout.setAdapter(tagAdapter);
                // The click listener is replaced on each bind. The position indexes into the
                // content list of the group bound at that moment.
                tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public void onTagClick(View v, int position, FlowLayout parent) {
                        ContentBean data = resultEntity.getContent().get(position);
                        if(listener != null){
                            listener.onItemData(data.getTip());
                        }
                    }
                });
            }else{
                helper.getView(R.id.recycler_view).setVisibility(View.VISIBLE);
                helper.getView(R.id.suggestion_content).setVisibility(View.GONE);
                RecyclerView mRecyclerView = (RecyclerView) helper.getView(R.id.recycler_view);
                // Each RecyclerView gets its own nested adapter on first bind; later binds of the
                // same view swap in this group's content.
                if(mRecyclerView.getAdapter() == null){
                    mSearchSuggestionItemAdapter = new SearchSuggestionItemAdapter(mContext, resultEntity.getContent());
                    mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(mContext));
                    // getKey must return non-null for this comparison. Night mode picks a black
                    // divider and any other value a white one; both calls pass the same spacing
                    // arguments.
                    if(SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
                        UIUtil.setRecyclerViewDivider(mRecyclerView, 15, 0, 0, 0,
                                android.R.color.black, 1);
                    }else{
                        UIUtil.setRecyclerViewDivider(mRecyclerView, 15, 0, 0, 0,
                                android.R.color.white, 1);
                    }
                    mRecyclerView.setAdapter(mSearchSuggestionItemAdapter);
                    // Registered once per RecyclerView. Because it reads the bean from the
                    // adapter's current data, it stays correct after a later bind swaps the
                    // content in with setNewData.
                    mSearchSuggestionItemAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            ContentBean bean = (ContentBean) adapter.getData().get(position);
                            // Only tv_tip is registered as a clickable child by
                            // SearchSuggestionItemAdapter, so this is the one case handled.
                            switch (view.getId()) {
                                case R.id.tv_tip:
                                    if(listener != null){
                                        listener.onItemData(bean.getTip());
                                    }
                                    break;
                            }
                        }
                    });
                }else{
                    ((BaseQuickAdapter) mRecyclerView.getAdapter()).setNewData(resultEntity.getContent());
                }
            }
        }

    }

    /**
     * Receives the tapped suggestion's tip, typed as Object.
     */
    public interface onItemDataListener{
        void onItemData(Object o);
    }
}
