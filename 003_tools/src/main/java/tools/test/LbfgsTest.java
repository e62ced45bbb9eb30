package tools.test;

import lbfgsb.DifferentiableFunction;
import lbfgsb.FunctionValues;

import tools.math.interval.RealInterval;
import tools.opt.OptException;
import tools.opt.unconstained.LbfgsB;

/**
 * LBFGS test. It is tested for the function (x+4)^2, with the starting point x=40 and box constraint x, in [10...infinity]. The final result should be x=10. This
 * small test runs with a very high accuracy; the printed expected results show two iterations.
 * 
 * @see LbfgsB
 */
public class LbfgsTest {

	public static void main(String args[]) {
		try {
			System.out.println("* RESULTS * ");
			LbfgsB lbfsgb = new LbfgsB(new DifferentiableFunction() {
				// f(x) = (x+4)^2 with gradient 2(x+4). At x=40 that gives f=1936 and g=88.
				public FunctionValues getValues(double q[]) {
					double p = q[0];
					System.out.println("Calculating function for x=" + p);
					return new FunctionValues(Math.pow(p + 4, 2), new double[] { 2 * (p + 4)});
				}
			}, new RealInterval[] { new RealInterval(10d, Double.POSITIVE_INFINITY)}, new double[] { 40}, LbfgsB.ACCURARCY_VERYHIGH, -1, -1.0, null);
			System.out.println("The final result: " + lbfsgb.getResult());
			// The expected lines are only printed for visual comparison; nothing checks them.
			System.out.println("* EXPECTED RESULTS *");
			System.out.println("Calculating function for x=40.0");
			System.out.println("Calculating function for x=39.0");
			System.out.println("Calculating function for x=35.0");
			System.out.println("Calculating function for x=10.0");
			System.out.print("The final result: point=[10.0], functionValue=196.0, gradient=[28.0], ");
			System.out.print("iterationsInfo=(iterations=2, functionEvaluations=4, stopType=OTHER_STOP_CONDITIONS,");
			System.out.println("stateDescription=CONVERGENCE: NORM OF PROJECTED GRADIENT <= PGTOL)");
		} catch (OptException ex) {
			ex.printStackTrace();
		}
	}
}
