/*
 * Checks the Taylor coefficients DiffInterval computes for sqrt and for the powers -1 and 0 of an
 * independent variable at a point interval, comparing lower and upper bound separately.
 */
package tools.math.interval;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Taylor coefficients of sqrt and of negative and zero powers of an independent variable. */
public class DiffIntervalTest {

	@Test
	public void sqrtOfVariableAtFourGivesItsDerivatives() {
		// sqrt(4) = 2 and its first derivative is 1/(2*sqrt 4) = 0.25; at a point interval each
		// coefficient must have equal bounds.
		DiffInterval c = DiffInterval.sqrt(DiffInterval.getVar(2, new RealInterval(4)));
		// get(2) is the second derivative, 2! * (-1/64)
		double[] expected = {2, 0.25, -1.0 / 32};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], c.get(i).getLower(), 1e-12);
			assertEquals(expected[i], c.get(i).getUpper(), 1e-12);
		}
	}

	@Test
	public void negativeAndZeroPowersAreNotNarrowedWithTheBase() {
		// For 1/x at x = 2: value 1/2 = 0.5, first coefficient -1/x^2 = -0.25; power 0 gives the
		// constant 1.
		DiffInterval inv = DiffInterval.power(DiffInterval.getVar(1, new RealInterval(2)), -1);
		assertEquals(0.5, inv.get(0).getLower(), 1e-12);
		assertEquals(0.5, inv.get(0).getUpper(), 1e-12);
		assertEquals(-0.25, inv.get(1).getLower(), 1e-12);
		assertEquals(-0.25, inv.get(1).getUpper(), 1e-12);
		DiffInterval one = DiffInterval.power(DiffInterval.getVar(1, new RealInterval(2)), 0);
		assertEquals(1.0, one.get(0).getLower(), 1e-12);
		assertEquals(1.0, one.get(0).getUpper(), 1e-12);
	}
}
