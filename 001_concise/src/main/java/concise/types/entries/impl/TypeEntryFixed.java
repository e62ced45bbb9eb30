package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>Fixed</code> entry*/
public class TypeEntryFixed extends TypeEntryEquationList {
    /** used for type entry registry */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryFixed.class, 176);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for an valid entry*/
    public TypeEntryFixed() {
        super(Integer.valueOf(176));
    }

    /** constructor for an valid, initialised entry*/
    public TypeEntryFixed(TypeEntryEquationData[] eqs) {
        // The array is handed to the base unchanged, under the same qualifier used for
        // registration.
        super(Integer.valueOf(176), eqs);
    }

    /** constructor for an valid, initialised entry*/
    public TypeEntryFixed(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(176), equs);
    }

    //---------------------------------------------------------------------------
    // Accessors

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        // Same collection id as AllOf, Array, Index, Only and Optional.
        return 147;
    }

    /**
     * @return      the unique identifier of this entry type entry
     */
    @Override
    public int getEntryTypeId() {
        // Returns 38, while the other equation-list entries return 16.
        return 38;
    }

    /** minimal field number for this entry type*/
    @Override
    public int getMinimalFieldNum() {
        // Bounds run from 0 to Integer.MAX_VALUE regardless of the equation count, as in Array and
        // Optional.
        return 0;
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return Integer.MAX_VALUE;
    }
}
