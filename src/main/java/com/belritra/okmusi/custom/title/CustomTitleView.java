/*
 * Inflates a portrait or landscape title layout into this RelativeLayout, choosing it from the
 * orientation at construction, and routes taps to onClick. A tap on the back area can first hide
 * the soft keyboard. It then finishes the hosting Activity, or calls TitleListener.onTitleLeft
 * when setBack(false) was used. A tap on the operate text calls onTitleRight(0) unless
 * setOperate(true) was used. The other setters change the text, colours, sizes, icons and
 * background of the bar's parts.
 */
package com.belritra.okmusi.custom.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.utils.KeyBoardHelper;

public class CustomTitleView extends RelativeLayout implements
        View.OnClickListener {

    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int param);
    }

    /**
     * Selects the back tap's outcome: finishing the Activity when true, notifying titleListener
     * when false. It never does both.
     */
    protected boolean common_back = true;
    /**
     * When true, the operate text ignores taps and the listener is not told.
     */
    protected boolean common_operate = false;
    /**
     * When true, the keyboard is hidden before the back tap's main action.
     */
    protected boolean hide_input = false;
    protected RelativeLayout titleBar;
    protected LinearLayout ll_back;
    protected CustomTextSkinView tv_back;
    protected ImageView iv_back;
    protected CustomTextSkinView tv_title;
    protected CustomTextSkinView tv_operate;
    /**
     * Stays null until setTitleListener is called. Each use is guarded, so earlier taps do
     * nothing.
     */
    protected TitleListener titleListener;
    private Activity activity;
    /**
     * Copy of the last setTitle argument, returned by getTitle; null before any setTitle call.
     */
    private String title;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout id comes from an overridable method called during construction, so overrides
        // must not rely on subclass fields, which are not yet initialised.
        View.inflate(context, getTitleLayout(), this);

        titleBar = (RelativeLayout) this.findViewById(R.id.tool_bar);
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        tv_back = this.findViewById(R.id.tv_back);
        iv_back = this.findViewById(R.id.iv_back);
        tv_title = this.findViewById(R.id.tv_title);
        tv_operate = this.findViewById(R.id.tv_operate);

        // onClick has cases only for ll_back and tv_operate, so taps on tv_back and tv_title reach
        // it but match no case.
        tv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }


    protected int getTitleLayout() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.layout_title_landscape;
        } else {
            return R.layout.layout_title;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                if (hide_input){
                    // Here and in the finish call, getContext() must be an Activity, or the cast
                    // throws ClassCastException.
                    KeyBoardHelper.hideSoftInput((Activity) getContext());
                }
                if (common_back) {
                    ((Activity) getContext()).finish();
                } else {
                    if (titleListener != null) {
                        titleListener.onTitleLeft();
                    }
                }
                break;
            case R.id.tv_operate:
                // The argument handed to onTitleRight is always 0 from this view.
                if (!common_operate) {
                    if (titleListener != null) {
                        titleListener.onTitleRight(0);
                    }
                }
                break;
        }
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public CustomTextSkinView getTitleOperate() {
        return tv_operate;
    }

    public void setBack(boolean common_back) {
        this.common_back = common_back;
    }

    public void setOperate(boolean common_operate) {
        this.common_operate = common_operate;
    }

    public void setHide_input(boolean hide_input) {
        this.hide_input = hide_input;
    }

    public void setBackIcon(int resId, int width, int height, int padding) {
        iv_back.setImageResource(resId);
        // Only when all four arguments are zero is the back area disabled, and the icon's
        // visibility is left as it was. Any nonzero argument, for example (0, 0, 0, 8), re-enables
        // the area and makes the icon VISIBLE through hideBack(false).
        if (resId == 0 && width == 0 && height == 0 && padding == 0) {
            ll_back.setEnabled(false);
        } else {
            hideBack(false);
            ll_back.setEnabled(true);
        }
    }

    /**
     * Changes only the image; the enabled state and visibility stay as they were.
     */
    public void setBackIcon(int resId) {
        iv_back.setImageResource(resId);
    }


    public void setOperateIcon(int drawableStart, int drawableTop,
                               int drawableEnd, int drawableBottom) {
        tv_operate.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
    }

    public void setOperateBackground(int resId) {
        tv_operate.setBackgroundResource(resId);
    }

    public void setBackTitle(String title) {
        tv_back.setText(title);
    }

    public void setBackTitleSize(float size) {
        tv_back.setTextSize(size);
    }

    public void setTitleBackground(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    public void setTitleBackground(Drawable drawable) {
        titleBar.setBackground(drawable);
    }

    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
        this.title = title;
    }


    public void setOperateTitle(String title) {
        tv_operate.setText(title);
    }

    public void setTitleColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot read, such as a
        // missing '#' or an unknown colour name.
        tv_title.setTextColor(Color.parseColor(color));
    }

    public void setTitleColor(int color) {
        tv_title.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        tv_title.setTextSize(size);
    }

    public void setOperateTitleColor(String color) {
        tv_operate.setTextColor(Color.parseColor(color));
    }

    public void setOperatePadding(int left, int top, int right, int buttom) {
        tv_operate.setPadding(left, top, right, buttom);
    }

    public void setOperatePadding(int all) {
        tv_operate.setPadding(all, all, all, all);
    }

    public void setOperateTitleSize(float size) {
        tv_operate.setTextSize(size);
    }

    public void setOperateTitleColor(int color) {
        tv_operate.setTextColor(color);
    }

    public void setBackTitleColor(int color) {
        tv_back.setTextColor(color);
    }

    public void hideBack(boolean isHide) {
        iv_back.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    public String getTitle() {
        return title;
    }

    public void setTitleHeight(float dpCount) {
        // The float is truncated and applied as pixels: 56.9 becomes a height of 56 px. New params
        // replace the old ones, with the width forced to MATCH_PARENT.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dpCount);
        titleBar.setLayoutParams(layoutParams);
    }

    public void setTitleBarTransparent(boolean isTransparent) {
        // A false argument is a no-op and does not restore any earlier background.
        if (isTransparent) {
            this.titleBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

}
