package com.belritra.okmusi.music.player.player;

/**
 * 描述：抽象播放器
 */
public abstract class AbstractPlayer {
    /**
     * Set only through hasInit(boolean); this class never sets it itself.
     */
    protected boolean hasInit;

    public boolean hasInit(){
        return hasInit;
    }

    public void hasInit(boolean hasInit){
        this.hasInit = hasInit;
    }

    /**
     * 暂停
     */
    protected abstract void pause() ;

    /**
     * 播放初始化
     */
    protected abstract void play(int index, String url) throws Exception;

    /**
     * 释放资源
     */
    protected abstract void release();


    /**
     * 重置状态
     */
    protected abstract void reset();

    /**
     * 重新开始播放
     */
    protected abstract void restart();

    /**
     * The progress unit is whatever the subclass's seek expects.
     */
    protected abstract void seekTo(int progress);
}
