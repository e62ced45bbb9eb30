/*
 * Checks that LbfgsB, given a function's value and gradient, bounds per variable and a start
 * point, reaches the bounded minimum of a two-variable quadratic and reports its accuracy, point
 * and value.
 */
package tools.opt.unconstained;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lbfgsb.DifferentiableFunction;
import lbfgsb.FunctionValues;

import org.junit.Test;

import tools.math.interval.RealInterval;

public class LbfgsBTest {

	@Test
	public void findsMinimumOfBoundedQuadratic() throws Exception {
		// f = (x-3)^2 + 2(y+1)^2 + xy has its free minimum at (4,-2); with x <= 1 the minimum is
		// at x = 1, y = -1.25, f = 2.875
		DifferentiableFunction f = new DifferentiableFunction() {
			public FunctionValues getValues(double[] p) {
				double x = p[0], y = p[1];
				// At x = 1 the y-gradient 4(y+1)+1 is zero for y = -1.25, and f = 4 + 0.125 - 1.25
				// = 2.875.
				return new FunctionValues((x - 3) * (x - 3) + 2 * (y + 1) * (y + 1) + x * y, new double[] {2 * (x - 3) + y, 4 * (y + 1) + x});
			}
		};
		// x is bounded only above by 1 and y to [-5,5]; the start (-3,4) lies inside both.
		LbfgsB opt = new LbfgsB(f, new RealInterval[] {new RealInterval(Double.NEGATIVE_INFINITY, 1), new RealInterval(-5, 5)},
				new double[] {-3, 4}, LbfgsB.ACCURARCY_VERYHIGH, 100, 1e-9, null);
		assertTrue(opt.isAccuraryReached());
		assertEquals(1, opt.getResX()[0], 1e-7);
		assertEquals(-1.25, opt.getResX()[1], 1e-7);
		assertEquals(2.875, opt.getResFx(), 1e-10);
	}
}
