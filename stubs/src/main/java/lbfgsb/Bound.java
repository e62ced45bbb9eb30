// Stand-in for class Bound of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * Bounds of one variable; null means unbounded on that side.
 */
public class Bound {

	private final Double lower;
	private final Double upper;

	public Bound(Double lower, Double upper) {
		this.lower = lower;
		this.upper = upper;
	}

	double lower() {
		return lower == null ? Double.NEGATIVE_INFINITY : lower;
	}

	double upper() {
		return upper == null ? Double.POSITIVE_INFINITY : upper;
	}
}
