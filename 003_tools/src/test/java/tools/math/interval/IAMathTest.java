/*
 * Checks IAMath interval operations: each result must enclose the exact real result, worked out
 * with BigDecimal from the doubles' exact values; division by an interval holding zero splits into
 * two parts; a negated Union stays ordered; and an IntegerInterval's text reads back.
 */
package tools.math.interval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

import org.junit.Test;

public class IAMathTest {

	/**
	 * new BigDecimal(double) takes the exact binary value, so bounds are compared without any
	 * rounding.
	 */
	private static void assertEncloses(RealInterval r, BigDecimal exact) {
		assertTrue(r + " encloses " + exact, new BigDecimal(r.getLower()).compareTo(exact) <= 0 && exact.compareTo(new BigDecimal(r.getUpper())) <= 0);
	}

	@Test
	public void resultsEncloseTheExactValue() {
		// none of these results is a double, so rounding to nearest would miss them
		RealInterval a = new RealInterval(0.1, 0.7), b = new RealInterval(0.2, 0.3);
		// These are the exact values of the stored doubles, not of the decimals written, so their
		// sums and products are the true ends of each result.
		BigDecimal al = new BigDecimal(0.1), ah = new BigDecimal(0.7), bl = new BigDecimal(0.2), bh = new BigDecimal(0.3);
		assertEncloses(IAMath.add(a, b), al.add(bl));
		assertEncloses(IAMath.add(a, b), ah.add(bh));
		assertEncloses(IAMath.sub(a, b), al.subtract(bh));
		assertEncloses(IAMath.mul(a, b), al.multiply(bl));
		assertEncloses(IAMath.mul(a, b), ah.multiply(bh));
		// Quotient ends come from lowest over highest and highest over lowest, 0.1/0.3 and
		// 0.7/0.2; DECIMAL128 rounds these non-terminating quotients to 34 digits.
		assertEncloses(IAMath.div(a, b), al.divide(bh, MathContext.DECIMAL128));
		assertEncloses(IAMath.div(a, b), ah.divide(bl, MathContext.DECIMAL128));
		assertEncloses(IAMath.pow(b, 3), bh.pow(3));
		// The base spans 0, so the square must start at 0, not 4; the upper end may lie only
		// slightly above 9.
		RealInterval sq = IAMath.pow(new RealInterval(-2, 3), 2);
		assertTrue(sq.getLower() == 0 && sq.contains(9.0) && sq.getUpper() < 9.001);
		assertTrue(IAMath.exp(IAMath.log(new RealInterval(5))).contains(5.0));
		// sin reaches its maximum 1 at pi/2, which lies in [1,2], so the upper bound must be
		// exactly 1.
		assertEquals(1.0, IAMath.sin(new RealInterval(1, 2)).getUpper(), 0);
		assertEncloses(IAMath.evenRoot(b, 2), bl.sqrt(MathContext.DECIMAL128));
	}

	@Test
	public void divisionByIntervalAroundZeroGivesTwoParts() {
		// Dividing 3..4 by -1..0 gives up to 3/-1 = -3, by 0..2 from 3/2 = 1.5, so the parts are
		// [-inf,-3] and [1.5,+inf].
		ArrayList<RealInterval> parts = new ArrayList<RealInterval>(IAMath.div2p(new RealInterval(3, 4), new RealInterval(-1, 2)).getData());
		assertEquals(2, parts.size());
		assertEquals(Double.NEGATIVE_INFINITY, parts.get(0).getLower(), 0);
		assertTrue(parts.get(0).contains(-3.0) && parts.get(0).getUpper() < -2.99);
		assertTrue(parts.get(1).contains(1.5) && parts.get(1).getLower() > 1.49);
		assertEquals(Double.POSITIVE_INFINITY, parts.get(1).getUpper(), 0);
		// For the same operands the single-result div must not be empty.
		assertFalse(IAMath.div(new RealInterval(3, 4), new RealInterval(-1, 2)).isEmpty());
	}

	@Test
	public void negatedUnionKeepsItsOrder() {
		Union<RealInterval> u = new Union<RealInterval>(new RealInterval(1, 2), new RealInterval(5, 6));
		// neg changes u in place, giving the parts [-6,-5] and [-2,-1], so the minimum is -6 and
		// the maximum -1.
		u.neg();
		assertEquals(-6.0, u.getMin().doubleValue(), 0);
		assertEquals(-1.0, u.getMax().doubleValue(), 0);
	}

	@Test
	public void negativeIntegerIntervalReadsBack() throws Exception {
		// Round-trips through toString and parse with both bounds negative.
		IntegerInterval i = IntegerInterval.parse(new IntegerInterval(-5, -2).toString());
		assertEquals(-5, (int) i.getLower());
		assertEquals(-2, (int) i.getUpper());
	}
}
