/*
 * Four callbacks a TaskListener supplies, for a task completed, partly skipped, interrupted or
 * failed.
 */
package tools.taskprocessor;

import java.util.EventListener;

/**
 * Observer of a Task
 */
public interface TaskListener extends EventListener {

    void taskCompleted(TaskEvent te);

    void taskPartSkipped(TaskEvent te);

    void taskInterrupt(TaskEvent te);

    void taskFailed(TaskEvent te);
}
