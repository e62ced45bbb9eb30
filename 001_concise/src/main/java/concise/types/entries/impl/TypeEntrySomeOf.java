package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>Some Of</code> TypeEntry*/
public class TypeEntrySomeOf extends TypeEntryEquationList {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntrySomeOf.class, 172);

    // Constructors

    /** constructor for an valid, but empty object*/
    public TypeEntrySomeOf() {
        super(Integer.valueOf(172));
    }

    /** constructor for an valid, filled object*/
    public TypeEntrySomeOf(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(172), equs);
    }

    /** constructor for an valid, filled object*/
    public TypeEntrySomeOf(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(172), equs);
    }

    // TypeEntry

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        // Collection id 17 is shared with OneOf; the other equation lists return 147.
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
        // At least one field is required and there is no upper bound. Only the minimum differs
        // from Optional.
        return 1;
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return Integer.MAX_VALUE;
    }
}
