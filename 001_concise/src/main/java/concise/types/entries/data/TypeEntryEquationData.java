package concise.types.entries.data;

/** container class for equation typedata */
public class TypeEntryEquationData extends TypeEntryData implements Comparable<TypeEntryEquationData> {
    /** the value of the equation */
    private String value;

    /** constructor initializes name and value */
    public TypeEntryEquationData(String name, String value) {
        // Label and comment stay null.
        this(name, value, null, null);
    }

    /** constructor initializes name, value and label */
    public TypeEntryEquationData(String name, String value, String label) {
        this(name, value, label, null);
    }

    /** constructor initializes name, value, label and comment */
    public TypeEntryEquationData(String name, String value, String label, String comment) {
        super(name, label, comment);

        this.value = value;
    }

    /** creates new TypeEntryEquationData from a TypeEntryData object */
    public TypeEntryEquationData(TypeEntryData data) {
        super(data.getName(), data.getLabel(), data.getComment());

        // Only an equation source carries a value. For any other TypeEntryData the value is
        // empty.
        if (data instanceof TypeEntryEquationData) {
            value = ((TypeEntryEquationData) data).getValue();
        } else {
            value = "";
        }
    }

    // Accessors

    /** returns the value*/
    public String getValue() {
        return value;
    }

    /** returns true if the typedata is empty */
    @Override
    public boolean isEmpty() {
        // Needs a non-null value, because value is dereferenced directly.
        return super.isEmpty() || value.isEmpty();
    }

    /** returns the data as xxx=yyy string */
    @Override
    protected String getDataString() {
        // Appends "=" and the value to the base string. For example, base "x" with value "y" gives
        // "x=y".
        return super.getDataString() + "=" + value.toString();
    }

    // Comparable

    /** compares the base data first, then the value */
    public int compareTo(TypeEntryEquationData o) {
        // Entries with equal base data are ordered by value, so two entries compare equal only
        // when both parts match.
        int res = super.compareTo(o);

        if (res == 0) {
            return getValue().compareTo(o.getValue());
        } else {
            return res;
        }
    }
}
