/*
 * Carries only an act root id and an empty message, so its class alone sets it apart from the
 * other actions.
 */
package concise.acts.run.action;

public class LeaveLocalAction extends ExecutionAction {

	public LeaveLocalAction(int actRootId) {
		super(actRootId);
	}
}
