/*
 * Callback pair for a selected graph edge or node, each receiving the event that holds it.
 */
package concise.editor.graphview;

public interface GraphItemSelectionListener
{
	public void edgeSelected(GraphItemSelectionEvent ses);
	public void nodeSelected(GraphItemSelectionEvent ses);

}
