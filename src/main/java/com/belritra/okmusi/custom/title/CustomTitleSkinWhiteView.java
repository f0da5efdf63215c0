/*
 * Inflates a title bar layout into this RelativeLayout and sends taps on its parts to onClick. The
 * layout is a portrait or landscape variant, chosen once at construction from the current
 * orientation. The back area can hide the soft keyboard first. It then either finishes the hosting
 * Activity or, after setBack(false), calls TitleListener.onTitleLeft. The operate text calls
 * onTitleRight(0) unless setOperate(true) was called. The back icon starts as ic_back or
 * ic_back_black depending on the stored NIGHT_MODE key, and the remaining setters restyle the
 * bar's pieces after construction.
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
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.KeyBoardHelper;

public class CustomTitleSkinWhiteView extends RelativeLayout implements
        View.OnClickListener {

    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int param);
    }
    /**
     * When true, a back tap finishes the hosting Activity and titleListener is not called. When
     * false, only the listener is called.
     */
    protected boolean common_back = true;
    /**
     * When true, taps on the operate text are swallowed and onTitleRight is never called.
     */
    protected boolean common_operate = false;
    /**
     * When true, a back tap hides the soft keyboard before the finish or listener step runs.
     */
    protected boolean hide_input = false;
    protected RelativeLayout titleBar;
    protected LinearLayout ll_back;
    protected CustomTextSkinView tv_back;
    protected ImageView iv_back;
    protected CustomTextSkinView tv_title;
    protected CustomTextSkinView tv_operate;
    /**
     * May be null. Each callback is null-checked, so taps that would notify it do nothing until
     * setTitleListener is called.
     */
    protected TitleListener titleListener;
    private Activity activity;
    /**
     * Holds the last text passed to setTitle so getTitle can return it. It is null until setTitle
     * runs.
     */
    private String title;


    public CustomTitleSkinWhiteView(Context context) {
        this(context, null);
    }

    public CustomTitleSkinWhiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTitleLayout is called from the constructor, so an override runs before a subclass's
        // field initialisers and must not depend on them.
        View.inflate(context, getTitleLayout(), this);

        titleBar = (RelativeLayout) this.findViewById(R.id.tool_bar);
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        tv_back = this.findViewById(R.id.tv_back);
        iv_back = this.findViewById(R.id.iv_back);
        tv_title = this.findViewById(R.id.tv_title);
        tv_operate = this.findViewById(R.id.tv_operate);

        // tv_back and tv_title also get this listener, but onClick matches only the ll_back and
        // tv_operate ids, so their taps fall through the switch.
        tv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        // A stored NIGHT_MODE value equal to "NIGHT_MODE" selects ic_back. Any other value selects
        // ic_back_black.
        if(SharedPreferencesUtils.getKey(context, "NIGHT_MODE").equals("NIGHT_MODE")){
            iv_back.setImageResource(R.drawable.ic_back);
        }else{
            iv_back.setImageResource(R.drawable.ic_back_black);
        }


    }

    protected int getTitleLayout() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.layout_title_landscape_white;
        } else {
            return R.layout.layout_title_white;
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
                    // This cast and the finish call below both require the view's context to be an
                    // Activity. Any other context throws ClassCastException here.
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
                // The operate tap always passes 0 as the listener argument.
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
        // Only the all-zero call, setBackIcon(0, 0, 0, 0), disables the back area and hides its
        // icon. Width, height and padding feed only this check, so setBackIcon(0, 0, 0, 1) takes
        // the else branch and shows the icon.
        if (resId == 0 && width == 0 && height == 0 && padding == 0) {
            ll_back.setEnabled(false);
            // INVISIBLE keeps the icon's space in the layout, unlike hideBack(true), which uses
            // GONE.
            iv_back.setVisibility(View.INVISIBLE);
        } else {
            hideBack(false);
            ll_back.setEnabled(true);
            iv_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the four-argument form, this only swaps the image and leaves the enabled state and
     * visibility as they are.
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
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse.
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
        // dpCount is cast to int and used directly as the height in pixels, so 48.7 gives 48 px.
        // These fresh params replace the bar's existing ones, with the width set to MATCH_PARENT.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dpCount);
        titleBar.setLayoutParams(layoutParams);
    }

    public void setTitleBarTransparent(boolean isTransparent) {
        // Passing false leaves the current background as it is rather than restoring an earlier
        // one.
        if (isTransparent) {
            this.titleBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

}
