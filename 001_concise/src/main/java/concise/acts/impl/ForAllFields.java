/*
 * Walks the children of a handle one field per call, so each loop step is a fresh call driven by
 * the runtime. A call writes the current field id into the field variable. When a do act exists
 * and more fields remain, it also schedules that act followed by a LoopAction holding the handle
 * id and the next field id, and the runtime later passes that LoopAction back here. The first call
 * resolves the handle from the of path; later calls take it from the LoopAction.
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
import concise.acts.run.action.LoopAction;
import concise.core.memory.SimpleSem;
import concise.session.Session;

import java.util.ArrayList;
import java.util.Iterator;

public class ForAllFields extends ElementaryAct {
	
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(279,new ForAllFields());

	private static final String OF="of(English,ElementaryActs)";
	private static final String FIELD="field(English,ElementaryActs)";
	private static final String DO="do(English,ElementaryActs)";
	
	public ForAllFields() {}

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug){
		int rootId=action.getActRootId();

		StringBuilder message=new StringBuilder();

		try{
			Integer handleId;
			if (!(action instanceof LoopAction)){ //first iteration of loop
				int[] handleIds=re.getContentId(rootId,OF, true);
				if (debug){
					message.append(" of '");
					for (int i=0;i<handleIds.length;i++){
						message.append(sess.getDetailedString(handleIds[i]));
						if (i<handleIds.length-1) message.append(".");
						else message.append("' ");
					}
				}
				// The of ids form a path: the first is the start and each later id is looked up as
				// a field of the previous result, so ids a, b, c give entry c of entry b of a; a
				// null step ends with an invalid-handle error.
				handleId=handleIds[0];
				for (int i=1;i<handleIds.length;i++){
					handleId=sess.getEntry(handleId, handleIds[i]);
					if (handleId==null)
						break;
				}
				if (handleId==null)
					return new ElementaryActReturn(action,message.toString(),new ExecutionException(rootId,"invalid handle found"));
			}else{ //the id of given handle is known from a former iteration
				handleId=((LoopAction)action).getHandleId();
				message.append(" of '").append(sess.getDetailedString(handleId)).append("' ");				
			}
			
			//collect all fields
			ArrayList<SimpleSem> fields = sess.getChildren(handleId);
			// A handle with no children ends the loop normally, with no act scheduled and the
			// field variable left unchanged.
			if (fields.isEmpty()){
				return new ElementaryActReturn(action,message.append("no more fields found").toString());
			}
			
			int ind=-1;
			int fieldId;
			if (action instanceof LoopAction){
				//get the index of current field
				fieldId=((LoopAction)action).getFieldId();
				// Children are re-read on every call and the position is found by field id, so the
				// first child with that id wins, and changes to the children between calls shift
				// what comes next.
				Iterator<SimpleSem> it=fields.iterator();
				for (int i=0;i<fields.size();i++){
				    SimpleSem simpleSem = it.next();
					int curFieldId=simpleSem.getField();
					if (curFieldId==fieldId){
						ind=i;
						break;
					}
				}
				if (ind<0){
				    // should never happen
                    return new ElementaryActReturn(action,message.toString(),new ExecutionException(rootId,"the field '"+sess.getDetailedString(fieldId)+" has gone missing"));
                }
			}else{
				fieldId=fields.get(0).getField();
				ind=0;
			}
						
			//fetching out-variable and setting value
			Variable fieldVar=re.fetchVariable(rootId, FIELD, true);
			fieldVar.setContentId(fieldId);
			if (debug){
				message.append("the next field was set in '").append(fieldVar).append("' ");
			}

			Integer actId=sess.getEntry(rootId, DO);
			if (actId!=null){
				if (debug){
					message.append("and execute #").append(actId);
				}
				// Example with three fields: at index 1 the next index 2 is below 3, so a
				// LoopAction for the third field is queued; at index 2 the index becomes 3 and
				// only the do act runs.
				ind++;
				if (ind<fields.size()){
					//next iteration
					return new ElementaryActReturn(action,message.toString(),new ExecutionAction[]{new ExecuteActAction(actId),new LoopAction(rootId, handleId,fields.get(ind).getField())});
				}else{
					//last loop execution, not loop necessary
					return new ElementaryActReturn(action,message.toString(),new ExecutionAction[]{new ExecuteActAction(actId)});
				}
			}else{
				if (debug)
					message.append("and do nothing");
				return new ElementaryActReturn(action,message.toString());
			}

		} catch (Exception e){
			return new ElementaryActReturn(action,message.toString(),e);
		}

	}
}
