/*
 * Reuses CustomDownloadPopUpTip's full-screen placement and click-to-dismiss behaviour with the
 * more-tip layout. That layout must therefore still provide a CardView with id ll_download.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;

public class CustomMorePopUpTip extends CustomDownloadPopUpTip {

    public CustomMorePopUpTip(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_more_pop_tip;
    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);
    }
}
