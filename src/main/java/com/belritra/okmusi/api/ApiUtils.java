/*
 * Builds JSON request bodies for a remote music service and posts each one through LinkMobileUtil.
 * The calls cover device push registration, third-party login lookups, cloud playlist create,
 * update and delete, track upload and fetch, and app info queries. Every request URL is built from
 * string resources: api_url, then level_2 in all but getAdsInfo, then a fixed path. Playlist calls
 * read SECURITY_TOKEN and USER_ID from SharedPreferencesUtils and return -1 without any network
 * call if either is empty. Most of them wrap their payload as a JSON string under the api_key_data
 * key of an outer object that carries the token and owner id.
 */
package com.belritra.okmusi.api;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.log.parse.ParseLogEntity;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.third_login.ThirdLoginBean;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DeviceUuidFactory;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    /**
     * Registers the device for push by posting a nested object {data:{DeviceToken, DeviceType:1,
     * DeviceId, AppPackageNme}}. It returns whatever performRemoteUrl returns, or -1 if building
     * the JSON throws JSONException.
     */
    public static int sendDeviceInfo(Context context,String token){
        int ret = -1;
        try {
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("DeviceToken",token);
            data.put("DeviceType",1);
            // The device id comes from DeviceUuidFactory, so the same install reports the same id
            // across calls.
            data.put("DeviceId",new DeviceUuidFactory(context).getDeviceUuid());
            data.put("AppPackageNme",context.getPackageName());
            obj.put("data",data);
            String requestUrl = context.getResources().getString(R.string.api_url) + context.getResources().getString(R.string.level_2) + context.getResources().getString(R.string.update_device_push_info);
            // The full URL and body are logged at error level before the request is sent.
            L.e("json",requestUrl + "-->" + obj.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends a Google sign-in profile as a flat object of user id, given and family name, email and
     * photo URL, plus fixed site, product and platform values.
     */
    public static int getGoogleLoginMsg(Context context,ThirdLoginBean bean){
        int ret = -1;
        try {
            JSONObject obj = new JSONObject();
            // Each profile field is replaced by "" when null or empty. org.json's put with a null
            // value removes the key, so this keeps every key in the body. For example, a missing
            // photo URL still sends the image key as "".
            obj.put(context.getResources().getString(R.string.api_key_user_id2),
                    TextUtils.isEmpty(bean.getId()) ? "" : bean.getId());
            obj.put(context.getResources().getString(R.string.api_key_user_name),
                    TextUtils.isEmpty(bean.getGivenName()) ? "" : bean.getGivenName());
            obj.put(context.getResources().getString(R.string.api_key_last_name),
                    TextUtils.isEmpty(bean.getFamilyName()) ? "" : bean.getFamilyName());
            obj.put(context.getResources().getString(R.string.api_key_email),
                    TextUtils.isEmpty(bean.getEmail()) ? "" : bean.getEmail());
            obj.put(context.getResources().getString(R.string.api_key_image),
                    TextUtils.isEmpty(bean.getPhotoUrl()) ? "" : bean.getPhotoUrl());
            obj.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
            obj.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product2));
            // The platform is the literal "android", not a resource value.
            obj.put(context.getResources().getString(R.string.api_key_platform),"android");
            String requestUrl = context.getResources().getString(R.string.api_url) + context.getResources().getString(R.string.level_2) + "/oauth/getUserInfo";
            L.e("json",requestUrl + "-->" + obj.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Posts a store-login profile to /oauthStore using the same empty-to-"" rule for the bean's
     * string fields.
     */
    public static int getStoreLoginMsg(Context context,ThirdLoginBean bean){
        int ret = -1;
        try {
            JSONObject obj = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_user_id2),
                    TextUtils.isEmpty(bean.getId()) ? "" : bean.getId());
            obj.put(context.getResources().getString(R.string.api_key_user_name),
                    TextUtils.isEmpty(bean.getGivenName()) ? "" : bean.getGivenName());
            obj.put(context.getResources().getString(R.string.api_key_last_name),
                    TextUtils.isEmpty(bean.getFamilyName()) ? "" : bean.getFamilyName());
            obj.put(context.getResources().getString(R.string.api_key_email),
                    TextUtils.isEmpty(bean.getEmail()) ? "" : bean.getEmail());
            obj.put(context.getResources().getString(R.string.api_key_password),
                    TextUtils.isEmpty(bean.getEmail()) ? "" : bean.getEmail());
            obj.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
            // getDrive() is put as returned, with no empty check, unlike the other fields.
            obj.put(context.getResources().getString(R.string.api_key_drive),bean.getDrive());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/oauthStore";
            L.e("json",requestUrl + "-->" + obj.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Requests a security token for the user id stored under USER_ID. Unlike the playlist calls,
     * it does not check that USER_ID is non-empty before sending.
     */
    public static int getSecurityToken(Context context){
        int ret = -1;
        try {
            JSONObject obj = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            // The authorization value is a fixed string resource, not something derived per user.
            obj.put(context.getResources().getString(R.string.api_key_authorization), context.getString(R.string.authorization_str));

            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/getSecurityToken";
            // Only the URL is logged here, not the body.
            L.e("json",requestUrl);
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Creates one cloud playlist. name goes under the playlist-name key, id is sent as localId,
     * and pic is an optional thumbnail.
     */
    public static int newPlayList(Context context,String name,int id,String pic){
        int ret = -1;
        try {
            // This guard is repeated in every playlist method. Without a stored security token and
            // user id the method returns -1 at once and never calls performRemoteUrl.
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            // localId carries the caller's local playlist id alongside the new remote entry.
            data.put("localId",id);
            // Here the name is sent as given. The batch and update methods pass names through
            // StringUtil.sqliteEscape first.
            data.put(context.getResources().getString(R.string.api_key_play_list_name),name);
            data.put(context.getResources().getString(R.string.api_key_product),
                    context.getResources().getString(R.string.api_value_product));
            // The create time is the device clock at call time, formatted as yyyy-MM-dd HH:mm:ss.
            data.put(context.getResources().getString(R.string.api_key_createtime),
                    StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
            // The thumbnail key is added only when pic is non-empty, so a null or "" pic leaves it
            // out of the body.
            if (!TextUtils.isEmpty(pic))
            data.put(context.getResources().getString(R.string.api_key_thumb),pic);
            // The inner data object is serialized to a string before it goes into obj. The body is
            // therefore {token, owner, data:"{...}"}, with data as an escaped JSON string rather
            // than a nested object.
            obj.put(context.getResources().getString(R.string.api_key_data), data.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/newPlaylist";
            L.e("json",requestUrl + "-->" + data.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);
            // writeLog receives a new Exception that is never thrown, together with the URL and
            // payload, under the tag newPlayList.
            ParseLogEntity.writeLog(new Exception("newPlayList"),requestUrl + "-->" + data.toString(),"newPlayList");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Creates many cloud playlists in one request, one array entry per Remark. mRemarks must not
     * be null: a NullPointerException is not caught, only JSONException is. An empty list still
     * sends data as "[]".
     */
    public static int newPlayListMulti(Context context, List<DataBaseManager.Remark> mRemarks) {
        int ret = -1;
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj= new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            JSONArray jsonArray = new JSONArray();

            for (DataBaseManager.Remark bmRemark:mRemarks){
                JSONObject data = new JSONObject();
                // Each entry keeps its local remark id as localId, and the title is passed through
                // sqliteEscape.
                data.put("localId",bmRemark.getRemarkId());
                data.put(context.getResources().getString(R.string.api_key_play_list_name), StringUtil.sqliteEscape(bmRemark.getTitle()));
                data.put(context.getResources().getString(R.string.api_key_product),
                        context.getResources().getString(R.string.api_value_product));
                // Each entry formats its own current time, so entries in a long list can carry
                // create times a second apart.
                data.put(context.getResources().getString(R.string.api_key_createtime),
                        StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                // The cover goes under the thumb key only when it is non-empty.
                if (!TextUtils.isEmpty(bmRemark.getCover()))
                data.put(context.getResources().getString(R.string.api_key_thumb), bmRemark.getCover());
                // The favorite flag depends on the tag. A tag equal to "My Favorites" sets it
                // true, and an empty tag sets it false. Any other non-empty tag adds no favorite
                // key to that entry.
                if (!TextUtils.isEmpty(bmRemark.getTag())){
                    if (bmRemark.getTag().equals("My Favorites")){
                        data.put(context.getResources().getString(R.string.api_is_favorate), true);
                    }
                }else {
                    data.put(context.getResources().getString(R.string.api_is_favorate), false);
                }
                jsonArray.put(data);
            }
            // As with a single playlist, the array is sent as a JSON string under the data key.
            obj.put(context.getResources().getString(R.string.api_key_data), jsonArray.toString());

            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/newPlaylistMany";
            L.e("json",requestUrl + "-->" + jsonArray.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes a cloud playlist by sending mediaId under the gu_id key inside the string-encoded
     * data object.
     */
    public static int removePlaylist(Context context, String mediaId) {
        int ret = -1;
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            data.put(context.getResources().getString(R.string.api_key_gu_id), mediaId);
            obj.put(context.getResources().getString(R.string.api_key_data), data.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/removePlaylist";
            L.e("json",requestUrl + "-->" + data.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes a playlist id, a new name, a picture and a track list, but its body does nothing: it
     * sends no request and changes no state.
     */
    public static void updatePlaylistMusics(final Context context, final String playListId,
                                            final String newPlaylistName, final String newPlaylistPic, final List<RemarkItem> musics){
    }

    /**
     * Renames or re-covers a cloud playlist identified by mediaId, posting to
     * /playlist/updatePlaylist.
     */
    public static int updatePlaylist(Context context, String mediaId, String oldName, String localPicStr) {
        int ret = -1;
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            data.put(context.getResources().getString(R.string.api_key_gu_id), mediaId);
            // The oldName argument is what is sent under the new-name key, after sqliteEscape.
            data.put(context.getResources().getString(R.string.api_key_new_play_list_name), StringUtil.sqliteEscape(oldName));
            // localPicStr is put without an empty check. A null value removes the thumb key from
            // data instead of sending an empty one.
            data.put(context.getResources().getString(R.string.api_key_thumb), localPicStr);
            obj.put(context.getResources().getString(R.string.api_key_data), data.toString());

            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/updatePlaylist";
            L.e("json",requestUrl + "-->" + data.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 上传歌单音乐到云端
     * @param context
     * @param data
     * @return
     */
    public static int newPlaylistMusics(Context context, PlayListMusicsBean data) {
        // Uploads all tracks of one playlist. The local remark id from data fills both localId and
        // the playlist-id key.
        int ret = -1;
        try {

            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject pare = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            pare.put("localId",data.getLocalRemarkId());
            pare.put(context.getResources().getString(R.string.api_key_play_list_id), data.getLocalRemarkId());
            // Tracks become an array of {title, source url, image url}. Here the title is not
            // escaped and no duration is sent, unlike the single and many-track variants.
            JSONArray jsonArray = new JSONArray();
            List<RemarkItem> musics = data.getRemarkItems();
            for (RemarkItem bean:musics){
                JSONObject _json = new JSONObject();
                _json.put(context.getResources().getString(R.string.api_key_music_title),
                        bean.getShowname());
                _json.put(context.getResources().getString(R.string.api_key_music_source_url),bean.getMediaSourceUrl());
                _json.put(context.getResources().getString(R.string.api_key_music_image_url),bean.getCover());
                jsonArray.put(_json);
            }
            // The track array is nested as a real JSON array inside pare, and only pare as a whole
            // is then turned into a string under the data key.
            pare.put(context.getResources().getString(R.string.api_key_musics),jsonArray);
            obj.put(context.getResources().getString(R.string.api_key_data), pare.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/newPlaylistMusics";
            L.e("json",requestUrl + "-->" + pare.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Adds a single track to the cloud playlist identified by guId, along with the local ids
     * needed to match the server's reply to local rows.
     */
    public static int newPlaylistMusicsOnly(Context context, int localRemarkId, int localFileId, String guId, RemarkItem data) {
        int ret = -1;
        try {

            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject pare = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context, "SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context, "USER_ID"));
            // guId here is the remote playlist id, while localRemarkId and localFileId stay local.
            pare.put(context.getResources().getString(R.string.api_key_play_list_id), guId);
            JSONObject _json = new JSONObject();
            _json.put(context.getResources().getString(R.string.api_key_music_title),
                    StringUtil.sqliteEscape(data.getShowname()));
            _json.put(context.getResources().getString(R.string.api_key_music_source_url), data.getMediaSourceUrl());
            _json.put(context.getResources().getString(R.string.api_key_music_image_url), data.getCover());
            // The duration is included, unlike in the whole-playlist upload above.
            _json.put(context.getResources().getString(R.string.api_key_music_duration), data.getDuration());

            // localPlayListId and localPlayListMusicId tie the uploaded track back to its local
            // playlist and file rows.
            _json.put("localPlayListId",localRemarkId);
            _json.put("localPlayListMusicId",localFileId);
            // The musics key holds one object here, not an array as in the whole-playlist upload.
            pare.put(context.getResources().getString(R.string.api_key_musics),_json);
            obj.put(context.getResources().getString(R.string.api_key_data), pare.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/newPlaylistMusicsOnly";
            L.e("json",requestUrl + "-->" + pare.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 批量上传音乐到云端
     * @param context
     * @param mRemarkItems
     * @return
     */
    public static int newPlaylistMusics(Context context, List<RemarkItem> mRemarkItems) {
        // Uploads tracks that may belong to different playlists in one request. Each item carries
        // its own remote playlist id from getRemoteRemarkId. For example, items from playlists A
        // and B give data = "[{playlistId:A, musics:{...}}, {playlistId:B, musics:{...}}]".
        int ret = -1;
        try {

            // Same credential guard as the other playlist calls. mRemarkItems must not be null,
            // and an empty list sends "[]".
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));

            JSONArray jsonArray = new JSONArray();
            List<RemarkItem> musics = mRemarkItems;
            for (RemarkItem bean:musics){
                JSONObject pare = new JSONObject();
                pare.put(context.getResources().getString(R.string.api_key_play_list_id), bean.getRemoteRemarkId());
                JSONObject _json = new JSONObject();
                _json.put(context.getResources().getString(R.string.api_key_music_title),
                        StringUtil.sqliteEscape(bean.getShowname()));
                _json.put(context.getResources().getString(R.string.api_key_music_source_url),bean.getMediaSourceUrl());
                _json.put(context.getResources().getString(R.string.api_key_music_image_url),bean.getCover());
                _json.put(context.getResources().getString(R.string.api_key_music_duration),bean.getDuration());

                // The local remark and file ids are echoed per track so the results can be matched
                // to local rows.
                _json.put("localPlayListId",bean.getRemarkId());
                _json.put("localPlayListMusicId",bean.getFileId());
                pare.put(context.getResources().getString(R.string.api_key_musics),_json);
                jsonArray.put(pare);
            }
            obj.put(context.getResources().getString(R.string.api_key_data), jsonArray.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/newPlaylistMusicsMany";
            L.e("json",requestUrl + "-->" + jsonArray.toString());
            // The serialized body is built again for the request on the next line.
            String s = obj.toString();
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);
            // The URL and the array payload are recorded under the tag newPlaylistMusicsMany after
            // the request returns.
            ParseLogEntity.writeLog(new Exception("newPlaylistMusicsMany"),requestUrl + "-->" + jsonArray.toString(),"newPlaylistMusicsMany");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes one cloud track, sending guId under the playlist-music-id key.
     */
    public static int removePlaylistMusics(Context context,String guId){
        int ret = -1;
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));

            data.put(context.getResources().getString(R.string.api_key_play_list_music_id), guId);
            obj.put(context.getResources().getString(R.string.api_key_data), data.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/removePlaylistMusics";
            L.e("json",requestUrl + "-->" + data.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);
            // The deletion request and payload are recorded under the tag removePlaylistMusics.
            ParseLogEntity.writeLog(new Exception("removePlaylistMusics"),requestUrl + "-->" + data.toString(),"removePlaylistMusics");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Fetches the user's cloud playlists. The only data field is the product value, which limits
     * the result to this product.
     */
    public static int getUserPlaylist(Context context) {
        int ret = -1;
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            data.put(context.getResources().getString(R.string.api_key_product),
                    context.getResources().getString(R.string.api_value_product));
            obj.put(context.getResources().getString(R.string.api_key_data), data.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/getUserPlaylist";
            L.e("json",requestUrl + "-->" + data.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Fetches the tracks of the given cloud playlists. Each guid becomes an object
     * {playlistGuid:id} in an array, sent with the product and device type. guIds must not be
     * null, and an empty list sends an empty array.
     */
    public static int getPlaylistMusics(Context context, List<String> guIds) {
        int ret = -1;
        try {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"))
                    || TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"USER_ID"))){
                return -1;
            }
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_security_token),
                    SharedPreferencesUtils.getKey(context,"SECURITY_TOKEN"));
            obj.put(context.getResources().getString(R.string.api_key_owner_user_id),
                    SharedPreferencesUtils.getKey(context,"USER_ID"));
            JSONArray _jsArr = new JSONArray();
            for (String bean:guIds){
                JSONObject _json = new JSONObject();
                _json.put(context.getResources().getString(R.string.api_key_play_list_guid),bean);
                _jsArr.put(_json);
            }
            // The guid array is nested as a real array inside data, and data is then stringified
            // under the data key like the other calls.
            data.put(context.getResources().getString(R.string.api_key_play_list), _jsArr);
            data.put(context.getResources().getString(R.string.api_key_product),
                    context.getResources().getString(R.string.api_value_product));
            data.put(context.getResources().getString(R.string.api_key_device_type),
                    context.getResources().getString(R.string.api_value_device_type));
            obj.put(context.getResources().getString(R.string.api_key_data), data.toString());
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/playlist/getPlaylistMusics";
            L.e("json",requestUrl + "-->" + data.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);
            ParseLogEntity.writeLog(new Exception("getPlaylistMusics"),requestUrl + "-->" + data.toString(),"getPlaylistMusics");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Queries app info keyed by the package name with "-new" appended; for a package a.b the key
     * value is "a.b-new". It does not read stored credentials.
     */
    public static int getGameInfo(Context context) {
        int ret = -1;
        try {
            JSONObject obj = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_package_name), context.getPackageName() + "-new");
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + context.getResources().getString(R.string.level_2)
                    + "/getAndroidGameInfo";
            L.e("json",requestUrl + "-->" + obj.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Queries the same /getAndroidGameInfo path with the package name plus "1" (a.b becomes
     * "a.b1"). The URL here is api_url plus the path, with no level_2 segment.
     */
    public static int getAdsInfo(Context context) {
        int ret = -1;
        try {
            JSONObject obj = new JSONObject();
            obj.put(context.getResources().getString(R.string.api_key_package_name), context.getPackageName()+"1");
            String requestUrl = context.getResources().getString(R.string.api_url)
                    + "/getAndroidGameInfo";
            L.e("json",requestUrl + "-->" + obj.toString());
            ret = LinkMobileUtil.get().performRemoteUrl(requestUrl,obj.toString(),true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
