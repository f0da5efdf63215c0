/*
 * Turns a list of image strings into pager pages, one page per entry. Each page is inflated when
 * the pager asks for it, gets its picture through ImageUtils, and is removed again when the pager
 * destroys it.
 */
package com.belritra.okmusi.view.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belritra.okmusi.R;
import com.belritra.okmusi.glide.ImageUtils;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * Kept as passed to the constructor; getCount and instantiateItem read it on every call.
     */
    private List<String> list;

    public BannerPagerAdapter(List<String> lists){
        this.list = lists;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View bannerView = LayoutInflater.from(container.getContext()).inflate(R.layout.include_banner_item, container, false);
        ImageView imageView = bannerView.findViewById(R.id.iv_cover);
        ImageUtils.loadLibraryBanner(container.getContext(),list.get(position),true,false,imageView,R.color.color_1a323232);
        // The image view's tag holds the page index it was built for.
        imageView.setTag(position);
        // The adapter must add the page itself. The returned view is the key that isViewFromObject
        // compares by identity, and destroyItem casts it back to View to remove it.
        container.addView(bannerView);
        return bannerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
