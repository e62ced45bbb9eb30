/*
 * Calls a function from ExternalFunRegistry, identified by the package and name strings stored at
 * the function's handle. Arguments go in as one ExternalArray, and results are written back into
 * the caller's variables. Failures are never thrown: every error, including a missing function or
 * a non-external argument, comes back inside an ElementaryActReturn together with the debug
 * message built so far.
 */
package concise.acts.core;

import concise.acts.ExecutionException;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.core.ConciseException;
import concise.external.External;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.objects.ExternalArray;
import concise.session.Session;

import java.util.ArrayList;
import java.util.Iterator;

import tools.classes.IndexedTreeMap;

public class ExternalFunction extends Function{
	private static final String NAME="name(English,ElementaryActs)";
	private static final String PACKAGE="package(English,ElementaryActs)";

	private String packageName;
	ArrayList<VarInfo> argInOut;
	ArrayList<VarInfo> argOut;
	ArrayList<VarConstInfo> argInReq;
	ArrayList<VarConstInfo> argInOpt;
	
	public ExternalFunction(Session sess, int rootId)throws ConciseException {
		super(sess, rootId,sess.getString(rootId,NAME,true));
		packageName=sess.getString(rootId,PACKAGE,true);
	}

	@Override
	public ElementaryActReturn call(ExecutionAction action, IndexedTreeMap<String, Variable> inOutArgs, IndexedTreeMap<String, VarConst> inArgs,
			IndexedTreeMap<String, Variable> outArgs, RuntimeEnvironment re, boolean debug) {
		StringBuilder message=new StringBuilder();
		if (debug){
			message.append("external "+packageName+"."+name);
		}
		ExternalFunResult efr;
		if (ExternalFunRegistry.containsFunction(packageName,name)){
			try {
				// Inputs are packed in a fixed order, all inout arguments and then all input
				// arguments, and each must hold an external value; an input with no content id is
				// rejected too.
				ExternalArray in=new ExternalArray();
				for (String k:inOutArgs.keys()){
					Variable v=inOutArgs.get(k);
					if (sess.isExternal(v.getContentId())){
						in.add(sess.getExternal(v.getContentId()));
					}
					else{
						return new ElementaryActReturn(action,message.toString(),new ExecutionException(rootId, "non external value found for the inout argument '"+k+"'"));
					}
				}
				for (String k:inArgs.keys()){
					VarConst v=inArgs.get(k);
					if (v.getContentId()!=null && sess.isExternal(v.getContentId())){
						in.add(sess.getExternal(v.getContentId()));
					}
					else{
						return new ElementaryActReturn(action,message.toString(),new ExecutionException(rootId, "non external value found for input argument '"+k+"'"));
					}
				}
				if (debug){
					message.append(in.toString().replace('[', '(').replace(']', ')'));
				}
				// The first argument array is empty; only the ExternalArray carries data.
				efr = ExternalFunRegistry.getFunction(packageName, name).execute(new Object[]{}, in);
				if (debug){
					message.append("... success");
				}
				// Results are matched by position to the inout variables and then the output
				// variables. A null slot still consumes its result: with one inout, a null out and
				// a second out, results 0, 1 and 2 go to the inout, nowhere, and the second out.
				// Too few results make next() throw, and the catch below returns that as a
				// failure.
				ArrayList<Variable> out=new ArrayList<Variable>(inOutArgs.values());
				out.addAll(outArgs.values());
				Iterator<External> resIt=efr.getExternalResults().iterator();
				boolean first=true;
				for (Variable v:out){
					External ex=resIt.next();
					if (v!=null){
						v.setContent(ex);
						if (debug){
							if (first){
								message.append(", result: ");first=false;
							}
							else{
								message.append(",");
							}
							message.append("'"+v+"'");
						}
					}
				}
				return new ElementaryActReturn(action,message.toString());
			} catch (Exception ex) {
				return new ElementaryActReturn(action,message.toString(),ex);
			}
		}
		else {
			return new ElementaryActReturn(action,message.toString(),new ExecutionException(rootId, "the function '"+packageName+"."+name+"' does not exists"));
		}
	}
}
