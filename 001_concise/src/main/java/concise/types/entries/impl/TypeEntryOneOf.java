package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>One Of</code> TypeEntry */
public class TypeEntryOneOf extends TypeEntryEquationList {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryOneOf.class, 169);

    // Constructors

    /** constructor for an valid, but empty object*/
    public TypeEntryOneOf() {
        super(Integer.valueOf(169));
    }

    /** constructor for an valid, filled object*/
    public TypeEntryOneOf(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(169), equs);
    }

    /** constructor for an valid, filled object*/
    public TypeEntryOneOf(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(169), equs);
    }

    // TypeEntry

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        // Collection id 17 is shared with SomeOf; the other equation lists return 147.
        return 17;
    }

    /**
     * @return      the unique identifier of this entry type entry
     */
    @Override
    public int getEntryTypeId() {
        return 16;
    }

    // TypeEntryEquationList

    /** minimal field number for this entry type*/
    @Override
    public int getMinimalFieldNum() {
        // Exactly one field is allowed, because min and max are both 1 regardless of how many
        // equations are listed.
        return 1;
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return 1;
    }
}
