// Stand-in for the support library's work tracker (not served here): the ids still pending and the owner's handler.
package app.work;

import java.util.HashSet;
import java.util.Set;

public class TaskTracker {
    public final Owner owner;
    public final Set<Integer> pendingIds = new HashSet<>();

    public TaskTracker(TaskHandler handler) {
        owner = new Owner(handler);
    }

    public static final class Owner {
        public final TaskHandler handler;

        Owner(TaskHandler handler) {
            this.handler = handler;
        }
    }
}
