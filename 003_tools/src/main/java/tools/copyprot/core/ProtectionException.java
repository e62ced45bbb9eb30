/*
 * Checked exception for protection failures; wrapping keeps only the cause's simple class name and
 * message.
 */
package tools.copyprot.core;

public class ProtectionException extends Exception {

	public ProtectionException(String s) {
		super(s);
	}

	public ProtectionException(Exception ex) {
		super(ex.getClass().getSimpleName() + ":" + ex.getMessage());
	}
}
