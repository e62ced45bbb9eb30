/*
 * Makes the runtime jump: it reads the next entry of the act and returns a single JumpAction from
 * this act's root to the first content id found there, with an empty message.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.JumpAction;
import concise.session.Session;

public class Goto extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(281,new Goto());

	private final String NEXT="next(English,ElementaryActs)";

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug) {
		int rootId=action.getActRootId();

		try{
			int[] nextId= re.getContentId(rootId, NEXT, true);

			return new ElementaryActReturn(action,"",new ExecutionAction[]{new JumpAction(rootId,nextId[0])},true);
		}catch (Exception e){
			// A missing next entry or any other exception becomes a failed result.
			return new ElementaryActReturn(action,"",e);
		}
	}
}
