/*
 * A guide overlay inflated from search_result_guard_new that reports a tap anywhere on its root
 * layout, but only after a delay. showGuard makes it visible and sets canDimiss 4 s later; until
 * then taps are taken but do nothing. It does not hide itself on a tap, it only calls onGotIt.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;

public class SearchGuardViewNew extends RelativeLayout {
    private LinearLayout mTitle;
    private SearchGuardView.onSearchGuardListener listener;

    /**
     * Never set back to false, so after the first delay a later showGuard can be dismissed at
     * once.
     */
    private boolean canDimiss = false;

    public void setListener(SearchGuardView.onSearchGuardListener listener) {
        this.listener = listener;
    }


    public SearchGuardViewNew(Context context) {
        super(context);
        init();
    }

    public SearchGuardViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchGuardViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.search_result_guard_new,this);
        mTitle = (LinearLayout) findViewById(R.id.title);
        findViewById(R.id.rl_parent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Taps before the delay, or with no listener, are still consumed here and do not
               // pass through.
               if(canDimiss && listener != null){
                   listener.onGotIt();
               }
            }
        });
    }

    public void showGuard(){
        setVisibility(VISIBLE);
        // The 4000 ms count starts at the showGuard call, not at the first tap.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                canDimiss = true;
            }
        },4000);
    }

    public LinearLayout getTitle(){
        return mTitle;
    }

}
