/*
 * Five callbacks a TaskProcessorListener supplies: a task timed out, completed or failed, and the
 * processor interrupted or finished.
 */
package tools.taskprocessor;

import java.util.EventListener;

/**
 * Observer of a TaskProcessor
 */
public interface TaskProcessorListener extends EventListener {

    void taskTimeout(TaskProcessorEvent tpe);

    void interrupted(TaskProcessorEvent tpe);

    void finished(TaskProcessorEvent tpe);

    void taskCompleted(TaskProcessorEvent tpe);

    void taskFailed(TaskProcessorEvent tpe);
}
