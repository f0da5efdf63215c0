/*
 * Binds private library items to simple select rows with name, info and a check mark. Selection is
 * a set of adapter positions that callers toggle, fill or clear, and it stays valid only while the
 * list order is unchanged. Checkbox visibility and toggles are stored without redrawing, so
 * callers must refresh rows themselves.
 */
package com.belritra.okmusi.view.privatefile.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrivateLibrarySelectAdapter  extends BaseQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * Positions of checked rows, read back live through getSelectedMusicPositions.
     */
    private Set<Integer>selectedMusicItems=new HashSet<>();
    private boolean isCheckboxVisible = false;

    public PrivateLibrarySelectAdapter(int layoutResId, @Nullable List<BaseMultiEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof LibraryFileItem){
            LibraryFileItem libraryFileItem = (LibraryFileItem) baseMultiEntity;
            ImageView iv_check = helper.getView(R.id.iv_private_check);
            CustomTextSkinView tv_private_name=helper.getView(R.id.tv_private_name);
            CustomTextSkinView tv_private_info=helper.getView(R.id.tv_private_info);
            // Entities other than LibraryFileItem are skipped and keep whatever the recycled row
            // showed.
            iv_check.setVisibility(isCheckboxVisible ? View.VISIBLE : View.GONE);
            iv_check.setImageResource(selectedMusicItems.contains(helper.getAdapterPosition())?R.drawable.ic_selected:R.drawable.ic_unselect);
            tv_private_name.setText(libraryFileItem.getFileName());
            tv_private_info.setText(libraryFileItem.getFinishedFormatText());
        }
    }

    public void setCheckboxVisible( boolean visible) {
        this.isCheckboxVisible = visible;
    }

    /**
     * Toggles one position without notifying; calling it twice for 2 leaves the set as before.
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
     * Fills the set with 0 to count minus 1, so three items give {0, 1, 2}, then redraws every
     * row.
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
