/*
 * Shows the play queue as rows, each with a title, a playing marker and a delete button, and keeps
 * those rows in step with the player service. Tapping a row plays that track through the player
 * service. Tapping delete asks DataBaseManager to remove the file, with this adapter passed as the
 * listener; onRemovePlaylistItem then drops the file from the player's list and from the rows.
 * Every redraw goes through notifyChanged, which posts the rebind to the RecyclerView's queue.
 */
package com.belritra.okmusi.music;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent.MusicItem;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.ColorHelper;

import java.util.List;

public class BottomPlaylistAdapter extends BaseQuickAdapter<MusicItem, BaseViewHolder> implements DataBaseManager.PlaylistListener, PlayLifeCycle {

    /**
     * The list view this adapter fills; it supplies the Context, the resources and the post queue.
     */
    private RecyclerView mContext;
    /**
     * The same list object handed to the base adapter, so changes made by removeItem change the
     * rows that are shown.
     */
    private List<MusicItem> musicItems;
    private onDeleteListener deleteListener;
    private PlayerServicePlus playerService;
    public BottomPlaylistAdapter(RecyclerView mContext, List<MusicItem> musicItems, onDeleteListener deleteListener, PlayerServicePlus playerService) {
        super(R.layout.content_list_item, musicItems);
        this.mContext = mContext;
        this.musicItems = musicItems;
        this.deleteListener = deleteListener;
        this.playerService = playerService;
    }

    @Override
    protected void convert(BaseViewHolder holder, final MusicItem mItem) {
        holder.setText(R.id.title, mItem.getTitle());
        // With no current track, the highlight and the marker stay as the recycled view last had
        // them.
        if (playerService.getPlayList().getCurrentMusic() != null) {
            // The playing row is found by comparing ids, while the click handler below compares
            // file ids.
            if (mItem.getId() == playerService.getPlayList().getCurrentMusic().getId()) {
                holder.setTextColor(R.id.title, ColorHelper.getColorHelper().getColorFromAttr(mContext.getContext(), R.attr.colorPrimary));
                holder.getView(R.id.state_play).setVisibility(View.VISIBLE);
            } else {
                holder.setTextColor(R.id.title, mContext.getResources().getColor(android.R.color.black));
                holder.getView(R.id.state_play).setVisibility(View.GONE);
            }
        }

        holder.getView(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the play list is initialised, any row plays. After that, only a row whose
                // file id differs from the current track plays, so tapping the row already playing
                // does nothing.
                if (!playerService.getPlayList().hasInit()) {
                    playerService.playMusic(mItem);
                    notifyChanged();
                } else if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() != mItem.getFileId()) {
                    playerService.playMusic(mItem);
                    notifyChanged();
                }
            }
        });
        holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the file from the stored playlist, with this adapter passed as the
                // listener that handles the removal callback.
                DataBaseManager.Instance(mContext.getContext()).removeFromPlaylist(mItem.getFileId(), BottomPlaylistAdapter.this);
            }
        });
    }

    public void notifyChanged() {
        // Posting delays the full rebind until the view's queue runs it. This lets it be called
        // from click handlers, database callbacks and player life-cycle calls alike.
        mContext.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem playlistItem, boolean delete_duplicates) {
    }

    @Override
    public void onPlaylistMultiRemove(List playlistItems) {
    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean refresh_shuffle) {
        // The player's list is updated first, with the shuffle flag and the current play state,
        // and only then are the rows changed.
        playerService.getPlayList().removeMusic(fileId, refresh_shuffle, MusicPlayerList.getPlayer().isPlaying());
        removeItem(fileId);
        // When the last row is gone, delete() tells the owner the list is empty; otherwise
        // refreshNum() lets the owner update its count.
        if (deleteListener != null && getItemCount() == 0) {
            deleteListener.delete();
        } else {
            if (deleteListener != null) {
                deleteListener.refreshNum();
            }
        }
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem playlistItem) {
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> items, int mode) {
    }
    /**
     * Removes only the first row with this file id. If no row matches, the list stays as it was,
     * but a redraw is still posted.
     */
    private void removeItem(int fileId) {
        for (int i = 0; i < musicItems.size(); i++) {
            if (musicItems.get(i).getFileId() == fileId) {
                musicItems.remove(i);
                break;
            }
        }
        notifyChanged();
    }
    @Override
    public void lifePrepare() {
        // Preparing a track redraws the rows so the highlight moves to the new current track.
        notifyChanged();
    }

    @Override
    public void lifeInit(int size) {
        // Initialising the list redraws all rows, whatever the size.
        notifyChanged();
    }

    @Override
    public void lifeReset() {

    }

    @Override
    public void lifePlay(int fileId, int mode) {

    }

    @Override
    public void lifePause() {

    }

    @Override
    public void lifeError(Exception e) {

    }

    @Override
    public void lifeCancelAll() {

    }

    public void removePlaylistListener() {
        // Detaches this adapter from DataBaseManager's playlist listeners, so later removal
        // callbacks no longer reach it.
        DataBaseManager.Instance(mContext.getContext()).removePlayListListener(this);
    }

    /**
     * Callbacks to the owner after a removal: delete when the list has just become empty,
     * refreshNum in every other case.
     */
    public interface onDeleteListener {
        void delete();

        void refreshNum();
    }
}
