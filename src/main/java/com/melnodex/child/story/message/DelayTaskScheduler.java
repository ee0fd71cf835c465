package com.melnodex.child.story.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The app's message manager: runs tasks on the main thread (now or after a delay) and keeps the
 * observers of each ObserverType, which dispatch() calls one by one on the main thread. An
 * observer added during a dispatch is called in that same dispatch; one removed is skipped
 * (MessageHub keeps the position of each running dispatch).
 */
public class DelayTaskScheduler {

    /**
     * A piece of work run on the main thread.
     */
    public static abstract class DelayedTask implements Runnable {
        public abstract void run();
    }

    /**
     * Called once for each observer of a type; target is the observer being called.
     */
    public static abstract class EventCallback<T extends Observer> {
        protected T target;

        public abstract void onEvent();
    }

    private static DelayTaskScheduler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EnumMap<ObserverType, ArrayList<Observer>> observers = new EnumMap<>(ObserverType.class);

    public static synchronized DelayTaskScheduler getInstance() {
        if (instance == null) {
            instance = new DelayTaskScheduler();
        }
        return instance;
    }

    /**
     * Runs the task on the main thread after the current message.
     */
    public void schedule(DelayedTask task) {
        // Always queued, even on the main thread, so the task never runs inside the caller.
        handler.post(task);
    }

    /**
     * Runs the task on the main thread after delayMs milliseconds.
     */
    public void schedule(int delayMs, DelayedTask task) {
        handler.postDelayed(task, delayMs);
    }

    /**
     * Adds the observer of the given type once. It must implement the type's observer class.
     */
    public void register(final ObserverType type, final Observer observer) {
        // Lists are changed and walked only on the main thread, so they need no locking. Calls
        // from other threads are posted and return before they take effect.
        if (!onMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    register(type, observer);
                }
            });
            return;
        }
        Class<? extends Observer> cls = type.getObserverClass();
        // A type with no observer class accepts any observer.
        if (cls != null && !cls.isInstance(observer)) {
            throw new IllegalArgumentException(observer + " is not a " + cls.getName());
        }
        ArrayList<Observer> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        // Duplicates are ignored, so each list entry matches exactly one increaseRef.
        if (list.contains(observer)) {
            return;
        }
        list.add(observer);
        MessageHub.increaseRef(type.ordinal());
    }

    public void unregister(final ObserverType type, final Observer observer) {
        if (!onMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unregister(type, observer);
                }
            });
            return;
        }
        ArrayList<Observer> list = observers.get(type);
        if (list == null) {
            return;
        }
        int index = list.indexOf(observer);
        if (index < 0) {
            return;
        }
        list.remove(index);
        // The removed index goes to MessageHub so running dispatches can shift their position and
        // not skip the observer that moved into that slot.
        MessageHub.decreaseRef(type.ordinal(), index);
    }

    /**
     * Calls the callback for every observer of the type. On the main thread this happens before
     * it returns; from another thread it is posted to the main thread.
     */
    public <T extends Observer> void dispatch(final ObserverType type, final EventCallback<T> callback) {
        if (!onMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(type, callback);
                }
            });
            return;
        }
        ArrayList<Observer> list = observers.get(type);
        if (list == null || list.isEmpty()) {
            return;
        }
        // entry.index and entry.count are read again on every pass, so MessageHub can move them
        // while observers add or remove themselves mid-dispatch.
        MessageHub.MessageEntry entry = MessageHub.acquire(type.ordinal(), list.size());
        try {
            for (; entry.index < entry.count; entry.index++) {
                @SuppressWarnings("unchecked")
                T observer = (T) list.get(entry.index);
                callback.target = observer;
                callback.onEvent();
            }
        } finally {
            // The finally block clears the target and pops the entry even when an observer throws,
            // so every acquire is matched by a pop.
            callback.target = null;
            MessageHub.pop();
        }
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
