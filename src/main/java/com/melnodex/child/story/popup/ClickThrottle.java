/*
 * Debounces repeated clicks by a string id. A click passes when its id has no recorded time yet,
 * or when at least the interval has gone by since the last accepted click. The table is static and
 * shared by all callers. Rejected clicks don't update the stored time, so the interval always
 * counts from the last accepted click.
 */
package com.melnodex.child.story.popup;

import java.util.Dictionary;
import java.util.Hashtable;

public class ClickThrottle {
	private static long minIntervalMillis = 500;
	private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<>();

	public static Boolean checkClick(String id){
		return checkClickWithInterval(id, minIntervalMillis);
	}

	public static Boolean checkClickWithInterval(String id, long minInterval){
		// Entries are keyed by hashCode, so two ids with equal hashes share one slot, and a null
		// id throws. Example with the 500 ms default: clicks at 1000 and 1500 pass, and one at
		// 1300 is rejected.
		int key = id.hashCode();
		final long nowTime = System.currentTimeMillis();
		if(lastClickTimes.get(key) != null){
			// For later time
			if(nowTime - lastClickTimes.get(key) < minInterval){
				return false;
			}else {
				lastClickTimes.put(key, nowTime);
			}
		} else {
			// For new click
			lastClickTimes.put(key, nowTime);
		}
		return true;
	}
}
