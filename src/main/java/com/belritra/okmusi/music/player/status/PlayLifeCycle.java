package com.belritra.okmusi.music.player.status;

/**
 * 描述：播放生命周期
 */
public interface PlayLifeCycle {

    /**
     * Cancels every pending operation tied to the lifecycle.
     */
    void lifeCancelAll();
    /**
     * 播放器初始化
     */
    void lifeInit(int playerType);
    /**
     * 准备播放
     */
    void lifePrepare();

    /**
     * 播放
     * @param current
     * @param total
     */
    void lifePlay(int current, int total);

    /**
     * 暂停
     */
    void lifePause();

    /**
     * 报错
     * @param errMsg
     */
    void lifeError(Exception errMsg);

    /**
     * Called after the player returns to its reset state.
     */
    void lifeReset();
}
