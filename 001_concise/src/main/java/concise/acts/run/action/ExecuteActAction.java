/*
 * Execution action that asks for the act at the given root id to run, with an empty message.
 */
package concise.acts.run.action;

public class ExecuteActAction extends ExecutionAction {

	public ExecuteActAction(int actRootId) {
		super(actRootId);
	}
}
