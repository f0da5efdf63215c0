/*
 * Displays the download choices for one media item as a multi-type list. Title rows show a tip
 * with an icon and an optional subtitle selector. Format rows show format, quality, size and a
 * radio-style selection mark for audio or video entries. Selection, arrow state, subtitle label,
 * the fack and loading flags and the source url are kept in this adapter. The caller sets them,
 * and every row reads them during binding.
 */
package com.belritra.okmusi.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.SingleDownloadTitleEntity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

public class SingleDownloadsAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    private Context mContext;
    public static final int TYPE_SINGLE_DOWNLOAD_TITLE = 1;
    public static final int TYPE_SINGLE_DOWNLOAD_ITEM = 2;

    /**
     * Chooses the up or down arrow on the subtitle selector.
     */
    private boolean arrow_down;
    private boolean fack;
    private boolean loading;
    /**
     * Label for the subtitle selector. Null or empty shows "Subtitles".
     */
    private String subtitleName;
    /**
     * Source address. Rows check it for "instagram" to decide whether to show file sizes.
     */
    private String url;

    public SingleDownloadsAdapter(Context context, @Nullable List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_SINGLE_DOWNLOAD_TITLE, R.layout.layout_single_download_title_item);
        addItemType(TYPE_SINGLE_DOWNLOAD_ITEM, R.layout.layout_single_download_item);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // The view type comes from each entity's item type and selects the layout registered in
        // the constructor. A type other than 1 or 2 leaves the row unbound.
        switch (helper.getItemViewType()) {
            case TYPE_SINGLE_DOWNLOAD_TITLE:
                convertTipItem(helper, item);
                break;
            case TYPE_SINGLE_DOWNLOAD_ITEM:
                convertDownloadItem(helper, item);
                break;
        }
    }

    /**
     * Clears every selection, then marks only the entry at pos. With -1 it returns after clearing
     * without calling notifyDataSetChanged, so the display updates only when the caller refreshes.
     * Any other pos must be a valid index into mData.
     */
    public void setSelect(int pos){
        initSelect();
        if(pos == -1){
            return;
        }
        BaseMultiEntity entity = mData.get(pos);
        entity.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Changes the flags only and does not refresh the list.
     */
    public void initSelect(){
        for (BaseMultiEntity entity : mData) {
            entity.setSelected(false);
        }
    }

    private void convertTipItem(BaseViewHolder helper, BaseMultiEntity item) {
        if(!(item instanceof SingleDownloadTitleEntity)){
            return;
        }
        SingleDownloadTitleEntity entity = (SingleDownloadTitleEntity) item;
        helper.addOnClickListener(R.id.ll_subtitle);
        CustomTextSkinView tvTipText = helper.getView(R.id.tv_title);
        tvTipText.setText(entity.getTip());
        // getRes() is drawn at the start of the title; a value of 0 draws no icon there.
        tvTipText.setCompoundDrawablesWithIntrinsicBounds(entity.getRes(),0,0,0);

        // The subtitle selector appears only when the entity has a non-empty subtitle list.
        if(entity.getSubtitles() != null && !entity.getSubtitles().isEmpty()) {
            helper.getView(R.id.ll_subtitle).setVisibility(View.VISIBLE);
            helper.setImageResource(R.id.iv_arrow, arrow_down ? R.drawable.up_arrow_blue : R.drawable.down_arrow_blue);

            helper.setText(R.id.tv_subtitle, TextUtils.isEmpty(subtitleName) ? "Subtitles" : subtitleName);
        }else{
            helper.getView(R.id.ll_subtitle).setVisibility(View.GONE);
        }
    }

    private void convertDownloadItem(BaseViewHolder helper, BaseMultiEntity item) {
        LinearLayout llDownloadItem = helper.getView(R.id.ll_download_item);

        // Audio rows show getFileSize() and video rows show getFileSizeStr(). An item that is
        // neither type skips setData but still gets its selection mark and margin updated below.
        if (item instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) item;
            setData(helper, bean.isPro(), bean.getExt(), bean.getFormatNote(), bean.getFileSize(), bean.isSelected(), true);
        }

        if (item instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) item;
            setData(helper, bean.isPro(), bean.getExt(), bean.getFormatNote(), bean.getFileSizeStr(), bean.isSelected(), false);

        }

        ImageView ivState = helper.getView(R.id.iv_state);
        if(item.isSelected()){
            ivState.setImageResource(R.drawable.ic_radio_select);
        }else{
            ivState.setImageResource(R.drawable.ic_radio_no_select2);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llDownloadItem.getLayoutParams();
        // Only the last row gets a 20dp bottom margin. For example, with 5 items, position 4 gets
        // 20dp and positions 0 to 3 get 0. The margin is reset on recycled rows too.
        params.bottomMargin = helper.getAdapterPosition() == getData().size() -1 ? PixelUtils.dp2px(mContext,20) :0;
        llDownloadItem.setLayoutParams(params);
    }

    private void setData(BaseViewHolder helper, boolean pro, String ext, String formatNote, String fileSize, boolean selected, boolean isAudio) {
        // Pro entries show a quality tag derived from their extension and format note.
        if (pro) {
            helper.getView(R.id.tv_quality_tag).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_quality_tag, getQualityTag(ext, formatNote));
        } else {
            helper.getView(R.id.tv_quality_tag).setVisibility(View.GONE);
        }
        // stream formats are shown as the container they are saved to
        String format = ext;
        // For example, an audio entry with ext "M3U8" shows "mp3", and a video entry with "mpd"
        // shows "mp4". Other extensions are shown unchanged. ext must be non-null.
        if (ext.equalsIgnoreCase("m3u8")) {
            format = "mp4";
            if (isAudio) {
                format = "mp3";
            }
        } else if (ext.equalsIgnoreCase("mpd")) {
            format = "mp4";
            if (isAudio) {
                format = "mp3";
            }
        }
        helper.setText(R.id.tv_format, format);
        helper.setText(R.id.tv_quality, formatNote);
        helper.setText(R.id.tv_size, fileSize);
        // The size is hidden when the url is matched as "instagram".
        if(StringUtil.isPlatform(url, "instagram")){
            helper.getView(R.id.tv_size).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.tv_size).setVisibility(View.VISIBLE);
        }
        // With fack set, the size is hidden while not loading and shows "..." while loading. The
        // tip appears only for a selected pro entry whose ext is not exactly "mp3", compared
        // case-sensitively. With fack off, the size is always shown and the tip hidden, which
        // overrides the platform check above.
        if(fack){
            if(!loading){
                helper.getView(R.id.tv_size).setVisibility(View.GONE);
            }else{
                helper.setText(R.id.tv_size, "...");
            }
            helper.getView(R.id.tv_tip).setVisibility(selected && pro && !ext.equals("mp3") ? View.VISIBLE : View.GONE);
        }else{
            helper.getView(R.id.tv_size).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_tip).setVisibility(View.GONE);
        }
    }

    private String getQualityTag(String ext, String formatNote) {
        // Audio extensions mp3 and m4a, in any case, always get "HQ". Other extensions get a tag
        // derived from the format note.
        if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("m4a")) {
            return "HQ";
        } else {
            return LibraryFileItem.getProVideoQualityTag(formatNote);
        }
    }

    /**
     * The setters for arrow state and subtitle name redraw every row because the title row reads
     * these values.
     */
    public void setArrow_down(boolean arrow_down){
        this.arrow_down = arrow_down;
        notifyDataSetChanged();
    }

    public void setSubtitleName(String subtitleName){
        this.subtitleName= subtitleName;
        notifyDataSetChanged();
    }

    /**
     * Neither this nor setLoading refreshes the list, so a change appears only on the next bind or
     * refresh.
     */
    public void setFack(boolean fack) {
        this.fack = fack;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
