package com.yx.basic.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads: a shared pool, and one thread for work that must run in order.
 */
public class ThreadPoolTools {
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void executeInSingle(Runnable runnable) {
        single.execute(runnable);
    }
}
