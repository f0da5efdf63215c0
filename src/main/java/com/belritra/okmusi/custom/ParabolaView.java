/*
 * An image view that throws small icons along a curved path from its own window position to
 * another view's. Each startParabola overload makes a new ImageView, reads both window positions
 * and passes them to setAnimimation. setAnimimation adds the icon to a caller-supplied overlay
 * group (createAnimLayout can make one over the window's decor view) and runs translate and scale
 * animations on it. mParaBola tracks icons in flight so removeAllParabola can hide them, and the
 * ParabolaStateListener is told of each end. A separate ValueAnimator built in initAnimation moves
 * the view itself and puts it back at the stored x and y half a second after it ends.
 */
package com.belritra.okmusi.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.brimevia.lib.utils.PixelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:抛物线控件
 */

public class ParabolaView extends ImageView{
    private boolean flag;
    /**
     * Position that the ValueAnimator's end listener puts the view back to.
     */
    private float x;
    private float y;
    private ValueAnimator valueAnimator;
    /**
     * Icons currently in flight: added when set up, removed when their animation ends, and hidden
     * by removeAllParabola.
     */
    private List<ImageView> mParaBola = new ArrayList<>();
    private ParabolaStateListener listener;



    /**
     * Only the attribute-taking constructors build the ValueAnimator; with this constructor
     * valueAnimator stays null.
     */
    public ParabolaView(Context context) {
        super(context);
    }

