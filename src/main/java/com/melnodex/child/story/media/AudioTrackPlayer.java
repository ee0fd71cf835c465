/*
 * Plays a compressed audio file by decoding it natively and streaming 16-bit PCM into an Android
 * AudioTrack. setDataSource first resets any earlier session, then picks a decoder by file
 * extension, loads the file, sizes the track and a shared sample buffer, and starts a decode
 * thread and a play thread. The two threads hand off through pcmBuffer and pendingSamples under
 * this object's monitor: decodeFrame refills the buffer only once it is empty, and writePcm drains
 * it into the track and empties it. decoderLock guards decoder calls and trackLock guards track
 * calls. playOver and the inherited player state end both loops.
 */
package com.melnodex.child.story.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.media.decoder.MediaDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

import base.common.app.log.Logger;

public class AudioTrackPlayer extends BasePlayer {

    private static final String LOG_TAG = "MelnodexAudioPlayer";
    /**
     * Created in setDataSource; reset releases it and sets it to null, so every decoder call
     * checks for null or runs while a source is loaded.
     */
    private MediaDecoder decoder = null;
    // AudioTrack可能会在另外的thread里被更改和读取，因此也要保证原子性
    private final Object trackLock = new Object();
    /**
     * Built per source in MODE_STREAM. Only the play thread writes to it, while pause, start and
     * reset call it from the caller's thread.
     */
    private AudioTrack audioTrack = null;

    // decoder会被player线程和其它线程使用
    // 为了保证整个过程中的原子性（调用decoder、设置completed等）
    // 我们使用decoderLock作为syncronized的lock
    private final Object decoderLock = new Object();

    // 用于存放从decoder解码出来的数据
    private short[] pcmBuffer = null;
    // 使用pendingSamples作为pcmBuffer中有效数据大小
    private int pendingSamples = 0;

    //播放结束标志，主要用于当播放结束时中断播放
    private boolean playOver = false;
    //完成解码过程
    private boolean decodeFinished = false;

    /**
     * Both threads are created and started per source, and reset interrupts and joins them before
     * it frees the decoder and track.
     */
    private DecodeThread decodeThread = null;
    private PlayThread playThread = null;
    private final Object stateLock = new Object();
    // PcmBuffer大小的对齐单位

    private static final int BUFFER_SIZE = 1024 * 4;

    /**
     * 结束解码线程和播放线程
     */
    public void markPlayOver() {
        // Only raises the flag; each loop reads it once per pass, so a thread leaves after its
        // current step unless reset's interrupt cuts a sleep or wait short.
        playOver = true;
    }

    /**
     * 解码线程
     */
    class DecodeThread extends Thread {
        /**
         * Set once a decodeFrame call yields no frames after the decoder has reported end of
         * input; the next pass then signals completion.
         */
        private boolean decodeDone = false;

        @Override
        public void run() {
            super.run();
            Logger.info(LOG_TAG, "mPlayOver = " + playOver);
            while (!playOver) {
                //解码已结束，则播放线程也退出
                if (decodeDone) {
                    Logger.info(LOG_TAG, "finish decoding!");
                    // COMPLETED also makes PlayThread's loop condition false, so the play thread
                    // stops too; the listener runs on this decode thread.
                    setState(STATE_COMPLETED);
                    if (completionListener != null) {
                        completionListener.onCompletion(AudioTrackPlayer.this);
                    }
                    break;
                }
                // 如果已经被停止播放了,就不在继续解码
                if (isStoppedOrCompleted()) {
                    break;
                } else {
                    int cachedNum = decodeFrame();
                    // decodeFrame blocks until the play thread has emptied the buffer. A zero
                    // result ends decoding only if decodeFinished is also set; otherwise the loop
                    // retries.
                    decodeDone = cachedNum == 0 && isDecodeFinished();
                }

                try {
                    // Paces decoding at about 30 ms per pass; an interrupt from reset lands here
                    // and ends the thread.
                    Thread.sleep(30);
                } catch (Exception e) {
                    break;
                }
            }
            Logger.warn(LOG_TAG, "decoder is stopping...");
        }
    }

