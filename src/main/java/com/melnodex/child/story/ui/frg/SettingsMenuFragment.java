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
    public View T0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_setset_fragment,
                container, false);
        settingHolder = new SleepSetsController(view, D());
        return view;
    }


    @Override
    public void U0() {
        super.U0();
        settingHolder.applySleepTimer();
    }
}
