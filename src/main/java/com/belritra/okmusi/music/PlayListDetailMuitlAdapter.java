/*
 * Binds a playlist detail list made of one header row and song rows, and keeps each song row's
 * play button in step with the shared music player. The adapter keeps the id of the current file,
 * restored from the saved "CURRENT_PLAY" preference on creation, and a map from file id to a
 * loading, normal or failure mark. setCurrentFileId marks a file as loading when its local file is
 * missing, and the player callbacks registered in setPlayerService later move that mark to normal
 * or failure and trigger a redraw. Redraws go through the RecyclerView's message queue, either at
 * once or after 500 milliseconds, and convert reads the id and the map to pick icons, spinners and
 * colours.
 */
package com.belritra.okmusi.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.HeaderEntity;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.music.player.status.ParseCallback;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the player's lifecycle, parse and download-progress listener, so the instance must be
 * handed to the player through setPlayerService before any of those callbacks reach it.
 */
public class PlayListDetailMuitlAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> implements PlayLifeCycle, ParseCallback, MusicPlayerList.CacheListener {

    /**
     * View type values returned by each entity's getItemType; convert uses them to pick the header
     * or the song layout registered in the constructor.
     */
    public static final int TYPE_PLAYLIST_DETAIL_HEAD = 1;
    public static final int TYPE_PLAYLIST_DETAIL_ITEM = 2;

    /**
     * Values stored in cache per file id: loading shows a spinner in place of the play button,
     * failure shows a reload icon, and normal shows the play or pause icon.
     */
    public static final int STATE_LOADING = 10;
    public static final int STATE_NORMARL = 11;
    public static final int STATE_FAILURE = 12;

    public static final int NOFITY_PLAY_STATE = 3;

    private Context mContext;
    private List<BaseMultiEntity> musicItems;
    private RecyclerView rv;
    /**
     * Id of the row treated as current; -1 means none, and every row is then styled as not
     * current.
     */
    private int mCurrentFileId = -1;
    private PlayerServicePlus playerService;
    private boolean music_init = false;
    /**
     * Set on the first lifePlay and cleared on lifePause, so repeated lifePlay calls between
     * pauses redraw the list only once.
     */
    private boolean notify = false;
    private long currentTime = System.currentTimeMillis();
    private MusicContent.MusicItem musicItem;
    /**
     * Maps file id to one of the STATE_ values; an id with no entry shows the plain play or pause
     * icon.
     */
    private ConcurrentHashMap<Integer, Integer> cache = new ConcurrentHashMap<>();

    /**
     * The data list is shared with the base adapter, so the mData searches below see the same
     * entities; the saved current song is read before any row is bound.
     */
    public PlayListDetailMuitlAdapter(Context context, List<BaseMultiEntity> data, RecyclerView rv) {
        super(data);
        addItemType(TYPE_PLAYLIST_DETAIL_HEAD, R.layout.layout_playlist_detail_head);
        addItemType(TYPE_PLAYLIST_DETAIL_ITEM, R.layout.layout_play_list_detail_item);
        mContext = context;
        musicItems = data;
        this.rv = rv;
        initCache(context);
    }

    /**
     * Registers this adapter on the player singleton; without this call no callback ever moves a
     * loading mark to normal or failure.
     */
    public void setPlayerService(PlayerServicePlus service) {
        playerService = service;
        MusicPlayerList.getPlayer().setLifeCycle(this);
        MusicPlayerList.getPlayer().setParseCallback(this);
        MusicPlayerList.getPlayer().setCacheListener(this);
    }

