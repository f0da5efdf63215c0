/*
 * Binds audio library entries to list rows. The row whose ID matches the stored current-file ID
 * gets theme-colored text, a blue play or pause icon and a playing indicator. Rows whose path is
 * not an existing regular file are greyed out. The caller sets the current ID, the play flag and
 * batch mode through setters and must refresh the list itself; only selectAll and clearSelection
 * call notifyDataSetChanged. Selection is a set of adapter positions that convert reads to pick
 * each row's check icon, so a toggle from addAndDelete appears only after that row is rebound.
 */
package com.belritra.okmusi.view.library.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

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

////////////////////////////音频列表适配器////////////////////////////

/**
 * 音频列表适配器
 */
public class LibraryMusicAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {

    /** 存放当前播放文件的 ID（初始为 -1 表示无播放） */
    private int mCurrentFileId = -1;
    /** 标记当前项是否正在播放 */
    private boolean isMusicPlay = false;
    /** 存放被选中的音乐项的 adapter position */
    private Set<Integer> selectedMusicItems = new HashSet<>();
    /** 标记是否处于批量选择模式 */
    private boolean isCheckboxVisible = false;

    /**
     * 构造函数
     * @param layoutResId 列表项布局资源 ID
     * @param data 初始数据
     */
    public LibraryMusicAdapter(int layoutResId, List<LibraryFileItem> data) {
        // The layout is supplied by the caller, so it must contain every view ID convert looks up:
        // iv_play, iv_more, name, info, tv_format, state_play, iv_check and ll_right.
        super(layoutResId, data);
    }

    /**
     * 视图绑定
     * @param helper 当前列表项视图容器
     * @param item 当前列表项数据
     */
    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem item) {
        // 为功能按钮注册点击事件
        helper.addOnClickListener(R.id.iv_more);  // 更多按钮
        // Registering these child views routes their clicks to the adapter's child-click listener,
        // separately from a click on the whole row.
        helper.addOnClickListener(R.id.iv_play);  // 播放按钮

        // 获取列表项中视图控件：播放按钮、更多按钮、标题、副标题、格式标签、播放状态指示、勾选图标
        ImageButton playBtn = helper.getView(R.id.iv_play);
        ImageButton moreBtn = helper.getView(R.id.iv_more);

        CustomTextSkinView name = helper.getView(R.id.name);
        CustomTextSkinView info = helper.getView(R.id.info);
        CustomTextSkinView format = helper.getView(R.id.tv_format);
        ImageView stateIv = helper.getView(R.id.state_play);
        ImageView iv_check = helper.getView(R.id.iv_check);

        // 设置标题、副标题、格式标签文本
        name.setText(item.getFileName());
        info.setText(item.getFileMsg2());
        // The label text comes from the static helper combining the item's bit value and format
        // string; its color is set through the format view further down.
        helper.setText(R.id.tv_format, LibraryFileItem.getFormat(item.getBit(), item.getFormat()));

        // 若当前项是正在播放（mCurrentFileId 与 item.getId() 匹配）
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            // 根据是否正在播放切换播放/暂停图标
            if(isMusicPlay) {
                // Reached only when a current ID has been set (not -1) and equals this item's ID;
                // isMusicPlay then selects the pause icon while playing and the play icon
                // otherwise.
                playBtn.setImageResource(R.drawable.ic_pause_blue);
            }else {
                playBtn.setImageResource(R.drawable.ic_play_blue);
            }
            // 更多按钮图标高亮
            moreBtn.setImageResource(R.drawable.ic_more_blue);

            // 解析主题色，并把三行文字统一改为该色
            int color = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            // The same theme color goes to all three texts, so the current row stands out as a
            // whole.
            name.setTextColor(color);
            info.setTextColor(color);
            format.setTextColor(color);

            // 普通模式下显示「播放中」状态图标
            if(!isCheckboxVisible){
                // In batch mode the indicator is hidden, so the check icon alone marks the row's
                // state.
                stateIv.setVisibility(View.VISIBLE);
            }else {
                stateIv.setVisibility(View.GONE);
            }

        } else {  // 非当前播放项
            // 恢复默认播放、更多按钮图标
            playBtn.setImageResource(R.drawable.ic_play_black);
            // Each setting of the highlight branch is reset here, because recycled rows would
            // otherwise keep the look of a previously bound current item.
            moreBtn.setImageResource(R.drawable.ic_more_vertical);
            playBtn.setVisibility(View.VISIBLE);
            stateIv.setVisibility(View.GONE);
            // 标题恢复黑色，副标题与格式标签灰色
            name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // 若文件不存在或不是文件，则统一灰色显示
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            // This runs after the highlight branch, so a missing file stays grey even when it is
            // the current item; for example, with a matching ID and a deleted path, all three
            // texts become color_9c9c9c while the pause icon remains.
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // 根据批量选择模式控制勾选图标显隐
        iv_check.setVisibility(isCheckboxVisible ? View.VISIBLE : View.GONE);

        // 设置勾选图标为选中/未选中
        iv_check.setImageResource(selectedMusicItems.contains(helper.getAdapterPosition())
                ? R.drawable.ic_selected : R.drawable.ic_unselect);
        // 批量模式时隐藏右侧按钮区域
        helper.getView(R.id.ll_right).setVisibility(isCheckboxVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置当前播放项 ID，刷新 UI 时可高亮显示
     */
    public void setCurrentFileId(int fileId){
        // Only stores the ID; visible rows keep their old highlight until the caller refreshes the
        // adapter.
        mCurrentFileId = fileId;
    }

    /**
     * 获取当前播放项 ID
     */
    public int getCurrentFileId(){
        return mCurrentFileId;
    }

    /**
     * 设置当前项是否为“正在播放”
     */
    public void setLoadItemIsMusicPlay(boolean b){
        // Read only when binding the row that matches the current ID, to choose pause or play;
        // takes effect on the next bind.
        isMusicPlay = b;
    }

    /**
     * 设置是否进入批量选择模式
     */
    public void setCheckboxVisible(boolean flag) {
        // Changes only the flag; rows switch between the check icon and the right-hand buttons
        // when they are next bound.
        isCheckboxVisible = flag;
    }

    /**
     * 切换指定 position 项的选中状态
     */
    public void addAndDelete(int position){
        // Toggle: a position already in the set is removed, otherwise it is added, so calling it
        // twice with 3 leaves the set as it was; no refresh happens here.
        if (selectedMusicItems.contains(position)) {
            selectedMusicItems.remove(position);
        }else {
            selectedMusicItems.add(position);
        }

    }

    /**
     * 获取所有被选中的 position 集合
     */
    public Set<Integer> getSelectedMusicPositions() {
        // Returns the adapter's own set, so changes made by the caller alter the selection that
        // convert reads.
        return selectedMusicItems;
    }

    /**
     * 全选所有音乐项
     */
    public void selectAll() {
        selectedMusicItems.clear();
        // Adds every position from 0 to getItemCount() - 1; with 5 rows the set becomes {0, 1, 2,
        // 3, 4}.
        for (int i = 0; i < getItemCount(); i++) {
            selectedMusicItems.add(i);
        }
        // A full refresh rebinds every visible row so the new check icons show at once.
        notifyDataSetChanged();
    }

    /**
     * 清空所有选中项
     */
    public void clearSelection() {
        selectedMusicItems.clear();
        // Rebinds all rows so every check icon returns to the unselected image.
        notifyDataSetChanged();
    }

}