    public ParabolaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
        initAnimation();
    }


    public ParabolaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    private void init(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(flag){
            flag = false;
            x = this.getX();
            y = this.getY();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from drawing the image is printed and swallowed so the draw pass carries
        // on.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAnimation(){
        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(3000);
        valueAnimator.setObjectValues(new PointF(0,0));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame, the animated value is cast to PointF and applied as the view's
                // absolute x and y.
                PointF pointF = (PointF) animator.getAnimatedValue();
                setX(pointF.x);
                setY(pointF.y);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The jump back to the stored position waits 500 ms after the path finishes.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setX(x);
                        setY(y);
                    }
                },500);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 提供了三个给外部用的接口,不传递长度默认800毫秒的
     * @param activity
     * @param anim_mask_layout
     * @param view_group
     */
    public void startParabola(Activity activity, final ViewGroup anim_mask_layout, ViewGroup view_group) {
        ImageView buyImg = new ImageView(activity);
        buyImg.setScaleType(ScaleType.FIT_XY);
        buyImg.setImageResource(R.drawable.parabola);
        // getLocationInWindow fills [x, y] with the top-left corner relative to the window; both
        // points use the same window, so their difference is the distance to travel.
        int[] startLoc = new int[2];
        this.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        view_group.getLocationInWindow(endLoc);
        setAnimimation(anim_mask_layout, buyImg, startLoc, endLoc, 800);
    }

    /**
     * 传递对应抛物线的时间
     * @param activity
     * @param anim_mask_layout
     * @param view_group
     * @param time
     */
    public void startParabola(Activity activity, final ViewGroup anim_mask_layout, ViewGroup view_group, long time) {
        ImageView buyImg = new ImageView(activity);
        buyImg.setScaleType(ScaleType.FIT_XY);
        buyImg.setImageResource(R.drawable.parabola);
        int[] startLoc = new int[2];
        this.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        view_group.getLocationInWindow(endLoc);
        setAnimimation(anim_mask_layout, buyImg, startLoc, endLoc,time);
    }

    /**
     *传递Drawable 以及 时间
     * @param activity
     * @param anim_mask_layout
     * @param view_group
     * @param time
     * @param drawableId
     */
    public void startParabola2(Activity activity, final ViewGroup anim_mask_layout, ViewGroup view_group,long time,int drawableId) {
        ImageView buyImg = new ImageView(activity);
        buyImg.setScaleType(ScaleType.FIT_XY);
        // drawableId must be a drawable resource id; it replaces the parabola drawable that the
        // other two overloads use.
        buyImg.setImageResource(drawableId);
        int[] startLoc = new int[2];
        this.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        view_group.getLocationInWindow(endLoc);
        setAnimimation(anim_mask_layout, buyImg, startLoc, endLoc,time);
    }

    /**
     * 创建抛物线动画层
     * @param activity
     * @return
     */
    public ViewGroup createAnimLayout(Activity activity) {
        // The layer is added straight to the decor view, on top of content added earlier, and the
        // caller passes the returned group to startParabola as anim_mask_layout.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);

        // Integer.MAX_VALUE gives the layer a fixed id that findViewById can look up.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 添加View到动画层
     * @param view
     * @param location
     * @return
     */
    private View addViewToAnimLayout(View view, int[] location) {
        int x = location[0];
        int y = location[1];
        // The cast needs the view to already hold MarginLayoutParams, which holds because
        // setAnimimation adds it to the overlay first; a LinearLayout layer from createAnimLayout
        // supplies LinearLayout.LayoutParams.
        ViewGroup.MarginLayoutParams lp =(ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The icon is 16 dp square, placed 10 dp right of the start point, with the start y as its
        // top margin.
        lp.width= PixelUtils.dp2px(getContext(),16);
        lp.height=PixelUtils.dp2px(getContext(),16);
        lp.leftMargin = x+PixelUtils.dp2px(getContext(),10);
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }



    /**
     * Adds logo to anim_mask_layout at start_location and moves it by the difference between the
     * two locations over time ms. Horizontal motion is linear and vertical motion accelerates,
     * which together trace a parabola, while the icon shrinks to 72% toward its bottom-right
     * corner (the pivot at 1, 1 relative to itself).
     */
    public void setAnimimation(ViewGroup anim_mask_layout, final ImageView logo, int[] start_location, int[] end_location, long time){
        anim_mask_layout.addView(logo);
        final View view = addViewToAnimLayout(logo, start_location);

        // Example: start (100, 300) and end (400, 900) give endX 300 and endY 600, offsets from
        // the icon's laid-out spot; since that spot is 10 dp right of the start, the icon lands 10
        // dp right of end_location's x.
        int endX = 0 + end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];
        //通过Translate 】平移动画来使得图片完成横向运动
        TranslateAnimation tr_X = new TranslateAnimation(0,endX,0,0);
        tr_X.setInterpolator(new LinearInterpolator());
        tr_X.setRepeatCount(0);
        tr_X.setFillAfter(true);

        //通过Translate 】平移动画来使得图片完成纵向运动
        TranslateAnimation tr_Y = new TranslateAnimation(0,0,0,endY);
        tr_Y.setInterpolator(new AccelerateInterpolator());
        tr_Y.setRepeatCount(0);
        tr_X.setFillAfter(true);

        ScaleAnimation sc = new ScaleAnimation(1, 0.72f, 1, 0.72f ,Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,1);
        sc.setDuration(time);
        sc.setRepeatCount(0);
        sc.setFillAfter(true);

        //将上面创建的缩放、Translate_x、Translate_y对象都添加到AnimationSet对象当中
        AnimationSet set = new AnimationSet(false);
        // The set does not hold its end transform; onAnimationEnd hides the icon in any case.
        set.setFillAfter(false);
        set.addAnimation(sc);
        set.addAnimation(tr_Y);
        set.addAnimation(tr_X);
        // The set's duration applies to every child, so the two translations also run for time ms.
        set.setDuration(time);

        //真正实现动画效果
        view.startAnimation(set);
        //添加动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                logo.setVisibility(View.VISIBLE);
                if (!mParaBola.contains(logo)) {
                    mParaBola.add(logo);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                logo.setVisibility(View.GONE);
                // remove(Object) drops the first matching entry, so the icon leaves the list once
                // its flight ends.
                if (mParaBola.contains(logo)) {
                    mParaBola.remove(logo);
                }
                if(listener != null) {
                    listener.onParabolaEnd();
                }

            }
        });
        // The icon is tracked at once, before its animation starts on a later frame, so
        // removeAllParabola can hide it even then; the contains check in onAnimationStart then
        // skips a second add.
        mParaBola.add(logo);
    }

    public void removeAllParabola() {
        // Only hides the icons; they stay in the overlay and in the list, and their animations are
        // not cancelled.
        for (int i=0;i<mParaBola.size();i++) {
            ImageView para = mParaBola.get(i);
            if (para != null) {
                para.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(ParabolaStateListener listener){
        this.listener = listener;
    }


    /**
     * Called once for each icon whose flight ends.
     */
    public interface ParabolaStateListener{
        void onParabolaEnd();
    }

}
