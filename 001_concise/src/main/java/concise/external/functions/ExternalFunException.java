/*
 * Checked exception that carries only a message string and adds no fields.
 */
package concise.external.functions;

public class ExternalFunException extends Exception {

    public ExternalFunException(String message) {
        super(message);
    }
}
