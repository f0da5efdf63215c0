/*
 * Shows the tracks of a playlist as a list and marks the one the player service reports as current
 * with the theme's primary colour and a play icon. Tapping a row asks the player service to play
 * that track. The delete icon asks the DataBaseManager singleton to remove the track and hands
 * over this adapter as the listener. When the removal comes back through onRemovePlaylistItem, the
 * entry is dropped from the player's list and from the adapter's own list. The owning screen is
 * then told through onDeleteListener. All redraws go through notifyChanged, which posts a full
 * refresh onto the RecyclerView.
 */
package com.belritra.okmusi.music;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.PlatterView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.music.MusicContent.MusicItem;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brimevia.lib.utils.ColorHelper;

import java.util.List;

public class RecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
        implements DataBaseManager.PlaylistListener, PlayLifeCycle {

    /**
     * The list the adapter shows is the caller's own list, modified in place by removeItem, so
     * anyone holding the same reference sees the deletions too.
     */
    private List<MusicItem> musicItems;
    /**
     * Despite its name, this is the RecyclerView itself. It supplies the Context for resources and
     * DataBaseManager, and it is the view notifyChanged posts its refresh to.
     */
    private RecyclerView mContext;

    /**
     * Optional; onRemovePlaylistItem checks it for null before each use.
     */
    private onDeleteListener deleteListener;
    private PlayerServicePlus playerService;

    public RecyclerViewAdapter(RecyclerView context,
                               List<MusicItem> musicItems,
                               onDeleteListener deleteListener,
                               PlayerServicePlus playerService) {
        this.mContext = context;
        this.musicItems = musicItems;
        this.deleteListener = deleteListener;
        this.playerService = playerService;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The current track is matched by getId(), and the whole highlight step is skipped while
        // the play list has no current music.
        final MusicItem mItem = musicItems.get(position);
        holder.mTitleView.setText(mItem.getTitle());
        if (playerService.getPlayList().getCurrentMusic() != null) {
            if (mItem.getId() == playerService.getPlayList().getCurrentMusic().getId()) {
                int color = ColorHelper.getColorHelper().getColorFromAttr(mContext.getContext(),
                        R.attr.colorPrimary);
                holder.mTitleView.setTextColor(color);
                holder.mPlayState.setVisibility(View.VISIBLE);
            } else {
                holder.mTitleView.setTextColor(mContext.getResources().getColor(android.R.color.black));
                holder.mPlayState.setVisibility(View.GONE);
            }
        }

        // Playback starts when the play list has not been initialised yet, or when the tapped
        // row's file id differs from the playing track's. Tapping the track that is already
        // current does nothing. notifyChanged then redraws the list so the highlight moves.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playerService.getPlayList().hasInit()) {
                    playerService.playMusic(mItem);
                    notifyChanged();
                } else if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() != mItem.getFileId()) {
                    playerService.playMusic(mItem);
                    notifyChanged();
                }
            }
        });
        holder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through the database, with this adapter passed as the
                // PlaylistListener. The row itself is only taken out of musicItems in
                // onRemovePlaylistItem.
                DataBaseManager.Instance(mContext.getContext())
                        .removeFromPlaylist(mItem.getFileId(), RecyclerViewAdapter.this);
            }
        });
    }

    private void loadCover(final MusicItem musicItem, PlatterView mCoverView) {
        ImageUtils.loadImage(mContext.getContext(), musicItem.getCover(),
                true, true, mCoverView, R.drawable.music_plate);
        if (PlayerActivity.isBigPic(musicItem.getCover(), musicItem.getMediaUrl())) {
            return;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.music_plate)
                .error(R.drawable.music_plate);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        final String cover = PlayerActivity.getBigPic(musicItem.getCover(), musicItem.getMediaUrl());
        Glide.with(mContext).asBitmap().load(cover).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                musicItem.setCover(cover);
                MusicPlayerList.getPlayer().updateMusicCover(musicItem.getFileId(), cover);
                DataBaseManager.Instance(mContext.getContext())
                        .updateToCoverUrl(musicItem.getFileId(), cover);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicItems.size();
    }

    /**
     * Posting to the RecyclerView's message queue makes notifyDataSetChanged run on the UI thread
     * after the current work. Callers on other threads, such as player callbacks, still get their
     * refresh there.
     */
    public void notifyChanged() {
        mContext.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {

    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean isPlayed) {

    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean play) {
        playerService.getPlayList().removeMusic(fileId, play, MusicPlayerList.getPlayer().isPlaying());
        removeItem(fileId);
        if (deleteListener != null && getItemCount() == 0) {
            deleteListener.delete();
        } else if (deleteListener != null) {
            deleteListener.refreshNum();
        }
    }

    private void removeItem(int fileId) {
        // Only the first item with a matching file id is removed. If none matches, the list stays
        // unchanged but a refresh is still posted.
        for (int i=0; i<musicItems.size(); i++) {
            if (musicItems.get(i).getFileId() == fileId) {
                musicItems.remove(i);
                break;
            }
        }
        notifyChanged();
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> items, int deletePosition) {

    }

    @Override
    public void onPlaylistMultiRemove(List palyIDList) {

    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {

    }

    @Override
    public void lifeCancelAll() {

    }

    @Override
    public void lifeError(Exception e) {

    }

    /**
     * Preparing or initialising a track can change which track is current, so both callbacks
     * redraw the list to move the highlight.
     */
    @Override
    public void lifePrepare() {
        notifyChanged();
    }

    @Override
    public void lifeInit(int code) {
        notifyChanged();
    }

    @Override
    public void lifePlay(int musicDuration, int progress) {

    }

    @Override
    public void lifePause() {

    }

    @Override
    public void lifeReset() {

    }

    /**
     * Holds the views of one content_list_item row, looked up once in the constructor so binding
     * does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final PlatterView mCoverView;
        public final CustomTextSkinView mTitleView;
        public final ImageView mDeleteView;
        public final ImageView mPlayState;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCoverView = (PlatterView) view.findViewById(R.id.cover);
            mTitleView = (CustomTextSkinView) view.findViewById(R.id.title);
            mDeleteView = (ImageView) view.findViewById(R.id.delete);
            mPlayState = (ImageView) view.findViewById(R.id.state_play);
        }

    }

    /**
     * Unregisters this adapter as a playlist listener from the DataBaseManager singleton; it is
     * the counterpart of the listener passed in by the delete click.
     */
    public void removePlaylistListener() {
        DataBaseManager.Instance(mContext.getContext()).removePlayListListener(RecyclerViewAdapter.this);
    }

    /**
     * Callback to the screen owning the list: delete() when the last item has been removed,
     * refreshNum() after any other removal.
     */
    public interface onDeleteListener {
        void refreshNum();
        void delete();
    }
}
