/*
 * Models a download lookup result: a status block (CodeBean), the media payload (DataBean) with
 * info, subtitle, audio and video lists, and the source URL. DataBean's setDefaultAudio and
 * setDefaultVideo scan their lists and cache one entry each, which getDefaultAudio and
 * getDefaultVideo then return; both stay null until those setters run. The two static
 * getFackDownloadData methods build such a result locally with fixed audio options (320k, 192k,
 * 128k) and, for URLs that StringUtil.isYoutube accepts, fixed video options (1080p down to 360p),
 * with empty sizes and no media URLs. Audio and video beans extend BaseMultiEntity with item type
 * 2 and replace empty extensions and sizes with defaults.
 */
package com.belritra.okmusi.entity;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.brimevia.lib.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OriginDownloadData extends KyoBaseBean {
    /**
     * Stays null in objects built by getFackDownloadData, so any read of error or msg needs a null
     * check first.
     */
    private CodeBean code;
    private DataBean data;
    /**
     * The builders below fill it from the search result's URL or from the URL passed in.
     */
    private String sourceUrl;

    public CodeBean getCode() {
        return code;
    }

    public void setCode(CodeBean code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Status block whose error and msg are kept as plain strings; no code here interprets them.
     */
    public static class CodeBean implements Serializable {
        private String error;
        private String msg;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Media payload. defaultAudio and defaultVideo have no plain setters; they are derived from
     * the lists by the no-argument setDefault methods.
     */
    public static class DataBean implements Serializable {
        private InfoBean info;
        private List<SubtitlesBean> subtitles;
        private List<AudiosBean> audios;
        private List<VideosBean> videos;
        private List<?> images;
        private List<?> sidecars;
        /**
         * Being transient keeps it out of Java serialization of this Serializable bean, and Gson
         * skips transient fields by default, so it is not filled from JSON and has to be set
         * through setMeta or this public field.
         */
        public transient JsonObject meta;
        private AudiosBean defaultAudio;
        private VideosBean defaultVideo;

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public List<SubtitlesBean> getSubtitles() {
            return subtitles;
        }

        public void setSubtitles(List<SubtitlesBean> subtitles) {
            this.subtitles = subtitles;
        }

        public List<AudiosBean> getAudios() {
            return audios;
        }

        public void setAudios(List<AudiosBean> audios) {
            this.audios = audios;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public void setVideos(List<VideosBean> videos) {
            this.videos = videos;
        }

        public List<?> getImages() {
            return images;
        }

        public void setImages(List<?> images) {
            this.images = images;
        }

        public List<?> getSidecars() {
            return sidecars;
        }

        public void setSidecars(List<?> sidecars) {
            this.sidecars = sidecars;
        }

        public String getMeta() {
            // Returns the JSON text of meta, or "" when meta is null or prints as empty.
            String meta = this.meta != null && !TextUtils.isEmpty(this.meta.toString()) ? this.meta.toString() : "";
            return meta;
        }

        public void setMeta(JsonObject meta) {
            this.meta = meta;
        }

        /**
         * Picks the first 360p entry whose audio_exist is true. Every entry must have a non-null
         * formatNote, because equals is called on it. Example with the fake list: all four entries
         * are built with audio_exist false, so the 360p entry does not qualify and the fallback
         * below applies.
         */
        public void setDefaultVideo() {
            if (videos == null) return;
            for (VideosBean data : videos) {
                if (data.getFormatNote().equals("360p")) {
                    if (data.isAudio_exist()) {
                        this.defaultVideo = data;
                        break;
                    }
                    continue;
                }
            }
            // no 360p with audio: fall back to the last entry
            if (defaultVideo == null && this.videos.size() > 0) {
                // The loop overwrites defaultVideo on each pass, so the last element stays. For
                // example, [1080p, 720p, 480p, 360p] yields the 360p entry.
                for (VideosBean bean : videos) {
                    this.defaultVideo = bean;
                }
            }
        }

        /**
         * Picks the first entry whose formatNote is not "128k"; otherwise it takes the last entry.
         * Example: the fake list 320k, 192k, 128k gives 320k. A list holding only 128k finds
         * nothing in the first loop, so it falls back to that 128k entry. formatNote must be
         * non-null.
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
         * Null until setDefaultVideo has run on a non-empty video list.
         */
        public VideosBean getDefaultVideo() {
            return defaultVideo;
        }

        /**
         * Null until setDefaultAudio has run on a non-empty audio list.
         */
        public AudiosBean getDefaultAudio() {
            return defaultAudio;
        }

        public static class InfoBean implements Serializable {
            private String title;
            private String thumbnail;
            private String description;
            private String duration;
            private String view_count;
            private String publishedAt;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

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

            public String getPublishedAt() {
                return publishedAt;
            }

            public void setPublishedAt(String publishedAt) {
                this.publishedAt = publishedAt;
            }
        }

        /**
         * One downloadable audio option, shown as item type 2 in a multi-type list.
         */
        public static class AudiosBean extends BaseMultiEntity {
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

            public String getExt() {
                // A null or empty ext reads as "mp3", so beans built without an extension still
                // report one.
                return !TextUtils.isEmpty(ext) ? ext : "mp3";
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            public String getFileSize() {
                // A null or empty size reads as "0". The fake builders pass "", so their entries
                // report "0".
                return TextUtils.isEmpty(fileSize) ? "0" : fileSize ;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFormatNote() {
                return formatNote;
            }

            public void setFormatNote(String formatNote) {
                this.formatNote = formatNote;
            }

            public boolean isHd() {
                return hd;
            }

            public void setHd(boolean hd) {
                this.hd = hd;
            }

            public boolean isPro() {
                return pro;
            }

            public void setPro(boolean pro) {
                this.pro = pro;
            }

            /**
             * Alternative entries of the same type. No code here fills it, so it stays null unless
             * it is set or deserialized.
             */
            private List<AudiosBean> standby_items;

            public List<AudiosBean> getStandby_items() {
                return standby_items;
            }

            public void setStandby_items(List<AudiosBean> standby_items) {
                this.standby_items = standby_items;
            }

            /**
             * Leaves url null and hd false. getFackDownloadData uses this constructor.
             */
            public AudiosBean(String ext, String fileSize, String formatNote, boolean pro) {
                this.ext = ext;
                this.fileSize = fileSize;
                this.formatNote = formatNote;
                this.pro = pro;
            }

            /**
             * ext and fileSize stay null, so getExt returns "mp3" and getFileSize returns "0".
             */
            public AudiosBean(String formatNote, boolean hd, boolean pro) {
                this.formatNote = formatNote;
                this.hd = hd;
                this.pro = pro;
            }

            @Override
            public int getItemType() {
                return 2;
            }
        }

        /**
         * One downloadable video option, also item type 2, carrying codec and audio-presence
         * flags.
         */
        public static class VideosBean extends BaseMultiEntity {
            /**
             * orgin_audio_url: 当前视频对应的音频url
             * audio_exist : 音频是否存在
             * hd : 是否高清
             * pro : 是否有pro
             */

            private String ext;
            private String fileSize;
            private String formatNote;
            private String url;
            private String orgin_audio_url;
            private boolean audio_exist;
            private boolean hd;
            private boolean pro;
            private String vcodec;

            public String getExt() {
                // A null or empty ext reads as "mp4".
                return !TextUtils.isEmpty(ext) ? ext : "mp4";
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            /**
             * The display form of the size: "--" when it is empty, while getFileSize returns "0"
             * in the same case.
             */
            public String getFileSizeStr() {
                return TextUtils.isEmpty(fileSize) ? "--" : fileSize;
            }

            public String getFileSize() {
                return TextUtils.isEmpty(fileSize) ? "0" : fileSize;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFormatNote() {
                return formatNote;
            }

            public void setFormatNote(String formatNote) {
                this.formatNote = formatNote;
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

            public boolean isHd() {
                return hd;
            }

            public void setHd(boolean hd) {
                this.hd = hd;
            }

            public boolean isPro() {
                return pro;
            }

            public void setPro(boolean pro) {
                this.pro = pro;
            }

            public String getVcodec() {
                return vcodec;
            }

            public void setVcodec(String vcodec) {
                this.vcodec = vcodec;
            }

            /**
             * Alternative video entries, left null unless set or deserialized.
             */
            private List<VideosBean> standby_items;

            public List<VideosBean> getStandby_items() {
                return standby_items;
            }

            public void setStandby_items(List<VideosBean> standby_items) {
                this.standby_items = standby_items;
            }

            /**
             * audio_exist and hd stay false and url stays null. For this reason setDefaultVideo
             * never accepts a fake 360p entry and falls back to the last one.
             */
            public VideosBean(String ext, String fileSize, String formatNote, boolean pro) {
                this.ext = ext;
                this.fileSize = fileSize;
                this.formatNote = formatNote;
                this.pro = pro;
            }

            @Override
            public int getItemType() {
                return 2;
            }
        }

        /**
         * One subtitle track, described by abbreviation, display name and URL.
         */
        public static class SubtitlesBean implements Serializable {
            private String abbr;
            private String showname;
            private String url;

            public String getAbbr() {
                return abbr;
            }

            public void setAbbr(String abbr) {
                this.abbr = abbr;
            }

            public String getShowname() {
                return showname;
            }

            public void setShowname(String showname) {
                this.showname = showname;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    /**
     * Builds a result locally from a search result. The info fields are copied one by one, and the
     * three audio options are fixed: 320k and 192k marked pro, 128k not. Videos are added only
     * when StringUtil.isYoutube accepts the URL; otherwise videos stays null and setDefaultVideo
     * returns at once. code is never set.
     */
    public static OriginDownloadData getFackDownloadData(SearchResultEntity searchResultEntity) {
        OriginDownloadData data = new OriginDownloadData();
        data.setSourceUrl(searchResultEntity.getUrl());
        DataBean dataBean = new DataBean();

        DataBean.InfoBean infoBean = new DataBean.InfoBean();
        infoBean.setTitle(searchResultEntity.getTitle());
        infoBean.setThumbnail(searchResultEntity.getThumbnail());
        infoBean.setDuration(searchResultEntity.getDuration());
        infoBean.setDescription(searchResultEntity.getDescription());
        infoBean.setView_count(searchResultEntity.getViewCount());
        infoBean.setPublishedAt(searchResultEntity.getPublishedAt());

        dataBean.setInfo(infoBean);
        List<DataBean.AudiosBean> audios = new ArrayList<>();
        audios.add(new DataBean.AudiosBean("mp3", "", "320k", true));
        audios.add(new DataBean.AudiosBean("mp3", "", "192k", true));
        audios.add(new DataBean.AudiosBean("mp3", "", "128k", false));

        dataBean.setAudios(audios);

        if(StringUtil.isYoutube(searchResultEntity.getUrl())) {
            List<DataBean.VideosBean> videos = new ArrayList<>();
            videos.add(new DataBean.VideosBean("mp4", "", "1080p", true));
            videos.add(new DataBean.VideosBean("mp4", "", "720p", true));
            videos.add(new DataBean.VideosBean("mp4", "", "480p", false));
            videos.add(new DataBean.VideosBean("mp4", "", "360p", false));
            dataBean.setVideos(videos);
        }

        data.setData(dataBean);
        return data;
    }

    /**
     * Same shape as the overload above, but only the URL is known. Every info field is set to ""
     * rather than left null, so the getters return empty text.
     */
    public static OriginDownloadData getFackDownloadData(String url) {
        OriginDownloadData data = new OriginDownloadData();
        data.setSourceUrl(url);
        DataBean dataBean = new DataBean();

        DataBean.InfoBean infoBean = new DataBean.InfoBean();
        infoBean.setTitle("");
        infoBean.setThumbnail("");
        infoBean.setDuration("");
        infoBean.setDescription("");
        infoBean.setView_count("");
        infoBean.setPublishedAt("");

        dataBean.setInfo(infoBean);
        List<DataBean.AudiosBean> audios = new ArrayList<>();
        audios.add(new DataBean.AudiosBean("mp3", "", "320k", true));
        audios.add(new DataBean.AudiosBean("mp3", "", "192k", true));
        audios.add(new DataBean.AudiosBean("mp3", "", "128k", false));

        dataBean.setAudios(audios);

        if(StringUtil.isYoutube(url)) {
            List<DataBean.VideosBean> videos = new ArrayList<>();
            videos.add(new DataBean.VideosBean("mp4", "", "1080p", true));
            videos.add(new DataBean.VideosBean("mp4", "", "720p", true));
            videos.add(new DataBean.VideosBean("mp4", "", "480p", false));
            videos.add(new DataBean.VideosBean("mp4", "", "360p", false));
            dataBean.setVideos(videos);
        }

        data.setData(dataBean);
        return data;
    }
}
