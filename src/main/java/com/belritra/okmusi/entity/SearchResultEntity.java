/*
 * Holds one search result: text metadata, URLs, an embed player snippet, format details and the
 * download settings chosen for it, as a BaseMultiEntity list item. Several getters normalize
 * values on read. Title, thumbnail, url and duration return "" instead of null, and getFileName
 * falls back to the title. getDownloadLocation falls back to DataBaseManager's backup location,
 * and getPlayer rewrites the embed source for one platform. callbackId and fileId start at -1
 * until assigned.
 */
package com.belritra.okmusi.entity;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.okmusi.DataBaseManager;
import com.brimevia.lib.utils.StringUtil;

public class SearchResultEntity extends BaseMultiEntity {
    private String id;
    private String title;
    private String publishedAt;
    private String thumbnail;
    private String description;
    private String url;
    private String player;
    private String format;
    private String formatNote;
    private String ext;
    private String fileName;
    private String duration;
    private String viewCount;
    /**
     * Marked transient, so serialization that honors the modifier, such as Java serialization or
     * Gson's defaults, skips it.
     */
    private transient Object media;
    /**
     * 标识每一个item
     */
    private int callbackId = -1;
    /**
     * Download data for the whole result, separate from download_info, which holds a single
     * OriginDownloadData.DataBean.
     */
    private OriginDownloadData downloadData;
    /**
     * 下载目的地
     */
    private String downloadLocation;
    /**
     * 是否有音频格式
     */
    private boolean audioExist;
    /**
     * 是否有视频格式
     */
    private boolean videoExist;
    /**
     * 批量下载标识
     */
    private boolean batchFlag;
    /**
     * 视频质量
     */
    private int bit;

    private OriginDownloadData.DataBean download_info;
    /**
     * 特殊搜索
     */
    private boolean specialSearch;
    /**
     * 文件id
     */
    private int fileId = -1;

    /**
     * Leaves every field null or at its default, except callbackId and fileId, which start at -1.
     */
    public SearchResultEntity() {
    }

    /**
     * Fills only title, thumbnail, URL and duration; the getters for these four still map null to
     * "".
     */
    public SearchResultEntity(String title, String thumbnail, String url,String duration) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getThumbnail() {
        return TextUtils.isEmpty(thumbnail) ? "" : thumbnail;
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

    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getFileId() {
        return fileId;
    }

    public String getPlayer() {
        // The player is rewritten only when StringUtil.isPlatform matches url against "instagram";
        // for any other url the stored snippet is returned as it is.
        if (!StringUtil.isPlatform(url, "instagram")) {
            return player;
        }
        // Rewrite the embed source so it points at the proxy host
        int i = this.player.indexOf("src=");
        // Keeps the text up to and including "src=" and adds a quote and the proxy host. It then
        // skips the one character after "src=", the original opening quote, and appends the rest.
        // For src="v/1" the result is src=" + host + v/1". If "src=" is absent the snippet comes
        // back unchanged.
        if(i != -1){
            String host = "https://ts.mediaproxy.example/";
            String result = this.player.substring(0, i + "src=".length());
            result =  result + "\""+ host + this.player.substring(i + "src=".length() + 1, this.player.length());
            return result;
        }

        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDuration() {
        return TextUtils.isEmpty(duration) ? "" : duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public Object getMedia() {
        return media;
    }

    public void setMedia(Object media) {
        this.media = media;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public OriginDownloadData getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(OriginDownloadData downloadData) {
        this.downloadData = downloadData;
    }

    public String getDownloadLocation(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so an unset location resolves to
        // DataBaseManager's backup location for the given context, looked up again on each call.
        return TextUtils.isEmpty(downloadLocation)?DataBaseManager.Instance(context).getBackUpLocation():downloadLocation;
    }

    /**
     * 设置下载位置
     */
    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public boolean isAudioExist() {
        return audioExist;
    }

    public void setAudioExist(boolean audioExist) {
        this.audioExist = audioExist;
    }

    public boolean isVideoExist() {
        return videoExist;
    }

    public void setVideoExist(boolean videoExist) {
        this.videoExist = videoExist;
    }


    public int getBit() {
        return bit;
    }

    public String getExt() {
        return ext;
    }

    public OriginDownloadData.DataBean getDownloadInfo() {
        return download_info;
    }

    public String getFormatNote() {
        return formatNote;
    }

    public boolean isSpecialSearch() {
        return specialSearch;
    }

    public void setSpecialSearch(boolean specialSearch) {
        this.specialSearch = specialSearch;
    }

    public boolean isBatchFlag() {
        return batchFlag;
    }

    public void setBatchFlag(boolean batchFlag) {
        this.batchFlag = batchFlag;
    }

    public String getFileName() {
        // Falls back to the raw title field rather than getTitle(), so with no file name and no
        // title the result is null, not "".
        return TextUtils.isEmpty(fileName)?title:fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Prints the raw fields, so nulls show as "null" here even where the getters would return "".
     * fileName is not included.
     */
    @Override
    public String toString() {
        return "SearchResultEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", publishedAt='" + publishedAt + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", player='" + player + '\'' +
                ", format='" + format + '\'' +
                ", formatNote='" + formatNote + '\'' +
                ", ext='" + ext + '\'' +
                ", duration='" + duration + '\'' +
                ", viewCount='" + viewCount + '\'' +
                ", media=" + media +
                ", callbackId=" + callbackId +
                ", downloadData=" + downloadData +
                ", downloadLocation='" + downloadLocation + '\'' +
                ", audioExist=" + audioExist +
                ", videoExist=" + videoExist +
                ", bit=" + bit +
                ", download_info=" + download_info +
                ", specialSearch=" + specialSearch +
                ", fileId=" + fileId +
                '}';
    }
}
