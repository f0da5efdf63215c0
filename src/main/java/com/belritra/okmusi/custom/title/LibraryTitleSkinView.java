package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.PlatterSkinView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

public class LibraryTitleSkinView extends CustomTitleSkinView {
    public static final int TO_SEARCH = 1;
    public static final int TO_CHECK = 2;
    public static final int TO_MENU = 3;
    public static final int TO_MUSIC = 4;
    private CustomTextSkinView mTvSeach;
    private CustomTextSkinView mTvCheck;
    private CustomTextSkinView mTvMenu;
    private Context mContext;
    private LinearLayout ll_plat;
    private PlatterSkinView platterView;
    private CardView cardView;

    public LibraryTitleSkinView(Context context) {
        this(context, null);
    }

    public LibraryTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTvSeach = findViewById(R.id.tv_search);
        mTvCheck = findViewById(R.id.tv_check);
        mTvMenu = findViewById(R.id.tv_menu);
        ll_plat = findViewById(R.id.ll_plat);
        platterView = findViewById(R.id.iv_plat);
        cardView=findViewById(R.id.card_view);
        mTvSeach.setOnClickListener(this);
        mTvCheck.setOnClickListener(this);
        mTvMenu.setOnClickListener(this);
        ll_plat.setOnClickListener(this);
        platterView.initAnimation();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_SEARCH);
                }
                break;
            case R.id.tv_check:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_CHECK);
                }
                break;
            case R.id.tv_menu:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_MENU);
                }
                break;
                case R.id.ll_plat:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_MUSIC);
                }
                break;
            default:
                break;
        }
    }
    public void initPlayer() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
            try {
                Object o = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"), MusicContent.MusicItem.class);
                if (o instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem musicItem = (MusicContent.MusicItem) o;
                    cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
                    if (!this.refreshPlayState()) {
                        ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                        pars.width = PixelUtils.dp2px(getContext(), 23);
                        pars.height = PixelUtils.dp2px(getContext(), 23);
                        cardView.setLayoutParams(pars);
                        ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
                        lparams.width = PixelUtils.dp2px(getContext(), 23);
                        lparams.height = PixelUtils.dp2px(getContext(), 23);
                        platterView.setLayoutParams(lparams);
                        ImageUtils.loadResizeImage(getContext(), musicItem.getCover(), platterView, R.drawable.music_plate, PixelUtils.dp2px(getContext(), 23), PixelUtils.dp2px(getContext(), 23));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public boolean refreshPlayState() {
        if (platterView != null) {
            loadPlatImg();
            if (MusicPlayerList.getPlayer().isPlaying())
            {
                platterView.startAnimation();
                return true;
            } else
                platterView.pauseAnimation();
        }
        return false;
    }
    public boolean refreshPlayState_start() {
        if (platterView != null) {
            loadPlatImg();
                platterView.startAnimation();
                return true;

        }
        return false;
    }
    public boolean refreshPlayState_stop() {
        if (platterView != null) {
            loadPlatImg();
            platterView.pauseAnimation();
            return true;
        }
        return false;
    }
    public void loadPlatImg() {
        MusicContent.MusicItem playerMusic = MusicPlayerList.getPlayer().getCurrentMusic();
        if (platterView != null && playerMusic != null) {
            cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
            cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
            ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            pars.width = PixelUtils.dp2px(getContext(), 24);
            pars.height = PixelUtils.dp2px(getContext(), 24);
            cardView.setLayoutParams(pars);
            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
            lparams.width = PixelUtils.dp2px(getContext(), 24);
            lparams.height = PixelUtils.dp2px(getContext(), 24);
            platterView.setLayoutParams(lparams);
            ImageUtils.loadResizeImage(getContext(), playerMusic.getCover(), platterView, R.drawable.music_plate,PixelUtils.dp2px(getContext(), 24), PixelUtils.dp2px(getContext(), 24));
        }
    }
    public void clearPlay(){
        cardView.setCardElevation(0);
        cardView.setRadius(0);
        platterView.destory();
        ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        pars.width = PixelUtils.dp2px(getContext(), 23);
        pars.height = PixelUtils.dp2px(getContext(), 23);
        cardView.setLayoutParams(pars);
        ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
        lparams.width = PixelUtils.dp2px(getContext(), 23);
        lparams.height = PixelUtils.dp2px(getContext(), 23);
        platterView.setLayoutParams(lparams);
    }
    @Override
    protected int getTitleLayout() {
        return R.layout.layout_library_title;
    }
}
