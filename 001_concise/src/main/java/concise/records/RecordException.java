package concise.records;

import concise.core.ConciseException;

/**
 * An exception thrown when a Record could not be converted to concise semantics.
 *
 */
public class RecordException extends ConciseException
{
	/**
	 * Constructs a new record exception with the given message.
	 * @param s the message for this exception
	 */
	public RecordException(String s)
	{
		// Carries only a message; callers fold the underlying exception's text into it.
		super(s);
	}
	
	
}
