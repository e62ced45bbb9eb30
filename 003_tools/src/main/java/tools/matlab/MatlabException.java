package tools.matlab;

/**
 * Failure of a MATLAB command or of the connection to MATLAB
 */
public class MatlabException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatlabException(String message) {
		super(message);
	}
}
