/*
 * Binds audio library entries to rows with the same highlight rules as the library audio list. The
 * current file ID comes from the last-played record saved in SharedPreferences, and the attached
 * player service decides between the pause and play icons. The constructor reads the
 * "CURRENT_PLAY" JSON once through initCache; setCurrentFileId and setPlayerService replace that
 * state later, and openBatchSelectMode toggles batch mode. Selection lives on each item's
 * isSelected flag, not in the adapter. With home set, only the row whose parent position is the
 * last data index gets a 68 dp bottom margin.
 */
package com.belritra.okmusi.view.library.adapter;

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

/**
 * 音频列表适配器
 */
public class MusicAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {

    /** 上下文 */
    private Context mContext;
    /** 当前播放文件的 ID（-1 表示无播放） */
    private int mCurrentFileId = -1;
    /** 是否已初始化音乐列表（外部控制） */
    private boolean music_init = false;
    private boolean notify = false;
    /** 音频播放服务引用 */
    private PlayerServicePlus playerService;
    /** 当前播放的音乐数据对象 */
    private MusicContent.MusicItem musicItem;
    /** 是否为首页展示（用于设置底部边距） */
    private boolean home;
    /** 是否为已下载列表 */
    private boolean downloaded;
    /** 是否开启批量选择模式 */
    private boolean batchSelectMode;

    /**
     * 构造函数，初始化上下文并读取上次播放记录
     */
    public MusicAdapter(Context context, List<LibraryFileItem> data) {
        // The row layout is fixed here; the context is kept in a field of this class for resource
        // and theme lookups during binding.
        super(R.layout.layout_library_music_item, data);
        mContext = context;
        // 从 SharedPreferences 中读取上次播放的音乐信息
        initCache(context, getClass().getSimpleName());
    }

    /**
     * 从缓存中读取“上次播放”的数据，设置 mCurrentFileId
     */
    public void initCache(Context context, String packageName) {
        // The packageName argument is used only as the log tag; the constructor passes this
        // class's simple name.
        String a_play = SharedPreferencesUtils.getKey(context, "CURRENT_PLAY");
        // A missing or empty record leaves mCurrentFileId at -1, so no row is highlighted.
        if (!TextUtils.isEmpty(a_play)) {
            Object object = null;
            try {
                // 将 JSON 字符串反序列化为 MusicItem 对象
                object = GsonUtils.jsonToObject(a_play, MusicContent.MusicItem.class);
                // instanceof is false for a null result, so musicItem and mCurrentFileId are
                // assigned only when the JSON parsed to a MusicItem; a parse exception leaves both
                // unchanged.
                if (object instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) object;
                    mCurrentFileId = musicItem.getFileId();
                    L.e(packageName, a_play);
                }
            } catch (Exception e) {
                // 解析失败时记录异常
                e.printStackTrace();
            }
        }
    }

    /**
     * BaseQuickAdapter 核心方法，用于绑定一条音频数据到列表项视图
     */
    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem item) {
        // 注册“更多”和“播放”按钮点击事件
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);

        // 获取列表项中的视图控件
        ImageButton playBtn = helper.getView(R.id.iv_play);
        ImageButton moreBtn = helper.getView(R.id.iv_more);

        CustomTextSkinView name = helper.getView(R.id.name);
        CustomTextSkinView info = helper.getView(R.id.info);
        CustomTextSkinView format = helper.getView(R.id.tv_format);
        ImageView stateIv = helper.getView(R.id.state_play);
        ImageView iv_check = helper.getView(R.id.iv_check);

        // 设置标题、子标题和格式信息
        name.setText(item.getFileName());
        info.setText(item.getFileMsg2());
        helper.setText(R.id.tv_format, LibraryFileItem.getFormat(item.getBit(), item.getFormat()));

        // 如果当前项是正在播放的文件，高亮显示并切换图标
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            // The icon follows the service's live state at bind time rather than a stored flag;
            // with no service attached this step is skipped.
            if(playerService != null) {
                if (playerService.isPlaying()) { // 正在播放
                    playBtn.setImageResource(R.drawable.ic_pause_blue);
                } else { // 暂停
                    playBtn.setImageResource(R.drawable.ic_play_blue);
                }
            }
            moreBtn.setImageResource(R.drawable.ic_more_blue);

            // 使用主题色（colorPrimary）高亮文字
            int color = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            // Title, info and format share the theme's colorPrimary so the current row stands out.
            name.setTextColor(color);
            info.setTextColor(color);
            format.setTextColor(color);

            // 非批量模式下显示“正在播放”状态图标
            if(!batchSelectMode){
                // In batch mode the indicator is hidden, leaving the check icon as the row's only
                // state mark.
                stateIv.setVisibility(View.VISIBLE);
            }else {
                stateIv.setVisibility(View.GONE);
            }

        } else {
            // 非当前播放项，恢复默认图标和文字颜色
            playBtn.setImageResource(R.drawable.ic_play_black);
            // Every highlight setting is reset because rows are recycled and would otherwise keep
            // a previous current item's look.
            moreBtn.setImageResource(R.drawable.ic_more_vertical);
            playBtn.setVisibility(View.VISIBLE);
            stateIv.setVisibility(View.GONE);
            name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // 如果文件不存在或不是标准文件，全部文字显示为灰色
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            // Applied after the highlight branch, so an unavailable file is grey even when it is
            // the current one.
            name.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            info.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
            format.setTextColor(mContext.getResources().getColor(R.color.color_9c9c9c));
        }

        // 控制勾选框显示隐藏（批量选择模式）
        iv_check.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);

        // 勾选状态图标变更
        iv_check.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);

        // 批量模式时隐藏右侧按钮
        helper.getView(R.id.ll_right).setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);

        // 如果是在首页显示，仅给最后一项设置底部间距
        if(home){
            // The cast holds because RecyclerView's row LayoutParams extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)helper.itemView.getLayoutParams();
            // With 10 items, the row for which getParentPosition returns 9 gets 68 dp, converted
            // to pixels by dp2px; others are set back to 0, since recycled rows may carry the
            // margin.
            if(getParentPosition(item) == getData().size()-1){
                mlp.bottomMargin = PixelUtils.dp2px(mContext,68.0F);
            }else {
                mlp.bottomMargin = 0;
            }
            helper.itemView.setLayoutParams(mlp);
        }
    }

    // 设置当前播放的文件 ID
    public void setCurrentFileId(int fileId) {
        // Only stores the ID; rows change highlight when the caller next refreshes the list.
        mCurrentFileId = fileId;
    }

    // 获取当前播放的文件 ID
    public int getCurrentFileId() {
        return mCurrentFileId;
    }

    // 外部控制是否已加载音乐数据
    public void setMusicInit(boolean flag) {
        music_init = flag;
    }

    // 设置是否为“已下载”列表
    public void setDownloaded(boolean flag) {
        downloaded = flag;
    }

    // 设置播放服务对象（用于播放状态判断）
    public void setPlayerService(PlayerServicePlus service) {
        // This reference is queried each time the current row is bound, so it must be set before a
        // rebind for the pause or play icon to change.
        playerService = service;
    }

    // 设置是否在首页展示
    public void setHome(boolean flag) {
        // Read on every bind; rows get or lose the bottom margin after the next refresh.
        this.home = flag;
    }

    // 开启/关闭批量选择模式
    public void openBatchSelectMode(boolean flag) {
        // Only flips the flag; rows swap the right-hand buttons for the check icon when rebound.
        this.batchSelectMode = flag;
    }

    // 判断当前是否处于批量选择模式
    public boolean isBatchSelectMode() {
        return batchSelectMode;
    }

}
