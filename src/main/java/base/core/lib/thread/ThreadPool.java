/*
 * Sends every background task to one shared cached pool of daemon threads. Before a task runs, its
 * thread's OS priority is set from the chosen ThreadPriority. submit, runThread and
 * runInBackground all lead to execute. Main-thread work is posted through the handler of App's
 * MainThread.
 */
package base.core.lib.thread;

import android.os.Process;

import com.melnodex.child.story.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on background threads or on the main thread.
 */
public class ThreadPool {

    public enum ThreadPriority {
        /** ordinary background work */
        NORMAL(Process.THREAD_PRIORITY_BACKGROUND),
        /** network transfers */
        NET(Process.THREAD_PRIORITY_DEFAULT),
        /** work the user is waiting for */
        IMMEDIATELY(Process.THREAD_PRIORITY_FOREGROUND);

        /**
         * The value passed to Process.setThreadPriority; a lower value means a higher priority, so
         * IMMEDIATELY ranks above NET and NET above NORMAL.
         */
        final int osPriority;

        ThreadPriority(int osPriority) {
            this.osPriority = osPriority;
        }
    }

    private static final AtomicInteger count = new AtomicInteger();
    /**
     * A cached pool reuses idle threads and makes new ones with no upper bound; daemon threads do
     * not keep the process's VM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The shared counter numbers the threads ThreadPool-1, ThreadPool-2 and so on.
            Thread t = new Thread(r, "ThreadPool-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(final ThreadPriority priority, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Threads are reused, so the priority is set again for each task; otherwise
                    // the priority of an earlier task would carry over. If setting it fails, the
                    // task still runs.
                    Process.setThreadPriority(priority.osPriority);
                } catch (Throwable ignored) {
                }
                task.run();
            }
        });
    }

    public static void execute(Runnable task) {
        execute(ThreadPriority.NORMAL, task);
    }

    public static void submit(ThreadPriority priority, Runnable task) {
        execute(priority, task);
    }

    public static void runThread(ThreadPriority priority, Runnable task) {
        execute(priority, task);
    }

    public static void runInBackground(ThreadPriority priority, Runnable task) {
        execute(priority, task);
    }

    /** Posts the task to the main thread. */
    public static void postToMain(Runnable task) {
        // Needs App.onCreate to have created mainThread.
        App.getMainThread().getHandler().post(task);
    }

    public static void runOnMain(Runnable task) {
        postToMain(task);
    }
}
