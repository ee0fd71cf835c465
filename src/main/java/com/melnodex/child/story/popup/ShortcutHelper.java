package com.melnodex.child.story.popup;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.util.PrefsUtils;

/**
 * Puts a launcher shortcut of the app on the desktop. The request is made once: later calls (every
 * start of the main screen) do nothing.
 */
public class ShortcutHelper {

	public static final ShortcutHelper Instance = new ShortcutHelper();

	private static final String KEY_SHORTCUT_REQUESTED = "key_shortcut_requested";

	public void createShortcut(Activity activity, String name, int iconRes) {
		// The flag is set only when a request is accepted. An unsupported launcher or a refused
		// request means it is tried again on the next call.
		if (PrefsUtils.getBoolean(KEY_SHORTCUT_REQUESTED, false)
				|| !ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
			return;
		}
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (launch == null) {
			return;
		}
		// One fixed id per package, so repeated requests refer to the same shortcut.
		ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, activity.getPackageName() + ".shortcut")
				.setShortLabel(name)
				.setIcon(IconCompat.createWithResource(activity, iconRes))
				.setIntent(launch)
				.build();
		if (ShortcutManagerCompat.requestPinShortcut(activity, info, null)) {
			PrefsUtils.putBoolean(KEY_SHORTCUT_REQUESTED, true);
		}
	}
}
