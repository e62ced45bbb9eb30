package tools.math.interval;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import tools.MyUtils;
import tools.math.AbstractSet;

/**
 * A class for a set of integer intervalls.
 * It represents a set of integers as a union of integer intervals.
 * @see IntegerInterval
 */
public class IntegerIntervalSet extends AbstractSet {
	/**
	 * Sorted list of non overlapping, non adjacent intervals.
	 */
	private ArrayList<IntegerInterval> ins;
	/**
	 * Sum of width() over ins, kept current by add; toIntArray uses it for the array length.
	 */
	private int wid = 0;

	/**
	 * Constructs an empty interval list {@link #ins}.
	 */
	public IntegerIntervalSet() {
		ins = new ArrayList<IntegerInterval>();
	}

        public IntegerIntervalSet(IntegerInterval in) {
		ins = new ArrayList<IntegerInterval>();
                // add is final, so a subclass cannot change what runs here during construction.
                add(in);
	}
	
	/**
	 * Constructs interval list {@link #ins} with a name.
	 * @see AbstractSet
	 */
	public IntegerIntervalSet(String name) {
		super(name);
		ins = new ArrayList<IntegerInterval>();
	}

	public IntegerIntervalSet(IntegerIntervalSet other) {
		this();
		for (Iterator<IntegerInterval> it = other.iterator(); it.hasNext();) {
			// Copies are added so the two sets share no interval objects.
			add(new IntegerInterval(it.next()));
		}
	}

	/**
	 * Adds one element to the set.
	 * @param a element
	 */
	public void add(int a) {
		add(new IntegerInterval(a, a));
	}

	/**
	 * Merges <code>inter</code> with the current interval list.
	 * @param inter an interval
	 */
	public final void add(IntegerInterval inter) {
		// Keeps ins sorted, non-overlapping and non-adjacent. li becomes the first stored interval
		// reaching or lying after the new lower bound, ui one past the last one absorbed; entries
		// li..ui-1 are replaced by the merged copy. Intervals meeting at l == upper + 1 or u ==
		// lower - 1 are joined.
		int n = ins.size();
		IntegerInterval copy = new IntegerInterval(inter);
		if (n != 0) {
			int l = copy.getLower(), u = copy.getUpper();
			int li = -1, ui = n;
			for (int i = 0; i < n; i++) {
				IntegerInterval in = ins.get(i);
				if (li == -1) {
					if (in.contains(l)  || (l == in.getUpper() + 1)) {
						if (in.contains(u)) {
							// Already covered by one stored interval: nothing changes, wid
							// included.
							return;
						} else {
							copy.setLower(in.getLower());
							li = i;
						}
					} else if (l < in.getLower()) {
						li = i;
					}
				}
				// the interval at li itself is also checked for the upper bound
				if (li != -1) {
					if (in.contains(u) || (u == in.getLower() - 1)) {
						copy.setUpper(in.getUpper());
						ui = i + 1;
						break;
					} else if (u < in.getLower()) {
						ui = i;
						break;
					}
				}
			}
			// Example: {[1,3],[7,9]} plus [4,8]: li=0 since 4 == 3+1, ui=2 since [7,9] holds 8,
			// giving {[1,9]}; wid goes 4, then 0, then 8.
			if (li > -1) {
				for (int i = li; i < ui; i++) {
					wid -= ins.remove(li).width();
				}
				ins.add(li, copy);
			} else {
				// li is still -1: the new interval starts after every stored one and goes last.
				ins.add(copy);
			}
		} else {
			ins.add(copy);
		}
		wid += copy.width();
	}

	/**
	 * Merges the passed interval list with the current one merging all single sets.
	 * @param set an interval list
	 */
	public void add(IntegerIntervalSet set) {
		for (IntegerInterval in : set.ins) {
			add(in);
		}
	}
	
	@Override
        public AbstractSet union(AbstractSet is) {
		if(is instanceof IntegerIntervalSet){
			IntegerIntervalSet a = new IntegerIntervalSet(this);
			a.add(new IntegerIntervalSet((IntegerIntervalSet) is));
			return a;
		}
		// For another kind of set the result is a copy of this set, not shared with it.
		return new IntegerIntervalSet(this);
	}
	
	
	/**
	 * @return Returns the current interval lists' minimum integer
	 */
	public int getMinimum() {
		// An empty set throws IndexOutOfBoundsException here, while getMaximum returns
		// Integer.MIN_VALUE.
		return ins.get(0).getLower();
	}

	/**
	 * @return Returns the current interval lists' maximum integer
	 */
	public int getMaximum() {
		return (ins.size() > 0) ? ins.get(ins.size() - 1).getUpper() : Integer.MIN_VALUE;
	}

	/**
	 *
	 * @return Returns this intervalsets' width
         * @see IntegerInterval
         */
	public int width() {
		return wid;
	}

