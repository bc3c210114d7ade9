/*
 * One shared single-thread executor, so the tasks given to it run one at a time, in the order
 * submitted, on a background thread.
 */
package app.webview2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background executor. */
public final class TaskExecutor {
    private static final ExecutorService INSTANCE = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
