/*
 * Banner adapter that shows each BroadcastEntity's picture in a full-size ImageView page. Two
 * switches, set before binding, control view-bound adjustment and stretch-to-fill scaling.
 */
package com.belritra.okmusi.view.banner.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.view.banner.holder.ImageHolder;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Description：实现BannerAdapter，自定义数据适配器，内置ImageHolder
 */
public class ImageAdapter extends BannerAdapter<BroadcastEntity, ImageHolder> {

    /**
     * Both flags are read on every bind, so a change through adjust or setScaleXY only affects
     * pages bound afterwards.
     */
    private boolean adjust;
    private boolean scaleXY;

    public ImageAdapter(List<BroadcastEntity> mDatas) {
        super(mDatas);
    }

    public void updateData(List<BroadcastEntity> newData) {
        // mDatas is cleared before the copy, so newData has to be a different list; passing mDatas
        // itself would leave the banner empty.
        mDatas.clear();
        mDatas.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, BroadcastEntity data, int position, int size) {
        final ImageView imageView = holder.imageView;
        imageView.setAdjustViewBounds(adjust);
        // FIT_XY is only ever set, never reset, so turning scaleXY back off leaves FIT_XY on views
        // that already had it.
        if (scaleXY) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        PicassoUtils.loadImage(imageView.getContext(),data.getPicture(),holder.imageView,android.R.color.transparent);
        ImageUtils.loadLibraryBanners(imageView.getContext(),data.getPicture(),true,false,imageView,
                android.R.color.transparent);
    }

    public void adjust(boolean adjust) {
        this.adjust = adjust;
    }

    public void setScaleXY(boolean scaleXY) {
        this.scaleXY = scaleXY;
    }


    private Callback callback;

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public interface Callback {
        void onLoad();
        void loadFinish();
    }

}
