/*
 * Forwards tagged messages to android.util.Log at debug, info, warn or error level. Each message
 * passes through String.valueOf, so a null message is logged as the text "null".
 */
package base.common.app.log;

import android.util.Log;

/**
 * The app's log wrapper over android.util.Log. The several names are the spellings the callers use.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * print logs at info level, not debug.
     */
    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's toString becomes the message, and its stack trace is logged after it.
     */
    public static void error(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    /**
     * Uses the fixed tag "Logger".
     */
    public static void error(Throwable tr) {
        Log.e("Logger", String.valueOf(tr), tr);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void exception(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
