/*
 * Returns one ReturnAction for this act's root so that the runtime carries out the return; the act
 * reads no entries of its own, builds no message and has no error path.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.ReturnAction;
import concise.session.Session;

public class Return extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(280,new Return());

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug) {
		return new ElementaryActReturn(action,"",new ExecutionAction[]{new ReturnAction(action.getActRootId())},true);
	}
}
