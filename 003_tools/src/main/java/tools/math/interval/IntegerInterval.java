package tools.math.interval;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;

import tools.MyUtils;

/**
 * A class for intervals on the integer line.
 * @see IntegerIntervalSet
 */
public class IntegerInterval extends Interval<Integer> implements Comparable, Externalizable {
	/**
	 * Infinite ends are stored as -Integer.MAX_VALUE and Integer.MAX_VALUE rather than MIN_VALUE,
	 * so negating one end gives the other exactly.
	 */
	private static final long serialVersionUID = -4186886056372819090L;
	/**
	 * Lower boundary of this interval.
	 */
	private int lower;
	/**
	 * Upper boundary of this interval.
	 */
	private int upper;
        /**
         * Infinity symbol
         */
	public static final String INFSTR = "Inf";

	/**
	 * Constructs an empty integer interval.
	 */
	public IntegerInterval() {
		// [1,-1] has upper below lower, so isEmpty() is true; parse("empty") builds the same
		// bounds. readExternal needs this public no-argument constructor.
		this(1, -1);
	}

	/**
	 * Constructs an integer interval assuming <code> from</code>
	 * and <code> to </code> are boundaries of the interval.
	 * @param from lower
	 * @param to upper
	 */
	public IntegerInterval(int from, int to) {
		lower = from;
		upper = to;
	}

	/**
	 * Constructs an copy of the passed interval.
	 * @param other interval to copy
	 */
	public IntegerInterval(IntegerInterval other) {
		// Only the bounds are copied; the closed flags of the new interval start true whatever the
		// source had.
		this(other.lower, other.upper);
	}

	/**
	 * @return clone of this interval
	 */
	@Override
        public IntegerInterval clone() {
		// As with the copy constructor, the closed flags are not carried over.
		return new IntegerInterval(lower, upper);
	}

	/**
	 * @return the lower
	 */
        @Override
	public Integer getLower() {
		return lower;
	}

	/**
	 * @return the upper
	 */
	@Override
	public Integer getUpper() {
		return upper;
	}

	/**
	 *
	 * @param lower the lower to set
	 */
	public void setLower(int lower) {
		this.lower = lower;
	}

	/**
	 *
	 * @param lower the lower to set
	 */
        @Override
	public void setLower(Integer lower) {
		this.lower = lower;
	}

	/**
	 *
	 * @param upper the upper to set
	 */
	public void setUpper(int upper) {
		this.upper = upper;
	}

	/**
	 *
	 * @param upper the upper to set
	 */
        @Override
	public void setUpper(Integer upper) {
		this.upper = upper;
	}

	/**
	 * 
         * [a,b] -> [-b,-a]
         * {x : x∈[a,b]} -> {x' : x' = -x ∧ x∈[a,b]}
	 */
        @Override
	public void neg() {
		// lower is saved before it is overwritten. [2,5] becomes [-5,-2]; [-Inf,3] becomes
		// [-3,Inf] because -(-MAX_VALUE) is MAX_VALUE.
		int lo = lower;
		lower = (upper == 0) ? 0 : -upper;
		upper = (lo == 0) ? 0 : -lo;
	}

	/**
	 *
	 * @return true if does not contain elements, else returns false
	 */
        @Override
	public boolean isEmpty() {
		// Only the bounds decide emptiness; the open/closed flags are not consulted.
		return this.upper < this.lower;
	}

	/**
	 *
	 * @return true iff this interval is [-Inf,Inf]
         *         else returns false
	 */
        @Override
        public boolean isInfinite(){
            return ((this.lower == -Integer.MAX_VALUE) && (this.upper == Integer.MAX_VALUE));
        }


	/**
	 * Checks an <code>Integer</code>, a <code>Long</code> (narrowed to an
	 * int) or an {@link tools.math.interval.IntegerInterval}; other objects
	 * are never contained.
         *
	 * @param ins an object to be checked
	 * @return true if and only if <code>ins</code> is within this interval
	 */
	@Override
	public boolean contains(Object ins) {
		if (ins instanceof Integer) {
			int ind = (Integer) ins;
			boolean lok = lowerclosed ? lower <= ind : lower < ind;
			boolean uok = upperclosed ? ind <= upper : ind < upper;
			return lok && uok;
		} else if (ins instanceof Long) {
			// intValue keeps the low 32 bits, so a Long outside the int range is tested as its
			// wrapped value.
			int ind = ((Long)ins).intValue();
			boolean lok = lowerclosed ? lower <= ind : lower < ind;
			boolean uok = upperclosed ? ind <= upper : ind < upper;
			return lok && uok;
		} else if (ins instanceof IntegerInterval) {
			IntegerInterval in = (IntegerInterval) ins;
			// The argument's own open/closed flags are ignored; only its bounds are compared with
			// this interval's.
			boolean lok = lowerclosed ? lower <= in.lower : lower < in.lower;
			boolean uok = upperclosed ? in.upper <= upper : in.upper < upper;
			return lok && uok;
		} 
		return false;
	}


