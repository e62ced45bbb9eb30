/*
 * Base for literal tokens holding one external value. Writing connects that value directly below a
 * root node. Reading takes the node's external if it has one; otherwise it wraps the node's name.
 */
package concise.types.usage.atoms;

import concise.external.External;
import concise.external.objects.ExternalCharacter;
import concise.external.objects.ExternalName;
import concise.external.objects.ExternalUniqueString;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;

public abstract class Literal extends UsageToken {
	
	private External data;
	
	/**
	 * Leaves the data null until get fills it.
	 */
	public Literal() {}
	public Literal(char c) { data = new ExternalCharacter(c); }
	public Literal(int i) { data = new ExternalInteger(i); }
	public Literal(double d) { data = new ExternalDouble(d); }
	public Literal(External data) { this(); this.data = data; }
	public Literal(String s) {
		// The order of the checks decides the type. Empty text becomes the '\0' character,
		// integers are tried first, then single characters, then doubles, and anything else is a
		// unique string. So "7" is an integer, "x" a character, "1.5" a double and "ab" a string.
		if (s.isEmpty()) { data = new ExternalCharacter('\0'); return; }
		try {
			data = new ExternalInteger(Integer.parseInt(s));
		} catch (NumberFormatException nfe) {
			if (s.length() == 1) data = new ExternalCharacter(s.charAt(0));
			else
				try {
					data = new ExternalDouble(Double.parseDouble(s));
				} catch (NumberFormatException nfe2) {
					data = new ExternalUniqueString(s);
				}
		}
	}
	
	public External getData() { return data; }

	@Override
	public String toString() { return data.toString(); }

	@Override
	public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
		return connectToExisting(sess, rootId, fieldId, data);
	}

	@Override
	public void get(Session sess, int rootId) throws UsageException {
		setRootId(rootId);
		if (sess.isExternal(rootId)) data = sess.getExternal(rootId);
		else data = new ExternalName(sess.getName(rootId));
	}

}
