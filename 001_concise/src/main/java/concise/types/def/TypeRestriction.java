package concise.types.def;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.objects.ExternalName;
import concise.session.Session;
import concise.types.TypeException;

import java.util.ArrayList;

import tools.classes.Pair;

/**
 * A class that holds the description of the restricting of an
 * existing type.
 */
public class TypeRestriction {
	private String typeName;
	private String baseTypeName;
	/**
	 * Each pair maps a field name to the name of the type that restricts it; fixed pairs map a
	 * field to its value.
	 */
	private ArrayList<Pair<String, External>> restricted;

	// values wich cannot be changed any more after creation.
	private ArrayList<Pair<String, External>> fixed;

	public TypeRestriction() {
		restricted =  new ArrayList<Pair<String, External>>();
		fixed = new ArrayList<Pair<String, External>>();
	}

	public TypeRestriction(String typeName, String baseTypeName) {
		this();
		this.typeName = typeName;
		this.baseTypeName = baseTypeName;
	}

	public String getName() {
		return typeName;
	}

	public String getBaseName() {
		return baseTypeName;
	}

	/**
	 * Null or invalid pairs are silently ignored.
	 */
	public void addRestricted(Pair<String, External> pair) {
		if (pair != null && pair.isValid()) 
			restricted.add(pair);
	}

	/**
	 * Each second string is wrapped as an ExternalName.
	 */
	public void addRestricted(Pair<String, String>[] pairs) {
		for (Pair<String, String> p : pairs)
			addRestricted(new Pair<String, External>(p.getFirst(), new ExternalName(p.getSecond())));
	}
	
	public void addFixed(Pair<String, External> pair) {
		if (pair != null && pair.isValid()) 
			fixed.add(pair);
	}

	public void addFixed(Pair<String, External>[] pairs) {
		for (Pair<String, External> p : pairs)
			addFixed(p);
	}
	
	/**
	 * Returns the live list, so changes to it alter this restriction.
	 */
	public ArrayList<Pair<String, External>> getRestricted() {
		return restricted;
	}

	public ArrayList<Pair<String, External>> getFixed() {
		return fixed;
	}
	
	/**
	 * Returns the first match, or null if the field is not fixed.
	 */
	public External getFixedValueOf(String field) {
		for (Pair<String, External> p : fixed) 
			if (p.getFirst().equals(field))
				return p.getSecond();
		return null;
	}
	
	public String getRestrictionOf(String field) {
		for (Pair<String, External> p : restricted) 
			if (p.getFirst().equals(field))
				return p.getSecond().toString();
		return null;
	}
	
	/**
	 * Requires both names and at least one restricted or fixed pair.
	 */
	public boolean isValid() {
		return typeName != null && baseTypeName != null &&
				(!restricted.isEmpty() || !fixed.isEmpty());
	}

	/**
	 * Adds a TypeRestriction to the session.
	 * On success, the 'restricts' structure that can be
	 * used as a value of either an external or a type is 
	 * returned.
	 * @param sess The session.
	 * @param res The TypeRestriction; not null.
	 * @return The Id of the new TypeRestriction; e.g. a SemHandle.
	 * @throws TypeException If anything is wrong.
	 */
	public static int add(Session sess, TypeRestriction res) throws TypeException {
		// name + 'name' -> entry
		int nameId = sess.getNameId(res.getName());
		// The ids 153, 177 and 176 must match the ones get reads and remove deletes.
		sess.setType(nameId, 199);
		// 			'restricts' -> op
		sess.addSem(new SemTemplate(nameId, 153, res.baseTypeName));

		ArrayList<Pair<String, External>> restricted = res.getRestricted();

		if (!restricted.isEmpty()) {
			// Restricted values are stored by their string form, while fixed values are stored as
			// External objects. get reads the two back differently.
			int id = sess.addTypedSem(nameId, 177, 61);
			sess.setType(id, 61);
			// 			'field' -> name
			for (Pair<String, External> p : restricted)  
				sess.addSem(new SemTemplate(id, p.getFirst(), p.getSecond().toString()));
		}

		ArrayList<Pair<String, External>> fixed = res.getFixed();
		if (!fixed.isEmpty()) {
			int id = sess.addTypedSem(nameId, 176, 61);

			// 			'fixed field' -> name
			for (Pair<String, External> p : fixed) 
				sess.addSem(new SemTemplate(id, p.getFirst(), p.getSecond()));
		}
				
		return nameId;
	}
	
