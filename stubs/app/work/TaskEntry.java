// Stand-in for the support library's tracked work entry (not served here).
package app.work;

public class TaskEntry {
    public final int id;

    public TaskEntry(int id) {
        this.id = id;
    }
}
