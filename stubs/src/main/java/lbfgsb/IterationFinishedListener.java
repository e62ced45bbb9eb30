// Stand-in for interface IterationFinishedListener of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * Told after each iteration of the minimiser.
 */
public interface IterationFinishedListener {

	/**
	 * @return false to stop the minimisation (stop type USER)
	 */
	boolean iterationFinished(double[] point, double functionValue, double[] gradient);
}
