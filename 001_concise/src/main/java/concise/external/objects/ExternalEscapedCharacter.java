package concise.external.objects;

import concise.external.ExternalRegistry;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * ExternalCharacter with support for escaped strings.
 * For non ase escaped string see {@link ExternalCharacter}.
 */
public class ExternalEscapedCharacter extends ExternalCharacter{
    /**
     * Registering under the code "ech" happens when the class is initialized, because this field
     * must be assigned.
     */
    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalEscapedCharacter.class, "ech");

    /**
     * Creates an empty instance. This shall be only used by the registry.
     */
    public ExternalEscapedCharacter(){
        super();
    }

    /**
     * Creates an instance.
     * @param s
     */
    public ExternalEscapedCharacter(char s){
        super(s);
    }

    //SERIALIZATION:

    /** {@inheritDoc} */
    public String serialize(){
        // Control characters become escape sequences. For example, a tab is written as
        // backslash-t.
        return StringEscapeUtils.escapeJava(""+get());
    }

    /** {@inheritDoc} */
    public void deserialize(String s){
        // The text is unescaped first, then the parent keeps its first character.
        super.deserialize(StringEscapeUtils.unescapeJava(s));
    }

    @Override
    public String getValueFormat() {
        return "escapedChar(java escaped character)";
    }
}
