/*
 * Screen title bar with a back area, a title and an operate button on the right, styled through
 * setters that forward to the child views. The constructor inflates a portrait or landscape layout
 * and routes clicks to onClick. A back tap either finishes the hosting Activity or calls the
 * TitleListener, optionally hiding the keyboard first. An operate tap reaches the listener as
 * action 0 unless common_operate is set. The flags common_back, common_operate and hide_input are
 * read on each click, so they can be changed at any time.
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

public class CustomTitleSkinView extends RelativeLayout implements View.OnClickListener {
    /**
     * onTitleLeft reports a back tap when common_back is false; onTitleRight carries an int action
     * code, which is 0 from this bar and 40 to 70 from BatchSelectTitleView.
     */
    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int action);
    }

    protected TitleListener titleListener;
    protected RelativeLayout titleBar;
    protected LinearLayout ll_back;
    protected CustomTextSkinView tv_back;
    protected CustomTextSkinView tv_title;
    protected CustomTextSkinView tv_operate;
    protected ImageView iv_back;
    private Activity activity;
    /**
     * Defaults: back finishes the Activity, operate taps go to the listener, and the keyboard is
     * left alone.
     */
    protected boolean common_back = true;
    protected boolean common_operate = false;
    protected boolean hide_input = false;
    private String title;

    public CustomTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getTitleLayout(), this);
        titleBar = (RelativeLayout) findViewById(R.id.tool_bar);
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        tv_back = (CustomTextSkinView) findViewById(R.id.tv_back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (CustomTextSkinView) findViewById(R.id.tv_title);
        tv_operate = (CustomTextSkinView) findViewById(R.id.tv_operate);
        // tv_back and tv_title get this listener, but onClick has no case for their ids, so their
        // taps trigger no action here.
        tv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        ll_back.setOnClickListener(this);

    }

    public CustomTitleSkinView(Context context) {
        this(context, null);
    }

    protected int getTitleLayout() {
        // Orientation is read once, when the view is built; after a rotation the inflated layout
        // stays until the view is recreated.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.layout_title_landscape;
        }
        return R.layout.layout_title;
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                if (hide_input) {
                    // getContext() must be an Activity here and in the finish call below, or the
                    // cast throws.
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
                // With common_operate true, the tap does nothing here.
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

    public void setBack(boolean bool) {
        this.common_back = bool;
    }

    public void setOperate(boolean bool) {
        this.common_operate = bool;
    }
    public void setHide_input(boolean hide_input) {
        this.hide_input = hide_input;
    }
    public void setBackIcon(int drawable,int paddingLeft,int paddingTop,int paddingRight) {
        iv_back.setImageResource(drawable);
        // All four arguments being zero means no back icon: the back area is disabled and the icon
        // is made INVISIBLE, which keeps its space. Any non-zero argument shows the icon and
        // enables the area.
        if(drawable==0&&paddingLeft==0&&paddingTop==0&&paddingRight==0){
            ll_back.setEnabled(false);
            iv_back.setVisibility(INVISIBLE);
        }else{
            hideBack(false);
            ll_back.setEnabled(true);
            iv_back.setVisibility(VISIBLE);
        }
    }
    public void setBackIcon(int drawable) {
        iv_back.setImageResource(drawable);
    }

    public void setOperateIcon(int left,int top,int right,int bottom){
        tv_operate.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setOperateBackground(int background){
        tv_operate.setBackgroundResource(background);
    }

    public void setBackTitle(String backTitle) {
        tv_back.setText(backTitle);
    }

    public void setBackTitleSize(float size){
        tv_back.setTextSize(size);
    }
    public void setTitleBackground(int drawable) {
        titleBar.setBackgroundResource(drawable);
    }

    public void setTitleBackground(Drawable drawable) {
        titleBar.setBackground(drawable);
    }

    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }
    public void setTitle(String title) {
        tv_title.setText(title);
        // Stored so that getTitle returns the last value passed here; it is null before the first
        // call.
        this.title=title;

    }

    public void setOperateTitle(String operate) {
        tv_operate.setText(operate);
    }

    public void setTitleColor(String color) {
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown string.
        tv_title.setTextColor(Color.parseColor(color));
    }

    public void setTitleColor(int color) {
        tv_title.setTextColor(color);
    }

    public void setTitleTextSize(float size){
        // setTextSize(float) treats the size as sp.
        tv_title.setTextSize(size);
    }

    public void setOperateTitleColor(String operateTitleColor) {
        tv_operate.setTextColor(Color.parseColor(operateTitleColor));
    }

    public void setOperatePadding(int left,int top,int right,int bottom){
        tv_operate.setPadding(left, top, right, bottom);
    }

    public void setOperatePadding(int padding){
        tv_operate.setPadding(padding, padding, padding, padding);
    }

    public void setOperateTitleSize(float size){
        tv_operate.setTextSize(size);
    }

    public void setOperateTitleColor(int color) {
        tv_operate.setTextColor(color);
    }

    public void setBackTitleColor(int color) {
        tv_back.setTextColor(color);
    }

    public void hideBack(boolean hide) {
        // GONE, unlike the INVISIBLE used by setBackIcon, also removes the icon's space from the
        // layout.
        iv_back.setVisibility(hide ? View.GONE : View.VISIBLE);
    }


    public String getTitle() {
        return title;
    }

    public void setTitleHeight(float height){
        // Replaces the bar's layout params with plain ViewGroup ones, so margins or rules from the
        // layout are dropped; the height is truncated to pixels, for example 48.7 becomes 48.
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        titleBar.setLayoutParams(layoutParams);
    }
    public void setTitleBarTransparent(boolean b) {
        // Passing false leaves the current background as it is and does not restore an earlier
        // one.
        if (b) {
            titleBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }
}
