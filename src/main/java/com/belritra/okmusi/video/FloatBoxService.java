/*
 * Runs a small draggable video window drawn over other apps, driven by app broadcasts.
 * MessageBrocastReceiver turns each broadcast action into a Message for the handler, which stores
 * video info, shows, closes, pauses or resumes the window. Those cases share videoUrl, videoTitle,
 * videoImg, music, seekTo and play. A show inflates a fresh layout with a VideoView and a
 * FloatMediaController, adds it through WindowManager and starts playback, and removeWindowViews
 * detaches the added views. Bound clients reach the service through FloatBinder; setActivity
 * supplies the activity that is passed to the video view and used for the full-screen launch.
 */
package com.belritra.okmusi.video;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.service.message.WindowsView;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.PixelUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoView;

public class FloatBoxService extends Service implements View.OnTouchListener {
    /**
     * Handler message codes; MessageBrocastReceiver maps each broadcast action to one of them.
     */
    public static final int CODE_SET_VIDEO_INFO = 20002;
    public static final int CODE_SHOW_FLOAT_BOX = 20003;
    public static final int CODE_CLOSE_FLOAT_BOX = 20004;
    public static final int CODE_RESUME_FLOAT_BOX = 20005;
    public static final int CODE_PAUSE_FLOAT_BOX = 20006;
    /**
     * Windows currently attached; removeWindowViews detaches each one and empties the list.
     */
    private List<WindowsView> views;
    private WindowManager manager;
    private WindowManager.LayoutParams layoutParams;
    private String videoUrl, videoTitle, videoImg;
    /**
     * isMove is what onTouch returns, true after a touch ends away from where it began; music
     * comes from the fourth field of the video info.
     */
    private boolean isMove,music;
    /**
     * Raw screen coordinates track the drag; the view-local start and stop points tell a drag from
     * a tap.
     */
    private int mTouchStartX, mTouchStartY, mTouchCurrentX, mTouchCurrentY;
    private int mStartX, mStartY, mStopX, mStopY;
    /**
     * Set by showFloatVideoBox and cleared by a close or by onVideoClose; only the resume case
     * reads it.
     */
    private boolean play;
    /**
     * Handed to each VideoView and used to launch full-screen playback.
     */
    private Activity activity;
    private FloatBinder binder = new FloatBinder();
    private MessageBrocastReceiver receiver;
    /**
     * Built with no Looper argument while the service is constructed, so commands from the
     * receiver run on that thread one at a time, in arrival order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_SHOW_FLOAT_BOX:
                    // obj here is always a boxed Integer put there by the receiver's seekTo; it
                    // becomes the start position for the window being shown.
                    seekTo = (int) msg.obj;
                    showFloatVideoBox();
                    break;
                case CODE_CLOSE_FLOAT_BOX:
                    removeWindowViews();
                    play = false;
                    if(PlayerManager.getInstance().getCurrentPlayer()!=null){
                        // If a player exists, its position goes out as event 8001, or 0 when the
                        // duration reads 0. Example: position 42000 with duration 90000 sends
                        // 42000.
                        boolean goOn = PlayerManager.getInstance().getCurrentPlayer().getDuration() == 0 ? true : false;
                        int seek = goOn ? 0 : PlayerManager.getInstance().getCurrentPlayer().getCurrentPosition();
                        L.e("seekTo",""+seek+",");
                        EventBusManager.sendEvent(new EventBase<Integer>(8001,seek));
                    }
                    break;
                case CODE_PAUSE_FLOAT_BOX:
                    // Without video info a pause does nothing and leaves seekTo as it was.
                    if (TextUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    // The window goes, but play stays true and the position is kept in seekTo, so
                    // a later show or resume starts at that point.
                    removeWindowViews();
                    if(PlayerManager.getInstance().getCurrentPlayer()!=null){
                        boolean goOn = PlayerManager.getInstance().getCurrentPlayer().getDuration() == 0 ? true : false;
                        seekTo = goOn ? 0 : PlayerManager.getInstance().getCurrentPlayer().getCurrentPosition();
                        L.e("seekTo",""+seekTo+",");
                    }
                    break;
                case CODE_SET_VIDEO_INFO:
                    // obj is the EXTRA_PARAMS string, or null when the extra was missing;
                    // setVideoInfo ignores a null.
                    setVideoInfo(msg.obj);
                    break;
                case CODE_RESUME_FLOAT_BOX:
                    // play is true only while the window was last shown and not closed, so a
                    // pause followed by a resume after the close does nothing.
                    if (play) {
                        // The reopen waits 400 ms and reuses the stored video info and seekTo.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFloatVideoBox();
                            }
                        }, 400);
                    }
                    break;
            }
        }
    };
    /**
     * Start position for the next initPlay, which clears it once it has been handed to the
     * controller; the show and pause cases set it.
     */
    private int seekTo;

