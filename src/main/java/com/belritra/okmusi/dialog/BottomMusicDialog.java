/*
 * Bottom sheet showing the player's current queue, with a count header and an empty state. init
 * must run before showDialog, because it creates the backing list and adapter; showDialog then
 * copies the queue from the shared MusicPlayerList into that list and shows the sheet. The dialog
 * reloads the queue when the event bus delivers code 10007. The adapter listens to playlist
 * changes through the player service and to favourite changes through the database manager, and
 * dismiss removes its playlist listener. Clearing empties the service's playlist, cancels its
 * notification and finishes the host activity; the delete callback does this last step only for a
 * PlayerActivity.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.decoration.RecyclerViewDivider;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.music.BottomPlaylistAdapter;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.PlayerActivity;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.utils.PixelUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomMusicDialog extends BaseDialog implements View.OnClickListener {
    private ImageView mIvClear;
    private CustomTextSkinView mTvClose;
    private CustomTextSkinView mTvNum;
    private TextView mTvEmpty;
    private RecyclerView mRv;
    private FrameLayout mRlNum;
    private Activity context;
    private PlayerServicePlus playerService;
    private RelativeLayout mRl;
    private BottomPlaylistAdapter mAdapter;
    private List<MusicContent.MusicItem> list;

    public BottomMusicDialog(Activity context, PlayerServicePlus playerService) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
        this.playerService = playerService;
    }

    @Override
    protected boolean registor() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        switch (eventBase.getCode()) {
            case 10007: {
                initPlaylistData();
                break;
            }
        }
    }

    @Override
    protected void init_dialog(Context context) {
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_list_music, null);
        // Sized to the full screen width and height; both casts require the context to be an
        // Activity.
        this.setContentView(customView, new ViewGroup.LayoutParams(
                PixelUtils.getScreenWidth((Activity)context), PixelUtils.getScreenHeight((Activity)context)));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        customView.setFocusable(false);
        customView.setFocusableInTouchMode(false);
        mRl = customView.findViewById(R.id.rl_parent);
        mRlNum = customView.findViewById(R.id.rl_num);
        mTvNum = customView.findViewById(R.id.tv_num);
        mTvEmpty = customView.findViewById(R.id.tv_empty);
        mIvClear = customView.findViewById(R.id.iv_clear);
        mTvClose = customView.findViewById(R.id.tv_close);
        mRv = findViewById(R.id.tracks);

        mRl.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
    }

    public void init(){
        initRv(this.context);
    }

    /**
     * list is handed to the adapter here and later refilled in place by initPlaylistData, which
     * then calls notifyChanged rather than building a new adapter.
     */
    private void initRv(Context context) {
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new BottomPlaylistAdapter(mRv, list, new BottomPlaylistAdapter.onDeleteListener() {
            @Override
            public void delete() {
                // Event 10004 is sent before the service is cleared; the dialog and activity are
                // closed only when the host is a PlayerActivity.
                EventBusManager.sendEvent(new EventBase<>(10004));
                playerService.clearPlaylist();
                playerService.cancelNotification();
                if (context instanceof PlayerActivity) {
                    ((PlayerActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                    ((Activity)context).finish();
                    playerService.getPlayList().removeLifeCycle(mAdapter);
                }
            }

            @Override
            public void refreshNum() {
                // Recomputes the header from the adapter's current item count; for example, 3
                // items left after a removal shows Now Playing(3).
                mTvNum.setText("Now Playing(" + mAdapter.getItemCount() + ")");
            }
        }, playerService);
        playerService.getPlayList().setLifeCycle(mAdapter);//监听播放列表改变
        DataBaseManager.Instance(context).addPlayListListener(mAdapter);//监听收藏的状态改变
        mRv.setAdapter(mAdapter);
        setRecyclerViewDivider(mRv);
    }

    public void showDialog() {
        initPlaylistData();
        show();
    }

    /**
     * A null queue is treated as empty. In the empty case the count and list are hidden and the
     * empty text is shown without notifying the adapter. Otherwise the header shows the size, for
     * example 5 tracks gives Now Playing(5), and the adapter is told to redraw.
     */
    private void initPlaylistData() {
        list.clear();
        List<MusicContent.MusicItem> playList = MusicPlayerList.getPlayer().getPlayList();
        if (playList != null) {
            list.addAll(playList);
        }
        if (list.size() == 0) {
            mRlNum.setVisibility(View.GONE);
            mRv.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mRlNum.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.VISIBLE);
            mTvNum.setText("Now Playing(" + list.size() + ")");
            mTvEmpty.setVisibility(View.GONE);
            mAdapter.notifyChanged();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // mAdapter is still null if init never ran, and only its playlist listener is removed
        // here.
        if (mAdapter != null) {
            mAdapter.removePlaylistListener();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.rl_parent:
                dismiss();
                break;
            case R.id.iv_clear:
                // Clearing first asks for confirmation; only the confirm dialog's submit runs
                // clearAllPlaylist, and its cancel does nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.showDialog(context.getResources().getString(R.string.clear_music), "", context.getResources().getString(R.string.clear));
                confirmDialog.setOnSubmitListener(new OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... msg) {
                        clearAllPlaylist();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Unlike the adapter's delete path, this finishes the host activity whatever its type and
     * sends no event.
     */
    public void clearAllPlaylist() {
        playerService.clearPlaylist();
        playerService.cancelNotification();
        dismiss();
        context.finish();
    }

    /**
     * Each call adds another decoration, so it is run once per RecyclerView, as initRv does; the
     * divider is inset 20 on both sides.
     */
    public void setRecyclerViewDivider(RecyclerView recyclerView) {
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider.Builder(getContext())
                .setOrientation(1)
                .setStyle(3)
                .setColorRes(R.color.color_e6e6e6)
                .setSize(0.5f)
                .setMarginLeft(20)
                .setMarginRight(20)
                .build();
        recyclerView.addItemDecoration(recyclerViewDivider);
    }
}
