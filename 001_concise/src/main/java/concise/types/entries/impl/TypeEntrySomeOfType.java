package concise.types.entries.impl;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;
import concise.types.system.TypeSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A qualifier that fits only some of the semantic triples. The triples whose
 * field matches one of the listed field types are checked against the
 * required entry type, whereas the remaining triples stay out of its scope
 * and are returned unchecked.
 */
public class TypeEntrySomeOfType extends TypeEntryEquationList {

    /**
     * Register the type entry.
     */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntrySomeOfType.class, 173);
	
	/**
	 * The constructor that initialises the type entry.
	 */
	public TypeEntrySomeOfType() { super(173); }
	
	/**
	 * The constructor that initialises the type entry with the equation data.
	 * @param equs the equation data.
	 */
	public TypeEntrySomeOfType(TypeEntryEquationData[] equs) {
		// The id 173 must match the one registered in ISREGISTERED, and every constructor must
		// pass that same value.
		super(173, equs);
	}
	
	/**
	 * The constructor that initialises the type entry with the equation data.
	 * @param equs the equation data.
	 */
	public TypeEntrySomeOfType(ArrayList<TypeEntryEquationData> equs) {
		super(173, equs);
	}
	
	@Override
	public int getCollectionTypeId() { return 147; }

	@Override
	public int getEntryTypeId() { return 20; }

	/**
	 * Any number of field/type pairs is accepted, including none. With none, checkTypes returns
	 * every triple unchecked.
	 */
	@Override
	public int getMinimalFieldNum() { return 0; }

	@Override
	public int getMaximalFieldNum() { return Integer.MAX_VALUE; }

	@Override
	public TreeSet<String> getNeededTypeNames() {
		// Collects both sides of each pair, the field types and the required entry types. The
		// TreeSet drops duplicates.
		TreeSet<String> typeNames = new TreeSet<String>();
		for(TypeEntryEquationData ted : getAllData()) {
			typeNames.add(ted.getName());
			typeNames.add(ted.getValue());
		}
		return typeNames;
	}

	@Override
	public TreeSet<String> checkConsistency(TypeSystem ts) throws TypeException {
		TreeSet<String> used = new TreeSet<String>(), missing = new TreeSet<String>(), fieldTypeDef = new TreeSet<String>();
		TreeSet<String> allDefNames = ts.getAllTypeDefNames();
		for(TypeEntryEquationData p : getAllData()) {
			String fieldType = p.getName();
			if(fieldType.equals("Object") || allDefNames.contains(fieldType)) {
				used.add(fieldType);
				// field types of the qualifier must not be in a subtype relation with each other
				for(String ftype : fieldTypeDef) {
					// "Object" counts as a supertype of every type, so it collides with any other
					// listed field type. A collision throws before any missing names are reported.
					if(!ftype.equals("Object") && !ts.getTypeDef(ftype).isSuperTypeOf(fieldType, ts)) {
						if(fieldType.equals("Object") || ts.getTypeDef(fieldType).isSuperTypeOf(ftype, ts))
							throw new TypeException("type collision in the qualifier: '" + this + "', the field type '" + fieldType + "' is a supertype of '" + ftype + "'");
					} else
						throw new TypeException("type collision in the qualifier: '" + this + "', the field type '" + ftype + "' is a supertype of '" + fieldType + "'");
				}
				fieldTypeDef.add(fieldType);
			} else
				missing.add(fieldType);
			if(p.getValue().equals("Object") || allDefNames.contains(p.getValue()))
				used.add(p.getValue());
			else
				missing.add(p.getValue());
		}
		// Missing names are gathered over all pairs so that one exception lists them all.
		if(!missing.isEmpty()) {
			if(missing.size() == 1) throw new TypeException("the required category '" + missing.first() + "'");
			// Each name gets ", " before it, and the last gets " and ". substring(2) then drops
			// the first separator, so A, B, C gives "'A', 'B' and 'C'". A single name is handled
			// above because it would only get " and ".
			String s = "";
			Iterator<String> it = missing.iterator();
			while(it.hasNext()) {
				String c = it.next();
				if(it.hasNext()) s += ", "; else s += " and ";
				s += "'" + c + "'";
			}
			s = "the required categories " + s.substring(2);
			throw new TypeException(s);
		}
		return used;
	}

	@Override
	public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
		ArrayList<SimpleSem> remain = new ArrayList<SimpleSem>();
		for(SimpleSem s : sems) {
			String fieldType = TypeDef.getTypeName(sess, s.getField());
			String requiredFieldType = null;
			// The first listed field type that is "Object" or a supertype of the triple's field
			// type decides the required entry type.
			for(String ftn : getAllFieldNames()) {
				if(ftn.equals("Object") || ts.getTypeDef(ftn).isSuperTypeOf(fieldType, ts)) {
					requiredFieldType = ftn;
					break;
				}
			}
			// Matched triples are consumed and never returned. Only triples that no listed field
			// type covers are passed on in remain.
			if(requiredFieldType != null) {
				String requiredEntryType = getData(requiredFieldType).getValue();
				// A required entry type of "Object" accepts any entry without a type lookup.
				if(!requiredEntryType.equals("Object")) {
					TypeDef reqEntryTD = ts.getTypeDef(requiredEntryType);
					if(reqEntryTD != null) {
						String entryType = TypeDef.getTypeName(sess, s.getEntry());
						if(!reqEntryTD.isSuperTypeOf(entryType, ts))
							throw new TypeException("field: '" + sess.getName(s.getField()) + "', required type: '" + requiredEntryType + "', found type:" + entryType);
					} else
						throw new TypeException("the required type '" + requiredEntryType + "' of the field '" + requiredFieldType + "' was not found in the type system!");
				}
			} else
				remain.add(s);
		}
		return remain;
	}

	@Override
	protected String getRequiredType(String fieldName, TypeSystem ts) throws TypeException {
		// Uses the same matching as checkTypes. Null means no listed field type covers the given
		// type.
		for(String ftn : getAllFieldNames()) {
			if(ftn.equals("Object") || ts.getTypeDef(ftn).isSuperTypeOf(fieldName, ts))
				return getData(ftn).getValue();
		}
		return null;
	}

}
