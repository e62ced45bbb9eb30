/*
 * Callback that receives an ExternalObjectEvent when an external value changes.
 */
package concise.external;

public interface ExternalObjectListener {

    public void valueChanged(ExternalObjectEvent ev);

}
