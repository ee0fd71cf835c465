/*
 * Checks how DelayTaskScheduler's shared instance delivers one event to the OBSERVER_PLAY
 * observers. It covers the observer list changing during a dispatch, and dispatch being called
 * from a thread other than the main one. Named records its name in calls whenever onLoadingChanged
 * runs. The finally block unregisters the two listeners still registered, so the singleton carries
 * none of them into later tests.
 */
package com.melnodex.child.story.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.child.story.player.EmptyStateListener;
import com.melnodex.child.story.player.StateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelayTaskSchedulerTest {

    private final List<String> calls = new ArrayList<>();
    private final DelayTaskScheduler scheduler = DelayTaskScheduler.getInstance();

    private class Named extends EmptyStateListener {
        final String name;
        Named(String name) { this.name = name; }
        @Override
        public void onLoadingChanged(boolean loading) { calls.add(name); }
    }

    private void dispatch() {
        // target is not declared here but inherited from EventCallback. The expected calls show
        // that it names the observer being called, and onEvent runs once for each observer.
        scheduler.dispatch(ObserverType.OBSERVER_PLAY, new DelayTaskScheduler.EventCallback<StateListener>() {
            @Override
            public void onEvent() {
                target.onLoadingChanged(false);
            }
        });
    }

    @Test
    public void observersAddedOrRemovedDuringDispatch() throws Exception {
        final Named late = new Named("late");
        final Named c = new Named("c");
        // This listener changes the observer list from inside its own callback: it removes itself
        // and c, and adds late.
        Named a = new Named("a") {
            @Override
            public void onLoadingChanged(boolean loading) {
                super.onLoadingChanged(loading);
                scheduler.unregister(ObserverType.OBSERVER_PLAY, this);   // removes itself
                scheduler.unregister(ObserverType.OBSERVER_PLAY, c);      // removes one not yet called
                scheduler.register(ObserverType.OBSERVER_PLAY, late);     // added: called in this dispatch
            }
        };
        Named b = new Named("b");
        scheduler.register(ObserverType.OBSERVER_PLAY, a);
        scheduler.register(ObserverType.OBSERVER_PLAY, b);
        scheduler.register(ObserverType.OBSERVER_PLAY, c);
        try {
            dispatch();
            // a runs first and removes itself and c, so c is skipped even though it was registered
            // before the dispatch began. b still runs, and late, added during the dispatch, runs
            // last in the same pass.
            assertEquals("[a, b, late]", calls.toString());

            // From another thread the dispatch arrives on the main thread.
            calls.clear();
            // After the worker thread has joined, nothing has run yet, so the event must be
            // waiting on the main looper. Idling the looper then calls only the observers still
            // registered, b and late.
            Thread t = new Thread(this::dispatch);
            t.start();
            t.join();
            assertEquals("[]", calls.toString());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[b, late]", calls.toString());
        } finally {
            scheduler.unregister(ObserverType.OBSERVER_PLAY, b);
            scheduler.unregister(ObserverType.OBSERVER_PLAY, late);
        }
    }
}
