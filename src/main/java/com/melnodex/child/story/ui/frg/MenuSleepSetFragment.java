/*
 * Sleep settings page with an empty header title; its content view is handed to a
 * SleepSetController.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.helper.menu.SleepSetController;

public class MenuSleepSetFragment extends BaseTitleFrg {
    private SleepSetController sleepSetController;

    @Override
    protected String getHeaderTitle() {
        return "";
    }

    @Override
    protected View createContentView(ViewGroup parentView) {
        View view = obtainInflater().inflate(R.layout.menu_sleepset_fragment, parentView, false);
        sleepSetController = new SleepSetController(view, getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller made in createContentView; that method must have run before
        // this.
        sleepSetController.release();
    }

}
