// Stand-in for the support library's keyed store and work queue (not served here).
package app.store;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import androidx.fragment.app.ResultListener;
import app.queue.QueueItem;

public class SharedStore {
    public final Map<String, LinkedList<Object>> entries = new HashMap<>();
    public final ArrayDeque<QueueItem> queue;

    public SharedStore(int capacity) {
        queue = new ArrayDeque<>(capacity);
    }

    public static void deliver(LinkedList<?> list, ResultListener listener) {
        for (Object entry : list) {
            listener.onResult(entry);
        }
    }

    public QueueItem poll() {
        return queue.poll();
    }
}
