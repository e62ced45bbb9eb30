/*
 * Checked exception whose only state is the message handed to Exception.
 */
package tools.math;

public class MathException extends Exception{

	public MathException(String message) {
		super(message);
	}

}
