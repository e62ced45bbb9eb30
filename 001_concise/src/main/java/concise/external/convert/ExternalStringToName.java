package concise.external.convert;

import concise.external.External;
import concise.external.ExternalConverter;
import concise.external.ExternalConverters;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalString;

/**
 * Simple converter that never throws an exception.
 */
public class ExternalStringToName extends ExternalConverter {

    /**
     * Initializing this class registers one instance with ExternalConverters; the field only holds
     * what register returned.
     */
    public static final boolean ISREGISTERED = ExternalConverters.register(new ExternalStringToName());

    public Class getFromClass() {
        return ExternalString.class;
    }

    public Class getToClass() {
        return ExternalName.class;
    }

    protected External internalConvert(External obj) {
        // String concatenation turns any value into text, so a null reference becomes "null"
        // rather than throwing.
        return new ExternalName( "" + ((ExternalString) obj).get());
    }
}
