package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>Only</code> TypeEntry*/
public class TypeEntryOnly extends TypeEntryEquationList {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryOnly.class, 170);

    // Constructors

    /** constructor for an valid, but empty object*/
    public TypeEntryOnly() {
        super(Integer.valueOf(170));
    }

    /** constructor for an valid, filled object*/
    public TypeEntryOnly(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(170), equs);
    }

    /** constructor for an valid, filled object*/
    public TypeEntryOnly(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(170), equs);
    }

    // TypeEntry

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        // Same collection id as AllOf, Array, Fixed, Index and Optional.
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
        // As in AllOf, min and max both equal the equation count. For example, 2 equations require
        // exactly 2 fields.
        return getDataNumber();
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return getDataNumber();
    }
}
