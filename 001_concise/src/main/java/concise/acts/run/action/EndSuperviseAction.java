/*
 * Marks the end of supervision for one act, given by its root id, with an empty message.
 */
package concise.acts.run.action;

public class EndSuperviseAction extends ExecutionAction {

	public EndSuperviseAction(int actRootId) {
		super(actRootId);
	}
}
