/*
 * Execution action that ends a supervise dialog. It carries an optional return root id and a
 * timeout flag, both fixed at construction, plus a return flag that stays false until setToReturn
 * changes it.
 */
package concise.acts.run.action;

public class EndSuperviseDialogAction extends ExecutionAction {

	private Integer returnRootId;
	private boolean timeout;
	private boolean ret;

	public EndSuperviseDialogAction(int actRootId, String message, Integer returnRootId, boolean timeout) {
		super(actRootId, message);
		this.returnRootId = returnRootId;
		this.timeout = timeout;
	}

	public boolean toReturn() {
		return ret;
	}

	public void setToReturn(boolean ret) {
		this.ret = ret;
	}

	public Integer getReturnRootId() {
		return returnRootId;
	}

	public boolean isTimeout() {
		return timeout;
	}
}
