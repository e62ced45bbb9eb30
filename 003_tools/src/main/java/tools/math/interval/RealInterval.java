package tools.math.interval;

/**
 * Closed interval [lower, upper] of reals, the operand of IAMath. Unlike DoubleInterval, the no-arg
 * instance is the whole real line and bounds are never -0.0.
 */
public class RealInterval extends DoubleInterval {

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
		super(lower + 0.0, upper + 0.0);
	}

	/**
	 * @return true for [0, 0]
	 */
	public boolean isZero() {
		return getLower() == 0 && getUpper() == 0;
	}

	/**
	 * Sets this interval to its intersection with x (empty when they are disjoint).
	 */
	public void intersectThis(RealInterval x) {
		setLower(Math.max(getLower(), x.getLower()));
		setUpper(Math.min(getUpper(), x.getUpper()));
	}

	@Override
	public RealInterval clone() {
		return new RealInterval(getLower(), getUpper());
	}
}
