/*
 * Console driver that exercises Union of RealInterval in three stages and prints every result
 * rather than asserting it. First it adds the UNITETEST intervals one by one, printing the union
 * and its hull after each step. Then it cuts a union of CUTTTEST_INIT with each interval of
 * CUTWITHINTERVALS in turn. Finally it intersects that same starting union with a union of
 * CUTWITHUNION.
 */
package tools.test;

import tools.math.interval.RealInterval;
import tools.math.interval.Union;

@SuppressWarnings("unchecked")
public class UnionTest {

	private static final RealInterval[] UNITETEST = { new RealInterval(1),
			new RealInterval(3, 5),new RealInterval(2), new RealInterval(-1,3), new RealInterval(-2,3), new RealInterval(6,7),
			new RealInterval(7,9),new RealInterval(5.5,7), new RealInterval(3,12) };
	
	private static final RealInterval[] CUTTTEST_INIT = { new RealInterval(1, 1.2),new RealInterval(3, 5),
			new RealInterval(7, 11), new RealInterval(-3, -1.5) };
	
	/**
	 * Cut operands include half-unbounded and fully unbounded intervals built from the Double
	 * infinities.
	 */
	private static final RealInterval[] CUTWITHINTERVALS = {
		new RealInterval(-2, Double.POSITIVE_INFINITY),
		new RealInterval(-2, 5),
		new RealInterval(-2, 7),
		new RealInterval(1, 2),
		new RealInterval(-1.7, 1),
		new RealInterval(-1),
		new RealInterval(-2.2, Double.POSITIVE_INFINITY),
		new RealInterval(Double.NEGATIVE_INFINITY, 3.5),
		new RealInterval(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
	};
	
	private static final RealInterval[] CUTWITHUNION = { new RealInterval(-1.7, 1), new RealInterval(4, 9)};
	
	public static void main(String[] args) {
		
		System.out.println("************UNION CREATION & HULL TEST*********************");
		Union<RealInterval> u = new Union<RealInterval>();
		for(RealInterval in : UNITETEST) {
			System.out.print(in + "==>");
			u.add(in);
			System.out.println(u + ", hull:" + u.computeHull(new RealInterval()));
		}
		System.out.println("************UNION-INTERVAL INTERSECT TEST*********************");
		for(RealInterval in : CUTWITHINTERVALS) {
			// A new union is built from CUTTTEST_INIT on every pass, because the result of cut is
			// read back from u itself and each case must start from the same four intervals.
			u = new Union<RealInterval>(CUTTTEST_INIT);
			System.out.print(u + " *cut* " + in + " ==> ");
			u.cut(in);
			System.out.println(u);
		}
		System.out.println("************UNION-UNION INTERSECT TEST*********************");
		u = new Union<RealInterval>(CUTTTEST_INIT);
		Union<RealInterval> u2 = new Union<RealInterval>(CUTWITHUNION);
		System.out.println(u + " *cut* " + u2 + " ==> ");
		u.intersect(u2);
		System.out.println(u);
		
	}

}
