/*
 * Prints a few IEEE double edge values and the RMath zero constants with their neighbouring
 * floats. It then exercises IAMath addition, multiplication, a log/exp round trip, and log on an
 * interval that reaches zero and below. The last step divides each dividend by its matching
 * divisor with div2p.
 */
package tools.test;

import tools.math.interval.IAMath;
import tools.math.interval.RMath;
import tools.math.interval.RealInterval;

/**
 * A class for test the real interval functions.
 * 
 * @see RealInterval
 */
public class IntervalTest {

	/**
	 * Paired by index with DIVISORS, so both arrays must keep the same length. The first four
	 * dividends are positive and the last four straddle zero.
	 */
	private static final RealInterval[] DIVIDENTS = {
	 new RealInterval(3, 4),
	 new RealInterval(3, 4),
	 new RealInterval(3, 4),
	 new RealInterval(3, 4),
	 new RealInterval(-3, 4),
	 new RealInterval(-3, 4),
	 new RealInterval(-3, 4),
	 new RealInterval(-3, 4),
	};

	/**
	 * Each group of four divides by a point, a positive, a negative, and a zero-containing
	 * divisor.
	 */
	private static final RealInterval[] DIVISORS = {
	 new RealInterval(2, 2),
	 new RealInterval(1, 2),
	 new RealInterval(-2, -1),
	 new RealInterval(-1, 2),
	 new RealInterval(2, 2),
	 new RealInterval(1, 2),
	 new RealInterval(-2, -1),
	 new RealInterval(-1, 2),
	};

	public static void main(String[] args) {
		// Plain Java double arithmetic gives Infinity, Infinity, NaN, and atan(+inf) = pi/2.
		System.out.println(Double.POSITIVE_INFINITY);
		System.out.println(+1. / 0.);
		System.out.println(0. / 0.);
		System.out.println(Math.atan(Double.POSITIVE_INFINITY));

		double d = 1.E-300;

		System.out.println("Zero = "+RMath.Zero);
    System.out.println("NegZero = "+RMath.NegZero);

    System.out.println("prevfp(Zero) = " + RMath.prevfp(RMath.Zero));
    System.out.println("nextfp(Zero) = " + RMath.nextfp(RMath.Zero));

    System.out.println("a = "+d);

		RealInterval x = new RealInterval(-3, -2);
		RealInterval y = new RealInterval(-6, 7);
    RealInterval z = new RealInterval();
    RealInterval w=new RealInterval();

    // For x = [-3,-2] and y = [-6,7], the endpoint sums give [-9, 5].
    z = IAMath.add(x,y);
    System.out.println("x = [" + x.getLower() + " , " + x.getUpper() + "]");
    System.out.println("y = [" + y.getLower() + " , " + y.getUpper() + "]");
    System.out.println("x+y = [" + z.getLower() + " , " + z.getUpper() + "]");
		// Endpoint products are 18, -21, 12 and -14, so the product spans [-21, 18].
		w=IAMath.mul(x,y);
		System.out.println("x*y = [" + w.getLower() + " , " + w.getUpper() + "]");

		RealInterval a = new RealInterval(5);
		// exp(log(5)) should enclose 5 again.
		RealInterval b = IAMath.log(a);
		RealInterval c = IAMath.exp(b);
		System.out.println("a= "+a);
		System.out.println("log(a)= "+b);
		System.out.println("exp(lowerg(a))= "+c);

		// The logarithm is not defined for values of zero or below, so any exception from this
		// step is caught and printed and the division loop still runs.
		try {
			a=new RealInterval(-5,0);
			c = IAMath.exp(IAMath.log(a));
			System.out.println("a= "+a);
			System.out.println("exp(lowerg(a))= "+c);
		} catch (Exception e) {
			System.out.println("Caught exception "+e);
		}

		for(int i=0; i< DIVIDENTS.length; i++) {
			System.out.println(DIVIDENTS[i]+"/"+DIVISORS[i]+"="+IAMath.div2p(DIVIDENTS[i],DIVISORS[i]));
		}
	}
}
