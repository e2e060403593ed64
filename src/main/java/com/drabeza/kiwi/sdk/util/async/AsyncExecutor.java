/*
 * Runs background work on a shared pool of three threads, either fire-and-forget or with a Future
 * for the result.
 */
package com.drabeza.kiwi.sdk.util.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncExecutor {

    /**
     * Created eagerly when the class loads; the public constructor still allows more instances,
     * each with its own pool.
     */
    private static AsyncExecutor instance = new AsyncExecutor();
    private ExecutorService executor;

    public AsyncExecutor() {
        // At most three tasks run at once; further submissions wait in the pool's unbounded queue.
        executor = Executors.newFixedThreadPool(3);
    }

    public static AsyncExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return executor.submit(callable);
    }
}
