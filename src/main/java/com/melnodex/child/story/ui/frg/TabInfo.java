/*
 * Pairs a tab's title and fragment with an integer id, and the two-argument constructor uses id 0.
 */
package com.melnodex.child.story.ui.frg;

import androidx.fragment.app.Fragment;

public class TabInfo {
    public int id;
    public Fragment fragment;
    public String title;

    public TabInfo(String title, Fragment fragment) {
        this(0, title, fragment);
    }

    public TabInfo(int id, String title, Fragment fragment) {
        this.id = id;
        this.title = title;
        this.fragment = fragment;
    }
}