	@Override
	public int compareTo(Object obj) {
		// Intervals are ordered by lower bound only. An Integer inside this interval compares as
		// 0, otherwise against lower. Any other type yields -2.
		if (obj instanceof IntegerInterval) {
			return new Integer(lower).compareTo(new Integer(((IntegerInterval) obj).lower));
		} else if (obj instanceof Integer) {
			if (contains((Integer) obj)) {
				return 0;
			} else {
				return new Integer(lower).compareTo((Integer) obj);
			}
		}
		return -2;
	}

        /**
         * @param other interval to intersect with
         * @return null if this interval and other do not overlap, else returns
         * the cut interval
         */
        public IntegerInterval cut(IntegerInterval other) {
		// Bounds only, closed flags ignored. [0,9] cut [9,12] gives [9,9]; with no common point
		// the result is null.
		int l = Math.max(other.lower, lower);
		int u = Math.min(other.upper, upper);
		if (l <= u) {
			return new IntegerInterval(l, u);
		}
		return null;
	}

	/**
         * [A,A] -> width = 0
         * [-Inf,Inf] -> width = -1
         * [A,Inf] or [-Inf,B] -> width = Integer.MAX_VALUE
         * empty interval, e.g. [1,-1] -> width = -2
         * @return This interval's width upper - lower, otherwise one of the values above.
	 */
	public int width() {
            // Empty is checked first so [1,-1] yields -2 rather than a difference. A finite result
            // is the count of integers minus one: [3,7] gives 4.
            if (this.isEmpty())
		return EMPTY_INTERVAL_WIDTH;
            if ((upper == Integer.MAX_VALUE) && (lower == -Integer.MAX_VALUE)) {
                return TWOSIDED_INFINITE_WIDTH;
            }
            if ((upper == Integer.MAX_VALUE) || (lower == -Integer.MAX_VALUE)) {
                return Integer.MAX_VALUE;
            }
            return upper - lower;
	}


	@Override
	public double getWidth() {
		int wid = width();
		// The half-infinite marker MAX_VALUE becomes +Infinity; the -1 and -2 markers pass through
		// as negative values.
		return wid == Integer.MAX_VALUE ? Double.POSITIVE_INFINITY : wid;
	}


	@Override
	public Integer getMid() {
		// Integer division truncates toward zero: [2,5] gives 3, [-5,-2] gives -3.
		return (int) (((long) lower + upper) / 2);
	}

	@Override
	public String toString() {
		// A single point prints as one number. Infinite ends use ',' as separator and finite ones
		// '-'; parse picks its split character by the same rule.
		if (lower == upper) {
			return "" + lower;
		}
		if (lower > upper) {
			return "empty";
		}
		if (lower == -Integer.MAX_VALUE && upper == Integer.MAX_VALUE) {
			return "-" + INFSTR + "," + INFSTR;
		}
		if (lower == -Integer.MAX_VALUE) {
			return "-" + INFSTR + "," + upper;
		}
		if (upper == Integer.MAX_VALUE) {
			return lower + "," + INFSTR;
		}
		return lower + "-" + upper;
	}

	public static IntegerInterval parse(String s) throws ParseException {
		s = MyUtils.removeChars(s, 2, " \t");
		int lower, upper, ind = -1;
		// With INFSTR present the split is at the last ','; otherwise at the first '-' after the
		// first character, so in "-3-5" the leading minus stays with the lower bound.
		if(s.contains(INFSTR)){
			ind = s.lastIndexOf(',');
		}else{
			ind = s.indexOf('-', 1);
		}
		if (s.equals("empty")) {
			lower = 1;
			upper = -1;
		} else if (ind == -1) {
			try {
				lower = upper = Integer.parseInt(s);
			} catch (NumberFormatException nfe) {
				throw new ParseException("Parsing of the interval string " + s + " failed!", -1);
			}
		} else {
			try {
				String ls = s.substring(0, ind);
				String us = s.substring(ind + 1);
				if (ls.equals("-"+INFSTR)) {
					lower = -Integer.MAX_VALUE;
				} else {
					lower = Integer.parseInt(ls);
				}
				if (us.equals(INFSTR)) {
					upper = Integer.MAX_VALUE;
				} else {
					upper = Integer.parseInt(us);
				}
			} catch (NumberFormatException nfe) {
				throw new ParseException("Parsing of the interval string " + s + " failed!", -1);
			}
		}
		return new IntegerInterval(lower, upper);
	}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // Only the bounds are written, and readExternal must read them in this same order; the
            // closed flags are not stored.
            out.writeInt(lower);
            out.writeInt(upper);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            lower = in.readInt();
            upper = in.readInt();
        }
	
	public static IntegerInterval getInfInterval() {
		return new IntegerInterval(-Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
}
