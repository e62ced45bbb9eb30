/*
 * A line-break token that cannot be united with neighbours and carries no data, so reading it
 * changes nothing.
 */
package concise.types.usage.atoms;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;

public class LineBreak extends UsageToken {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(LineBreak.class, 240);

	public boolean isUnitable() { return false; }

	@Override
	public Integer add(Session sess, int rootId, Integer fieldId) {
		// With a field, a token that already has a node is linked directly and returns null.
		// Otherwise the field's existing entry is reused, or an edge to 39 is created, and that
		// entry becomes the root.
		if (fieldId != null) {
			if (getRootId() != null) {
				sess.addSem(rootId, fieldId, getRootId());
				return null;
			} else {
				SimpleSem s = sess.getSem(rootId, fieldId);
				if (s == null) s = sess.addSem(rootId, fieldId, 39);
				setRootId(s.getEntry());
				return getRootId();
			}
		} else setRootId(rootId);
		return rootId;
	}

	@Override
	public void get(Session sess, int rootId) throws UsageException {}

	@Override
	public String toString() { return "&&\n"; }

}
