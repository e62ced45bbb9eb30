package tools.math.interval;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;

import tools.MyUtils;
import tools.math.MathTools;

/**
 * Double interval; an interval with upper < lower counts as empty.
 */
public class DoubleInterval extends Interval<Double> implements Comparable, Externalizable {
	
	private static final long serialVersionUID = -4186886056372819090L;

	/**
	 * represents the interval (1, -1)
	 */
	public DoubleInterval()
	{
		// (1,-1) has upper < lower, so the default instance is empty. Externalizable also needs
		// this public no-arg constructor before readExternal fills the bounds.
		this(1,-1);
	}

	/**
	 * 
	 * @param lower the inclusive lower border of the interval
	 * @param upper the inclusive upper border of the interval
	 */
	public DoubleInterval(double lower, double upper)
	{
		this.lower = lower;
		this.upper = upper;
	}
	
	/**
	 * creates a new interval with the same lower and
	 * upper border as the given interval
	 * @param a
	 */
	public DoubleInterval(DoubleInterval a)
	{
		this(a.lower, a.upper);
	}

	/**
	 * @return the inclusive lower border of the interval
	 */
	@Override
	public Double getLower()
	{
		return lower;
	}

	/**
	 * @return the inclusive upper border of the interval 
	 */
	@Override
	public Double getUpper()
	{
		return upper;
	}

	/**
	 * 
	 * @return the exact middle of the interval
	 */
	@Override
	public Double getMid()
	{
		// For [-inf, inf] the sum is NaN.
		return (lower+upper)/2;
	}	

	/**
	 * sets the new inclusive lower border of the interval
	 * @param lower
	 */
	public void setLower(double lower)
	{
		this.lower = lower;
	}

	/**
	 * sets the new inclusive upper border of the interval
	 * @param upper
	 */
	public void setUpper(double upper)
	{
		this.upper = upper;
	}
	
	@Override
	public void setLower(Double lower)
	{
		this.lower = lower;
	}

	/**
	 * sets the new inclusive upper border of the interval
	 * @param upper
	 */
	@Override
	public void setUpper(Double upper)
	{
		this.upper = upper;
	}
	
	@Override
	public void neg() {
		// A zero bound maps to 0 so negation never produces -0.0. Example: [0, 2] becomes [-2, 0].
		double lo = this.lower;
		this.lower = this.upper==0 ? 0 : -this.upper;
		this.upper = lo==0 ? 0 : -lo;
	}

	/**
	 * @return if the interval is empty
	 */
	@Override
	public boolean isEmpty()
	{
		return upper < lower;
	}

	/**
	 * @return true if the interval is [-inf, inf]
	 */
	@Override
	public boolean isInfinite()
	{
		return (lower==Double.NEGATIVE_INFINITY && upper==Double.POSITIVE_INFINITY);
	}

	/**
	 * @param o the object that is tested to be element of this interval
	 * @return true if the object is included into the interval, false otherwise.
	 */
	@Override
	public boolean contains(Object o)
	{
		// Long values are compared after widening to double. For an interval argument, only this
		// interval's closedness is used.
		if(o instanceof Double)
		{
			double val = ((Double)o).doubleValue();
			boolean lok = (lowerclosed ? lower<=val : lower<val);
			boolean uok = (upperclosed ? val<=upper : val<upper);
			return lok && uok;
		}
		else if(o instanceof Long)
		{
			double val = ((Long)o).doubleValue();
			boolean lok = (lowerclosed ? lower<=val : lower<val);
			boolean uok = (upperclosed ? val<=upper : val<upper);
			return lok && uok;
		}
		else if(o instanceof DoubleInterval)
		{
			DoubleInterval in = (DoubleInterval)o;
			boolean lok = (lowerclosed ? lower<=in.lower : lower<in.lower);
			boolean uok = (upperclosed ? in.upper<=upper : in.upper<upper);
			return lok && uok;
		}
		return false;
	}
	
	/**
	 * Intervals are ordered by lower bound only. A Double inside the interval compares as 0, and
	 * any other type gives -2.
	 */
	@Override
	public int compareTo(Object o)
	{
		if(o instanceof DoubleInterval)
		{
			return new Double(lower).compareTo(new Double(((DoubleInterval)o).lower));
		}
		else if(o instanceof Double)
		{
			if(contains((Double)o))
				return 0;
			else
				return new Double(lower).compareTo((Double)o);
		}
		return -2;
	}

	/**         
	 * calculates the intersection between this interval and the
	 * given interval a. if this interval and the given interval
	 * do not overlap at all, null will be returned.
	 * @param a
	 * @return the Intersection between the current and the given interval or null if the intervals are disjoint
	 */
	public DoubleInterval intersect(DoubleInterval a)
	{

		// Touching intervals such as [1,2] and [2,3] give the single point [2,2]. The result is
		// null only when the bounds cross.
		double l = Math.max(a.lower, lower);
		double u = Math.min(a.upper, upper);
		if(l <= u)
			return new DoubleInterval(l,u);
		else
			return null;
	}

