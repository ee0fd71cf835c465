/*
 * Contract for a parsed lyric: metadata, parallel line and time lists, its format, and
 * fillPosition, which maps a playback time to a line index and percent.
 */
package com.melnodex.child.story.lyric;

import com.melnodex.child.story.lyric.LyricModel.LyricFormat;
import com.melnodex.child.story.lyric.LyricModel.Progress;

import java.util.List;

public interface Lyric {
	public String getTitle();

	public String getAlbum();

	public String getArtist();

	public String getCreator();

	public List<Integer> getTimes();

	public List<String> getLines();

	public LyricFormat getFormat();

	public boolean fillPosition(long time, Progress dest);

	public void setOffset(long offsetMillis);

}