    // 解码器是否已读完全部数据
    private boolean isDecodeFinished() {
        return decodeFinished;
    }

    /**
     * Drains decoded samples into the AudioTrack until play-over, stop or completion. While paused
     * it polls every 100 ms and writes nothing, so the buffer stays full and the decode thread
     * stays parked in decodeFrame.
     */
    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();

            while ((!playOver) && (!isStoppedOrCompleted())) {
                while (isPaused()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.error(e);
                        // An interrupt while paused ends the thread at once, which is how reset
                        // stops a paused player.
                        return;
                    }
                }

                writePcm();

                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    // 解码线程把数据放入pcmBuffer前，需要等播放线程取走之前的数据
    // 放在 synchronized可以保证先后关系
    private synchronized int decodeFrame() {
        // wait releases the monitor so writePcm can take the lock and empty the buffer; the 10 ms
        // timeout rechecks even if no notify arrives.
        while (pendingSamples > 0) {
            try {
                wait(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                return 0;
            }
        }
        int channelNum = 0;
        synchronized (decoderLock) {
            // The returned count is the number of shorts now valid in pcmBuffer, which writePcm
            // later passes unchanged to AudioTrack.write.
            pendingSamples = decoder.readSamples(pcmBuffer);
            if (pendingSamples == 0) {
                // The end flag is read only on an empty read, so it becomes true on the first
                // empty read after the decoder reports it has read everything.
                decodeFinished = decoder.isReadFinished();
            } else {
                channelNum = decoder.getChannelNum();
            }
        }
        int frames = 0;
        if (pendingSamples > 0 && channelNum > 0) {
            // Converts samples to frames, e.g. 4096 stereo samples give 2048 frames; the caller
            // only tests this for zero.
            frames = pendingSamples / channelNum;
        }
        // Wakes writePcm if it is waiting for data.
        notifyAll();
        return frames;
    }

    // 播放线程把pcmBuffer中的数据写入AudioTrack
    private synchronized void writePcm() {
        // Waits for data unless decoding has ended; once decodeFinished is set it falls through
        // with nothing to write.
        while (pendingSamples == 0 && !decodeFinished) {
            try {
                wait(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                return;
            }
        }

        if (pendingSamples > 0) {
            int status = 0;
            synchronized (trackLock) {
                status = audioTrack.write(pcmBuffer, 0, pendingSamples);
            }
            // On an error code pendingSamples is left as is, so the next call writes the same
            // samples again.
            if (status == AudioTrack.ERROR_INVALID_OPERATION || status == AudioTrack.ERROR_BAD_VALUE) {
                if (errorListener != null) {
                    errorListener.onError(this, status, 0);
                }
                return;
            }
            // Emptying the buffer is what lets decodeFrame's wait loop read the next block.
            pendingSamples = 0;
        }
        notifyAll();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Applied only to a live track; the values are not kept, so the next source's track does
        // not get them.
        if (audioTrack != null)
            audioTrack.setStereoVolume(leftVolume, rightVolume);
    }

    @Override
    public int getCurrentPosition() {
        return decoder == null ? 0 : decoder.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // The decoder's duration is multiplied by 1000 before it reaches callers, e.g. 125 becomes
        // 125000.
        return decoder == null ? 0 : decoder.getDuration() * 1000;
    }

    /**
     * No-op; at the end of the file the decode thread sets COMPLETED and both threads stop.
     */
    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public boolean setDataSource(final String path) {
        // reset stops the old threads and frees the old decoder and track. It also sets playOver,
        // so the flag must be cleared afterwards or the new threads would exit at once.
        reset();
        playOver = false;

        // 判断文件类型，找到符合的解码器，如果找到就继续加载过程
        int sep = path.lastIndexOf(".");
        // With no dot the call fails before any state change, leaving the STOPPED state that reset
        // set.
        if (sep == -1) {
            return false;
        }
        // The extension is everything after the last dot, e.g. "tale.MP3" gives "MP3", compared
        // without regard to case.
        final String kExt = path.substring(sep + 1);
        if (decoder != null) {
            boolean useCurrentDecoder = false;
            String[] decoderExts = decoder.getSupportedFormats();
            for (int q = 0; q < decoderExts.length; q++) {
                if (decoderExts[q].equalsIgnoreCase(kExt)) {
                    Logger.info(LOG_TAG, "useCurrentDecoder = true!");
                    useCurrentDecoder = true;
                    break;
                }
            }

            if (useCurrentDecoder == false) {
                decoder = null;
            }
        }
        // 没有可用的解码器时按文件类型创建
        if (decoder == null) {
            if (kExt.equalsIgnoreCase("aac")) {
                decoder = new NativeAACDecoder();
            } else if (kExt.equalsIgnoreCase("mp3")) {
                decoder = new NativeMP3Decoder();
            } else {
                return false;
            }
        }

        setState(STATE_PREPARING);
        //第一步，加载播放文件
        Logger.info(LOG_TAG, "play, now load file.");
        int ChannelNum = 0;
        int SampleRate = 0;
        int Bitrate = 0;
        int Duration = 0;
        int SamplePerFame = 0;
        synchronized (decoderLock) {
            // Loading and reading properties share one decoderLock block so no other thread can
            // seek or release the decoder in between.
            if (decoder.load(path) == -1) {
                setState(STATE_STOPPED);
                return false;
            }

            ChannelNum = decoder.getChannelNum();
            SampleRate = decoder.getSampleRate();
            Bitrate = decoder.getBitrate();
            Duration = decoder.getDuration();
            SamplePerFame = decoder.getSamplePerFrame();
            // Any zero property counts as a failed load: the state goes to STOPPED and no track is
            // built.
            if (ChannelNum == 0 || SampleRate == 0 || Bitrate == 0
                    || Duration == 0 || SamplePerFame == 0) {
                setState(STATE_STOPPED);
                return false;
            }
        }
        Logger.info(LOG_TAG, "play, finish loading file.");
        Logger.info(
                LOG_TAG,
                "ChannelNum: " + ChannelNum + "  SampleRate: " + SampleRate
                        + "  Bitrate: " + Bitrate + "  Duration: " + Duration
                        + " SamplePerFame: " + SamplePerFame);

        // 第二步，初始化AudioTrack
        int channelConfig = ChannelNum <= 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
                : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        // Twice the platform minimum buffer, in bytes, for 16-bit PCM at this rate and channel
        // layout.
        int bufferSize = AudioTrack.getMinBufferSize(SampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT) << 1;
        if (bufferSize == AudioTrack.ERROR
                || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            if (errorListener != null) {
                errorListener.onError(this, bufferSize, 0);
            }
            setState(STATE_STOPPED);
            return false;
        }

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SampleRate,
                    channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            Logger.error(e);
            if (errorListener != null) {
                errorListener.onError(this, -1, 0);
            }
            setState(STATE_STOPPED);
            return false;
        }

        // Any failure to build the track reports -1 to errorListener and leaves the player
        // STOPPED.
        if (audioTrack == null) {
            if (errorListener != null) {
                errorListener.onError(this, -1, 0);
            }
            setState(STATE_STOPPED);
            return false;
        }

        //保证解码的长度能够完全播放
        int BufferLengthInSamples = ((bufferSize >> 1) + BUFFER_SIZE - 1) & ~(BUFFER_SIZE - 1);

        // BufferLengthInSamples halves the byte size into shorts and rounds up to a multiple of
        // 4096, which works because BUFFER_SIZE is a power of two, e.g. 14144 bytes give 7072
        // shorts, then 8192. A buffer of matching length is reused.
        if (pcmBuffer == null || pcmBuffer.length != BufferLengthInSamples) {
            pcmBuffer = null;
            pcmBuffer = new short[BufferLengthInSamples];
        }

        // PREPARED and its callback come before playback starts, and they run on the thread that
        // called setDataSource.
        setState(STATE_PREPARED);
        if (preparedListener != null) {
            preparedListener.onPrepared(AudioTrackPlayer.this);
        }

        //第三步，设置状态，并播放。
        if (autoPlay) {
            // If play throws, this returns false with state PREPARED, no threads started and the
            // track kept until the next reset.
            synchronized (trackLock) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException ex) {
                    return false;
                }
            }

            setState(STATE_PLAYING);
            if (infoListener != null) {
                infoListener.onInfo(this, 0, 1);
            }
        } else {
            // Without autoPlay the threads still start: the decode thread fills one buffer and
            // then waits, and the play thread polls until start() is called.
            setState(STATE_PAUSED);
        }

