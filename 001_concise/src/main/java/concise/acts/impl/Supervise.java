/*
 * Gathers the settings of a supervision and hands them to the runtime as one StartSuperviseAction;
 * nothing is run here. The do act is required. The question variables, dialog act, return variable
 * and timeout variable may each be absent and are then passed on as an empty list or null. The
 * debug text is both the returned message and a field of the action, and the static getQuestion
 * collects the question variables.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.StartSuperviseAction;
import concise.core.ConciseException;
import concise.core.memory.SimpleSem;
import concise.session.Session;

import java.util.ArrayList;
import java.util.Iterator;

public class Supervise extends ElementaryAct {
	public final static boolean ISREGISTERED=ElementaryActRegistry.register(282,new Supervise());

	private static final String DO="do(English,ElementaryActs)";
	private static final String QUESTION="question(English,ElementaryActs)";
	private static final String DIALOG="dialog(English,ElementaryActs)";
	private static final String TIMEOUT="timeout(English,ElementaryActs)";
	private static final String RETURN="return(English,ElementaryActs)";

	public static final String NONAME_PREFIX="&#_";
	
	public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug){
		int rootId=action.getActRootId();

		StringBuilder message=new StringBuilder();

		try{
			int doRootId=sess.getEntryId(rootId, DO, true);
			if (debug){
				message.append("supervise #").append(doRootId).append(", ");
			}

			ArrayList<Variable> questionVars=getQuestion(sess, re, rootId, QUESTION);

			if (debug){
				if (!questionVars.isEmpty()){
					message.append("question arrive in: <");
					Iterator<Variable> it=questionVars.iterator();
					while (it.hasNext()){
						message.append("'").append(it.next()).append("'");
						if (it.hasNext()) message.append(", ");
					}
					message.append(">, ");
				}else
					message.append("no question accepted, ");
			}


			Integer dialogRootId=sess.getEntry(rootId, DIALOG);
			if (debug && dialogRootId!=null)
				message.append("dialog executed at: #").append(dialogRootId).append(", ");

			// Both return and timeout are passed on as Variable objects, not as their current
			// contents.
			Variable returnVar=re.fetchVariable(rootId, RETURN,false);
			if (debug && returnVar!=null)
				message.append("return adress arrive in: ").append(returnVar).append(", ");

			Variable timeout=re.fetchVariable(rootId, TIMEOUT,false);
			if (debug)
				if (timeout!=null && timeout.getContentId()!=null)
					message.append("timeout: ").append(sess.getString(timeout.getContentId()));
				else
					message.append("no timeout");
				
			return new ElementaryActReturn(action,message.toString()
					,new ExecutionAction[]{new StartSuperviseAction(rootId,doRootId, dialogRootId, questionVars, returnVar, timeout, message.toString())} ,true);
		} catch (Exception e){
			// On failure the partly built debug text is dropped and the message is empty.
			return new ElementaryActReturn(action,"",e);
		}
	}

	/**
	 * Every child of the question root, excluding its type entry, must point at a variable; the
	 * first one that does not aborts the whole collection with an exception naming its field.
	 * Without a question root the list is empty, which the debug text reports as no question
	 * accepted.
	 */
	public static ArrayList<Variable> getQuestion(Session sess, RuntimeEnvironment re, int rootId, String field) throws ConciseException, ExecutionException {
		//collecting questions
		ArrayList<Variable> questionVars=new ArrayList<Variable>();
		Integer questionRootId=sess.getEntry(rootId, QUESTION);
		if (questionRootId!=null){
			for (SimpleSem s: sess.getChildrenExcludingType(questionRootId)){
				if (Variable.isVar(sess,s.getEntry())){
					Variable v=re.fetchVariable(s.getEntry(),null,true);
					questionVars.add(v);
				}else{
					throw new ExecutionException(s.getEntry(), "invalid question found at #"+questionRootId+", the target of the field '"+sess.getName(s.getField())+"' is not a valid variable!");
				}
			}
		}
		return questionVars;
	}


}
