package concise.acts;

import concise.core.graph.SemNode;

/**
 * Checked exception carrying the id of the failing node; the SemNode constructor takes that id
 * from the node's data and prefixes the node type and text to the message.
 */
public class ExecutionException extends Exception {
	private int nodeId;
	public ExecutionException(int nodeId, String message){
		super(message);
		this.nodeId = nodeId;
	}
	public ExecutionException(SemNode n, String message){
		this(n.getData().intValue(),"error executing the "+n.getType()+" node " +
				"'"+n.getDataString()+"': "+message);
	}
	public int getNodeId(){return nodeId;}
	
}
