package com.melnodex.child.story.media.playlist;

/**
 * States of the player and its ad step.
 */
public enum PlayState {
    ADSHOW, //广告展示

    STOPPED, //停止

    PAUSED, //暂停

    PLAYING, //播放中

    BUFFERING, //缓冲中

    PREPAREING, //准备中

    PREPARED, //准备完成

    TRACKEND, //播放结束

    SEEKING, //移动进度中

    DLOADCOMPELETE, //下载结束

    ERROR, //播放错误

    COMPLETED //播放完成
}
