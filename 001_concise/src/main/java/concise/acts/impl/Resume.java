/*
 * Returns one ResumeAction for this act's root so that the runtime carries out the resume; the act
 * reads no entries of its own, builds no message and has no error path.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.ResumeAction;
import concise.session.Session;

public class Resume extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(284,new Resume());

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug) {
		return new ElementaryActReturn(action,"",new ExecutionAction[]{new ResumeAction(action.getActRootId())},true);
	}
}
