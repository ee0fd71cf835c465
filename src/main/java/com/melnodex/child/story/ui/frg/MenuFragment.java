/*
 * Hosts the menu layout under an empty title. A MenuController is built over the view when the
 * content is created, and it is told the menu is hidden when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.drawer.MenuController;

/**
 * 菜单Fragment
 */
public class MenuFragment extends BaseTitleFragment  {

    private MenuController menuHolder;

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.menu_fragment, container , false);
        menuHolder = new MenuController(view, getActivity());
        return view;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public void onDestroy() {
        // The controller is notified before super.onDestroy runs.
        menuHolder.markMenuHidden();
        super.onDestroy();
    }
}
