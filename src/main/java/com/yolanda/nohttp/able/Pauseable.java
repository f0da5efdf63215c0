package com.yolanda.nohttp.able;

/**
 * 执行的任务能提供暂停的操作，由需要执行的任务命令实现。
 */
public interface Pauseable {

    /**
     * 暂停当前任务。
     */
    void pause();

    /**
     * 判断是否暂停了。
     *
     * @return true true表示暂停了，false表示没暂停。
     */
    boolean isPause();
}
