/*
 * Same behavior as DiscoverDownloadDialog but inflating the playlist layout, which must have the
 * ids the parent's init_dialog looks up.
 */
package com.belritra.okmusi.dialog.discover;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

public class DiscoverPlaylistDialog extends DiscoverDownloadDialog{

    protected RelativeLayout mRlParent;
    protected CustomTextSkinView mTvTip;
    protected CustomTextSkinView mTvGotIt;
    private Activity context;

    public DiscoverPlaylistDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_discover_playlist_dialog;
    }
}
