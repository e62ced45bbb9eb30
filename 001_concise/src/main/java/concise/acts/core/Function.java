/*
 * Abstract callable defined at a session handle, holding the session, handle id and name shared by
 * its external and internal kinds; call binds the caller's arguments and returns the outcome as an
 * ElementaryActReturn.
 */
package concise.acts.core;

import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.core.ConciseException;
import concise.session.Session;

import tools.classes.IndexedTreeMap;

public abstract class Function {
	protected Session sess;
	protected int rootId;
	protected String name;
	public Function(Session sess, int rootId, String name) throws ConciseException {
		this.sess=sess;
		this.rootId=rootId;
		this.name=name;
	}
	
	public String getName() {return name;}
	public int getRootId() {return rootId;}
	public abstract ElementaryActReturn call(ExecutionAction action, IndexedTreeMap<String, Variable> inOutArgs, IndexedTreeMap<String, VarConst> inArgs, IndexedTreeMap<String, Variable> outArgs,
			RuntimeEnvironment re, boolean debug);
	
	/**
	 * Chooses the kind by the handle's type id: 254 builds an ExternalFunction, 255 an
	 * InternalFunction, and a missing or other type id throws.
	 */
	public static Function getFunction(Session sess, int rootId) throws ConciseException {
		Integer funTypeId=sess.getTypeId(rootId);
		if (funTypeId==null){
			throw new ConciseException("invalid function found at handle #"+rootId);
		}
		else if (funTypeId==254){
			return new ExternalFunction(sess,rootId);
		}
		else if (funTypeId==255){
			return new InternalFunction(sess,rootId);
		}
		else {
			throw new ConciseException("invalid function found at handle #"+rootId);
		}
	}
}
