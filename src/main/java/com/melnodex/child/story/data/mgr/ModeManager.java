/*
 * Lazily created singleton that stores the night-mode flag in preferences and then passes it to
 * the one registered listener.
 */
package com.melnodex.child.story.data.mgr;

import app.util.PrefsUtils;

public class ModeManager {
    private static ModeManager mInstance;

    public  synchronized static ModeManager getInstance(){
        if(mInstance ==null){
            mInstance = new ModeManager();
        }
        return mInstance;
    }

    /**
     * Holds a single listener; setListener replaces any earlier one.
     */
    private SettingsChanged mListener;

    public void nightMode(final boolean isNightMode){
        //持久保存
       PrefsUtils.putBoolean("sp_night_model",isNightMode);
        // With no listener set, the flag is only stored.
        if (mListener != null){
            mListener.onModeChanged(isNightMode);
        }
    }


    public void setListener(SettingsChanged listener){
        this.mListener = listener;
    }
}
