package tools.math;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Named, sorted set of strings; contains accepts patterns with the wildcard '*'.
 */
public class StringSet extends AbstractSet {

	private final TreeSet<String> data = new TreeSet<String>();

	public StringSet() {
		super();
	}

	public StringSet(String name) {
		super(name);
	}

	/**
	 * Adds s; a string already in the set is ignored.
	 */
	public void add(String s) {
		data.add(s);
	}

	@Override
	public Iterator iterator() {
		return data.iterator();
	}

	/**
	 * @return true if an element equals o, or matches it when o contains '*' (any sequence of
	 * characters), e.g. "*ap*" or "Pa*"
	 */
	@Override
	public boolean contains(Object o) {
		String p = String.valueOf(o);
		if (p.indexOf('*') < 0) return data.contains(p);
		String regex = ("\\Q" + p + "\\E").replace("*", "\\E.*\\Q");
		for (String s : data)
			if (s.matches(regex)) return true;
		return false;
	}

	/**
	 * @return a new set with the elements of both sets
	 */
	@Override
	public StringSet union(AbstractSet set) {
		StringSet r = new StringSet(name);
		r.data.addAll(data);
		for (Object o : set)
			r.add(String.valueOf(o));
		return r;
	}

	/**
	 * @return a new set with the elements in both sets
	 */
	@Override
	public StringSet cut(AbstractSet set) {
		StringSet r = new StringSet(name);
		for (Object o : set)
			if (data.contains(String.valueOf(o))) r.add(String.valueOf(o));
		return r;
	}

	/**
	 * Reads "name:={a;b}" or "a;b" as written by toString; blanks around elements are dropped.
	 */
	public static StringSet parse(String s) {
		s = s.trim();
		int ind = s.indexOf(":={");
		StringSet set;
		if (ind != -1 && s.endsWith("}")) {
			set = new StringSet(s.substring(0, ind).trim());
			s = s.substring(ind + 3, s.length() - 1);
		} else {
			set = new StringSet();
		}
		for (String e : s.split(";"))
			if (e.trim().length() > 0) set.add(e.trim());
		return set;
	}
}
