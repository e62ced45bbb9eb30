// Stand-in for class FunctionValues of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * Value and gradient of a function at one point.
 */
public class FunctionValues {

	public final double functionValue;
	public final double[] gradient;

	public FunctionValues(double functionValue, double[] gradient) {
		this.functionValue = functionValue;
		this.gradient = gradient;
	}
}
