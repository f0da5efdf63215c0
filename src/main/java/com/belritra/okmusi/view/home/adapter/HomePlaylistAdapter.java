/*
 * Binds each featured playlist to a layout_home_playlist_item row. The item's text becomes the
 * name. PicassoUtils loads the image at the item's source into the icon view, using the context
 * given to the constructor and the color resource passed with it.
 */
package com.belritra.okmusi.view.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.FeaturePlaylistItem;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HomePlaylistAdapter extends BaseQuickAdapter<FeaturePlaylistItem , BaseViewHolder> {

    private Context mContext;

    public HomePlaylistAdapter(Context context, List<FeaturePlaylistItem> datas) {
        super(R.layout.layout_home_playlist_item, datas);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FeaturePlaylistItem item) {

        CustomTextSkinView tvSitesName =  helper.getView(R.id.tv_sites_name);
        ImageView ivAvatar =  helper.getView(R.id.iv_sites);

        // The image is loaded on every bind, so recycled rows are always pointed at the current
        // item's source.
        PicassoUtils.loadImage(mContext, item.getSrc(), ivAvatar,R.color.color_995c5c5c);
        tvSitesName.setText(item.getText());
    }
}
