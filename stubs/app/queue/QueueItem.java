// Stand-in for the support library's queued work item (not served here).
package app.queue;

public class QueueItem {
}
