/*
 * Runs a queue of Task objects one at a time on its own thread. Each task is started, and the
 * worker sleeps in delay-sized steps until the task reports back through the TaskListener
 * callbacks, which clear the volatile wait flag; then the next task follows. The progress bar is
 * split into equal slices, and each task receives its slice as an interval. An optional Timer
 * interrupts whichever task is running when the timeout expires. Listeners get per-task events and
 * one final finished or interrupted event.
 */
package tools.taskprocessor;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JProgressBar;

import tools.console.Console;
import tools.math.interval.DoubleInterval;

public class TaskProcessor implements Runnable, TaskListener {
    
    /**
     * run continues only while this field equals its own thread, so setting it to null ends
     * processing at the next check.
     */
    private volatile Thread  myThread = null;
    /**
     * Set by the worker and cleared by task callbacks on any thread; volatile so the sleeping loop
     * sees the change.
     */
    private volatile boolean wait;
    
    private long     delay    =   50;
    private long     timeout  =   -1;
    
    private Task task;
    
    private Timer     t;
    private TimerTask tt;
    
    private TaskProcessorListener tpl;
    private Console out;
    private JProgressBar pb;
    
    private Vector tasks = new Vector<>();
    
    private double add = 0, count = 0, perc = 0;
    
    public TaskProcessor(Console out, JProgressBar pb, Task t) {
        this(out,pb);
        addTask(t);
    }
    
    /**
     * Every element is cast to Task, so any other type throws ClassCastException.
     */
    public TaskProcessor(Console out, JProgressBar pb, Collection c) {
        this(out,pb);
                
        Iterator it = c.iterator();
        
        while (it.hasNext()) {
            addTask((Task)it.next());
        }
    }
    
    
    private TaskProcessor(Console out, JProgressBar pb) {
        this.out = out;
        this.pb = pb;
    }
    
    /**
     * Each task gets the shared console and reports back to this processor.
     */
    private synchronized void addTask(Task t) {
        t.setConsole(out);
        t.setTaskListener(this);
        tasks.add(t);    
    }
    
    /**
     * sets the time after start at which the currently running task gets interrupted.
     * @param timeout time in seconds. if -1 given, no timeout is active.
     */
    public synchronized void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    
    /**
     * sets the delay between each wake-up call.
     * @param delay delay between each wakeup call in milliseconds.
     */
    public synchronized void setDelay(long delay) {
        this.delay   = delay;
    }
    
    public synchronized void setTaskProcessorListener(TaskProcessorListener tpl) {
        this.tpl = tpl;
    }
        
    /**
     * spawns the thread which processes the tasks.
     */
    public synchronized void start() {
        if (myThread==null) {
            myThread = new Thread(this);
            myThread.start();
            
            // The timer is scheduled once, measured from start and not per task. With a timeout of
            // 30, a single interrupt hits whatever task is running at 30000 ms.
            if (timeout>0) {
                tt = new TimerTask() {
                    public void run() {
                        timeout();
                    }};
                    t = new Timer();
                    t.schedule(tt,timeout*1000);
            }
        }
    }
    
    private synchronized void timeout() {
        // When no task is running, the timeout has no effect.
        if (task!=null) {
            outerr(task.getTaskName()+" timeout reached!");
            if (tpl!=null) tpl.taskTimeout(new TaskProcessorEvent(this,task,"Timeout reached!"));  
            
            task.interrupt();
        }
    }
    
    /**
     * stops thread completely, it's not possible to continue after that.
     */
    public synchronized void stop() {
        // Nulling the thread ends the run loop. Interrupting the task lets its callback release
        // the wait.
        myThread = null;
        if (tt!=null) { tt.cancel(); t.cancel(); }
        
        if (task!=null) task.interrupt();
    }
    
    /**
     * skips the current task if one exist.
     * if the currently skipped task is the last one, all work is finished.
     */
    public synchronized void skip() {
        // Moving on relies on the task calling taskInterrupt, which clears wait.
        if (task!=null) task.interrupt();
    }
    
    public synchronized void skipTaskPart() {
        if (task!=null) task.skipPart();
    }
    
    public void run() {
        Thread cThread = Thread.currentThread();
                
        if (pb!=null && tasks.size()>0) {
            // With 4 tasks, add is 25, so the slices are [0,25], [25,50], and so on.
            add = 100.0/tasks.size();
            
            EventQueue.invokeLater(new Runnable() { public void run() {
                pb.setStringPainted(true);
                pb.setIndeterminate(true);
                pb.setMinimum(0);
                pb.setMaximum(100);

                pb.setValue(Math.min((int) Math.ceil(perc),100)); pb.setString(pb.getValue()+" %");
                pb.setIndeterminate(false);
            }});
        }
                
        while (cThread == myThread && tasks.size() > 0) {
            
            task = (Task) tasks.remove(0);
            if (pb!=null) task.setProgressBar(pb,new DoubleInterval(perc,perc+add));
            
            // The flag is set before start because a task may report completion synchronously
            // inside start, as TestTask does. Setting it afterwards would overwrite the cleared
            // flag and never end the wait.
            wait = true;
            
            task.start();
            
            try {
                while (cThread == myThread && wait) {
                    Thread.sleep(delay);
                }
            } catch (InterruptedException ex) { myThread=null; }
            
            wait = false;
            
            // Progress advances only when processing was not stopped.
            if (cThread == myThread && pb!=null) {
                count++;
                perc+=add;
                
                EventQueue.invokeLater(new Runnable() { public void run() {
                    pb.setValue(Math.min((int) Math.ceil(perc),100)); pb.setString(pb.getValue()+" %");
                }});
            }
        }
        
        if (tpl!=null) {
            // Reports the last task run, which is null if the queue was empty.
            if (myThread==null) tpl.interrupted(new TaskProcessorEvent(this,task,"User interrupted.")); 
            else tpl.finished(new TaskProcessorEvent(this,task,"Finished processing all tasks."));
        }
        
        // Cancelled under the lock because stop may cancel the same timer concurrently.
        synchronized (this) { if (tt!=null) { tt.cancel(); t.cancel(); } }
        // Clearing the task makes later skip, stop and timeout calls do nothing.
        task = null;
    }
    
    private void outerr(String s) {
        if (out!=null) out.printerr(s);
    }
    
    public void taskCompleted(TaskEvent te) {
        Task tsk = (Task) te.getSource();
            
        if (tpl!=null) {
            tpl.taskCompleted(new TaskProcessorEvent(this,tsk,te.getMessage()));
        }
        
        wait = false;
        
    }
    
    public void taskPartSkipped(TaskEvent te) {
        
    }
    
    /**
     * Only releases the wait; no listener event is sent for an interruption.
     */
    public void taskInterrupt(TaskEvent te) {
        wait = false;
    }
    
    public void taskFailed(TaskEvent te) {
        Task tsk = (Task) te.getSource();
        
        if (tpl!=null) {
            tpl.taskFailed(new TaskProcessorEvent(this,tsk,te.getMessage()));
        }
        
        wait = false;
    }
}
