/*
 * Checked exception for a failed deserialization. Two of its constructors build the message from
 * the source object's simple class name, the string that failed and, optionally, a reason.
 */
package concise.core;

public class DeserializationException extends Exception {

	public DeserializationException(String msg) {
		super(msg);
	}

	public DeserializationException(Object source, String s) {
		super("The " + source.getClass().getSimpleName() +
			" failed to " + "deserialize the string '" + s + "'");
	}

	public DeserializationException(Object source, String s, String reason) {
		super("The " + source.getClass().getSimpleName() +
			" failed to " + "deserialize the string '" + s + "', reason: " + reason);
	}

}
