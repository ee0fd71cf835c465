/*
 * Shows the sleep mode menu under an empty title; a SleepTimerMenu is built over the content view,
 * and it applies the chosen sleep mode when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.drawer.SleepTimerMenu;

public class SleepSettingFragment extends BaseTitleFragment {
    private SleepTimerMenu sleepHolder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Applies the sleep mode after super.onDestroy, using the holder set in createContentView.
        sleepHolder.applySleepMode();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.menu_sleepset_fragment, container, false);
        sleepHolder = new SleepTimerMenu(view, getActivity());
        return view;
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
