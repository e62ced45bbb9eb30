/*
 * Runs a function whose body is stored in the session. Its argument declarations are read once at
 * construction, and each call opens a new local environment, binds static variables and caller
 * arguments into it, then schedules the body. The environment is left by a LeaveLocalAction queued
 * after the body, or at once if setup fails. Arguments match declarations by name, or input
 * arguments by position, and need a compatible category.
 */
package concise.acts.core;

import concise.acts.ExecutionException;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecuteActAction;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.LeaveLocalAction;
import concise.core.ConciseException;
import concise.core.memory.Sem;
import concise.core.memory.SemanticIterator;
import concise.core.memory.SimpleSem;
import concise.session.Session;

import java.util.Iterator;

import tools.classes.IndexedTreeMap;

public class InternalFunction extends Function {
	private static final String NAME = "name(English,ElementaryActs)";
	private static final String DESCRIPTION = "description(English,ElementaryActs)";
	private static final String ARGINREQ = "argInReq(English,ElementaryActs)";
	private static final String ARGINOPT = "argInOpt(English,ElementaryActs)";
	private static final String ARGINOUT = "argInOut(English,ElementaryActs)";
	private static final String ARGOUT = "argOut(English,ElementaryActs)";
	private static final String STATICVARS = "staticVars(English,ElementaryActs)";
	private static final String DATA = "data(English,ElementaryActs)";
	private static final String NEXT = "next(English,ElementaryActs)";
	private static final String DO = "do(English,ElementaryActs)";
	
	/**
	 * Key for declared input arguments without a name, followed by their position among the
	 * accepted declarations, such as "#&_0".
	 */
	private String NONAME_PREFIX="#&_";
	private String description;
	
	/**
	 * Declared arguments keyed by name; positions through keys() drive positional binding and the
	 * argOk flags.
	 */
	IndexedTreeMap<String,VarInfo> argInOutInfo;
	IndexedTreeMap<String,VarInfo> argOutInfo;
	IndexedTreeMap<String,VarConstInfo> argInReqInfo;
	IndexedTreeMap<String,VarConstInfo> argInOptInfo;

	/**
	 * Name and description are optional here, and a repeated argument name in any list throws.
	 */
	public InternalFunction(Session sess, int rootId) throws ConciseException {
		super(sess, rootId, sess.getString(rootId,NAME,false));
		description=sess.getString(rootId,DESCRIPTION,false);
		
		argInOutInfo=getVarInfos(sess,rootId,ARGINOUT);
		argInReqInfo=getVarConstsInfos(sess,rootId,ARGINREQ);
		argInOptInfo=getVarConstsInfos(sess,rootId,ARGINOPT);
		argOutInfo=getVarInfos(sess,rootId,ARGOUT);
	}
	
	@Override
	public ElementaryActReturn call(ExecutionAction action, IndexedTreeMap<String, Variable> inOutArgs, IndexedTreeMap<String, VarConst> inArgs,
			IndexedTreeMap<String, Variable> outArgs, RuntimeEnvironment re, boolean debug) {
		StringBuilder message=new StringBuilder();
		if (debug){
			if (name!=null){
				message.append("internal "+name+" ");
			}
			else{
				message.append("(anonymous) ");
			}
		}
		try {
			// Entered first so that static variables and arguments land in the new local
			// environment; every failure after this point must leave it again.
			re.enterNewLocalEnv(rootId);
		} catch (ConciseException ex) {
			return new ElementaryActReturn(action,message.toString(),ex);
		}
		try {
			// initialize static variables
			Integer staticRootId=sess.getEntry(rootId, STATICVARS);
			if (staticRootId!=null){
				// Each child of the staticVars entry must define a variable, otherwise setup fails
				// with an ExecutionException.
				Iterator iter=sess.getChildrenExcludingType(staticRootId).iterator();
				while (iter.hasNext()){
					Sem s=(SimpleSem)iter.next();
					Variable v=Variable.getVariable(sess, s.getEntry());
					if (v!=null){
						re.add(v);
					}
					else {
						throw new ExecutionException(rootId, "invalid static variable definition found at #"+s.getEntry());
					}
				}
			}
			initAllVars(inOutArgs, inArgs, outArgs, re);
			Integer actRootId=sess.getEntryId(rootId, DO,true);
			if (actRootId!=null){
				// Body first, then leave the local environment, so the body's variables stay
				// visible until it finishes.
				return new ElementaryActReturn(action, message.toString(), new ExecutionAction[]{new ExecuteActAction(actRootId), new LeaveLocalAction(action.getActRootId())});
			}
			else
				return new ElementaryActReturn(action, message.toString());
		} catch (Exception ex) {
			// Undoes enterNewLocalEnv so that a failed setup does not leave the environment
			// pushed.
			re.leaveLocalEnv();
			return new ElementaryActReturn(action,message.toString(),ex);
		}
	}
	