	/**
	 * Removes a type restriction from a session.
	 * If the type restriction is not contained
	 * in the session this will do nothing.
	 * @param sess
	 * @param restrictionNameId
	 */
	public static void remove(Session sess, int restrictionNameId) {
		// Nothing is removed unless this node exists. Each group's children are deleted before the
		// group node itself.
		SimpleSem s = sess.getSem(restrictionNameId, 1);
		
		if (s != null) {
			// remove name
			sess.removeSem(s);
			
			// remove op
			s = sess.getSem(restrictionNameId, 153);

			if (s != null) 
				sess.removeSem(s);
			
			
			// remove all restricted and its children
			s = sess.getSem(restrictionNameId, 177);

			if (s != null) {
				for (SimpleSem sem : sess.getChildren(s.getHandle()))
					sess.removeSem(sem);

				sess.removeSem(s);
			}
			
			// remove all fixed and its children
			s = sess.getSem(restrictionNameId, 176);

			if (s != null) {
				for (SimpleSem sem : sess.getChildren(s.getHandle())) 
					sess.removeSem(sem);

				sess.removeSem(s);
			}
		}
	}

	/**
	 * Retrieves a TypeRestriction object from a session
	 * with the Id of its name node. 
	 * @param cs The session from which to retrieve the object.
	 * @param nameId The Id of the name node.
	 * @return The retrieved object.
	 * @throws TypeException If anything is wrong.
	 */
	public static TypeRestriction get(Session cs, int nameId) throws TypeException {
		if (!Session.getInstance().isTypeRestriction(nameId)) 
			throw new TypeException("The handle '" + Session.getInstance().getName(nameId) + "' ia not a type restriction.");
		
		Integer baseId = cs.getEntry(nameId, 153);
		if (baseId == null)
			throw new TypeException("Invalid type restriction 'op' is missing.");
		
		// The base keeps its language and authority where they are not the current ones, so that
		// it is found again by name.
		TypeRestriction td = new TypeRestriction(cs.getName(nameId), cs.getDetailedString(baseId));

		Integer restricedId = cs.getEntry(nameId, 177);
		Integer fixedId = cs.getEntry(nameId, 176);

		if (restricedId == null && fixedId == null) 
			throw new TypeException("Invalid type restriction both 'restriced' and 'fixed' is missing.");
		
		if (restricedId != null) {
			for (SimpleSem s : cs.getChildrenExcludingType(restricedId)) {
				String entry = cs.getName(s.getEntry());
				// Children whose entry has no name are skipped.
				if (entry != null)
					td.addRestricted(new Pair<String, External>(cs.getName(s.getField()), new ExternalName(entry)));
			}
		}
		
		if (fixedId != null) {
			for (SimpleSem s : cs.getChildrenExcludingType(fixedId)) {
				if (cs.isExternal(s.getEntry()))
					td.addFixed(new Pair<String, External>(cs.getName(s.getField()), cs.getExternal(s.getEntry())));
				else 
					td.addFixed(new Pair<String, External>(cs.getName(s.getField()), new ExternalName(cs.getName(s.getEntry()))));
			}	
		}
		
		// Also fails when every child was skipped or rejected as an invalid pair.
		if (!td.isValid()) 
			throw new TypeException("The type restricton '" + Session.getInstance().getName(nameId) + "' is empty!");
		
		return td;
	}

	@Override
	public String toString() {
		if (isValid()) {	
			String s = typeName + " restricts " + baseTypeName  + ":\nRestricted:\n";
			for (Pair<String, External> e : restricted) 
				s += e + "\n";
			s += "Fixed:\n";
			for (Pair<String, External> e : fixed) 
				s += e + "\n";
			// Drops the trailing newline left by the last line.
			return s.substring(0, s.length()-1);
		} else return "Invalid Type Restriction";
	}
}
