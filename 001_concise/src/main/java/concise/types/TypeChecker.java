package concise.types;

import concise.core.ConciseException;
import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.system.TypeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Checks a whole graph for errors in the typing
 */
public class TypeChecker
{         
/**
 * The constant that shows that the checker should
 * not abort checking and continue with the next unit.
 */
public static final int STATUS_CONTINUE=0;

/**
 * The constant that shows that the checker should
 * immediately abort and return.
 */
public static final int STATUS_RETURN=1;


/**
 * The session that is used.
 */
private Session sess;  

/**
 * The ID of the top node.
 */
private Integer rootId;


/**
 * The type system that is used
 */
private TypeSystem ts;


/**
 * The list of units that we have to process
 */
private Stack<Integer> toProcess;

/**
 * The finished units
 */
private TreeSet<Integer> finished;
               

/**
 * Units that produced errors
 */
private HashMap<Integer,String> errorMap;


/**
 * The output buffer.
 */
private StringBuilder out;





/**
 * Creates a new type checker for a given root using
 * a given type system
 */
public TypeChecker(Session sess, Integer rootId, TypeSystem ts)
{
	this.rootId=rootId;
	this.ts=ts;
	this.sess = sess;		

}



/**
 * Runs the check under the authority of the type system's root
 * and restores the previous authority afterwards.
 */
public void start() throws ConciseException
{
	// With a null type system nothing runs and out is never built, so getOutput() returns null.
	if (ts!=null)
	{
		// setCurrentAuthId returns the previous id; it is restored in finally so a failing walk
		// never leaves the session under the type system's authority.
		int authId=sess.setCurrentAuthId(ts.getRootId());
		try {
			internalWalk(rootId);
		} finally {
			sess.setCurrentAuthId(authId);
		}
	}
}

	/**
	* Gets the output of this checker.
	*	
	* @return the output of this checker
	*/
	public StringBuilder getOutput()
	{
		return out;
	}







/**
 * Walks through the graph starting at rootId
 */
private void internalWalk(int rootId)
{
	errorMap=new HashMap<Integer, String>();
	out = new StringBuilder();
	toProcess = new Stack<Integer>();
	finished = new TreeSet<Integer>();
	Integer currentId=rootId;
	int nodesChecked = 0;

	// Depth-first walk: the root is checked first, then ids popped from the stack until it is
	// empty.
	while (currentId!=null || !toProcess.isEmpty())
	{        
		if (currentId==null)  currentId = toProcess.pop();
		String typeName;
		typeName=sess.getTypeName(currentId);
		out.append("* Node ").append(sess.getName(currentId.intValue()));
		if (typeName!=null) out.append("(").append(typeName).append(")");
		out.append(": ");

		if (typeName!=null)
		{
			TypeDef td=ts.getTypeDef(typeName);
			if (td!=null && td.isValid())
			{

				try {
					ArrayList<SimpleSem> checked=td.checkTypes(sess, currentId, ts, out);                    
					// A node counts as finished only when checkTypes returns; a node that threw is
					// not added and its entries are not queued.
					finished.add(currentId);
					for (SimpleSem s: checked)
					{
						// Finished ids and ids already waiting on the stack are skipped, so an
						// entry is never queued twice at the same time.
						if (!finished.contains(s.getEntry()) && !toProcess.contains(s.getEntry()))
						toProcess.add(s.getEntry());
					}

				} catch (Exception ex) {
					out.append("* error:").append(ex.getMessage()).append("\n");
					errorMap.put(currentId,ex.getMessage());
				}
				// Counts every node with a valid type definition, including those whose check
				// threw.
				nodesChecked++;
			} else {
				// Unknown or invalid types are written to the output but not recorded in errorMap.
				out.append("* error: unknown type:").append(typeName).append("\n");
			}
		} else {
			out.append("untyped node.\n");
		}

		// Cleared so the next round pops from the stack.
		currentId=null;
	
	}
		out.append("Total number of nodes checked:").append(nodesChecked);
}


}
