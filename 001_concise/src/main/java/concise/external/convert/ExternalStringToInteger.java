/*
 * Parses an ExternalString as a base-10 int and wraps it in an ExternalInteger. Unlike the other
 * string converters, this one can fail, and it reports failure as ExternalConversionException.
 * Initializing the class registers one instance.
 */
package concise.external.convert;

import concise.external.External;
import concise.external.ExternalConversionException;
import concise.external.ExternalConverter;
import concise.external.ExternalConverters;
import concise.external.values.ExternalInteger;
import concise.external.values.ExternalString;

public class ExternalStringToInteger extends ExternalConverter {

    public static final boolean ISREGISTERED = ExternalConverters.register(new ExternalStringToInteger());

    public Class getFromClass() {
        return ExternalString.class;
    }

    public Class getToClass() {
        return ExternalInteger.class;
    }

    protected External internalConvert(External obj) throws ExternalConversionException {
        try {
            // For example, "-15" gives -15, while "1.5" or "3000000000" (above int range) throw
            // NumberFormatException.
            return new ExternalInteger(Integer.parseInt( ((ExternalString) obj).get() ));
        } catch (NumberFormatException nfe) {
            throw new ExternalConversionException("Failed to convert " + (ExternalString) obj + " to " + getToClass().getSimpleName());
        }
    }
}
