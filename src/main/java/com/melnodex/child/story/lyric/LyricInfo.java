/*
 * Holds a parsed lyric: its metadata, the texts and start times of the lines, and each line's word
 * timings. It also keeps a cursor on the line containing the last queried time. updatePosition
 * moves the cursor and reports the current line with its percent, and fillPosition builds on it to
 * report progress through that line's words. setLyricData installs the lists and puts the cursor
 * on the first line.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.child.story.lyric.LyricModel.LyricFormat;
import com.melnodex.child.story.lyric.LyricModel.Progress;
import com.melnodex.child.story.lyric.LyricModel.Timing;

import java.util.List;

public final class LyricInfo implements Lyric {

	private String title = null;
	private String album = null;
	private String artist = null;
	private String creator = null;
	private long offset = 0;
	private List<String> lines = null;
	private List<Integer> lineTimes = null;
	private List<List<Timing>> wordTimings = null;

	/**
	 * The cursor is the span currentStart..currentEnd of line currentIndex; both are
	 * Integer.MAX_VALUE when there are no lines.
	 */
	private int currentIndex = 0;
	private Integer currentStart = Integer.MAX_VALUE;
	private Integer currentEnd = Integer.MAX_VALUE;

	/**
	 * An index past either end returns Integer.MAX_VALUE, so the span of the last line is
	 * open-ended.
	 */
	private Integer lineTimeAt(int pos) {
		if (pos < 0 || pos >= lineTimes.size()) {
			return Integer.MAX_VALUE;
		} else {
			return lineTimes.get(pos);
		}
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public List<String> getLines() {
		return this.lines;
	}

	@Override
	public LyricFormat getFormat() {
		return LyricFormat.LRCX;
	}

	@Override
	public void setOffset(long offset) {
		this.offset = offset;
	}

	@Override
	public String getArtist() {
		return this.artist;
	}

	// Fills in the current line and the word-level progress within that line.
	@Override
	public boolean fillPosition(long time, Progress out) {
		if (!updatePosition(time, out)) {
			return false;
		}

		if (out.lineIndex >= this.wordTimings.size()) {
			return true;
		}

		// Makes the time relative to the line's start, the same base as the decoded word timings.
		time -= this.offset + this.currentStart;
		List<Timing> timings = this.wordTimings.get(out.lineIndex);

		// A time before a word's start counts only the words before it, and a time inside a word
		// adds that word's fraction. For example, 4 words with the time halfway through word 1
		// give (100 + 50) / 4 + 0.5 = 38.
		for (Timing timing : timings) {
			if (time >= timing.end) {
				if (time <= timing.step) {
					if (timing.step - timing.end == 0) {
						out.percent = (int) (100.0f * (timing.start + 1) / timings.size() + 0.5f);
					} else {
						out.percent = (int) ((timing.start * 100 + 100.0f * (time - timing.end) / (timing.step - timing.end)) / timings.size() + 0.5f);
					}
					return true;
				}
			} else {
				out.percent = (int) (100.0f * timing.start / timings.size() + 0.5f);
				return true;
			}
		}

		// Past the last word, or on a line with no word timings, the line reads 100.
		out.percent = 100;
		return true;
	}

	@Override
	public String getCreator() {
		return this.creator;
	}

	@Override
	public List<Integer> getTimes() {
		return this.lineTimes;
	}

	@Override
	public String getAlbum() {
		return this.album;
	}

	public boolean updatePosition(long time, Progress out) {
		time -= this.offset;
		if (out == null) {
			return false;
		}

		if (time < 0) {
			out.lineIndex = 0;
			out.percent = 0;
			return false;
		}

		if (time >= this.currentStart) {
			if (time < this.currentEnd) {
				out.lineIndex = this.currentIndex;
				if (this.currentEnd - this.currentStart == 0) {
					out.percent = 100;
				} else {
					out.percent = (int) (100.0f * (time - this.currentStart) / (this.currentEnd - this.currentStart) + 0.5f);
				}
				return true;
			} else {
				this.currentIndex += 1;
			}
		} else {
			if (this.currentIndex == 0) {
				out.lineIndex = 0;
				out.percent = 0;
				return false;
			}
			this.currentIndex = 0;
		}

		for (int i = this.currentIndex; i < this.lineTimes.size(); i++) {
			this.currentEnd = this.lineTimes.get(i);
			if (time < this.currentEnd) {
				if (i == 0) {
					this.currentStart = this.currentEnd;
					this.currentEnd = this.lineTimeAt(i + 1);
					out.lineIndex = this.currentIndex;
					out.percent = 100;
					return false;
				} else {
					this.currentIndex = i - 1;
					this.currentStart = this.lineTimes.get(this.currentIndex);
					out.lineIndex = this.currentIndex;
					if (this.currentEnd - this.currentStart == 0) {
						out.percent = 100;
					} else {
						out.percent = (int) (100.0f * (time - this.currentStart) / (this.currentEnd - this.currentStart) + 0.5f);
					}
					return true;
				}
			}
		}

		// No later line, so the last line is current with an end of Integer.MAX_VALUE, which keeps
		// its percent near 0.
		this.currentIndex = this.lineTimes.size() - 1;
		this.currentStart = this.lineTimes.get(this.currentIndex);
		this.currentEnd = this.lineTimeAt(this.currentIndex + 1);
		out.lineIndex = this.currentIndex;
		if (this.currentEnd - this.currentStart == 0) {
			out.percent = 100;
		} else {
			out.percent = (int) (100.0f * (time - this.currentStart) / (this.currentEnd - this.currentStart) + 0.5f);
		}
		return true;
	}

	void applyTag(String tag, String value) {
		// Only ti, al, ar, by and offset are kept; empty input and unknown tags are ignored, and
		// an offset that fails to parse becomes 0.
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(value)) {
			return;
		}

		if (tag.equals("ti")) {
			this.title = value;
		} else if (tag.equals("al")) {
			this.album = value;
		} else if (tag.equals("ar")) {
			this.artist = value;
		} else if (tag.equals("by")) {
			this.creator = value;
		} else if (tag.equals("offset")) {
			try {
				this.offset = Long.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.offset = 0;
			}
		}
	}

	public void setLyricData(List<String> lines, List<Integer> times, List<List<Timing>> wordTimings) {
		this.currentIndex = 0;
		if (lines == null || times == null || wordTimings == null) {
			this.lines = null;
			this.lineTimes = null;
			this.wordTimings = null;
			this.currentStart = Integer.MAX_VALUE;
			this.currentEnd = Integer.MAX_VALUE;
			return;
		}

		this.lines = lines;
		this.lineTimes = times;
		this.wordTimings = wordTimings;
		if (times.isEmpty()) {
			this.currentStart = Integer.MAX_VALUE;
			this.currentEnd = Integer.MAX_VALUE;
		} else {
			this.currentStart = this.lineTimes.get(this.currentIndex);
			this.currentEnd = lineTimeAt(this.currentIndex + 1);
		}
	}
}
