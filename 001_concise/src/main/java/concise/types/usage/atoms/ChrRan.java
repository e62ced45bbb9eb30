/*
 * Wraps an integer interval as a usage token. Writing connects it as an integer-interval external
 * below a root node, and reading restores it from a node. The no-argument constructor starts from
 * a default interval that a later get replaces.
 */
package concise.types.usage.atoms;

import concise.external.External;
import concise.external.values.ExternalIntegerInterval;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;

import tools.math.interval.IntegerInterval;

public class ChrRan extends UsageToken {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(ChrRan.class, 235);
	
	private IntegerInterval ii;
	
	public ChrRan() { this(new IntegerInterval()); }
	public ChrRan(int lower, int upper) { ii = new IntegerInterval(lower, upper); }
	public ChrRan(IntegerInterval ii) { this.ii = ii; }
	
	public IntegerInterval getRange() { return ii; }

	@Override
	public String toString() { return ii.toString(); }

	@Override
	public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
		return connectToExisting(sess, rootId, fieldId, new ExternalIntegerInterval(ii));
	}

	@Override
	public void get(Session sess, int rootId) throws UsageException {
		setRootId(rootId);
		External data = sess.getExternal(rootId);
		// Only an integer-interval external is accepted here. A missing or differently typed node
		// throws, although the root id has already been recorded above.
		if (data != null && data instanceof ExternalIntegerInterval) ii = ((ExternalIntegerInterval)data).get();
		else throw new UsageException("Failed to get the character range from the node #" + rootId);
	}

}
