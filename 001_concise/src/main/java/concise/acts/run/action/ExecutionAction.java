/*
 * Abstract base of the action classes. It holds an act root id and a message, both fixed at
 * construction; the one-argument constructor sets the message to the empty string.
 */
package concise.acts.run.action;

public abstract class ExecutionAction {

	private int actRootId;

	private String message;

	public ExecutionAction(int actRootId) {
		this(actRootId, "");
	}

	public ExecutionAction(int actRootId, String message) {
		this.actRootId = actRootId;
		this.message = message;
	}

	public int getActRootId() {
		return actRootId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Example: a JumpAction for act root 5 with message "hi" prints JumpAction{#5, hi}; with
		// the one-argument constructor it prints JumpAction{#5, }.
		return getClass().getSimpleName() + "{#" + actRootId + ", " + message + "}";
	}
}
