package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * The listener types that carry player events from PlayController/PlayService to the screens.
 */
public class PlayerEvents {

    /**
     * Playback events. The boolean first argument tells a local play (always false here).
     */
    public interface PlaybackListener {
        /** Duration of the current chapter in ms. */
        void onDurationChanged(boolean local, long duration);

        /** Play position in ms (about once a second). */
        void onPositionChanged(boolean local, long position);

        /** Whole file length in bytes. */
        void onBufferDuration(boolean local, long length);

        /** Bytes downloaded so far. */
        void onSeekDone(boolean local, long downloaded);

        /** true when paused, false when playing. */
        void onPlayStateChanged(boolean paused);

        /** true while a new chapter is loading. */
        void onPlayingChanged(boolean loading);

        /** The current chapter changed. */
        void onBeanChanged(boolean local, CommonBean bean);

        /** Playback of bean stopped at position (ms). */
        void onBookProgress(boolean local, CommonBean bean, long position);

        /** Error or stop information. */
        void onPlayModeChanged(boolean local, int bookId, int extra, int type);

        /**
         * Carries no chapter or position. A listener that needs them must keep what earlier
         * callbacks sent.
         */
        void onStopped();

        /** Snapshot of the current state, sent when a listener is added. */
        void onPlayInfo(CommonBean bean, long duration, long position, long bufferLength,
                        long bufferPosition, boolean playing, boolean seeking);
    }

    public interface ProgressListener {
        void onBufferStart();

        void onBufferStop();
    }

    /**
     * Declares no methods, so it serves only as a type.
     */
    public interface ExtraListener {
    }

    /**
     * Download progress of one bean (set as CommonBean.listener).
     */
    public interface DownloadCallback {
        /**
         * The bean comes with every call, so one callback can tell several downloads apart.
         */
        void onProgress(int done, int total, CommonBean bean);

        void onPaused(CommonBean bean);

        void onComplete(CommonBean bean);
    }
}
