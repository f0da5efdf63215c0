/*
 * Title bar for batch-selection mode, with a close icon, a select-all toggle, a delete button and
 * a selected-count label. The constructor inflates the layout into this view, wires the three
 * clickable children to onClick, and tints the close icon with the theme's colorPrimary. onClick
 * turns each tap into one of the action codes below and passes it through onTitleRight to the
 * shared CustomTitleSkinView.TitleListener. The select-all state is held in allSelect and shown by
 * the check icon.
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

public class BatchSelectTitleView extends RelativeLayout implements View.OnClickListener {
    protected RelativeLayout titleBar;
    protected ImageView iv_close;
    protected CustomTitleSkinView.TitleListener titleListener;

    /**
     * Action codes sent through onTitleRight; they differ from the 0 that CustomTitleSkinView
     * sends for its operate button, so one listener can tell the two bars apart.
     */
    public static final int TO_CLOSE_BATCH_SELECT = 40;
    public static final int TO_ALL_SELECT = 50;
    private boolean allSelect;
    public static final int TO_ALL_UNSELECT = 60;
    public static final int TO_ALL_DELETE = 70;
    private CustomTextSkinView tv_check;
    private CustomTextSkinView tv_delete;
    private CustomTextSkinView tv_select_num;

    public BatchSelectTitleView(Context context) {
        this(context, null);
    }

    public BatchSelectTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTitleLayout is called here during construction; the layout it returns must contain
        // the ids looked up below, with the same view types, or the casts fail.
        inflate(context, getTitleLayout(), this);
        titleBar = (RelativeLayout) findViewById(R.id.tool_bar);
        iv_close = (ImageView) findViewById(R.id.iv_close_batch_select);
        tv_check= (CustomTextSkinView) findViewById(R.id.tv_check);
        tv_delete= (CustomTextSkinView) findViewById(R.id.tv_delete);
        tv_select_num= (CustomTextSkinView) findViewById(R.id.tv_select_num);
        iv_close.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        int primaryColor= ColorHelper.getColorHelper().getColorFromAttr(getContext(),R.attr.colorPrimary);
        DrawableHelper.withContext(getContext()).withColor(primaryColor).withDrawable(R.drawable.ic_close_black).tint().applyTo(iv_close);

    }

    public void setSelectNumText(String num){
        tv_select_num.setText(num);
    }
    public void initBatchOption(){
        // Resets the bar: zero count, grey disabled delete, unselected icon; allSelect is
        // reset to match.
        allSelect=false;
        setSelectNumText("0 item");
        setDeleteColor(getResources().getColor(R.color.color_c5c5c5),false);
        tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_all_unselect,0,0,0);
    }

    public void setDeleteColor(int color,boolean enable){
        // The blue delete icon is tinted to the given colour and scaled to 20 by 20 dp.
        Drawable drawable=DrawableHelper.withContext(getContext()).withColor(color).withDrawable(R.drawable.ic_delete_blue).tint().getResizeDrawable(PixelUtils.dp2px(getContext(),20),PixelUtils.dp2px(getContext(),20));
        tv_delete.setCompoundDrawables(drawable,null,null,null);
        // While disabled, taps on the delete text do not reach onClick, so TO_ALL_DELETE is not
        // sent.
        tv_delete.setEnabled(enable);
    }


    protected int getTitleLayout() {
        return R.layout.layout_batch_select_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close_batch_select:
                if(titleListener!=null){
                    titleListener.onTitleRight(TO_CLOSE_BATCH_SELECT);
                }
                break;
            case R.id.tv_check:
                // Toggles from the stored flag: starting from false, a first tap selects and sends
                // TO_ALL_SELECT, and a second tap unselects and sends TO_ALL_UNSELECT.
                allSelect=!allSelect;
                tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(allSelect?R.drawable.ic_all_select:R.drawable.ic_all_unselect,0,0,0);
                if(titleListener!=null){
                    titleListener.onTitleRight(allSelect?TO_ALL_SELECT:TO_ALL_UNSELECT);
                }
                break;
            case R.id.tv_delete:
                if(titleListener!=null){
                    titleListener.onTitleRight(TO_ALL_DELETE);
                }
                break;
        }
    }

    /**
     * Changes the icon only; allSelect keeps its value, so the next tap flips the stored flag
     * rather than the icon that is shown.
     */
    public void setAllSelect(boolean isAllSelect){
        tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(isAllSelect?R.drawable.ic_all_select:R.drawable.ic_all_unselect,0,0,0);
    }

    public void setTitleListener(CustomTitleSkinView.TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }
}
