// Stand-in for the support library's consumer of queued items (not served here).
package app.queue;

public interface ItemConsumer {
    void accept(QueueItem item);
}
