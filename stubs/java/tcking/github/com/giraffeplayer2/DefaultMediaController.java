/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * The controls over a VideoView. Its own look (built in code: loading spinner, message, a bottom
 * bar with play, seek bar, time and full screen, a title in full screen) is used when a subclass
 * does not bring its own view; the status, gesture and message handling serve subclasses too.
 * Statuses: -1 error, 0 idle, 1 loading, 2 playing, 3 paused, 4 completed. Handler messages:
 * 1 refresh progress, 2 hide the controls, 3 seek to newPosition, 4 hide the fast-forward box.
 */
package tcking.github.com.giraffeplayer2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.tcking.giraffeplayer2.R;
import com.github.tcking.viewquery.ViewQuery;

import java.util.Locale;

import tcking.github.com.giraffeplayer2.trackselector.TracksAdapter;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class DefaultMediaController implements MediaController, Handler.Callback {

    protected Context context;
    protected VideoView videoView;
    protected ViewQuery $;
    protected Handler handler;
    protected AudioManager audioManager;
    protected int defaultTimeout = 3000;
    protected boolean isShowing;
    protected boolean isDragging;
    protected boolean instantSeeking;
    /**
     * The position a drag asks for, below 0 when none is pending.
     */
    protected long newPosition = -1;
    protected int displayModel = GiraffePlayer.DISPLAY_NORMAL;
    protected int errorCode;
    /**
     * Back in full screen leaves the screen instead of leaving full screen (read by the player).
     */
    boolean exitDirectly;

    private int status;
    private long slideStart;
    private View controllerView;
    // The views of the own look; null when a subclass brings its own view.
    private View bottomBox;
    private ProgressBar loading;
    private TextView message;
    private TextView title;
    private TextView time;
    private ImageView play;
    private ImageView fullScreen;
    private SeekBar seekBar;

    public DefaultMediaController(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper(), this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The view is made once (makeControllerView, then initView) and put on the VideoView.
     */
    @Override
    public void bind(VideoView videoView) {
        this.videoView = videoView;
        displayModel = videoView.getDisplayModel();
        if (controllerView == null) {
            controllerView = makeControllerView();
            $ = new ViewQuery(controllerView);
            initView(controllerView);
        }
        videoView.attachControllerView(controllerView);
    }

    @Override
    public void unbind() {
        handler.removeCallbacksAndMessages(null);
        if (controllerView != null && controllerView.getParent() != null) {
            ((ViewGroup) controllerView.getParent()).removeView(controllerView);
        }
    }

    public void setExitDirectly(boolean exitDirectly) {
        this.exitDirectly = exitDirectly;
    }

    protected View makeControllerView() {
        FrameLayout root = new FrameLayout(context);
        loading = new ProgressBar(context);
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        message = text();
        root.addView(message, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView fastForward = text();
        fastForward.setId(R.id.app_video_fastForward_box);
        root.addView(fastForward, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        title = text();
        root.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        play = new ImageView(context);
        bar.addView(play);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1));
        time = text();
        bar.addView(time);
        fullScreen = new ImageView(context);
        fullScreen.setImageResource(android.R.drawable.ic_menu_zoom);
        bar.addView(fullScreen);
        bottomBox = bar;
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        loading.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        fastForward.setVisibility(View.GONE);
        return root;
    }

    private TextView text() {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    /**
     * A tap shows or hides the controls (not while loading or failed).
     */
    protected void initView(View view) {
        if (bottomBox == null) {
            return;
        }
        view.setOnClickListener(v -> {
            if (status == 1 || status == -1) return;
            if (isShowing) hide(false);
            else show(defaultTimeout);
        });
        play.setOnClickListener(v -> {
            GiraffePlayer player = videoView.getPlayer();
            if (player.isPlaying()) player.pause();
            else player.start();
        });
        fullScreen.setOnClickListener(v -> videoView.getPlayer().toggleFullScreen());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || !videoView.isCurrentActivePlayer()) return;
                int duration = videoView.getPlayer().getDuration();
                int position = (int) (duration * (progress / 1000.0));
                if (instantSeeking) videoView.getPlayer().seekTo(position);
                time.setText(generateTime(position) + "/" + generateTime(duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isDragging = true;
                show(3600000);
                handler.removeMessages(1);
                if (instantSeeking) audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (videoView.isCurrentActivePlayer()) {
                    GiraffePlayer player = videoView.getPlayer();
                    if (!instantSeeking) player.seekTo((int) (player.getDuration() * (bar.getProgress() / 1000.0)));
                }
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                isDragging = false;
                show(defaultTimeout);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        showBottomControl(false);
    }

    protected void show(int timeout) {
        if (!isShowing) {
            showBottomControl(true);
            isShowing = true;
        }
        updatePausePlay();
        handler.sendEmptyMessage(1);
        handler.removeMessages(2);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(2), timeout);
        }
    }

    protected void hide(boolean force) {
        if (force || isShowing) {
            handler.removeMessages(1);
            showBottomControl(false);
            isShowing = false;
        }
    }

    /**
     * The title shows only in full screen.
     */
    protected void showBottomControl(boolean show) {
        if (bottomBox == null) {
            return;
        }
        bottomBox.setVisibility(show ? View.VISIBLE : View.GONE);
        title.setText(videoView.getVideoInfo().getTitle());
        title.setVisibility(show && displayModel == GiraffePlayer.DISPLAY_FULL_WINDOW ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the position on the seek bar (0..1000) and as text; returns it.
     */
    protected long setProgress() {
        if (bottomBox == null || isDragging || !videoView.isCurrentActivePlayer()) {
            return 0;
        }
        GiraffePlayer player = videoView.getPlayer();
        long position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        time.setText(generateTime(position) + "/" + generateTime(duration));
        return position;
    }

    protected void updatePausePlay() {
        updatePlayState(videoView.isCurrentActivePlayer() && videoView.getPlayer().isPlaying());
    }

    protected void updatePlayState(boolean playing) {
        if (play != null) {
            play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    public void statusChange(int newStatus) {
        status = newStatus;
        if (bottomBox == null) {
            return;
        }
        loading.setVisibility(newStatus == 1 ? View.VISIBLE : View.GONE);
        message.setVisibility(newStatus == -1 ? View.VISIBLE : View.GONE);
        switch (newStatus) {
            case -1:
                message.setText(String.format(Locale.US, "Cannot play this video (%d)", errorCode));
                hide(true);
                break;
            case 4:
                show(0);
                break;
            default:
                updatePausePlay();
                break;
        }
    }

    protected int getStatus() {
        return status;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                setProgress();
                if (!isDragging && isShowing) {
                    handler.sendMessageDelayed(handler.obtainMessage(1), 300);
                    updatePausePlay();
                }
                break;
            case 2:
                hide(false);
                break;
            case 3:
                if (newPosition >= 0) {
                    videoView.getPlayer().seekTo((int) newPosition);
                    newPosition = -1;
                }
                break;
            case 4:
                $.id(R.id.app_video_fastForward_box).gone();
                break;
        }
        return true;
    }

    /**
     * A horizontal drag: percent is the travel since the drag began over the view's width, and a
     * full width is the whole duration. The seek happens at endGesture().
     */
    protected void onProgressSlide(float percent) {
        GiraffePlayer player = videoView.getPlayer();
        long duration = player.getDuration();
        if (duration <= 0) {
            return;
        }
        if (newPosition < 0) {
            slideStart = player.getCurrentPosition();
        }
        newPosition = Math.max(0, Math.min(duration, slideStart + (long) (percent * duration)));
        long delta = (newPosition - slideStart) / 1000;
        $.id(R.id.app_video_fastForward_box).visible()
                .text((delta >= 0 ? "+" : "") + delta + "s  " + generateTime(newPosition) + "/" + generateTime(duration));
    }

    /**
     * Ends a drag: the pending seek is made and the fast-forward box hides half a second later.
     */
    protected void endGesture() {
        if (newPosition >= 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    protected String generateTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A dialog listing the tracks of the view's video.
     */
    protected DialogFragment getSelectFragment() {
        TrackSelectFragment fragment = new TrackSelectFragment();
        Bundle args = new Bundle();
        args.putString("uri", videoView.getUri());
        fragment.setArguments(args);
        return fragment;
    }

    public static class TrackSelectFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ExpandableListView list = new ExpandableListView(getActivity());
            TracksAdapter adapter = new TracksAdapter();
            list.setAdapter(adapter);
            adapter.load(getArguments().getString("uri"));
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                list.expandGroup(i);
            }
            return new AlertDialog.Builder(getActivity()).setView(list).create();
        }
    }

    public void onDisplayModelChange(int oldModel, int newModel) {
        displayModel = newModel;
        if (bottomBox != null) {
            showBottomControl(isShowing);
        }
    }

    @Override
    public void onPreparing(GiraffePlayer giraffePlayer) {
        statusChange(1);
    }

    @Override
    public void onPrepared(GiraffePlayer giraffePlayer) {
    }

    @Override
    public void onStart(GiraffePlayer giraffePlayer) {
        statusChange(2);
    }

    @Override
    public void onPause(GiraffePlayer giraffePlayer) {
        statusChange(3);
    }

    @Override
    public void onCompletion(GiraffePlayer giraffePlayer) {
        statusChange(4);
    }

    @Override
    public boolean onError(GiraffePlayer giraffePlayer, int what, int extra) {
        errorCode = what;
        statusChange(-1);
        return true;
    }

    /**
     * Buffering shows as loading until playback goes on.
     */
    @Override
    public boolean onInfo(GiraffePlayer giraffePlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            statusChange(1);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && giraffePlayer.isPlaying()) {
            statusChange(2);
        }
        return false;
    }

    @Override
    public void onRelease(GiraffePlayer giraffePlayer) {
        status = 0;
        hide(true);
    }

    @Override
    public void onBufferingUpdate(GiraffePlayer giraffePlayer, int percent) {
    }

    @Override
    public void onSeekComplete(GiraffePlayer giraffePlayer) {
    }

    @Override
    public void onTargetStateChange(int oldState, int newState) {
    }

    @Override
    public void onCurrentStateChange(int oldState, int newState) {
    }

    @Override
    public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText text) {
    }

    @Override
    public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int progress) {
    }

    @Override
    public void onLazyLoadError(GiraffePlayer giraffePlayer, String message) {
    }
}
