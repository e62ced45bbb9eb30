package tools.taskprocessor;

import java.util.EventObject;

/**
 * Event sent by a TaskProcessor; task and message are not kept, as no listener reads them
 */
public class TaskProcessorEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public TaskProcessorEvent(Object source, Task task, String message) {
        super(source);
    }
}
