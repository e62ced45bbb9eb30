package concise.parser;

import concise.core.ConciseException;

/** An exception to throw by the reader code in case of serious problems
 * 
 *
 */
public class GrammarException extends ConciseException
{
	/**
	 * Constructs a grammar exception for the given reason.
	 * @param s the reason of the thrown exception
	 */
	public GrammarException(String s)
	{
		super(s);
	}
	
	/**
	 * Constructs a grammar exception with a genereal message.
	 */
	public GrammarException()
	{
		// Uses a fixed text so callers that have no reason still get a descriptive message.
		this("Grammar exception");
	}
	
	
}
