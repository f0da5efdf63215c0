/*
 * Bit flags for file kinds and download states, combined with | and tested with &; each base flag
 * is its own power of two.
 */
package com.belritra.okmusi.entity;

public class FileType extends BaseMultiEntity {


    public static final int FILE_NONE = 0;
    public static final int FILE_MUSIC = 1;
    public static final int FILE_VIDEO = 1 << 1;
    public static final int FILE_SUBTITLES = 1 << 2;
    /**
     * Equals 1 | 2 | 4 = 7; FILE_PHOTO (8) is not part of it.
     */
    public static final int FILE_DOWNLOADED = FILE_MUSIC | FILE_VIDEO | FILE_SUBTITLES;
    public static final int FILE_PHOTO = 1 << 3;
    public static final int FILE_DSP = 1 << 6;
    public static final int FILE_M3U8 = 1 << 5;


    public static final int FILE_DOWNLOADING = 1<<4;
    public static final int FILE_DOWNLOADING_MUSIC = FILE_DOWNLOADING | FILE_MUSIC;
    public static final int FILE_DOWNLOADING_VIDEO = FILE_DOWNLOADING | FILE_VIDEO;
    public static final int FILE_DOWNLOADING_SUBTITLES = FILE_DOWNLOADING | FILE_SUBTITLES;
    public static final int FILE_DOWNLOADING_PHOTO = FILE_DOWNLOADING | FILE_PHOTO;

    /**
     * Adds bit 32 to the downloading music value: 16 | 1 | 32 = 49, and the video form is 16 | 2 |
     * 32 = 50.
     */
    public static final int FILE_DOWNLOADING_MUSIC_M3U8 = FILE_DOWNLOADING_MUSIC | FILE_M3U8;
    public static final int FILE_DOWNLOADING_VIDEO_M3U8 = FILE_DOWNLOADING_VIDEO | FILE_M3U8;

}
