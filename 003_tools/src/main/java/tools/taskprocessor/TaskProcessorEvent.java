package tools.taskprocessor;

import java.util.EventObject;

/**
 * Event sent by a TaskProcessor: the task concerned (null when none) and a message
 */
public class TaskProcessorEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private Task task;
    private String message;

    public TaskProcessorEvent(Object source, Task task, String message) {
        super(source);
        this.task = task;
        this.message = message;
    }

    public Task getTask() {
        return task;
    }

    public String getMessage() {
        return message;
    }
}
