/*
 * A single Robolectric test plays a downloaded video full screen from the library and then drives
 * the floating video window through broadcasts whose actions share one prefix. PlayerHost sets up
 * the phone and the downloaded items and lets time pass with pass. The windows on screen are the
 * views that ShadowWindowManagerImpl records as added, and the current GiraffePlayer is read again
 * from PlayerManager after each screen change. The test ends by destroying the FloatBoxService
 * that AppHost bound, reached through AppHost.service.
 */
package com.belritra.okmusi.video;

import static com.belritra.okmusi.music.PlayerHost.pass;
import static com.belritra.okmusi.music.PlayerHost.row;
import static com.belritra.okmusi.music.PlayerHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.music.PlayerHost;
import com.belritra.okmusi.music.player.MusicPlayerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerManager;

/** Job 10: a downloaded video full screen from the library, and the floating video window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerTest {
    /**
     * Each broadcast action is this prefix with the command's name appended.
     */
    private static final String ACTION = "android.intent.action.com.belritra.okmusi.action_";

    private static List<View> windows(Context context) {
        // Lists the views added to the window manager in the order they were added, so the last
        // one is the newest window and contains shows whether a window was removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void libraryVideoFullScreenThenTheFloatingWindow() throws Exception {
        MainActivity main = AppHost.startApp();
        PlayerHost.phone();
        PlayerHost.downloaded(main, "piano", "Morning Light/quiet_piano.wav", 1);
        PlayerHost.downloaded(main, "harbour", "Travel Films/harbour_walk.mp4", 2);
        main.findViewById(R.id.tv_tab_library).performClick();
        main.findViewById(R.id.library_musicbtn).performClick();
        pass(300);
        row(text(main.getWindow().getDecorView(), "Quiet Piano")).performClick();
        pass(600);
        // Music is playing first so that the test can check that opening the video stops it.
        assertTrue(MusicPlayerList.getPlayer().isPlaying());

        main.findViewById(R.id.library_videobtn).performClick();
        pass(300);
        row(text(main.getWindow().getDecorView(), "Harbour Walk")).findViewById(R.id.iv_play).performClick();
        VideoPlayerDemoActivity video = Robolectric.buildActivity(VideoPlayerDemoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Three and a half seconds of passed time let the video load and start before its state is
        // read.
        pass(3500);
        GiraffePlayer player = PlayerManager.getInstance().getCurrentPlayer();
        assertTrue(player.isPlaying());
        // The video starts in display model 1 with a landscape orientation request, and the
        // fullscreen button switches it to display model 0.
        assertEquals(1, player.getDisplayModel());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        assertFalse(MusicPlayerList.getPlayer().isPlaying());
        assertTrue(video.findViewById(R.id.app_video_play).isEnabled());
        video.findViewById(R.id.app_video_fullscreen).performClick();
        assertEquals(0, player.getDisplayModel());
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // Leaving the video screen with back sends resume_float_video as the most recent
        // broadcast.
        assertEquals(ACTION + "resume_float_video", sent.get(sent.size() - 1).getAction());

        // What a search result's preview sends when its video scrolls out of sight.
        String url = PlayerHost.item("mountain").getJSONArray("media").getJSONObject(0).getString("url");
        // EXTRA_PARAMS packs, comma-separated, the media URL, the title, an empty field and false.
        main.sendBroadcast(new Intent(ACTION + "set_float_video_msg").putExtra("EXTRA_PARAMS", url + ",Mountain Road,,false"));
        main.sendBroadcast(new Intent(ACTION + "show_float_video").putExtra("EXTRA_SEEK_TO", 1500));
        pass(1000);
        View window = windows(main).get(windows(main).size() - 1);
        player = PlayerManager.getInstance().getCurrentPlayer();
        // Seeking to 1500 ms before showing means that after a second the player is at or past
        // 1500.
        assertTrue(player.isPlaying() && player.getCurrentPosition() >= 1500);
        View.OnTouchListener touch = shadowOf(window).getOnTouchListener();
        touch.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A down and an up at the same point count as a tap, which shows the window's mask.
        touch.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(View.VISIBLE, window.findViewById(R.id.rl_mask).getVisibility());
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;
        touch.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        touch.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 20, 0));
        touch.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 20, 0));
        // The move goes from x 20 to 60, so the window's layout x grows by exactly 40, for example
        // from 100 to 140.
        assertEquals(x + 40, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        window.findViewById(R.id.app_video_fullscreen).performClick();
        assertFalse(windows(main).contains(window));
        Intent full = shadowOf(main).getNextStartedActivity();
        // The fullscreen button removes the window and opens the video screen with
        // EXTRA_FLOAT_PLAY set and a position of at least 1500.
        assertTrue(full.getBooleanExtra("EXTRA_FLOAT_PLAY", false) && full.getIntExtra("EXTRA_SEEK_TO", 0) >= 1500);

        video = Robolectric.buildActivity(VideoPlayerDemoActivity.class, full).setup().get();
        pass(2000);
        // At least 2500 ms: the 1500 handed over plus at least the 1000 ms passed since, so
        // playback continued without restarting.
        assertTrue(PlayerManager.getInstance().getCurrentPlayer().getCurrentPosition() >= 2500);
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(1000);
        window = windows(main).get(windows(main).size() - 1);
        // Back on the full screen brings the floating window back, with the video view once more
        // under rl_parent.
        assertEquals(R.id.rl_parent, ((View) window.findViewById(R.id.video_view).getParent()).getId());
        window.findViewById(R.id.iv_close).performClick();
        assertFalse(windows(main).contains(window));
        // After close, either no player is current or the current one has stopped.
        assertFalse(PlayerManager.getInstance().getCurrentPlayer() != null && PlayerManager.getInstance().getCurrentPlayer().isPlaying());

        // a window that the app closes stays closed when the app pauses and comes back
        int shown = windows(main).size();
        main.sendBroadcast(new Intent(ACTION + "show_float_video"));
        pass(1000);
        assertEquals(shown + 1, windows(main).size());
        main.sendBroadcast(new Intent(ACTION + "close_float_video"));
        main.sendBroadcast(new Intent(ACTION + "pause_float_video"));
        main.sendBroadcast(new Intent(ACTION + "resume_float_video"));
        pass(1000);
        assertEquals(shown, windows(main).size());

        // a window still showing when the service ends goes with it, and its player stops
        main.sendBroadcast(new Intent(ACTION + "show_float_video"));
        pass(1000);
        window = windows(main).get(windows(main).size() - 1);
        // The player is taken before the service is destroyed, so its stop can be checked on the
        // same object afterwards.
        player = PlayerManager.getInstance().getCurrentPlayer();
        assertTrue(player.isPlaying());
        // The service's destroy must remove the window it still shows and stop that window's
        // player.
        AppHost.service(FloatBoxService.class).destroy();
        assertFalse(windows(main).contains(window));
        assertFalse(player.isPlaying());
    }
}
