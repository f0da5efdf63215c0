/*
 * Lists download quality options, which are audio or video beans, with each row showing a format
 * note, an HD tag and a radio icon that follows the entity's selected flag. Selection is
 * single-choice: setSelect clears every flag through initSelect, marks the chosen position and
 * then redraws the whole list.
 */
package com.belritra.okmusi.view.user.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectQualityAdapter extends BaseQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    public SelectQualityAdapter(Context context, List<BaseMultiEntity> data) {
        super(R.layout.layout_select_quality_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity data) {
        convertSelectOption(helper, data);
    }

    private void convertSelectOption(BaseViewHolder helper, BaseMultiEntity data) {
        // Audio and video beans are checked separately. An entity of any other type keeps the
        // texts that the recycled row last showed, and only its radio icon is updated.
        if (data instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) data;
            setData(helper, audiosBean.isPro(), audiosBean.isHd(), audiosBean.getFormatNote());
        }
        if (data instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean audiosBean = (OriginDownloadData.DataBean.VideosBean) data;
            setData(helper, audiosBean.isPro(), audiosBean.isHd(), audiosBean.getFormatNote());
        }

        ImageView imageView = helper.getView(R.id.iv_state);
        if (data.isSelected()) {
            imageView.setImageResource(R.drawable.ic_radio_select);
        } else {
            imageView.setImageResource(R.drawable.ic_radio_no_select2);
        }
    }

    private void setData(BaseViewHolder helper, boolean isPro, boolean isHd, String formatNote) {
        helper.setText(R.id.tv_quality, formatNote);
        helper.setVisible(R.id.tv_quality_tag, isHd);
    }

    public void setSelect(int position) {
        initSelect();
        // A position of -1 leaves every option unselected and returns before notifyDataSetChanged,
        // so rows already on screen keep their old radio icons until they are next bound.
        if (position == -1) {
            return;
        }
        mData.get(position).setSelected(true);
        this.notifyDataSetChanged();
    }

    /**
     * This only resets the flags and does not refresh any views, so a caller other than setSelect
     * must notify the adapter itself.
     */
    public void initSelect() {
        for (BaseMultiEntity i : mData) {
            i.setSelected(false);
        }
    }
}
