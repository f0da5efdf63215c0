/*
 * Supplies LastestDialog with this app's layout and a factory that puts the version model, toast
 * text and toast flag into the fragment arguments.
 */
package com.belritra.okmusi.update;

import android.os.Bundle;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.dialog.LastestDialog;

public class CustomsLastestFragment extends LastestDialog {

    public static CustomsLastestFragment newInstance(VersionModel model, String toastMsg, boolean isShowToast) {

        Bundle args = new Bundle();
        // VersionModel has to be Serializable, since putSerializable accepts nothing else.
        args.putSerializable("model", model);
        args.putString("toast_msg", toastMsg);
        args.putBoolean("is_show_toast", isShowToast);
        CustomsLastestFragment lastestFragment = new CustomsLastestFragment();
        lastestFragment.setArguments(args);
        return lastestFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_fragment_lastest_update;
    }
}
