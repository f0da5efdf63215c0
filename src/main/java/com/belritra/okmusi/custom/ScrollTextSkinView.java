/*
 * A text view that scrolls its text as a marquee. A marquee needs a focused, single-line view with
 * MARQUEE ellipsizing; every constructor calls startMarquee to set the last two, and isFocused
 * returns true so scrolling runs without real focus.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belritra.okmusi.custom.text.CustomTextSkinView;

/**
 * Describe: 跑马灯效果TextView
 */

public class ScrollTextSkinView extends CustomTextSkinView {
    public ScrollTextSkinView(Context context) {
        super(context);
        startMarquee();
    }

    public ScrollTextSkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startMarquee();
    }

    public ScrollTextSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startMarquee();
    }

    @Override
    public boolean isFocused() {
        return true;

    }
    @Override
    public void startMarquee(){
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee with no end.
        this.setMarqueeRepeatLimit(-1);
        this.setSingleLine(true);
    }

    @Override
    public void stopMarquee(){
        // Text shorter than 20 characters is left unchanged.
        if(this.getText().toString().length() < 20){
            return;
        }
        this.setMarqueeRepeatLimit(0);
        this.setSingleLine(true);
    }
}
