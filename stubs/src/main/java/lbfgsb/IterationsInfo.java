// Stand-in for class IterationsInfo of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * How a minimisation ended.
 */
public class IterationsInfo {

	public enum StopType {
		MAX_ITERATIONS, OTHER_STOP_CONDITIONS, ABNORMAL, USER
	}

	public final int iterations;
	public final int functionEvaluations;
	public final StopType type;
	public final String stateDescription;

	public IterationsInfo(int iterations, int functionEvaluations, StopType type, String stateDescription) {
		this.iterations = iterations;
		this.functionEvaluations = functionEvaluations;
		this.type = type;
		this.stateDescription = stateDescription;
	}

	@Override
	public String toString() {
		return "(iterations=" + iterations + ", functionEvaluations=" + functionEvaluations + ", stopType=" + type
				+ ", stateDescription=" + stateDescription + ")";
	}
}
