/*
 * An image view that animates its translationY from 0 to 8 px through CustomBounceInterpolator
 * over 400 ms. When autoAnimation is on, each finished run posts restartAnimation 2 s later, so
 * the motion repeats in a loop. cancelAnimation stops that loop by cancelling the run and removing
 * the pending restart.
 */
package com.belritra.okmusi.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.anim.CustomBounceInterpolator;

public class PresentView extends ImageView {
    private boolean autoAnimation;
    private AnimatorSet animatorSet;
    private ValueAnimator translateAnimator;
    /**
     * A single shared Runnable, so removeCallbacks in cancelAnimation can find the pending
     * restart.
     */
    private final Runnable restartAnimation = new Runnable() {
        @Override
        public void run() {
            translateAnimator.start();
        }
    };

    public PresentView(Context context) {
        super(context);
        initAnimation();
    }
    public PresentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
        initAnimation();
    }

    /**
     * Reads the first attribute of the PresentView styleable as autoAnimation, false when it is
     * absent.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PresentView, defStyle, 0);
        autoAnimation = typedArray.getBoolean(0,false);

    }

    public void initAnimation(){
        // translationY is in pixels, so the drop is 8 px whatever the screen density.
        translateAnimator = ObjectAnimator.ofFloat(this,"translationY",0,8);
        translateAnimator.setInterpolator(new CustomBounceInterpolator());
        translateAnimator.setDuration(400);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Checked at every end, so setAutoAnimation(false) stops the loop after the
                // current run without cancelling it.
                if(autoAnimation) {
                    postDelayed(restartAnimation,2000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Only constructors that read attributes can turn autoAnimation on, so a view created from
        // code alone never starts by itself.
        if(autoAnimation){
            startAnimation();
        }
    }

    public void startAnimation(){
        translateAnimator.start();
    }

    /**
     * end() jumps to the final frame and still fires onAnimationEnd, so an auto loop is scheduled
     * again. cancel() also ends with onAnimationEnd; cancelAnimation() then drops the restart
     * that this schedules, so the loop stops.
     */
    public void endAnimation(){
        translateAnimator.end();
    }

    public void cancelAnimation(){
        translateAnimator.cancel();
        removeCallbacks(restartAnimation);
    }

    /**
     * Only affects later ends; setting true does not start anything, so startAnimation must also
     * be called.
     */
    public void setAutoAnimation(boolean autoAnimation){
        this.autoAnimation = autoAnimation;
    }

}
