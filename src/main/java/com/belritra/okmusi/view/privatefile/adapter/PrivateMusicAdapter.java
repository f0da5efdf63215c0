/*
 * Binds private music items to rows showing name, details, format and play controls. The row whose
 * id equals the current file id is coloured from the theme's primary attribute and shows a playing
 * marker, unless select mode is on. In select mode the check mark replaces the right-hand
 * controls, and selection is a set of adapter positions that callers toggle, fill or clear. State
 * setters only store values, so callers must refresh the list for rows to change.
 */
package com.belritra.okmusi.view.privatefile.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.ColorHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrivateMusicAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {
    /**
     * Id of the current file; -1 means no row is highlighted.
     */
    private int mCurrentFileId = -1;
    private boolean isMusicPlay = false;
    /**
     * Checked row positions; getSelectedMusicPositions hands out this set itself.
     */
    private Set<Integer> selectedMusicItems=new HashSet<>();
    private boolean isCheckboxVisible = false;


    public PrivateMusicAdapter(int layoutResId, @Nullable List<LibraryFileItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem libraryFileItem) {
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton iv_more = (ImageButton) helper.getView(R.id.iv_more);
        ImageButton iv_play = (ImageButton) helper.getView(R.id.iv_play);
        CustomTextSkinView name = helper.getView(R.id.name);
        CustomTextSkinView info = helper.getView(R.id.info);
        CustomTextSkinView format = helper.getView(R.id.tv_format);
        ImageView iv_state_play = (ImageView) helper.getView(R.id.state_play);
        ImageView iv_check = helper.getView(R.id.iv_check);

        name.setText(libraryFileItem.getFileName());
        info.setText(libraryFileItem.getFileMsg2());
        // The format label is derived from both the bit value and the stored format string.
        helper.setText(R.id.tv_format, LibraryFileItem.getFormat(libraryFileItem.getBit(), libraryFileItem.getFormat()));
        if (mCurrentFileId != -1
                && mCurrentFileId == libraryFileItem.getId()) {
            if (isMusicPlay) {
                iv_play.setImageResource(R.drawable.ic_pause_blue);
            } else {
                iv_play.setImageResource(R.drawable.ic_play_blue);
            }
            iv_more.setImageResource(R.drawable.ic_more_blue);
            // Read from the theme attribute, so the highlight follows the active skin.
            int colorPrimary= ColorHelper.getColorHelper().getColorFromAttr(mContext,R.attr.colorPrimary);
            name.setTextColor(colorPrimary);
            info.setTextColor(colorPrimary);
            format.setTextColor(colorPrimary);
            // The playing marker is hidden in select mode so it does not sit beside the check
            // mark.
            iv_state_play.setVisibility(isCheckboxVisible?View.GONE: View.VISIBLE);
        } else {
            iv_play.setImageResource(R.drawable.ic_play_black);
            iv_more.setImageResource(R.drawable.ic_more_vertical);
            // Reset here because a recycled row may have come from a state where it was changed.
            iv_play.setVisibility(View.VISIBLE);
            iv_state_play.setVisibility(View.GONE);
            name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // Runs after the colour choice so a missing or non-regular file is greyed even when it is
        // current.
        if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath()) || !FileUtils.isFile(libraryFileItem.getFileAbsolutePath()) ) {
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        iv_check.setVisibility(isCheckboxVisible ? View.VISIBLE : View.GONE);
        iv_check.setImageResource(selectedMusicItems.contains(helper.getAdapterPosition())?R.drawable.ic_selected:R.drawable.ic_unselect);
        // In select mode the right-hand area with play and more is hidden and only the check mark
        // is left.
        helper.getView(R.id.ll_right).setVisibility(isCheckboxVisible?View.GONE:View.VISIBLE);
    }

    public void setCurrentFileId(int mCurrentFileId) {
        this.mCurrentFileId = mCurrentFileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    public void setLoadItemIsMusicPlay(boolean isMusicPlay) {
        this.isMusicPlay = isMusicPlay;
    }

    public void setCheckboxVisible( boolean visible) {
        this.isCheckboxVisible = visible;
    }

    /**
     * Toggles one position without redrawing; the caller notifies the changed row.
     */
    public void addAndDelete(int position) {
        if (selectedMusicItems.contains(position)) {
            selectedMusicItems.remove(position);
        } else {
            selectedMusicItems.add(position);
        }
    }

    public Set<Integer> getSelectedMusicPositions() {
        return selectedMusicItems;
    }

    /**
     * Marks positions 0 to count minus 1, e.g. {0, 1, 2, 3} for four items, then redraws all rows.
     */
    public void selectAll() {
        selectedMusicItems.clear();
        for (int i = 0; i < getItemCount(); i++) {
            selectedMusicItems.add(i);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedMusicItems.clear();
        notifyDataSetChanged();
    }
}
