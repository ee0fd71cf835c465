/*
 * Installs the default EventBus with the StartupEvent index; if a default bus already exists, the
 * exception is swallowed and the call does nothing.
 */
package com.melnodex.child.story.message;

import com.melnodex.child.story.StartupEvent;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {

    public static void postStartupEvent() {
        try {
            EventBus.builder().addIndex(new StartupEvent()).installDefaultEventBus();
        } catch (Exception e) {
        }
    }
}