	/**
	 * collects the varconst argument information of the linked list stored in the field fieldName of rootId
	 */
	private IndexedTreeMap<String,VarConstInfo> getVarConstsInfos(Session sess, int rootId, String fieldName) throws ConciseException{
		IndexedTreeMap<String,VarConstInfo> tab=new IndexedTreeMap<String,VarConstInfo>();
		Integer argLinkRootId=sess.getEntry(rootId, fieldName);
		int pos=0;
		if (argLinkRootId!=null){
			SemanticIterator it=new SemanticIterator(sess.getSemanticMemory(),argLinkRootId, sess.getNameId(NEXT),null,259);
			while (it.hasNext()){
				int argRootId=it.next();
				VarConstInfo v=VarConstInfo.fetchVarConstInfo(sess, argRootId,DATA, true);
				if (v!=null){
					String vname;
					if (v instanceof VarInfo){
						vname = ((VarInfo)v).getName();
					}
					else {
						vname = NONAME_PREFIX+pos;
					}
					if (tab.containsKey(vname)){
						throw new ConciseException("collision of the varconst info name '"+vname+"' between the values '"+v+"' and '"+tab.get(vname)+"'");
					}
					else {
						tab.put(vname,v);
					}
					pos++;
				}
			}
		}
		return tab;
	}
	/**
	 * Same walk as getVarConstsInfos, but every declaration must be a named variable and is keyed
	 * by its name.
	 */
	private IndexedTreeMap<String,VarInfo> getVarInfos(Session sess, int rootId, String fieldName) throws ConciseException{
		IndexedTreeMap<String,VarInfo> tab=new IndexedTreeMap<String,VarInfo>();
		Integer argLinkRootId=sess.getEntry(rootId, fieldName);
		int pos=0;
		if (argLinkRootId!=null){
			SemanticIterator it=new SemanticIterator(sess.getSemanticMemory(),argLinkRootId, sess.getNameId(NEXT),null,259);
			while (it.hasNext()){
				int argRootId=it.next();
				VarInfo v=VarInfo.fetchVarInfo(sess, argRootId,DATA, true);
				if (v!=null){
					String vname = v.getName();
					if (tab.containsKey(vname)){
						throw new ConciseException("collision of the variable info name '"+vname+"' between the values '"+v+"' and '"+tab.get(vname)+"'");
					}
					else {
						tab.put(vname,v);
					}
					pos++;
				}
			}
		}
		return tab;
	}

	/**
	 * Binds in a fixed order: inout and required inputs must all be matched, while optional inputs
	 * and outputs may be left out. The optional pass gets the required count as its offset, so an
	 * unnamed input at position 2 with two required declarations binds to the first optional one.
	 */
	public void initAllVars(IndexedTreeMap<String,Variable> argInOut, IndexedTreeMap<String,VarConst> inArgs,
			IndexedTreeMap<String,Variable> argOut, RuntimeEnvironment re) throws ConciseException {
		initVars(argInOut, argInOutInfo,true,0);
		// input requested arguments
		initVarConsts(inArgs, argInReqInfo,true,0);
		// input optional arguments
		initVarConsts(inArgs, argInOptInfo,false,argInReqInfo.size());
		initVars(argOut, argOutInfo,false,0);
	}

