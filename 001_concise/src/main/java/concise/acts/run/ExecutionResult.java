/*
 * Collects, in the order they are added, the ElementaryActReturn records of one run that starts at
 * a given act, plus an optional ExecutionException that marks the run as failed. The static
 * helpers wrap a result in an ExecutionResultPanel, either as a bare panel or inside a dialog that
 * can return the id of a selected row.
 */
package concise.acts.run;

import concise.acts.ExecutionException;
import concise.session.Session;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;

import tools.MyUtils;

public class ExecutionResult {
	
	private int starActId;
	private ArrayList<ElementaryActReturn> results;
	private ExecutionException exception;

	public ExecutionResult(int starActId){
		this.starActId = starActId;
		this.results = new ArrayList<ElementaryActReturn>();
	}
	
	public int getStarActId(){
		return starActId;
	}
	
	public boolean add(ElementaryActReturn e){
		// ArrayList.add always returns true.
		return results.add(e);
	}
	
	public ArrayList<ElementaryActReturn> getResults(){
		// The live list is returned, so changes made by callers change this result.
		return results;
	}
	
	public ExecutionException getException(){
		return exception;
	}
	
	public void setException(ExecutionException ex){
		exception = ex;
	}
	
	public boolean isOk(){
		return exception == null;
	}
	
	public static JPanel getResultsPanel(Session sess, ExecutionResult er, Dimension maxsize){
		return new ExecutionResultPanel(sess, er, maxsize);
	}
	
	public static int showResults(Session sess, ExecutionResult er, Dimension maxSize, boolean gotoHandle){
		ExecutionResultPanel p = new ExecutionResultPanel(sess, er, maxSize);
		// The title names the start act and says whether the run ended without an exception.
		String title = "Execution of '"+sess.getName(er.getStarActId())+"' "+(er.isOk() ? "successfully finished.": "terminated by an error!");
		String[] opt;
		if(gotoHandle) opt = new String[]{"Ok", "Goto entry"};
		else opt = new String[]{"Ok"};
		
		int sel = MyUtils.choose(null, title, p, opt, "Ok");
		// Any choice with an index above zero returns the panel's selected act id, which is itself
		// -1 when no row or only the first row is selected.
		if(sel > 0) return p.getSelectedId(); //selected entry id or -1
		return -1;
	}
	
}
