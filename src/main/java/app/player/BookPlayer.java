/*
 * Wraps one MediaPlayer that plays an audio path and reports headphone removal. prepare queues a
 * reset, setDataSource and prepareAsync on a single background thread, and onPrepared then starts
 * playback, so callers need not call start after prepare. The constructor registers a headset
 * receiver that the owner must later remove through unregisterReceiver. release frees the player
 * and stops the queue, after which prepare does nothing.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import base.common.app.log.Logger;

public class BookPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
    private final String TAG = "BookPlayer";
    private MediaPlayer mediaPlayer;
    private ExecutorService executor;

    public interface HeadsetListener{
        //耳机插入
        void onHeadsetPlugged();
        //耳机拔出
        void onHeadsetUnplugged();
    }

    private final HeadsetReceiver bookHeadset = new HeadsetReceiver();
    private class HeadsetReceiver extends BroadcastReceiver {
        /**
         * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
         * once; this flag drops that first delivery.
         */
        public boolean ignoreFirst = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                //第一次启动时不调用耳机插入广播
                if(ignoreFirst){
                    ignoreFirst = false;
                }else {
                    // 4 is the fallback when the extra is missing, so only an explicit state of 0,
                    // meaning unplugged, reaches the listener; plug events are not forwarded.
                    int state = intent.getIntExtra("state", 4);
                    if (state == 0) {
                        if(listener != null){
                            listener.onHeadsetUnplugged();
                        }
                    }
                }
            }
        }
    }

    public BookPlayer(Context context){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        this.context = context;
        // Stays registered until unregisterReceiver is called with this same context.
        context.registerReceiver(bookHeadset,new IntentFilter("android.intent.action.HEADSET_PLUG"));
    }

    public ExecutorService getExecutor(){
        if(executor == null){
            // A pool with no core threads and at most one thread: tasks run one at a time in order,
            // and the idle thread ends after 60 s.
            executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    public MediaPlayer getMediaPlayer(){
        return this.mediaPlayer;
    }

    public boolean isPlaying(){
        // A null player, or an exception from a player in a bad state, both count as not playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e){
            return false;
        }
    }

    public void pause(){
        if(!isPlaying()){
            return;
        }
        try {
            mediaPlayer.pause();
        } catch (Exception e){
        }
    }

    public void prepare(final String path){
        // After release the executor field still holds the shut-down pool, so this returns early
        // instead of creating a new one.
        if(getExecutor().isShutdown()){
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mediaPlayer == null){
                        return;
                    }
                    // reset returns a used player to idle, which setDataSource requires;
                    // prepareAsync then finishes through onPrepared or onError.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();
                } catch (Exception e){
                }
            }
        });
    }

    public void release(){
        // Nulling the player makes any prepare task still queued return early.
        mediaPlayer.release();
        mediaPlayer = null;
        ExecutorService executor = this.executor;
        if(executor != null) {
            try {
                executor.shutdown();
                // Waits only 10 ms for a running task before interrupting it.
                if(!executor.awaitTermination(10,TimeUnit.MILLISECONDS)){
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            } catch (Exception e) {
                 Logger.d(TAG, "mExecutorService.shutdown() failed" + e);
            }
        }
    }

    private HeadsetListener listener;

    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    public void start(){
        if(mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (Exception e){
            }
        }
    }

    private Context context;
    public void unregisterReceiver(){
        // release does not call this; the owner must call it once before the registering context
        // ends.
        context.unregisterReceiver(bookHeadset);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.d(TAG,"onError: " + what + "," + extra);
        // reset puts the player back in idle so a later prepare can reuse it, and returning true
        // marks the error as handled, so no completion callback follows.
        mp.reset();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes.
        mp.start();
    }
}
