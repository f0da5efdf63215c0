/*
 * Adds a header row with delete-all and play-all labels on top of the shared library view. The
 * base constructor has already inflated the subclass layout, so these views can be looked up here,
 * and a tap on delete-all calls the deleteAll hook.
 */
package com.belritra.okmusi.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.okmusi.R;

public abstract class BaseLibraryDownloadedView extends BaseLibraryView {
    protected RelativeLayout mRlHead;
    protected TextView mTvDeleteAll;
    protected TextView mTvPlayAll;

    public BaseLibraryDownloadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvDeleteAll = (TextView) findViewById(R.id.tv_delete_all);
        mTvPlayAll = (TextView) findViewById(R.id.tv_play_all);
        mRlHead = findViewById(R.id.lib_music_listhead);
        // The layout named by getLayout must contain tv_delete_all, or this call fails on a null
        // reference.
        mTvDeleteAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();
            }
        });
    }
}
