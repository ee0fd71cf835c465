/*
 * Parses LRC text into a LyricInfo. Each timed line becomes one entry per timestamp, the metadata
 * tags go to the result, and an optional kuwo tag supplies two scales used to decode per-word
 * timing pairs written as <a,b>. Once all lines are read, the entries are sorted by time and split
 * into the parallel text, time and word-timing lists passed to setLyricData. The working state
 * lives in fields that parse resets and clears, so one instance must not run two parses at once.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.child.story.lyric.LyricModel.Timing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LrcParser2 implements LyricParser {

	/**
	 * One timed line; ordering by time lets parse sort the entries when the text lists lines out
	 * of order or gives one line several timestamps.
	 */
	private class LyricEntry implements Comparable<LyricEntry> {
		Integer time;
		String text;
		List<Timing> segments;

		@Override
		public int compareTo(LyricEntry another) {
			return this.time.compareTo(another.time);
		}
	}

	private LyricInfo result = null;
	private List<String> lines = null;
	private List<Integer> times = null;
	private List<List<Timing>> wordTimings = null;
	private List<LyricEntry> entries = null;

	private String timeTag = null;
	private String text = null;
	private int scaleX = 0;
	private int scaleY = 0;
	private boolean parseOk = true;

	private void addEntry(Integer time, String text, List<Timing> segments) {
		if (time == null) {
			return;
		}

		LyricEntry entry = new LyricEntry();
		entry.time = time;

		if (text == null) {
			entry.text = "";
		} else {
			entry.text = text;
		}

		entry.segments = segments;
		// The loop pulls a word's finish (step) back to the next word's start (end) when the two
		// overlap. For example, a word spanning 100..300 followed by one starting at 200 becomes
		// 200..200, because end is then raised to the new step.
		if (segments.size() < 2) {
			this.entries.add(entry);
			return;
		}

		Timing prev = segments.get(0);
		Timing cur;
		for (int i = 1; i < segments.size(); i++) {
			cur = segments.get(i);
			if (cur.end < prev.step) {
				prev.step = cur.end;
				if (prev.end < prev.step) {
					prev.end = prev.step;
				}
			}
			prev = cur;
		}
		this.entries.add(entry);
	}

	// Decodes an encoded word timing pair using the scales from the kuwo tag.
	private Timing createSpan(int segmentIndex, String tag1, String tag2) {
		// With tags 300 and 100 and both scales at 1, end = 400 / 2 = 200 and step = 200 + 200 / 2
		// = 300. The word therefore runs from 200 to 300 after its line starts, and start holds
		// the word's index.
		Integer time1 = Integer.valueOf(tag1);
		Integer time2 = Integer.valueOf(tag2);
		Integer end = (time1 + time2) / (scaleX * 2);
		Integer step = end + (time1 - time2) / (scaleY * 2);
		Timing result = new Timing();
		result.start = segmentIndex;
		result.end = end;
		result.step = step;
		return result;
	}

	private void parseLine(String line) {
		if (line == null || line.length() < 6) {
			return;
		}

		// Group 1 greedily takes every leading timestamp, such as [00:12.30][01:05.00], and the
		// loop below turns each one into its own entry.
		Matcher regex = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*").matcher(line);
		if (regex.find()) {
			this.timeTag = regex.group(1);
			this.text = regex.group(2);
			if (this.text == null) {
				this.text = "";
			}

			Matcher key = Pattern.compile("<(-?\\d+),(-?\\d+)>").matcher(this.text);
			List<Timing> segments = new ArrayList();
			while (key.find()) {
				segments.add(createSpan(segments.size(), key.group(1), key.group(2)));
			}

			this.text = this.text.replaceAll("<-?\\d+,-?\\d+>", "");
			key = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(this.timeTag);
			while (key.find()) {
				addEntry(Integer.valueOf(this.parseTimestamp(key.group(1), key.group(2), key.group(3))), this.text,
						segments);
			}
		} else {
			regex = Pattern.compile("\\[(ver|ti|ar|al|by|kuwo):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(line);
			if (regex.find()) {
				if (regex.group(1).equals("kuwo")) {
					// The kuwo tag holds both decoding scales as an octal number.
					try {
						// For the value 25, octal gives 21, so scaleX = 2 and scaleY = 1. A zero
						// digit or a bad number clears parseOk, which stops parse before the next
						// line, so createSpan never divides by zero.
						Integer val = Integer.valueOf(regex.group(2), 8);
						this.scaleX = val / 10;
						this.scaleY = val % 10;
						if (this.scaleY == 0 || this.scaleX == 0) {
							this.parseOk = false;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						this.parseOk = false;
					}
				} else {
					this.result.applyTag(regex.group(1), regex.group(2));
				}
			}
		}
	}

	private int parseTimestamp(String m, String s, String c) {
		// [01:02.50] gives 60000 + 2000 + 500 = 62500 ms; the fraction counts as hundredths.
		return Integer.parseInt(m) * 60 * 1000 + Integer.parseInt(s) * 1000 + (c != null ? Integer.parseInt(c) : 0) * 10;
	}

	@Override
	public Lyric parse(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}

		this.result = new LyricInfo();
		this.lines = new ArrayList();
		this.times = new ArrayList();
		this.wordTimings = new ArrayList();
		this.entries = new LinkedList();
		this.timeTag = null;
		this.text = null;
		// The scales default to 1, so word pairs read before any kuwo tag still decode.
		this.scaleX = 1;
		this.scaleY = 1;
		String[] split = s.split("\\n");
		this.parseOk = true;

		for (String line : split) {
			if (!this.parseOk) {
				break;
			}

			this.parseLine(line);
		}

		// Collections.sort is stable, so entries with equal times keep their order from the text.
		Collections.sort(this.entries);
		for (LyricEntry entry : this.entries) {
			this.times.add(entry.time);
			this.lines.add(entry.text);
			this.wordTimings.add(entry.segments);
		}

		this.result.setLyricData(this.lines, this.times, this.wordTimings);
		this.entries = null;
		this.lines = null;
		this.times = null;
		this.wordTimings = null;
		this.entries = null;
		this.timeTag = null;
		this.text = null;
		return this.result;
	}
}
