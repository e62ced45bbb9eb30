/*
 * Carries a selected graph edge or node to GraphItemSelectionListener callbacks; the edge and node
 * constructors wrap the item in a new GraphUIItemSelection, which the getters read back.
 */
package concise.editor.graphview;

import java.util.EventObject;

import tools.graph.ui.GraphUIEdge;
import tools.graph.ui.GraphUIItemSelection;
import tools.graph.ui.GraphUINode;

public class GraphItemSelectionEvent extends EventObject
{
	private GraphUIItemSelection sel;

	public GraphItemSelectionEvent(Object source, GraphUIItemSelection sel)
	{
		super(source);
		this.sel = sel;
	}
	
	public GraphItemSelectionEvent(Object source, GraphUIEdge edge)
	{
		super(source);
		sel = new GraphUIItemSelection(edge);
	}

	public GraphItemSelectionEvent(Object source, GraphUINode node)
	{
		super(source);
		sel = new GraphUIItemSelection(node);
	}
	
	public GraphUIEdge getSelectedEdge()
	{
		return (sel.getEdge());
	}
	
	public GraphUINode getSelectedNode()
	{
		return (sel.getNode());
	}
	
	/**
	 * Overwrites the protected source field inherited from EventObject, so getSource afterwards
	 * returns the new object.
	 */
	public void setSource(Object source)
	{
		this.source = source;
	}
}
