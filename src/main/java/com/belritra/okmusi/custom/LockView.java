/*
 * Implements a swipe-right-to-unlock panel: dragging moves the content right, and on release it
 * either slides a further screen width right or bounces back to rest. Both moves run on a Scroller
 * with a bounce interpolator, stepped frame by frame in computeScroll. When the slide after a
 * successful swipe finishes, mCloseFlag makes computeScroll send MSG_UNLOCK_SUCESS to the handler
 * given by setHandler and hide the view, so setHandler must be called before an unlock can
 * complete. Setup also creates a SoundPool and loads the unlock sound.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.belritra.okmusi.R;

/**
 * 设置解锁控件，简单为横向滑动解锁
 */
public class LockView extends LinearLayout {
    /**
     * Message code sent to mainHandler when an unlock finishes; the receiving handler matches on
     * this value.
     */
    public static  final int MSG_UNLOCK_SUCESS = 292;
    private Scroller mScroller;
    private int mScreenWidth = 0 ;
    private int mLastDownX = 0 ;
    private int mCurryX;
    private int mDelX;
    /**
     * Set when a release passes the half-screen threshold and cleared once the closing scroll
     * ends, so the unlock message goes out once per successful swipe.
     */
    private boolean mCloseFlag = false;
    private Handler mainHandler = null ;
    private String TAG = "LockView";
    private Context mContext;
    private int musicId;
    private SoundPool soundPool;

    public LockView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public LockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        initView();
    }

    public void initView() {
        BounceInterpolator pl = new BounceInterpolator();
        mScroller = new Scroller(mContext,pl);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm  = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Screen width in pixels, used both for the unlock threshold (half of it) and as the
        // slide-off distance.
        mScreenWidth = dm.widthPixels;
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        // musicId is the handle that SoundPool.load returns for the unlock sound.
        musicId = soundPool.load(mContext,R.raw.unlock,1);
    }

    public void startBounceAnim(int startx , int dx , int duration){
        // Scrolls horizontally only; invalidate leads to a draw, and the draw calls computeScroll,
        // which steps the scroller.
        mScroller.startScroll(startx,0,dx,0,duration);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mLastDownX = (int) event.getX();
                // Returning true claims the gesture, so the following MOVE and UP events come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                mCurryX = (int) event.getX() ;
                mDelX = mCurryX-mLastDownX;
                // Only rightward drags move the content; a negative scrollX shifts the children
                // right, e.g. a 120 px drag gives scrollTo(-120, 0).
                if (mDelX > 0) {
                    scrollTo(-mDelX,0);
                }
                break;
            case MotionEvent.ACTION_UP:
                mCurryX = (int)event.getX();
                mDelX = mCurryX - mLastDownX ;
                if(mDelX >0) {
                    // Threshold: on a 1080 px wide screen the drag must exceed 540 px. The scroll
                    // then goes from the current scrollX by -1080 over 1000 ms, e.g. from -600 to
                    // -1680, carrying the content off the right edge.
                    if (Math.abs(mDelX) > mScreenWidth / 2) {
                        startBounceAnim(getScrollX(),-mScreenWidth,1000);
                        mCloseFlag = true ;
                    } else {
                        // A short drag returns scrollX to 0: dx is -getScrollX(), so a scrollX of
                        // -200 moves by +200 over 1200 ms.
                        startBounceAnim(getScrollX(),-getScrollX(),1200);
                    }
                }
                else startBounceAnim(getScrollX(),-getScrollX(),1200);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if(mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
            postInvalidate();//如果当时的动画没有结束，则调用invalidate动画已结束，调用invalidate还要重新绘制界面才会改变
        } else {
            // Reached once the scroller has finished; if mCloseFlag is set, the scroll that just
            // ended was the slide-off.
            if(mCloseFlag){

                // Cleared before sending, so later draw passes do not send the message again.
                mCloseFlag = false;
                mainHandler.obtainMessage(MSG_UNLOCK_SUCESS).sendToTarget();
                setVisibility(GONE);

            }
        }
    }

    public void setHandler(Handler handler){
        mainHandler = handler ;
    }

}
