// Stand-in for class Result of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

import java.util.Arrays;

/**
 * The last point of a minimisation with its value and gradient.
 */
public class Result {

	public final double[] point;
	public final double functionValue;
	public final double[] gradient;
	public final IterationsInfo iterationsInfo;

	public Result(double[] point, double functionValue, double[] gradient, IterationsInfo iterationsInfo) {
		this.point = point;
		this.functionValue = functionValue;
		this.gradient = gradient;
		this.iterationsInfo = iterationsInfo;
	}

	@Override
	public String toString() {
		return "point=" + Arrays.toString(point) + ", functionValue=" + functionValue + ", gradient="
				+ Arrays.toString(gradient) + ", iterationsInfo=" + iterationsInfo;
	}
}
