package concise.types.entries.impl;

import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.TypeEntryUnited;

import java.util.TreeSet;

/**
 * The union of types can be specified by listing these types.
 * Each rule carrying instances of a union type thus also has
 * instances of each type involved.
 */
public class TypeEntryUnion extends TypeEntryUnited {

    /**
     * Register the type entry.
     */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryUnion.class, 175);
	
	/**
	 * The constructor that initialises the type entry.
	 */
	public TypeEntryUnion() { super(175); }
	
	/**
	 * The constructor that initialises the type entry with the names of types involved in the union.
	 * @param names the names of types.
	 */
	public TypeEntryUnion(String[] names) {
		// The id 175 must match the one registered in ISREGISTERED, and all three constructors
		// pass it.
		super(175, names);
	}
	
	/**
	 * The constructor that initialises the type entry with the names of types involved in the union.
	 * @param names the names of types.
	 */
	public TypeEntryUnion(TreeSet<String> names) {
		super(175, names);
	}
	
	/**
	 * Only the entry type id is set here. All other union behaviour comes from TypeEntryUnited.
	 */
	@Override
	public int getEntryTypeId() { return 21; }

}