	/**
	 *
	 * @return the distance between the lower and upper border of the interval.
     * It returns Double.POSITIVE_INFINITY for half-infinite intervals, -1 for [-inf, inf]
     * and -2 for empty ones
	 */
	public double width()
	{
        // Check order matters: empty (-2) takes precedence over [-inf, inf] (-1), which takes
        // precedence over half-infinite (POSITIVE_INFINITY).
        if(this.isEmpty()) {
            return -2;
        }
        if((upper==Double.POSITIVE_INFINITY) && (lower==Double.NEGATIVE_INFINITY)) {
            return -1;
        }
        if((upper==Double.POSITIVE_INFINITY) || (lower==Double.NEGATIVE_INFINITY)) {
            return Double.POSITIVE_INFINITY;
        }
		return upper - lower;
	}

	@Override
	public double getWidth()
	{
		return width();
	}
	
	/**
	 * @return the string representation of the interval
	 */
	@Override
	public String toString()
	{
		return serialize();
	}
	
	/**
	 * returns the string representation of the interval
	 * @return
	 */
	public String serialize() {
		// A single point with an open side, such as (2,2], holds no values and also prints as
		// "empty".
		if(lower > upper || (lower==upper && (!upperclosed || !lowerclosed)))
			return "empty";
		else
			return (lowerclosed ? "[" : "(") + MathTools.format(lower) + "," + MathTools.format(upper) + (upperclosed ? "]" : ")");
	}

	public static DoubleInterval parse(String s) throws ParseException {

		s = MyUtils.removeChars(s, 2, " \t");
		int len = s.length();
		if(s.length() < 1) throw new ParseException("Parsing of the interval string " + s + " failed!", -1);

		// Brackets are stripped only when both ends carry one. Without brackets, both bounds end
		// up closed.
		boolean lo = s.charAt(0) == '(';
		boolean lc = s.charAt(0) == '[';
		boolean uo = s.charAt(len-1) == ')';
		boolean uc = s.charAt(len-1) == ']';
		String so = s;
		if((lo || lc) && (uo || uc))
			s = s.substring(1, len-1);

		DoubleInterval in = null;
		int ind;

		// A comma is the preferred separator, and the split happens at the last comma.
		ind = s.lastIndexOf(',');
		double lower;
		double upper;
		if(ind > 0) {
			if(ind <= 0) throw new ParseException("Parsing of the interval string " + so + " failed!", -1);
			String ls = s.substring(0, ind);
			String us = s.substring(ind+1);
			try {
				lower = MathTools.parseDouble(ls);
				upper = MathTools.parseDouble(us);
				in = new DoubleInterval(lower, upper);
			} catch(NumberFormatException nfe) {
				throw new ParseException("Parsing of the interval string " + so + " failed!", -1);
			}
		} else {
			// mask exponent signs and a leading sign so that only a separating '-' is found
			String s2 = s.toLowerCase().replace("e-", "**");
			s2 =  s2.charAt(0) == '-' ? "*" + s2.substring(1) : s2;
			ind = s2.indexOf('-');
			if(s.equals("empty")) {
				lower = 1;
				upper = -1;
			} else if(ind == -1)
				try {
					// A bare number yields the single-point interval [x, x].
					lower = MathTools.parseDouble(s);
					upper = lower;
				} catch(NumberFormatException nfe) {
					throw new ParseException("Parsing of the interval string " + s + " failed!", -1);
				}
			else
				try {
					String ls = s.substring(0, ind);
					String us = s.substring(ind+1);
					lower = MathTools.parseDouble(ls);
					upper = MathTools.parseDouble(us);
				} catch(NumberFormatException nfe) {
					throw new ParseException("Parsing of the interval string " + s + " failed!", -1);
				}
			in = new DoubleInterval(lower, upper);
		}

		in.setLowerClosed(!lo);
		in.setUpperClosed(!uo);

		return in;
	}

	/**
	 * Only the two bounds are written; the closedness flags are not part of the external form.
	 */
	@Override
	public void writeExternal(ObjectOutput out)
	throws IOException {
		out.writeDouble(lower);
		out.writeDouble(upper);
	}

	@Override
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		lower = in.readDouble();
		upper = in.readDouble();
	}
	
	public static DoubleInterval getInfInterval()
	{
		return new DoubleInterval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}	

	@Override
	public DoubleInterval clone() {
		// Copies only the bounds, not the closedness flags.
		return new DoubleInterval(lower, upper);
	}

	private double lower;
	private double upper;
	
}
