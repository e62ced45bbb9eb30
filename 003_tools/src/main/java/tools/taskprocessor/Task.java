package tools.taskprocessor;

import javax.swing.JProgressBar;

import tools.console.Console;
import tools.math.interval.DoubleInterval;

/**
 * a unit of work run by TaskProcessor. After start, it must report taskCompleted, taskFailed or
 * taskInterrupt to its listener, or the processor keeps waiting until stopped.
 */
public interface Task {
    /**
     * sets the task listener for this task.
     * this is informed about succeeded or failed transformations.
     * @param tl the TaskListener that should get informed.
     */
    void setTaskListener(TaskListener tl);
    
    /**
     * pin is the part of the bar's range reserved for this task.
     */
    void setProgressBar(JProgressBar pb, DoubleInterval pin);
    
    void setConsole(Console con);
    
    void setSilent(boolean enabled);
    
    void setDebug(boolean enabled);
    
    /**
     * may report to the listener before returning.
     */
    void start();
    
    /**
     * stops the transformation (if possible).
     */
    void interrupt();
    
    /**
     * skips the current part (if exists).
     * only necessary if transformation contains parts.
     */
    void skipPart();
    
    /**
     * gives the name of this task.
     * @return String with taskname.
     */
    String getTaskName();
    
    /**
     * gives the arguments for this task.
     * e.g.: "arg1=val1","arg2=val2",...
     * @return String with the arguments.
     */
    String getArguments();
}
