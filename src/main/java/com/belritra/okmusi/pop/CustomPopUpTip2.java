/*
 * A tip variant with its own layout whose show3 opens the bubble as a drop-down from the parent
 * view, not at an absolute screen position.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.BubbleRelativeLayout;
import com.belritra.okmusi.utils.UIUtil;

public class CustomPopUpTip2 extends CustomPopUpTip{

    public CustomPopUpTip2(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_pop_tip2;
    }

    @Override
    public void show3(boolean center, float distance) {
        // Both coordinates are then replaced by the dp75 and dp40 dimensions, so the drop-down is
        // offset by those amounts from the anchor. The leg is set to TOP_RIGHT.
        int[] location = UIUtil.calculatePopWindowPos6(getParentView(),getContentView(),false);
        location[0]= (int) mContext.getResources().getDimension(R.dimen.dp75);
        location[1]= (int) mContext.getResources().getDimension(R.dimen.dp40);
        showAsDropDown(getParentView(),location[0],location[1]);

        setTextLayoutParams();
        setBubbleLayoutParams();

        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT, location[0]);
    }
}
