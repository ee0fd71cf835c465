/*
 * Keeps the lyric for the playing chapter. load first tries the cache directory by rid, taking
 * .lrc before .lrcx, and otherwise downloads on a background thread. The download asks the service
 * for the lyric's address, fetches that text, parses it and writes it to the cache. State goes
 * SEARCHING, then SUCCESS or FAIL. currentId records whose lyric is held, so loading the same item
 * again is skipped.
 */
package com.melnodex.child.story.lyric;

import android.net.ParseException;
import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DirMgr;
import com.melnodex.child.story.lyric.LyricModel.LoadResult;
import com.melnodex.child.story.lyric.LyricModel.LoadState;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.base.url.UrlBuilder;

import base.common.app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Process-wide singleton. fetchOnline writes lyric, state and currentId from a background thread
 * only while its request is still the latest one; load holds the same lock, so a new load cannot
 * start between that check and the writes.
 */
public final class LyricsManagerImpl implements LyricsManager {
	private static final String TAG = "LyricsMgrImpl";
	private static LyricsManagerImpl INSTANCE = new LyricsManagerImpl();
	private Lyric lyric = null;
	private LoadState state = LoadState.INITIALIZATION;
	private LyricParser lrcParser = new LrcParser();
	/**
	 * Parser for lrcx text, chosen by content prefix, file extension or URL suffix.
	 */
	private LyricParser lrcxParser = new LrcParser2();
	/**
	 * Rid of the held lyric; set only on success.
	 */
	private int currentId;
	/**
	 * Bumped per load and per fetch; a fetch writes its result only while its own value is still
	 * current.
	 */
	private volatile int fetchGeneration;

	private LyricsManagerImpl() {
	}

	public void clear() {
	}

	public static LyricsManagerImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * True whenever a cache file existed and was read, even when parsing failed (state FAIL), so
	 * load then does not go online; false on no file or an exception.
	 */
	private boolean loadFromCache(CommonBean item) {
		try {
			// A .lrc file in the lyric cache wins over .lrcx when both exist.
			File file = new File(new File(DirMgr.getDirectory(DirMgr.KWDIR_LYRIC)), item.mRid + ".lrc");
			File fileX = new File(new File(DirMgr.getDirectory(DirMgr.KWDIR_LYRIC)), item.mRid + ".lrcx");
			if (file.exists() || fileX.exists()) {
				file = file.exists() ? file : fileX;
			} else {
				return false;
			}
			byte[] buffer = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(buffer, 0, (int) file.length());
			in.close();
			// Decodes with the platform default charset, the same one saveToCache's getBytes uses.
			String text = new String(buffer);
			if (text.startsWith("lrcx") || file.getName().endsWith("lrcx")) {
				lyric = lrcxParser.parse(text);
			} else {
				lyric = lrcParser.parse(text);
			}

			if (lyric == null) {
				setState(LoadState.FAIL);
			} else {
				setState(LoadState.SUCCESS);
				currentId = item.mRid;
			}
			return true;
		} catch (Exception e) {
			setState(LoadState.FAIL);
			return false;
		}
	}

	/**
	 * Replaces any earlier file for the rid; on a write error the partial file is deleted.
	 */
	private void saveToCache(CommonBean item, String lrcText, String fileType) {
		if (item == null) {
			return;
		}
		File dir = new File(DirMgr.getDirectory(DirMgr.KWDIR_LYRIC));
		if (!dir.exists()) {
			dir.mkdir();
		}
		File lrcFile = new File(dir, item.mRid + fileType);
		if (lrcFile.exists()) {
			lrcFile.delete();
		}
		try {
			lrcFile.createNewFile();
			lrcFile.setLastModified(System.currentTimeMillis());
			FileOutputStream out = new FileOutputStream(lrcFile);
			out.write(lrcText.getBytes());
			out.close();
		} catch (IOException e) {
			lrcFile.delete();
		}
	}

	@Override
	public void setState(LoadState s) {
		state = s;
	}

	@Override
	public LoadState getState() {
		return state;
	}

	@Override
	public void reset() {
	}

	@Override
	public void applyResult(LoadResult result, Lyric lyric, boolean recovery) {
	}

	@Override
	public synchronized void load(CommonBean item) {
		// Skips the load when this rid is already held with SUCCESS; an index past the chapter
		// list fails at once.
		if (item != null && (item.mRid != currentId || getState() != LoadState.SUCCESS || lyric == null)) {
			if (PlayState.mIndex < PlayState.mChapterList.size()) {
				// Makes any fetch still running stale; fetchOnline bumps again for its own
				// request.
				fetchGeneration++;
				setState(LoadState.SEARCHING);
				// The cache read runs on the caller's thread while holding the lock.
				if (!loadFromCache(item))
					fetchOnline(item);
			} else {
				setState(LoadState.FAIL);
			}
		}
	}

	@Override
	public void prefetch(CommonBean item) {
	}

	@Override
	public Lyric getLyric() {
		return lyric;
	}

	public void fetchOnline(final CommonBean item) {
		final int generation = ++fetchGeneration;
		new Thread() {
			// Returns the body as UTF-8 text on status 200, or null on other statuses and read
			// errors; other exceptions reach run's catch and become FAIL.
			private String download(String url) throws Exception {
				HttpGet request = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					} catch (IOException e) {
						return null;
					} catch (ParseException e) {
						return null;
					}
				}
				return null;
			}

			@Override
			public void run() {
				try {
					// The first request returns the address of the lyric file, not the lyric.
					String url = UrlBuilder.BASE_HOST + "/baby/v1/bb.php?type=lyric&rid=" + item.mRid;
					Logger.d(TAG, "歌词url：" + url);
					String demodUrl = download(url);

					Logger.d(TAG, "歌词下载url：" + demodUrl);
					// Stays empty when no address came back, so parse returns null and the state
					// becomes FAIL.
					String lyricStr = "";
					String suffix = ".lrc";
					if (!TextUtils.isEmpty(demodUrl)) {
						// 获取歌词
						lyricStr = download(demodUrl);
					}
					Lyric parsed;
					// The address suffix picks the parser and the cache extension, matching
					// loadFromCache's check.
					if (demodUrl != null && demodUrl.endsWith("lrcx")) {
						parsed = lrcxParser.parse(lyricStr);// 下载歌词解析
						suffix = ".lrcx";// 用来保存缓存歌词的文件名后缀
					} else {
						parsed = lrcParser.parse(lyricStr);// 下载歌词解析
					}
					// The cache is written before the generation check, so even a superseded fetch
					// stores its file.
					if (parsed != null) {
						saveToCache(item, lyricStr, suffix);
					}
					synchronized (LyricsManagerImpl.this) {
						if (generation != fetchGeneration) {
							return;
						}
						lyric = parsed;
						if (lyric == null) {
							setState(LoadState.FAIL);
						} else {
							setState(LoadState.SUCCESS);
							currentId = item.mRid;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failure is reported only if this fetch is still the latest.
					synchronized (LyricsManagerImpl.this) {
						if (generation == fetchGeneration) {
							setState(LoadState.FAIL);
						}
					}
				}
			}
		}.start();
	}
}
