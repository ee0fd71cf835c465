package com.melnodex.child.story.module.adapter;

import android.content.Context;

import com.melnodex.child.story.adapter.VideoListAdapter;

/**
 * Video rows of the favourite video list: the plain video row layout of VideoListAdapter.
 */
public class VideoAdapter extends VideoListAdapter {
    public VideoAdapter(Context context) {
        super(context, false);
    }
}
