package tools.taskprocessor;

import java.util.EventObject;

/**
 * Event sent by a Task to its TaskListener
 */
public class TaskEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String message;

    public TaskEvent(Task source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