    /**
     * Restores only the current file id and musicItem from the stored JSON; an empty value, a
     * parse exception or an object of another type leaves the id at -1. The state map stays empty
     * here.
     */
    public void initCache(Context context) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))) {
            Object o = null;
            try {
                o = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                // The instanceof test also rejects a null result from the parser.
                if (o instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) o;
                    mCurrentFileId = musicItem.getFileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // The holder is kept out of the recycle pool, so it is not reused for a different item.
        helper.setIsRecyclable(false);
        switch (item.getItemType()) {
            case TYPE_PLAYLIST_DETAIL_HEAD:
                // An item whose type value does not match its class is left unbound.
                if (item instanceof HeaderEntity) {
                    convertPlaylistDetailHead(helper, (HeaderEntity) item);
                }
                break;
            case TYPE_PLAYLIST_DETAIL_ITEM:
                if (item instanceof RemarkItem) {
                    convertPlaylistDetailItem(helper, (RemarkItem) item);
                }
                break;

        }
    }

    private void convertPlaylistDetailHead(BaseViewHolder helper, HeaderEntity headerEntity) {
        helper.addOnClickListener(R.id.tv_play_all);
        // The label is the play_all text, two tabs, then the count in brackets, so a size of 12
        // ends in "\t\t(12)".
        helper.setText(R.id.tv_play_all, mContext.getResources().getString(R.string.play_all) + "\t\t" + "(" + headerEntity.getSize() + ")");
    }

    private void convertPlaylistDetailItem(BaseViewHolder helper, RemarkItem playItem) {
        // Clicks on more and play go to the adapter's child click listener.
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton iv_play = helper.getView(R.id.iv_play);
        ImageButton iv_more = helper.getView(R.id.iv_more);
        ImageView iv_state = helper.getView(R.id.iv_state);
        CustomTextSkinView tv_title = helper.getView(R.id.tv_title);
        LinearLayout ll_current_loading = helper.getView(R.id.ll_current_loading);
        LinearLayout ll_loading = helper.getView(R.id.ll_loading);
        CustomTextSkinView tv_duration = helper.getView(R.id.tv_duration);
        RoundedImageView iv_cover = helper.getView(R.id.iv_cover);
        tv_title.setText(playItem.getShowname());
        tv_duration.setText(playItem.getDuration());
        // The downloaded mark shows only when the path is non-empty, exists as a regular file, and
        // the item has location 1 and state 1; every other case hides it.
        if (!TextUtils.isEmpty(playItem.getRelativePath())) {
            if (FileUtils.exists(playItem.getRelativePath())
                && FileUtils.isFile(playItem.getRelativePath())
                && playItem.getLocation() == 1
                && playItem.getState() == 1) {
                iv_state.setVisibility(View.VISIBLE);
            } else {
                iv_state.setVisibility(View.GONE);
            }
        } else {
            iv_state.setVisibility(View.GONE);
        }

        // Without a cover the view gets a flat colour. With one, the bitmap is set and the preload
        // view hidden only after Picasso succeeds; a failed load changes nothing.
        if (TextUtils.isEmpty(playItem.getCover())) {
            iv_cover.setImageResource(R.color.color_995c5c5c);
        } else {
            PicassoUtils.loadImage(mContext, playItem.getCover(), new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    iv_cover.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_preload).setVisibility(View.GONE);
                    iv_cover.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
        // True when the file has a state mark; rows without one fall through to the plain play or
        // pause icon.
        boolean isLoadingCache = cache.containsKey(playItem.getFileId());
        // Current row: blue icons and primary-coloured text. Example: current id 7 marked LOADING
        // shows ll_current_loading and makes the play button INVISIBLE, so it keeps its space.
        if (mCurrentFileId != -1 && mCurrentFileId == playItem.getFileId()) {
            if (isLoadingCache) {
                if (cache.get(playItem.getFileId()) == STATE_LOADING) {
                    ll_current_loading.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    iv_play.setVisibility(View.INVISIBLE);
                } else {
                    ll_current_loading.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    // FAILURE gives a reload icon; NORMAL follows the player's state, and with no
                    // service set the icon keeps whatever the layout gives it.
                    if (cache.get(playItem.getFileId()) == STATE_FAILURE) {
                        iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_playlist_reload_blue));
                    } else {
                        if (playerService != null) {
                            if (playerService.isPlaying()) {
                                iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pause_blue));
                            } else {
                                iv_play.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_play_blue));
                            }
                        }
                    }
                }
            } else {
                ll_current_loading.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                if (playerService != null) {
                    if (playerService.isPlaying()) {
                        iv_play.setImageResource(R.drawable.ic_pause_blue);
                    } else {
                        iv_play.setImageResource(R.drawable.ic_play_blue);
                    }
                }
            }
            iv_more.setImageResource(R.drawable.ic_more_blue);
            int primaryColor = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            tv_title.setTextColor(primaryColor);
            tv_duration.setTextColor(primaryColor);
        } else {
            // Non-current rows use ll_loading and black icons; a NORMAL mark shows the same black
            // play icon as a row with no mark.
            if (isLoadingCache) {
                if (cache.get(playItem.getFileId()) == STATE_LOADING) {
                    ll_loading.setVisibility(View.VISIBLE);
                    ll_current_loading.setVisibility(View.GONE);
                    iv_play.setVisibility(View.INVISIBLE);
                } else {
                    ll_current_loading.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    if (cache.get(playItem.getFileId()) == STATE_FAILURE) {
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
            tv_title.setTextColor(mContext.getResources().getColor(android.R.color.black));
            tv_duration.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
    }

    @Override
    public void onCache(String path, int id, int progress) {
        if (progress == 100) {
            normalCache(id);
            updateFilePath(path, id);
            notifyData();
        }
    }

    @Override
    public void lifePrepare() {
        music_init = true;
    }

    @Override
    public void lifeInit(int id) {
        // Nothing happens while no file is current. If the initialised id is the current one its
        // mark becomes normal with a delayed redraw; otherwise rows are only redrawn.
        if (mCurrentFileId == -1) return;
        if (mCurrentFileId == id) {
            normalCache(id);
        } else {
            notifyData();
        }
    }

    @Override
    public void lifePlay(int first, int second) {
        // first and second are not read.
        if (!notify) {
            notify = true;
            notifyData();
        }
    }

    @Override
    public void lifePause() {
        // Clearing the flag lets the next lifePlay redraw again.
        notify = false;
        notifyData();
    }

    @Override
    public void lifeReset() {
        notifyData();
    }

    @Override
    public void lifeError(Exception e) {
        music_init = false;
        notifyData();
    }

    @Override
    public void lifeCancelAll() {

    }

    private void notifyData() {
        // Posting defers the refresh to the view's handler on the main thread, after the current
        // message, instead of running it inside the caller.
        rv.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSuccess(int id, boolean isCache) {
        // Only a fresh parse (isCache false) marks the id normal; a cached parse leaves the mark
        // as it is.
        if (mCurrentFileId == -1) return;
        if (!isCache) {
            normalCache(id);
        }
    }

    @Override
    public void onFailed(int id) {
        // Unlike onSuccess, this runs even while no file is current.
        failedCache(id);
    }

    /**
     * Removing the mark makes the row fall back to the plain icon on the delayed redraw; an
     * unknown id only triggers the redraw.
     */
    public void deleteCache(int id) {
        if (cache.containsKey(id)) {
            cache.remove(id);
        }
        notifyDelay();
    }

    private void normalCache(int id) {
        // Only ids that already have a mark are changed, so a callback for a file that
        // setCurrentFileId never marked adds no entry; the delayed redraw is scheduled either way.
        if (cache.containsKey(id)) {
            cache.replace(id, STATE_NORMARL);
            L.e("normalCache", "normalCache");
        }
        notifyDelay();
    }

    private void failedCache(int id) {
        if (cache.containsKey(id)) {
            cache.replace(id, STATE_FAILURE);
        }
        notifyDelay();
    }

    /**
     * 延迟500毫秒刷新
     */
    private void notifyDelay() {
        // The refresh runs 500 milliseconds later on the main thread, and each call posts its own
        // refresh.
        rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * 设置当前播放ID
     */
    public void setCurrentFileId(int id, boolean librarySource) {
        // For a library source any id, -1 included, becomes current and the marks are left alone.
        // Otherwise -1 is ignored, and a known row's mark follows whether its file exists locally.
        // No redraw is scheduled here.
        if (!librarySource) {
            if (id == -1) {
                return;
            }
        }
        mCurrentFileId = id;
        if (librarySource) {
            return;
        }
        //先更新cache标记
        RemarkItem remarkItem = getRemarkItemById(id);
        if (remarkItem == null) return;
        // File missing: an unmarked id gets LOADING, LOADING or FAILURE is set to LOADING again,
        // and NORMAL is removed. Example: id 7 marked FAILURE and made current again turns back to
        // LOADING until a callback updates it.
        if (!FileUtils.fileExists(remarkItem.getRelativePath())) {
            if (!cache.containsKey(id)) {
                cache.put(id, STATE_LOADING);
                L.e("setCurrentFileId", "put-->" + id);
            } else if (cache.get(id) != STATE_NORMARL) {
                cache.replace(id, STATE_LOADING);
                L.e("setCurrentFileId", "replace-->" + id);
            }else {
                cache.remove(id);
            }
        } else {
            // The local file exists, so no loading state applies and any mark is dropped.
            if (cache.containsKey(id)) {
                cache.remove(id);
            }
        }
    }

    private void printCache() {
        // Logs each id with its state through L.
        for (Map.Entry<Integer, Integer> entry : cache.entrySet()) {
            L.e("entry", entry.getKey() + "-->" + entry.getValue());
        }
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    /**
     * Linear search over the adapter data for the first song row with this file id; header rows
     * are skipped, and null means no row has the id.
     */
    private RemarkItem getRemarkItemById(int id) {
        for (BaseMultiEntity item : mData) {
            RemarkItem remarkItem;
            if (!(item instanceof RemarkItem)) continue;
            remarkItem = (RemarkItem) item;
            if (id == remarkItem.getFileId()) {
                return remarkItem;
            }
        }
        return null;
    }

    /**
     * 清除记录
     */
    public void clear() {
        // Drops every mark and redraws at once, so all rows show plain icons.
        if (cache != null) {
            cache.clear();
        }
        notifyDataSetChanged();
    }


    public void setMusicInit(boolean isInit) {
        this.music_init = isInit;
    }

    private void updateFilePath(String path, int id) {
        // Unlike getRemarkItemById, every row with this id gets the new path, so duplicate rows of
        // one song are all updated.
        for (BaseMultiEntity item : mData) {
            RemarkItem remarkItem;
            if (!(item instanceof RemarkItem)) continue;
            remarkItem = (RemarkItem) item;
            if (id == remarkItem.getFileId()) {
                remarkItem.setRelativePath(path);
            }
        }
    }
}
