// Stand-in for interface DifferentiableFunction of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * A function to be minimised, giving its value and gradient at a point.
 */
public interface DifferentiableFunction {

	FunctionValues getValues(double[] point);
}
