package concise.types.entries.impl;

import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.TypeEntryUnited;

import java.util.TreeSet;

/**
 * <code>ATOMIC</code> entry type
 */
public class TypeEntryAtomic extends TypeEntryUnited {
    /**
     * Registered under 163, the same qualifier that every constructor hands to the union base.
     */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryAtomic.class, 163);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for an valid entry*/
    public TypeEntryAtomic() {
        super(Integer.valueOf(163));
    }

    /** constructor for an valid, initialised entry*/
    public TypeEntryAtomic(String[] names) {
        super(Integer.valueOf(163), names);
    }

    /** constructor for an valid, initialised entry*/
    public TypeEntryAtomic(TreeSet<String> names) {
        super(Integer.valueOf(163), names);
    }

    //---------------------------------------------------------------------------
    // Accessors

    /**
     * @return      the unique identifier of this entry type entry
     */
    @Override
    public int getEntryTypeId() {
        // Add, remove, subtype resolution and checking all come from TypeEntryUnited. This
        // override of the entry type id is the only one here.
        return 19;
    }
}
