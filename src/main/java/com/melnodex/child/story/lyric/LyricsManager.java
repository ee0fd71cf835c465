/*
 * Interface through which the view reads the load state and current lyric and asks for a chapter's
 * lyric to be loaded.
 */
package com.melnodex.child.story.lyric;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.lyric.LyricModel.LoadResult;
import com.melnodex.child.story.lyric.LyricModel.LoadState;

public interface LyricsManager {

	public void setState(LoadState state);

	public LoadState getState();

	public void reset();

	public void applyResult(LoadResult result, Lyric lyric, boolean isInit);

	public void load(CommonBean mItem);

	public void prefetch(CommonBean mItem);

	public Lyric getLyric();
	

}
