/*
 * Binds downloaded-video entries to rows of a fixed layout, showing a title, info text, an
 * optional duration badge and a cover loaded through Picasso. Text colors depend on whether the
 * file is available and on the stored night-mode preference, which is read on every bind.
 * Selection comes from each item's isSelected flag. Batch mode, set through openBatchSelectMode,
 * swaps the right-hand buttons for the check icon. With home set, only the row whose parent
 * position equals the last data index gets a 68 dp bottom margin.
 */
package com.belritra.okmusi.view.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.PixelUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {

    /** 上下文环境，用于资源获取等 */
    private Context mContext;
    /** 标记是否在首页展示（最后一项添加额外下边距） */
    private boolean home;
    /** 是否处于批量选择模式（是否显示勾选框） */
    private boolean batchSelectMode;

    /**
     * 构造函数
     * @param context 上下文
     * @param data 初始数据源
     */
    public VideoAdapter(Context context, List<LibraryFileItem> data ) {
        // 指定适配器使用的 RecyclerView 列表项布局资源，以及初始数据
        super(R.layout.layout_downloaded_item, data);
        // Kept for resource lookups and for Picasso's image loading during binding.
        mContext = context;
    }

    /**
     * 视图绑定
     */
    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem item) {
        // All binding is delegated to a single method, so this is the only entry from the base
        // adapter.
        convertDownloadedItem(helper,item);
    }

    /**
     * 视图绑定
     */
    private void convertDownloadedItem(BaseViewHolder helper, LibraryFileItem item) {
        // 为“更多”和“播放”按钮注册点击事件
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);

        // 获取列表项中的视图控件
        CustomTextSkinView name = helper.getView(R.id.name);
        CustomTextSkinView info = helper.getView(R.id.info);
        RoundedImageView iv_cover = helper.getView(R.id.iv_cover);
        ImageView iv_check = helper.getView(R.id.iv_check);

        // 设置标题与子信息
        name.setText(item.getFileName());
        info.setText(item.getFileMsg());

        // 设置视频时长（若有）
        if(TextUtils.isEmpty(item.getDuration())){
            // Both branches set visibility, so a recycled row never keeps an old badge; a null or
            // empty duration hides it.
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration,item.getDuration());
        }

        // 加载视频封面图（若有）
        if(!TextUtils.isEmpty(item.getCoverUrl())){
            // Without a cover URL nothing is loaded, and the image view shows the placeholder color.
            PicassoUtils.loadImage(mContext,item.getCoverUrl(),iv_cover,R.color.color_c4c4c4,R.color.color_c4c4c4);
        }else {
            iv_cover.setImageResource(R.color.color_c4c4c4);
        }

        // 若文件路径无效，统一灰色显示（表示不可用）
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            // Only missing or non-regular files turn grey; a recycled row gets the normal colors
            // back below.
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        } else {
            // The title color is chosen on each bind: white when the stored NIGHT_MODE value
            // equals "NIGHT_MODE", black for any other value; the info text stays grey either way.
            name.setTextColor(mContext.getResources().getColor(SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE") ? android.R.color.white : android.R.color.black));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // 若处于批量选择模式则显示勾选框
        iv_check.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        // The check icon follows the item's own isSelected flag, so whoever changes that flag must
        // refresh the row to show it.
        iv_check.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        // 批量模式下隐藏右侧按钮
        helper.getView(R.id.ll_right).setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);

        // 如果在首页展示，最后一个项设置额外下边距
        if (home){
            // The cast holds because RecyclerView's row LayoutParams extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            // With 4 items, only the row for which getParentPosition returns 3 gets 68 dp
            // converted by dp2px; all other rows are reset to 0 because they may be recycled.
            if(getParentPosition(item) == getData().size()-1){
                mlp.bottomMargin = PixelUtils.dp2px(mContext,68.0F);
            }else {
                mlp.bottomMargin = 0;
            }
            helper.itemView.setLayoutParams(mlp);
        }
    }

    /**
     * 设置是否在首页展示（需调整布局边距）
     */
    public void setHome(boolean flag) {
        // Stored only; margins change when rows are next bound.
        home = flag;
    }

    /**
     * 设置是否开启批量选择模式
     */
    public void openBatchSelectMode(boolean flag) {
        // Stored only; check icons and right-hand buttons switch on the next bind.
        batchSelectMode = flag;
    }

    /** 判断当前是否处于批量选择模式 */
    public boolean isBatchSelectMode(){
        return batchSelectMode;
    }

}
