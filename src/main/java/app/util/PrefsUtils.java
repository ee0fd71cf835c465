/*
 * Typed get and put helpers for the app's settings; each call looks the preferences file up again
 * through App's context, so nothing is cached here.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.child.story.App;

/**
 * The app's settings, kept in one SharedPreferences file of the application.
 */
public class PrefsUtils {

	/**
	 * Needs App.onCreate to have run first, since App.getContext() returns the instance set there;
	 * the file name is the package name plus "_preferences".
	 */
	private static SharedPreferences prefs() {
		Context context = App.getContext();
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	/**
	 * Gives null when the key is absent.
	 */
	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	/**
	 * apply() writes to disk in the background, but a read right after it already sees the new
	 * value in memory.
	 */
	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
