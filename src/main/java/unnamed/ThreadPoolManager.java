/*
 * Hands out one shared thread pool for download tasks, created on first use, whose threads are
 * named download_task#0, download_task#1 and so on.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

    static class ThreadPoolManagerHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.INSTANCE;
    }

    private int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Three core threads bound how many tasks run at once, given the unbounded queue below.
     */
    private int corePoolSize = 3;
    private int maxPoolSize = 20;
    private long keepAliveSeconds = 10;

    public int getCorePoolSize() {
        return corePoolSize;
    }

    private ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadCounter = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // The counter starts at 0 and increases for each thread made, so names do not repeat.
            return new Thread(runnable, "download_task#" + threadCounter.getAndIncrement());
        }
    };
    private ThreadPoolExecutor executor;

    private ThreadPoolManager() {
    }

    public ThreadPoolExecutor getExecutor() {
        // Created on the first call and reused afterwards.
        if (executor == null){
            // A ThreadPoolExecutor adds threads past the core count only when its queue is full,
            // and a LinkedBlockingDeque without a capacity never fills, so extra tasks wait in
            // order.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        }
        return executor;
    }
}
