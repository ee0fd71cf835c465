/*
 * Declares a task that can be run and can afterwards release what it holds.
 */
package com.melnodex.child.story.manager;

public interface ReleasableTask {

    /** 执行任务 */
    void execute();

    /** 释放资源 */
    void release();
}
