/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * A FrameLayout (inflatable, also in a Service's window) holding a surface and the controller's
 * view in one box; in full screen the box moves over the activity's content.
 */
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    private FrameLayout container;
    private FitSurfaceView surfaceView;
    private boolean surfaceReady;
    private VideoInfo videoInfo;
    private GiraffePlayer player;
    private MediaController mediaController;
    private Activity activity;
    private String uri;
    private int displayModel = GiraffePlayer.DISPLAY_NORMAL;
    private boolean orientationChanged;
    private int savedOrientation;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the view the first time; every call releases the player and forgets the path.
     */
    public void init(Context context) {
        if (container == null) {
            videoInfo = new VideoInfo(PlayerManager.getInstance().getDefaultVideoInfo());
            container = new FrameLayout(context);
            surfaceView = new FitSurfaceView(context);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceReady = true;
                    if (player != null) player.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceReady = false;
                    if (player != null) player.setDisplay(null);
                }
            });
            container.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (player != null) {
            player.release();
        }
        uri = null;
    }

    /**
     * The activity that full screen covers; without one the view's own context is used if it is
     * an activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also gives the view a controller from PlayerManager's generator if it has none yet.
     */
    public void setVideoPath(String path) {
        uri = path;
        if (player != null) {
            player.setUri(path);
        }
        PlayerManager.MediaControllerGenerator generator = PlayerManager.getInstance().getMediaControllerGenerator();
        if (mediaController == null && generator != null) {
            initMediaController(generator.create(getContext(), videoInfo));
        }
    }

    public String getUri() {
        return uri;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Works before a path is set; after a release() it is a fresh player.
     */
    public GiraffePlayer getPlayer() {
        if (player == null) {
            player = new GiraffePlayer(this, uri);
        }
        return player;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public boolean isCurrentActivePlayer() {
        return player != null && PlayerManager.getInstance().getCurrentPlayer() == player;
    }

    /**
     * Another controller's view is taken off; binding the same one again changes nothing.
     */
    public void initMediaController(MediaController controller) {
        if (mediaController != null && mediaController != controller) {
            mediaController.unbind();
        }
        mediaController = controller;
        if (controller != null) {
            controller.bind(this);
        }
    }

    void attachControllerView(View view) {
        if (view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            container.addView(view);
        }
    }

    void onPlayerReleased(GiraffePlayer released) {
        if (player == released) {
            player = null;
        }
    }

    void applyVideoInfo() {
        container.setBackgroundColor(videoInfo.getBgColor());
    }

    void setVideoSize(int width, int height) {
        surfaceView.setVideoSize(width, height);
    }

    SurfaceHolder getSurfaceHolder() {
        return surfaceReady ? surfaceView.getHolder() : null;
    }

    int getDisplayModel() {
        return displayModel;
    }

    /**
     * Full screen puts the box over the activity's content, in landscape unless the VideoInfo asks
     * for portrait; normal puts it back and restores the orientation.
     */
    void setDisplayModel(int model) {
        if (model == displayModel) {
            return;
        }
        displayModel = model;
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        ViewGroup content = act.findViewById(android.R.id.content);
        ((ViewGroup) container.getParent()).removeView(container);
        if (model == GiraffePlayer.DISPLAY_FULL_WINDOW) {
            content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            orientationChanged = !videoInfo.isPortraitWhenFullScreen();
            if (orientationChanged) {
                savedOrientation = act.getRequestedOrientation();
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (orientationChanged) {
                orientationChanged = false;
                act.setRequestedOrientation(savedOrientation);
            }
        }
    }

    private Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The player of a view whose activity is going away is released.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Activity act = getActivity();
        if (player != null && act != null && act.isFinishing()) {
            player.release();
        }
    }

    /**
     * Keeps the video's aspect ratio inside the box.
     */
    private static class FitSurfaceView extends SurfaceView {
        private int videoWidth;
        private int videoHeight;

        FitSurfaceView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else {
                    width = height * videoWidth / videoHeight;
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
