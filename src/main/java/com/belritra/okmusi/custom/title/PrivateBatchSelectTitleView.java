/*
 * A title bar for batch selection that inflates the layout from getTitleLayout, tints the close
 * icon with the theme's colorPrimary, and reports taps on close, check and delete to a
 * TitleListener as integer codes through onTitleRight. The check control flips an internal
 * allSelect flag, swaps its icon and reports select-all or unselect-all. initBatchOption returns
 * the bar to an empty selection, and setDeleteColor and setSelectNumText let the host reflect the
 * current selection.
 */
package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;

public class PrivateBatchSelectTitleView extends RelativeLayout implements View.OnClickListener {
    /**
     * Receives the action codes; while it is null, taps still flip the check icon and flag but
     * nothing is reported.
     */
    protected CustomTitleSkinView.TitleListener titleListener;
    protected RelativeLayout titleBar;
    private CustomTextSkinView tv_check;
    protected ImageView iv_close;
    private CustomTextSkinView tv_delete;

    /**
     * Codes passed to onTitleRight; they differ from the 1 to 3 codes PrivateTitleView sends
     * through the same listener type.
     */
    public static final int TO_CLOSE_BATCH_SELECT =40;
    public static final int TO_ALL_SELECT =50;
    /**
     * Holds the check toggle state; each check tap flips it, and initBatchOption sets it back to
     * false.
     */
    private boolean allSelect;
    public static final int TO_ALL_UNSELECT =60;
    public static final int TO_ALL_DELETE =70;
    private CustomTextSkinView tv_select_num;

    public PrivateBatchSelectTitleView(Context context) {
        this(context, null);
    }

    public PrivateBatchSelectTitleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from the constructor, so an override of getTitleLayout runs before a subclass's
        // own field initialisers and must not depend on them; inflation must come before the
        // findViewById lookups below.
        inflate(context, getTitleLayout(), this);
        titleBar = (RelativeLayout) findViewById(R.id.tool_bar);
        iv_close = (ImageView) findViewById(R.id.iv_close_batch_select);

        tv_check = (CustomTextSkinView) findViewById(R.id.tv_check);
        tv_delete = (CustomTextSkinView) findViewById(R.id.tv_delete);
        tv_select_num = (CustomTextSkinView) findViewById(R.id.tv_select_num);

        // Only these three views get listeners; tv_select_num is display-only.
        iv_close.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        // The colour is resolved from the theme attribute of this view's context, so it follows
        // whatever theme the view was inflated with.
        int color = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary);
        DrawableHelper.withContext(this.getContext())
                .withColor(color)
                .withDrawable(R.drawable.ic_close_black)
                .tint()
                .applyTo(iv_close);

    }

    public void setSelectNumText(String str){
        tv_select_num.setText(str);
    }

    /**
     * Resets the bar to an empty selection: a zero count, a grey disabled delete button and the
     * unselected check icon. It also clears the allSelect flag, so the next tap on the check
     * reports select-all.
     */
    public void initBatchOption() {
        allSelect=false;
        setSelectNumText(0+" item");
        setDeleteColor(getResources().getColor(R.color.color_c5c5c5),false);
        tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds( R.drawable.ic_all_unselect,0, 0,0);

    }

    public void setDeleteColor(int primaryColor, boolean isSelect) {
        // The delete icon is tinted with the given colour and resized to a 20dp square before
        // being placed in the start slot.
        Drawable drawableRight = DrawableHelper.withContext(this.getContext())
                .withColor(primaryColor)
                .withDrawable(R.drawable.ic_delete_blue)
                .tint().getResizeDrawable(PixelUtils.dp2px(getContext(),20), PixelUtils.dp2px(getContext(),20));

        tv_delete.setCompoundDrawables(drawableRight,null,null,null);
        // A disabled view does not deliver clicks, so while isSelect is false a tap on delete
        // reports no TO_ALL_DELETE.
        tv_delete.setEnabled(isSelect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_check:
                // Example: after initBatchOption the flag is false, so the first tap sets it true,
                // shows ic_all_select and sends 50; the second tap sets it false and sends 60.
                allSelect=!allSelect;
                tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(allSelect? R.drawable.ic_all_select: R.drawable.ic_all_unselect,0, 0,0);
                if(titleListener!=null){
                    titleListener.onTitleRight(allSelect?TO_ALL_SELECT:TO_ALL_UNSELECT);
                }
                break;
            case R.id.tv_delete:
                if(titleListener!=null){
                    titleListener.onTitleRight(TO_ALL_DELETE);
                }
                break;
            case R.id.iv_close_batch_select:
                if(titleListener!=null){
                    titleListener.onTitleRight(TO_CLOSE_BATCH_SELECT);
                }
                break;

        }
    }

    public void setAllSelect(boolean allSelect){
        // Only the icon changes here; the allSelect field keeps its value, so the next check tap
        // toggles from the field, not from this argument.
        tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(allSelect? R.drawable.ic_all_select: R.drawable.ic_all_unselect,0, 0,0);
    }

    public void setTitleListener(CustomTitleSkinView.TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    /**
     * An override must supply a layout with ids tool_bar, iv_close_batch_select, tv_check,
     * tv_delete and tv_select_num; if iv_close, tv_check or tv_delete is missing, setting its
     * listener in the constructor throws.
     */
    protected int getTitleLayout() {
        return R.layout.layout_privatebatch_select_title;
    }

}
