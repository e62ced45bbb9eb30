/*
 * Fires a change event to registered listeners at a fixed interval in milliseconds, using a daemon
 * java.util.Timer that each instance creates for itself. The interval and a running flag are the
 * persisted state, written by writeExternal and serialize and restored by readExternal and
 * deserialize. Restoring goes through setRunning, so a restored running flag actually schedules or
 * cancels the task. start builds a TimerTask that notifies each listener on the timer's background
 * thread, and stop cancels it. The editor changes only the interval.
 */
package concise.external.objects;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalDynamicObject;
import concise.external.ExternalObjectEvent;
import concise.external.ExternalObjectListener;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JTextField;

import tools.MyUtils;

public class ExternalTimer extends UniqueExternal implements ExternalDynamicObject {
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalTimer.class, "tim");
    
    /**
     * Period in milliseconds, used both as the first delay and as the repeat interval;
     * Timer.schedule rejects a value of zero or less.
     */
    private long notificationIntervalls;
    private boolean running;
    
    private ArrayList<ExternalObjectListener> evls = new ArrayList<ExternalObjectListener>();
    private TimerTask messageTT;
    private Timer timer;
    
    public ExternalTimer() {
        this(1000,false);
    }

    public ExternalTimer(long notificationIntervalls) {
        this(notificationIntervalls,false);
    }
    
    private ExternalTimer(long notificationIntervalls,boolean start) {
        this.notificationIntervalls = notificationIntervalls;
        // A daemon timer thread does not keep the JVM alive once the other threads end.
        timer = new Timer(true);
        // running is still false here, so passing true goes through start and passing false does
        // nothing.
        setRunning(start);
    }
    
    public External clone() {
        // The copy gets its own Timer and, if this one is running, its own task; listeners are not
        // copied.
        return new ExternalTimer(notificationIntervalls,running);
    }

    public void finalize() throws Throwable {
        stop();
        super.finalize();
    }
    
    public Timer get(){
        return timer;
    }

    public Object getObject() {
        return get();
    }
   
    @Override
    public boolean equals(Object o){
        // Compares only the interval, so a running timer and a stopped timer with equal periods
        // are equal.
        if(o instanceof ExternalTimer)
            return ((ExternalTimer) o).notificationIntervalls == notificationIntervalls;
        return false;
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the long into an int the way Long.hashCode does; an interval of 1000 gives 61 * 7
        // + 1000 = 1427.
        hash = 61 * hash + (int) (this.notificationIntervalls ^ (this.notificationIntervalls >>> 32));
        return hash;
    }

    public String toString() {
        if(running)
            return ""+MyUtils.now();
        return "--:--:--";
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal must read the long before the boolean, matching the order written here.
        out.writeLong(notificationIntervalls);
        out.writeBoolean(running);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        notificationIntervalls = in.readLong();
        setRunning(in.readBoolean());
    }
    
    public void addExternalObjectListener(ExternalObjectListener evl) {
        evls.add(evl);
    }

    public void removeExternalObjectListener(ExternalObjectListener evl) {
        evls.remove(evl);
    }

    public void start() {
        running = true;
        final ExternalTimer thisObj = this;
        messageTT = new TimerTask() {
            @Override
            public void run() {
                ExternalObjectEvent ev = new ExternalObjectEvent(thisObj);
                for(ExternalObjectListener evl : evls)
                    evl.valueChanged(ev);
            }
        };
        // schedule with a start Date runs the task first one interval from now, then repeats with
        // fixed delay; with 1000 ms and the current time t, the first event comes at t + 1000.
        timer.schedule(messageTT,new Date(MyUtils.nowMilis()+notificationIntervalls),notificationIntervalls);
    }
    
    public boolean isRunning(){
        return running;
    }
    
    /**
     * Only a change of state starts or stops the timer, so repeated calls with the same value do
     * not schedule a second task.
     */
    private void setRunning(boolean running){
        if(running && !this.running)
            start();
        if(!running && this.running)
            stop();
        this.running = running;
    }

    public void stop() {
        // The Timer itself stays alive so that start can schedule again later; a cancelled
        // TimerTask cannot be rescheduled, which is why start builds a new one each time.
        if(messageTT != null)
            messageTT.cancel();
        running = false;
    }

    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
            private JTextField tf;
            
            protected JComponent[] init() {
                tf = new JTextField(""+((ExternalTimer)choice).notificationIntervalls); 
                    Font f = tf.getFont();
                    tf.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
                tf.addKeyListener(new KeyAdapter() {
                    public void keyTyped(KeyEvent e) {
                        // only digits are typed in; editing keys act on key press and pass
                        if (!Character.isDigit(e.getKeyChar()))
                            e.consume();
                    }
                    // Empty text, zero and digit strings above Integer.MAX_VALUE keep the
                    // previous interval, since a timer needs a positive period. A scheduled task
                    // keeps its old period until the next stop and start.
                    public void keyReleased(KeyEvent e) {
                        int i = MyUtils.parseInt(tf.getText(), 0);
                        if (i > 0)
                            ((ExternalTimer)choice).notificationIntervalls = i;
                    }
                });
                return new JComponent[]{tf};
            }
            
            protected void setChoiceInternal(External choice) {
                tf.setText(""+((ExternalTimer)choice).notificationIntervalls);
            }
            
            public boolean hasChanged() {
                // Compares the edited object's interval with the interval of the timer that built
                // this editor.
                return ((ExternalTimer)choice).notificationIntervalls != notificationIntervalls;
            }
            
            public void setEnabled(boolean enabled) {
                tf.setEnabled(enabled);
            }
            
            public void addMouseListener(MouseListener l) {
                tf.addMouseListener(l);
            }
            
            public void removeMouseListener(MouseListener l) {
                tf.removeMouseListener(l);
            }            
        };
    }
    
    public String serialize() {
        // Produces text such as "1000,true", the form that deserialize reads back.
        return ""+notificationIntervalls+","+running;
    }

    public void deserialize(String s) throws DeserializationException {
        try {
            StringTokenizer tok = new StringTokenizer(s, ",");
            // Integer.parseInt limits the interval to int range. A missing token, a number out of
            // range or other text is rethrown as DeserializationException. With "500,true", a
            // stopped timer starts with a 500 ms period.
            notificationIntervalls =  Integer.parseInt(tok.nextToken());
            setRunning((Boolean.parseBoolean(tok.nextToken())));
        } catch (Exception e) {
            throw new DeserializationException(this, s);
        }
    }
    
    public String getValueFormat() {
        return "notificationIntervalls(integer),running(boolean)";
    }

}
