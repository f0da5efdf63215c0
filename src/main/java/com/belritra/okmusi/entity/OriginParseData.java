/*
 * Models a parsed media page: an InfoBean, lists of audio and video options, a media URL and
 * optional JSON meta. Callers pick entries either by quality string (getQuality, or
 * getVideoQuality with a fallback to a lower resolution) or through setDefaultAudio and
 * setDefaultVideo, which cache one entry each. Choosing a default video also builds player HTML
 * for that entry from the url held at that moment, so setUrl should run before setDefaultVideo.
 * VideosBean's static helpers take a video id out of a URL and wrap it in a player URL, an iframe
 * snippet or a full HTML page.
 */
package com.belritra.okmusi.entity;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

public class OriginParseData extends KyoBaseBean {
    /**
     * Descriptive page fields, all kept as strings, including duration and view count.
     */
    public static class InfoBean {
        private String duration;
        private String view_count;
        private String thumbnail;
        private String title;
        private String player;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getView_count() {
            return view_count;
        }

        public void setView_count(String view_count) {
            this.view_count = view_count;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPlayer() {
            return player;
        }

        public void setPlayer(String player) {
            this.player = player;
        }
    }

    /**
     * Unlike OriginDownloadData's AudiosBean, these getters return the stored values unchanged,
     * with no "mp3" or "0" defaults.
     */
    public static class AudiosBean extends KyoBaseBean{
        /**
         * hd : 是否高清
         * pro : 是否有pro
         */

        private String ext;
        private String fileSize;
        private String formatNote;
        private String url;
        private boolean hd;
        private boolean pro;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isPro() {
            return pro;
        }

        public void setPro(boolean pro) {
            this.pro = pro;
        }

        public String getFormatNote() {
            return formatNote;
        }

        public void setFormatNote(String formatNote) {
            this.formatNote = formatNote;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public boolean isHd() {
            return hd;
        }

        public void setHd(boolean hd) {
            this.hd = hd;
        }

    }

    /**
     * iframe has no plain setter; only setIframe fills it, from a URL.
     */
    public static class VideosBean extends KyoBaseBean {
        /**
         * orgin_audio_url: 当前视频对应的音频url
         * iframe: 播放地址
         * audio_exist : 音频是否存在
         * vcodec: 视频的编码
         * hd : 是否高清
         * pro : 是否有pro
         */

        private String ext;
        private String fileSize;
        private String formatNote;
        private String url;
        private String orgin_audio_url;
        private boolean audio_exist;
        private String vcodec;
        private boolean hd;
        private boolean pro;
        private String iframe;


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isPro() {
            return pro;
        }

        public void setPro(boolean pro) {
            this.pro = pro;
        }

        public String getFormatNote() {
            return formatNote;
        }

        public void setFormatNote(String formatNote) {
            this.formatNote = formatNote;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getOrgin_audio_url() {
            return orgin_audio_url;
        }

        public void setOrgin_audio_url(String orgin_audio_url) {
            this.orgin_audio_url = orgin_audio_url;
        }

        public boolean isAudio_exist() {
            return audio_exist;
        }

        public void setAudio_exist(boolean audio_exist) {
            this.audio_exist = audio_exist;
        }

        public String getVcodec() {
            return vcodec;
        }

        public void setVcodec(String vcodec) {
            this.vcodec = vcodec;
        }

        public boolean isHd() {
            return hd;
        }

        public void setHd(boolean hd) {
            this.hd = hd;
        }

        /**
         * When StringUtil.isPlatform reports the URL as youtube, the id is everything after the
         * last "=". For example, "...watch?v=abc123" gives "abc123", and a URL with no "=" gives
         * the whole URL, since lastIndexOf returns -1 and substring then starts at 0. For any
         * other URL, iframe keeps its previous value.
         */
        public void setIframe(OriginParseData data, VideosBean bean, String url) {
            if(StringUtil.isPlatform(url, "youtube")) {
                this.iframe = createPlayerString(TextUtils.isEmpty(url) ? "" : url.substring(url.lastIndexOf("=") + 1, url.length()));
            }
        }

        public String getIframe() {
            return iframe;
        }

        /**
         * Inserts id as-is into fixed iframe markup; an empty id still produces the snippet.
         */
        public static String createPlayerString(String id) {
            String string = "<iframe style='width:100%;height:90%;text-align:center;margin-top:20px;margin-bottom:20px' frameborder='0' allowfullscreen src='https://www.player-host.example/player/?v="+id+"&watch=1583299884'></iframe>";
            return string;
        }

        public static String createPlayerUrl(String id) {
            // Returns null for a null or empty id, so getPlayerUrl yields null when no v value was
            // found.
            if(TextUtils.isEmpty(id)) return null;
            String string = "https://www.player-host.example/player/?v="+id+"&watch=1583299884";
            return string;
        }

        /**
         * Wraps player markup in a minimal page. The viewport tag turns off zoom, and the styles
         * cap images and tables at the container width. player is concatenated as given.
         */
        public static String getFixedPlayer(String player) {
            String s = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                    "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                    "<style>table{max-width: 100%; width:auto; height:auto;}</style>" +
                    "</head><body>" +
                    player +
                    "</body></html>";
            return s;
        }

        /**
         * Reads only the query after the first "?", splits it on "&", and keeps the first item
         * whose key is exactly "v". Example: "a?list=x&v=abc" gives null for "list=x", then "abc"
         * for "v=abc", and builds the player URL from "abc". With no "?" or no v pair, v stays
         * null and the result is null.
         */
        public static String getPlayerUrl(String url) {
            int index = url.indexOf("?");
            String v = null;
            if( index > -1) {
                String sub = url.substring(index + 1, url.length());
                String[] subArray = sub.split("&");
                for (String item : subArray) {
                    v = getValue(item, "v");
                    if (!TextUtils.isEmpty(v)) {
                        break;
                    }
                }
            }
            return createPlayerUrl(v);
        }

        /**
         * Uses the same last-"=" id extraction as setIframe but without the platform check. A null
         * or empty URL gives an iframe with an empty id.
         */
        public static String getPlayer(String url) {
            return createPlayerString(TextUtils.isEmpty(url)?"" : url.substring(url.lastIndexOf("=") + 1,url.length()));
        }

        /**
         * Requires exactly one "=". "v=abc" gives "abc". "v=a=b" splits into three parts and gives
         * null. "v=" gives null too, because String.split drops trailing empty strings and leaves
         * one part.
         */
        public static String getValue(String str, String key) {
            String[] values = str.split("=");
            if(values.length == 2) {
                if(values[0].equals(key)) {
                    return values[1];
                }
            }
            return null;
        }
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<VideosBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideosBean> videos) {
        this.videos = videos;
    }

