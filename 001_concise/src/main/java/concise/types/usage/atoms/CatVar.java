/*
 * Holds a categorical variable's name as a usage token. Writing stores the name as a unique-string
 * external connected below a root node, and reading takes it back from a node. The subclasses
 * differ only in their printed prefix and their registry number.
 */
package concise.types.usage.atoms;

import concise.external.External;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;

public abstract class CatVar extends UsageToken {
	
	private String name;
	
	public CatVar() { this(""); }

	public CatVar(String name) {
		this.name = name;
	}
	
	public String getName() { return name; }
	
	public boolean isSelfReference() { return name.equals("&this"); }

	@Override
	public String toString() { return "#" + name; }

	@Override
	public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
		return connectToExisting(sess, rootId, fieldId, new ExternalUniqueString(name));
	}

	@Override
	public void get(Session sess, int rootId) throws UsageException {
		setRootId(rootId);
		External data = sess.getExternal(rootId);
		// The name is replaced only when the node holds a unique-string external; a missing or
		// differently typed external throws, though the root id is already set.
		if (data != null && data instanceof ExternalUniqueString) name = data.toString();
        else throw new UsageException("Failed to get the categorical variable from the node #" + rootId);
	}

}
