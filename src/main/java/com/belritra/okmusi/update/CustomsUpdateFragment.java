/*
 * Adapts the library's UpdateDialog to this app's layout_fragment_update_dialog2. Each view
 * override ignores the id it is given and calls the parent with a fixed id from that layout, so
 * content, update and cancel views are found in the layout this class supplies. Renaming those
 * views means changing these overrides.
 */
package com.belritra.okmusi.update;

import android.os.Bundle;
import android.view.View;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.dialog.UpdateDialog;

public class CustomsUpdateFragment extends UpdateDialog {

    public static CustomsUpdateFragment newInstance(VersionModel model, String toastMsg) {

        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putString("toast_msg", toastMsg);
        CustomsUpdateFragment updateFragment = new CustomsUpdateFragment();
        updateFragment.setArguments(args);
        return updateFragment;
    }

    @Override
    protected void setContent(View view, int idResContent) {

        super.setContent(view, R.id.content);
    }

    @Override
    protected void bindUpdateListener(View view, int idResUpdate) {
        super.bindUpdateListener(view, R.id.update);
    }

    @Override
    protected void bindCancelListener(View view, int idresCancel) {
        super.bindCancelListener(view, R.id.cancel);
    }

    /**
     * Gets the same cancel button id that bindCancelListener uses.
     */
    @Override
    protected void initIfMustUpdate(View view, int idResCancel) {
        super.initIfMustUpdate(view, R.id.cancel);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_fragment_update_dialog2;
    }
}
