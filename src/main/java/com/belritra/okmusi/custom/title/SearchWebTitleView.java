/*
 * Provides a search title bar that inflates its own layout into itself and routes taps on its
 * back, clear, search, download and player-disc views through a single onClick. Apart from back,
 * which by default clears the clipboard and finishes the hosting Activity, each tap is only
 * reported to the TitleListener as one of the action codes below. The text methods pass through to
 * the embedded CustomEditText, and programmatic setText calls raise its isSetText flag first. The
 * disc area reads the current track from MusicPlayerList and from the JSON stored under
 * CURRENT_PLAY. It then shows a spinning cover, a paused cover or a plain play icon, driven by
 * initPlayer and refreshPlayState and reset by clearPlay.
 */
package com.belritra.okmusi.custom.title;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.PlatterView;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

/**
 * Subclasses can swap the layout through getTitleLayout, but it must still contain every id looked
 * up in the constructor, because each result is dereferenced without a null check.
 */
public class SearchWebTitleView extends RelativeLayout implements OnClickListener {

    /**
     * Action codes that onClick passes to TitleListener.onTitleRight so the host can tell which
     * control was tapped.
     */
    public static final int TO_SEARCH = 2;
    public static final int TO_LIBRARY = 3;
    public static final int TO_MUSIC = 4;
    public static final int CLEAR_SEARTH = 5;
    public static final int TO_HELP=6;
    protected ImageView iv_back;
    protected ImageView iv_search;
    protected ImageView iv_clear;
    private PlatterView platterView;
    private ImageView ivToLibrary;
    private CardView cardView;
    private LinearLayout ll_plat;

    /**
     * When true, back clears the clipboard and finishes the Activity; when false, back calls
     * titleListener.onTitleLeft instead. It is changed through setBack.
     */
    protected boolean common_back = true;
    protected boolean common_operate = false;
    protected boolean hide_input = false;
    protected CustomTextSkinView tv_download_num;
    protected CustomTextSkinView tv_search_paste;
    protected LinearLayout titleBar;
    protected CustomTitleSkinView.TitleListener titleListener;
    protected CustomTextSkinView to_music;
    protected CustomEditText edit_search;
    private RelativeLayout rlEdit;
    private RelativeLayout rl_download;
    private String title;
    private onEditFocusListener focusListener;
    private Activity activity;

    public SearchWebTitleView(Context context) {
        this(context, null);
    }

    public SearchWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTitleLayout runs inside the superclass constructor, before a subclass's own fields
        // are initialized, so an override must return a constant and not read instance state.
        inflate(context, getTitleLayout(), this);
        titleBar = (LinearLayout) findViewById(R.id.discover_title_layout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        rlEdit = findViewById(R.id.ll_text);
        rl_download = findViewById(R.id.rl_download);
        tv_download_num = findViewById(R.id.tv_unread);
        tv_search_paste = findViewById(R.id.tv_search_paste);
        to_music = findViewById(R.id.to_music);
        edit_search = findViewById(R.id.search_editText);
        ivToLibrary = findViewById(R.id.iv_to_library);
        ll_plat=findViewById(R.id.ll_plat);
        platterView = findViewById(R.id.iv_plat);
        cardView = findViewById(R.id.card_view);
        iv_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        to_music.setOnClickListener(this);
        rlEdit.setOnClickListener(this);
        ll_plat.setOnClickListener(this);
        // Prepares the disc rotation so that refreshPlayState can later start or pause it.
        platterView.initAnimation();
        // Only writes a debug line saying whether the stored NIGHT_MODE preference equals
        // NIGHT_MODE; nothing else reads the result.
        Log.d("SearchWebTitleView", "SearchWebTitleView: "+ SharedPreferencesUtils.getKey(context,"NIGHT_MODE").equals("NIGHT_MODE"));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        edit_search.addTextChangedListener(textWatcher);
    }

