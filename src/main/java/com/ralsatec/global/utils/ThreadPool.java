/*
 * Runs background tasks on a cached pool: threads are made as needed and reused when idle. They
 * are daemon threads, so they never keep the process alive on their own.
 */
package com.ralsatec.global.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of worker threads for background work such as HTTP requests.
 */
public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hgsdk-worker");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
