/*
 * Polls a list of expected files on a Waiter thread every 10 ms and advances a Swing progress bar
 * as each file appears with a modification time at or after a reference time. start fixes that
 * reference and begins polling. Each poll removes ready files, adds an equal share of the progress
 * interval per file, and ends the waiting once the list is empty.
 */
package tools.taskprocessor;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JProgressBar;

import tools.MyUtils;
import tools.math.interval.DoubleInterval;

public class FileProgresser extends Waiter {
    
    private static final String TESTFILE = "001test.tes";
    
    /**
     * The list passed to the ArrayList constructor is used directly and shrinks as files appear;
     * the array constructor builds a fresh list.
     */
    private ArrayList<File> probs;
    
    private String cprob;
    private JProgressBar pb;
    private DoubleInterval pin;
    private long starttim;
    
    private double add = 0, count = 0, perc = 0;
    
    public FileProgresser(File[] probs, JProgressBar pb, DoubleInterval pin) {
        this(new ArrayList<File>(Arrays.asList(probs)),pb,pin);
    }
    
    public FileProgresser(ArrayList<File> probs, JProgressBar pb, DoubleInterval pin) {
        this.probs = probs;
        this.pb = pb;
        this.pin = pin;
        
        // Progress setup is skipped without a bar or interval. For an interval [20,40] with 4
        // files, add is 5, so the bar moves 20, 25, 30, 35, 40.
        remove:
        {
            if (pb == null || pin == null) break remove;
            
            count = 0;
            perc = pin.getLower();
            add = pin.width()/probs.size();
        }
        
        super.setDelay(10);
    }
    
    public synchronized void start() {
        
        if (probs.size()>0) {
            // file system timestamp of a fresh file serves as reference time
            File f = new File(MyUtils.getPath(probs.get(0))+MyUtils.getFileSep()+TESTFILE);

            try {
                // A freshly created file in the first file's directory takes its timestamp from
                // the same clock as the watched files. If the file already exists or creation
                // fails, system time is used instead. With an empty list, starttim stays 0.
                if (f.createNewFile()) {
                    starttim = f.lastModified();
                    f.delete();
                } else {
                    starttim = System.currentTimeMillis();
                }
            } catch (IOException ex) {
                starttim = System.currentTimeMillis();
            }
        }

        // Files stamped up to 50 ms before the reference still count as new.
        starttim-=50;

        super.waitForCondition();
        
    }
    
    public synchronized void stop() {
        super.stopWaiting();
    }
    
    public boolean isFinished() {
        return probs.isEmpty();
    }
    
    @Override
    protected synchronized boolean breakConditionMet() {

        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss:SS");
                
        for (int i=0;i<probs.size();i++) {
                        
            File pf = probs.get(i);
            
            // Decrementing i after removal re-examines the element shifted into the freed slot.
            if (pf.exists() && pf.lastModified() >= starttim) {
                count++;
                perc+=add;
                probs.remove(i);
                i--;
            }
        }
        
        // The bar is updated on the event dispatch thread because this runs on the polling thread.
        // Its label shows the first still-missing file, and the value is capped at 100.
        if (probs.size()>0) {
            if (pb!=null) {
                cprob = probs.get(0).getName();
                EventQueue.invokeLater(new Runnable() { public void run() {
                    pb.setValue(Math.min((int) Math.ceil(perc),100));
                    pb.setString(cprob);
                }});
            }
        }
                
        // Returning true ends the Waiter loop.
        return isFinished();
    }
}
