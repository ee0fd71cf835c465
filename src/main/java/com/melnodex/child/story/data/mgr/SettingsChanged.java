/*
 * Callback for night-mode changes, called after the new value has been stored.
 */
package com.melnodex.child.story.data.mgr;

public interface SettingsChanged {
    void onModeChanged(boolean isNightMode);
}
