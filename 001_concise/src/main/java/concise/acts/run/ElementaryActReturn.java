/*
 * Records the outcome of executing one action: the action itself, a message, an optional
 * exception, the actions to run next, extra data, a comment and a silent flag. Every public
 * constructor delegates to the private one, which turns a null next-action array into an empty one
 * and starts the comment as an empty string. isOk and hasError depend only on whether an exception
 * is set. getFullMessage splits the record into nine text cells that getFullMessageString joins
 * into one line and that ExecutionResultPanel turns into table rows.
 */
package concise.acts.run;

import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.LeaveLocalAction;
import concise.session.Session;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class ElementaryActReturn {

	/**
	 * Placed before the exception text in the message cell; ExecutionResultPanel searches for it
	 * to colour failed messages red.
	 */
	public static final String FAIL_TEXT = "*FAILED*";

	private ExecutionAction action;
	private int status;
	private ExecutionAction[] nextActions;
	private String message;
	private Exception exception;
	private Object additionalData;
	private String comment;
	private boolean silent;


	public ElementaryActReturn(ExecutionAction actRootId, String message){
		// Message only: no exception, no next actions, no extra data, not silent.
		this(actRootId, message, null, (ExecutionAction[])null, null, false);
	}



	public ElementaryActReturn(ExecutionAction actRootId, String message, Exception ex){
		this(actRootId, message, ex, (ExecutionAction[])null, null, false);
	}
	public ElementaryActReturn(ExecutionAction actRootId, String message, Object additionalData){
		this(actRootId, message, null, (ExecutionAction[])null, additionalData, false);
	}

	public ElementaryActReturn(ExecutionAction actRootId, ArrayList<ExecutionAction> nextActions, String message){
		// The list is copied into an array, so later changes to the list are not seen here.
		this(actRootId, message, null, nextActions.toArray(new ExecutionAction[nextActions.size()]), null, false);
	}

	public ElementaryActReturn(ExecutionAction actRootId, String message, ExecutionAction[] nextActions){
		this(actRootId, message, null, nextActions, null, false);
	}

	public ElementaryActReturn(ExecutionAction actRootId, String message, ExecutionAction[] nextActions, boolean silent){
		this(actRootId, message, null, nextActions, null, silent);
	}

	/**
	 * @param actRootId
	 * @param message
	 * @param ex
	 * @param additionalData
	 */
	private ElementaryActReturn(ExecutionAction actRootId, String message, Exception ex, ExecutionAction[] nextActions, Object additionalData, boolean silent) {
		this.action = actRootId;
		this.message = message;
		this.exception = ex;
		// An empty array keeps the length checks in hasEnteredLocal and getFullMessage away from
		// null.
		if(nextActions == null) this.nextActions = new ExecutionAction[0]; // take the next act  by default
		else this.nextActions = nextActions;
		this.additionalData = additionalData;
		// Starts empty, which the panel reads as no comment and shows no degree mark.
		this.comment = "";
		this.silent = silent;

	}

	public void setAction(ExecutionAction actRootId){
		this.action = actRootId;
	}


	public ExecutionAction getAction(){
		return action;
	}

	public boolean isOk(){
		return exception == null;
	}

	public boolean hasEnteredLocal(){
		// A local scope counts as entered when there are exactly two next actions and the second
		// is a LeaveLocalAction; the panel indents the following rows by two more spaces when this
		// holds.
		return nextActions.length == 2 && nextActions[1] instanceof LeaveLocalAction;
	}

	public boolean isSilent(){
		return this.silent;
	}

	public boolean hasError(){
		return exception != null;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return this.message;
	}

	public void setException(Exception ex){
		this.exception = ex;
	}

	public Exception getException(){
		return this.exception;	
	}

	public void setNextActions(ExecutionAction[] nextActions){
		this.nextActions = nextActions;
	}

	public ExecutionAction[] getNextActions(){
		return this.nextActions;
	}

	public Object getAdditionalData(){
		return additionalData;
	}

	public String getFullMessageString(Session sess, String space){
		StringBuilder sb = new StringBuilder();
		String[] row = this.getFullMessage(sess, space);
		// Example: indent "  ", act 12 of type Print, message "hi", next act 13 gives "
		// #12(Print): hi -->> #13 " plus a newline.
		sb.append(row[0]).append(row[1]).append(row[2]).append(": ").append(row[3]).append(" ");
		if(!row[4].isEmpty()){
			sb.append("-->> ").append(row[4]);
			if(!row[5].isEmpty()) sb.append(", ").append(row[5]);
		}
		// The failure cell already starts with ", ", so no separator is added here; the comment
		// cell is not included.
		if(!row[6].isEmpty()) sb.append(row[6]);
		if(!row[7].isEmpty()) sb.append(", ").append(row[7]);
		sb.append("\n");
		return sb.toString();

	}
	
	public String getComment(){
		return comment;
	}

	public void setComment(String comment){
		this.comment = comment;
	}
	/**
	 * @param sess
	 * @param space
	 */
	public String[] getFullMessage(Session sess, String space) {

		String[] entries = new String[9];
		entries[0] = space;

		// Requires a non-null action, because its act root id is read straight away.
		int actRootId = this.getAction().getActRootId();
		String actId = "#"+actRootId;

		entries[1] = actId;

		String actName;
		// LeaveLocalAction rows show the type name in square brackets and all others in
		// parentheses, so scope exits stand out.
		if(this.action instanceof LeaveLocalAction) actName = "["+sess.getName(sess.getTypeId(actRootId))+"]";
		else actName = "("+sess.getName(sess.getTypeId(actRootId))+")";

		entries[2] = actName;
		// escapeJava turns newlines, tabs and quotes into escape sequences, keeping the message on
		// one line or in one table cell.
		entries[3] = this.getMessage() != null ? StringEscapeUtils.escapeJava(this.getMessage()): "";
		entries[4] = nextActions.length > 0 ? "#"+nextActions[0].getActRootId(): "";
		entries[5] = nextActions.length > 1 ? "#"+nextActions[1].getActRootId(): "";
		// Produces ", *FAILED*: " followed by the exception message, or an empty string when no
		// exception is set.
		entries[6] = (this.hasError() && this.getException() != null) ? ", "+FAIL_TEXT+": "+this.getException().getMessage(): "";
		entries[7] = this.getAdditionalData() != null ? this.getAdditionalData().toString(): "";
		entries[8] = comment;
		return entries;
	}

}
