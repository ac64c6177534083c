/*
 * Creates single-worker background executors and Handlers bound to the main looper.
 */
package app.glass;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadUtil {
    public static ThreadPoolExecutor newNamedThreadPool(String str) {
        ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(runnable, str);
            // Every thread gets the same name and priority 10, the highest Java thread priority.
            thread.setPriority(10);
            return thread;
        };
        // With a core size of 0, a maximum of 1 and an unbounded queue, one worker at most runs
        // tasks one at a time in submission order, and it exits after 15 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    public static Handler mainHandler() {
        // On API 28 and later the Handler is asynchronous, so synchronization barriers in the main
        // queue do not hold back its messages.
        if (Build.VERSION.SDK_INT >= 28) {
            return AsyncHandler.createAsync(Looper.getMainLooper());
        }
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Holds the API 28 call so that it is reached only behind the version check in mainHandler.
     */
    public abstract static class AsyncHandler {
        public static Handler createAsync(Looper main) {
            return Handler.createAsync(main);
        }
    }
}
