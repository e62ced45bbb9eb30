/*
 * Carries only an act root id and an empty message, so its class alone sets it apart from the
 * other actions.
 */
package concise.acts.run.action;

public class ReturnAction extends ExecutionAction {

	public ReturnAction(int actRootId) {
		super(actRootId);
	}
}
