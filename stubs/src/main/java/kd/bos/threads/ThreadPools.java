// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Background work, one task after another. */
public class ThreadPools {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "standin-background");
        thread.setDaemon(true);
        return thread;
    });

    public static void executeOnce(String name, Runnable task) {
        EXECUTOR.submit(task);
    }

    /** Waits until every task handed on before now has run (host side: the console and tests). */
    public static void awaitIdle() {
        Future<?> marker = EXECUTOR.submit(() -> { });
        try {
            marker.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
