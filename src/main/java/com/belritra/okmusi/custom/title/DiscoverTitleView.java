/*
 * Builds a browser-style top bar from layout_discover_title. It has home, music and refresh
 * buttons, a URL text, a download area with an unread badge, and a platter that shows the current
 * track's cover. onClick turns each tap into a DiscoverTitleListener callback. The exception is
 * the home button, which finishes the hosting Activity unless setBack(false) was called. The
 * platter's state comes from the player: initPlayer restores it from the stored CURRENT_PLAY item,
 * and refreshPlayState starts or pauses its animation and loads the live cover. When playback has
 * stopped and the play list is empty, clearPlay and dark swap the cover for a play icon chosen by
 * the night flag.
 */
package com.belritra.okmusi.custom.title;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.PlatterView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

public class DiscoverTitleView extends RelativeLayout implements View.OnClickListener {
    /**
     * Values passed to onTitleRight: TO_DOWNLOAD from the download area, and TO_MUSIC from the
     * music button or the platter.
     */
    public static final int TO_DOWNLOAD = 0;
    public static final int TO_MUSIC = 1;


    /**
     * When true, the home button finishes the hosting Activity. When false it calls onTitleLeft
     * instead.
     */
    protected boolean common_back = true;
    protected boolean common_operate = false;
    protected boolean hide_input = false;
    protected LinearLayout titleBar;
    protected RelativeLayout rlUrl;
    protected RelativeLayout rlDownload;
    protected ImageButton iv_back;
    protected ImageButton iv_music;
    protected ImageButton iv_refresh;
    protected CustomTextSkinView tv_download_num;
    protected CustomTextSkinView tv_title;
    /**
     * Null until setTitleListener is called. Each callback is null-checked, so taps before then
     * are ignored.
     */
    protected DiscoverTitleListener titleListener;
    private Activity activity;
    /**
     * Last value passed to setUrl, returned by getTitle.
     */
    private String title;


    private LinearLayout ll_plat;
    private ImageView ivWebLibrary;
    /**
     * Shows the current track's cover. Its animation is initialised in the constructor and started
     * or paused by refreshPlayState.
     */
    private PlatterView platterView;
    private CardView cardView;

    public DiscoverTitleView(Context context) {
        this(context, null);
    }

    public DiscoverTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTitleLayout runs inside the constructor, so an override cannot rely on a subclass's
        // own fields, which are not yet initialised.
        View.inflate(context, getTitleLayout(), this);

        titleBar = (LinearLayout) this.findViewById(R.id.discover_title_layout);
        rlUrl = this.findViewById(R.id.ll_url);
        rlDownload = this.findViewById(R.id.rl_download);
        iv_back = this.findViewById(R.id.discover_home_btn);
        iv_music = this.findViewById(R.id.discover_music_btn);
        iv_refresh = this.findViewById(R.id.discover_refresh_btn);
        tv_download_num = this.findViewById(R.id.tv_unread);
        tv_title = this.findViewById(R.id.discover_editText);

        ll_plat = this.findViewById(R.id.ll_plat);
        ivWebLibrary = this.findViewById(R.id.iv_web_library);
        platterView = this.findViewById(R.id.iv_plat);
        cardView = this.findViewById(R.id.card_view);

        iv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        iv_music.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        ll_plat.setOnClickListener(this);

