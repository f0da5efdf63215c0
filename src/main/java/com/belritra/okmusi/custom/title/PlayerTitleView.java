package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.PlatterSkinView;
import com.belritra.okmusi.custom.PresentView;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

public class PlayerTitleView extends RelativeLayout implements View.OnClickListener {
    public static final int TO_PRESENT = 5;
    protected RelativeLayout titleBar;
    private CustomTitleSkinView.TitleListener titleListener;
    private LinearLayout ll_plat;
    private PlatterSkinView platterView;
    private CardView cardView;
    private PlayerServicePlus playerService;
    private PresentView mResent;
    private LinearLayout mLlHelp;

    public PlayerTitleView(Context context) {
        this(context, null);

    }

    public PlayerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = inflate(context, R.layout.layout_player_title, this);
        titleBar = (RelativeLayout) v.findViewById(R.id.tool_bar);
        ll_plat = v.findViewById(R.id.ll_plat);
        platterView = v.findViewById(R.id.iv_plat);
        cardView=v.findViewById(R.id.card_view);
        mResent = v.findViewById(R.id.iv_present);
        mLlHelp = v.findViewById(R.id.iv_help);
        ll_plat.setOnClickListener(this);
        mResent.setOnClickListener(this);
        mLlHelp.setOnClickListener(this);
        platterView.initAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_plat) {
            if (titleListener != null) {
                titleListener.onTitleRight(4);
            }
        }
        if (v.getId() == R.id.iv_help) {
            if (titleListener != null) {
                titleListener.onTitleRight(6);
            }
        }
        if (v.getId() == R.id.iv_present) {
            if (titleListener != null) {
                titleListener.onTitleRight(TO_PRESENT);
            }
        }
    }
    public void showPresent() {
        mResent.setVisibility(View.VISIBLE);
    }

    public void hidePresent() {
        mResent.setVisibility(View.GONE);
    }
    public void showHelp(boolean isShow) {
        mLlHelp.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    public RelativeLayout getTitleBar() {
        return titleBar;
    }
    public void setTitleBg(int color) {
        setBackgroundColor(getResources().getColor(color));
    }
    public void setTitleListener(CustomTitleSkinView.TitleListener listener) {
        titleListener = listener;
    }

    public PlatterSkinView getPlatterView() {
        return platterView;
    }
    public void loadPlatImg() {
        MusicContent.MusicItem playerMusic = MusicPlayerList.getPlayer().getCurrentMusic();
        if (platterView != null && playerMusic != null) {
            ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            pars.width = PixelUtils.dp2px(getContext(), 24);
            pars.height = PixelUtils.dp2px(getContext(), 24);
            cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
            cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
            cardView.setLayoutParams(pars);

            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
            lparams.width = PixelUtils.dp2px(getContext(), 24);
            lparams.height = PixelUtils.dp2px(getContext(), 24);
            platterView.setLayoutParams(lparams);
            L.e("MarginLayoutParams","24");
            ImageUtils.loadResizeImage(getContext(), playerMusic.getCover(), platterView, R.drawable.music_plate,PixelUtils.dp2px(getContext(), 24), PixelUtils.dp2px(getContext(), 24));
        }
    }
    public boolean refreshPlayState(PlayerServicePlus playerService, boolean isNightMode) {
        if (playerService != null && platterView != null) {
            loadPlatImg();
            if (playerService.isPlaying())
            {
                platterView.startAnimation();
                return true;
            } else
                platterView.pauseAnimation();
        }
        return false;
    }
    public void initPlayer(PlayerServicePlus playerService, boolean isNightMode) {
        if (playerService == null)
            this.playerService= playerService;
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
            try {
                Object o = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"), MusicContent.MusicItem.class);
                if (o instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem musicItem = (MusicContent.MusicItem) o;
                    cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
                    ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                    pars.width = PixelUtils.dp2px(getContext(), 24);
                    pars.height = PixelUtils.dp2px(getContext(), 24);
                    cardView.setLayoutParams(pars);
                    if (!this.refreshPlayState(playerService, isNightMode)) {
                        ImageUtils.loadResizeImage(getContext(), musicItem.getCover(), platterView, R.drawable.music_plate, PixelUtils.dp2px(getContext(), 24), PixelUtils.dp2px(getContext(), 24));
                        ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
                        lparams.width = PixelUtils.dp2px(getContext(), 24);
                        lparams.height = PixelUtils.dp2px(getContext(), 24);
                        platterView.setLayoutParams(lparams);
                        L.e("MarginLayoutParams","24");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void dark(boolean isNightMode) {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
            cardView.setCardElevation(0);
            cardView.setRadius(0);
            Log.d("PlayerTitleView", "dark: " + isNightMode);
            if (isNightMode) {
                platterView.setImageResource(R.drawable.ic_to_play_black);
            } else {
                platterView.setImageResource(R.drawable.ic_to_play_white);
            }
            ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            pars.width = PixelUtils.dp2px(getContext(), 23);
            pars.height = PixelUtils.dp2px(getContext(), 23);
            cardView.setLayoutParams(pars);
            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
            lparams.width = PixelUtils.dp2px(getContext(), 23);
            lparams.height = PixelUtils.dp2px(getContext(), 23);
            platterView.setLayoutParams(lparams);
            L.e("MarginLayoutParams","23");
        }
    }
    public void darkWhit(boolean isNightMode){
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
        cardView.setCardElevation(0);
        cardView.setRadius(0);

            platterView.setImageResource(R.drawable.ic_to_play_white);

        ViewGroup.MarginLayoutParams pars = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        pars.width = PixelUtils.dp2px(getContext(), 23);
        pars.height = PixelUtils.dp2px(getContext(), 23);
        cardView.setLayoutParams(pars);
        ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
        lparams.width = PixelUtils.dp2px(getContext(), 23);
        lparams.height = PixelUtils.dp2px(getContext(), 23);
        platterView.setLayoutParams(lparams);
        L.e("MarginLayoutParams","23");
    }
    }
    public void clearPlay(boolean isNightMode){
        platterView.destory();
        dark(isNightMode);

    }

    public void hidePlatterLeft(boolean isGone) {
        ll_plat.setVisibility(isGone ? View.VISIBLE : View.INVISIBLE);
    }
    public void hideAllPlatter() {
        ll_plat.setVisibility(View.INVISIBLE);
    }
}
