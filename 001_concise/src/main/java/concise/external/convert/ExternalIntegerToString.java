/*
 * Turns an ExternalInteger into an ExternalString holding its number as text. Initializing the
 * class calls ExternalConverters.register with a new instance and stores the returned boolean in
 * ISREGISTERED.
 */
package concise.external.convert;

import concise.external.External;
import concise.external.ExternalConverter;
import concise.external.ExternalConverters;
import concise.external.values.ExternalInteger;
import concise.external.values.ExternalString;

/**
 * Simple converter that never throws an exception.
 */
public class ExternalIntegerToString extends ExternalConverter {

    public static final boolean ISREGISTERED = ExternalConverters.register(new ExternalIntegerToString());

    @Override
    public Class getFromClass() {
        return ExternalInteger.class;
    }

    @Override
    public Class getToClass() {
        return ExternalString.class;
    }

    @Override
    protected External internalConvert(External obj) {
        // The string concatenation yields the value's text, e.g. 42 becomes "42" and -7 becomes
        // "-7".
        return new ExternalString("" + ((ExternalInteger) obj).get());
    }

}
