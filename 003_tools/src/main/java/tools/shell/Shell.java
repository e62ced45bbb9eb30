/*
 * Runs queued external commands on its own worker thread and reports each result to a single
 * listener. exec adds to a locked queue, start launches the thread and an optional timeout timer,
 * and run takes one command at a time, reads its output and fires events. stop ends the loop by
 * clearing myThread, destroys the current process and notifies the listener.
 */
package tools.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Virtual shell class, using ShellCommand objects for running external programs
 *
 */
public class Shell implements Runnable {

    /**
     * The worker keeps running only while this field still holds its own thread; it is volatile so
     * that a clear from stop is seen by the loop.
     */
    private volatile Thread myThread = null;
    private long delay = 50;
    /**
     * Given in seconds; a negative value keeps the worker polling the queue every delay
     * milliseconds.
     */
    private long timeout = -1;
    private ArrayList<ShellCommand> commands = new ArrayList<ShellCommand>();
    private ShellListener sl;
    private ShellCommand comm;
    private Timer t;
    private Process proc;

    /**
     * Add a ShellCommand for execution
     *
     * @param comm the Command for the ShellCommand
     */
    public void exec(ShellCommand comm) {
        synchronized (commands) {
            commands.add(comm);
        }
    }

    /**
     * add a ShellListner for the Shell (OBSERVER)
     *
     * @param sl the new ShellListner
     */
    public void addShellListener(ShellListener sl) {
        this.sl = sl;
    }

    /**
     * Set the Shell timeout
     *
     * @param timeout the new timeout
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Starts the Shell executing internal ShellCommand array
     *
     */
    public synchronized void start() {
        // A second start while the worker is alive does nothing.
        if (myThread == null) {
            myThread = new Thread(this);
            myThread.start();
            if (timeout > 0) {
                TimerTask tt = new TimerTask() {

                    @Override
                    public void run() {
                        Shell.this.timeout();
                    }
                };
                t = new Timer();
                t.schedule(tt, timeout * 1000);
            }
        }
    }

    private synchronized void timeout() {
        // The timeout event fires only if the shell has not already stopped; shellClosed follows
        // from stop either way.
        if ((myThread != null) && (sl != null)) {
            sl.shellTimeout(new ShellEvent(this, null, "Timeout reached!"));
        }
        stop();
    }

    /**
     * Stop the Shell from execution
     *
     */
    public synchronized void stop() {
        if (t != null) {
            t.cancel();
            t = null;
        }
        myThread = null;
        if (proc != null) {
            proc.destroy();
        }
        if (sl != null) {
            sl.shellClosed(new ShellEvent(this, comm, "Shell closed."));
        }
    }

    @Override
    public void run() {
        Thread cThread = Thread.currentThread();
        while (cThread == myThread) {
            try {
                ShellCommand next = null;
                synchronized (commands) {
                    if (commands.size() > 0) {
                        next = commands.remove(0);
                    }
                }
                if (next != null) {
                    StringBuilder output = new StringBuilder();
                    String error;
                    comm = next;
                    proc = comm.startProcess();
                    try {
                        // Stderr is drained on its own thread while stdout is read here, so a full
                        // pipe on either side cannot block the child process.
                        ShellCommand.StreamGobbler errReader = new ShellCommand.StreamGobbler(proc.getErrorStream());
                        errReader.start();
                        BufferedReader buf = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                        String out;
                        while ((out = buf.readLine()) != null) {
                            output.append(out).append("\n");
                        }
                        error = errReader.getOutput();
                        // After stop the process has been destroyed, so waiting for it is skipped.
                        if (myThread != null) {
                            proc.waitFor();
                        }
                    } finally {
                        closeStreams(proc);
                    }
                    if ((myThread != null) && (sl != null)) {
                        // Any stderr text marks the command as failed even when stdout was read;
                        // the exit code is not checked.
                        if (error.length() > 0) {
                            sl.commandExceutionFailed(new ShellEvent(this, comm, error));
                        } else {
                            sl.commandExecuted(new ShellEvent(this, comm, output.toString()));
                        }
                    }
                }
                // Any non-negative timeout, zero included, stops after this first pass; if the
                // queue was empty then, no command runs, so exec must come before start.
                if (timeout >= 0) { //1 shot mode
                    stop();
                }
                if (myThread != null) {
                    Thread.sleep(delay);
                }
            } catch (InterruptedException e) {
                if (sl != null) {
                    sl.shellInterrupted(new ShellEvent(this, comm, e.getMessage()));
                }
            } catch (Exception e) {
                // Errors are reported only while running, so failures caused by stop destroying
                // the process stay silent.
                if ((sl != null) && (myThread != null)) {
                    sl.commandExceutionFailed(new ShellEvent(this, comm, e.getMessage()));
                }
            }
        }
    }

    private static void closeStreams(Process p) {
        try {
            // Each pipe is closed in its own try, so a failure on one does not leave the other two
            // open.
            p.getOutputStream().close();
        } catch (IOException e) {
            // already closed
        }
        try {
            p.getInputStream().close();
        } catch (IOException e) {
            // already closed
        }
        try {
            p.getErrorStream().close();
        } catch (IOException e) {
            // already closed
        }
    }
}