	/**
	 * Checks if the passed intervalset is included in this, meaning it is "within"
	 * one of this'es intervals represented pairs of [lower,upper].
	 * @param set an interval set
	 * @return true iff <code>set</code> is within this interval list
	 */
	public boolean contains(IntegerIntervalSet set) {
		// An empty argument yields true; each of its intervals must fit inside a single stored
		// interval.
		for (IntegerInterval in : set.ins) {
			if (!contains(in)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the passed interval is included in this, meaning it is "within"
	 * one of this'es intervals represented pairs of [lower,upper].
	 * @param interval an interval
	 * @return true iff <code>interval</code> is within this interval list
	 */
	public boolean contains(IntegerInterval interval) {
		for (IntegerInterval in : ins) {
			if (in.contains(interval)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the passed integer is included in this set of intervals.
	 * @return true iff <code>c</code> is within this interval list
	 */
	public boolean contains(int c) {
		return contains(new IntegerInterval(c, c));
	}

	@Override
	public boolean contains(Object o) {
		if (o instanceof IntegerIntervalSet) {
			return contains((IntegerIntervalSet) o);
		} else if (o instanceof IntegerInterval) {
			return contains((IntegerInterval) o);
		} else if (o instanceof Integer) {
			return contains(((Integer) o).intValue());
		} else if (o instanceof Integer) {
			return contains(((Integer) o).intValue());
		}
		return false;
	}


	/**
	 * @return an iterator on this interval list
	 */
	@Override
	public Iterator iterator() {
		return new Iterator() {

			// Hands out the stored interval objects themselves, not copies.
			Iterator it = ins.iterator();
			IntegerInterval last;

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Object next() {
				last = (IntegerInterval) it.next();
				return last;
			}

			@Override
			public void remove() {
				it.remove();
				wid -= last.width();
			}
		};
	}

	/**
	 * Creates an array with all integers represented by this intervallist.
	 * @return array accordingly to the description
	 */
	public int[] toIntArray() {
		// each interval holds width() + 1 integers
		int[] arr = new int[wid + ins.size()];
		// For {[1,3],[7,9]}, wid is 4 and the array holds 6 values: 1,2,3,7,8,9.
		int j = 0;
		for (IntegerInterval in : ins) {
			for (int i = in.getLower(); i <= in.getUpper(); i++) {
				arr[j++] = i;
			}
		}
		return arr;
	}

	/**
	 * Cuts this interval list with the passed interval <code>interval</code>.
	 * @param interval an interval to cut with
	 * @return returns the intersection as a new set
	 */
	public IntegerIntervalSet cut(IntegerInterval interval) {
		IntegerIntervalSet b = new IntegerIntervalSet();
		for (IntegerInterval in : ins) {
			IntegerInterval c = in.cut(interval);
			if (c != null) {
				b.add(new IntegerInterval(c));
			}
		}
		return b;
	}

	/**
	 * Cuts this interval list with the passed interval list <code>set</code>:
	 * <br/>this={[9,12]} <br/>a1={[10,13],[14,15]} <br/>a2={[0,9]}
	 * <br/>a1 cuts this -> [10,12] <br/>a2 cuts this -> {[0,9] ∩ [9,12] =
	 * [9,9]}
	 * @param set an interval list to cut with
	 * @return returns the intersection as a new set
	 */
	public IntegerIntervalSet cut(IntegerIntervalSet set) {
		IntegerIntervalSet b = new IntegerIntervalSet();
		// Every pair is tested; add sorts and merges the pieces, so loop order does not affect the
		// result.
		for (IntegerInterval in : set.ins) {
			for (IntegerInterval in2 : ins) {
				IntegerInterval c = in.cut(in2);
				if (c != null) {
					b.add(c);
				}
			}
		}
		return b;
	}
	
	@Override
	public AbstractSet cut(AbstractSet des) {
		if(des instanceof IntegerIntervalSet)
			return cut((IntegerIntervalSet) des);
		// For another kind of set the result is a copy of this set.
		return new IntegerIntervalSet(this);
	}

	/**
	 * Parses an optionally named set of intervals such as
	 * <code>name:={1-3;5}</code>; the elements are separated by ',' or ';'.
         * @throws java.text.ParseException
	 */
	public static IntegerIntervalSet parse(String s) throws ParseException {
		s = MyUtils.removeChars(s, 2, " \t");
		// For "name:={...}" the name goes to the constructor; ind + 3 skips ":={" and the last
		// character, taken to be '}', is dropped.
		int ind = s.indexOf(":={");
		IntegerIntervalSet ins = null;
		if (ind != -1) {
			ins = new IntegerIntervalSet(s.substring(0, ind));
			s = s.substring(ind + 3, s.length() - 1);
		} else {
			ins = new IntegerIntervalSet();
		}
		s = MyUtils.removeChars(s, 2, " \t");
		StringTokenizer tok = new StringTokenizer(s, ";,");
		while (tok.hasMoreTokens()) {
			String dat = tok.nextToken();
			if (dat.length() > 0) {
				IntegerInterval in = IntegerInterval.parse(dat);
				ins.add(in);
			}
		}
		return ins;
	}
}
