/*
 * Static helpers that hand work to the system: hiding or toggling the soft keyboard, installing or
 * launching apps, checking whether a package is installed, and opening URLs, store pages or
 * developer settings. Most of them launch an Intent and catch failures, so a missing handler ends
 * silently or, for store pages, with a short toast. installApk and isAlwaysFinishActivities use
 * the App context rather than one from the caller.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import com.melnodex.child.story.App;
import base.common.app.log.Logger;
import base.core.lib.util.StringUtils;

/**
 *  App相关的帮助方法
 */
public class SystemUtils {
	private static final String TAG = "SysUtils";

	static public void hideKeyboard(FragmentActivity activity, View v) {
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS does not hide a keyboard that was forced open.
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	static public void installApk(File filePath) {
		if (!filePath.exists()) {
			return;	
		}
		Logger.d(TAG, "install::" + filePath.getAbsolutePath());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity starts from the application context rather than
		// an Activity; failures here are not caught.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI combined with the package-archive MIME type routes the intent to the
		// package installer.
		intent.setDataAndType(Uri.fromFile(filePath),
				"application/vnd.android.package-archive");
		App.getContext().startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String uri) {
		if (StringUtils.isEmpty(uri)){
			return false;
		}
		boolean installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			// The uri argument is a package name; an absent package makes getPackageInfo throw,
			// which leaves installed false.
			pi = pm.getPackageInfo(uri, 0);
			installed = (pi != null);
		} catch (Exception e) {
		}
		return installed;
	}

	/*
	 * 判断系统设置中是否设置了“不保留后台应用”
	 */
	@SuppressLint("NewApi")
	static public boolean isAlwaysFinishActivities() {
		try {
			// Settings.Global exists only from API 17, so older systems report false.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return false;
			}
			int settings_value = Settings.Global.getInt(App.getContext()
					.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
			// A value of 1 means the developer option that destroys each activity once the user
			// leaves it is on; any read failure counts as off.
			if (settings_value == 1) {
				return true;
			}
		} catch (Throwable e) {
		}

		return false;
	}

	public static void launchApp(Context context, String uri) {
		if (StringUtils.isEmpty(uri)){
			return;
		}
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent();
			// getLaunchIntentForPackage gives null for an absent package or one without a launcher
			// entry; any exception from starting it is swallowed.
			intent = pm.getLaunchIntentForPackage(uri);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static void openUrl(Activity ctx, String uri) {
		if (ctx == null || StringUtils.isEmpty(uri)) {
			return;
		}
		try {
			// Any scheme is accepted, and when no app handles it the Throwable catch turns the
			// call into a no-op.
			Uri http_uri = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, http_uri);
			ctx.startActivity(intent);
		} catch (Throwable tr) {

		}
	}

	public static void openAppMarket(Activity ctx) {
		try {
			// The market scheme opens whichever store app handles it; with none installed
			// startActivity throws and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			ctx.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showShortToast("未找到相关手机应用市场");
		}
		return;
	}

	public static void openMarketForPackage(Context ctx,String packageName) {
		try {
			// Same as openAppMarket, but for the given package.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			ctx.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showShortToast("未找到相关手机应用市场");
		}
		return;
	}

	public static void toggleKeyboard(FragmentActivity activity, View v) {
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard if it is hidden and hides it if it is showing without having been
		// forced open.
		manager.toggleSoftInput(
				InputMethodManager.SHOW_IMPLICIT, 
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void openDevelopmentSettings(Activity ctx) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		try {
			ctx.startActivity(intent);
		} catch (Throwable e) {

		}
	}

}
