/*
 * Decides between two branches of an act graph and schedules them rather than running them. The
 * optional if and ifNot conditions are combined with AND into one flag. When the flag holds, the
 * do act is queued; otherwise the else act is queued, and the next act, if present, follows either
 * one. A condition must be an external boolean or one of the two fixed content ids, or an
 * ExecutionException is thrown. Every exception is caught and turned into a failed
 * ElementaryActReturn.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecuteActAction;
import concise.acts.run.action.ExecutionAction;
import concise.external.External;
import concise.external.values.ExternalBoolean;
import concise.session.Session;

import java.util.ArrayList;

public class Do extends ElementaryAct {
	/**
	 * Evaluated when the class is initialised, so registering id 271 depends on the class being
	 * loaded; the field only keeps the registry's return value.
	 */
	public final static boolean ISREGISTERED = ElementaryActRegistry.register(271, new Do());

	private final String IF = "if(English,ElementaryActs)";
	private final String IF_NOT = "ifNot(English,ElementaryActs)";
	private final String DO = "do(English,ElementaryActs)";
	private final String ELSE = "else(English,ElementaryActs)";
	private final String NEXT = "next(English,ElementaryActs)";

	private final String COMMENT = "comment(English,ElementaryActs)";

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug) {
		int rootId = action.getActRootId();
		StringBuilder message = new StringBuilder();
		ElementaryActReturn ret;
		String comment=null;
		try {
			// Both conditions are optional: a null variable means that condition is not set, and
			// if both are set both must pass.
			Variable ifVar = re.fetchVariable(rootId, IF, false);
			Variable ifNotVar = re.fetchVariable(rootId, IF_NOT, false);
			
			// Read before the conditions are checked, so a comment is still attached when a
			// condition later throws.
			comment=sess.getString(rootId, COMMENT, false);

			if (debug) {
				if (ifVar != null) {
					message.append("if(").append(ifVar).append(") ");
				} else if (ifNotVar != null) {
					message.append("if not(").append(ifNotVar).append(") ");
				}
			}

			// Starts true so an act without conditions takes the do branch, and each condition can
			// only clear it. Example: if true with ifNot true gives true and not true, which is
			// false, so else is queued.
			boolean excecute = true;

			// 15 is the id of true, 14 the id of false
			if (ifVar != null) {
				int contId = ifVar.getContentId();
				if (sess.isExternal(contId)) {
					External ex = sess.getExternal(contId);
					if (!(ex instanceof ExternalBoolean))
						throw new ExecutionException(rootId, "non boolean condition type: '" + ex.getSimpleName() + "' found");
					excecute &= ((ExternalBoolean) ex).get();
				} else if (contId == 15 || contId == 14) {
					excecute &= contId == 15;
				} else
					throw new ExecutionException(rootId, "invalid conditional variable found");
			}
			if (ifNotVar != null) {
				int contId = ifNotVar.getContentId();
				if (sess.isExternal(contId)) {
					External ex = sess.getExternal(contId);
					if (!(ex instanceof ExternalBoolean))
						throw new ExecutionException(rootId, "invalid conditional variable type '" + ex.getSimpleName() + "' found");
					excecute &= !((ExternalBoolean) ex).get();
				} else if (contId == 15 || contId == 14) {
					excecute &= contId == 14;
				} else
					throw new ExecutionException(rootId, "invalid conditional variable found");
			}
			
			
			// The list holds do or else first, never both, then next.
			ArrayList<ExecutionAction> execList = new ArrayList<ExecutionAction>();

			Integer doRootId = sess.getEntry(rootId, DO);
			if (excecute && doRootId != null) {
				execList.add(new ExecuteActAction(doRootId));
			}

			Integer elseRootId = sess.getEntry(rootId, ELSE);
			if (!excecute && elseRootId != null) {
				execList.add(new ExecuteActAction(elseRootId));
			}

			Integer nextRootId = sess.getEntry(rootId, NEXT);
			if (nextRootId != null) {
				execList.add(new ExecuteActAction(nextRootId));
			}

			ret = new ElementaryActReturn(action, execList, message.toString());
		} catch (Exception e) {
			ret = new ElementaryActReturn(action, message.toString(), e);
		}
		
		if (comment!=null) ret.setComment(comment); // setting the comment if found

		return ret;
	}
}
