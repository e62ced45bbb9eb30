/*
 * Reads the entry stored under one field of a handle into the entry variable. The handle path is
 * resolved with the inherited findTarget, then the first field content id is looked up on it. A
 * missing handle or field throws, and every exception is returned as a failed result rather than
 * propagated.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.session.Session;

public class Get extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(275,new Get());

	private static final String HANDLE="handle(English,ElementaryActs)";
	private static final String FIELD="field(English,ElementaryActs)";
	private static final String ENTRY="entry(English,ElementaryActs)";

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug){
		int rootId=action.getActRootId();

		StringBuilder message=new StringBuilder();

		try{
			int[] handleIds=re.getContentId(rootId,HANDLE, true);
			if (debug)
				printObjectIds(sess, message, handleIds);

			//find handle entry
			Integer handleId=findTarget(sess,handleIds);

			//append field
			int fieldId= re.getContentId(rootId, FIELD, true)[0];
			if (debug)
				message.append(".").append(sess.getDetailedString(fieldId)).append(" -> ");

			//fetch entry variable
			Variable var=re.fetchVariable(rootId, ENTRY,true);
			if (debug)
				message.append(var.toString());

			//find entry via handle and field

			Integer entryId=handleId;
			// A null handle skips the lookup so that both missing cases share the error below.
			if (entryId!=null)
				entryId=sess.getEntry(entryId,fieldId);

			// The message lists the whole path: for handle ids a, b and field f it joins their
			// detailed strings as a.b.f.
			if (entryId==null){
				String s="";
				for (int i:handleIds){
					s+=sess.getDetailedString(i)+".";
				}
				s+=sess.getDetailedString(fieldId);
				throw new ExecutionException(rootId,"failed to execute the act "+getClass().getSimpleName()+", reason: the field '"+s+"' was not found in the SM");
			}
			// The variable is written only on success; on failure it keeps its former content.
			var.setContentId(entryId);
			if (debug)
				message.append("... success, result: '").append(var).append("'");

			return new ElementaryActReturn(action,message.toString());
		} catch (Exception e){
			return new ElementaryActReturn(action,message.toString(),e);
		}
	}
}
