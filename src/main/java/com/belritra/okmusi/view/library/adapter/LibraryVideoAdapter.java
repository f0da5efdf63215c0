/*
 * Binds video library entries to list rows with a title, info text, an optional duration badge and
 * a cover loaded through Picasso. The texts turn grey when the path is not an existing regular
 * file. Batch mode and the selected set of adapter positions are kept here, and convert reads both
 * to show the check icon and hide the right-hand buttons. setCheckboxVisible and addAndDeleteVideo
 * only change state and leave the refresh to the caller. selectAll and clearSelection rewrite the
 * set and refresh the whole list themselves.
 */
package com.belritra.okmusi.view.library.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 视频列表适配器
 */
public class LibraryVideoAdapter extends BaseQuickAdapter<LibraryFileItem,BaseViewHolder> {

    /** 存放被选中的视频项的 adapter position */
    private Set<Integer> selectedVideoItems = new HashSet<>();
    /** 标记是否处于批量选择模式 */
    private boolean isCheckboxVisible = false;

    /**
     * 构造函数
     * @param layoutResId 列表项布局资源 ID
     * @param data 初始数据
     */
    public LibraryVideoAdapter(int layoutResId, List<LibraryFileItem> data) {
        // The caller's layout must provide name, info, iv_cover, iv_check, tv_duration, ll_right,
        // iv_more and iv_play, since convert looks them all up.
        super(layoutResId,data);
    }

    /**
     * 视图绑定
     * @param baseViewHolder 当前列表项视图容器
     * @param libraryFileItem 当前列表项数据
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, LibraryFileItem libraryFileItem) {

        // 为功能按钮注册点击事件
        baseViewHolder.addOnClickListener(R.id.iv_more);  // 更多按钮
        baseViewHolder.addOnClickListener(R.id.iv_play);  // 播放按钮

        // 获取列表项中视图控件
        CustomTextSkinView name = baseViewHolder.getView(R.id.name);
        CustomTextSkinView info = baseViewHolder.getView(R.id.info);
        RoundedImageView iv_cover = baseViewHolder.getView(R.id.iv_cover);
        ImageView iv_check = baseViewHolder.getView(R.id.iv_check);

        // 设置标题与副标题文本
        name.setText(libraryFileItem.getFileName());
        info.setText(libraryFileItem.getFileMsg());

        // 根据是否有时长字符串控制右下角时长徽标显隐
        if(TextUtils.isEmpty(libraryFileItem.getDuration())){
            // Both branches set visibility, so a recycled row that showed a duration does not keep
            // it; a null or empty duration string hides the badge.
            baseViewHolder.getView(R.id.tv_duration).setVisibility(View.GONE);
        }else {
            baseViewHolder.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_duration,libraryFileItem.getDuration());
        }

        // 若存在封面路径，使用 Picasso 加载封面图
        if(!TextUtils.isEmpty(libraryFileItem.getCoverUrl())){
            // The cover is loaded only when a URL exists. With no URL, the image view is reset
            // to the placeholder color, so a recycled row does not keep a previous cover.
            PicassoUtils.loadImage(mContext,libraryFileItem.getCoverUrl(),iv_cover,R.color.color_c4c4c4,R.color.color_c4c4c4);
        }else {
            iv_cover.setImageResource(R.color.color_c4c4c4);
        }

        // 若文件不存在或不是文件，统一灰色显示
        if (!FileUtils.exists(libraryFileItem.getFileAbsolutePath()) || !FileUtils.isFile(libraryFileItem.getFileAbsolutePath())) {
            // The test needs the path both to exist and to be a regular file, so a path naming a
            // directory is greyed as well.
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // 根据批量选择模式控制勾选图标显隐
        iv_check.setVisibility(isCheckboxVisible?View.VISIBLE:View.GONE);

        // 设置勾选图标状态：选中与否
        iv_check.setImageResource(selectedVideoItems.contains(baseViewHolder.getAdapterPosition()) ? R.drawable.ic_selected : R.drawable.ic_unselect);
        // 批量模式时隐藏右侧按钮
        baseViewHolder.getView(R.id.ll_right).setVisibility(isCheckboxVisible?View.GONE:View.VISIBLE);

    }

    /**
     * 设置是否进入批量选择模式
     */
    public void setCheckboxVisible(boolean flag) {
        // Changes only the flag; rows show or hide the check icon and right-hand buttons when the
        // caller next refreshes.
        isCheckboxVisible = flag;
    }

    /**
     * 切换指定 position 项的选中状态
     */
    public void addAndDeleteVideo(int position){
        // Toggles membership: a present position is removed, an absent one added; two calls with
        // the same position cancel out, and no rebind happens here.
        if (selectedVideoItems.contains(position)) {
            selectedVideoItems.remove(position);
        }else {
            selectedVideoItems.add(position);
        }

    }

    /**
     * 获取所有被选中的 position 集合
     */
    public Set<Integer> getSelectedVideoPositions() {
        // Returns the adapter's own set, so the caller's edits change what convert shows.
        return selectedVideoItems;
    }

    /**
     * 全选所有视频项
     */
    public void selectAll() {
        selectedVideoItems.clear();
        for (int i = 0; i < getItemCount(); i++) {
            // Fills the set with positions 0 to getItemCount() - 1; with 4 rows it becomes {0, 1,
            // 2, 3}.
            selectedVideoItems.add(i);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空所有选中项
     */
    public void clearSelection() {
        selectedVideoItems.clear();
        // Clears every mark and rebinds all rows so the unselected icon shows again.
        notifyDataSetChanged();
    }

}
