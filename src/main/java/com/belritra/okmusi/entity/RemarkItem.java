/*
 * Describes one media entry in a remark list, with ids, display name, URLs, cover, duration,
 * storage path and sync state, and reports list item type 2. Three static factories build it from
 * parsed online data, a MusicContent.MusicItem or a DataBaseManager.LibraryItem. Each factory
 * copies a different subset of fields and leaves the rest at Java defaults. The cover and duration
 * getters turn null into an empty string so callers can use them in text directly, while the other
 * getters return the fields as stored.
 */
package com.belritra.okmusi.entity;

import android.text.TextUtils;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.music.MusicContent;

public class RemarkItem extends BaseMultiEntity {
    /**
     * Row id. Only MusicItem2RemarkItem fills it, from getRemarkListId; the other two factories
     * leave it at 0.
     */
    public int mId;
    public int mFileId;
    public int mRemarkId;
    public  String mShowname;
    public long mFilesize;
    public  String mSourceUrl;
    public  String mVideoUrl;//视频
    public  String mMediaSourceUrl;
    public  String mFormat;
    public  String mRelativePath;
    public  String mCreateDate;
    public  String mModifyDate;
    public  String mCover;
    public  int mLocation;
    public  String mDuration;
    /**
     * Remote ids are strings, unlike the local int ids, and only LibraryItem2RemarkItem sets them.
     */
    public String mRemoteRemarkId;
    public String mRemoteId;
    public int mState;

    /**
     * Public field whose name matches the isFavorate() accessor; both read the same value.
     */
    public boolean isFavorate;
    public String userId;

    /**
     * Untyped extra payload that the class only stores and prints in toString.
     */
    public Object mParams;
    private boolean loadImg;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getFileId() {
        return mFileId;
    }

    public void setFileId(int mFileId) {
        this.mFileId = mFileId;
    }

    public int getRemarkId() {
        return mRemarkId;
    }

    public void setRemarkId(int mRemarkId) {
        this.mRemarkId = mRemarkId;
    }

    public String getShowname() {
        return mShowname;
    }

    public void setShowname(String mShowname) {
        this.mShowname = mShowname;
    }

    public long getFilesize() {
        return mFilesize;
    }

    public void setFilesize(long mFilesize) {
        this.mFilesize = mFilesize;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String mSourceUrl) {
        this.mSourceUrl = mSourceUrl;
    }

    public String getMediaSourceUrl() {
        return mMediaSourceUrl;
    }

    public void setMediaSourceUrl(String mMediaSourceUrl) {
        this.mMediaSourceUrl = mMediaSourceUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String mFormat) {
        this.mFormat = mFormat;
    }

    public String getRelativePath() {
        return mRelativePath;
    }

