package com.melnodex.child.story.net.model;

/**
 * Result handed to LoadableDataFragment.onDataLoaded; the pages only ever pass null (error).
 */
public class LoadResult {
}
