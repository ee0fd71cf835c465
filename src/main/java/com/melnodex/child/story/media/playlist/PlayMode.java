/*
 * Chooses how Playlist.moveNext advances: ORDER and CIRCLE both wrap to the start, and SINGLE
 * keeps the current index.
 */
package com.melnodex.child.story.media.playlist;

public enum PlayMode {
    /**
     * 顺序播放
     */
    ORDER,
    /**
     * 列表循环
     */
    CIRCLE,
    /**
     * 单曲循环
     */
    SINGLE
}
