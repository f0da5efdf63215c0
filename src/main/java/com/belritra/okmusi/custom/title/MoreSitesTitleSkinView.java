package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

public class MoreSitesTitleSkinView extends CustomTitleSkinView {
    private RelativeLayout mRlDownload;
    private RelativeLayout mRlDetail;
    private CustomTextSkinView mTvCount;
    private CustomTextSkinView mTvDetailCount;

    public MoreSitesTitleSkinView(Context context) {
        this(context, null);
    }

    public MoreSitesTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        mRlDetail = (RelativeLayout) findViewById(R.id.rl_detail);
        mTvCount = (CustomTextSkinView) findViewById(R.id.tv_unread);
        mTvDetailCount = (CustomTextSkinView) findViewById(R.id.tv_unread_detail);
        mRlDownload.setOnClickListener(this);
        mRlDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_download) {
            if (titleListener != null) {
                titleListener.onTitleRight(1);
            }
        } else if (v.getId() == R.id.rl_detail) {
            if (titleListener != null) {
                titleListener.onTitleRight(2);
            }
        }
    }

    public void hideDownload() {
        mRlDownload.setVisibility(View.GONE);
    }

    public void showDownload() {
        mRlDownload.setVisibility(View.VISIBLE);
    }

    public void hideDetail() {
        mRlDetail.setVisibility(View.GONE);
    }

    public void showUnRead(boolean isGone) {
        mTvCount.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }
    public void showUnReadDetail(boolean isGone) {
        mTvDetailCount.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_more_sites_title;
    }
}
