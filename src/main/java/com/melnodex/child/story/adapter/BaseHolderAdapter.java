/*
 * Connects a list adapter to per-row holder objects. The prototype holder given to the constructor
 * creates a fresh holder and view whenever the list supplies no recycled view. Each row's item is
 * then passed to bindItem. Subclasses override bindItem to fill the holder's widgets, and the
 * default does nothing.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.adapter.holder.BaseHolder;
import com.melnodex.child.story.adapter.holder.ItemBinder;
import com.melnodex.child.story.adapter.holder.ViewHolder;

public class BaseHolderAdapter<T extends BaseHolder, D> extends DuoListAdapter<D> implements ItemBinder<T, D> {
    private T holderFactory;

    public BaseHolderAdapter(Context context, T holderFactory) {
        super(context);
        this.holderFactory = holderFactory;
    }

    protected T getHolderFactory() {
        return holderFactory;
    }

    @Override
    public void bindItem(T holder, D item, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView brings back the holder stored in its tag, so widgets are looked
        // up only when a row is first inflated.
        ViewHolder<T> itemHolder = new ViewHolder.ViewHolderBuilder<T>().setHolder(holderFactory).getOrCreate(
                context, convertView, parent
        );

        // With no items, the row is returned unbound instead of calling getItem on an empty list.
        if (items != null && items.size() != 0) {
            D item = getItem(position);
            bindItem(itemHolder.getHolder(), item, position);
        }

        return itemHolder.getRootView();
    }
}
