/*
 * Execution action that starts supervision. It keeps a do root id, an optional dialog root id,
 * question and return variables and a timeout variable. The timeout limit is looked up in the
 * session on every check rather than stored. An operation counter starts at zero, and nextOp
 * advances it against that limit.
 */
package concise.acts.run.action;

import concise.acts.core.Variable;
import concise.external.External;
import concise.external.values.ExternalInteger;
import concise.session.Session;

import java.util.ArrayList;

public class StartSuperviseAction extends ExecutionAction {

	private int doRootId;
	private Integer dialogId;

	private ArrayList<Variable> questionVars;

	private Variable returnVar;

	private Variable timeout;

	private int operations;

	public StartSuperviseAction(int actRootId, int doRootId, Integer dialogId, ArrayList<Variable> questionVars,
			Variable returnVar, Variable timeout, String message) {
		super(actRootId, message);
		this.doRootId = doRootId;
		this.dialogId = dialogId;
		this.questionVars = questionVars;
		this.returnVar = returnVar;
		this.timeout = timeout;
		operations = 0;
	}

	public int getDoRootId() {
		return doRootId;
	}

	public Integer getDialogRootId() {
		return dialogId;
	}

	public ArrayList<Variable> getQuestionVars() {
		return questionVars;
	}

	public Variable getReturnVar() {
		return returnVar;
	}

	/**
	 * Returns -1, meaning no limit, unless the timeout variable exists, has a content id, and the
	 * session's external value for that id is an ExternalInteger.
	 */
	public int getTimeout(Session sess) {
		if (timeout != null && timeout.getContentId() != null) {
			External ex = sess.getExternal(timeout.getContentId());
			if (ex instanceof ExternalInteger) {
				return ((ExternalInteger) ex).get();
			}
		}
		return -1;
	}

	public void nextOp() {
		operations++;
	}

	public boolean isTimedOut(Session sess) {
		int to = getTimeout(sess);
		// Times out only once the count is strictly above the limit. With a limit of 3, the fourth
		// nextOp call makes this true. A limit of -1 never times out.
		return to >= 0 && operations > to;
	}
}
