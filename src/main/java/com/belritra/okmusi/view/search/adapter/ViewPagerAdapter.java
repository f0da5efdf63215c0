/*
 * Supplies ViewPager2 with pages taken from a prebuilt list of fragments. It notifies an optional
 * listener each time the pager asks for a page, passing the page position and the fragment
 * instance.
 */
package com.belritra.okmusi.view.search.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStateAdapter {
    /**
     * Held by reference. Its size is the page count, and createFragment returns its stored
     * instances instead of building new ones.
     */
    private ArrayList<Fragment> mFragmentList;
    private OnFragmentCreatedListener fragmentCreatedListener;


    public ViewPagerAdapter(@NonNull FragmentManager fragmentManager,Lifecycle lifecycle, ArrayList<Fragment> fragmentList) {
        super(fragmentManager, lifecycle);
        this.mFragmentList = fragmentList;
    }

    @Override
    public Fragment createFragment(int position) {
        // ViewPager2 calls this for a position when it needs that page. The listener therefore
        // hears about the fragment at that time, not when the list was filled.
        Fragment fragment = mFragmentList.get(position);
        // 通知监听器 Fragment 已创建
        if (fragmentCreatedListener != null) {
            fragmentCreatedListener.onFragmentCreated(position, fragment);
        }
        return fragment;
    }
    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }

    public interface OnFragmentCreatedListener {
        void onFragmentCreated(int position, Fragment fragment);
    }

    /**
     * Must be set before the pager requests pages for those pages to be reported. Passing null
     * stops the notifications.
     */
    public void setOnFragmentCreatedListener(OnFragmentCreatedListener listener) {
        this.fragmentCreatedListener = listener;
    }
}
