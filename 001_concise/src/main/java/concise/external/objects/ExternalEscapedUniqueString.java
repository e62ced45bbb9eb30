package concise.external.objects;

import concise.external.ExternalRegistry;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * UniqueString with support for escaped strings.
 * For non ase escaped string see {@link ExternalUniqueString}.
 */
public class ExternalEscapedUniqueString extends ExternalUniqueString{
    /**
     * Registering under the code "eus" happens when the class is initialized, because this field
     * must be assigned.
     */
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalEscapedUniqueString.class, "eus");

    /**
     * Creates an empty instance. This shall be only used by the registry.
     */
    public ExternalEscapedUniqueString(){
        super();
    }

    /**
     * Creates an instance.
     * @param s
     */
    public ExternalEscapedUniqueString(String s){
        super(s);
    }

    //SERIALIZATION:

    /** {@inheritDoc} */
    public String serialize(){
        // The parent's text is escaped so that quotes and control characters survive, e.g. a
        // double quote becomes \".
        return StringEscapeUtils.escapeJava(super.serialize());
    }

    /** {@inheritDoc} */
    public void deserialize(String s){
        // This reverses serialize: the text is unescaped before the parent parses it.
        super.deserialize(StringEscapeUtils.unescapeJava(s));
    }

    @Override
    public String getValueFormat() {
        return "escapedUniqueString(java escaped string)";
    }
}
