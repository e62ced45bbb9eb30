package concise.types.entries.data;

/**
 * base class of the data of a type entry: a name with an optional label and comment.
 * Subclasses order themselves with compareTo (by name here) but implement Comparable on their own
 * class.
 */
public abstract class TypeEntryData {
    /** the name */
    private String name;
    /** the label, may be null */
    private String label;
    /** the comment, may be null */
    private String comment;

    /** only the name is set */
    public TypeEntryData(String name) {
        this(name, null, null);
    }

    /** constructor initializes name, label and comment */
    public TypeEntryData(String name, String label, String comment) {
        this.name = name;
        this.label = label;
        this.comment = comment;
    }

    /** copies name, label and comment of another TypeEntryData */
    public TypeEntryData(TypeEntryData ted) {
        this(ted.name, ted.label, ted.comment);
    }

    /** returns the name */
    public String getName() {
        return name;
    }

    /** returns the label, or null */
    public String getLabel() {
        return label;
    }

    /** returns the comment, or null */
    public String getComment() {
        return comment;
    }

    /** returns true if there is no name */
    public boolean isEmpty() {
        return name == null || name.isEmpty();
    }

    /** returns the data in the form the entry parsers read back: here the name */
    protected String getDataString() {
        return name;
    }

    /** compares by name, a null name first */
    public int compareTo(TypeEntryData o) {
        if (name == null || o.name == null) {
            return name == null ? (o.name == null ? 0 : -1) : 1;
        }
        return name.compareTo(o.name);
    }

    /** label and comment are left out, so the text can be parsed again */
    @Override
    public String toString() {
        return getDataString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && java.util.Objects.equals(getDataString(), ((TypeEntryData) o).getDataString());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(getDataString());
    }
}
