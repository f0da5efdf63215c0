package com.belritra.okmusi.view.playlist;

import static com.belritra.okmusi.view.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.time.Duration;

/** Job 11: the playlists synced with the user's account, both ways, against the server's state. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSyncTest {
    /** Bo's other device, talking to the backend directly. */
    static final class Device {
        final String id, token;

        Device(String email) throws Exception {
            id = post("/register", "user_name=Bo&email=" + email + "&password=secret12").getAsJsonObject("data").get("id").getAsString();
            token = post("/playlist/getSecurityToken", "user_id=" + id + "&authorization=okmusi-local-authorization")
                    .getAsJsonObject("data").get("SecurityToken").getAsString();
        }

        JsonObject call(String path, String data) throws Exception {
            JsonObject body = new JsonObject();
            body.addProperty("security_token", token);
            body.addProperty("owner_user_id", id);
            body.addProperty("data", data);
            return post("/playlist/" + path, body.toString());
        }

        String create(String name, String... files) throws Exception {
            String guid = call("newPlaylist", "{\"play_list_name\":\"" + name + "\"}").getAsJsonObject("data").get("PlaylistId").getAsString();
            for (String file : files) {
                JsonObject music = new JsonObject();
                music.addProperty("music_title", file.substring(file.indexOf('/') + 1));
                music.addProperty("music_source_url", watch(file));
                music.addProperty("music_image_url", "");
                music.addProperty("music_duration", "0:03");
                JsonObject data = new JsonObject();
                data.addProperty("play_list_id", guid);
                data.add("musics", music);
                call("newPlaylistMusicsOnly", data.toString());
            }
            return guid;
        }

        /** name → song count of the account's playlists on the server. */
        String playlists() throws Exception {
            StringBuilder out = new StringBuilder();
            for (JsonElement p : call("getUserPlaylist", "{}").getAsJsonArray("data")) {
                String guid = p.getAsJsonObject().get("GuId").getAsString();
                int songs = call("getPlaylistMusics", "{\"play_list\":[{\"play_list_guid\":\"" + guid + "\"}]}")
                        .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("Musics").size();
                out.append(p.getAsJsonObject().get("PlaylistName").getAsString()).append(' ').append(songs).append(';');
            }
            return out.toString();
        }
    }

    /** The catalogue page of a sample file, as the media site names it. */
    static String watch(String file) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(file.getBytes("UTF-8"));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append(String.format("%02x", d[i]));
        return "http://127.0.0.1:18765/site/music/watch?v=" + s.substring(0, 11);
    }

    /** The rows of the Playlists tab: favourites, then each playlist, "name count;". */
    static String rows(PlaylistLayoutView view) {
        PlaylistTest.layout(view);
        StringBuilder out = new StringBuilder("My Favorites " + text(view.findViewById(R.id.tv_favorate_count)) + ";");
        RecyclerView rv = view.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.append(text(rv.getChildAt(i).findViewById(R.id.tv_title))).append(' ')
                    .append(text(rv.getChildAt(i).findViewById(R.id.tv_count))).append(';');
        }
        return out.toString();
    }

    @Test
    public void logInPullAndLogOutKeepThePlaylistsInStepWithTheAccount() throws Exception {
        AppHost.server();
        Device other = new Device("bo@example.org");
        String mix = other.create("Mix", "Morning Light/quiet_piano.wav", "City Sounds/night_drive.mp3");
        other.call("newPlaylistMany", "[{\"play_list_name\":\"My Favorites\",\"is_favorate\":true}]");
        String favorites = other.call("getUserPlaylist", "{}").getAsJsonArray("data").get(1).getAsJsonObject().get("GuId").getAsString();
        other.call("newPlaylistMusicsOnly", "{\"play_list_id\":\"" + favorites + "\",\"musics\":{\"music_title\":\"Rain\","
                + "\"music_source_url\":\"" + watch("City Sounds/rain_on_glass.mp3") + "\",\"music_image_url\":\"\",\"music_duration\":\"0:03\"}}");

        // a playlist made before logging in goes up to the account; the account's come down
        MainActivity main = AppHost.startApp();
        PlaylistLayoutView view = main.findViewById(R.id.mid_playlist_vew);
        click(main, R.id.tv_tab_playlist);
        PlaylistTest.create(view, "Road");
        logIn(main, "bo@example.org", "secret12");
        click(main, R.id.tv_tab_playlist);
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals("My Favorites 1 songs;Mix 2 songs;Road 0 songs;", rows(view));
        assertEquals("Mix 2;My Favorites 1;Road 0;", other.playlists());

        // what the other device changes comes down with a pull
        other.call("removePlaylist", "{\"gu_id\":\"" + mix + "\"}");
        other.create("Gym", "Travel Films/harbour_walk.mp4");
        ((SmartRefreshLayout) view.findViewById(R.id.ll_home)).autoRefresh();
        AppHost.idle(Duration.ofSeconds(3));
        assertEquals("My Favorites 1 songs;Road 0 songs;Gym 1 songs;", rows(view));

        // logging out leaves the account's playlists with the account
        click(main, R.id.tv_tab_me);
        main.findViewById(R.id.rl_msg).performClick();
        click(open(main, com.belritra.okmusi.view.user.AccountSettingActivity.class), R.id.tv_logout);
        click(main, R.id.tv_tab_playlist);
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("My Favorites 0 songs;", rows(view));
        assertEquals("My Favorites 1;Road 0;Gym 1;", other.playlists());
    }
}
