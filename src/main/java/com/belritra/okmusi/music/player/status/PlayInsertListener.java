package com.belritra.okmusi.music.player.status;

import java.util.List;

/**
 * 描述：插播模式
 */
public interface PlayInsertListener {

    /**
     * insertIndex lists the positions played in insert mode.
     */
    void onPlayInsert(long insertDuration, List<Integer> insertIndex);
}
