/*
 * Extends the newer download tip with the more-tip layout and adds a login text view. Tapping it
 * passes a fixed sign-in URL to IntentHelper.toSiteDiscover and then closes the tip. The inherited
 * configPop still binds ll_download, so the layout needs both that LinearLayout and tv_br_login.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.router.IntentHelper;

public class CustomMorePopUpTip_New extends CustomDownloadPopUpTip_New {

    private CustomTextSkinView tvBrLogin;

    public CustomMorePopUpTip_New(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_more_pop_tip_new;
    }

    @Override
    protected void configPop(View view) {
        // super runs first, so the window setup and the ll_download handler exist before the extra
        // view is bound.
        super.configPop(view);
        tvBrLogin = view.findViewById(R.id.tv_br_login);
        tvBrLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.toSiteDiscover(getContext(),"https://accounts.google.com/ServiceLogin?service=youtube");
                // Dismisses right after handing off the navigation, so the tip doesn't stay over
                // the next screen.
                dismiss();
            }
        });
    }

}
