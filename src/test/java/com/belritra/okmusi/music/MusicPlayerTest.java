/*
 * Exercises the player end to end over two downloaded songs. Play all in the library opens the
 * player screen, whose play, next, repeat and seek controls are checked against the shared
 * MusicPlayerList and the saved play mode. The notification path is checked next: its receiver is
 * registered not exported, and the remote view is inflated so its buttons can be clicked. An
 * audio-becoming-noisy broadcast must pause playback, the content intent must reopen the player,
 * and stop must remove the notification. PlayerHost.phone makes each file four seconds long and
 * pauses the frame clock, so each pass call advances time by a known amount.
 */
package com.belritra.okmusi.music;

import static com.belritra.okmusi.music.PlayerHost.pass;
import static com.belritra.okmusi.music.PlayerHost.text;
import static com.belritra.okmusi.music.PlayerHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.share.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** Job 9: the music player, from the library's "Play all" to the player screen and the notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlayerTest {
    @Test
    public void playAllThenControlFromThePlayerAndTheNotification() throws Exception {
        MainActivity main = AppHost.startApp();
        PlayerHost.phone();
        // Both songs are planted as files with library rows before the library page opens, so Play
        // all counts two.
        PlayerHost.downloaded(main, "sunrise", "Morning Light/sunrise_theme.wav", 1);
        PlayerHost.downloaded(main, "piano", "Morning Light/quiet_piano.wav", 1);
        main.findViewById(R.id.tv_tab_library).performClick();
        main.findViewById(R.id.library_musicbtn).performClick();
        pass(300);
        // The label contains a tab and the count, so the match must be exact; text only returns a
        // view that is shown.
        text(main.getWindow().getDecorView(), "Play all\t(2)").performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        pass(1000);
        MusicPlayerList list = MusicPlayerList.getPlayer();
        TextView title = player.findViewById(R.id.scroll_text);
        assertTrue(list.isPlaying());
        // The first song played is the one added last.
        assertEquals("Quiet Piano", title.getText().toString());

        player.findViewById(R.id.fab).performClick();
        pass(300);
        assertFalse(list.isPlaying());
        // The second fab click resumes playback before next is pressed, so next runs from a
        // playing state.
        player.findViewById(R.id.fab).performClick();
        player.findViewById(R.id.next).performClick();
        pass(600);
        assertTrue(list.isPlaying());
        assertEquals("Sunrise Theme", title.getText().toString());
        player.findViewById(R.id.repeat).performClick();
        // One repeat click from the starting mode gives random, which is saved under PLAY_MODE as
        // "1".
        assertEquals(MusicPlayerList.Mode.MODE_RANDOM, list.getMode());
        assertEquals("1", SharedPreferencesUtils.getKey(player, "PLAY_MODE"));

        SeekBar seek = player.findViewById(R.id.player_sb);
        seek.setProgress(3);
        // setProgress alone does not seek. Calling the listener's stop-tracking hook is what makes
        // the player jump, here to 3, which reads 00:03 once time has passed.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        pass(600);
        assertEquals("00:03", ((TextView) player.findViewById(R.id.time)).getText().toString());

        // On targetSdk 34 a phone refuses the player's receiver unless it says it is not exported.
        int flags = 0;
        // Keeps the registration flags of the receiver whose filter has the notification's play
        // action; if none is found, flags stay 0 and the check fails.
        for (ShadowApplication.Wrapper receiver : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(MusicNotification.MUSIC_NOTIFICATION_ACTION_PLAY)) flags = receiver.flags;
        }
        assertEquals(ContextCompat.RECEIVER_NOT_EXPORTED, flags);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // 10005 is the id the notification is read under here and checked for removal at the end.
        Notification playing = shadowOf(notifications).getNotification(10005);
        // apply inflates the notification's RemoteViews into real views whose buttons can be
        // clicked.
        View bar = playing.contentView.apply(main.getApplicationContext(), null);
        assertEquals("Sunrise Theme", ((TextView) bar.findViewById(R.id.musicbar_title)).getText().toString());
        bar.findViewById(R.id.musicbar_play).performClick();
        pass(300);
        assertFalse(list.isPlaying());
        // Previous, pressed while paused, starts playback again.
        bar.findViewById(R.id.musicbar_pre).performClick();
        pass(600);
        assertTrue(list.isPlaying());
        // A noisy broadcast, sent when audio output changes such as headphones being unplugged,
        // must pause playback.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        pass(300);
        assertFalse(list.isPlaying());
        playing.contentIntent.send();
        pass(100);
        // The content intent's start is recorded on the application, not on the activity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.iv_plat).performClick();
        CoverPreviewActivity cover = Robolectric.buildActivity(CoverPreviewActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        cover.findViewById(R.id.back2Home).performClick();
        assertTrue(cover.isFinishing());
        // The notification's stop button ends playback and cancels the notification.
        bar.findViewById(R.id.iv_stop).performClick();
        pass(300);
        assertNull(shadowOf(notifications).getNotification(10005));
        AppHost.capture(player, "music_player");
    }
}
