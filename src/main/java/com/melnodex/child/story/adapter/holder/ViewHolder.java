/*
 * Pairs a row holder with the row's root view and stores itself as that view's tag, so a recycled
 * view carries its holder back. The builder takes a prototype holder through setHolder.
 * getOrCreate then either inflates a new view through a freshly created holder, or reads the
 * existing holder from a reused view's tag.
 */
package com.melnodex.child.story.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder<T extends BaseHolder> {
    private T holder;
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public T getHolder() {
        return holder;
    }

    public void attachRootView(View rootView) {
        this.rootView = rootView;
        // getOrCreate depends on this tag to recover the holder when the view is passed back for
        // reuse.
        rootView.setTag(this);
    }

    private ViewHolder(T holder) {
        this.holder = holder;
    }

    public static class ViewHolderBuilder<T extends BaseHolder> {
        private T holder;

        public ViewHolder<T> getOrCreate(Context context, View reuse, ViewGroup parent) {
            View convertView = reuse;
            ViewHolder<T> viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                @SuppressWarnings("unchecked")
                T h = (T) holder.createHolder();
                convertView = h.createView(parent, inflater);
                viewHolder = new ViewHolder<>(h);
            } else {
                @SuppressWarnings("unchecked")
                ViewHolder<T> h = (ViewHolder<T>) convertView.getTag();
                viewHolder = h;
            }
            // On reuse this re-tags the same view with the same holder, so both branches leave the
            // view and holder linked.
            viewHolder.attachRootView(convertView);

            return viewHolder;
        }

        public ViewHolderBuilder setHolder(T holder) {
            this.holder = holder;
            return this;
        }
    }
}
