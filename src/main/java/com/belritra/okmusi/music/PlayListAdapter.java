/*
 * Binds a two-type playlist list: type 1 rows use the add-playlist layout, and type 2 rows that
 * are DataBaseManager.Remark entities show a title, a song count, a cover and a more button. Every
 * bind also sets the row's bottom margin, with extra space under the last row when the list is
 * operable. The canOperate flag is fixed at construction and decides both that extra margin and
 * whether the more button is visible. Clicks on the more button and on the row parent are reported
 * through the base adapter's child-click listener.
 */
package com.belritra.okmusi.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class PlayListAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * Item-type keys matched against getItemType(); the constructor binds each one to its layout.
     */
    public static final int TYPE_ADD_PLAYLIST = 1;
    public static final int TYPE_PLAYLIST_ITEM = 2;
    private List<BaseMultiEntity> musicItems;
    private Context mContext;
    private boolean canOperate;

    public PlayListAdapter(Context mContext, List<BaseMultiEntity> musicItems, boolean canOperate) {
        super(musicItems);
        addItemType(TYPE_ADD_PLAYLIST, R.layout.layout_add_playlist);
        addItemType(TYPE_PLAYLIST_ITEM, R.layout.layout_playlist_item);
        this.mContext = mContext;
        this.musicItems = musicItems;
        this.canOperate = canOperate;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Holders are kept out of the recycle pool, so a view whose visibility was changed by an
        // earlier bind or by a late cover load is not reused for another entity.
        helper.setIsRecyclable(false);

        // Add-playlist rows, and type 2 entities that are not Remark, get only the margin handling
        // below.
        if(item.getItemType()==TYPE_PLAYLIST_ITEM&&item instanceof DataBaseManager.Remark){
            convertPlaylistItem(helper,(DataBaseManager.Remark)item);
        }

        // The margin is reset to 20dp on every bind before the last-row check, so a row that is no
        // longer last loses the 68dp gap.
        ViewGroup.MarginLayoutParams layoutParams=((ViewGroup.MarginLayoutParams)helper.itemView.getLayoutParams());
        layoutParams.bottomMargin= PixelUtils.dp2px(mContext,20);
        if(canOperate) {
            // The value getParentPosition gives for the item is compared with the last data index;
            // when they match, the row gets 68dp instead of 20dp.
            int parentPosition = getParentPosition(item);
            if (parentPosition == getData().size() - 1) {
                layoutParams.bottomMargin = PixelUtils.dp2px(mContext, 68);
            }
        }
        helper.itemView.setLayoutParams(layoutParams);

    }

    private void convertPlaylistItem(BaseViewHolder helper, DataBaseManager.Remark item){
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.rl_parent);
        final CustomTextSkinView tv_title = helper.getView(R.id.tv_title);
        CustomTextSkinView tv_count = helper.getView(R.id.tv_count);
        LinearLayout ll_loading = helper.getView(R.id.ll_loading);
        RoundedImageView iv_cover = helper.getView(R.id.iv_recent_cover);
        ImageButton iv_more = helper.getView(R.id.iv_more);
        // Only the exact stored title "My Favorites" is swapped for the localized string; any
        // other title is shown as it is.
        if(!TextUtils.isEmpty(item.getTitle())&&item.getTitle().equals("My Favorites")){
            tv_title.setText(mContext.getString(R.string.my_favorites));
        }else {
            tv_title.setText(item.getTitle());
        }

        // For example, a count of 12 gives 12, a space, and then the songs string.
        tv_count.setText(item.getCount() + " "+mContext.getString(R.string.songs));

        // The favorites row is recognised by its tag, not its title, and it shows the favorites
        // layout instead of a cover.
        if(!TextUtils.isEmpty(item.getTag())&&item.getTag().equals("My Favorites")){
            iv_cover.setVisibility(View.INVISIBLE);
            helper.getView(R.id.ll_favorate).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_preload).setVisibility(View.GONE);
        }else {
            // The cover stays hidden and the preload view stays shown until a bitmap arrives, so a
            // failed or empty cover leaves the preload view in place.
            iv_cover.setVisibility(View.INVISIBLE);
            helper.getView(R.id.ll_preload).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_favorate).setVisibility(View.INVISIBLE);

            if(!TextUtils.isEmpty(item.getCover())){
                PicassoUtils.loadImage(mContext, item.getCover(), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // On load, the bitmap replaces the preload view.
                        iv_cover.setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_preload).setVisibility(View.GONE);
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

        }

        // A row that is being deleted shows a loading view in place of the more button.
        if (item.isDelete()) {
            iv_more.setVisibility(View.GONE);
            ll_loading.setVisibility(View.VISIBLE);
        } else {
            iv_more.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.GONE);
        }

        // This runs after the delete check, so a read-only list hides the more button in every
        // case; INVISIBLE keeps the button's space in the layout.
        if(!canOperate){
            iv_more.setVisibility(View.INVISIBLE);
        }
    }
}
