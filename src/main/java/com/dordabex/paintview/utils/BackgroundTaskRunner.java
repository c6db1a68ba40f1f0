/*
 * Holds one process-wide fixed pool of eight threads. Callers get INSTANCE or getInstance and pass
 * Runnables to execute, which queues them without waiting for them to finish.
 */
package com.dordabex.paintview.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTaskRunner {

    // Singleton instance
    public static final BackgroundTaskRunner INSTANCE = new BackgroundTaskRunner();

    // Thread pool executor
    public ExecutorService executor = Executors.newFixedThreadPool(8);

    public static BackgroundTaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
