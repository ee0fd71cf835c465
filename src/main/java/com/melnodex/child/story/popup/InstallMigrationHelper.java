/*
 * Moves the app's data from a "MelnoDexLight" folder on external storage into the home directory
 * from DirMgr, once, for installs that were upgraded. migrateFilesIfNeeded runs only in the main
 * process, stores a version code, and returns when the "move_to_files" flag is already set. A
 * never-updated install is marked done at once. Otherwise the move runs on the thread pool, and
 * the flag is set only after it finishes without an exception, so a failed move is tried again on
 * the next call.
 */
package com.melnodex.child.story.popup;

import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.child.story.util.FileUtils;
import base.common.app.log.Logger;
import app.util.PrefsUtils;
import base.core.sys.util.ProcessUtil;
import base.core.lib.thread.ThreadPool;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.mgr.DirMgr;

import java.util.Date;

@Deprecated
public class InstallMigrationHelper {

	public static final String TAG_MOVE_FILE = "TAG_MOVE_FILE";

	/**
	 * Returns 0 when the package lookup fails, and logs the time either way.
	 */
	public static long getFirstInstallTime() {
		String packageName = App.getContext().getPackageName();
		long firstInstallTime = 0;
		try {
			firstInstallTime = App.getContext().getPackageManager()
					.getPackageInfo(packageName, 0).firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d("TAG", "第一次安装的时间: " + new Date(firstInstallTime));
		return firstInstallTime;
	}

	public static long getLastUpdateTime() {
		String packageName = App.getContext().getPackageName();
		long lastUpdateTime = 0;
		try {
			lastUpdateTime = App.getContext().getPackageManager()
					.getPackageInfo(packageName, 0).lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d("TAG", "上一次安装的时间: " + new Date(lastUpdateTime));
		return lastUpdateTime;
	}

	/**
	 * Equal timestamps mean the app was never updated. If both lookups fail, both are 0 and this
	 * also returns true.
	 */
	public static boolean isInstallUnchanged() {
		return getFirstInstallTime() == getLastUpdateTime();
	}

	/**
	 * The main process is the one whose process name equals the package name.
	 */
	public static boolean isMainProcess() {
		return TextUtils.equals(ProcessUtil.getProcessName(App.getContext()), App.getContext().getPackageName());
	}

	public static void migrateFilesIfNeeded() {
		if (!isMainProcess()) return;

		// Written on every main-process call, before the flag check.
		PrefsUtils.putInt("app_version_code", 1260);

		boolean isFilesMoved = PrefsUtils.getBoolean("move_to_files", false);
		if (isFilesMoved) {
			return;
		}

		// A fresh install has never been updated, so there is nothing to move
		if (isInstallUnchanged()) {
			PrefsUtils.putBoolean("move_to_files", true);
			return;
		}

		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL,
				new Runnable() {
					@Override
					public void run() {
						try {
							long startTime = System.currentTimeMillis();
							String fromPath = FileUtils.joinPath(
									Environment.getExternalStorageDirectory().getPath(),
									"MelnoDexLight");
							String toPath = DirMgr.getDirectory(DirMgr.KWDIR_HOME);

							Logger.d(TAG_MOVE_FILE, "from: " + fromPath
									+ "\n to: " + toPath);

							FileUtils.moveFile(fromPath, toPath, true);

							long elapsedTime = System.currentTimeMillis() - startTime;
							Logger.d(TAG_MOVE_FILE, "移动文件结束，共耗时 " + elapsedTime);
							PrefsUtils.putBoolean("move_to_files", true);
						} catch (Exception e) {
						}
					}
				});
	}

}
