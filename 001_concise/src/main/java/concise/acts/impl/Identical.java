/*
 * Compares the contents of left and right and stores the answer as a new ExternalBoolean in
 * result. Equal means the same content id, or two external objects of the same type id whose
 * wrapped objects are equal by equals. Any null content id, or distinct ids that are not both
 * external, gives false.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.core.VarConst;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.external.values.ExternalBoolean;
import concise.session.Session;

public class Identical extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(277,new Identical());

	private static final String LEFT="left(English,ElementaryActs)";
	private static final String RIGHT="right(English,ElementaryActs)";
	private static final String RESULT="result(English,ElementaryActs)";

	public Identical() {}

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug){
		int rootId=action.getActRootId();

		StringBuilder message;

		message=new StringBuilder();

		try{
			VarConst left= re.fetchVarConst(rootId, LEFT, true);
			if (debug)
				message.append("'").append(left).append("' == '");

			VarConst right= re.fetchVarConst(rootId, RIGHT, true);
			if (debug)
				message.append(right).append("' ? -> '");

			Variable result= re.fetchVariable(rootId, RESULT, true);
			if (debug)
				message.append(result).append("'");

			Integer lid=left.getContentId();
			Integer rid=right.getContentId();

			// False is the default for every case the checks below do not reach, so result is
			// always written. Example: two separate externals with the same type id holding equal
			// objects give true, while equal objects of different types give false.
			boolean equal=false;
			if (lid!=null && rid!=null){

				if (lid.equals(rid)){
					//same content id -> equal, even if not external
					equal=true;
				}else if (sess.isExternal(lid)&&sess.isExternal(rid)){
					// both are external objects -> check type
					if (sess.getTypeId(lid).equals(sess.getTypeId(rid))){
						//same type -> compare external objects
						equal=sess.getExternal(lid).getObject().equals(sess.getExternal(rid).getObject());
					}else{
						equal=false;
					}
				}
			}

			result.setContent(new ExternalBoolean(equal));

			if (debug)
				message.append("... success, result: '").append(result).append("'");

			return new ElementaryActReturn(action,message.toString());
		} catch (Exception e){
			return new ElementaryActReturn(action,message.toString(),e);
		}



	}

}
