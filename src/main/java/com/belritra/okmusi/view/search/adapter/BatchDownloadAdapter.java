/*
 * Binds search results into selectable rows for a batch download screen, each showing a title, a
 * cover, a view-count and date line, an optional duration, an optional type badge and a selection
 * icon. The selection icon follows the item's own selected flag, so selection state lives in the
 * entities. setAllSelect sets that flag on every item and redraws the list.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class BatchDownloadAdapter extends BaseQuickAdapter<SearchResultEntity, BaseViewHolder> {

    private Context mContext;

    public BatchDownloadAdapter(Context context, List<SearchResultEntity> list) {
        super(R.layout.layout_batch_download_item, list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultEntity item) {
        helper.setText(R.id.tv_title, item.getTitle());
        RoundedImageView imageView = helper.getView(R.id.iv_cover);
        PicassoUtils.loadImage(mContext, item.getThumbnail(), imageView, R.color.color_f1f1f1);
        // Joins view count and publish date: "1.2K" and "2 days ago" give "1.2K views . 2 days
        // ago", only the date gives just the date, only the count gives "1.2K views", and neither
        // gives an empty string.
        String date_time = TextUtils.isEmpty(item.getViewCount()) ? "" : item.getViewCount() + " views";
        String date_time1 = TextUtils.isEmpty(item.getPublishedAt()) ? date_time : (date_time + (TextUtils.isEmpty(item.getViewCount()) ? item.getPublishedAt() : " . " + item.getPublishedAt()));
        helper.setText(R.id.tv_date, date_time1);

        if (item.isSelected()) {
            helper.setImageResource(R.id.iv_state, R.drawable.ic_state_ok2);
        } else {
            helper.setImageResource(R.id.iv_state, R.drawable.ic_radio_no_select);
        }
        // Both branches set visibility because rows are recycled; an empty duration hides a label
        // left over from an earlier item.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }


        // The badge shows only for URLs matching either of the two platform names; a bit value of
        // 4 picks the image icon and any other value the video icon.
        if (StringUtil.isPlatform(item.getUrl(), "instagram") || StringUtil.isPlatform(item.getUrl(), "erome")) {
            helper.getView(R.id.ll_type).setVisibility(View.VISIBLE);
            if (item.getBit() == 4) {
                helper.setImageResource(R.id.iv_type, R.drawable.ic_search_type_img);
            } else {
                helper.setImageResource(R.id.iv_type, R.drawable.ic_type_video);
            }
        } else {
            helper.getView(R.id.ll_type).setVisibility(View.GONE);
        }
    }

    public void setAllSelect(boolean isSelect) {
        for (SearchResultEntity entity : mData) {
            entity.setSelected(isSelect);
        }
        notifyDataSetChanged();
    }


}
