/*
 * Carries the sem involved in a semantic graph change to listeners, plus a second sem for changes;
 * the two-argument constructor leaves that second sem null.
 */
package concise.core.graph;

import concise.core.memory.SimpleSem;

import java.util.EventObject;

public class SemanticGraphEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private SimpleSem sem, oldSem;
	
	public SemanticGraphEvent(SemanticGraph source, SimpleSem sem) {
		this(source, sem, null);
	}

	public SemanticGraphEvent(SemanticGraph source, SimpleSem sem, SimpleSem oldSem) {
		super(source);
		this.sem = sem;
		this.oldSem = oldSem;
	}
	
	public SimpleSem getSem() {
		return sem;
	}
	
	public SimpleSem getOldSem() {
		return oldSem;
	}
}
