package com.melnodex.child.story;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * The subscriber index that EventPoster installs in the default EventBus. It holds no entries, so
 * EventBus finds the @Subscribe methods by reflection.
 */
public class StartupEvent implements SubscriberInfoIndex {

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Null for every class sends EventBus to reflection; returning info here would replace
        // that lookup.
        return null;
    }
}
