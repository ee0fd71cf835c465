/*
 * Row holder contract: createView inflates and wires a row, and createHolder yields a fresh holder
 * from a prototype.
 */
package com.melnodex.child.story.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface BaseHolder {
    View createView(ViewGroup parent, LayoutInflater inflater);
    BaseHolder createHolder();
}
