package concise.types.entries.impl;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.TypeEntryOneName;
import concise.types.entries.TypeEntryRegistry;
import concise.types.system.TypeSystem;

import java.util.ArrayList;

/**
 * A qualifier given by a template. Its type check is lenient: all semantic
 * triples are returned, irrespective of whether the template applies to
 * them or not.
 */
public class TypeEntryTemplate extends TypeEntryOneName {

    /**
     * Register the type entry.
     */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryTemplate.class, 174);
	
	/**
	 * The constructor that initialises the type entry.
	 */
	public TypeEntryTemplate() { super(174); }
	
	/**
	 * The constructor that initialises the type entry with the template's name.
	 * @param name the name of the qualifier.
	 */
	public TypeEntryTemplate(String name) {
		// The id 174 must match the one registered in ISREGISTERED and used by the default
		// constructor.
		super(174, name);
	}

	/**
	 * Returns the very list passed in, not a copy, so every triple stays unchecked for later
	 * entries. A change to the result changes the caller's list.
	 */
	@Override
    public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
		return sems;
	}

}
