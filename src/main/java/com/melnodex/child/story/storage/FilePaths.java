package com.melnodex.child.story.storage;

import com.melnodex.child.story.util.FileUtils;
import app.util.PrefsUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;

import java.io.File;

public class FilePaths {

	public static String getCustomDownloadPath() {
		// Reads the same name as PrefKeys.KEY_CUSTOM_DOWNLOAD_PATH. Falls back to directory 2 when
		// nothing is stored.
		String customDownloadPath = PrefsUtils.getString("key_custom_download_path", DirMgr.getDirectory(2));
		return customDownloadPath;
	}

	public static String getDownloadFile(String fileName, String ext) {
		// Always uses directory 2 and ignores any custom download path.
		return new File(new File(DirMgr.getDirectory(2)), fileName + "." + ext)
				.getAbsolutePath();
	}

	/**
	 * A null bean gives null. For example, mRid 42 yields "42.zip" in directory 14.
	 */
	public static String getBeanZipPath(CommonBean bean) {
		if (bean == null) {
			return null;
		}
		return new File(FileUtils.joinPath(DirMgr.getDirectory(14), bean.mRid + ".zip")).getAbsolutePath();
	}

	public static String getFileInDirectory(String fileName, String ext) {
		// Uses directory 3 when it is available, otherwise directory 2.
		if ((DirMgr.getDirectory(3) == null)) {
			return new File(DirMgr.getDirectory(2), fileName + "." + ext).getAbsolutePath();
		} else {
			return new File(DirMgr.getDirectory(3), fileName + "." + ext).getAbsolutePath();
		}
	}

	public static String getTempFile(String fileName, String ext) {
		// For example, ("a", "mp3") yields "tmp_a.mp3" in directory 3.
		return new File(new File(DirMgr.getDirectory(3)), "tmp_" + fileName + "." + ext)
				.getAbsolutePath();
	}

}
