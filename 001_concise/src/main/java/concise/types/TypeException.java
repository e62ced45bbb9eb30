package concise.types;

import concise.core.ConciseException;

/**
 * Type system exceptions
 */
public class TypeException extends ConciseException
{
/**
 * Creates a new exception.
 *
 * @param message the message to be shown to the user
 */
public TypeException(String message)
{
	// The message is passed on unchanged and shown to the user.
	super(message);
}
}
