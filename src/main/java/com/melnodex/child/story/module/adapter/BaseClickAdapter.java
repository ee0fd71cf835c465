package com.melnodex.child.story.module.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter base that reports clicks on a row's child views with the row position.
 */
public abstract class BaseClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface OnItemChildClickListener {
        void onItemChildClick(int position, View view);
    }

    protected OnItemChildClickListener itemChildClickListener;

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    /**
     * Makes a click on child report (position, child) to the listener.
     */
    protected void bindChildClick(View child, final int position) {
        // The position is fixed at bind time. A row must be bound again after items move, or the
        // click reports its old position.
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (itemChildClickListener != null) {
                    itemChildClickListener.onItemChildClick(position, v);
                }
            }
        });
    }
}
