/*
 * Execution action that goes from one act root id to a next act root id, with an empty message.
 */
package concise.acts.run.action;

public class JumpAction extends ExecutionAction {

	private int nextActRootId;

	public JumpAction(int actRootId, int nextActRootId) {
		super(actRootId);
		this.nextActRootId = nextActRootId;
	}

	public int getNextActRootId() {
		return nextActRootId;
	}
}
