// Stand-in for the support library's work handler (not served here): records the entries it finished.
package app.work;

import java.util.ArrayList;
import java.util.List;

public class TaskHandler {
    public final List<TaskEntry> finished = new ArrayList<>();

    public void finish(TaskEntry entry) {
        finished.add(entry);
    }
}
