/*
 * Drives a compact video control overlay: it inflates its own layout, turns taps and horizontal
 * drags into show/hide and seek actions, and keeps a 0–1000 seek bar and a position/duration label
 * in step with the player. Timing runs through handler messages: what 1 refreshes progress and
 * re-posts itself every 300 ms while the overlay is shown and no drag is active, what 2 hides the
 * overlay, what 3 applies a pending seek and what 4 hides the fast-forward box. show and hide flip
 * isShowing, which gates that refresh loop, and showBottomControl sets the bottom bar, play button
 * and top bar together. Player status changes switch the loading, pause and error views, and two
 * optional listeners report full-screen changes and errors.
 */
package com.belritra.okmusi.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;

import tcking.github.com.giraffeplayer2.GiraffePlayer;

public class SearchResultMediaController extends AbstractCustomMediaController {
    private RelativeLayout mRlPlayBottom;
    private SeekBar mSeekBar;
    private CustomTextSkinView mTvTime;
    /**
     * Receives the player's display model after the full-screen button and after the finish
     * button's back handling; may stay null.
     */
    private OnVideoFullListener mOnVideoFullListener;
    /**
     * Called each time status -1 shows the error view; may stay null.
     */
    private OnVideoRetryErrorListener mOnVideoRetryErrorListener;
    public interface OnVideoFullListener {
        void OnVideoFull(int displayModel);
    }
    public interface OnVideoRetryErrorListener {
        void OnVideoRetryError();
    }
    @Override
    protected View makeControllerView() {
        return LayoutInflater.from(context).inflate(R.layout.layout_search_result_media_controller, videoView, false);
    }
    public SearchResultMediaController(Context context) {
        super(context);
    }
    @Override protected void initView(View v){
        super.initView(v);
        mRlPlayBottom = (RelativeLayout) v.findViewById(R.id.app_video_bottom_box);
        mSeekBar = (SeekBar) v.findViewById(R.id.app_video_seekBar);
        // The bar works in per-mille of the duration, so setProgress and the seek listener both
        // scale by 1000.
        mSeekBar.setMax(1000);
        mTvTime = (CustomTextSkinView) v.findViewById(R.id.tv_time);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // These flags are set once per gesture, on the first scroll after onDown, and then
            // reused for every later scroll event of the same drag.
            private boolean toSeek;
            private boolean volumeControl;
            private boolean firstTouch;

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // In statuses 1, 4 and -1 the tap is not consumed, so the overlay does not toggle
                // and the touch listener's action switch sees the event instead.
                if (getStatus()==1 || getStatus()==4 || getStatus()==-1) return false;
                if (isShowing)
                    hide(false);
                else
                    show(defaultTimeout);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps are consumed and trigger no action.
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Makes the next onScroll decide the drag direction anew.
                firstTouch = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A view that is not the active player consumes the scroll without seeking.
                if (!videoView.isCurrentActivePlayer()) return true;
                // horizontal seeking only in portrait fast-forward mode or full window
                if (portraitFastForWard || displayModel == 1) {
                    float x = e1.getX();
                    float y1 = e1.getY();
                    float y2 = e2.getY();
                    // Measured from the gesture's start point rather than the previous event, so
                    // the slide passed on is the whole drag; on a 1000 px wide view, a drag from
                    // x=600 to x=800 gives distanceHor -200 and a slide of +0.2.
                    float distanceHor = x - e2.getX();
                    if (firstTouch) {
                        // The direction is locked on the first scroll: mostly horizontal movement
                        // makes the whole drag a seek, mostly vertical movement disables seeking
                        // until the next onDown.
                        toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                        volumeControl = x > videoView.getWidth() * 0.5f;
                        firstTouch = false;
                    }

                    GiraffePlayer player = videoView.getPlayer();

                    if (toSeek && player.canSeekForward()){
                        onProgressSlide(-distanceHor / videoView.getWidth());
                    }
                }
                return true;
            }
        });
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // Every touch is consumed; when the detector does not consume an event, an up, cancel or
        // outside action ends the gesture through endGesture.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        endGesture();
                        break;
                }
                return true;
            }
        });
        // Toggles full screen through the player, then reports the resulting display model; with
        // no player the click does nothing.
        mIvFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiraffePlayer player = videoView.getPlayer();
                if (player!=null) {
                    player.toggleFullScreen();
                    if (mOnVideoFullListener != null) {
                        mOnVideoFullListener.OnVideoFull(player.getDisplayModel());
                    }
                }
            }
        });
        // Both branches below run the same steps whether or not a back-press listener is set: the
        // player handles back first, the activity finishes only when the player returns false, and
        // the display model is then reported. The view's context must be an Activity for the casts
        // to succeed.
        $.id(R.id.app_video_finish).view().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                if (backPressListener != null) {
                    GiraffePlayer player = videoView.getPlayer();
                    if (player != null) {
                        if (!player.onBackPressed()) {
                            ((Activity) videoView.getContext()).finish();
                        }
                        if (mOnVideoFullListener != null) {
                            mOnVideoFullListener.OnVideoFull(player.getDisplayModel());
                        }
                    } else {
                        ((Activity) videoView.getContext()).finish();
                    }
                } else {
                    GiraffePlayer player = videoView.getPlayer();
                    if (player != null) {
                        if (!player.onBackPressed()) {
                            ((Activity) videoView.getContext()).finish();
                        }
                        if (mOnVideoFullListener != null) {
                            mOnVideoFullListener.OnVideoFull(player.getDisplayModel());
                        }
                    } else {
                        ((Activity) videoView.getContext()).finish();
                    }
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(seekListener);
        // The bottom controls start hidden and first appear through show on a tap.
        showBottomControl(false);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
    }

    @Override
    public void hideRetry() {
        super.hideRetry();
        // Also hides the error view that status -1 shows.
        $.id(R.id.ll_error).gone();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                hide(false);
                break;
            case 1:
                setProgress();
                if (!isDragging && isShowing) {
                    // The loop continues only while shown and not dragging; hide and
                    // onStartTrackingTouch remove pending what 1 messages, which stops it.
                    msg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg, 300);
                    updatePausePlay();
                }
                break;
            case 4:
                $.id(R.id.app_video_fastForward_box).gone();
                break;
            case 3:
                // newPosition is -1 when no seek is pending; resetting it after seeking makes a
                // repeated what 3 do nothing.
                if (newPosition>=0) {
                    videoView.getPlayer().seekTo((int) newPosition);
                    newPosition = -1;
                }
                break;
        }
        return true;
    }

    @Override
    protected void hide(boolean force){
        // force re-applies the hidden state and clears the refresh loop even when isShowing is
        // already false.
        if (force || isShowing) {
            handler.removeMessages(1);
            showBottomControl(false);
            isShowing = false;
        }
    }

    @Override
    protected long setProgress(){
            // During a drag the thumb follows the finger, so no update is made and 0 is returned.
            if (isDragging) {
                return 0;
            }
            if (!videoView.isCurrentActivePlayer()) {
                mSeekBar.setProgress(0);
                return 0;
            }
            GiraffePlayer player = videoView.getPlayer();
            int state = player.getCurrentState();
            // In statuses 0, 1 and -1 the bar and label are left as they are.
            if (state == 0 || state == 1 || state == -1) {
                return 0;
            }
            long position = player.getCurrentPosition();
            int duration = player.getDuration();
            if (mSeekBar != null) {
                if (duration > 0) {
                    // Multiplying as long first keeps precision and avoids int overflow; position
                    // 30000 ms of 120000 gives 250. A duration of 0 or less leaves the bar
                    // unchanged and avoids dividing by zero.
                    long pos = 1000L * position / duration;
                    mSeekBar.setProgress((int) pos);
                }
                int percent = player.getBufferPercentage();
                // Buffer percent 0–100 is scaled to the 0–1000 range, so 45 becomes 450.
                mSeekBar.setSecondaryProgress(percent * 10);
            }
            // The label is updated even when the duration is not positive.
            mTvTime.setText(generateTime(position) + "/" + generateTime(duration));
            return position;
            }

    @Override
    protected void updatePausePlay(){
        if (videoView.isCurrentActivePlayer()) {
            if (videoView.getPlayer().isPlaying()) {
                updatePlayState(true);
            } else {
                updatePlayState(false);
            }
        } else {
            updatePlayState(false);//显示播放按钮
            // A view that is not the active player shows a zeroed time label.
            mTvTime.setText("00:00/00:00");
        }
    }

    @Override
    protected void show(int timeout){
        // Only the first call after hiding changes visibility; later calls refresh the play state
        // and restart the timeout.
        if (!isShowing) {
            showBottomControl(true);
            isShowing = true;
        }
        updatePausePlay();
        // Starts the refresh loop at once; handleMessage keeps it running.
        handler.sendEmptyMessage(1);

        // Any earlier hide timer is cancelled so the timeout counts from now; a timeout of 0 keeps
        // the overlay until something hides it.
        handler.removeMessages(2);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(2), timeout);
        }
    }

    @Override
    protected void showBottomControl(boolean show){
        // Display model 2 keeps the bottom bar, play button and top bar hidden whatever show says.
        if (displayModel == 2) {
            show = false;
        }
        mRlPlayBottom.setVisibility(show ? View.VISIBLE : View.GONE);
        mIvPlayState.setVisibility(show ? View.VISIBLE : View.GONE);
        showFullScreenState(show);
    }

    private void showFullScreenState(boolean show) {
            // Only display model 1 shows the top bar with the video title and uses the landscape
            // icon; other models hide the top bar and use the portrait icon.
            if (displayModel == 1) {
                if (show) {
                    $.id(R.id.app_video_title).text(videoView.getVideoInfo().getTitle());
                    $.id(R.id.app_video_top_box).visible();
                } else {
                    $.id(R.id.app_video_top_box).gone();
                }
                $.id(R.id.app_video_fullscreen).image(landScapeRes);
            } else {
                $.id(R.id.app_video_top_box).gone();
                $.id(R.id.app_video_fullscreen).image(portraitRes);
            }
    }

    /**
     * Hides the views directly without clearing isShowing or the handler, so pending refresh or
     * hide messages still run.
     */
    public void hideController() {
        mRlPlayBottom.setVisibility(View.GONE);
        mIvPlayState.setVisibility(View.GONE);
        mIvCover.setVisibility(View.GONE);
    }

    @Override
    public void statusChange(int newStatus) {
        super.statusChange(newStatus);
        switch (newStatus) {
            case -1:
                $.id(R.id.app_video_pause_icon).gone();
                // This error view is cleared again by hideRetry or by status 1.
                $.id(R.id.ll_error).visible();
                if (mOnVideoRetryErrorListener != null) {
                    mOnVideoRetryErrorListener.OnVideoRetryError();
                }
                break;
            case 3:
                updatePlayState(false);
                break;
            case 4:
                updatePlayState(false);
                $.id(R.id.app_video_pause_icon).visible();
                break;
            case 1:
                updatePlayState(true);
                // Status 1 also clears any error view and hides the bottom controls without
                // changing isShowing.
                $.id(R.id.app_video_loading).visible();
                $.id(R.id.ll_error).gone();
                showBottomControl(false);
                break;
            case 2:
                $.id(R.id.app_video_loading).gone();
                updatePlayState(true);
                break;
        }
    }

    @Override
    public void onDisplayModelChange(int oldModel, int newModel) {
        super.onDisplayModelChange(oldModel, newModel);
        // In model 1 this shows the top bar even when the overlay itself is hidden.
        showFullScreenState(displayModel == 1);
    }

    protected final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            isDragging = true;
            // The overlay stays up for an hour while dragging, and the refresh loop stops so it
            // does not move the thumb under the finger; instant seeking also mutes the music
            // stream for the drag.
            show(3600000);
            handler.removeMessages(1);
            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            if (!videoView.isCurrentActivePlayer()) return;
            GiraffePlayer mediaPlayer = videoView.getPlayer();
            int duration = mediaPlayer.getDuration();
            // Duration 200000 ms and progress 250 give 200000 × 0.25 = 50000 ms; instant seeking
            // seeks on each change, otherwise only the label follows until release.
            int newposition = (int) (duration * (progress * 1.0 / 1000.0));
            String time = generateTime(newposition);
            if (instantSeeking) {
                mediaPlayer.seekTo(newposition);
            }
            mTvTime.setText(time + "/" + generateTime(duration));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking the single seek happens here, from the final progress.
            if (!instantSeeking && videoView.isCurrentActivePlayer()) {
                GiraffePlayer mediaPlayer = videoView.getPlayer();
                mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * (bar.getProgress() * 1.0 / 1000.0)));
            }
            show(defaultTimeout);
            handler.removeMessages(1);
            // The stream is unmuted on every release, whether or not it was muted.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isDragging = false;
            // The refresh loop restarts one second after release rather than at once.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    public void setOnVideoFullListener(OnVideoFullListener listener) {
        this.mOnVideoFullListener = listener;
    }

    public void setOnVideoRetryErrorListener(OnVideoRetryErrorListener listener) {
        this.mOnVideoRetryErrorListener = listener;
    }
}
