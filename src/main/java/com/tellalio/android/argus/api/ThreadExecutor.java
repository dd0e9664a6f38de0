package com.tellalio.android.argus.api;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pool the server calls run on (asynchronous requests and OkHttp's dispatcher): up to
 * {@link #MAX_THREADS} background threads, idle ones ending after a minute, further tasks queued.
 */
public class ThreadExecutor extends ThreadPoolExecutor {

    private static final int MAX_THREADS = 8;
    private static final long KEEP_ALIVE_SECONDS = 60;

    public ThreadExecutor() {
        super(MAX_THREADS, MAX_THREADS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ApiThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    private static class ApiThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Server call #" + mCount.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
