/*
 * Turns app entities into JSON strings for downloads and a nested request payload, and parses
 * banner JSON back into entities. Each method is static; the only one that writes state is
 * getPaddleParams, which, for a signed-out user, creates a new id through getGuid and stores it in
 * shared preferences and on the application object. The single-download builders tag a video bean
 * as type "video" with bit 3 and an audio bean as "music" with bit 1. They convert size and
 * quality labels through LibraryFileItem before nesting video and audio links under downloadInfo.
 * The download builders log their output and return null when JSONException is thrown, while the
 * banner parser returns whatever it collected before an error.
 */
package com.belritra.okmusi.config;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BroadcastRectBean;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkConfig {

    /**
     * Video resolution labels, kept in the same text form as the quality strings passed around as
     * format notes.
     */
    public static final String QUALITY_240 = "240p";
    public static final String QUALITY_360 = "360p";
    public static final String QUALITY_480 = "480p";
    public static final String QUALITY_720 = "720p";
    public static final String QUALITY_1080 = "1080p";
    public static final String QUALITY_1440 = "1440p";
    public static final String QUALITY_2160 = "2160p";

    /**
     * Audio bitrate labels, the audio counterpart of the resolution labels above.
     */
    public static final String QUALITY_128 = "128K";
    public static final String QUALITY_192 = "192K";
    public static final String QUALITY_320 = "320K";

    /**
     * Builds a JSON string whose keys all come from string resources: the product id at top level,
     * and a data object holding the product type, the coupon and a passthrough object. The
     * passthrough carries the signed-in user's id, email, first name and last name. For a guest it
     * carries the product and platform resource values plus a GUID, and both branches then add the
     * site value. On JSONException the stack trace is printed and whatever was put before the
     * failure is still returned, never null.
     */
    public static String getPaddleParams(Context context, String product_id, String productType, String coupon) {
        JSONObject json = new JSONObject();
        try {
            json.put(context.getResources().getString(R.string.paddle_key_url), product_id);

            JSONObject json_data = new JSONObject();
            JSONObject json_passthrough = new JSONObject();

            // A guest gets a fresh GUID on every call, and it overwrites the stored "GUID"
            // preference and the application's copy. Later readers of either therefore see the
            // GUID sent in the latest payload.
            if (LinkApplication.getApplication().getUserInfo() == null) {
                json_passthrough.put(context.getResources().getString(R.string.paddle_key_product), context.getResources().getInteger(R.integer.paddle_param_product));
                json_passthrough.put(context.getResources().getString(R.string.paddle_key_platform), context.getResources().getString(R.string.paddle_param_platform));

                String guid = getGuid();
                SharedPreferencesUtils.setKey(context, "GUID", guid);
                LinkApplication.getApplication().setGuid(guid);
                L.e("guid", guid + "");

                json_passthrough.put(context.getResources().getString(R.string.paddle_key_guid), guid);
            } else {
                UserEntity user = LinkApplication.getApplication().getUserInfo();
                // send user info in app
                json_passthrough.put(context.getResources().getString(R.string.api_key_user_id3), user.getId());
                json_passthrough.put(context.getResources().getString(R.string.api_key_email2), user.getEmail());
                json_passthrough.put(context.getResources().getString(R.string.api_key_first_name2), user.getUsername());
                json_passthrough.put(context.getResources().getString(R.string.api_key_last_name2), user.getLastname());
            }

            // site
            json_passthrough.put(context.getResources().getString(R.string.paddle_key_site), context.getResources().getInteger(R.integer.paddle_param_site));

            json_data.put(context.getResources().getString(R.string.paddle_key_product), productType);
            json_data.put(context.getResources().getString(R.string.paddle_key_passthrough), json_passthrough);
            json_data.put(context.getResources().getString(R.string.paddle_key_coupon), coupon);

            json.put(context.getResources().getString(R.string.paddle_key_data), json_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds one download record from a parsed result. Any bean that is neither a VideosBean nor
     * an AudiosBean leaves type and ext empty, bit 0, size "0" and no subtitles key at all. The
     * name falls back to data's title when url_extensionName is empty. thumbUrl goes to
     * downloadInfo.meta, while the thumbnail field comes from data. Returns null if any put throws
     * JSONException.
     */
    public static String getDownloadJson(String searchUrl, OriginDownloadData.DataBean.InfoBean data, String url_extensionName, Object bean, String downloadDirectoryPath, String subtitles, String thumbUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject videoObject = new JSONObject();
            JSONObject audioObject = new JSONObject();

            String type = "";
            String extensionName = "";
            String totalSize = "0";
            String videoUrl = "";
            String audioUrl = "";
            String videoQuality = "0";
            String audioQuality = "0";
            int mediaFormat = 0;

            if (bean instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) bean;
                type = "video";

                extensionName = videosBean.getExt();
                totalSize = videosBean.getFileSize();
                videoUrl = videosBean.getUrl();
                // When the video stream has no audio, the separate source audio URL is recorded
                // under audio.link; otherwise audio.link stays empty.
                if (!videosBean.isAudio_exist()) {
                    audioUrl = videosBean.getOrgin_audio_url();
                }
                videoQuality = videosBean.getFormatNote();
                mediaFormat = 3;

                jsonObject.put("subtitles", subtitles);

                // Only the first standby item is kept, serialized with Gson into video.standby. It
                // must be a VideosBean or the cast throws, and that exception is not caught here,
                // since the catch only takes JSONException.
                if (videosBean.getStandby_items() != null && !videosBean.getStandby_items().isEmpty()) {
                    OriginDownloadData.DataBean.VideosBean videosBeanBackup = (OriginDownloadData.DataBean.VideosBean) videosBean.getStandby_items().get(0);

                    videoObject.put("standby", GsonUtils.jsonToString(videosBeanBackup));
                }
            } else if (bean instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) bean;
                type = "music";

                extensionName = audiosBean.getExt();
                totalSize = audiosBean.getFileSize();
                audioUrl = audiosBean.getUrl();
                audioQuality = audiosBean.getFormatNote();
                mediaFormat = 1;

                // A music record always gets an empty subtitles value; the subtitles argument is
                // ignored for audio.
                jsonObject.put("subtitles", "");
            }

            jsonObject.put("type", type);
            jsonObject.put("ext", extensionName);
            // The size string and both quality labels are converted by LibraryFileItem. The side
            // not used by a record keeps its default "0" quality label and empty link; for
            // example, a music record still gets a video object with an empty link.
            jsonObject.put("totalSize", LibraryFileItem.getDataSize(totalSize));
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
            // parsed title.
            jsonObject.put("name", TextUtils.isEmpty(url_extensionName) ? data.getTitle() : url_extensionName);
            jsonObject.put("duration", data.getDuration());
            jsonObject.put("thumbnail", data.getThumbnail());
            jsonObject.put("sourceUrl", searchUrl);
            jsonObject.put("downloadLocation", downloadDirectoryPath);

            JSONObject downloadInfoObject = new JSONObject();
            downloadInfoObject.put("bit", mediaFormat);
            downloadInfoObject.put("meta", thumbUrl);

            videoObject.put("link", videoUrl);
            videoObject.put("quality", LibraryFileItem.getVideoQualityInt(videoQuality));
            downloadInfoObject.put("video", videoObject);

            audioObject.put("link", audioUrl);
            audioObject.put("quality", LibraryFileItem.getQualityInt(audioQuality));
            downloadInfoObject.put("audio", audioObject);

            jsonObject.put("downloadInfo", downloadInfoObject);

            L.e("getDownloadJson", jsonObject.toString());


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces the same record as the overload above, but name, duration and thumbnail come from
     * the arguments as given. No standby entry is written, and downloadInfo has no meta key.
     */
    public static String getDownloadJson(String searchUrl, String fileName, String duration, String thumbUrl, Object bean, String downloadDirectoryPath, String subtitles) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject videoObject = new JSONObject();
            JSONObject audioObject = new JSONObject();

            String type = "";
            String extensionName = "";
            String totalSize = "0";
            String videoUrl = "";
            String audioUrl = "";
            String videoQuality = "0";
            String audioQuality = "0";
            int mediaFormat = 0;

            if (bean instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) bean;
                type = "video";

                extensionName = videosBean.getExt();
                totalSize = videosBean.getFileSize();
                videoUrl = videosBean.getUrl();

                if (!videosBean.isAudio_exist()) {
                    audioUrl = videosBean.getOrgin_audio_url();
                }
                videoQuality = videosBean.getFormatNote();

                jsonObject.put("subtitles", subtitles);
                mediaFormat = 3;
            } else if (bean instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) bean;
                type = "music";

                extensionName = audiosBean.getExt();
                totalSize = audiosBean.getFileSize();
                audioUrl = audiosBean.getUrl();
                audioQuality = audiosBean.getFormatNote();

                jsonObject.put("subtitles", "");
                mediaFormat = 1;
            }

            jsonObject.put("type", type);
            jsonObject.put("ext", extensionName);
            jsonObject.put("totalSize", LibraryFileItem.getDataSize(totalSize));
            jsonObject.put("name", fileName);
            jsonObject.put("duration", duration);
            jsonObject.put("thumbnail", thumbUrl);
            jsonObject.put("sourceUrl", searchUrl);
            jsonObject.put("downloadLocation", downloadDirectoryPath);

            JSONObject downloadInfoObject = new JSONObject();
            downloadInfoObject.put("bit", mediaFormat);

            videoObject.put("link", videoUrl);
            videoObject.put("quality", LibraryFileItem.getVideoQualityInt(videoQuality));
            downloadInfoObject.put("video", videoObject);

            audioObject.put("link", audioUrl);
            audioObject.put("quality", LibraryFileItem.getQualityInt(audioQuality));
            downloadInfoObject.put("audio", audioObject);

            jsonObject.put("downloadInfo", downloadInfoObject);

            L.e("getDownloadJson", jsonObject.toString());


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps one entry per search result in an array under "url"; an empty list gives {"url":[]}.
     * Returns null on JSONException.
     */
    public static String getBatchDownloadJson(Context context, List<SearchResultEntity> urls, String type, String quality) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            for (SearchResultEntity searchResultEntity : urls) {
                JSONObject object = new JSONObject();

                object.put("checkedUrl", searchResultEntity.getUrl());
                object.put("checkedTitle", searchResultEntity.getFileName());
                // A non-empty quality overrides every entry's own format note, and type is applied
                // to all entries unchanged.
                object.put("checkedQuality", TextUtils.isEmpty(quality) ? searchResultEntity.getFormatNote() : quality);
                object.put("checkedType", type);
                object.put("checkedDuration", searchResultEntity.getDuration());
                object.put("checkedThumbnail", searchResultEntity.getThumbnail());
                object.put("checkedLocation", searchResultEntity.getDownloadLocation(context));

                jsonArr.put(object);
            }
            jsonObject.put("url", jsonArr);

            L.e("getBatchDownloadJson", jsonObject.toString());


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getBatchDownloadJson, returns a bare JSON array of full download records. Each record
     * has the same shape as the video branch of getDownloadJson, with name, duration, thumbnail,
     * source URL and location taken from the search result itself. Entries whose download info has
     * no videos are skipped, so the array can be shorter than the input, or empty.
     */
    public static String getBatchDownloadJson4Instagram(Context context, List<SearchResultEntity> urls) {
        try {
            JSONArray jsonArr = new JSONArray();
            for (SearchResultEntity searchResultEntity : urls) {
                JSONObject object = new JSONObject();

                OriginDownloadData.DataBean data = searchResultEntity.getDownloadInfo();

                // only entries with a video are exported
                if (data.getVideos() == null || data.getVideos().isEmpty()) {
                    continue;
                }

                String type = "";
                String extensionName = "";
                String totalSize = "0";
                String videoUrl = "";
                String audioUrl = "";
                String videoQuality = "";
                String audioQuality = "0";
                int mediaFormat = 0;

                // Only the first video is used. The audio quality stays "0" because no audio bean
                // is read, even when a separate audio URL is set below.
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) data.getVideos().get(0);
                type = "video";

                extensionName = videosBean.getExt();
                totalSize = videosBean.getFileSize();
                videoUrl = videosBean.getUrl();
                if (!videosBean.isAudio_exist()) {
                    audioUrl = videosBean.getOrgin_audio_url();
                }
                videoQuality = videosBean.getFormatNote();
                mediaFormat = 3;

                // Batch records carry no subtitles and no downloadInfo.meta, unlike the
                // single-download builder with a data bean.
                object.put("subtitles", "");

                object.put("type", type);
                object.put("ext", extensionName);
                object.put("totalSize", LibraryFileItem.getDataSize(totalSize));
                object.put("name", searchResultEntity.getTitle());
                object.put("duration", searchResultEntity.getDuration());
                object.put("thumbnail", searchResultEntity.getThumbnail());
                object.put("sourceUrl", searchResultEntity.getUrl());
                object.put("downloadLocation", searchResultEntity.getDownloadLocation(context));

                JSONObject downloadInfoObject = new JSONObject();
                downloadInfoObject.put("bit", mediaFormat);

                JSONObject videoObject = new JSONObject();
                videoObject.put("link", videoUrl);
                videoObject.put("quality", LibraryFileItem.getVideoQualityInt(videoQuality));
                downloadInfoObject.put("video", videoObject);

                JSONObject audioObject = new JSONObject();
                audioObject.put("link", audioUrl);
                audioObject.put("quality", LibraryFileItem.getQualityInt(audioQuality));
                downloadInfoObject.put("audio", audioObject);

                object.put("downloadInfo", downloadInfoObject);

                jsonArr.put(object);
            }

            // The log and the return value are the array itself, not an object wrapping it.
            L.e("getBatchDownloadJson4Instagram", jsonArr.toString());


            return jsonArr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an id string from the clock and a random number. r1 is the last eight digits of the
     * millisecond time, raised by 10000000 when below that, so it always has eight digits; for
     * example, a time ending in 00001234 gives 10001234. The id is r1 written three times followed
     * by r2, which is 0 to 99999999 without zero padding, so the result is 25 to 32 digits long.
     */
    public static String getGuid() {
        long r1 = System.currentTimeMillis() % 100000000L;
        if (r1 < 10000000L) {
            r1 += 10000000L;
        }
        long r2 = (long) (Math.random() * 100000000L);
        return "" + r1 + r1 + r1 + r2;
    }

    /**
     * Parses a JSON array of banners, each holding a "Broadcasts" array and a "BroadcastRect"
     * object. Input that is not a JSON array yields an empty list. Every read field is required: a
     * missing one makes get return null and the next call throw. The catch then ends all parsing,
     * and only banners completed before the failure are returned.
     */
    public static List<BannerEntity> getBannerData(String data) {
        List<BannerEntity> bannerEntityList = new ArrayList<>();
        try {
            if (JsonUtils.isJSONArray(data)) {
                JsonArray array = JsonUtils.getJsonArray(data);
                for (JsonElement element : array) {
                    JsonArray broadcastArray = JsonUtils.getJsonArray(element.getAsJsonObject(), "Broadcasts");
                    JsonObject broadcastRectObject = JsonUtils.getJsonObject(element.getAsJsonObject(), "BroadcastRect");

                    BannerEntity bannerEntity = new BannerEntity();

                    List<BroadcastEntity> broadcastEntities = new ArrayList<>();
                    BroadcastRectBean broadcastRectBean = new BroadcastRectBean();

                    for (JsonElement jsonElement : broadcastArray) {
                        JsonObject broadcastObject = JsonUtils.getJsonObject(jsonElement);

                        BroadcastEntity broadcastEntity = new BroadcastEntity();
                        // Picture, Text and id are read as strings, and each broadcast must also
                        // carry a Behavior object with ClickType, Url and data.
                        broadcastEntity.setPicture(broadcastObject.get("Picture").getAsString());
                        broadcastEntity.setText(broadcastObject.get("Text").getAsString());
                        broadcastEntity.setId(broadcastObject.get("id").getAsString());

                        JsonObject behaviorObject = JsonUtils.getJsonObject(broadcastObject, "Behavior");
                        BehaviorBean behaviorBean = new BehaviorBean();
                        behaviorBean.setClickType(behaviorObject.get("ClickType").getAsString());
                        behaviorBean.setUrl(behaviorObject.get("Url").getAsString());
                        behaviorBean.setData(behaviorObject.get("data").getAsString());

                        broadcastEntity.setBehavior(behaviorBean);

                        broadcastEntities.add(broadcastEntity);
                    }

                    // Rect fields are read after the broadcasts, so a bad Bar or Below value also
                    // discards this banner's already parsed broadcasts. Below must parse as an
                    // int.
                    broadcastRectBean.setBar(broadcastRectObject.get("Bar").getAsString());
                    broadcastRectBean.setBelow(broadcastRectObject.get("Below").getAsInt());

                    bannerEntity.setBroadcasts(broadcastEntities);
                    bannerEntity.setBroadcastRect(broadcastRectBean);

                    // A banner is added only after all its parts parsed, which is what keeps a
                    // partial banner out of the returned list.
                    bannerEntityList.add(bannerEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bannerEntityList;
    }
}
