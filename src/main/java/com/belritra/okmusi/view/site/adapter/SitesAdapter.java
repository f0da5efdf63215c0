/*
 * Binds site shortcuts, each an icon and a title, from a list of SiteEntity into layout_sites_item
 * rows.
 */
package com.belritra.okmusi.view.site.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.SiteEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;

import java.util.List;

public class SitesAdapter extends BaseQuickAdapter<SiteEntity, BaseViewHolder>{

    public SitesAdapter(Context context, List<SiteEntity> data) {
        super(R.layout.layout_sites_item, data);
        mContext = context;
    }

    /**
     * Passing isHome false shrinks each icon to 40dp square and the title to 11sp; the
     * two-argument constructor keeps the layout's own sizes.
     */
    public SitesAdapter(Context context, List<SiteEntity> data, boolean isHome) {
        super(R.layout.layout_sites_item, data);
        mContext = context;
        mHome = isHome;
    }

    private Context mContext;
    private boolean mHome = true;

    @Override
    protected void convert(BaseViewHolder helper, SiteEntity item) {
        CustomTextSkinView view = helper.getView(R.id.tv_sites_name);
        ImageView ivSites = helper.getView(R.id.iv_sites);
        if (!mHome) {
            // Applied on every bind, so recycled holders always carry the compact size.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) ivSites.getLayoutParams();
            margin.height = PixelUtils.dp2px(mContext, 40);
            margin.width = PixelUtils.dp2px(mContext, 40);
            ivSites.setLayoutParams(margin);
            view.setTextSize(11f);
        }
        // See-all entries show a local drawable from getSeeAllRes; other entries load getImgUrl
        // through PicassoUtils, with a color resource passed alongside.
        if (!item.seeAll()) {
            PicassoUtils.loadImage(mContext,item.getImgUrl(),ivSites, R.color.color_995c5c5c);
        } else {
            ivSites.setImageResource(item.getSeeAllRes());
        }
        view.setText(item.getTitle());
    }
}
