/*
 * Contract for objects that write their state as a string and rebuild it from such a string.
 */
package concise.core;

public interface Serializable {

	String serialize();

	void deserialize(String s) throws DeserializationException, InstantiationException;
}
