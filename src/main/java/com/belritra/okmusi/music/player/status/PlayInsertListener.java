package com.belritra.okmusi.music.player.status;

import com.belritra.okmusi.music.MusicContent;

import java.util.List;

/**
 * 描述：插播模式
 */
public interface PlayInsertListener {

    /**
     * insertIndex lists the items played in insert mode.
     */
    void onPlayInsert(long insertDuration, List<MusicContent.MusicItem> insertIndex);
}
