package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>Array</code> TypeEntry */
public class TypeEntryArray extends TypeEntryEquationList {
    /**
     * Registration happens at class initialisation. The id 162 must match the qualifier that every
     * constructor passes.
     */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryArray.class, 162);

    // Constructors

    /** constructor for an valid, but empty object*/
    public TypeEntryArray() {
        super(Integer.valueOf(162));
    }

    /** constructor for an valid, filled object*/
    public TypeEntryArray(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(162), equs);
    }

    /** constructor for an valid, filled object*/
    public TypeEntryArray(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(162), equs);
    }

    // TypeEntry

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        return 147;
    }

    /**
     * @return      the unique identifier of this entry type entry
     */
    @Override
    public int getEntryTypeId() {
        // Same entry type id as the other equation lists except Fixed.
        return 16;
    }

    // TypeEntryEquationList

    /** minimal field number for this entry type*/
    @Override
    public int getMinimalFieldNum() {
        // From zero fields upward, whatever the number of listed equations. Integer.MAX_VALUE
        // serves as the open upper bound.
        return 0;
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return Integer.MAX_VALUE;
    }
}
