/*
 * Checked exception raised when an external value cannot be converted to another external type.
 */
package concise.external;

public class ExternalConversionException extends Exception {

    public ExternalConversionException(String message) {
        super(message);
    }

}
