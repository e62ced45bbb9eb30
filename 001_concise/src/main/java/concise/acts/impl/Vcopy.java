/*
 * Copies the content of from, which may be a variable or a constant, into the variable to; the
 * rule for which content is copied is stated at the copy step below. Exceptions are returned as a
 * failed result.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.core.VarConst;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.session.Session;

public class Vcopy extends ElementaryAct {

	public final static boolean ISREGISTERED=ElementaryActRegistry.register(278,new Vcopy());

	private final String FROM="from(English,ElementaryActs)";
	private final String TO="to(English,ElementaryActs)";

	public Vcopy() {

	}

	/**
	 * Nothing is returned apart from the message; to is changed in place.
	 */
	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug){
		int rootId=action.getActRootId();

		StringBuilder message=new StringBuilder();

		try{
			VarConst from= re.fetchVarConst(rootId, FROM, true);
			if (debug)
				message.append("'").append(from).append("' -> ");

			Variable to= re.fetchVariable(rootId, TO, true);
			if (debug)
				message.append("'").append(to).append("'... ");

			// Only external content is copied, along with its category. Any other content of from,
			// or none, leaves to empty instead of pointing at the same id.
			if (from.getContentId()!=null && sess.isExternal(from.getContentId())){
				// The category is taken over before copyContent, so to ends with both the category
				// and the content of from.
				to.setCategoryId(from.getCategoryId());
				to.copyContent(from);
			}else
				to.setEmpty();

			if (debug)
				message.append("succsess, result: '").append(to).append("'");

			return new ElementaryActReturn(action,message.toString());
		} catch (Exception e){
			return new ElementaryActReturn(action,message.toString(),e);
		}

	}

}