        // 启动解码线程，且解码过程阻塞
        decodeThread = new DecodeThread();
        decodeThread.setName("decode_thread");

        // 播放线程使用audioTrack，等待写pcmBuffer
        playThread = new PlayThread();
        playThread.setName("play_thread");

        // Start order does not matter, because each thread waits on the shared buffer for the
        // other.
        decodeThread.start();
        playThread.start();

        return true;
    }

    @Override
    public void release() {
        Logger.debug(LOG_TAG, "func: release");
        // After reset the listeners are dropped, so a later setDataSource on this object reports
        // nothing.
        reset();
        completionListener = null;
        errorListener = null;
        preparedListener = null;
        seekCompleteListener = null;
        infoListener = null;
    }

    @Override
    public void reset() {
        Logger.debug(LOG_TAG, "func: reset");
        // The flag is raised first so that threads waking from the interrupt see it and exit.
        markPlayOver();
        // 等待线程退出
        if (decodeThread != null && decodeThread.isAlive()) {
            try {
                decodeThread.interrupt();
                // Joining makes sure no thread still uses the decoder or track when they are
                // released below. If the calling thread is interrupted, the reference is still
                // dropped.
                decodeThread.join();
            } catch (InterruptedException e) {
            }
            decodeThread = null;
        }
        if (playThread != null && playThread.isAlive()) {
            try {
                playThread.interrupt();
                playThread.join();
            } catch (InterruptedException e) {
            }
            playThread = null;
        }

        // 关闭decoder
        synchronized (decoderLock) {
            if (decoder != null) {
                decoder.release();
            }
            // Clearing the hand-off state under decoderLock lets the next source start with an
            // empty buffer and decoding not finished.
            pendingSamples = 0;
            decodeFinished = false;
            decoder = null;
        }

        // 关闭playTrack
        synchronized (trackLock) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }

        // 第三步，重置状态，用于下一次播放
        setState(STATE_STOPPED);
        Logger.info(LOG_TAG, "leave reset.");
    }

    @Override
    public void stop() {
        // stop is a full teardown, so playing again requires another setDataSource.
        reset();
    }

    @Override
    public void pause() {
        Logger.info(LOG_TAG, "func: pause");
        // Only a PLAYING player can pause.
        if (!isPlaying()) {
            return;
        }

        // The state changes before the track is paused so the play thread goes into its pause
        // loop; if pause throws, the state stays PAUSED.
        setState(STATE_PAUSED);
        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.pause();
                } catch (IllegalStateException ex) {
                    Logger.error(ex);
                    return;
                }
            }
        }
    }

    @Override
    public void start() {
        Logger.info(LOG_TAG, "func: resume");
        // Only resumes from PAUSED; it cannot start a STOPPED or merely PREPARED player.
        if (!isPaused()) {
            Logger.info(LOG_TAG, "not paused");
            return;
        }

        // 暂停状态时播放线程正在等待
        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    // The track resumes before the state turns PLAYING, which releases the play
                    // thread from its pause loop.
                    audioTrack.play();
                } catch (IllegalStateException ex) {
                    Logger.error(ex);
                    return;
                }
            }
        }

        // 设置状态
        setState(STATE_PLAYING);
    }

    @Override
    public void seekTo(int whereto) {
        // Holding decoderLock keeps a seek from interleaving with readSamples. Samples already in
        // pcmBuffer or the track still play.
        synchronized (decoderLock) {
            if (decoder != null) {
                decoder.seekTo(whereto);
            }
        }
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0.
        return 0;
    }


    @Override
    public boolean prepareDataSource(String path) {
        // Always fails; setDataSource is the only way to load a source.
        return false;
    }
}
