/*
 * Callback that fills a holder's widgets from one item at a list position.
 */
package com.melnodex.child.story.adapter.holder;

public interface ItemBinder<T, D> {
    void bindItem(T holder, D item, int position);
}
