package concise.types.entries.impl;

import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;

/** implementation of the <code>All Of</code> type entry*/
public class TypeEntryAllOf extends TypeEntryEquationList {
    /** used for type entry registry */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryAllOf.class, 161);

    // Constructors

    /** constructor for an valid, but empty object*/
    public TypeEntryAllOf() {
        // Every constructor passes 161, the same id used to register the class.
        super(Integer.valueOf(161));
    }

    /** constructor for an valid, filled object*/
    public TypeEntryAllOf(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(161), equs);
    }

    /** constructor for an valid, filled object*/
    public TypeEntryAllOf(ArrayList<TypeEntryEquationData> equs) {
        super(Integer.valueOf(161), equs);
    }

    // TypeEntry

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        // Shares collection id 147 with Array, Fixed, Index, Only and Optional. OneOf and SomeOf
        // return 17.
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
        // Minimum and maximum are both the equation count, so the field count must match it
        // exactly. For example, 3 equations give min 3 and max 3.
        return getDataNumber();
    }

    /** maximal field number for this entry type*/
    @Override
    public int getMaximalFieldNum() {
        return getDataNumber();
    }
}
