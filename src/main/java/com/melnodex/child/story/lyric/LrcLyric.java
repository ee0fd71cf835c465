package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.child.story.lyric.LyricModel.LyricFormat;
import com.melnodex.child.story.lyric.LyricModel.Progress;

import java.util.List;

public class LrcLyric implements Lyric {
	private String title = null;
	private String album = null;
	private String artist = null;
	private String creator = null;
	/**
	 * Milliseconds subtracted from every time passed to fillPosition.
	 */
	private long offset = 0;
	private List<String> lines = null;
	private List<Integer> times = null;

	/**
	 * Cached line for the last lookup; currentStart and nextStart are that line's bounds.
	 */
	private int lineIndex = 0;
	private Integer currentStart = Integer.MAX_VALUE;
	private Integer nextStart = Integer.MAX_VALUE;

	private Integer timeAt(int n) {
		// Out of range yields MAX_VALUE, so the last line's end is open.
		if (n < 0 || n >= times.size()) {
			return Integer.MAX_VALUE;
		} else {
			return times.get(n);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	@Override
	public List<Integer> getTimes() {
		return times;
	}

	@Override
	public List<String> getLines() {
		return lines;
	}

	@Override
	public LyricFormat getFormat() {
		return LyricFormat.LRC;
	}

	@Override
	public boolean fillPosition(long time, Progress dest) {
		// Offset is applied before every other check.
		time -= offset;
		if (dest == null) {
			return false;
		}
		if (time < 300) {
			// too early.
			dest.lineIndex = 0;
			dest.percent = 0;
			return false;
		}

		int n;
		// Fast case: the time is still inside the cached line.
		if (time >= currentStart) {
			if (time < nextStart) {
				// fast case.
				dest.lineIndex = lineIndex;
				// A zero-length line reads 100%; otherwise percent is rounded, e.g. start 10000,
				// next 14000, time 11000 gives 25.0 + 0.5, so 25.
				if (nextStart - currentStart == 0) {
					dest.percent = 100;

				} else
					dest.percent = (int) ((time - currentStart) * 100F / (nextStart - currentStart) + 0.5F);
				return true;

			} else {
				// Past the cached line, the scan starts from the next one.
				++lineIndex;
			}
		} else {
			if (lineIndex == 0) {
				// sudden reverse.
				dest.lineIndex = 0;
				dest.percent = 0;
				return false;
			} else {
				// reset start index.
				lineIndex = 0;
			}
		}

		// slow part
		for (n = lineIndex; n < times.size(); ++n) {
			nextStart = times.get(n);
			if (time < nextStart) {
				// found.
				if (n == 0) {
					// the first line (index 0)
					currentStart = nextStart;
					nextStart = timeAt(n + 1);

					dest.lineIndex = lineIndex;
					dest.percent = 0;
					return false;

				} else {
					lineIndex = n - 1;
					currentStart = times.get(lineIndex);
					dest.lineIndex = lineIndex;

					if ((nextStart - currentStart) == 0) {
						dest.percent = 100;
					} else
						dest.percent = (int) ((time - currentStart) * 100F / (nextStart - currentStart) + 0.5F);
					return true;
				}
			}
		}

		// last line (index is max-index)
		lineIndex = times.size() - 1;
		currentStart = times.get(lineIndex);
		nextStart = timeAt(lineIndex + 1);
		dest.lineIndex = lineIndex;
		if ((nextStart - currentStart) == 0) {
			dest.percent = 100;
		} else
			dest.percent = (int) ((time - currentStart) * 100F / (nextStart - currentStart) + 0.5F);
		return true;
	}

	/**
	 * Empty tag or content is ignored; an offset that is not a number becomes 0.
	 */
	void applyTag(String tag, String content) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(content)) {
			return;
		}

		if (tag.equals("ti")) {
			title = content;
		} else if (tag.equals("al")) {
			album = content;
		} else if (tag.equals("ar")) {
			artist = content;
		} else if (tag.equals("by")) {
			creator = content;
		} else if (tag.equals("offset")) {
			try {
				offset = Long.valueOf(content);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				offset = 0;
			}
		}
	}

	public void setLines(List<String> l, List<Integer> t) {
		lineIndex = 0;
		if (l == null || t == null) {
			lines = null;
			times = null;
			currentStart = Integer.MAX_VALUE;
			nextStart = Integer.MAX_VALUE;
		} else {
			lines = l;
			times = t;
			if (t.isEmpty()) {
				currentStart = Integer.MAX_VALUE;
				nextStart = Integer.MAX_VALUE;
			} else {
				currentStart = times.get(lineIndex);
				nextStart = timeAt(lineIndex + 1);
			}
		}
	}

	@Override
	public void setOffset(long offsetMillis) {
		offset = offsetMillis;
	}
}
