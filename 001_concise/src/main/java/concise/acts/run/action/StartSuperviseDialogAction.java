/*
 * Execution action that opens a supervise dialog. It is either built from a StartSuperviseAction,
 * whose root id and question and return variables it takes over, or built directly with no
 * supervise root id.
 */
package concise.acts.run.action;

import concise.acts.core.Variable;

import java.util.ArrayList;

public class StartSuperviseDialogAction extends ExecutionAction {

	private Integer superviseActionRootId;
	private ArrayList<Variable> questionVars;
	private Variable returnVar;

	/**
	 * Neither constructor assigns this field, so it keeps its default of false.
	 */
	private boolean timeout;

	public StartSuperviseDialogAction(StartSuperviseAction ssa, String message) {
		super(ssa.getActRootId(), message);
		this.superviseActionRootId = ssa.getActRootId();
		// Keeps the same list reference as the source action, so later changes to that list show
		// up here too.
		this.questionVars = ssa.getQuestionVars();
		this.returnVar = ssa.getReturnVar();
	}

	public StartSuperviseDialogAction(int rootId, String message, ArrayList<Variable> questionVars, Variable returnVar) {
		super(rootId, message);
		// A null supervise root id is what separates this directly built form from the one derived
		// from a StartSuperviseAction.
		this.superviseActionRootId = null;
		this.questionVars = questionVars;
		this.returnVar = returnVar;
	}

	public Integer getSuperviseActionRootId() {
		return superviseActionRootId;
	}

	public ArrayList<Variable> getQuestionVars() {
		return questionVars;
	}

	public Variable getReturnVar() {
		return returnVar;
	}

	public boolean isTimeout() {
		return timeout;
	}
}
