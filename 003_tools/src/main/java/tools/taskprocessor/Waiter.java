package tools.taskprocessor;

/**
 * abstract class for periodically polling some condition within a thread.
 */
public abstract class Waiter implements Runnable {
    
    private volatile Thread  myThread = null;
    
    private long     delay    =   50;
    
    
    /**
     * condition which needs to be fulfilled to stop the waiting procedure.
     * @return true if condition is met, false otherwise.
     */
    abstract protected boolean breakConditionMet();
    
    /**
     * sets the delay between each wake-up call.
     * @param delay delay between each wakeup call in milliseconds.
     */
    public void setDelay(long delay) {
        this.delay   = delay;
    }
    
    /**
     * starts the polling thread at most once; further calls while it is set do nothing.
     */
    public synchronized void waitForCondition() {
        if (myThread==null) {
            myThread = new Thread(this);
            myThread.start();
        }
    }
    
    /**
     * the loop ends after its current sleep; breakConditionMet is not evaluated again, because the
     * thread check short-circuits.
     */
    public synchronized void stopWaiting() {
        myThread = null;
    }
        
    
    public void run() {
        Thread cThread = Thread.currentThread();
                
        // sleeps before the first check, so the condition is first tested one delay after start.
        // An interrupt ends the loop.
        do {
            try { Thread.sleep(delay); } catch (InterruptedException ex) { myThread=null; }
        } while (cThread == myThread && !breakConditionMet());
    }
    
}
