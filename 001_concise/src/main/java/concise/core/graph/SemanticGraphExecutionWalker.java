/*
 * Walks a semantic graph depth-first and runs each executable node whose type matches one of four
 * codes, reading its arguments from the node's function targets and acting through the Session:
 * adding sem templates or replacing an external value with a converted one. Argument checks raise
 * ExecutionException inside process, whose message is stored and turned into a ConciseException by
 * walk once the traversal returns. Edges, cycles and returns from nodes or edges do nothing.
 */
package concise.core.graph;

import concise.acts.ExecutionException;
import concise.core.ConciseException;
import concise.core.memory.SemTemplate;
import concise.external.External;
import concise.external.ExternalConversionException;
import concise.external.ExternalConverters;
import concise.external.MutableExternal;
import concise.session.Session;

import java.util.ArrayList;

import tools.graph.walker.GraphDepthFirstWalkerAdapter;

public class SemanticGraphExecutionWalker extends GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge> {

	private SemanticGraph sg;
	private String errorString;

	public SemanticGraphExecutionWalker(SemanticGraph sg) {
		super();
		this.sg = sg;
	}
	
	public void walk(SemNode n) throws ConciseException {
		if (n != null) {
			this.internalWalk(n);
		}
		if (errorString != null) {
			throw new ConciseException(errorString);
		}
	}
	
	@Override
	public int process(SemNode n) {
		if (n.isExecutable()) {
			if (n.getType() == 105) {
				try {
					// The code reads targets by position, in the order of the ids asked for; the
					// kind checks run before the truth test, so they fail even when the condition
					// is false.
					ArrayList<SemNode> targets = n.getFuncTargets(new int[]{114, 113, 109, 100});
					if (!targets.get(0).isBoolean()) {
						throw new ExecutionException(n,"Boolean value required for the target of the "+
								Session.getInstance().getName(114)+" node.");
					}
					if (!targets.get(3).isExternalValue()) {
						throw new ExecutionException(n,"The target of the "+
								Session.getInstance().getName(100)+" must be an external value node.");
					}
					// Only a true condition adds the template; its last part is the fourth
					// target's data rather than its string as in type 104.
					if (targets.get(0).isTrue()) {
						Session.getInstance().addSem(new SemTemplate(targets.get(1).getDataString(), targets.get(2).getDataString(), 
								targets.get(3).getData()));
					}
				} catch (ExecutionException ex) {
					// Stores the message for walk to rethrow and returns 2 instead of 0.
					errorString = ex.getMessage();
					return 2;
				}
			} else if (n.getType() == 104) {
				try {
					ArrayList<SemNode> targets = n.getFuncTargets(new int[]{114, 113, 109, 100});
					if (!targets.get(0).isBoolean()) {
						throw new ExecutionException(n,"Boolean value required for the target of the "+
								Session.getInstance().getName(114)+" node.");
					}
					if (targets.get(0).isTrue()) {
						Session.getInstance().addSem(new SemTemplate(targets.get(1).getDataString(), targets.get(2).getDataString(), 
								targets.get(3).getDataString()));
					}
				} catch (ExecutionException ex) {
					errorString = ex.getMessage();
					return 2;
				}
			} else if (n.getType() == 102) {
				try {
					ArrayList<SemNode> targets = n.getFuncTargets(new int[]{114, 113, 109, 100});
					if (!targets.get(0).isBoolean()) {
						throw new ExecutionException(n,"Boolean value required for the target of the "+
								Session.getInstance().getName(114)+" node.");
					}
					if (targets.get(0).isTrue()) {
						SemNode sn = targets.get(1);
						// The field is looked up by the integer data of the third target, on the
						// handle node given by the second.
						SemEdge e = sn.getChildEdge(targets.get(2).getData());
						if (e == null) throw new ExecutionException(n, "Field "+targets.get(2).getDataString()+
								" not found for the handle "+sn.getDataString()+".");
						e.getTarget().getExternalData();
					}
				} catch (ExecutionException ex) {
					errorString = ex.getMessage();
					return 2;
				}
			} else if (n.getType() == 101) {
				try {
					ArrayList<SemNode> targets = n.getFuncTargets(new int[]{114, 187, 194});
					if (!targets.get(0).isBoolean()) {
						throw new ExecutionException(n,"Boolean value required for the target of the "+
								Session.getInstance().getName(114)+" node.");
					}
					if (!targets.get(1).isExternal()) throw new ExecutionException(n,"The target of the "+
							Session.getInstance().getName(187)+" must be an external node.");
					if (!targets.get(2).isExternalValue()) throw new ExecutionException(n,"The target of the "+
							Session.getInstance().getName(194)+" must be an external value node.");
					
					if (targets.get(0).isTrue()) {
						External source = targets.get(1).getExternalData();
						External target = targets.get(2).getExternalData();
						MutableExternal res;
						// The source is converted to the target's own class, and the result is
						// only accepted when the target value is mutable; a failed conversion
						// surfaces as an ExecutionException with the converter's message.
						if (target instanceof MutableExternal) {
							try {
								res = (MutableExternal) ExternalConverters.convert(source, target.getClass());
							} catch (ExternalConversionException ex) {
								throw new ExecutionException(n,ex.getMessage());
							}
						} else {
							throw new ExecutionException(n,"The target must be an external value.");
						}
						// The converted value replaces the external stored under the target node's
						// data.
						Session.getInstance().changeExternal(targets.get(2).getData(), res);
					}
				} catch (ExecutionException ex) {
					errorString = ex.getMessage();
					return 2;
				}
			}
		}
		return 0;
	}

	@Override
	public int process(SemEdge e) {
		return 0;
	}
	
	@Override
	public int processCircle(SemEdge e) {
		return 0;
	}
	
	@Override
	public void returnFromNode(SemNode n) {}
	
	@Override
	public void returnFromEdge(SemEdge e) {}

}
