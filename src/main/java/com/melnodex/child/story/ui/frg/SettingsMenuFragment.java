/*
 * Inflates the sleep settings layout and wraps it in a SleepSetsController, which is asked to
 * apply the sleep timer when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.drawer.SleepSetsController;

public class SettingsMenuFragment extends SoftInputFragment {

    private SleepSetsController settingHolder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_setset_fragment,
                container, false);
        settingHolder = new SleepSetsController(view, getActivity());
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and uses the controller created in onCreateView.
        settingHolder.applySleepTimer();
    }
}
