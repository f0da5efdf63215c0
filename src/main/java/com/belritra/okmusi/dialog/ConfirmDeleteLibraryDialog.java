/*
 * Library delete confirmation that adds a close button. Each time it is shown, it sets the
 * remember checkbox from the DELETE_LOCAL_FILE preference.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.utils.DrawableHelper;

public class ConfirmDeleteLibraryDialog extends ConfirmLiveEndDialog implements View.OnClickListener{
    private ImageView mIvClose;

    public ConfirmDeleteLibraryDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_view(View view) {
        super.init_view(view);
        // The close view is looked up after the parent's init_view has run on the same view.
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The parent's show runs first, so the remember state and icon set below are the ones left
        // in place.
        super.show();
        String key = SharedPreferencesUtils.getKey(context, "DELETE_LOCAL_FILE");
        // The stored key is dereferenced directly, so getKey must return non-null for this check
        // to work. The remember flag starts from it too, not from the parent's LIVE_END.
        remember = key.equals("DELETE_LOCAL_FILE");
        if(!remember){
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unselect,0,0,0);
        }else {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected,0,0,0);
        }
        // The close icon is tinted with color_585858 on every show.
        DrawableHelper.withContext(context).withColor(context.getResources().getColor(R.color.color_585858)).withDrawable(R.drawable.ic_close_black).tint().applyTo(mIvClose);
    }

    @Override
    public void onClick(View v) {
        // The parent's onClick runs first for every tap; this override adds only the close action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_confirm_delete_dialog;
    }
}
