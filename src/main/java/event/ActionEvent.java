package event;

/** An event posted on the EventBus. */
public final class ActionEvent {
    public final int action;

    public ActionEvent(int action) {
        this.action = action;
    }
}
