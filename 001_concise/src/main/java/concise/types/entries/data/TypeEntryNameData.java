package concise.types.entries.data;

/**
 * a class used for pure name data lists
 * @see concise.types.entries.TypeEntryNameList
 */
public class TypeEntryNameData extends TypeEntryData {
    // Constructor
    /** only the name is set */
    public TypeEntryNameData(String name) {
        // Only the name is passed on; label and comment are not given.
        super(name);
    }
    
    /** constructor initializes name, label and comment */
    public TypeEntryNameData(String name, String label, String comment) {
        super(name, label, comment);
    }

    /** creates new TypeEntryNameData from a TypeEntryData object */
    public TypeEntryNameData(TypeEntryData ted) {
        // Copies through the base class. This class adds no fields of its own.
        super(ted);
    }
}
