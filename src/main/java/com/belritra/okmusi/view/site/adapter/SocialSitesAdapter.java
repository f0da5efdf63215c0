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

/**
 * Shows site entries as an icon with a title below it. In the non-home mode the icon is 40dp
 * square and the title uses a smaller text size. An entry flagged as "see all" shows a bundled
 * drawable instead of loading an image URL.
 */
public class SocialSitesAdapter extends BaseQuickAdapter<SiteEntity, BaseViewHolder> {

    private Context mContext;
    /**
     * Defaults to home mode; only the three-argument constructor can turn it off.
     */
    private boolean mHome = true;

    public SocialSitesAdapter(Context context, List<SiteEntity> data) {
        super(R.layout.layout_sites_item, data);
        this.mContext = context;
    }

    public SocialSitesAdapter(Context context, List<SiteEntity> data, boolean home) {
        super(R.layout.layout_sites_item, data);
        this.mContext = context;
        this.mHome = home;
    }

    @Override
    protected void convert(BaseViewHolder helper, SiteEntity item) {
        CustomTextSkinView tvSitesName = helper.getView(R.id.tv_sites_name);
        ImageView imgUrl = helper.getView(R.id.iv_sites);
        // The layout params are set again on every bind, so recycled holders in this mode always
        // get the 40dp size.
        if (!mHome) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imgUrl.getLayoutParams();
            layoutParams.height = PixelUtils.dp2px(mContext, 40.0F);
            layoutParams.width = PixelUtils.dp2px(mContext, 40.0F);
            imgUrl.setLayoutParams(layoutParams);
            tvSitesName.setTextSize(11.0F);
        }
        if (!item.seeAll()) {
            // Loads the remote image and passes color_995c5c5c as the resource argument to
            // PicassoUtils.loadImage.
            PicassoUtils.loadImage(mContext, item.getImgUrl(), imgUrl, R.color.color_995c5c5c);
        } else {
            // The "see all" entry uses its own drawable resource, and no network load is started
            // for it.
            imgUrl.setImageResource(item.getSeeAllRes());
        }
        tvSitesName.setText(item.getTitle());
    }
}
