/*
 * Maps each observer kind to the listener interface its observers implement; OBSERVER_ID_RESERVE
 * has no class and returns null.
 */
package com.melnodex.child.story.message;

import com.melnodex.child.story.player.PlayerListener;
import com.melnodex.child.story.player.StateListener;

public enum ObserverType {
    OBSERVER_ID_RESERVE {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return null;
        }
    },
    OBSERVER_PLAY {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return StateListener.class;
        }
    },
    OBSERVER_MVCACHE {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return PlayerListener.class;
        }
    };

    /**
     * Being abstract, it forces each constant to supply its own class; the return type limits that
     * class to subtypes of Observer.
     */
    abstract Class<? extends Observer> getObserverClass();
}
