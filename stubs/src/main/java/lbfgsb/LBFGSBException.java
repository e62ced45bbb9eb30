// Stand-in for class LBFGSBException of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), which is not served by Maven.
package lbfgsb;

/**
 * Thrown when the minimiser cannot be run on the given input.
 */
public class LBFGSBException extends Exception {

	public LBFGSBException(String message) {
		super(message);
	}
}
