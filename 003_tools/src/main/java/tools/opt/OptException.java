package tools.opt;

/**
 * Thrown when an optimisation fails.
 */
public class OptException extends Exception {

	public OptException(String message) {
		super(message);
	}
}