        // The animation is initialised once here. refreshPlayState later starts or pauses it, and
        // clearPlay calls destory on the view.
        platterView.initAnimation();
        ivWebLibrary.setImageResource(R.drawable.ic_to_download_white);

    }

    protected int getTitleLayout() {
        return R.layout.layout_discover_title;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_home_btn:
                // The cast requires the view's context to be an Activity. Any other context throws
                // ClassCastException.
                if (common_back) {
                    ((Activity) getContext()).finish();
                } else {
                    if (titleListener != null) {
                        titleListener.onTitleLeft();
                    }
                }
                break;
            case R.id.discover_editText:
                if (titleListener != null) {
                    titleListener.onTitleCenter();
                }
                break;
            // The music button and the platter share the same TO_MUSIC callback.
            case R.id.discover_music_btn:
            case R.id.ll_plat:
                if (titleListener != null) {
                    titleListener.onTitleRight(DiscoverTitleView.TO_MUSIC);
                }
                break;
            case R.id.discover_refresh_btn:
                if (titleListener != null) {
                    titleListener.onRefreshUrl();
                }
                break;
            case R.id.rl_download:
                if (titleListener != null) {
                    titleListener.onTitleRight(DiscoverTitleView.TO_DOWNLOAD);
                }
                break;
        }

    }

    public LinearLayout getTitleBar() {
        return titleBar;
    }

    public void setBack(boolean common_back) {
        this.common_back = common_back;
    }

    public void setOperate(boolean common_operate) {
        this.common_operate = common_operate;
    }

    public void setHide_input(boolean hide_input) {
        this.hide_input = hide_input;
    }

    /**
     * Only the home button's image changes, whatever the other three arguments are.
     */
    public void setBackIcon(int resId, int width, int height, int padding) {
        iv_back.setImageResource(resId);
    }

    public void setBackIcon(int resId) {
        iv_back.setImageResource(resId);
    }

    public void setTitleBackground(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    public void setTitleBackground(Drawable drawable) {
        titleBar.setBackground(drawable);
    }

    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * The URL goes both into the view and into title. getTitle returns this stored copy, while
     * getContent reads whatever text the view holds now.
     */
    public void setUrl(String url) {
        tv_title.setText(url);
        this.title = url;
    }

    public void setTitleColor(String color) {
        tv_title.setTextColor(Color.parseColor(color));
    }

    public void setTitleColor(int color) {
        tv_title.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        tv_title.setTextSize(size);
    }

    public String getTitle() {
        return title;
    }

    public CustomTextSkinView getUrlEdit() {
        return tv_title;
    }


    public String getContent() {
        return tv_title.getText().toString();
    }

    public RelativeLayout getDownload() {
        return rlDownload;
    }

    public void showUnReadMsg(int unreadCount) {
        // On every call, whatever the count, the badge's existing params object is set to an 18dp
        // by 18dp square.
        RelativeLayout.LayoutParams rlp = (LayoutParams) tv_download_num.getLayoutParams();
        rlp.width = PixelUtils.dp2px(getContext(), 18);
        rlp.height = PixelUtils.dp2px(getContext(), 18);
        // Counts at or below zero hide the badge. Counts from 1 to 99 show the number at text size
        // 10, for example 42 shows "42". Anything larger, for example 150, shows "99+" at text
        // size 8.
        if (unreadCount <= 0) {
            tv_download_num.setVisibility(GONE);
        } else if (unreadCount <= 99) {
            tv_download_num.setTextSize(10);
            tv_download_num.setText(unreadCount + "");
            tv_download_num.setVisibility(VISIBLE);
        } else {
            tv_download_num.setTextSize(8);
            tv_download_num.setText("99+");
            tv_download_num.setVisibility(VISIBLE);
        }
    }

    public void loadPlatImg() {
        if (platterView != null) {
            // Does nothing when no track is current. Otherwise it gives the card 5dp elevation and
            // an 11dp corner radius, then asks ImageUtils to load the track's cover into the
            // platter at a 22dp square, with music_plate also passed.
            MusicContent.MusicItem musicCurrent = MusicPlayerList.getPlayer().getCurrentMusic();
            if (musicCurrent != null) {
                cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
                ImageUtils.loadResizeImage(getContext(), musicCurrent.getCover(), platterView,R.drawable.music_plate,PixelUtils.dp2px(getContext(), 22),PixelUtils.dp2px(getContext(), 22));
            }
        }
    }
    public void initPlatImg(boolean isNight) {
        if (platterView != null) {
            // Calls clearPlay only when the play list is null or empty. A paused but non-empty
            // list keeps the current cover.
            if (MusicPlayerList.getPlayer().getPlayList() == null || MusicPlayerList.getPlayer().getPlayList().isEmpty()) {
                clearPlay(isNight);
            }
        }
    }
    public boolean refreshPlayState(PlayerServicePlus playService, boolean isNight) {
        // Returns true only when the service and the platter both exist and the service is
        // playing; then the animation starts and the live cover loads. When not playing, the
        // animation pauses and the platter may be reset through initPlatImg. A null service
        // changes nothing and returns false.
        if (playService != null && platterView != null) {
            if (playService.isPlaying()) {
                platterView.startAnimation();
                loadPlatImg();
                return true;
            } else {
                platterView.pauseAnimation();
                initPlatImg(isNight);
            }
        }
        return false;
    }

    public void initPlayer(PlayerServicePlus playService,boolean isNight) {
        // CURRENT_PLAY holds a MusicItem as JSON. An empty value skips all the work below.
        String curStr = SharedPreferencesUtils.getKey(getContext(),"CURRENT_PLAY");
        if (!TextUtils.isEmpty(curStr)) {
            try {
                Object object = GsonUtils.jsonToObject(curStr,MusicContent.MusicItem.class);
                if(object instanceof MusicContent.MusicItem){
                    MusicContent.MusicItem musicCurrent = (MusicContent.MusicItem)object;
                    cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
                    // While playing, refreshPlayState has already loaded the live track's cover.
                    // Otherwise the cover comes from the stored item, so a paused or null service
                    // still shows the last track.
                    if (!refreshPlayState(playService,isNight)) {
                        ImageUtils.loadResizeImage(getContext(), musicCurrent.getCover(), platterView,R.drawable.music_plate,PixelUtils.dp2px(getContext(), 22),PixelUtils.dp2px(getContext(), 22));
                    }
                }

            } catch (Exception e) {
                // Any exception from parsing or loading is caught and printed, so initPlayer does
                // not throw. Steps already done, such as the card styling, stay applied.
                e.printStackTrace();
            }
        }

    }
    public void dark (boolean isNight){
        // Acts only when no CURRENT_PLAY value is stored. The card then loses its elevation and
        // rounding, and the platter shows ic_to_play_black in night mode or ic_to_play_white
        // otherwise.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(),"CURRENT_PLAY"))) {
            cardView.setCardElevation(0);
            cardView.setRadius(0);
            platterView.setImageResource(isNight ? R.drawable.ic_to_play_black : R.drawable.ic_to_play_white);
        }
    }
    public void clearPlay(boolean isNight) {
        // destory runs before dark, so any image dark sets is applied after it. When CURRENT_PLAY
        // is non-empty, dark changes nothing and only destory takes effect.
        platterView.destory();
        dark(isNight);
    }
    public PlatterView getPlatterView(){
        return platterView;
    }


    /**
     * The value is converted from dp to pixels, and the layout's existing params and margins are
     * kept.
     */
    public void setTitleHeight(float dpCount) {
        // titleBar must already have layout params, or this throws NullPointerException. The added
        // 0.5 rounds to the nearest pixel: 48 dp at density 3.0 gives 144.5, which is truncated to
        // 144 px.
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (dpCount * getResources().getDisplayMetrics().density + 0.5f);
        titleBar.setLayoutParams(layoutParams);
    }

    public void setTitleListener(DiscoverTitleListener titleListener) {
        this.titleListener = titleListener;
    }


    /**
     * onTitleLeft comes from the home button after setBack(false), and onTitleCenter from the URL
     * text. onRefreshUrl comes from the refresh button, and onTitleRight with TO_DOWNLOAD or
     * TO_MUSIC from the download area, music button or platter.
     */
    public interface DiscoverTitleListener {
        void onTitleLeft();
        void onTitleRight(int operateType);
        void onTitleCenter();
        void onRefreshUrl();
    }
}