    public void setRelativePath(String mRelativePath) {
        this.mRelativePath = mRelativePath;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public String getModifyDate() {
        return mModifyDate;
    }

    public void setModifyDate(String mModifyDate) {
        this.mModifyDate = mModifyDate;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a null cover comes back as "".
     */
    public String getCover() {
        return TextUtils.isEmpty(mCover) ? "" : mCover;
    }

    public void setCover(String mCover) {
        this.mCover = mCover;
    }

    public int getLocation() {
        return mLocation;
    }

    public void setLocation(int mLocation) {
        this.mLocation = mLocation;
    }

    public String getDuration() {
        return TextUtils.isEmpty(mDuration) ? "" : mDuration;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getRemoteRemarkId() {
        return mRemoteRemarkId;
    }

    public void setRemoteRemarkId(String mRemoteRemarkId) {
        this.mRemoteRemarkId = mRemoteRemarkId;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String mRemoteId) {
        this.mRemoteId = mRemoteId;
    }

    public Object getParams() {
        return mParams;
    }

    public void setParams(Object mParams) {
        this.mParams = mParams;
    }

    public boolean isFavorate() {
        return isFavorate;
    }

    public void setFavorate(boolean favorate) {
        isFavorate = favorate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    /**
     * Fixed type 2 for multi-type lists through BaseMultiEntity, whatever the item's content.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * loadImg is private, unlike the other fields, so it is reached only through these accessors
     * and is not printed by toString.
     */
    public boolean isLoadImg() {
        return loadImg;
    }

    public void setLoadImg(boolean loadImg) {
        this.loadImg = loadImg;
    }

    /**
     * getInfo() must be non-null, because every text field is read through it. The default video
     * supplies both URLs: its original audio URL becomes the source URL and its url becomes the
     * video URL. With no default video both are "". mId, path, location and state keep their
     * defaults.
     */
    public static RemarkItem OriginParseData2RemarkItem(int fileId, int remarkId, OriginParseData originParseData) {
        RemarkItem remarkItem = new RemarkItem();
        remarkItem.setFileId(fileId);
        remarkItem.setRemarkId(remarkId);
        remarkItem.setCover(TextUtils.isEmpty(originParseData.getInfo().getThumbnail()) ? "" : originParseData.getInfo().getThumbnail());
        remarkItem.setShowname(TextUtils.isEmpty(originParseData.getInfo().getTitle()) ? "" : originParseData.getInfo().getTitle());
        remarkItem.setSourceUrl(originParseData.getDefaultVideo() == null ? "" :originParseData.getDefaultVideo().getOrgin_audio_url());
        remarkItem.setVideoUrl(originParseData.getDefaultVideo() == null ? "" :originParseData.getDefaultVideo().getUrl());
        remarkItem.setMediaSourceUrl(TextUtils.isEmpty(originParseData.getMediaUrl()) ? "" : originParseData.getMediaUrl());
        remarkItem.setDuration(TextUtils.isEmpty(originParseData.getInfo().getDuration()) ? "" : originParseData.getInfo().getDuration());
        return remarkItem;
    }

    /**
     * Copies a MusicItem field for field, including its remark-list id as mId and its file path as
     * the relative path. Values are taken as returned; only getCover and getDuration later mask a
     * null as "".
     */
    public static RemarkItem MusicItem2RemarkItem(int remarkId, MusicContent.MusicItem musicItem) {
        RemarkItem remarkItem = new RemarkItem();
        remarkItem.setRemarkId(remarkId);
        remarkItem.setFileId(musicItem.getFileId());
        remarkItem.setId(musicItem.getRemarkListId());
        remarkItem.setShowname(musicItem.getTitle());
        remarkItem.setDuration(musicItem.getDuration());
        remarkItem.setCover(musicItem.getCover());
        remarkItem.setMediaSourceUrl(musicItem.getMediaUrl());
        remarkItem.setSourceUrl(musicItem.getSourceUrl());
        remarkItem.setVideoUrl(musicItem.getVideoUrl());
        remarkItem.setRelativePath(musicItem.getFilePath());
        return remarkItem;
    }

    /**
     * Builds an item for a remote remark list. The two remote ids and the remark id come from the
     * caller and everything else comes from the library row, including location and state, which
     * the other factories do not set. mId stays 0.
     */
    public static RemarkItem LibraryItem2RemarkItem(String remoteId, int remarkId, String remoteRemarkId, DataBaseManager.LibraryItem libraryItem) {
        RemarkItem remarkItem = new RemarkItem();
        remarkItem.setRemoteId(remoteId);
        remarkItem.setRemarkId(remarkId);
        remarkItem.setRemoteRemarkId(remoteRemarkId);
        remarkItem.setFileId(libraryItem.mFileId);
        remarkItem.setShowname(libraryItem.mShowname);
        remarkItem.setDuration(libraryItem.mDuration);
        remarkItem.setCover(libraryItem.mCover);
        remarkItem.setMediaSourceUrl(libraryItem.mMediaSourceUrl);
        remarkItem.setSourceUrl(libraryItem.mSourceUrl);
        remarkItem.setVideoUrl(libraryItem.mVideoUrl);
        remarkItem.setRelativePath(libraryItem.mRelativePath);
        remarkItem.setLocation(libraryItem.mLocation);
        remarkItem.setState(libraryItem.mState);
        return remarkItem;
    }

    /**
     * The string leaves out mState, isFavorate, userId and loadImg.
     */
    @Override
    public String toString() {
        return "RemarkItem{" +
                "mId=" + mId +
                ", mFileId=" + mFileId +
                ", mRemarkId=" + mRemarkId +
                ", mShowname='" + mShowname + '\'' +
                ", mFilesize=" + mFilesize +
                ", mSourceUrl='" + mSourceUrl + '\'' +
                ", mVideoUrl='" + mVideoUrl + '\'' +
                ", mMediaSourceUrl='" + mMediaSourceUrl + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mRelativePath='" + mRelativePath + '\'' +
                ", mCreateDate='" + mCreateDate + '\'' +
                ", mModifyDate='" + mModifyDate + '\'' +
                ", mCover='" + mCover + '\'' +
                ", mLocation=" + mLocation +
                ", mDuration='" + mDuration + '\'' +
                ", mRemoteRemarkId='" + mRemoteRemarkId + '\'' +
                ", mRemoteId='" + mRemoteId + '\'' +
                ", mParams=" + mParams +
                '}';
    }
}
