/*
 * Receives SemanticGraph's notifications of non-silent edge additions, removals and replacements.
 */
package concise.core.graph;

public interface SemanticGraphListener {

	public void semAdded(SemanticGraphEvent sgevent);
	
	public void semRemoved(SemanticGraphEvent sgevent);
	
	public void semChanged(SemanticGraphEvent sgevent);
}