    public List<AudiosBean> getAudios() {
        return audios;
    }

    public void setAudios(List<AudiosBean> audios) {
        this.audios = audios;
    }

    private InfoBean info;
    private List<AudiosBean> audios;
    private List<VideosBean> videos;

    /**
     * Cached by setDefaultAudio and setDefaultVideo; null until those run.
     */
    private AudiosBean defaultAudio;
    private VideosBean defaultVideo;
    /**
     * Read by setDefaultVideo to build the chosen entry's iframe; getMediaUrl returns it
     * unchanged.
     */
    private String url;
    /**
     * Unlike DataBean.meta in OriginDownloadData, this field is not transient.
     */
    private JsonObject meta;


    /**
     * Returns the first audio entry whose formatNote, mapped through LibraryFileItem.getQuality,
     * equals quality, or null when none matches. audios must be non-null.
     */
    public AudiosBean getQuality(String quality) {
        AudiosBean bean = null;
        for (AudiosBean data : audios) {
            if (LibraryFileItem.getQuality(data.getFormatNote()).equals(quality)) {
                bean = data;
                break;
            }
        }
        return bean;
    }

    /**
     * The first pass looks for an exact match. It maps each formatNote through
     * LibraryFileItem.getVideoQuality, except that "0p" is matched by a formatNote of "unknown".
     */
    public VideosBean getVideoQuality(String quality) {
        VideosBean bean = null;
        for (VideosBean data : videos) {
            // "0p" asks for the entry whose format is unknown
            if(quality.equals("0p")) {
                if(data.getFormatNote().equals("unknown")) {
                    bean = data;
                    break;
                }
            } else {
                if(LibraryFileItem.getVideoQuality(data.getFormatNote()).equals(quality)) {
                    bean = data;
                    break;
                }
            }
        }

        // 找不到合适的分辨率，那么拿第一个不高于它的
        if(videos != null && !videos.isEmpty()) {
            if(bean == null) {
                // Compares the numeric ranks from LibraryFileItem.getVideoQualityInt and takes the
                // first entry, in list order, at or below the requested rank. So list order
                // decides which lower entry wins. For "0p" this pass repeats the first pass's
                // test, so it cannot find anything new.
                for (VideosBean data : videos) {
                    if(quality.equals("0p")) {
                        if(data.getFormatNote().equals("unknown")) {
                            bean = data;
                            break;
                        }
                    } else {
                        if (LibraryFileItem.getVideoQualityInt(data.getFormatNote()) <= LibraryFileItem.getVideoQualityInt(quality)) {
                            bean = data;
                            break;
                        }
                    }
                }
            }
        }
        return bean;
    }

    public VideosBean getDefaultVideo() {
        return defaultVideo;
    }

    public AudiosBean getDefaultAudio() {
        return defaultAudio;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaUrl() {
        return url;
    }

    /**
     * Prefers the first 480p entry with audio_exist true, and otherwise the first entry with audio
     * in list order. If no entry has audio, defaultVideo stays null, unlike OriginDownloadData,
     * which falls back to the last entry regardless. In every case the chosen entry gets its
     * iframe from this.url.
     */
    public void setDefaultVideo() {
        if (videos == null) return;
        for (VideosBean data : videos) {
            if (data.getFormatNote().equals("480p")) {
                if (data.isAudio_exist()) {
                    this.defaultVideo = data;
                    data.setIframe(this, data, url);
                    break;
                }
                continue;
            }
        }

        if (defaultVideo == null && this.videos.size() > 0) {
            for (VideosBean data : videos) {
                if (data.isAudio_exist()) {
                    this.defaultVideo = data;
                    data.setIframe(this, data, url);
                    break;
                }

            }
        }
    }

    /**
     * Uses the same rule as OriginDownloadData's setDefaultAudio: the first entry not "128k",
     * otherwise the last entry. Example: 320k, 192k, 128k gives 320k.
     */
    public void setDefaultAudio() {
        if (audios == null) return;
        for (AudiosBean data : audios) {
            if (!data.getFormatNote().equals("128k")) {
                this.defaultAudio = data;
                break;
            }
        }

        if (defaultAudio == null && this.audios.size() > 0) {
            this.defaultAudio = audios.get(this.audios.size() - 1);
        }
    }

    /**
     * Returns the JSON text of meta, or "" when meta is null or prints as empty.
     */
    public String getMeta() {
        String meta = this.meta != null && !TextUtils.isEmpty(this.meta.toString()) ? this.meta.toString() : "";
        return meta;
    }

    public void setMeta(JsonObject meta) {
        this.meta = meta;
    }
}
