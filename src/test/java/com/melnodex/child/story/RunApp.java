package com.melnodex.child.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

/**
 * "Starts the program" on the JVM as a first-run user meets it: the content server stand-in runs
 * on this machine (its start() points the app's host setting at it), the launcher activity
 * (SplashWithAdActivity) shows the privacy dialog, which is agreed to, and 1500 ms later the
 * splash opens MainActivity with its tabs. Prints the visible views of the main screen and saves
 * target/screen.png.
 * Run: mvn -q test -Dtest=RunApp   (not named *Test, so a plain `mvn test` skips it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {
    @Test
    public void run() throws Exception {
        System.out.println("== content server stand-in at " + ContentServer.start());
        Context context = RuntimeEnvironment.getApplication();

        // The host's part: bindService hands PlayService's real binder (Robolectric's default is null).
        TestHost.bindPlayService();

        // The launcher activity comes from the manifest's launch intent, so the run starts
        // wherever the manifest says rather than at a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        // Runs the splash's posted work so its privacy dialog is showing before getLatestDialog()
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + splash.getClass().getName());

        Dialog privacy = ShadowDialog.getLatestDialog();
        // With no dialog, or one already gone, the run goes on without agreeing.
        if (privacy != null && privacy.isShowing()) {
            System.out.println("== privacy dialog:");
            print(privacy.getWindow().getDecorView(), "  ");
            // Agree, as a first-run user would.
            privacy.findViewById(R.id.bt_agree).performClick();
        }
        // 1600 ms of looper time covers the splash's 1500 ms delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // Robolectric only records the started activity, so the test builds the main screen itself
        // from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the splash did not open the main screen");
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, next).setup().visible().get();
        // Content arrives on background threads and is posted to the main looper.
        for (int i = 0; i < 25; i++) {
            // 25 rounds of 200 ms give 5 s of real time to background threads and 5 s of looper
            // time to what they post.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        print(root, "");

        // Relies on visible() having laid the decor out at the configured size; createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
    }

    private static void print(View v, String indent) {
        // Views that are INVISIBLE or GONE are left out together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        try {
            // Throws for an id with no resource entry, such as a generated one; the hex id stands
            // in then.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
