/*
 * Full-screen transparent popup built from the download-tip layout and closed by a tap on its
 * ll_download card. show places it relative to the parent view using UIUtil.calculatePopWindowPos.
 * Subclasses swap the layout through getLayout but keep the card binding done in configPop.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;

public class CustomDownloadPopUpTip extends BasePoppuWindow implements View.OnClickListener {

    /**
     * Protected so subclasses can reach it. Any layout returned by getLayout must contain a
     * CardView with id ll_download, because configPop binds its click unconditionally and fails if
     * the view is missing or has another type.
     */
    protected CardView ll_download;
    public CustomDownloadPopUpTip(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_download_pop_tip;
    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        ll_download = view.findViewById(R.id.ll_download);
        ll_download.setOnClickListener(this);
    }

    public void show() {
        if(isShowing()){
            return;
        }
        int []pos = UIUtil.calculatePopWindowPos(getParentView(), getContentView(), true);
        // With START|BOTTOM gravity, pos[0] is measured from the start edge and pos[1] up from the
        // bottom edge, so a larger pos[1] raises the tip.
        showAtLocation(getParentView(), Gravity.START | Gravity.BOTTOM,pos[0], pos[1]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // A tap on the card closes the tip, and the same holds for subclasses that reuse this
            // handler. Other clicks do nothing.
            case R.id.ll_download:
                dismiss();
                break;
            default:
                break;
        }
    }
}
