package com.melnodex.child.story;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.message.EventPoster;

import java.util.HashMap;
import java.util.Map;

import app.util.PrefsUtils;

/**
 * The Application: holds the instance that the app uses as its context, a few process-wide
 * parameters, and starts the analytics (pre-init before the privacy consent, init after it).
 */
public class App extends Application {

    private static App instance;
    private static MainThread mainThread;

    private final Map<String, Object> params = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: PrefsUtils and AppConfig.getDefaultChannel reach the context through
        // getContext() in the steps below.
        instance = this;
        // Must exist before anything calls ThreadPool.postToMain.
        mainThread = new MainThread();
        // The subscriber index must be installed before anything calls EventBus.getDefault().
        EventPoster.postStartupEvent();
        // Reads no device identifier, so it can run before consent. AppConfig.init reads
        // ANDROID_ID.
        AppConfig.initAppInfo(this);
        UmengInit.preInit();
        // The key must stay spelled as it is, or earlier consents read as not agreed.
        if (PrefsUtils.getBoolean("key_pricavy", false)) {
            // Consent was given at an earlier start.
            UmengInit.init();
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static MainThread getMainThread() {
        return mainThread;
    }

    /**
     * Called once the user has agreed to the privacy policy.
     */
    public void onPrivacyAgreed() {
        // Stores no consent flag. The next start runs init only if key_pricavy was written true.
        UmengInit.init();
    }

    /**
     * Synchronized so params can be set and read from different threads.
     */
    public synchronized void setParam(String key, Object value) {
        params.put(key, value);
    }

    public synchronized Object getParam(String key) {
        return params.get(key);
    }

    public static class MainThread {
        /**
         * Bound to the main looper whichever thread creates it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public Handler getHandler() {
            return handler;
        }
    }
}
