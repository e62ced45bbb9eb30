// Stand-in for class StopConditions of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * When the minimiser stops: relative reduction of f below factor * machine epsilon, infinity
 * norm of the projected gradient at most maxGradientNorm, or maxIterations iterations.
 */
public class StopConditions {

	double functionReductionFactor = 1e7;
	double maxGradientNorm = 1e-5;
	int maxIterations = -1;

	public void setFunctionReductionFactor(double factor) {
		functionReductionFactor = factor;
	}

	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}

	public void setMaxIterationsInactive() {
		maxIterations = -1;
	}

	public void setMaxGradientNorm(double norm) {
		maxGradientNorm = norm;
	}

	/**
	 * Then only a projected gradient of exactly 0 stops.
	 */
	public void setMaxGradientNormInactive() {
		maxGradientNorm = 0;
	}
}
