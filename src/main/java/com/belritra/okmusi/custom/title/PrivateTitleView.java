/*
 * A title bar for private files built on CustomTitleSkinView that adds search, check and a
 * rotating platter showing the current track's cover. After the base class handles a click, taps
 * are reported through the inherited titleListener as codes 1 to 3. The platter card has three
 * looks. loadPlatImg gives a 24dp card with elevation and rounded corners and the player's current
 * cover. initPlayer shows the card with the saved "CURRENT_PLAY" cover at 23dp when nothing is
 * playing. clearPlay gives a flat 23dp card with no cover. refreshPlayState and its _start and
 * _stop variants reload the cover from MusicPlayerList's player and then start or pause the
 * platter animation.
 */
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

public class PrivateTitleView extends CustomTitleSkinView {
    private PlatterSkinView platterView;
    private Context mContext;
    private CustomTextSkinView mTvSeach;
    private CustomTextSkinView mTvCheck;
    private LinearLayout ll_plat;
    private CardView cardView;

    /**
     * Codes sent through titleListener.onTitleRight for the search, check and platter taps.
     */
    public static final int TO_PRIVATE_FILE_SEARCH = 1;
    public static final int TO_PRIVATE_FILE_CHECK = 2;
    public static final int TO_PRIVATE_FILE_MUSIC = 3;

    public PrivateTitleView(Context context) {
        this(context, null);
    }

    public PrivateTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mTvSeach = (CustomTextSkinView) findViewById(R.id.tv_search);
        mTvCheck = (CustomTextSkinView) findViewById(R.id.tv_check);
        ll_plat = (LinearLayout) findViewById(R.id.ll_plat);
        platterView = (PlatterSkinView) findViewById(R.id.iv_plat);
        cardView = (CardView) findViewById(R.id.card_view);

        mTvSeach.setOnClickListener(this);
        mTvCheck.setOnClickListener(this);
        ll_plat.setOnClickListener(this);

        // The platter animation is initialised once here, so later startAnimation or
        // pauseAnimation calls act on a prepared animation.
        platterView.initAnimation();
    }

    @Override
    public void onClick(View view) {
        // Base handling runs first; then only these three ids are mapped to codes, and any other
        // id passes through unchanged.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_search:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_PRIVATE_FILE_SEARCH);
                }
                break;
            case R.id.tv_check:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_PRIVATE_FILE_CHECK);
                }
                break;
            case R.id.ll_plat:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_PRIVATE_FILE_MUSIC);
                }
                break;
        }
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_private_title;
    }


    public void initPlayer(){
        // An absent or empty saved entry skips everything; a parse or layout failure is caught and
        // printed, leaving the views as they were.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
            try {
                Object entity = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"), MusicContent.MusicItem.class);
                // instanceof is false for a null parse result, so a null entity also skips the
                // card setup.
                if (entity instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem musicItem = (MusicContent.MusicItem) entity;
                    cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(), 11));

                    // refreshPlayState already loaded the player's current cover at 24dp and
                    // started the animation if playing. Only when nothing is playing is the card
                    // shrunk to 23dp and given the saved item's cover. For example, when paused,
                    // the card ends at 23dp with the saved cover.
                    if(!refreshPlayState()){
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                        params.width= PixelUtils.dp2px(getContext(), 23);//这里注意转为像素后再赋值给LayoutParams
                        params.height= PixelUtils.dp2px(getContext(),23);
                        cardView.setLayoutParams(params);
                        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
                        params2.width= PixelUtils.dp2px(getContext(), 23);//这里注意转为像素后再赋值给LayoutParams
                        params2.height= PixelUtils.dp2px(getContext(),23);
                        platterView.setLayoutParams(params2);
                        ImageUtils.loadResizeImage(getContext(), musicItem.getCover(), platterView, R.drawable.music_plate,
                                PixelUtils.dp2px(getContext(), 23), PixelUtils.dp2px(getContext(), 23));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the platter exists and the player is playing; otherwise it pauses the
     * animation (if the platter exists) and returns false. The cover is reloaded in both cases.
     */
    public boolean refreshPlayState(){
        if (platterView != null) {
            loadPlatImg();
            if(MusicPlayerList.getPlayer().isPlaying()){
                platterView.startAnimation();
                return true;
            }
            platterView.pauseAnimation();
        }
        return  false;
    }

    /**
     * Starts the animation whatever the player's state; false is returned only when the platter
     * view is null.
     */
    public boolean refreshPlayState_start(){
        if (platterView != null) {
            loadPlatImg();
            platterView.startAnimation();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pauses the animation whatever the player's state; false is returned only when the platter
     * view is null.
     */
    public boolean refreshPlayState_stop(){
        if (platterView != null) {
            loadPlatImg();
            platterView.pauseAnimation();
            return true;
        } else {
            return false;
        }
    }

    public void loadPlatImg(){
        MusicContent.MusicItem musicItem = MusicPlayerList.getPlayer().getCurrentMusic();
        // With no current music nothing changes, so the card keeps its previous size and styling.
        if (platterView != null && musicItem != null) {
            cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
            cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.width= PixelUtils.dp2px(getContext(), 24);//这里注意转为像素后再赋值给LayoutParams
            params.height= PixelUtils.dp2px(getContext(),24);
            cardView.setLayoutParams(params);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
            params2.width= PixelUtils.dp2px(getContext(), 24);//这里注意转为像素后再赋值给LayoutParams
            params2.height= PixelUtils.dp2px(getContext(),24);
            platterView.setLayoutParams(params2);
            ImageUtils.loadResizeImage(getContext(), musicItem.getCover(), platterView, R.drawable.music_plate,
                    PixelUtils.dp2px(getContext(), 24), PixelUtils.dp2px(getContext(), 24));
        }
    }

    /**
     * Removes the card's elevation and corner radius, destroys the platter and resets both views
     * to 23dp without loading a cover. There is no null check, so it relies on the views found in
     * the constructor.
     */
    public void clearPlay(){
        cardView.setCardElevation(0);
        cardView.setRadius(0);
        platterView.destory();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        params.width= PixelUtils.dp2px(getContext(), 23);//这里注意转为像素后再赋值给LayoutParams
        params.height= PixelUtils.dp2px(getContext(),23);
        cardView.setLayoutParams(params);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) platterView.getLayoutParams();
        params2.width= PixelUtils.dp2px(getContext(), 23);//这里注意转为像素后再赋值给LayoutParams
        params2.height= PixelUtils.dp2px(getContext(),23);
        platterView.setLayoutParams(params2);
    }


}
