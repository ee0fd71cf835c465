/*
 * Keeps one controller per process, made on the first getInstance call. exit() runs the shutdown
 * steps in a fixed order. Process termination comes last, so stopping the service, cancelling the
 * notification and finishing the main screen all happen before the process ends.
 */
package com.melnodex.child.story;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.util.NotificationUtils;

/**
 * Ends the app: stops the play service, removes the player notification, finishes the main screen
 * and, when asked, ends the process.
 */
public class AppController {
    private static AppController instance;
    private final Context context;

    private AppController(Context context) {
        // Holds the application context rather than the caller's, so the singleton does not keep
        // an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls make one instance; the context given in later
     * calls is ignored.
     */
    public static synchronized AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController(context);
        }
        return instance;
    }

    public void exit(boolean killProcess) {
        context.stopService(new Intent(context, PlayService.class));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NotificationUtils.NOTIFICATION_ID);
        if (MainActivity.Instance != null) {
            // MainActivity.Instance is null when no main screen exists; then this step is skipped.
            MainActivity.Instance.finish();
        }
        if (killProcess) {
            // Ends this process at once; nothing after this call runs.
            Process.killProcess(Process.myPid());
        }
    }
}
