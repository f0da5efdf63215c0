/*
 * Builds the switch from real views: a GradientDrawable background serves as the track, and a 20
 * dp oval child View serves as the knob, moved only through translationX. mChecked is the single
 * state. update recolours the track and places the knob from it, and onLayout places the knob
 * again once the sizes are known.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Switch made of a track and a round white knob view that slides across it. A tap flips it and
 * tells the listener; setChecked moves it from code without telling anyone.
 */
public class SwitchLayout extends FrameLayout {
    private final View mThumb;
    private final GradientDrawable mTrack;
    private boolean mChecked;
    private OnCheckChangeListener mListener;

    public interface OnCheckChangeListener {
        void onChecked(boolean isChecked);
    }

    public SwitchLayout(Context context) {
        this(context, null);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (44 * density));
        setMinimumHeight((int) (24 * density));
        int pad = (int) (2 * density);
        // 2 dp of padding plus the 20 dp knob fill the 24 dp minimum height exactly, leaving a 2
        // dp rim around the knob.
        setPadding(pad, pad, pad, pad);
        mTrack = new GradientDrawable();
        mTrack.setCornerRadius(12 * density);
        setBackground(mTrack);
        mThumb = new View(context);
        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(0xFFFFFFFF);
        mThumb.setBackground(knob);
        int size = (int) (20 * density);
        addView(mThumb, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked runs first, so the listener receives the new value.
                setChecked(!mChecked);
                if (mListener != null) {
                    mListener.onChecked(mChecked);
                }
            }
        });
        // Sizes are still 0 here, so this sets the grey track and places the knob at the start.
        update(false);
    }

    public void setListener(OnCheckChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // Animation runs only while attached; a detached view jumps straight to the end position.
        update(isAttachedToWindow());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Applied again after every layout, because travel depends on measured widths that were 0
        // if setChecked ran before layout.
        mThumb.setTranslationX(mChecked ? travel() : 0);
    }

    private float travel() {
        // This is the width the knob can move across. A 44 px switch with 2 px padding and a 20 px
        // knob gives 44 - 4 - 20 = 20 px.
        return getWidth() - getPaddingLeft() - getPaddingRight() - mThumb.getWidth();
    }

    private void update(boolean animate) {
        mTrack.setColor(mChecked ? 0xFF0096FF : 0xFFCCCCCC);
        // Clamped at 0 because before layout the widths are 0 and travel is negative (minus the
        // padding).
        float x = mChecked ? Math.max(0, travel()) : 0;
        if (animate) {
            mThumb.animate().translationX(x).setDuration(200).start();
        } else {
            mThumb.setTranslationX(x);
        }
    }
}
