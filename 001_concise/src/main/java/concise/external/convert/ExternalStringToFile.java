/*
 * Builds an ExternalFile from the text of an ExternalString. Initializing the class calls
 * ExternalConverters.register with a new instance and keeps the boolean result in ISREGISTERED.
 */
package concise.external.convert;

import concise.external.External;
import concise.external.ExternalConverter;
import concise.external.ExternalConverters;
import concise.external.objects.ExternalFile;
import concise.external.values.ExternalString;

/**
 * Simple converter that never throws an exception.
 */
public class ExternalStringToFile extends ExternalConverter {

    public static final boolean ISREGISTERED = ExternalConverters.register(new ExternalStringToFile());

    public Class getFromClass() {
        return ExternalString.class;
    }

    public Class getToClass() {
        return ExternalFile.class;
    }

    protected External internalConvert(External obj) {
        // Because of the concatenation, a null string still yields a file built from the text
        // "null".
        return new ExternalFile("" + ((ExternalString) obj).get());
    }
}
