/*
 * Holds the game cache directory lookup, taken from DirMgr, and a shared channel id string.
 */
package com.melnodex.child.story.thirdparty.cocos;

import com.melnodex.child.story.data.mgr.DirMgr;

public class CocosGameUtils {

	public static String getGameCacheDir()
	{
		return DirMgr.getDirectory(DirMgr.DIR_GAME);
	}// getGameCacheDir

	public static String CHANNEL_ID = "100116";

}
