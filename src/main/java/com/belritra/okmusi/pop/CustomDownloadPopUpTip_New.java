/*
 * Full-screen transparent tip like CustomDownloadPopUpTip, built from the newer layout with a
 * LinearLayout as ll_download. Tapping that view dismisses the tip. Unless it is already on
 * screen, show places it from UIUtil.calculatePopWindowPos with start/bottom gravity.
 * CustomMorePopUpTip_New extends this class and inherits all of this wiring.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;

public class CustomDownloadPopUpTip_New extends BasePoppuWindow implements View.OnClickListener {

    /**
     * Subclass layouts must contain a LinearLayout with id ll_download, because configPop looks it
     * up and binds its click with no null check.
     */
    protected LinearLayout ll_download;
    public CustomDownloadPopUpTip_New(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_download_pop_tip_new;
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
        // pos[0] becomes the x offset from the start edge and pos[1] the y offset counted up from
        // the bottom edge, because the gravity is START|BOTTOM.
        showAtLocation(getParentView(), Gravity.START | Gravity.BOTTOM,pos[0], pos[1]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Any tap on ll_download closes the tip, including in CustomMorePopUpTip_New. Other
            // ids are ignored.
            case R.id.ll_download:
                dismiss();
                break;
            default:
                break;
        }
    }
}
