/*
 * Syncs a user's playlists and their songs with the server and routes each reply to the matching
 * PlaylistView callback. Every request method except getSecurityToken first calls isEmpty. It
 * returns without sending when no token is stored under SECURITY_TOKEN or the remote user id is
 * empty, so a token must already be stored before those calls do anything. Each address is api_url
 * + level_2 + /playlist + the api path, and that same path string is passed to httpEntity and
 * later matched in onDataResponse. JSON bodies hold the token and owner id at the top level and
 * the payload as a JSON string under the data key.
 */
package com.belritra.okmusi.presenter.playlist;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistPresenter<V> extends KyoBasePresenter {
    public PlaylistPresenter(Object view) {
        super(view);
    }

    /**
     * Sent as a form POST rather than JSON, with the user id and the authorization string from
     * resources. It is the only request here that needs no stored token, and it forwards the
     * caller's tag to the HTTP call.
     */
    public void getSecurityToken(Context ctx, String accountId, Class clazz, Object tag) {
        String api = "/getSecurityToken";
        StringBuilder urlStr;
        urlStr = new StringBuilder();
        urlStr.append(ctx.getResources().getString(R.string.api_url));
        urlStr.append(ctx.getResources().getString(R.string.level_2));
        urlStr.append("/playlist");
        urlStr.append(api);
        Map<String, String> params = new HashMap<>();
        params.put(ctx.getResources().getString(R.string.api_key_user_id), accountId);
        params.put(ctx.getResources().getString(R.string.api_key_authorization), ctx.getString(R.string.authorization_str));
        httpEntity.sendPostByForm(ctx, urlStr, params, api, clazz, tag);
    }

    /**
     * Get this user's playlist
     */
    public void getUserPlaylist(Context ctx, String remoteUserId, Class clazz) {
        String api = "/getUserPlaylist";
        // Returns without sending when the token or user id is missing, so no view callback
        // follows; the other request methods below start with the same guard.
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject remarkObj = new JSONObject();
            // The token is read from preferences again on every call rather than kept in the
            // presenter.
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            remarkObj.put(ctx.getResources().getString(R.string.api_key_product), ctx.getResources().getString(R.string.api_value_product));
            // data holds remarkObj's text, so the body carries an escaped JSON string rather than
            // a nested object; every JSON request in this class builds data the same way.
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), remarkObj.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the stored security token is null or empty or when remoteUserId is null or empty;
     * it is the guard used by every playlist request except getSecurityToken.
     */
    public boolean isEmpty(Context ctx, String remoteUserId) {
        return TextUtils.isEmpty(SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN")) || TextUtils.isEmpty(remoteUserId);
    }

    /**
     * Create playlist
     */
    public void newPlayList(Context ctx, String playlistName, int localId, String coverUrl, String remoteUserId, Class clazz, Object thisObj) {
        String api = "/newPlaylist";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            // localId uses a literal key, while the other fields take their key names from string
            // resources.
            data.put("localId", localId);
            data.put(ctx.getResources().getString(R.string.api_key_play_list_name), playlistName);
            data.put(ctx.getResources().getString(R.string.api_key_product), ctx.getResources().getString(R.string.api_value_product));
            // createtime is the current time at the moment of the call, formatted to whole seconds
            // in yyyy-MM-dd HH:mm:ss form.
            data.put(ctx.getResources().getString(R.string.api_key_createtime), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            // When coverUrl is null or empty the thumb key is left out of data entirely.
            if (!TextUtils.isEmpty(coverUrl)) {
                data.put(ctx.getResources().getString(R.string.api_key_thumb), coverUrl);
            }
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            // thisObj is passed to sendPost as its last argument, next to the api path used later
            // for dispatch.
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, thisObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add local playlists to the user's playlists
     */
    public void newPlayListMulti(Context ctx, List<DataBaseManager.Remark> playlist, String remoteUserId, Class clazz) {
        String api = "/newPlaylistMany";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            JSONArray playlistArray = new JSONArray();
            // Builds one JSON object per local playlist; an empty list still sends a request whose
            // data is an empty array.
            for (DataBaseManager.Remark remark : playlist) {
                JSONObject array = new JSONObject();
                array.put("localId", remark.getRemarkId());
                array.put(ctx.getResources().getString(R.string.api_key_play_list_name), StringUtil.sqliteEscape(remark.getTitle()));
                array.put(ctx.getResources().getString(R.string.api_key_product), ctx.getResources().getString(R.string.api_value_product));
                // Each entry reads System.currentTimeMillis separately, so entries in one batch
                // can carry different times if the loop crosses a second boundary.
                array.put(ctx.getResources().getString(R.string.api_key_createtime), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                if (!TextUtils.isEmpty(remark.getCover())) {
                    array.put(ctx.getResources().getString(R.string.api_key_thumb), remark.getCover());
                }
                // A tag equal to "My Favorites" sets the favourite flag to true and a null or
                // empty tag sets it to false. Any other tag leaves the key out of that entry.
                if (!TextUtils.isEmpty(remark.getTag())) {
                    if (remark.getTag().equals("My Favorites")) {
                        array.put(ctx.getResources().getString(R.string.api_is_favorate), true);
                    }
                } else {
                    array.put(ctx.getResources().getString(R.string.api_is_favorate), false);
                }
                playlistArray.put(array);
            }
            // The whole array is stringified once and sent as a single string under data.
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), playlistArray.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update playlist name and cover
     */
    public void updatePlaylist(Context ctx, String guId, String newPlaylistName, String coverUrl, String remoteUserId, Class clazz, Object thisObj) {
        String api = "/updatePlaylist";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            // The playlist is named by guId here, not by the int local id that newPlayList sends.
            data.put(ctx.getResources().getString(R.string.api_key_gu_id), guId);
            data.put(ctx.getResources().getString(R.string.api_key_new_play_list_name), StringUtil.sqliteEscape(newPlaylistName));
            // Unlike newPlayList, a null or empty cover is still sent, as an empty string, so the
            // thumb key is always present in an update.
            if (!TextUtils.isEmpty(coverUrl)) {
                data.put(ctx.getResources().getString(R.string.api_key_thumb), coverUrl);
            }else{
                data.put(ctx.getResources().getString(R.string.api_key_thumb), "");
            }
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, thisObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove playlist
     */
    public void removePlaylist(Context ctx, String guId, String remoteUserId, Class clazz, Object thisObj) {
        String api = "/removePlaylist";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            // data carries only the guId; the token and owner id at the top level complete the
            // request.
            data.put(ctx.getResources().getString(R.string.api_key_gu_id), guId);
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, thisObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the playlist information associated with the playlist ID collection
     */
    public void getPlaylistMusics(Context ctx, List<String> normalPlaylistId, String remoteUserId, Class clazz) {
        String api = "/getPlaylistMusics";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            JSONArray normalPlaylistIds = new JSONArray();
            // Each id becomes an object holding a single guid field; an empty list sends an empty
            // array.
            for (String guId : normalPlaylistId) {
                JSONObject array = new JSONObject();
                array.put(ctx.getResources().getString(R.string.api_key_play_list_guid), guId);
                normalPlaylistIds.put(array);
            }
            // The ids go in as a real JSONArray, and the whole data object is then stringified
            // once, so the array ends up inside that string.
            data.put(ctx.getResources().getString(R.string.api_key_play_list), normalPlaylistIds);
            data.put(ctx.getResources().getString(R.string.api_key_product), ctx.getResources().getString(R.string.api_value_product));
            // Device type is added only in this request.
            data.put(ctx.getResources().getString(R.string.api_key_device_type), ctx.getResources().getString(R.string.api_value_device_type));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Add a piece of music to the playlist
     *
     * @param localId        playlist localId
     * @param localMusicId   music localId
     * @param guId           playlist guId
     * @param item           music item
     * @param remoteUserId   userId
     */
    public void newPlaylistMusicsOnly(Context ctx, int localId, int localMusicId, String guId, RemarkItem item, String remoteUserId, Class clazz) {
        String api = "/newPlaylistMusicsOnly";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            // The target playlist's guId goes under the play-list-id key.
            data.put(ctx.getResources().getString(R.string.api_key_play_list_id), guId);
            // A single music object, not a JSON array, goes under the musics key, so this call
            // adds exactly one song.
            JSONObject array = new JSONObject();
            array.put(ctx.getResources().getString(R.string.api_key_music_title), StringUtil.sqliteEscape(item.getShowname()));
            // A null or empty source URL is sent as an empty string. If getCover returns null,
            // org.json's put removes the key, so the image URL would be absent.
            array.put(ctx.getResources().getString(R.string.api_key_music_source_url), TextUtils.isEmpty(item.getMediaSourceUrl()) ? "" : item.getMediaSourceUrl());
            array.put(ctx.getResources().getString(R.string.api_key_music_image_url), item.getCover());
            array.put(ctx.getResources().getString(R.string.api_key_music_duration), item.getDuration());
            array.put("localPlayListId", localId);
            array.put("localPlayListMusicId", localMusicId);
            data.put(ctx.getResources().getString(R.string.api_key_musics), array);
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            // The RemarkItem itself is passed as the tag, whereas the other requests pass null or
            // the caller's object.
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add multiple music to playlist
     */
    public void newPlaylistMusics(Context ctx, List<RemarkItem> remarkItems, String remoteUserId, Class clazz) {
        String api = "/newPlaylistMusicsMany";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            JSONArray data = new JSONArray();
            for (RemarkItem item : remarkItems) {
                JSONObject array = new JSONObject();
                // Each entry names its own remote playlist through the item, so one call can add
                // songs to several playlists.
                array.put(ctx.getResources().getString(R.string.api_key_play_list_id), item.getRemoteRemarkId());
                JSONObject obj = new JSONObject();
                obj.put(ctx.getResources().getString(R.string.api_key_music_title), StringUtil.sqliteEscape(item.getShowname()));
                obj.put(ctx.getResources().getString(R.string.api_key_music_source_url), TextUtils.isEmpty(item.getMediaSourceUrl()) ? "" : item.getMediaSourceUrl());
                obj.put(ctx.getResources().getString(R.string.api_key_music_image_url), item.getCover());
                obj.put(ctx.getResources().getString(R.string.api_key_music_duration), item.getDuration());
                // The local ids come from the item: its remark id as the playlist id and its file
                // id as the music id. They fill the same two fields that newPlaylistMusicsOnly
                // takes as int parameters.
                obj.put("localPlayListId", item.getRemarkId());
                obj.put("localPlayListMusicId", item.getFileId());
                // As in newPlaylistMusicsOnly, musics holds one object per entry rather than an
                // array.
                array.put(ctx.getResources().getString(R.string.api_key_musics), obj);
                data.put(array);
            }
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Delete a piece of music in a playlist
     */
    public void removePlaylistMusics(Context ctx, String guId, Class clazz, String remoteUserId, Object thisObj) {
        // Parameter order differs here, with clazz before remoteUserId, so callers must not rely
        // on the order used by the other methods.
        String api = "/removePlaylistMusics";
        if (isEmpty(ctx, remoteUserId)) return;
        try {
            StringBuilder urlStr;
            urlStr = new StringBuilder();
            urlStr.append(ctx.getResources().getString(R.string.api_url));
            urlStr.append(ctx.getResources().getString(R.string.level_2));
            urlStr.append("/playlist");
            urlStr.append(api);
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            jsonObject.put(ctx.getResources().getString(R.string.api_key_security_token), SharedPreferencesUtils.getKey(ctx, "SECURITY_TOKEN"));
            jsonObject.put(ctx.getResources().getString(R.string.api_key_owner_user_id), remoteUserId);
            // guId here is sent under the playlist-music-id key and identifies one song entry in a
            // playlist.
            data.put(ctx.getResources().getString(R.string.api_key_play_list_music_id), guId);
            jsonObject.put(ctx.getResources().getString(R.string.api_key_data), data.toString());
            httpEntity.sendPost(ctx, urlStr, jsonObject, api, clazz, thisObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDataResponse(int what, ResponseBean responseBean) {
        // Responses are dropped unless the view implements PlaylistView.
        if (view instanceof PlaylistView) {
            // The cases are the same literal api paths the request methods hand to httpEntity.
            // Changing a path in a request method without changing its case sends that response to
            // default, where it is ignored.
            switch (responseBean.getApi()) {
                /**
                 * Get security token
                 */
                case "/getSecurityToken":
                    ((PlaylistView) view).onTokenResponse(responseBean);
                    break;
                /**
                 * Get user playlist
                 */
                case "/getUserPlaylist":
                    ((PlaylistView) view).onPlaylistResponse(responseBean);
                    break;
                /**
                 * Create a playlist
                 */
                case "/newPlaylist":
                    ((PlaylistView) view).onPlaylistAdd(responseBean);
                    break;
                /**
                 * Update the playlist
                 */
                case "/updatePlaylist":
                    ((PlaylistView) view).onPlaylistUpdate(responseBean);
                    break;
                /**
                 * Delete playlist
                 */
                case "/removePlaylist":
                    ((PlaylistView) view).onPlaylistDelete(responseBean);
                    break;
                /**
                 * Delete song
                 */
                case "/removePlaylistMusics":
                    ((PlaylistView) view).onPlaylistMusicDelete(responseBean);
                    break;
                /**
                 * Add multiple playlists
                 */
                case "/newPlaylistMany":
                    ((PlaylistView) view).onMultiPlaylistAdd(responseBean);
                    break;
                /**
                 * Get playlist music
                 */
                case "/getPlaylistMusics":
                    ((PlaylistView) view).onPlaylistMusicResponse(responseBean);
                    break;
                /**
                 * Add a piece of music and add it to the playlist
                 */
                case "/newPlaylistMusicsOnly":
                    ((PlaylistView) view).onPlaylistMusicAdd(responseBean);
                    break;
                /**
                 * Add multiple pieces of music and add them to the playlist
                 */
                case "/newPlaylistMusicsMany":
                    ((PlaylistView) view).onMultiPlaylistMusicAdd(responseBean);
                    break;
                default:
                    break;
            }
        }
    }
}
