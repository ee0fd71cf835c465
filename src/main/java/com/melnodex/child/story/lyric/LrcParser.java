/*
 * Turns LRC text into an LrcLyric. Each line with time tags adds one entry per tag; the entries
 * are sorted by time and split into parallel time and text lists. Metadata lines set tags on the
 * result. Per-call state lives in fields, so one parse on an instance must finish before another
 * starts.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LrcParser implements LyricParser {
	private LrcLyric result = null;
	private List<String> lineTexts = null;
	private List<Integer> lineTimes = null;
	private List<TimedLine> timedLines = null;
	private String timeTag = null;
	private String lyricText = null;

	private class TimedLine implements Comparable<TimedLine> {
		Integer time;
		String text;

		@Override
		public int compareTo(TimedLine another) {
			return time.compareTo(another.time);
		}
	}

	private void addLine(Integer time, String text) {
		// Entries without a time are dropped, and null text becomes empty.
		if (time == null) {
			return;
		}

		TimedLine line = new TimedLine();
		line.time = time;
		if (text == null) {
			line.text = "";
		} else
			line.text = text;

		timedLines.add(line);
	}

	private void parseLine(String line) {
		// Lines shorter than 6 characters can hold no tag and are skipped.
		if (line == null || line.length() < 6) {
			return;
		}
		// Group 1 is the whole run of leading time tags, group 2 the text; trailing whitespace, a
		// carriage return included, stays outside the text.
		final String regexp = "(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*";
		Matcher match = Pattern.compile(regexp).matcher(line);
		if (match.find()) {
			// is lyric line
			timeTag = match.group(1);
			lyricText = match.group(2);

			if (lyricText == null) {
				lyricText = "";
			}
			// Each [mm:ss] or [mm:ss.ff] in the run gives its own entry, so
			// "[00:12.00][01:30.50]Hi" adds Hi twice.
			match = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(timeTag);
			while (match.find()) {
				Integer time = toMillis(match.group(1), match.group(2), match.group(3));
				addLine(time, lyricText);
			}

		} else {
			// non lyric line
			match = Pattern.compile("\\[(ver|ti|ar|al|by):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(line);
			if (match.find()) {
				String tag = match.group(1), content = match.group(2);
				result.applyTag(tag, content);
			}
		}
	}

	/**
	 * The fraction counts hundredths: [01:02.50] gives 60000 + 2000 + 500 = 62500 ms.
	 */
	private int toMillis(String m, String s, String f) {
		int min = Integer.parseInt(m);
		int sec = Integer.parseInt(s);
		int mill = f == null ? 0 : Integer.parseInt(f);
		return min * 60 * 1000 + sec * 1000 + mill * 10;
	}

	@Override
	public Lyric parse(String text) {
		// Empty input gives null; anything else gives a lyric, possibly with no lines.
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		final String delimeter = "\\n";
		result = new LrcLyric();
		lineTexts = new ArrayList<String>();
		lineTimes = new ArrayList<Integer>();
		timedLines = new LinkedList<TimedLine>();

		timeTag = null;
		lyricText = null;

		String[] lines = text.split(delimeter);
		for (String line : lines) {
			parseLine(line);
		}

		// Collections.sort is stable, so entries with equal times keep their file order.
		Collections.sort(timedLines);

		for (TimedLine line : timedLines) {
			lineTimes.add(line.time);
			lineTexts.add(line.text);
		}
		result.setLines(lineTexts, lineTimes);

		timedLines = null;
		lineTexts = null;
		lineTimes = null;
		timedLines = null;
		timeTag = null;
		lyricText = null;
		return result;
	}
}
