package tools.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import tools.MyUtils;

/**
 * Registry of the classes of some packages. Each class gets an id and a code: either a given id
 * (the code is then the lower-case short name) or a given code (the id is then derived from the
 * code, so it is the same in every run). The short name is the simple class name less one of the
 * prefixes; names and codes are looked up ignoring case.
 */
public class Registry {

	private final String[] packages;
	private final String[] prefixes;
	private final TreeMap<Integer, Class> idClass = new TreeMap<Integer, Class>();
	private final HashMap<Class, Integer> classId = new HashMap<Class, Integer>();
	private final HashMap<Class, String> classCode = new HashMap<Class, String>();

	public Registry(String[] packages, String[] prefixes) {
		this.packages = packages;
		this.prefixes = prefixes;
	}

	/**
	 * Loads and initialises all classes of the packages, so that their static initialisers
	 * register them.
	 *
	 * @return false if a package could not be read
	 */
	public boolean registerAllClasses() {
		boolean ok = true;
		for (String p : packages) {
			try {
				MyUtils.getClassesForPackage(p);
			} catch (Exception ex) {
				ex.printStackTrace();
				ok = false;
			}
		}
		return ok;
	}

	/** Registers c with id; its code is its lower-case short name. False if c or id is taken by another. */
	public synchronized boolean register(Class c, int id) {
		return register(c, id, getShortName(c).toLowerCase());
	}

	/** Registers c with code; its id is derived from the code. False if c, code or id is taken by another. */
	public synchronized boolean register(Class c, String code) {
		return register(c, code.hashCode(), code);
	}

	private boolean register(Class c, int id, String code) {
		Class other = idClass.get(id);
		Integer old = classId.get(c);
		Integer codeId = getClassIdFromCode(code);
		if ((other != null && other != c) || (old != null && old != id) || (codeId != null && codeId != id)) {
			System.err.println("Registry: cannot register " + c.getName() + " as " + id + "/" + code);
			return false;
		}
		idClass.put(id, c);
		classId.put(c, id);
		classCode.put(c, code);
		return true;
	}

	/** Id of c, null if it is not registered. */
	public Integer getClassId(Class c) {
		return classId.get(c);
	}

	/** Id of the class with this short name (any case), null if none. */
	public Integer getClassId(String shortName) {
		Class c = findClass(shortName);
		return c == null ? null : classId.get(c);
	}

	/** Id of the class with this code (any case), null if none. */
	public Integer getClassIdFromCode(String code) {
		for (Class c : classCode.keySet()) {
			if (classCode.get(c).equalsIgnoreCase(code)) {
				return classId.get(c);
			}
		}
		return null;
	}

	/** Class of the id, null if none. */
	public Class findClass(int id) {
		return idClass.get(id);
	}

	/** Class with this short name (any case), null if none. */
	public Class findClass(String shortName) {
		for (Class c : idClass.values()) {
			if (getShortName(c).equalsIgnoreCase(shortName)) {
				return c;
			}
		}
		return null;
	}

	/** Simple name of c less the first prefix it starts with. */
	public String getShortName(Class c) {
		String n = c.getSimpleName();
		for (String p : prefixes) {
			if (n.startsWith(p) && n.length() > p.length()) {
				return n.substring(p.length());
			}
		}
		return n;
	}

	/** All ids in ascending order. */
	public ArrayList<Integer> getAllIds() {
		return new ArrayList<Integer>(idClass.keySet());
	}

	/** All registered classes in id order. */
	public ArrayList<Class> getAllRegisteredClasses() {
		return new ArrayList<Class>(idClass.values());
	}

	public TreeSet<String> getAllRegisteredShortClassNames() {
		TreeSet<String> res = new TreeSet<String>();
		for (Class c : idClass.values()) {
			res.add(getShortName(c));
		}
		return res;
	}

	/** Code of the object's class, null if not registered. */
	public String getClassCode(Object o) {
		return getClassCode(o.getClass());
	}

	public String getClassCode(Class c) {
		return classCode.get(c);
	}

	/**
	 * New instance (no-argument constructor) of the class with this short name or code (any
	 * case).
	 */
	public Object getInstance(String name) throws InstantiationException {
		Class c = findClass(name);
		Integer id = c == null ? getClassIdFromCode(name) : null;
		return newInstance(c != null ? c : id == null ? null : findClass(id.intValue()), name);
	}

	/** New instance (no-argument constructor) of the class with this id. */
	public Object getInstance(int id) throws InstantiationException {
		return newInstance(findClass(id), "" + id);
	}

	private Object newInstance(Class c, String name) throws InstantiationException {
		if (c == null) {
			throw new InstantiationException("No class registered as " + name);
		}
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			InstantiationException ie = new InstantiationException("Cannot create " + c.getName() + ": " + ex);
			ie.initCause(ex);
			throw ie;
		}
	}
}
