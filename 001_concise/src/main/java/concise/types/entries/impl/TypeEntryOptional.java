package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>Optional</code> TypeEntry*/
public class TypeEntryOptional extends TypeEntryEquationList {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryOptional.class, 171);

    // Constructors

    /** constructor for an valid, but empty object*/
    public TypeEntryOptional() {
        super(Integer.valueOf(171));
    }

    /** constructor for an valid, filled object*/
    public TypeEntryOptional(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(171), equs);
    }

    /** constructor for an valid, filled object*/
    public TypeEntryOptional(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(171), equs);
    }

    // TypeEntry

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        // Same collection id as AllOf, Array, Fixed, Index and Only.
        return 147;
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
        // Zero fields are allowed and there is no upper bound, whatever the number of listed
        // equations.
        return 0;
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return Integer.MAX_VALUE;
    }
}
