/*
 * Controller for the floating video window: a rounded mask holds the play, full-screen and close
 * controls. The mask starts hidden and is toggled by taps that the service forwards to maskClick.
 * Handler message 1 refreshes the play/pause icon every 300 ms while the mask shows and no drag is
 * under way, and message 2 hides the mask, so show schedules a hide after its timeout.
 * statusChange shows or hides the mask and the error layout for each player status, and close and
 * full-screen clicks go to controllerListener.
 */
package com.belritra.okmusi.video;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.radius.RadiusRelativeLayout;
import com.brimevia.lib.utils.DrawableHelper;

public class FloatMediaController extends AbstractCustomMediaController {

    private ImageView iv_close;

    private RadiusRelativeLayout rl_mask;

    public FloatMediaController(Context context) {
        super(context);
    }

    @Override
    protected View makeControllerView() {
        // Inflated against videoView for its layout parameters but not attached, because
        // attachToRoot is false.
        return LayoutInflater.from(context).inflate(R.layout.layout_float_media_controller, videoView, false);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        rl_mask = (RadiusRelativeLayout) rootView.findViewById(R.id.rl_mask);
        iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        // Tints the close icon white.
        DrawableHelper.withContext(rootView.getContext())
                .withColor(rootView.getResources().getColor(android.R.color.white))
                .withDrawable(R.drawable.ic_close_dialog)
                .tint()
                .applyTo(iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerListener != null) {
                    controllerListener.onVideoClose();
                }
            }
        });

        mIvFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerListener != null) {
                    controllerListener.onVideoFullScreen();
                }
            }
        });

        // The controls start hidden until the first tap.
        showControl(false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The loop stops once the mask is hidden or a drag starts, because no new message
                // is queued then.
                if (!isDragging && isShowing) {
                    Message newMsg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(newMsg, 300);
                    updatePausePlay();
                }
                break;
            case 2:
                hide(false);
                break;
        }
        // Every message counts as handled, including codes other than 1 and 2.
        return true;
    }

    @Override
    protected void show(int timeout) {
        // isShowing guards the mask, so repeated calls only refresh the icon and restart the
        // timers.
        if (!isShowing) {
            showControl(true);
            isShowing = true;
        }
        updatePausePlay();

        handler.sendEmptyMessage(1);

        // Any earlier hide is dropped so the timeout counts from this call; a timeout of 0 keeps
        // the mask up until it is hidden.
        handler.removeMessages(2);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(2), timeout);
        }
    }

    @Override
    protected void updatePausePlay() {
        // Shows the play icon unless this view owns the active player and that player is playing.
        if (videoView.isCurrentActivePlayer()) {
            if (videoView.getPlayer().isPlaying()) {
                updatePlayState(true);
            } else {
                updatePlayState(false);
            }
        } else {
            updatePlayState(false);
        }
    }

    @Override
    protected void hide(boolean force) {
        // force hides even when isShowing is already false; either way the refresh loop is
        // cancelled.
        if (force || isShowing) {
            handler.removeMessages(1);
            showControl(false);
            isShowing = false;
        }
    }

    protected void showControl(boolean visibility) {
        // In display mode 2 the mask never shows, whatever is asked.
        visibility = displayModel == 2 ? false : visibility;
        this.rl_mask.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void statusChange(int newStatus) {
        super.statusChange(newStatus);
        Log.d("test", "test" + newStatus);
        // Status 1 hides the mask; -1 hides it and shows the error layout; 2 shows the pause icon
        // and hides errors; 3 shows the play icon; 4 hides errors and shows the play icon; other
        // values change nothing here.
        switch (newStatus) {
            case 1:
                $.id(R.id.rl_mask).gone();
                break;
            case -1:
                $.id(R.id.rl_mask).gone();
                $.id(R.id.ll_error).visible();
                break;
            case 2:
                $.id(R.id.app_video_pause_icon).image(R.drawable.ic_player_pause);
                $.id(R.id.ll_error).gone();
                break;
            case 3:
                $.id(R.id.app_video_pause_icon).image(R.drawable.ic_player_play);
                break;
            case 4:
                $.id(R.id.ll_error).gone();
                $.id(R.id.app_video_pause_icon).image(R.drawable.ic_player_play);
                break;
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // After the base clears the error and notifies the listener, status 1 hides the mask.
        statusChange(1);
    }

    @Override
    public void hideRetry(){
        super.hideRetry();
        $.id(R.id.ll_error).gone();
    }

    public boolean maskClick() {
        // Taps in status 1 or -1 are ignored and return false; the service does not read the
        // result.
        if (getStatus() == 1 || getStatus() == -1) {
            return false;
        }
        if (isShowing) {
            hide(false);
        } else {
            show(defaultTimeout);
        }
        return true;
    }

    @Override
    protected void updatePlayState(boolean mPlaying) {
        // The base sets the shadowed icons first and these plain ones replace them, so the plain
        // icons are what show.
        super.updatePlayState(mPlaying);
        if (mPlaying) {
            mIvPlayState.setImageResource(R.drawable.ic_player_pause);
        } else {
            mIvPlayState.setImageResource(R.drawable.ic_player_play);
        }
    }
}