	private void initVars(IndexedTreeMap<String,Variable> args, IndexedTreeMap<String,VarInfo> argInfos, boolean required,
			int offset) throws ConciseException {
		RuntimeEnvironment re=sess.getRuntimeEnvironment();
		boolean[] argOk=new boolean[argInfos.size()];
		int pos=0;
		for (String varName:args.keys()){
			Variable v;
			// Only arguments named like a declaration are bound; others are skipped.
			if (argInfos.containsKey(varName)){
				if (argInfos.containsKey(varName)){
					v=args.get(varName);
				}
				else {
					if (pos+offset<argInfos.size()){
						v=args.values().get(pos);
						varName=argInfos.keys().get(pos+offset);
					}
					else{
						continue;
					}
				}
				Integer typeId=v.getCategoryId();
				Integer reqCatId=argInfos.get(varName).getReqCategoryId();
				if (reqCatId==null){
					throw new ConciseException("missing category for the var info '"+name+"'");
				}
				// An argument whose category is missing or not a subtype of the required one is
				// left unbound rather than rejected, so it only surfaces as a missing required
				// argument.
				if (typeId!=null && (sess.isSubType(reqCatId, typeId))){
					Variable vnew=new Variable(sess,varName,reqCatId);
					// Local variables are copied into the new variable; other variables are
					// referenced.
					if (v.isLocal()){
						vnew.copyContent(v);
					}
					else {
						vnew.referenceContent(v);
					}
					re.add(vnew, true);
					argOk[argInfos.keys().indexOf(varName)]=true;
				}
			}
			pos++;
		}
		checkRequired(argInfos, argOk, required);
	}

	/**
	 * Binds input arguments like initVars, but an argument whose name matches no declaration binds
	 * by position: position pos maps to declaration pos minus offset when that is in range, e.g.
	 * offset 2 with three declarations accepts positions 2 to 4. An argument without a category is
	 * typed by its content, and a category mismatch throws instead of being skipped.
	 */
	private void initVarConsts(IndexedTreeMap<String,VarConst> args, IndexedTreeMap<String,VarConstInfo> argInfos,
			boolean required,int offset) throws ConciseException {
		// TODO check the validity of this function. there is too much mess and unused code
		RuntimeEnvironment re=sess.getRuntimeEnvironment();
		boolean[] argOk=new boolean[argInfos.size()];
		int pos=0;
		for (String varName:args.keys()){
			VarConst v;
			if (argInfos.containsKey(varName)){
				v=args.get(varName);
			}
			else {
				if (pos>=offset && pos-offset<argInfos.size()){
					v=args.values().get(pos);
					varName=argInfos.keys().get(pos-offset);
				}
				else{
					pos++;
					continue;
				}
			}
			Integer typeId=v.getCategoryId();
			if (typeId==null){
				typeId=sess.getTypeId(v.getContentId());
			}
			Integer reqCatId=argInfos.get(varName).getReqCategoryId();
			if (reqCatId==null){
				throw new ConciseException("missing category for the var info '"+name+"'");
			}
			if (typeId!=null && sess.isSubType(reqCatId, typeId)){
				Variable vnew=new Variable(sess,varName,reqCatId);
				// Constants and local variables are copied; other variables are referenced.
				if (v instanceof Constant || (v instanceof Variable && ((Variable)v).isLocal())){
					vnew.copyContent(v);
				}
				else {
					vnew.referenceContent(v);
				}
				re.add(vnew, true);
				argOk[argInfos.keys().indexOf(varName)]=true;
			}
			else{
				throw new ConciseException("category mismatch in the input variable '"+
						varName+"' needed '"+sess.getName(reqCatId)+"' found '"+sess.getName(typeId)+"'");
			}
			pos++;
		}
		// required is true only in the required-input pass, where argInfos is argInReqInfo, so the
		// flags line up with those names.
		checkRequired(argInReqInfo, argOk, required);
	}

	/**
	 * Throws with every unset declaration name, each followed by a comma; e.g. a missing b gives
	 * "missing required argument(s) found: b,". Does nothing when required is false.
	 */
	private void checkRequired(IndexedTreeMap<String, ? extends VarConstInfo> argInfos,
			boolean[] argOk, boolean required) throws ConciseException {
		if (required){
			String error=null;
			for (int i=0;i<argOk.length;i++){
				if (!argOk[i]){
					if (error==null){
						error="missing required argument(s) found: ";
					}
					error+=argInfos.keys().get(i)+",";
				}
			}
			if (error !=null){
				throw new ConciseException(error);
			}
		}
	}		
}
