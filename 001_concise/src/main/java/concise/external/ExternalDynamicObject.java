/*
 * Contract for external values that run on their own: start, stop and a running flag, plus
 * listeners for value changes.
 */
package concise.external;

public interface ExternalDynamicObject {

    public void start();

    public boolean isRunning();
    
    public void stop();

    public void addExternalObjectListener(ExternalObjectListener l);
    public void removeExternalObjectListener(ExternalObjectListener l);

    public void finalize() throws Throwable;
}
