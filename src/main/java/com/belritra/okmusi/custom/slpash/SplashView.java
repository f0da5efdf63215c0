/*
 * Builds a full-screen guide pager in code: a RelativeLayout holding a ViewPager of image pages, a
 * row of dots at the bottom, a start button and a close button. Page changes come back through
 * onPageSelected, which rebuilds the dot row in setIndicator. Taps on a page go through the
 * adapter to onSelected, which moves to the next page or, on the last one, calls the
 * SplashListener. The isFirst flag affects both paths: page taps are ignored while it is true, and
 * the start button replaces the dots on the last page only while it is true. The setRes overloads
 * swap the images and the adapter after construction.
 */
package com.belritra.okmusi.custom.slpash;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritra.okmusi.R;
import com.brimevia.lib.utils.PixelUtils;

import java.lang.ref.WeakReference;

public class SplashView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, OnSelectedListener {
    /**
     * Drawable ids, one per page; the length of this array also sets the dot count and which index
     * counts as the last page.
     */
    private int[] mRes = new int[]{R.drawable.guard_bmp1, R.drawable.guard_bmp2, R.drawable.guard_bmp3, R.drawable.guard_bmp4, R.drawable.guard_bmp5};
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private ImageView mIvUse;
    private ImageView mIvClose;
    private SplashAdapter mAdapter;
    private float x2 = 0;
    private float y2 = 0;
    private boolean mScrolling;
    private float touchDownX;
    private float touchDownY;
    /**
     * False by default, so page taps advance the pager until setFirst(true) is called.
     */
    private boolean isFirst;
    //圆点选中的资源
    private int dotSelect = R.drawable.guide_dot_bg_selector;
    //圆点未选中的资源
    private int dotUnSelect = R.drawable.guide_point_bg_disabled;
    private SplashListener listener;

    /**
     * Sizes in pixels read from the styled attributes, with defaults of 15, 10 and 6 dp.
     */
    private int mIndicatorSelectedWidth;
    private int mIndicatorWidth;
    private int mInnerIndicatorWidth;

    public SplashView(Context context) {
        super(context);
        init();
    }

