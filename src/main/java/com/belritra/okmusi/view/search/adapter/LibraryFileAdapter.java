/*
 * Lists library files and highlights the row whose id equals the current file id, which is first
 * restored from a saved "CURRENT_PLAY" JSON entry and can later be set by the owner. On each bind,
 * the downloaded flag picks the format label and the attached player service picks the play or
 * pause icon. Text turns grey when the file is absent from disk, and in home mode the last row
 * gets extra bottom space. The setters only store values, which take effect on the next bind, so
 * callers must refresh the list themselves.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.List;

public class LibraryFileAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {

    private Context mContext;
    /**
     * -1 means no current file, and convert then highlights no row.
     */
    private int mCurrentFileId = -1;
    private MusicContent.MusicItem musicItem;
    private boolean music_init = false;
    private boolean notify = false;
    private boolean downloaded;
    private PlayerServicePlus playerService;

    private boolean home;

    public LibraryFileAdapter(Context mContext, List<LibraryFileItem> list) {
        super(R.layout.layout_library_file_item, list);
        this.mContext = mContext;
        initCache(mContext, getClass().getSimpleName());
    }

    /**
     * Restores the current file id from preferences. If the key is empty, the JSON does not give a
     * MusicItem, or parsing throws, mCurrentFileId keeps its value (-1 after construction) and no
     * row is highlighted.
     */
    public void initCache(Context context, String TAG) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))) {
            try {
                String current_play = SharedPreferencesUtils.getKey(context, "CURRENT_PLAY");
                Object object = GsonUtils.jsonToObject(current_play, MusicContent.MusicItem.class);
                if (!(object instanceof MusicContent.MusicItem)) {
                    return;
                }
                musicItem = (MusicContent.MusicItem) object;
                mCurrentFileId = musicItem.getFileId();
                L.e(TAG, current_play);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem item) {
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton ivPlay = helper.getView(R.id.iv_play);
        ImageButton ivMore = helper.getView(R.id.iv_more);
        ImageView statePlay = helper.getView(R.id.state_play);
        CustomTextSkinView tvName = helper.getView(R.id.name);
        CustomTextSkinView tvInfo = helper.getView(R.id.info);
        CustomTextSkinView tvFormat = helper.getView(R.id.tv_format);
        CustomTextSkinView tvFormat2 = helper.getView(R.id.tv_format2);

        tvName.setText(item.getFileName());
        tvInfo.setText(item.getFileMsg());
        // The downloaded flag chooses which of the two format labels carries the text; the other
        // is hidden so a recycled row never shows both.
        String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
        if (downloaded) {
            helper.getView(R.id.tv_format).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_format2).setVisibility(View.GONE);
            helper.setText(R.id.tv_format, format);
        } else {
            helper.getView(R.id.tv_format).setVisibility(View.GONE);
            helper.getView(R.id.tv_format2).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_format2, format);
        }

        // In the highlighted row the play icon follows the service's playing state and all text
        // uses the theme's colorPrimary; without a service the play icon is not set here.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            if (playerService != null) {
                if (playerService.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    ivPlay.setImageResource(R.drawable.ic_play_blue);
                }
            }
            ivMore.setImageResource(R.drawable.ic_more_blue);
            statePlay.setVisibility(View.VISIBLE);
            int color = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            tvName.setTextColor(color);
            tvInfo.setTextColor(color);
            tvFormat.setTextColor(color);
            tvFormat2.setTextColor(color);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play_black);
            ivMore.setImageResource(R.drawable.ic_more_vertical);
            ivPlay.setVisibility(View.VISIBLE);
            statePlay.setVisibility(View.GONE);
            tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
            tvInfo.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tvFormat.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tvFormat2.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // This check runs after the highlight colours, so a missing or non-regular file shows grey
        // text even when it is the current file, while its icons stay highlighted.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tvInfo.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tvFormat.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            tvFormat2.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }
        // In home mode the row whose getParentPosition equals the last index gets a 68dp bottom
        // margin, and every other row is reset to 0 so a recycled view does not keep it.
        if(home){
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            if (getParentPosition(item) == getData().size() - 1) {
                mp.bottomMargin = PixelUtils.dp2px(mContext, 68);
            } else {
                mp.bottomMargin = 0;
            }
            helper.itemView.setLayoutParams(mp);
        }
    }


    /**
     * Only stores the id; rows show the new highlight after the owner notifies the adapter.
     */
    public void setCurrentFileId(int mCurrentFileId) {
        this.mCurrentFileId = mCurrentFileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    public void setMusicInit(boolean music_init) {
        this.music_init = music_init;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    public void setHome(boolean home) {
        this.home = home;
    }
}
