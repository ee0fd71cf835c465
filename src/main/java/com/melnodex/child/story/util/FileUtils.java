/*
 * Static helpers for Android file work: listing names in one folder by '?'/'*' wildcard, regex or
 * suffix, splitting path strings, reading and writing whole files, copying, moving and recursive
 * deletion, and reading storage space through StatFs. The methods share no state and can be called
 * in any order. listFiles delegates to listFilesWithSuffixes, moveFile falls back to copyFile plus
 * deleteRecursively, and the text readers and writers sit on readBytes and writeBytes. Many
 * failures come back as null, false, 0 or -1 instead of an exception.
 */
package com.melnodex.child.story.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
	/**
	 * Turns the wildcard into an anchored regex and tests it against names directly inside folder,
	 * with no recursion; if folder is a plain file, only its own name is tested. Example: "a*.mp3"
	 * gives ^\Qa\E.*\Q.mp3\E$. The result is null for empty arguments, a compile or listing
	 * exception, or no match, and never an empty array.
	 */
	public static File[] listFilesByWildcard(String folder, String wildcard) {
		if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(wildcard)) {
			return null;
		}

		// '?' and '*' become regex wildcards, every other run of characters is quoted literally
		boolean containsSpecialSign = false;
		StringBuilder wildcardRegUrl = new StringBuilder();
		wildcardRegUrl.append('^');
		for (int i = 0; i < wildcard.length(); ++i) {
			char ch = wildcard.charAt(i);
			// containsSpecialSign is true while a \Q literal quote is open, so a wildcard
			// character must first close it with \E.
			if (!containsSpecialSign) {
				if (ch == '?') {
					wildcardRegUrl.append('.');
				} else if (ch == '*') {
					wildcardRegUrl.append(".*");
				} else {
					wildcardRegUrl.append("\\Q");
					wildcardRegUrl.append(ch);
					containsSpecialSign = true;
				}
			} else {
				if (ch == '?' || ch == '*') {
					wildcardRegUrl.append("\\E");
					if (ch == '?') {
						wildcardRegUrl.append('.');
					} else {
						wildcardRegUrl.append(".*");
					}
					containsSpecialSign = false;
				} else {
					wildcardRegUrl.append(ch);
				}
			}
		}
		// Closes a quote still open at the end, as in "a*.mp3" whose trailing ".mp3" was never
		// followed by a wildcard.
		if (containsSpecialSign) {
			wildcardRegUrl.append("\\E");
		}
		wildcardRegUrl.append('$');

		Pattern pattern = null;
		ArrayList<File> matchedFiles = null;
		try {
			pattern = Pattern.compile(wildcardRegUrl.toString());
			matchedFiles = listMatchingFiles(new File(folder),
					pattern);
		} catch (Exception e) {
			return null;
		}

		if (matchedFiles == null || matchedFiles.size() == 0) {
			return null;
		}

		File[] fileList = new File[matchedFiles.size()];
		matchedFiles.toArray(fileList);
		return fileList;
	}

	/**
	 * Returns the text after the last separator, but returns the input unchanged when the
	 * separator is at index 0 or is the last character. Examples: "music/a.mp3" gives "a.mp3";
	 * "/a.mp3" and "music/" are returned as given.
	 */
	public static String getFileName(String pathname) {
		if (TextUtils.isEmpty(pathname)) {
			return "";
		}

		int separatorIndex = pathname.lastIndexOf(File.separator);
		return ((separatorIndex > 0) && (separatorIndex != (pathname.length() - 1))) ? pathname
				.substring(separatorIndex + 1, pathname.length()) : pathname;
	}

	/**
	 * Free bytes on the data partition minus a 5 MiB reserve, so the result goes negative when
	 * less than 5 MiB is free (1 MiB free gives -4194304); -1 when StatFs throws.
	 */
	public static long getDataAvailableSize() {
		File file = Environment.getDataDirectory();
		StatFs stat;
		try {
			stat = new StatFs(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// 5 * 1024 * 1024 = 5242880 bytes, computed in int and then widened.
		long free5Mbyte = 5 * 1024 * 1024;
		return availableBlocks * blockSize - free5Mbyte;
	}

	/**
	 * Total capacity of the data partition in bytes, block size times block count, or -1 when
	 * StatFs throws.
	 */
	public static long getDataTotalSize() {
		File file = Environment.getDataDirectory();
		StatFs stat;
		try {
			stat = new StatFs(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		long blockSize = stat.getBlockSize();
		long blockCounts = stat.getBlockCount();

		return blockSize * blockCounts;
	}

	/**
	 * Returns 0 when external storage is not mounted or either system call throws.
	 */
	public static long getExternalTotalSize() {
		String status;
		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
		long externalTotalSize = 0;
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			File file = Environment.getExternalStorageDirectory();
			StatFs stat;
			try {
				stat = new StatFs(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			long blockSize = stat.getBlockSize();
			long blockCounts = stat.getBlockCount();
			externalTotalSize = blockSize * blockCounts;
		}
		return externalTotalSize;
	}

	public static boolean fileExists(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}

		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Uses the same 5 MiB reserve as getDataAvailableSize; 0 when unmounted or the state query
	 * throws, -1 when StatFs throws.
	 */
	public static long getExternalAvailableSize() {
		long externalAvailableSize = 0;
		String status;
		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			File file = Environment.getExternalStorageDirectory();
			StatFs stat;
			try {
				stat = new StatFs(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			long free5Mbyte = 5 * 1024 * 1024;
			externalAvailableSize = availableBlocks * blockSize - free5Mbyte;
		}
		return externalAvailableSize;
	}

	/**
	 * The 32 MiB (33554432 bytes) threshold applies after the 5 MiB reserve, so more than 37 MiB
	 * must really be free; the 0 and -1 error results give false.
	 */
	public static boolean hasEnoughSpace() {
		long availableSize = getExternalAvailableSize();
		return availableSize > 32 * 1024 * 1024;
	}

	public static boolean isExternalStorageMounted() {
		try {
			String status = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True at once for an existing directory; otherwise mkdirs decides, which fails when a plain
	 * file already holds that path.
	 */
	public static boolean makeDirs(String dir) {
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			return true;
		}
		return file.mkdirs();
	}

	/**
	 * Opening in "rw" mode creates the file if missing; setLength then extends or truncates it to
	 * fileLength.
	 */
	public static boolean createFileWithSize(String filepath, long fileLength) {
		try {
			RandomAccessFile raf = new RandomAccessFile(filepath, "rw");
			try {
				raf.setLength(fileLength);
			} finally {
				raf.close();
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Replaces any existing file with an empty one. A true result only means no IOException was
	 * thrown; the booleans from delete and createNewFile are not checked.
	 */
	public static boolean createNewFile(File file) {
		boolean ret = false;
		if (file != null) {
			try {
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Replaces each listed punctuation mark, '.', '/', '\', '·' and any whitespace with '_', then
	 * trims. Example: "a b.mp3" gives "a_b_mp3". Null and empty input are returned as given.
	 */
	public static String toSafeFileName(String filename) {
		String pureFileName = filename;
		if ((pureFileName != null) && (pureFileName.length() > 0)) {
			Pattern p = Pattern
					.compile("[`\\\\~!@#\\$%\\^&\\*+=\\|\\{\\}:;\\,/\\.<>\\?·\\s\"]");
			pureFileName = p.matcher(pureFileName).replaceAll("_").trim();
		}
		return pureFileName;
	}

	/**
	 * Deletes depth first, so a directory is emptied before its own delete. It stops at the first
	 * child that fails and leaves the rest in place. An empty or nonexistent path counts as
	 * success.
	 */
	public static boolean deleteRecursively(String path) {
		if (TextUtils.isEmpty(path)) {
			return true;
		}

		File file = new File(path);
		if (!file.exists()) {
			return true;
		}

		if (file.isDirectory()) {
			String[] children = file.list();
			for (String child : children) {
				if (!deleteRecursively(path + File.separator + child)) {
					return false;
				}
			}
		}

		return file.delete();
	}

	/**
	 * Only direct children are checked, and the suffix is compared case-sensitively against the
	 * absolute path. The result of each delete is ignored, so the method returns true whatever was
	 * removed.
	 */
	public static boolean deleteFilesNotEndingWith(String path, String suffix) {
		File[] files = listFiles(path);
		if (files != null) {
			for (File fi : files) {
				if (!fi.getAbsolutePath().endsWith(suffix)) {
					fi.delete();
				}
			}
		}

		return true;
	}

	/**
	 * Deletes dst before copying in 1 KiB chunks. On any exception dst is deleted again, so a
	 * failed copy leaves no partial file. Returns false when src does not exist.
	 */
	public static boolean copyFile(File src, File dst) {
		if (!src.exists()) {
			return false;
		}

		if (dst.exists()) {
			dst.delete();
		}

		boolean isOk = false;
		byte[] buffer = null;
		try {
			buffer = new byte[1024];
		} catch (OutOfMemoryError e) {
			return false;
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);
			int count = 0;
			for (; (count = fis.read(buffer)) != -1;) {
				fos.write(buffer, 0, count);
			}
			isOk = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		if (!isOk) {
			dst.delete();
		}

		return isOk;
	}

	public static boolean copyFile(String src, String dst) {
		return copyFile(new File(src), new File(dst));
	}

	public static boolean moveFile(String src, String dist, boolean overwrite) {
		return moveFile(src, dist, overwrite, false);
	}

	/**
	 * An existing dist is deleted only when overwrite is set; otherwise the move fails at once. A
	 * rename is tried first. If it fails, as it can across file systems, or forceUseCopy is set,
	 * the data is copied and src is removed with deleteRecursively only after the copy succeeds.
	 */
	public static boolean moveFile(String src, String dist, boolean overwrite,
			boolean forceUseCopy) {
		File file = new File(src);
		if (!file.exists()) {
			return false;
		}

		File distFile = new File(dist);
		if (distFile.exists()) {
			if (overwrite) {
				distFile.delete();
			} else {
				return false;
			}
		}

		boolean succeed = forceUseCopy ? false : file.renameTo(distFile);
		if (!succeed) {
			succeed = copyFile(file, distFile);
			if (succeed) {
				deleteRecursively(src);
			}
		}

		return succeed;
	}

	/**
	 * For a plain file, returns a one-item list if its own name matches. For a directory, tests
	 * only the direct children's names and may return an empty list. Returns null for a missing
	 * path, a non-matching file, or an empty or unlistable directory.
	 */
	private static ArrayList<File> listMatchingFiles(File parent,
			Pattern pattern) {
		if (parent == null) {
			return null;
		}

		boolean isfile = parent.isFile();
		if (isfile) {
			Matcher m = pattern.matcher(parent.getName());
			if (m.matches()) {
				ArrayList<File> result = new ArrayList<File>();
				result.add(parent);
				return result;
			}
		} else if (parent.isDirectory()) {
			File[] subfiles = parent.listFiles();
			if ((subfiles != null) && (subfiles.length > 0)) {
				ArrayList<File> mathFiles = new ArrayList<File>();
				for (File subfile : subfiles) {
					Matcher m = pattern.matcher(subfile.getName());
					if (m.matches()) {
						mathFiles.add(subfile);
					}
				}
				return mathFiles;
			}
		}

		return null;
	}

	/**
	 * Takes the text after the last '.', searched over the whole string, so "dir.v2/file" gives
	 * "v2/file". "a.tar.gz" gives "gz"; no dot gives "".
	 */
	public static String getFileExtension(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return "";
		}

		int splitIndex = filename.lastIndexOf(".");
		if (splitIndex == -1) {
			return "";
		} else {
			String extention = filename.substring(splitIndex + 1,
					filename.length());
			if (TextUtils.isEmpty(extention)) {
				extention = "";
			}

			return extention;
		}
	}

	/**
	 * Strips the directory and the extension only when a separator sits after index 0 and is not
	 * last. Otherwise the input comes back whole: "a.mp3" has no separator and stays "a.mp3".
	 * Through removeExtension, "music/readme" gives "".
	 */
	public static String getFileBaseName(String fullFileName) {
		if (TextUtils.isEmpty(fullFileName)) {
			return "";
		}

		int separatorIndex = fullFileName.lastIndexOf(File.separator);
		return ((separatorIndex > 0) && (separatorIndex != (fullFileName
				.length() - 1))) ? removeExtension(fullFileName.substring(
				separatorIndex + 1, fullFileName.length()))
				: fullFileName;
	}

	/**
	 * Cuts at the last '.', so "a.b.c" gives "a.b"; a name with no dot gives "", not the name
	 * itself.
	 */
	public static String removeExtension(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}

		int splitIndex = fileName.lastIndexOf(".");
		return splitIndex != -1 ? fileName.substring(0, splitIndex) : "";
	}

	/**
	 * Everything before the last separator: "/a/b" gives "/a", "/a" gives "", a path with no
	 * separator gives "".
	 */
	public static String getParentPath(String path) {
		int posi = path.lastIndexOf(File.separator);
		if (posi == -1) {
			return "";
		}
		return path.substring(0, posi);
	}

	/**
	 * Joins the parts with File.separator, adding none where a part already ends with one.
	 */
	public static String joinPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// No separator goes before the first part, and none is added after a part that already
			// ends with one. Example: ("a/", "b", "c") gives "a/b/c"; ("", "b") gives "b".
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
				sb.append(File.separator);
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Sizes the buffer from available() and fills it with one read call. Any Throwable, including
	 * OutOfMemoryError for a large file, gives null, as does a missing file.
	 */
	public static byte[] readBytes(File file) {
		byte[] dataBuffer = null;
		if (!file.exists()) {
			return null;
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			try {
				int size = fis.available();
				dataBuffer = new byte[size];
				fis.read(dataBuffer);
			} finally {
				fis.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return dataBuffer;
	}

	public static byte[] readBytes(String file) {
		if (TextUtils.isEmpty(file)) {
			return null;
		}

		return readBytes(new File(file));
	}

	/**
	 * createNewFile is harmless on an existing file, and FileOutputStream then truncates it, so
	 * earlier content is replaced. On IOException the method returns false.
	 */
	public static boolean writeBytes(File file, byte[] bytes) {
		boolean succeed = false;
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bytes);
				succeed = true;
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			succeed = false;
			e.printStackTrace();
			return succeed;
		}

		return succeed;
	}

	/**
	 * getBytes uses the platform default charset, UTF-8 on Android, matching readText(String).
	 */
	public static boolean writeText(String path, String content) {
		if (TextUtils.isEmpty(path) || content == null) {
			return false;
		}

		try {
			return writeBytes(new File(path), content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String readText(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		byte[] bytes = readBytes(new File(path));
		return bytes == null ? null : new String(bytes);
	}

	/**
	 * Returns null for an empty argument, an unreadable file or an unsupported encoding name.
	 */
	public static String readText(String path, String encoding) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(encoding)) {
			return null;
		}

		byte[] bytes = readBytes(new File(path));
		if (bytes == null) {
			return null;
		}

		String text = null;
		try {
			text = new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 * 0 for an empty path, and File.length also gives 0 for a missing file.
	 */
	public static long getFileLength(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		File file = new File(path);
		return file.length();
	}

	public static File[] listFiles(String path) {
		return listFilesWithSuffixes(path, null);
	}

	/**
	 * Never returns null: a non-directory or unlistable path gives an empty list.
	 */
	public static ArrayList<File> listSubDirectories(String path) {
		ArrayList<File> result = new ArrayList<File>();
		File pathFile = new File(path);
		if (pathFile.isDirectory()) {
			File[] subfiles = pathFile.listFiles();
			if (subfiles != null) {
				for (File subfile : subfiles) {
					if (subfile.isDirectory()) {
						result.add(subfile);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Each filename is lower-cased with the default locale but the suffixes are not, so suffixes
	 * must be given in lower case to match. With no suffixes the null filter lets every entry
	 * through. Returns null when path is not a directory.
	 */
	public static File[] listFilesWithSuffixes(String path,
			final String[] suffixes) {
		File fi = new File(path);
		if (!fi.isDirectory()) {
			return null;
		}
		FilenameFilter filter = null;
		if (suffixes != null && suffixes.length > 0) {
			filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					if (!TextUtils.isEmpty(filename)) {
						for (String suffix : suffixes) {
							if (filename.toLowerCase(Locale.getDefault())
									.endsWith(suffix)) {
								return true;
							}
						}
					}

					return false;
				}
			};
		}

		File[] files = fi.listFiles(filter);
		return files;
	}

	/**
	 * Keeps names that fully match regex1 and do not fully match regex2; an empty regex2 excludes
	 * nothing. An invalid pattern throws inside the filter, and that entry is quietly rejected.
	 */
	public static File[] listFilesByRegex(String path, final String regex1,
			final String regex2) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(regex1)) {
			return null;
		}

		File file = new File(path);
		if (!file.isDirectory()) {
			return null;
		}

		File[] files = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename == null || "".equals(filename)) {
					return false;
				}
				try {
					if (filename.matches(regex1)) {
						if (regex2 == null || regex2.length() == 0) {
							return true;
						} else {
							return !filename.matches(regex2);
						}
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		});

		return files;
	}
}
