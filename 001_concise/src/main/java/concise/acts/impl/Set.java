package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.core.memory.Sem;
import concise.session.Session;

/**
 * Stores entry under handle.field.
 */
public class Set extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(276,new Set());
	
	private static final String HANDLE="handle(English,ElementaryActs)";
	private static final String FIELD="field(English,ElementaryActs)";
	private static final String ENTRY="entry(English,ElementaryActs)";

	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug){
		int rootId=action.getActRootId();
		
		StringBuilder message=new StringBuilder();

		try{
			//find or create target
			int[] handleIds= re.getContentId(rootId,HANDLE, true);
			if (debug)
				printObjectIds(sess, message, handleIds);
			// The handle is resolved before the entry is looked up, so a missing entry raises its
			// error only after this step has run.
			int handleId= createTarget(sess,handleIds);
			
			//append field
			int fieldId= re.getContentId(rootId, FIELD, true)[0];
			if (debug)
				message.append(".").append(sess.getDetailedString(fieldId)).append(" = ");	
			
			//find entry to be set into field
			int[] entryIds= re.getContentId(rootId, ENTRY, true);
			if (debug)
				printObjectIds(sess, message, entryIds);

        	// The entry is only looked up, never created, which is why null has to be handled
        	// here.
        	Integer entryId=findTarget(sess,entryIds);

        	//target (entry) must exist, otherwise exception
        	if (entryId==null)
        		throw new ExecutionException(rootId,"the given entry was not found in the semantic memory");

        	Sem s=sess.getSem(handleId, fieldId);

        	// A sem with the same entry is left as it is, so repeating the same Set adds nothing.
        	if (s==null || s.getEntry()!=entryId){ //add a new sem if it does not exist or if it has a different entry then the given one
        		s=sess.addSem(handleId, fieldId, entryId);
        	}

        	if (debug){
        		message.append("... success");
        	}
			return new ElementaryActReturn(action,message.toString());
		} catch (Exception e){
			return new ElementaryActReturn(action,message.toString(),e);
		}

	}
}
