/*
 * Groups the lyric types shared across the package. LoadState is set by LyricsManagerImpl and read
 * by DrawLyricView to choose between a message and the lyric. Progress is filled by fillPosition.
 * The remaining enums and holders carry format, result, view-mode, track and picture data.
 */
package com.melnodex.child.story.lyric;

public final class LyricModel {
	public static final String LOG_TAG = "LyricsMgr";

	public static enum LoadState {
		INITIALIZATION, SEARCHING, SUCCESS, FAIL, CANCEL
	}

	public static enum LyricFormat {
		LRC, LRCX;

		public boolean isLrcx() {
			return equals(LRCX);
		}
	}

	public static enum LoadResult {
		BEGIN, SUCCESS, FAILED, NONE;
	}

	public static enum ViewMode {
		LIST, CONTENT, NONE;
	}

	public static class Progress {
		/**
		 * Index into the lyric's lines and progress through that line, from 0 to 100.
		 */
		public int lineIndex;
		public int percent;
	}

	public static class RawData {
		byte[] bytes;
		boolean flag;
	}

	public static class LyricHolder {
		String text;
		LyricFormat format;

		boolean valid;
	}

	public static class TrackInfo {
		public String first, second, third;

		/**
		 * Stores title, artist and album in first, second and third, in that order.
		 */
		public TrackInfo(String kwTitle, String kwArtist, String kwAlbum) {
			this.first = kwTitle;
			this.second = kwArtist;
			this.third = kwAlbum;
		}
	}

	public static enum PicType {
		HEADPIC, BACKGROUNDPIC;
		public String getLabel() {
			// Gives each picture type its text label.
			if (equals(HEADPIC)) {
				return "HeadPic";
			} else if (equals(BACKGROUNDPIC)) {
				return "BackgroundPic";
			} else {
				return "";
			}
		}
	}

	public static class Timing {
		Integer start, step, end;
	}

}
