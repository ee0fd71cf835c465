/*
 * Builds absolute file paths under the directories DirMgr supplies (downloads, game downloads and
 * cache), joining the name and extension with a dot.
 */
package com.melnodex.child.story.storage;

import com.melnodex.child.story.util.FileUtils;
import app.util.PrefsUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;

import java.io.File;

public class FilePaths {

	public static String getCustomDownloadPath() {
		// Falls back to the download directory when no custom path has been saved.
		String customDownloadPath = PrefsUtils.getString("key_custom_download_path", DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD));
		return customDownloadPath;
	}

	public static String getDownloadFile(String fileName, String ext) {
		return new File(new File(DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD)), fileName + "." + ext)
				.getAbsolutePath();
	}

	public static String getBeanZipPath(CommonBean bean) {
		// A null bean gives null; otherwise the zip is named by mRid, for example mRid 42 gives
		// "42.zip".
		if (bean == null) {
			return null;
		}
		return new File(FileUtils.joinPath(DirMgr.getDirectory(DirMgr.DIR_GAME_DOWNLOAD), bean.mRid + ".zip")).getAbsolutePath();
	}

	public static String getFileInDirectory(String fileName, String ext) {
		// Uses the download directory when the cache directory is unavailable.
		if ((DirMgr.getDirectory(DirMgr.KWDIR_CACHE) == null)) {
			return new File(DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD), fileName + "." + ext).getAbsolutePath();
		} else {
			return new File(DirMgr.getDirectory(DirMgr.KWDIR_CACHE), fileName + "." + ext).getAbsolutePath();
		}
	}

	public static String getTempFile(String fileName, String ext) {
		// The "tmp_" prefix keeps temp files apart from cached files of the same name in the same
		// directory.
		return new File(new File(DirMgr.getDirectory(DirMgr.KWDIR_CACHE)), "tmp_" + fileName + "." + ext)
				.getAbsolutePath();
	}

}
