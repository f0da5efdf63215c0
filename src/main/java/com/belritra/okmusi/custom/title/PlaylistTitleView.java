package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.PresentView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.utils.PixelUtils;

public class PlaylistTitleView extends CustomTitleSkinView{
    private RelativeLayout mToolBar;
    private RelativeLayout mRlDownload;
    private CustomTextSkinView mTvCount;
    private PresentView mResent;
    public PlaylistTitleView(Context context) {
        this(context, null);
    }
    public PlaylistTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToolBar = (RelativeLayout) findViewById(R.id.tool_bar);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        mTvCount = (CustomTextSkinView) findViewById(R.id.tv_unread);
        mResent = findViewById(R.id.iv_present);
        mRlDownload.setOnClickListener(this);
        mResent.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_download) {
            if (titleListener != null) {
                titleListener.onTitleRight(1);
            }
        }
        if (v.getId() == R.id.iv_present) {
            if (titleListener != null) {
                titleListener.onTitleRight(2);
            }
        }
    }
    public void hideDownload(){
        mRlDownload.setVisibility(GONE);
    }
    public void showDownload(){
        mRlDownload.setVisibility(VISIBLE);
    }
    public void showPresent() {
        mResent.setVisibility(View.VISIBLE);
    }

    public void hidePresent() {
        mResent.setVisibility(View.GONE);
    }
    public void showUnReadMsg(int unReadCount){
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) mTvCount.getLayoutParams();
        lparams.width = PixelUtils.dp2px(getContext(),18);
        lparams.height = PixelUtils.dp2px(getContext(),18);
        mTvCount.setLayoutParams(lparams);
        if(unReadCount<=0){
            mTvCount.setVisibility(GONE);
        }else{
            if(unReadCount<=99){
                mTvCount.setTextSize(10);
                mTvCount.setText(unReadCount + "");
            }else{
                mTvCount.setTextSize(8);
                mTvCount.setText("99+");
            }
            mTvCount.setVisibility(VISIBLE);
        }
    }
    public void inVisibleDownload(){
        mRlDownload.setVisibility(INVISIBLE);
        setOperateIcon(0,0,0,0);
        setTitle("");
    }
    public RelativeLayout getDownload(){
        return mRlDownload;
    }
    @Override
    protected int getTitleLayout() {
        return R.layout.layout_playlist_title;
    }
}
