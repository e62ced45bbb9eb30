package tools.math.interval;

import tools.math.MathTools;

/**
 * Closed interval [lower, upper] of reals with double bounds, the operand of IAMath; an interval
 * with upper < lower counts as empty.
 */
public class RealInterval extends Interval<Double> {

	private double lo;
	private double hi;

	/**
	 * The whole real line [-inf, inf].
	 */
	public RealInterval() {
		this(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
	}

	/**
	 * The point interval [x, x].
	 */
	public RealInterval(double x) {
		this(x, x);
	}

	public RealInterval(double lower, double upper) {
		// adding 0.0 turns -0.0 into 0.0, which Double.compareTo (used by Union) ranks lower
		lo = lower + 0.0;
		hi = upper + 0.0;
	}

	@Override
	public boolean isEmpty() {
		return hi < lo;
	}

	/**
	 * @return true for [0, 0]
	 */
	public boolean isZero() {
		return lo == 0 && hi == 0;
	}

	/**
	 * @param o a Number or an Interval
	 */
	@Override
	public boolean contains(Object o) {
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			return lo <= d && d <= hi;
		}
		if (o instanceof Interval) {
			Interval in = (Interval) o;
			return in.isEmpty() || (lo <= in.getLower().doubleValue() && in.getUpper().doubleValue() <= hi);
		}
		return false;
	}

	/**
	 * Sets this interval to its intersection with x (empty when they are disjoint).
	 */
	public void intersectThis(RealInterval x) {
		lo = Math.max(lo, x.lo);
		hi = Math.min(hi, x.hi);
	}

	@Override
	public String toString() {
		return isEmpty() ? "empty" : "[" + MathTools.format(lo) + "," + MathTools.format(hi) + "]";
	}

	@Override
	public Double getLower() {
		return lo;
	}

	@Override
	public Double getUpper() {
		return hi;
	}

	@Override
	public void setLower(Double lower) {
		lo = lower;
	}

	@Override
	public void setUpper(Double upper) {
		hi = upper;
	}

	@Override
	public void neg() {
		double l = lo;
		lo = 0.0 - hi;
		hi = 0.0 - l;
	}

	/**
	 * @return upper - lower, -2 for empty, -1 for [-inf, inf], inf for half-infinite intervals
	 */
	@Override
	public double getWidth() {
		if (isEmpty()) return EMPTY_INTERVAL_WIDTH;
		if (isInfinite()) return TWOSIDED_INFINITE_WIDTH;
		return hi - lo;
	}

	@Override
	public Double getMid() {
		return lo == hi ? lo : lo / 2 + hi / 2;
	}

	@Override
	public RealInterval clone() {
		return new RealInterval(lo, hi);
	}

	@Override
	public boolean isInfinite() {
		return lo == Double.NEGATIVE_INFINITY && hi == Double.POSITIVE_INFINITY;
	}
}
