package app.util;

import android.content.Context;

import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.util.FileUtils;

/**
 * External storage state and free space, answered by util.FileUtils.
 */
public class StorageUtils {

	/**
	 * Makes sure the given DirMgr directory exists.
	 */
	public static void init(Context context, int dirId) {
		DirMgr.getDirectory(dirId);
	}

	public static boolean isSdcardAvailable() {
		return FileUtils.isExternalStorageMounted();
	}

	/**
	 * Free external space in MB, less the 5 MB reserve that FileUtils keeps.
	 */
	public static long getAvailableSpaceMb() {
		// Integer division drops the remainder: 5.9 MB free gives 5.
		return FileUtils.getExternalAvailableSize() / (1024 * 1024);
	}
}