    public SplashView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SplashView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SplashView, defStyleAttr, 0);
        mIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.SplashView_indicator_width, PixelUtils.dp2px(getContext(), 10));
        mIndicatorSelectedWidth = typedArray.getDimensionPixelSize(R.styleable.SplashView_indicator_selected_width, PixelUtils.dp2px(getContext(), 15));
        mInnerIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.SplashView_inner_indicator_width, PixelUtils.dp2px(getContext(), 6));
        // The dots that init builds take these sizes, so they are read first.
        init();
    }

    public void init() {
        //viewPager初始化
        mViewPager = new ViewPager(getContext());
        //指示器
        mIndicator = new LinearLayout(getContext());
        //开始使用按钮
        mIvUse = new ImageView(getContext());
        //关闭按钮
        mIvClose = new ImageView(getContext());

        //指示器布局参数设置
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, PixelUtils.dp2px(getContext(), 49));
        // A full-width strip 49dp tall, 10dp above the bottom edge; this same params object is
        // later given to mIvUse, so the two share one set of margins and rules.
        params.setMargins(0, 0, 0, PixelUtils.dp2px(getContext(), 10));
        params.addRule(ALIGN_PARENT_BOTTOM);
        mIndicator.setHorizontalGravity(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setLayoutParams(params);

        //使用按钮布局参数设置
        mIvUse.setImageResource(R.drawable.explore);
        mIvUse.setLayoutParams(params);
        mIvUse.setOnClickListener(this);

        //关闭按钮属性设置
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, PixelUtils.dp2px(getContext(), 20));
        // The close button is 20dp tall, sits 20dp below the top and 6dp in from the right edge.
        params.setMargins(0, PixelUtils.dp2px(getContext(), 20), PixelUtils.dp2px(getContext(), 6), 0);
        params.addRule(ALIGN_PARENT_RIGHT);
        mIvClose.setImageResource(R.drawable.ic_close2);
        mIvClose.setLayoutParams(params);
        mIvClose.setOnClickListener(this);

        //adapter初始化
        mViewPager.setAdapter(new SplashAdapter(this, mRes, this, false, getResources().getColor(android.R.color.white)));
        // Each page change comes back to onPageSelected to redraw the dots; the adapter set above
        // uses this view as its tap listener and puts white behind the images.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);

        //添加控件
        addView(mViewPager);
        // Children added later draw over earlier ones, so the dots and both buttons sit on top of
        // the pager.
        addView(mIndicator);
        addView(mIvUse);
        addView(mIvClose);
        //设置指示器
        initIndicator();
    }

    public void initIndicator() {
        // The row is made visible again because setRes(res, false) can hide it, then redrawn with
        // page 0 selected.
        mIndicator.setVisibility(VISIBLE);
        setIndicator(0);
    }

    private void setIndicator(int selected) {
        // The row is rebuilt from scratch on every call, so old dots are removed first.
        if (mIndicator.getChildCount() != 0) {
            mIndicator.removeAllViews();
        }
        //只有在最后一张导航的时候才显示使用按钮
        if (selected == mRes.length - 1 && isFirst) {
            // On the last page with isFirst set, the dots just removed are not added back, so the
            // start button takes the strip's place.
            mIvUse.setVisibility(View.VISIBLE);
        } else {
            mIvUse.setVisibility(GONE);
            //因为指示器是直接添加在viewGroup，所以每次移动ViewPage后都需要动态的更改指示器
            for (int i = 0; i < mRes.length; i++) {
                // Example with 5 pages and selected = 2: dots 0, 1, 3 and 4 are plain
                // mIndicatorWidth squares with side margins of mIndicatorWidth, and dot 2 is
                // wrapped in an mIndicatorSelectedWidth square that carries those margins instead.
                ImageView ivDot = new ImageView(getContext());
                //设置未选中指示器的宽高
                LinearLayout.LayoutParams outParmas = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorWidth);
                //外层容器，用来放点击的圆点的布局
                LinearLayout linearLayout = new LinearLayout(getContext());
                //设置点击后指示器的宽高
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorSelectedWidth, mIndicatorSelectedWidth);
                if (selected == i) {
                    //点击的时候设置圆点的边距值
                    params.setMargins(mIndicatorWidth, 0, mIndicatorWidth, 0);
                } else {
                    outParmas.setMargins(mIndicatorWidth, 0, mIndicatorWidth, 0);
                }
                ivDot.setLayoutParams(outParmas);
                // Every dot uses the same background, so apart from the wrapper only the enabled
                // flag marks the selected one.
                ivDot.setBackgroundResource(dotSelect);
                if (selected == i) {
                    ivDot.setEnabled(true);
                    // The wrapper behind the selected dot draws dotUnSelect, so that drawable
                    // frames the selected dot.
                    linearLayout.setBackgroundResource(dotUnSelect);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setLayoutParams(params);
                    linearLayout.addView(ivDot);
                    mIndicator.addView(linearLayout);
                } else {
                    ivDot.setEnabled(false);
                    mIndicator.addView(ivDot);
                }
            }
        }
    }


    public void setRes(int[] res, int indicatorSleelct, int indicatorUnSelect) {
        // Replaces the pages and both dot drawables, installs a new adapter with a black
        // background, lifts the dot row to 70dp above the bottom and redraws it.
        mRes = res;
        //因为这个指示器没背景色，因为直接继承viewGroup的，所以设置圆点的背景色
        dotUnSelect = indicatorUnSelect;
        dotSelect = indicatorSleelct;
        mViewPager.setAdapter(null);
        mViewPager.setAdapter(new SplashAdapter(this, mRes, this, false, getResources().getColor(android.R.color.black)));
        LayoutParams layoutParams = (LayoutParams) mIndicator.getLayoutParams();
        // mIvUse holds this same params object, so the start button's bottom margin changes with
        // it.
        layoutParams.bottomMargin = PixelUtils.dp2px(getContext(), 70);
        mIndicator.setLayoutParams(layoutParams);
        //重新设置指示器
        initIndicator();
    }


    public void setRes(int[] res) {
        // Same as the overload above, but keeps the current dot drawables.
        mRes = res;
        mViewPager.setAdapter(null);
        mViewPager.setAdapter(new SplashAdapter(this, mRes, this, false, getResources().getColor(android.R.color.black)));
        //闪屏页情况打底部指示器
        LayoutParams layoutParams = (LayoutParams) mIndicator.getLayoutParams();
        layoutParams.bottomMargin = PixelUtils.dp2px(getContext(), 70);
        mIndicator.setLayoutParams(layoutParams);
        //重新设置指示器
        initIndicator();
    }


    public void setRes(int[] res, boolean showIndicator) {
        mRes = res;
        mViewPager.setAdapter(new SplashAdapter(this, mRes, this, false, getResources().getColor(android.R.color.black)));
        // With showIndicator false, the dots and start button are hidden and only the close button
        // stays; with true, the close button is hidden and the dot row is lifted and redrawn.
        if (!showIndicator) {
            mIndicator.setVisibility(GONE);
            mIvUse.setVisibility(GONE);
            mIvClose.setVisibility(VISIBLE);
        } else {
            mIvClose.setVisibility(GONE);
            LayoutParams layoutParams = (LayoutParams) mIndicator.getLayoutParams();
            layoutParams.bottomMargin = PixelUtils.dp2px(getContext(), 70);
            mIndicator.setLayoutParams(layoutParams);
            initIndicator();
        }
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        // Read on every page tap and each time the dots are drawn, so a change applies from the
        // next tap or page change.
        isFirst = first;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mViewPager.setCurrentItem(position);
        //当页面滑动的时候指示器也要跟着变化
        setIndicator(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        //点击关闭按钮的时候也要设置firstisfalse
        setFirst(false);
        if (listener != null) {
            listener.onLastSplash();
        }
    }

    @Override
    public void onSelected(int position) {
        // This uses the pager's current item, not the tapped position; with 5 pages, a tap on
        // pages 0 to 3 moves one page forward, and a tap on page 4 calls onLastSplash.
        if (mViewPager.getCurrentItem() < mRes.length - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else {
            if (listener != null) {
                listener.onLastSplash();
            }
        }
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps only a weak reference to the owning view, which is used to read isFirst when a page is
     * tapped.
     */
    private static class SplashAdapter extends PagerAdapter {
        private WeakReference<SplashView> mRef;
        private int[] res;
        private OnSelectedListener listener;
        private boolean fill;
        private int bgColor;

        public SplashAdapter(SplashView view, @NonNull int[] res, OnSelectedListener listener, boolean fill, int bgColor) {
            mRef = new WeakReference<>(view);
            this.res = res;
            this.listener = listener;
            this.fill = fill;
            this.bgColor = bgColor;
        }

        @Override
        public int getCount() {
            return res.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Every call in this class passes fill = false, so each image is drawn as content over
            // bgColor instead of being stretched as a background.
            if (fill) {
                imageView.setBackgroundResource(res[position]);
            } else {
                imageView.setImageResource(res[position]);
                imageView.setBackgroundColor(bgColor);
            }
            ((ViewPager) container).addView(imageView);
            // The position is fixed per page view because the listener captures the final
            // parameter.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while isFirst is true, so in that mode only the start and
                    // close buttons end the guide.
                    if (!mRef.get().isFirst() && listener != null) {
                        listener.onSelected(position);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page view is its own key object from instantiateItem, so an identity check is
            // enough.
            return view == o;
        }
    }

    /**
     * Called when the guide ends: from a tap on the last page, or from the start or close button.
     */
    public interface SplashListener {
        void onLastSplash();
    }

    public SplashListener getListener() {
        return listener;
    }
}
