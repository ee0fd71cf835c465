/*
 * Launch screen that gates startup on privacy consent, plays an optional welcome sound, records a
 * start count and opens MainActivity after a 1.5 s delay. If consent is stored under
 * "key_pricavy", startSplashFlow runs directly; otherwise the privacy dialog's agree callback runs
 * it. openMainActivity forwards the launch intent's data, action and extras and sets the static
 * launched flag. Later instances in the same process then finish immediately.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import app.util.PrefsUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.message.DelayTaskScheduler;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.popup.PrivacyDialog;
import com.melnodex.child.story.util.NetworkStateUtil;

public class SplashWithAdActivity extends FragmentActivity {
    private final int initialStep = 1;
    /**
     * Any message opens the main screen; the what value is ignored.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            openMainActivity();
        }
    };

    private static boolean launched;

    /**
     * 打开主页面
     */
    private void openMainActivity() {
        // Removing pending messages keeps a queued delay from opening MainActivity a second time.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent(this, MainActivity.class);
        copyLaunchIntent(intent);
        startActivity(intent);
        launched = true;
        finish();
    }

    private void copyLaunchIntent(Intent intent) {
        // Copying data, action and extras lets the push "data" extra reach
        // MainActivity.handleIntent.
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        Bundle b = getIntent().getExtras();
        if (b != null) {
            intent.putExtras(b);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (launched) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ad_initiate);

        // While the dialog is up, startup stops here and resumes from onAgree.
        if (checkPrivacyPolicy()) {
            return;
        }
        startSplashFlow();
    }

    /**
     * 启动登屏流程（音效、延迟打开主页等）
     */
    private void startSplashFlow() {
        playWelcomeSound();
        AppConfig.init(this);
        NetworkStateUtil.register();
        // Increments the stored launch counter, so 4 becomes 5. A missing value counts as 0, so
        // the first launch stores 1.
        PrefsUtils.putInt("key_start_app_times",
                PrefsUtils.getInt("key_start_app_times", 0) + 1);
        delayHandler.sendEmptyMessageDelayed(initialStep, 1500);
    }

    /**
     * 检查隐私政策是否已同意，未同意则显示弹框
     *
     * @return true 表示已弹出弹框，等待用户操作；false 表示用户已同意，可继续流程
     */
    private boolean checkPrivacyPolicy() {
        if (PrefsUtils.getBoolean("key_pricavy", false)) {
            return false;
        }
        PrivacyDialog.show(this, new PrivacyDialog.PrivacyCallback() {
            @Override
            public void onAgree() {
                App.getInstance().onPrivacyAgreed();
                startSplashFlow();
            }

            @Override
            public void onDisagree() {
                // Declining calls DrawerHeaderController.logout, and the splash flow never starts.
                DrawerHeaderController.logout();
            }
        });
        return true;
    }

    private MediaPlayer welcomePlayer;

    /**
     * 播放欢迎音效
     */
    private void playWelcomeSound() {
        if (!PrefsUtils.getBoolean("key_welcome_sound", true)) {
            return;
        }
        // Plays 400 ms later. It is skipped when the preference is off, the ringer is silent or on
        // vibrate, or the player cannot be created.
        DelayTaskScheduler.getInstance().schedule(400, new DelayTaskScheduler.DelayedTask() {

            @Override
            public void run() {
                AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (mAudioManager == null) {
                    return;
                }
                if ((mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                        || (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                    return;
                }
                welcomePlayer = MediaPlayer.create(getApplicationContext(),
                        R.raw.welcome);
                if (welcomePlayer == null) {
                    return;
                }
                welcomePlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                if (arg0 != null) {
                                    // The player releases itself on completion and clears
                                    // welcomePlayer.
                                    arg0.setOnCompletionListener(null);
                                    arg0.stop();
                                    arg0.release();
                                }
                                welcomePlayer = null;
                            }
                        });
                welcomePlayer.start();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending delay keeps a destroyed splash from starting MainActivity.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be dismissed while waiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
