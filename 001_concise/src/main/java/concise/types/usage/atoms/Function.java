/*
 * A usage token pairing a function name with an argument list. Writing connects an object node,
 * then adds the name under field 136 as a unique-string external unless that field already exists.
 * The arguments go under field 3, but only when the list is non-empty. Reading follows the same
 * two fields back.
 */
package concise.types.usage.atoms;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;

public class Function extends UsageToken {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(Function.class, 29);
	
	private String name;
	private FunArgs args;
	
	public Function() { this("", new FunArgs()); }
	public Function(String name) { this(name, new FunArgs()); }
	public Function(String name, FunArgs args) { this.name = name; this.args = args; }
	
	public String getName() { return name; }
	public FunArgs getArgs() { return args; }
	
	public void add(UsageToken t) { args.add(t); }

	@Override
	public String toString() { return new StringBuilder().append('#').append('!').append(name).append('&').append('(')
			.append(args.toString("&,")).append('&').append(')').toString(); }

	@Override
	public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
		Integer id;
		// The session's next free object id is offered as the node to connect; a null result skips
		// writing both fields.
		id = connectToExisting(sess, rootId, fieldId, sess.getNextFreeObjectId());
		if (id != null) {
			// Function Name
			SimpleSem s = sess.getSem(id, 136);
			if (s == null) sess.addSem(new SemTemplate(id, 136, new ExternalUniqueString(getName())));
			// Function Arguments
			if (args.size() > 0) args.add(sess, id, 3);
		}
		return id;
	}

	@Override
	public void get(Session sess, int rootId) throws UsageException {
		// Function Name
		SimpleSem s = sess.getSem(rootId, 136);
		// Both fields are optional when reading: a missing name or argument edge leaves the
		// current value unchanged.
		if (s != null) name = sess.getExternal(s.getEntry()).toString();
		// Function Arguments
		s = sess.getSem(rootId, 3);
		if (s != null) args.get(sess, s.getEntry());
		// The root id is set only after both fields are read, unlike the atoms that set it first.
		setRootId(rootId);
	}

}
