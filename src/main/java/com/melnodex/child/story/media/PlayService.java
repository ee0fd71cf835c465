/*
 * Runs playback as a foreground Android service. onCreate wires a PlayController to broadcast
 * actions, phone-call state, headset unplug and the music stream's volume, and bound clients reach
 * the controller through PlayServiceBinder. Control broadcasts (play, pause, next, previous, seek,
 * stop, exit) and storage-removal events go to actionReceiver, which checks the shared PlayState
 * chapter list before it drives the controller. Calls and audio-focus loss pause playback, and the
 * end of the call or a focus gain resumes it. onStartCommand promotes the service to the
 * foreground, and onDestroy stops playback and ends the whole process.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppController;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NotificationUtils;

import base.common.app.log.Logger;
import app.util.PrefsUtils;
import app.util.ToastUtils;

public class PlayService extends Service {
    private static final String TAG = "PlayService";
    /**
     * Static flag that is set in onCreate and cleared in onDestroy, so other code can tell whether
     * a service instance exists.
     */
    public static boolean is_service_on = false;
    /** Held by this app alone; below API 33 the control receivers take broadcasts only from holders. */
    public static final String CONTROL_PERMISSION = "com.melnodex.child.story.permission.PLAY_CONTROL";
    private PlayController playController;
    private PlayerEvents.PlaybackListener playerListener;
    private AudioFocusListener audioFocusListener;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Last volume set through the binder; setVolume compares against this cached value, not the
     * live stream level.
     */
    private int currentVolume;
    /**
     * Level that setMuted saves before muting, so that unmuting can restore it.
     */
    private int savedVolume;
    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    protected final PlayServiceBinder binder = new PlayServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayServiceBinder();
    }

    /**
     * Notifies the bound player listener with fixed arguments when storage goes away; it does
     * nothing if no listener is bound.
     */
    void stopPlayerListener() {
        if (playerListener != null)
            playerListener.onPlayModeChanged(false, 0, 5, 0);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("PlayService", "onCreate()");
        is_service_on = true;
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("melnodex.child.story.prev");
        filter1.addAction("melnodex.child.story.next");
        filter1.addAction("melnodex.child.story.play");
        filter1.addAction("melnodex.child.story.pause");
        filter1.addAction("melnodex.child.story.stop");
        filter1.addAction("melnodex.child.story.seek");
        filter1.addAction("melnodex.child.story.exit");
        filter1.addAction("melnodex.child.story.forcenext");
        filter1.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter1.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter1.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // From API 33 the not-exported flag keeps these actions inside this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter1, CONTROL_PERMISSION, null);
        }

        playController = new PlayController();

        TelephonyManager telMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing or an active call pauses playback and a return to idle resumes it; see
        // PhoneCallListener.
        telMan.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);

        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream's limits once at creation; the binder's volume range check uses
        // maxVolume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        is_service_on = false;

        unregisterReceiver(actionReceiver);

        if (playController != null) {
            playController.stop();
        }

        // Removes the foreground notification posted in onStartCommand.
        stopForeground(true);

        // Ends the entire app process, not just the service, so nothing in the process runs after
        // this call.
        Process.killProcess(Process.myPid());
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // User preference, on by default; when it is off, unplugging a headset never pauses
            // playback.
            if (!PrefsUtils.getBoolean("sp_headphone_pause", true)) {
                return;
            }
            // The platform sends a state extra of 0 on unplug, and the default 4 matches neither 0
            // nor 1, so an intent without the extra is ignored; togglePause runs only while
            // playing.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && intent.getIntExtra("state", 4) == 0 && playController != null && playController.isPlaying()) {
                playController.togglePause();
            }
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        /**
         * Records that this listener did the pausing, so a return to idle resumes only playback
         * that a call paused and leaves a user's own pause alone.
         */
        private boolean pausedByCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall && playController != null) {
                        playController.resume();
                        pausedByCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (playController != null && playController.isPlaying()) {
                        pausedByCall = true;
                        playController.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @TargetApi(8)
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT < 8) {
            return;
        }

        Logger.debug(TAG, "Request audio focus");

        if (audioManager == null) {
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener();
        }

        int state = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (state != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.debug(TAG, "请求焦点失败. " + state);
        } else {
            Logger.debug(TAG, "请求焦点结果. " + state);
        }
    }

    @TargetApi(8)
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT < 8) {
            return;
        }

        Logger.debug(TAG, "Abandon audio focus");

        if (audioManager == null || audioFocusListener == null) {
            return;
        }

        // Clears both the listener and the manager, so the binder's volume methods return 0 or do
        // nothing until requestAudioFocus creates a manager again.
        audioManager.abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
        audioManager = null;
    }

    @SuppressLint("NewApi")
	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

            Logger.debug(TAG, "焦点状态改变state change : " + focusChange);
            // Every kind of focus gain resumes playback, permanent and transient loss both pause
            // it, and a duckable loss keeps playing at the same level.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.debug(TAG, "gain focus.");
                    if (playController != null) {
                        playController.resume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (playController == null) {
                        return;
                    } else {
                        playController.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 可降低音量时不做处理
                    break;
                default:
                    Logger.debug(TAG, "unknow audio focus change");
                    return;
            }
        }
    }

    /**
     * Handed to bound clients, with a fresh instance from each onBind, as their route to the
     * controller and to the volume. The volume methods use stream 3, the value of
     * AudioManager.STREAM_MUSIC.
     */
    public class PlayServiceBinder extends Binder {
        public void setPlayerListener(PlayerEvents.PlaybackListener playerListener) {
            // Keeps only the first listener; later calls are ignored until clearPlayerListener
            // empties the slot.
            if (PlayService.this.playerListener == null) {
                PlayService.this.playerListener = playerListener;
                playController.setPlayListener(PlayService.this.playerListener);
            }
        }

        public void setProgressListener(PlayerEvents.ProgressListener listener) {
            playController.setBufferListener(listener);
        }

        public void clearPlayerListener() {
            // Resets only the service's own reference, which lets setPlayerListener accept a new
            // listener; the controller's listener is not changed here.
            PlayService.this.playerListener = null;
        }

        public void clearProgressListener() {
            playController.setBufferListener(null);
        }

        public int getPlayState() {
            // Returns the controller's current playback position.
            return playController.getCurrentPosition();
        }

        public int getDuration() {
            return playController.getDuration();
        }

        public int getBufferLength() {
            return playController.getBufferLength();
        }

        public void seekTo(int msec) {
            playController.seekTo(msec);
        }

        public int getMaxVolume() {
            return maxVolume;
        }

        public int getVolume() {
            if (audioManager != null) {
                return audioManager.getStreamVolume(3);
            }

            return 0;
        }

        /**
         * Muting means a volume of 0: muting saves the current level and sets 0, and unmuting
         * clears the mute flag and restores the saved level. Example: volume 7 is saved, the
         * stream is set to 0, and unmuting sets it back to 7. Nothing happens when isMuted already
         * matches the request.
         */
        public void setMuted(boolean muted) {
            if (audioManager == null) {
                return;
            }
            if (muted != isMuted())
                if (muted) {
                    savedVolume = audioManager.getStreamVolume(3);
                    audioManager.setStreamVolume(3, 0, 0);
                } else {
                    audioManager.setStreamMute(3, false);
                    audioManager.setStreamVolume(3, savedVolume, 0);
                }
        }

        public boolean isMuted() {
            return audioManager != null && audioManager.getStreamVolume(3) == 0;
        }

        public void setVolume(int volume) {
            // Rejects values outside 0..maxVolume and values equal to the cached level;
            // currentVolume changes only when a manager exists and the stream is actually set.
            if (volume < 0 || volume > maxVolume)
                return;
            if (currentVolume == volume)
                return;

            if (audioManager != null) {
                Logger.debug("volume", "player service:" + volume);
                audioManager.setStreamVolume(3, volume, 0);
                currentVolume = volume;
            }
        }

        public PlayService getService() {
            return PlayService.this;
        }

        public boolean isPlaying() {
            return playController.isPlaying();
        }

    }

    protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Exit stops the service and asks AppController to exit; the method then continues,
            // but no later branch matches this action.
            if (action.equals("melnodex.child.story.exit")) {
                Logger.info(TAG, "网络播放 收到停止服务");
                stopSelf();
                AppController.getInstance(PlayService.this).exit(true);
            }
            Logger.info(TAG, "收到播放服务广播：" + action);
            // When storage goes away, the listener is notified and the controller is reset.
            if (action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                stopPlayerListener();
                playController.reset();
            } else if (action.equals("melnodex.child.story.play")) {
                // Play, previous, next and force-next are ignored when the shared chapter list is
                // null or empty.
                if (PlayState.mChapterList == null || PlayState.mChapterList.size() == 0) {
                    return;
                }
                // Focus is requested before playback starts, so that later loss and gain events
                // reach the focus listener.
                requestAudioFocus();
                playController.play();
            } else if (action.equals("melnodex.child.story.prev")) {
                Logger.debug("hello", "网络 播放 服务 收到 (上一首)");
                if (PlayState.mChapterList == null || PlayState.mChapterList.size() == 0) {
                    return;
                }
                // Index 0 has no previous chapter, so the user gets a toast and playback is left
                // unchanged.
                if (PlayState.mIndex == 0) {
                    ToastUtils.showShortToast(AppConfig.TIP_PLAYING_FIRST);
                    return;
                }
                playController.reset();
                playController.playPrevious();
            } else if (action.equals("melnodex.child.story.next")) {
                Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
                if (PlayState.mChapterList == null || PlayState.mChapterList.size() == 0) {
                    return;
                }
                playController.reset();
                // The plain next action uses autoPlayNext, while forcenext below calls playNext.
                playController.autoPlayNext();
            } else if (action.equals("melnodex.child.story.forcenext")) {
                Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
                if (PlayState.mChapterList == null || PlayState.mChapterList.size() == 0) {
                    return;
                }
                playController.reset();
                playController.playNext();
            } else if (action.equals("melnodex.child.story.pause")) {
                playController.togglePause();
            } else if (action.equals("melnodex.child.story.seek")) {
                // A value of -1 marks a missing extra; only non-negative positions seek.
                int pos = intent.getIntExtra("pos", -1);
                if (pos >= 0) {
                    playController.seekTo(pos);
                }
            } else if (action.equals("melnodex.child.story.stop")) {
                playController.reset();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start makes sure the notification channel exists and posts the foreground
        // notification again.
        NotificationUtils.createNotificationChannel(App.getContext());
        startForeground(NotificationUtils.NOTIFICATION_ID, NotificationUtils.buildNotification(null));
        return super.onStartCommand(intent, flags, startId);
    }

}
