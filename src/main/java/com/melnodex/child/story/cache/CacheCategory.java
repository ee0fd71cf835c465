/*
 * String constants naming two cache categories; each category becomes a subdirectory of the disk
 * cache.
 */
package com.melnodex.child.story.cache;

public interface CacheCategory {
	String CATEGORY_HTTP = "HTTP_CACHE";
	String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
}
