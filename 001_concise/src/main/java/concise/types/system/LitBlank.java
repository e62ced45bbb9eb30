/*
 * A usage token that prints as an empty string, whose add always returns 0 and whose get does
 * nothing.
 */
package concise.types.system;

import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;

class LitBlank extends UsageToken {
	@Override
	public String toString() { return ""; }
	
	/**
	 * Ignores the session, root id and field id, including a null field id.
	 */
	@Override
	public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException { return 0; }
	
	@Override
	public void get(Session sess, int rootId) throws UsageException {}
}