    public void removeTextListener(TextWatcher textWatcher) {
        edit_search.removeTextChangedListener(textWatcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        edit_search.setOnEditorActionListener(listener);
    }

    public void setFocusListener(OnFocusChangeListener listener) {

        edit_search.setOnFocusChangeListener(listener);


    }

    public interface onEditFocusListener {
        void onFocus();
    }

    public void showClear(boolean show) {
        iv_clear.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPaste(boolean show) {
        tv_search_paste.setVisibility(GONE);
    }

    public void focus() {
        edit_search.requestFocus();
    }

    public void showSearchButton(boolean show) {
        iv_search.setVisibility(show ? VISIBLE : GONE);
        rl_download.setVisibility(show ? GONE : VISIBLE);
        ll_plat.setVisibility(show ? GONE : VISIBLE);
    }


    /**
     * The flag is raised before setText because TextWatcher callbacks fire synchronously inside
     * setText, so they already see isSetText() as true for this change.
     */
    public void setText(String text) {
        edit_search.isSetText(true);
        edit_search.setText(text);
    }

  public void setTextSelection(String url) {

      // Puts the cursor at the end only when url has the same length as the current text; a url
      // longer than the text makes setSelection throw IndexOutOfBoundsException.
      edit_search.setSelection(url.length());

    }

    // 设置文字并将光标移到末尾
    public void setText(String searchText, boolean isSelect) {
        // Same flag-then-set order as setText(String), then the cursor moves to the end, so "abc"
        // gives selection index 3.
        edit_search.isSetText(true);
        edit_search.setText(searchText);
        edit_search.setSelection(searchText.length());

    }

    public void setTextHint(String hint) {
        edit_search.setHint(hint);
    }

    public CustomEditText getEdit_search(){
        return edit_search;
    }

    public CustomTextSkinView getTvSearchPaste(){
        return tv_search_paste;
    }
    public boolean isSetText() {
        return edit_search.isSetText();
    }

    public String getText() {
        return edit_search.getText().toString();
    }

    public RelativeLayout getDownload() {
        return rl_download;
    }

    public RelativeLayout getEditParent() {
        return rlEdit;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. ll_plat and to_music share the TO_MUSIC code, and rlEdit is
        // registered as well but matches no case, so tapping it does nothing here.
        switch (v.getId()) {
            case R.id.iv_back:
                if (common_back) {

                    //清空剪贴板中的内容
                    ClipboardManager cmb = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        // 将ClipData内容放到系统剪贴板里。
                        cmb.setPrimaryClip(ClipData.newPlainText("", ""));
                    }
                    ((Activity) getContext()).finish();

                } else {
                    if (titleListener != null) {
                        titleListener.onTitleLeft();
                    }
                }
                break;
            case R.id.iv_clear:
                // The text is emptied before the listener runs, so onTitleRight(CLEAR_SEARTH) sees
                // an empty field; this path does not raise the isSetText flag.
                edit_search.setText("");
                if (titleListener != null) {
                    titleListener.onTitleRight(CLEAR_SEARTH);
                }
                break;
            case R.id.iv_search:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_SEARCH);
                }
                break;
            case R.id.ll_plat:
            case R.id.to_music:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_MUSIC);
                }
                break;
            case R.id.rl_download:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_LIBRARY);
                }
                break;
        }
    }

    public LinearLayout getTitleBar() {
        return titleBar;
    }

    public void setBack(boolean binder) {
        this.common_back = binder;
    }

    public void setOperate(boolean isShow) {
        common_operate = isShow;
    }

    public void setHide_input(boolean hide) {
        hide_input = hide;
    }

    public void setBackIcon(int id, int color_n, int color_s, int shape) {
        iv_back.setImageResource(id);
    }

    public void setBackIcon(int id) {
        iv_back.setImageResource(id);
    }

    public void setTitleBackground(int color) {
        titleBar.setBackgroundResource(color);
    }

    public void setTitleBackground(Drawable color) {
        titleBar.setBackground(color);
    }

    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * Only this setter updates title, so getTitle returns the last url passed here rather than
     * text set through setText; it also skips the isSetText flag.
     */
    public void setUrl(String url) {
        edit_search.setText(url);
        this.title = url;
    }

    public void setTitleColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
        // "#12".
        edit_search.setTextColor(Color.parseColor(color));
    }



    public void setTitleColor(int color) {
        edit_search.setTextColor(color);
    }

    public void setTitleTextSize(float textSize) {
        edit_search.setTextSize(textSize);
    }



    public String getTitle() {
        return title;
    }

    /**
     * Sizes the download badge to an 18dp square on every call. A count from 1 to 99 is shown as
     * is at text size 10, for example 7 shows "7". A count of 100 or more shows "99+" at size 8,
     * for example 150. Zero or a negative count hides the badge.
     */
    public void showUnReadMsg(int msgCount) {
        // The cast holds only while tv_unread sits directly inside a RelativeLayout in the
        // inflated layout.
        RelativeLayout.LayoutParams params = (LayoutParams) tv_download_num.getLayoutParams();
        params.width = PixelUtils.dp2px(getContext(), 18);
        params.height = PixelUtils.dp2px(getContext(), 18);
        tv_download_num.setLayoutParams(params);
        if (msgCount > 0) {
            if (msgCount <= 99) {
                tv_download_num.setTextSize(10);
                tv_download_num.setText("" + msgCount);
            } else {
                tv_download_num.setTextSize(8);
                tv_download_num.setText("99+");
            }
            tv_download_num.setVisibility(VISIBLE);
        } else {
            tv_download_num.setVisibility(GONE);
        }
    }

    public PlatterView getPlatterView() {
        return platterView;
    }

    public void loadPlatImg() {
        if (platterView != null) {
            // The disc changes only when a current track exists. It becomes a card with 5dp
            // elevation and an 11dp radius, and the cover loads at a 22dp square with music_plate
            // passed as the fallback drawable.
            MusicContent.MusicItem item= MusicPlayerList.getPlayer().getCurrentMusic();
            if (item!=null){
                cardView.setCardElevation(PixelUtils.dp2px(getContext(),5));
                cardView.setRadius(PixelUtils.dp2px(getContext(),11));
                ImageUtils.loadResizeImage(getContext(), item.getCover(),platterView,R.drawable.music_plate,PixelUtils.dp2px(getContext(),22),PixelUtils.dp2px(getContext(),22));
            }
        }
    }
    public void initPlatImg(boolean isDarkMode) {
        if (platterView != null) {
            // Resets the disc only when the play list is null or empty, so a paused but non-empty
            // queue keeps whatever image is already shown.
            if (MusicPlayerList.getPlayer().getPlayList() == null || MusicPlayerList.getPlayer().getPlayList().isEmpty()){
                clearPlay(isDarkMode);
            }
        }
    }

    public boolean refreshPlayState(PlayerServicePlus musicPlayerManager, boolean isDarkMode) {
        // Returns true only when a player is given, the disc exists and playback is active. A
        // paused player pauses the rotation and returns false, and a null player returns false
        // without touching the view.
        if (musicPlayerManager!=null){
           if (platterView != null){
               if (musicPlayerManager.isPlaying()){
                   platterView.startAnimation();
                   loadPlatImg();
                   return true;
               }else {
                   platterView.pauseAnimation();
                   initPlatImg(isDarkMode);
                   return false;
               }
           }
        }
        return false;
    }
    public void initPlayer(PlayerServicePlus player, boolean isDarkMode){

        // Restores the disc from the JSON saved under CURRENT_PLAY, applying the card styling
        // before playback state is checked.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
            try {
                MusicContent.MusicItem item = null;
                Object object = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"), MusicContent.MusicItem.class);
                // The instanceof check skips a null parse result, leaving the view as it was.
                if (object instanceof MusicContent.MusicItem) {
                    item = (MusicContent.MusicItem) object;
                    cardView.setCardElevation(PixelUtils.dp2px(getContext(),5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(),11));
                    // When not playing, refreshPlayState may call clearPlay. Its dark() step does
                    // nothing here because CURRENT_PLAY is non-empty. The saved cover is then
                    // loaded, so a paused track still shows its art.
                    if (!refreshPlayState(player,isDarkMode)) {
                        ImageUtils.loadResizeImage(getContext(), item.getCover(),platterView,R.drawable.music_plate,PixelUtils.dp2px(getContext(),22),PixelUtils.dp2px(getContext(),22));
                    }
                }
            } catch (Exception e) {
                // Any parse or loading failure is only printed, and the disc keeps its previous
                // look.
                e.printStackTrace();
            }
        }
}

    public void dark(boolean isDarkMode) {
        // Acts only when nothing is stored under CURRENT_PLAY. It removes the card elevation and
        // rounding and shows the play icon, black in dark mode and white otherwise.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"))) {
            cardView.setCardElevation(0);
            cardView.setRadius(0);
            platterView.setImageResource(isDarkMode?R.drawable.ic_to_play_black:R.drawable.ic_to_play_white);
        }
    }
    public void clearPlay(boolean isDarkMode) {
        // Runs platterView.destory() before dark(), so the icon swap happens after the disc's own
        // teardown.
        platterView.destory();
        dark(isDarkMode);
    }

    public void setTitleHeight(float titleHeight) {
        // Updates the title bar's existing layout params. Width becomes match_parent and the
        // parent-specific params type is kept.
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // Params are null before the bar has a parent, so plain ViewGroup.LayoutParams are
        // created. The float is truncated to whole pixels, for example 48.7f gives 48.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) titleHeight);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) titleHeight;
        titleBar.setLayoutParams(params);
    }

    public void setTitleListener(CustomTitleSkinView.TitleListener listener) {
        titleListener = listener;
    }

    public void setFocusListener(onEditFocusListener listener) {
        focusListener = listener;
    }

    protected int getTitleLayout() {
        return R.layout.layout_search_web_title;
    }
}