    @Override
    public void onCreate() {
        super.onCreate();
        init_params();

        // Registered for the life of the service and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.com.belritra.okmusi.action_set_float_video_msg");
        filter.addAction("android.intent.action.com.belritra.okmusi.action_show_float_video");
        filter.addAction("android.intent.action.com.belritra.okmusi.action_close_float_video");
        filter.addAction("android.intent.action.com.belritra.okmusi.action_pause_float_video");
        filter.addAction("android.intent.action.com.belritra.okmusi.action_resume_float_video");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        receiver = new MessageBrocastReceiver(this);
        if (Build.VERSION.SDK_INT >= 33) {
            // 0x4 is Context.RECEIVER_NOT_EXPORTED, available from API 33
            registerReceiver(receiver, filter, 0x4);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same binder, which hands back this service.
        return binder;
    }

    public void init_params() {
        if (views == null) {
            views = new ArrayList<>();
        }
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions take TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window is 170 by 96 dp and anchored at the top-left corner, so x and y are plain
        // offsets from it.
        layoutParams.width = PixelUtils.dp2px(this,170);
        layoutParams.height = PixelUtils.dp2px(this,96);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so keys stay with the app beneath; not touch modal, so touches outside
        // the window go to whatever lies below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        initWindowLocation();
    }

    private void initWindowLocation() {
        // The default spot is 170 dp right and 96 dp down; showFloatVideoBox calls this on every
        // show, so a reopened window comes back here rather than where it was dragged.
        layoutParams.x = PixelUtils.dp2px(this, 170);
        layoutParams.y = PixelUtils.dp2px(this, 96);
    }

    public void setVideoInfo(Object obj) {
        if (obj instanceof String) {
            // Expects "url,title,image" with an optional fourth field; with fewer than three
            // fields the earlier info stays. Example: "u,t,i" gives music false, "u,t,i,true"
            // gives true, and "u,t,i,yes" gives false, since parseBoolean accepts only true in any
            // letter case.
            String[] params = ((String) obj).split(",");
            if (params.length < 3) {
                return;
            }
            videoUrl = params[0];
            videoTitle = params[1];
            videoImg = params[2];
            music = params.length < 4 || TextUtils.isEmpty(params[3]) ? false:Boolean.parseBoolean(params[3]);

            L.e("setVideoInfo",""+videoUrl+","+videoTitle+","+videoImg);
        }
    }

    public void showFloatVideoBox() {
        try{
            LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Each show inflates a new layout, so nothing from an earlier window is reused.
            View view = inf.inflate(R.layout.layout_float_box, null);
            RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
            WindowsView windowsView = new WindowsView(view, rl_parent);
            final VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
            videoView.getVideoInfo().setTitle(videoTitle);
            videoView.setVideoPath(videoUrl);
            videoView.setActivity(activity);
            // The controller gets the service as its context.
            final FloatMediaController controller = new FloatMediaController(this);
            controller.setControllerListener(new AbstractCustomMediaController.controllerListener() {
                @Override
                public void onVideoClose() {
                    // Close stops the player, removes the window, sends event 8002 and clears
                    // play, so no resume reopens it.
                    closeVideo(videoView);
                    EventBusManager.sendEvent(new EventBase<Void>(8002));
                    play=false;
                }

                @Override
                public void onVideoFullScreen() {
                    // Passes url, title, an empty image and the current position (0 when the
                    // duration is 0) to the full-screen player, then stops and removes this
                    // window.
                    IntentHelper.fromFloatPlayVideo(activity,videoUrl,videoTitle,"",videoView.getPlayer().getDuration()==0?0:videoView.getPlayer().getCurrentPosition());
                    closeVideo(videoView);
                }

                @Override
                public void onVideoRetry() {
                    // Retry hides the error layout and runs initPlay again on the same view.
                    controller.hideRetry();
                    initPlay(videoView,controller);
                }
            });

            // The service handles touches on the window, for both dragging and taps.
            view.setOnTouchListener(this);

            initWindowLocation();
            // The view is added to the views list only once addView succeeds, so removeWindowViews
            // never removes a view that was not attached; the player starts only in a window.
            manager.addView(view, layoutParams);
            initPlay(videoView,controller);
            manager.updateViewLayout(view, layoutParams);
            views.add(windowsView);
            play=true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initPlay(VideoView videoView, FloatMediaController controller){
        // The controller is attached before the music flag and background are set and before
        // playback starts.
        videoView.initMediaController(controller);
        controller.setMusic(music);

        videoView.getVideoInfo()
                .setBgColor(getResources().getColor(R.color.color_2c2c2c));
        videoView.getPlayer().start();

        // A pending position goes to the controller, which seeks in onPrepared; clearing it here
        // keeps a later show from using it again.
        if(seekTo!=0){
            controller.seekTo(seekTo);
            seekTo=0;
        }
    }

    private void closeVideo(VideoView videoView){
        // Stops only the given player, then removes every listed window.
        videoView.getPlayer().stop();
        removeWindowViews();
    }

    private void removeWindowViews() {
        try {
            // An empty list means no window is attached, so there is nothing to remove.
            if (views.isEmpty()) {
                return;
            }
            for (WindowsView v : views) {
                manager.removeView(v.getViewParent());
            }
            views.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // A window still showing goes with the service, and its player stops.
        for (WindowsView v : views) {
            ((VideoView) v.getViewParent().findViewById(R.id.video_view)).getPlayer().stop();
        }
        removeWindowViews();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw points follow the finger on screen, while the getX and getY points are
                // relative to the view and are kept to tell a tap from a drag.
                isMove = false;
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchCurrentX = (int) event.getRawX();
                mTouchCurrentY = (int) event.getRawY();

                // Each move adds only the change since the last event, because the start point is
                // reset below. Example: raw x going from 100 to 130 moves the window 30 px right.
                layoutParams.x += mTouchCurrentX - mTouchStartX;
                layoutParams.y += mTouchCurrentY - mTouchStartY;

                manager.updateViewLayout(view, layoutParams);
                mTouchStartX = mTouchCurrentX;
                mTouchStartY = mTouchCurrentY;
                break;
            case MotionEvent.ACTION_UP:
                mStopX = (int) event.getX();
                mStopY = (int) event.getY();
                // A difference of one pixel or more on either view-local axis counts as a drag;
                // anything less is a tap that toggles the controls through maskClick.
                if ((Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1)) {
                    isMove = true;
                } else {
                    ((FloatMediaController) ((VideoView)view.findViewById(R.id.video_view)).getMediaController()).maskClick();
                }
                break;
        }
        // Down and move return false, since isMove was reset on down, so the view still handles
        // them; an up returns true only when it was judged a drag.
        return isMove;
    }

    public class FloatBinder extends Binder {

        public FloatBoxService getService() {
            return FloatBoxService.this;
        }
    }

    public static class MessageBrocastReceiver extends BroadcastReceiver {

        /**
         * Held weakly so the registered receiver does not on its own keep the service reachable.
         */
        private WeakReference<FloatBoxService> reference;
        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        public MessageBrocastReceiver(FloatBoxService service) {
            reference = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each known action becomes one handler message; the show action carries an int, and
            // the others carry an optional string.
            switch (intent.getAction()) {
                case "android.intent.action.com.belritra.okmusi.action_show_float_video":
                    seekTo(intent, CODE_SHOW_FLOAT_BOX);
                    break;
                case "android.intent.action.com.belritra.okmusi.action_close_float_video":
                    sendMessage(intent, CODE_CLOSE_FLOAT_BOX);
                    break;
                case "android.intent.action.com.belritra.okmusi.action_set_float_video_msg":
                    sendMessage(intent, CODE_SET_VIDEO_INFO);
                    break;
                case "android.intent.action.com.belritra.okmusi.action_pause_float_video":
                    sendMessage(intent, CODE_PAUSE_FLOAT_BOX);
                    break;
                case "android.intent.action.com.belritra.okmusi.action_resume_float_video":
                    sendMessage(intent, CODE_RESUME_FLOAT_BOX);
                    break;
                case "android.intent.action.CLOSE_SYSTEM_DIALOGS":
                    // A missing reason ends here; the home and recent-apps reasons take no action.
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason == null) {
                        return;
                    }
                    switch (reason){
                        case SYSTEM_DIALOG_REASON_HOME_KEY:
                            break;
                        case SYSTEM_DIALOG_REASON_RECENT_APPS:
                            break;
                    }
                    break;
            }
        }

        private void onSpecialKeyPress(Context context) {
            if(Build.VERSION.SDK_INT>17){
            }else {
            }
        }

        private void sendMessage(Intent intent, int code) {
            // obj is left null when EXTRA_PARAMS is absent.
            String param = intent.getStringExtra("EXTRA_PARAMS");
            Message msg = reference.get().handler.obtainMessage();
            msg.what = code;
            if (param != null) {
                msg.obj = param;
            }
            reference.get().handler.sendMessage(msg);
        }

        private void seekTo(Intent intent, int code) {
            // EXTRA_SEEK_TO defaults to 0, which means no seek once it reaches initPlay.
            int seekTo = intent.getIntExtra("EXTRA_SEEK_TO",0);
            Message msg = reference.get().handler.obtainMessage();
            msg.what = code;
            msg.obj = seekTo;
            reference.get().handler.sendMessage(msg);
        }
    }

}
