/*
 * Mutable data holder for one music entry: numeric ids for the music, its playlist entry, a file
 * and a remark, plus title, source and image URLs, a local path, a duration string, a playlist id
 * and a fill flag. Each getter returns its field as stored and each setter overwrites it, with no
 * checks or conversion.
 */
package com.belritra.okmusi.api;

public class MusicBean {

    /**
     * fileId and remarkId start at -1, so a bean whose id was never set reads -1 rather than 0.
     */
    private int fileId = -1;
    private int remarkId = -1;
    /**
     * The other int ids default to 0 and the String fields to null until a setter runs.
     */
    private int MusicId;
    private int PlaylistMusicId;
    private String MusicTitle;
    private String MusicSourceUrl;
    private String MusicImageUrl;
    private String LocalPath;
    /**
     * The duration is kept as text and is never parsed here.
     */
    private String MusicDuration;
    /**
     * Plain flag, false by default; nothing in this class reads or acts on it.
     */
    private boolean needFill;
    private String PlaylistId;

    public String getPlaylistId() {
        return PlaylistId;
    }

    public void setPlaylistId(String playlistId) {
        PlaylistId = playlistId;
    }

    public int getPlaylistMusicId() {
        return PlaylistMusicId;
    }

    public void setPlaylistMusicId(int playlistMusicId) {
        PlaylistMusicId = playlistMusicId;
    }

    public String getMusicTitle() {
        return MusicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        MusicTitle = musicTitle;
    }

    public String getMusicSourceUrl() {
        return MusicSourceUrl;
    }

    public void setMusicSourceUrl(String musicSourceUrl) {
        MusicSourceUrl = musicSourceUrl;
    }

    public String getMusicImageUrl() {
        return MusicImageUrl;
    }

    public void setMusicImageUrl(String musicImageUrl) {
        MusicImageUrl = musicImageUrl;
    }

    public String getLocalPath() {
        return LocalPath;
    }

    public void setLocalPath(String localPath) {
        LocalPath = localPath;
    }

    public String getMusicDuration() {
        return MusicDuration;
    }

    public void setMusicDuration(String musicDuration) {
        MusicDuration = musicDuration;
    }

    public int getMusicId() {
        return MusicId;
    }

    public void setMusicId(int musicId) {
        MusicId = musicId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getRemarkId() {
        return remarkId;
    }

    public void setRemarkId(int remarkId) {
        this.remarkId = remarkId;
    }

    public boolean isNeedFill() {
        return needFill;
    }

    public void setNeedFill(boolean needFill) {
        this.needFill = needFill;
    }
}
