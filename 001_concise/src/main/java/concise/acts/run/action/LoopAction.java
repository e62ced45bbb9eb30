/*
 * Loop execution action that carries a handle id and a field id next to its act root id. Unlike
 * the root id, both can be changed after construction through their setters.
 */
package concise.acts.run.action;

public class LoopAction extends ExecutionAction {

	private int handleId;

	private int fieldId;

	public LoopAction(int actRootId, int handleId, int fieldId) {
		super(actRootId);
		this.handleId = handleId;
		this.fieldId = fieldId;
	}

	public int getHandleId() {
		return handleId;
	}

	public void setHandleId(int handleId) {
		this.handleId = handleId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
}
