/*
 * Drives the Playlists tab against a local server while a second client, Device, calls the same
 * account's playlist endpoints directly, so each step is checked both on screen and on the server.
 * The test seeds the account through Device, logs in, then plays, favourites, deletes, renames,
 * creates and removes playlists. After each step it compares rows(), which reads the tab, with
 * Device.playlists(), which reads the server. queue() reads the shared player's queue, and open()
 * lays out a list before clicking one of its rows. The steps build on each other and must run in
 * this order.
 */
package com.belritra.okmusi.view.playlist;

import static com.belritra.okmusi.view.user.UserSteps.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.PlayerActivity;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.user.AccountSettingActivity;
import com.belritra.okmusi.view.user.UserSteps;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

/** Job 11: playlists synced with the user's account both ways, against the server's state; their songs played and edited. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSyncTest {
    /** Another device of the account, talking to the backend directly. */
    static final class Device {
        /**
         * The account id from registration and the security token that every later call sends;
         * both are set once, in the constructor.
         */
        final String id, token;

        Device(String email) throws Exception {
            // The data.id of the registration reply becomes the owner id for every playlist call.
            id = post("/register", "email=" + email + "&password=secret12").getAsJsonObject("data").get("id").getAsString();
            // The token is fetched with the local server's fixed authorization value, not with the
            // password.
            token = post("/playlist/getSecurityToken", "user_id=" + id + "&authorization=okmusi-local-authorization")
                    .getAsJsonObject("data").get("SecurityToken").getAsString();
        }

        /**
         * The payload travels as the string field data beside the token and owner id, so it is
         * JSON text inside JSON; it is posted to /playlist/ plus the path.
         */
        JsonObject call(String path, String data) throws Exception {
            JsonObject body = new JsonObject();
            body.addProperty("security_token", token);
            body.addProperty("owner_user_id", id);
            body.addProperty("data", data);
            return post("/playlist/" + path, body.toString());
        }

        /** A playlist (or the favourites) with songs: sample files, by their catalogue pages. */
        String create(String name, String... files) throws Exception {
            // is_favorate is true only for the name My Favorites, which makes that playlist the
            // account's favourites; the new id is read from the first element of the returned data
            // array.
            String guid = call("newPlaylistMany", "[{\"play_list_name\":\"" + name + "\",\"is_favorate\":" + name.equals("My Favorites") + "}]")
                    .getAsJsonArray("data").get(0).getAsJsonObject().get("PlaylistId").getAsString();
            for (String file : files) {
                // Each song's catalogue page is the 40-digit hex SHA-1 of its relative path; %040x
                // keeps the leading zeros that BigInteger's own hex would drop.
                String page = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(file.getBytes("UTF-8"))));
                // The title is the part after the slash, e.g. night_drive.mp3 from City
                // Sounds/night_drive.mp3, and the page id is the first 11 hex digits of the
                // digest; every song gets the duration 0:03.
                call("newPlaylistMusicsOnly", String.format("{\"play_list_id\":\"%s\",\"musics\":{\"music_title\":\"%s\",\"music_source_url\":"
                        + "\"http://127.0.0.1:18765/site/music/watch?v=%s\",\"music_image_url\":\"\",\"music_duration\":\"0:03\"}}", guid, file.split("/")[1], page.substring(0, 11)));
            }
            return guid;
        }

        /** "name songs;" of the account's playlists on the server. */
        String playlists() throws Exception {
            StringBuilder out = new StringBuilder();
            // There is one getPlaylistMusics call per playlist, in the order getUserPlaylist
            // returns them, and the count is the size of its Musics array, e.g. Mix 3;.
            for (JsonElement p : call("getUserPlaylist", "{}").getAsJsonArray("data")) {
                // GuId is put in as a raw JSON element, so it keeps its quotes inside the request.
                JsonObject songs = call("getPlaylistMusics", "{\"play_list\":[{\"play_list_guid\":" + p.getAsJsonObject().get("GuId") + "}]}")
                        .getAsJsonArray("data").get(0).getAsJsonObject();
                out.append(p.getAsJsonObject().get("PlaylistName").getAsString()).append(' ').append(songs.getAsJsonArray("Musics").size()).append(';');
            }
            return out.toString();
        }
    }

    /** The rows of the Playlists tab: favourites, then each playlist, "name count;". */
    static String rows(PlaylistLayoutView view) {
        // Measuring and laying out first gives the RecyclerView attached children to read.
        PlaylistTest.layout(view);
        // Favourites come from their own header count, not from the list, so they always lead the
        // string, even when the list has no rows.
        StringBuilder out = new StringBuilder("My Favorites " + text(view.findViewById(R.id.tv_favorate_count)) + ";");
        RecyclerView rv = view.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.append(text(rv.getChildAt(i).findViewById(R.id.tv_title))).append(' ')
                    .append(text(rv.getChildAt(i).findViewById(R.id.tv_count))).append(';');
        }
        return out.toString();
    }

    static String queue() {
        StringBuilder out = new StringBuilder();
        for (MusicContent.MusicItem item : MusicPlayerList.getPlayer().getPlayList()) out.append(item.getTitle()).append(';');
        return out.toString();
    }

    /**
     * The list's parent is laid out rather than the list itself, so the list is sized inside it
     * before its row is clicked.
     */
    static void open(RecyclerView list, int row, int id) throws Exception {
        PlaylistTest.layout((View) list.getParent());
        click(list.getChildAt(row).findViewById(id));
    }

    @Test
    public void playlistsSyncWithTheAccountAndTheirSongsPlay() throws Exception {
        // the phone's player plays what it is given, long enough that no song ends during the test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The server has to be running before Device registers against it.
        AppHost.server();
        Device other = new Device("bo@example.org");
        // The account starts with Mix holding three songs and favourites holding one.
        other.create("Mix", "Morning Light/quiet_piano.wav", "City Sounds/night_drive.mp3", "City Sounds/rain_on_glass.mp3");
        other.create("My Favorites", "Travel Films/harbour_walk.mp4");

        // a playlist made before logging in goes up to the account; the account's come down
        MainActivity main = AppHost.startApp();
        PlaylistLayoutView view = main.findViewById(R.id.mid_playlist_vew);
        click(main, R.id.tv_tab_playlist);
        // Road is made while logged out, so it exists only on the phone until the login uploads
        // it.
        PlaylistTest.create(view, "Road");
        logIn(main, "bo@example.org", "secret12");
        click(main, R.id.tv_tab_playlist);
        // The tab lists favourites first, while the server lists Mix before My Favorites; Road 0
        // on both sides shows the upload happened.
        assertEquals("My Favorites 1 songs;Mix 3 songs;Road 0 songs;", rows(view));
        assertEquals("Mix 3;My Favorites 1;Road 0;", other.playlists());

        // play all queues the songs and opens the player; play next puts a song after the current one
        open(view.findViewById(R.id.rv), 0, R.id.rl_parent);
        RecyclerView detail = view.findViewById(R.id.rv_detail);
        // Row 0 of the detail list holds Play all; the queue comes out in reverse of the order
        // Device added the songs.
        open(detail, 0, R.id.tv_play_all);
        assertEquals("rain_on_glass.mp3;night_drive.mp3;quiet_piano.wav;", queue());
        // The intent that starts the player is kept so PlayerActivity can be built from it later.
        Intent toPlayer = shadowOf(main).getNextStartedActivity();
        // Row 3 is the third song, quiet_piano.wav, because row 0 is the header; menu item 0 moves
        // it right after the current song, rain_on_glass.mp3.
        open(detail, 3, R.id.iv_more);
        PlaylistTest.menu(0);
        assertEquals("Will play next", toast());
        assertEquals("rain_on_glass.mp3;quiet_piano.wav;night_drive.mp3;", queue());

        // the player's heart adds the song playing to the account's favourites, and takes it out
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup().get();
        // The first tap adds the playing song, raising the server's favourites from 1 to 2; the
        // second tap asks in a ConfirmDialog before removing it.
        click(player, R.id.ll_favorate);
        assertEquals("Mix 3;My Favorites 2;Road 0;", other.playlists());
        click(player, R.id.ll_favorate);
        // The ConfirmDialog is picked out of all the shown dialogs rather than taken as the latest
        // one, and its submit is pressed.
        click(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).findFirst().get().findViewById(R.id.tv_submit));
        assertEquals("Mix 3;My Favorites 1;Road 0;", other.playlists());
        player.finish();

        // a song deleted here is deleted from the account
        open(detail, 2, R.id.iv_more);
        PlaylistTest.menu(2);
        // The detail text joins the header with its new count (2) and the two remaining songs with
        // their 0:03 durations.
        assertEquals("Play all\t\t(2)rain_on_glass.mp30:03quiet_piano.wav0:03", text(detail));
        assertEquals("Mix 2;My Favorites 1;Road 0;", other.playlists());
        // Back leaves the detail page; the idle lets the tab reload before its rows are read.
        main.onBackPressed();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("My Favorites 1 songs;Mix 2 songs;Road 0 songs;", rows(view));
        // The songs played so far count once under recently played.
        assertEquals("1 songs", text(view.findViewById(R.id.tv_recent_count)));

        // rename and create go up; a delete with yesterday's token gets a new token and is sent again
        PlaylistTest.rowMenu(view, 1, 0);
        PlaylistTest.name("Trip");
        PlaylistTest.create(view, "Gym");
        assertEquals("Mix 2;My Favorites 1;Trip 0;Gym 0;", other.playlists());
        // Overwriting the stored token makes the next call stale; deleting Gym (row 2, item 1)
        // must still reach the server.
        SharedPreferencesUtils.setKey(main, "SECURITY_TOKEN", "from-yesterday");
        PlaylistTest.rowMenu(view, 2, 1);
        assertEquals("Mix 2;My Favorites 1;Trip 0;", other.playlists());

        // what another device changes comes down with a pull
        JsonElement trip = other.call("getUserPlaylist", "{}").getAsJsonArray("data").get(2).getAsJsonObject().get("GuId");
        other.call("removePlaylist", "{\"gu_id\":" + trip + "}");
        other.create("Run", "Travel Films/harbour_walk.mp4");
        ((SmartRefreshLayout) view.findViewById(R.id.ll_home)).autoRefresh();
        AppHost.idle(Duration.ofSeconds(3));
        assertEquals("My Favorites 1 songs;Mix 2 songs;Run 1 songs;", rows(view));

        // logging out leaves the account's playlists with the account
        click(main, R.id.tv_tab_me);
        // rl_msg opens the account settings screen, where logout is pressed.
        main.findViewById(R.id.rl_msg).performClick();
        click(UserSteps.open(main, AccountSettingActivity.class), R.id.tv_logout);
        click(main, R.id.tv_tab_playlist);
        // After logout the tab shows only empty favourites, while the server still holds all three
        // playlists.
        assertEquals("My Favorites 0 songs;", rows(view));
        assertEquals("Mix 2;My Favorites 1;Run 1;", other.playlists());
    }
}
