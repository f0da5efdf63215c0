package com.belritra.okmusi.music.player.list;

/**
 * 描述：播放列表
 */
public interface PlayList {

    /**
     * Moves playback to the next entry in the list.
     */
    void playNext();

    void playPrevious();
}
