/*
 * Abstract base that keeps the local variables of one run, bound by name, together with the
 * session and the root id it was created for. Variables are added, looked up and tested by name,
 * clear drops all of them, and toString lists them for display.
 */
package concise.acts.run;

import concise.acts.core.Variable;
import concise.core.ConciseException;
import concise.session.Session;

import java.util.Iterator;
import java.util.TreeMap;

public abstract class AbstractEnvironment {

	protected int rootId;
	protected Session sess;

	// this map maintains the name -> variable binding of the local variables
	private TreeMap<String, Variable> localVars;

	public AbstractEnvironment(Session sess, int rootId) {
		this.sess = sess;
		this.rootId = rootId;
		this.localVars = new TreeMap<String, Variable>();
	}

	public void clear(){
		// Drops every binding by swapping in a fresh empty map; rootId and sess stay as they were.
		localVars = new TreeMap<String, Variable>();
	}

	public int getRootId(){
		return rootId;
	}

	/*
	 * Variables
	 * 
	 */

	/**
	 * @param var
	 * @return
	 * @throws ConciseException
	 */
	public Variable add(Variable var) throws ConciseException {
		// The name is the map key, so a variable whose name is already bound replaces the earlier
		// one, and a null name makes the TreeMap throw NullPointerException.
		this.localVars.put(var.getName(), var);
		return var;
	}

	public Variable getVariable(String name){
		return this.localVars.get(name);
	}

	/**
	 * @param name
	 * @return
	 */
	public boolean hasVariable(String name){
		return this.localVars.containsKey(name);
	}

	/*
	 * Output
	 */
	@Override
	public String toString(){
		return this.toString("");
	}

	public String toString(String shift){
		StringBuilder sb = new StringBuilder(shift).append("Local Environment:\n");
		sb.append(shift).append(" Variables:\n");
		// TreeMap values come out in name order; a comma goes between entries but not after the
		// last one.
		Iterator<Variable> it = localVars.values().iterator();
		while(it.hasNext()){
			sb.append(shift).append("  <").append(it.next()).append(">");
			if(it.hasNext()) sb.append(",\n");
		}

		return sb.toString();
	}

}
