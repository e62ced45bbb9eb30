/*
 * Completion and interruption are reported through the listener on the caller's thread, before
 * start or interrupt returns. The progress bar, interval and debug flag are only stored. Output
 * helpers write to the console unless silent is set or no console has been given.
 */
package tools.taskprocessor;

import javax.swing.JProgressBar;

import tools.console.Console;
import tools.math.interval.DoubleInterval;

/**
 * test task, just prints name and quits immediately
 */
public class TestTask implements Task {
    private String name;
    private Console con;
    private TaskListener tl;
    private boolean silent, debug;
    
    private JProgressBar pb;
    private DoubleInterval pin;
    
    public TestTask(String name) {
        this.name = name;
        this.silent = false;
        this.debug = false;
    }
    
    /**
     * Since taskCompleted fires before start returns, a caller must prepare for completion before
     * invoking start.
     */
    @Override public synchronized void start() {
        System.out.println(name+"...");
        
        if (tl!=null) tl.taskCompleted(new TaskEvent(this,"TestTask completed."));
    }
        
    /**
     * There is nothing to stop, because start has already returned by the time interrupt can be
     * called.
     */
    @Override public synchronized void interrupt() {
        if (tl!=null) tl.taskInterrupt(new TaskEvent(this,"TestTask interrupted."));
    }
    
    @Override public void setTaskListener(TaskListener tl) { this.tl = tl; }
    
    @Override public void setProgressBar(JProgressBar pb, DoubleInterval pin) { this.pb = pb; this.pin = pin; }
    
    @Override public void setConsole(Console con) {
        this.con = con;
    }
    
    @Override public String getArguments() {
        return "";
    }
    @Override public String getTaskName() {
        return name;
    }
    @Override
    public void setSilent(boolean enabled) {
        this.silent = enabled;
    }
    @Override
    public void setDebug(boolean enabled) {
        this.debug = enabled;
    }
    
    /**
     * Suppressed when silent is enabled or no console is set; the same holds for the three helpers
     * below.
     */
    public void out(String s) {
        if (con!=null && !silent) con.println(s);
    }
    
    public void append(String s) {
        if (con!=null && !silent) con.append(s);
    } 
    
    public void outerr(String s) {
        if (con!=null && !silent) con.printerr(s);
    }
    
    public void appenderr(String s) {
        if (con!=null && !silent) con.appenderr(s);
    }
    
    @Override public void skipPart() {}
    
}
