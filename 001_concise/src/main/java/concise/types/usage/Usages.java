package concise.types.usage;

/**
 * This class represents a mapping between String values to UsageTokens.
 *
 */
public class Usages extends UsageTokenMap<Usage> {

    /**
     * If the class is registered.
     */
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(Usages.class, 54);

    /**
     * Constructor.
     */
    public Usages() {
        super();
    }

    /**
     * Adds an usage def the specified (by typedef's name) usage
     */
    public void addUsage(String typeDefName, String targetLabel, UsageToken data) {

        // The first def for a type name creates its Usage; later defs for that name go into the
        // same one.
        Usage u = get(typeDefName);

        if (u == null) {

            u = new Usage();
            super.put(typeDefName, u);

        }

        u.addDef(targetLabel, data);

    }

    /**
     * Unlike the parent's key:value lines, this prints only the usages, in type name order, with
     * no separator added.
     */
    public String toString() {

        StringBuilder sb = new StringBuilder();

        for (Usage u : values()) {
            sb.append(u.toString());
        }

        return sb.toString();
    }
}
