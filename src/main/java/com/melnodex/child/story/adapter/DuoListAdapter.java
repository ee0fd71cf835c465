/*
 * Holds the item list behind a ListView and the operations that change it, leaving view building
 * to subclasses through getView. The list is created lazily on the first write, so items can be
 * null until then. The set, add, append and clear calls notify the adapter, and the set calls also
 * report the new size through onCountChanged. The insert and remove calls change the list silently
 * and leave the refresh to the caller.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import frame.core.common.func.Filter;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.DuoList;

import java.util.List;

/**
 * 基类的ListAdapter
 */
public abstract class DuoListAdapter<T> extends BaseAdapter {
    /**
     * Base for ListView adapters. An optional Filter is applied to every item that enters the
     * list through the set, append and insert calls.
     */
    protected ListView listView;
    protected Context context;
    /**
     * Backing list; it is null until the first write, so readers either check it or go through
     * getItems.
     */
    protected DuoList<T> items;
    /**
     * Shared by every row. Subclasses tag each row view with its position so that one listener can
     * tell the rows apart.
     */
    protected View.OnClickListener clickListener;
    protected ItemCallback<T> itemCallback;
    private LayoutInflater inflater;
    private Filter<T> filter;
    public int spanCount;

    public interface ItemCallback<T> {
        public void onItemAction(View itemView, T itemData);
    }

    /**
     * Hook called by the set methods with the size of the new filtered list; it does nothing by
     * default.
     */
    public void onCountChanged(int count) {
    }

    public DuoListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Also attaches this adapter to the given list view.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setAdapter(this);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private DuoList<T> toDuoList(T[] items) {
        DuoList<T> list = new DuoList<T>();
        for (T t : items) {
            list.add(t);
        }
        return list;
    }

    /**
     * Returns null when the filter rejects the item, and callers read that null as rejection.
     */
    private T filterItem(T t) {
        if (filter == null || filter.isOk(t)) {
            return t;
        } else {
            return null;
        }
    }

    /**
     * Always builds a new list, so the caller's list is never kept; a null or empty input gives an
     * empty list.
     */
    private DuoList<T> filterList(List<T> items) {
        DuoList<T> list = new DuoList<T>();
        if (items != null && 0 < items.size()) {
            for (T t : items) {
                if (filter == null || filter.isOk(t)) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    public void setSpanCount(int count) {
        spanCount = count;
    }

    /**
     * A null array is ignored and leaves the current items in place.
     */
    public final void setItems(T[] items) {
        if (items == null) {
            return;
        }
        setItemList(toDuoList(items));
    }

    public void appendAll(DuoList<T> items) {
        DuoList<T> lst = filterList(items);
        if (lst == null) {
            return;
        }
        if (null == this.items) {
            this.items = new DuoList<T>();
        }
        this.items.appendList(lst);
        this.notifyItemsChanged();
    }

    public void addItem(T t) {
        if (filterItem(t) == null) {
            return;
        }
        if (null == this.items) {
            this.items = new DuoList<T>();
        }
        this.items.add(t);
        this.notifyItemsChanged();
    }

    public void appendArray(T[] items) {
        if (items == null || items.length == 0) {
            return;
        }
        appendAll(toDuoList(items));
    }

    /**
     * Stores the filtered copy as the list itself when there is none yet, and otherwise adds it at
     * the end. Unlike the set methods, it does not call onCountChanged.
     */
    public void addFilteredItems(DuoList<T> items) {
        DuoList<T> filtered = filterList(items);
        if (filtered == null) {
            return;
        }
        if (this.items == null) {
            this.items = filtered;
        } else {
            this.items.addAll(filtered);
        }
        notifyItemsChanged();
    }

    public void clearItems() {
        if (null != this.items) {
            this.items.clear();
        }
        this.notifyItemsChanged();
    }

    @Override
    public int getCount() {
        if (null != this.items) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        if (null == this.items || position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final boolean containsItem(T item) {
        if (null == this.items) {
            return false;
        }
        return this.items.contains(item);
    }

    public LayoutInflater getInflater() {
        // Created once and cached; falls back to the application context when the adapter was
        // built without one.
        if (inflater == null) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
            } else {
                inflater = LayoutInflater.from(App.getContext());
            }
        }
        return inflater;
    }

    public final DuoList<T> getItems() {
        // Creates an empty list on demand, so the result is never null. Changes made through it
        // skip the filter and the notify.
        if (null == items) {
            items = new DuoList<T>();
        }
        return this.items;
    }

    public final ListView getListView() {
        return this.listView;
    }

    public void insertItems(DuoList<T> items, int position) {
        if (null == this.items) {
            this.items = new DuoList<>();
        }
        DuoList<T> lst = filterList(items);
        // A position outside 0..size, such as -1 or size + 1, appends at the end instead. No
        // notify follows.
        if (position < 0 || position > this.items.size()) {
            this.items.appendList(lst);
        } else {
            this.items.addAll(position, lst);
        }
    }

    public void insertItem(T item, int position) {
        final T lst = filterItem(item);
        if (lst == null) {
            return;
        }
        if (null == this.items) {
            this.items = new DuoList<T>();
        }
        if (position < 0 || position > this.items.size()) {
            this.items.add(item);
        } else {
            this.items.add(position, item);
        }
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void notifyItemsChanged() {
        this.notifyDataSetChanged();
    }

    public final boolean removeItemAt(int index) {
        if (null != this.items && index >= 0 && index < this.items.size()) {
            this.items.remove(index);
            return true;
        } else {
            return false;
        }
    }

    public final boolean removeFirstMatch(Filter<T> d) {
        if (null == this.items) {
            return false;
        }
        int len = this.items.size();
        // Removes only the first item the filter accepts. The return exits the loop right after
        // the removal, so the cached len is never used on the shortened list.
        for (int i = 0; i < len; i++) {
            if (d.isOk(this.items.get(i))) {
                this.items.remove(i);
                return true;
            }
        }
        return false;
    }

    public final boolean removeItem(T item) {
        if (null != this.items) {
            return this.items.remove(item);
        } else {
            // Reports true when the list was never created.
            return true;
        }
    }

    public final void removeItems(DuoList<T> removeList) {
        if (null == this.items) {
            return;
        }
        this.items.removeAll(removeList);
    }

    public final boolean removeItemAtIndex(int index) {
        if (null != items && index >= 0 && index < items.size()) {
            items.remove(index);
            return true;
        } else {
            return false;
        }
    }

    public void setItemCallback(ItemCallback<T> itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setFilter(Filter<T> f) {
        filter = f;
    }

    public void setItemList(DuoList<T> m_items) {
        // Replaces the list with a filtered copy of m_items; a null input leaves an empty list.
        items = filterList(m_items);
        if (items != null) {
            onCountChanged(items.size());
        }
        notifyItemsChanged();
    }

    public void setItemsFromList(List<T> m_items) {
        items = filterList(m_items);
        if (items != null) {
            onCountChanged(items.size());
        }
        notifyItemsChanged();
    }
}
