/*
 * Reuses VideoHolder's widget lookups with a different row layout, which getLayoutId supplies.
 */
package com.melnodex.child.story.adapter.holder.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.BaseHolder;

public class ErgeVideoHolder extends VideoHolder {
	@Override
	public View createView(ViewGroup parent, LayoutInflater inflater) {
		return super.createView(parent, inflater);
	}

	/**
	 * Must return this subclass, or new rows would be inflated from the base video layout.
	 */
	@Override
	public BaseHolder createHolder() {
		return new ErgeVideoHolder();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_list_video_erge;
	}
}
