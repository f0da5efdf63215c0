/*
 * Binds the songs of one playlist and highlights the track whose file id is current, using
 * primary-colored text and blue icons for it and gray text with black icons for the others. A
 * ConcurrentHashMap holds a per-file state of loading, normal or failure. setCurrentFileId adds
 * loading entries for files that are missing on disk, and player callbacks move existing entries
 * to normal or failure and schedule a redraw half a second later. The adapter registers itself
 * with the MusicPlayerList player when built, so player events drive notifyDataSetChanged calls.
 * The starting current id is read back from the CURRENT_PLAY shared preference.
 */
package com.belritra.okmusi.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.music.player.status.ParseCallback;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayListDetailAdapter extends BaseQuickAdapter<RemarkItem, BaseViewHolder> implements PlayLifeCycle,ParseCallback {
    private List<RemarkItem> musicItems;
    private Context mContext;
    /**
     * File id of the current track; -1 means none, in which case no row is highlighted and
     * lifeInit and onSuccess return early.
     */
    private int mCurrentFileId = -1;
    /**
     * Set by lifePrepare or setMusicInit, consumed by the next lifePlay and cleared by lifeError,
     * so the first play after a prepare redraws the list.
     */
    private boolean music_init = false;
    /**
     * True between a play event and the next pause, so repeated lifePlay calls redraw only once
     * until lifePause clears it.
     */
    private boolean notify = false;
    private MusicContent.MusicItem musicItem;
    private long currentTime = System.currentTimeMillis();
    private RecyclerView rv;
    /**
     * State per file id, holding one of the STATE_ constants below; a file with no entry is drawn
     * like a normal one.
     */
    private ConcurrentHashMap<Integer, Integer> cache = new ConcurrentHashMap<>();
    private final static int STATE_LOADING = 0;
    private final static int STATE_NORMARL = 1;
    private final static int STATE_FAILURE = 2;

    public PlayListDetailAdapter(Context mContext, List<RemarkItem> musicItems, RecyclerView rv) {
        super(R.layout.layout_play_list_detail_item, musicItems);
        this.mContext = mContext;
        this.musicItems = musicItems;
        this.rv = rv;

        initCache(mContext);

        // From construction on, player lifecycle and parse events are delivered to this adapter
        // instance.
        MusicPlayerList.getPlayer().setLifeCycle(this);
        MusicPlayerList.getPlayer().setParseCallback(this);
    }

    /**
     * Reads the persisted current track as JSON; an empty preference leaves the id at -1, and a
     * parse error is printed and then ignored.
     */
    public void initCache(Context context) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))) {
            try {
                Object mCurrentPlay = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                // The instanceof test also rejects a null result from the parser.
                if (mCurrentPlay instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) mCurrentPlay;
                    mCurrentFileId = musicItem.getFileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, RemarkItem item) {
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton iv_play = helper.getView(R.id.iv_play);
        ImageButton iv_more = helper.getView(R.id.iv_more);
        ImageView iv_state = helper.getView(R.id.iv_state);
        CustomTextSkinView tv_title = helper.getView(R.id.tv_title);
        LinearLayout ll_current_loading = helper.getView(R.id.ll_current_loading);
        LinearLayout ll_loading = helper.getView(R.id.ll_loading);
        CustomTextSkinView tv_duration = helper.getView(R.id.tv_duration);
        ImageView iv_cover = helper.getView(R.id.iv_cover);

        tv_title.setText(item.getShowname());
        tv_duration.setText(item.getDuration());
        // The state icon appears only when the path is non-empty, the file exists, and location
        // and state both equal 1.
        if (!TextUtils.isEmpty(item.getRelativePath())) {
            if (FileUtils.exists(item.getRelativePath())
                    && item.getLocation() == 1
                    && item.getState() == 1) {
                iv_state.setVisibility(View.VISIBLE);
            } else {
                iv_state.setVisibility(View.GONE);
            }
        } else {
            iv_state.setVisibility(View.GONE);
        }

        // Without a cover the view gets a plain color, and the same color serves as the loader's
        // placeholder.
        if(TextUtils.isEmpty(item.getCover())){
            iv_cover.setImageResource(R.color.color_995c5c5c);
        }else {
            ImageUtils.loadVideoCover(mContext, item.getCover(), iv_cover, false, R.color.color_995c5c5c);
        }

        // Whether this file has a tracked state; the branches below treat a missing entry the same
        // as normal.
        boolean b = cache.containsKey(item.getFileId());

        // Current track: a loading entry uses ll_current_loading, a failure shows the blue reload
        // icon, and otherwise play or pause follows PlayerServicePlus.isPlaying.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getFileId()) {
            if (b) {
                if (cache.get(item.getFileId()) == STATE_LOADING) {
                    ll_current_loading.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    // INVISIBLE keeps the play button's space while the spinner is shown.
                    iv_play.setVisibility(View.INVISIBLE);
                } else {
                    ll_current_loading.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    if (cache.get(item.getFileId()) == STATE_FAILURE) {
                        iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_playlist_reload_blue));
                    } else {
                        if(PlayerServicePlus.Instace().isPlaying()){
                            iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause_blue));
                        }else {
                            iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_blue));
                        }
                    }
                }
            } else {
                ll_current_loading.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                if(PlayerServicePlus.Instace().isPlaying()){
                    iv_play.setImageResource(R.drawable.ic_pause_blue);
                }else {
                    iv_play.setImageResource(R.drawable.ic_play_blue);
                }
            }
            iv_more.setImageResource(R.drawable.ic_more_blue);
            int color_primary = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            tv_title.setTextColor(color_primary);
            tv_duration.setTextColor(color_primary);
        } else {
            if (b) {
                if (cache.get(item.getFileId()) == STATE_LOADING) {
                    ll_current_loading.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.VISIBLE);
                    iv_play.setVisibility(View.INVISIBLE);
                } else {
                    ll_current_loading.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    if (cache.get(item.getFileId()) == STATE_FAILURE) {
                        iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_playlist_reload_black));
                    } else {
                        iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_black));
                    }
                }
            } else {
                ll_current_loading.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_black));
            }
            iv_more.setImageResource(R.drawable.ic_more_vertical);
            tv_title.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tv_duration.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
    }

    @Override
    public void lifePrepare() {
        music_init = true;
    }

    @Override
    public void lifeInit(int position) {
        if (mCurrentFileId == -1) return;
        if (mCurrentFileId == position) {
            normalCache(position);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void lifePlay(int fileId, int pos) {
        if (music_init) {
            music_init = false;
            notifyDataSetChanged();
        }
        if(!notify){
            notify = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void lifePause() {
        notify = false;
        notifyDataSetChanged();
    }

    @Override
    public void lifeError(Exception e) {
        music_init = false;
        notifyDataSetChanged();
    }

    @Override
    public void lifeCancelAll() {

    }

    @Override
    public void lifeReset() {

    }

    @Override
    public void onSuccess(int fileId,boolean local) {
        if (mCurrentFileId == -1) return;
        if(!local) {
            if (mCurrentFileId == fileId) {

            } else {
                normalCache(fileId);
            }
        }
    }

    @Override
    public void onFailed(int fileId) {
        failedCache(fileId);
    }

    /**
     * Every cache helper schedules a redraw, even when the file had no entry.
     */
    private void deleteCache(int fileId) {
        if (cache.containsKey(fileId)) {
            cache.remove(fileId);
        }
        notifyDelay();
    }

    /**
     * replace runs only after containsKey, so these helpers never add entries; only
     * setCurrentFileId does.
     */
    private void normalCache(int fileId) {
        if (cache.containsKey(fileId)) {
            cache.replace(fileId, STATE_NORMARL);
        }
        notifyDelay();
    }

    private void failedCache(int fileId) {
        if (cache.containsKey(fileId)) {
            cache.replace(fileId, STATE_FAILURE);
        }
        notifyDelay();
    }

    /**
     * Each call posts its own redraw 500 ms later on the RecyclerView's queue, so several changes
     * in a row produce several redraws.
     */
    private void notifyDelay() {
        rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Does not redraw by itself, so callers must notify. Example: for id 7 whose file is missing,
     * the cache gets 7 mapped to loading. After onFailed(7) it holds failure and the row shows the
     * reload icon. Calling this again with 7 moves it back to loading, while a normal entry is
     * left as it is.
     */
    public void setCurrentFileId(int fileId) {
        this.mCurrentFileId = fileId;
        if (mCurrentFileId == -1) return;
        RemarkItem item = getRemarkItemById(mCurrentFileId);
        if (item == null) return;
        // Files found on disk get no entry, so they never show the loading views.
        if (!FileUtils.fileExists(item.getRelativePath())) {
            if (!cache.containsKey(mCurrentFileId)) {
                cache.put(mCurrentFileId, STATE_LOADING);
            } else {
                if (cache.get(mCurrentFileId) == STATE_FAILURE) {
                    cache.replace(mCurrentFileId, STATE_LOADING);
                }
            }
        }
    }

    /**
     * Logs each cache entry as key-->value under the tag entry.
     */
    private void printCache() {
        Iterator iter = cache.entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry entry = (Map.Entry) iter.next();
            L.e("entry", entry.getKey() + "-->" + entry.getValue());
        }
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    /**
     * Linear scan of the adapter's data that returns the first row with the id, or null.
     */
    private RemarkItem getRemarkItemById(int fileId) {
        for (RemarkItem musicItem : mData) {
            if (fileId == musicItem.getFileId()) {
                return musicItem;
            }
        }
        return null;
    }

    /**
     * Drops every tracked state but keeps the current id, then redraws.
     */
    public void clear() {
        if (cache != null) {
            cache.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Lets the caller set or clear the flag that lifePlay consumes.
     */
    public void setMusicInit(boolean music_init) {
        this.music_init = music_init;
    }
}
