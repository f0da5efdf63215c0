/*
 * Base for bottom sheet dialogs: subclasses give a layout id through initLayout and bind views in
 * initView. onCreate applies the sheet style and sets the peek height to half the display height.
 * onStart then sizes the sheet container, sets up its BottomSheetBehavior, turns off dimming and
 * can round the top corners. The setters only matter if they are called before onStart reads the
 * fields.
 */
package com.belritra.okmusi.dialog.bottom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    protected abstract @LayoutRes
    int initLayout();
    protected abstract void initView(View view);
    private BottomSheetBehavior<View> behavior;
    private boolean isDragUp = false;
    private boolean isDragEnable = true;
    private boolean isRadius = true;
    /**
     * onCreate overwrites this with half the display height, so a value set earlier is lost; set
     * it after onCreate and before onStart.
     */
    int peekHeight = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(initLayout(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //调用setStyle，设置样式
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogFragmentStyle);
        // Evaluated left to right in integer math, so a 2001 px display gives 2001*1/2 = 1000.
        peekHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()*1/2;//设置打开高度为手机高度的1/2
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The sheet container from the Material bottom sheet dialog; its height and background
            // are changed below.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet); //拿到bottomsheet根部局
            // With isDragUp the container fills its parent. Otherwise its height is clamped to
            // peekHeight, so the sheet cannot open taller than the peek.
            if(this.isDragUp) {
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                bottomSheet.getLayoutParams().height = peekHeight;
            }
            behavior = BottomSheetBehavior.from(bottomSheet); //拿默认BottomSheetBehavior
            behavior.setPeekHeight(peekHeight);  //设置默认高度
            behavior.setDraggable(isDragEnable);
            ((View)(getView().getParent())).setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setDimAmount(0);
            if(isRadius) {
                // Falls back to opaque white unless the current background is a plain
                // ColorDrawable, whose color is kept.
                int color = 0xffffffff;
                Drawable background = bottomSheet.getBackground();
                if(background instanceof ColorDrawable) {
                    color = ((ColorDrawable)background).getColor();
                }
                bottomSheet.setBackground(getBgDrawable(16, color));
            }
        }
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public boolean isDragUp() {
        return isDragUp;
    }

    public void setDragUp(boolean dragUp) {
        isDragUp = dragUp;
    }

    public boolean isDragEnable() {
        return isDragEnable;
    }

    public void setDragEnable(boolean dragEnable) {
        isDragEnable = dragEnable;
    }

    public boolean isRadius() {
        return isRadius;
    }

    public void setRadius(boolean radius) {
        isRadius = radius;
    }

    /**
     * 获取圆角背景
     *
     * @param radiusDp 圆角尺寸，float[]代表8个圆角参数顺序：左上x,y,右上x,y,右下x,y,左下x,y
     * @param color    填充颜色
     */
    public GradientDrawable getBgDrawable(int radiusDp, int color) {
        int radius = dip2px( radiusDp);
        // Only the first four entries (top-left and top-right x,y) get the radius, so the bottom
        // corners stay square.
        float[] radiusArr = {
                (float) radius, (float)radius,
                (float)radius, (float)radius,
                0, 0, 0, 0
        };
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radiusArr);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * dp 转 px（四舍五入）
     */
    public int dip2px( float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 5 dp at density 2.75 gives 13.75 + 0.5 =
        // 14.25, so 14 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
