/*
 * Hosts one library VideoView and plays a file path handed in before its view exists. onCreate
 * adds an option to the player manager's default video info; onViewCreated binds the view,
 * registers a generator that gives new players the library's default controller, and, if a path
 * was set, posts playback to the view's queue. playVideo sets the path, toggles full screen and
 * starts the player.
 */
package com.belritra.okmusi.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belritra.okmusi.R;
import com.github.tcking.viewquery.ViewQuery;

import tcking.github.com.giraffeplayer2.DefaultMediaController;
import tcking.github.com.giraffeplayer2.MediaController;
import tcking.github.com.giraffeplayer2.Option;
import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class VideoFragment extends Fragment {
    private ViewQuery $;
    private VideoView mVideoView;
    private String mVideoFilePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoInfo videoInfo = PlayerManager.getInstance().getDefaultVideoInfo();
        // The option goes on the manager's default VideoInfo, not on this view's own info, and is
        // added again on each onCreate.
        videoInfo.addOption(Option.create(1,"multiple_requests",1L));    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        $ = new ViewQuery(view);
        mVideoView = (VideoView) $.id(R.id.video_view).view();
        mVideoView.getVideoInfo().setPortraitWhenFullScreen(true);
        // The generator is registered on the shared PlayerManager instance rather than on this
        // view.
        PlayerManager.getInstance().setMediaControllerGenerator(new PlayerManager.MediaControllerGenerator() {
            @Override
            public MediaController create(Context context, VideoInfo videoInfo) {
                return new DefaultMediaController(context);
            }
        });
        // The path must be set through setPlayFilePath before the view is created; a null or empty
        // path skips automatic playback.
        if (null != mVideoFilePath && !mVideoFilePath.isEmpty()) {
            view.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The Runnable runs on the main thread, so this sleep holds it for one
                        // second before playback; an interrupt only shortens the wait.
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                    playVideo(mVideoFilePath);
                }
            });
        }
    }

    /**
     * Requires onViewCreated to have run, since mVideoView is assigned there.
     */
    public void playVideo(String filePath){
        mVideoView.setVideoPath(filePath);
        mVideoView.getPlayer().toggleFullScreen();
        mVideoView.getPlayer().start();
    }

    public void pauseVideo(){
        mVideoView.getPlayer().pause();
    }

    public void setPlayFilePath(String filePath){
        mVideoFilePath = filePath;
    }
}
