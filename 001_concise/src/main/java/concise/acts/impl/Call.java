/*
 * Elementary act registered under id 272 that calls a function with three argument sets. Each of
 * argInOut, argIn and argOut points to a chain walked with SemanticIterator over the next and data
 * fields, giving a map from argument name to value. The function is then found from the do field,
 * and Function.call runs it and builds the return. Any failure is returned as an error with an
 * empty message.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.core.Function;
import concise.acts.core.VarConst;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.core.ConciseException;
import concise.core.memory.SemanticIterator;
import concise.session.Session;

import tools.classes.IndexedTreeMap;

public class Call extends ElementaryAct {
    public static final boolean ISREGISTERED = ElementaryActRegistry.register(272,new Call()); 
    
    private static final String DO = "do(English,ElementaryActs)";
    private static final String ARGIN = "argIn(English,ElementaryActs)";
    private static final String ARGINOUT = "argInOut(English,ElementaryActs)";
    private static final String ARGOUT = "argOut(English,ElementaryActs)";
    private static final String DATA = "data(English,ElementaryActs)";
    private static final String  NEXT="next(English,ElementaryActs)";
    private static final String  NAME="name(English,ElementaryActs)";
    
    /**
     * Prefix for the names of unnamed arguments, followed by their position, e.g. '&#_0'.
     */
    public static final String NONAME_PREFIX = "&#_";
    
    
    @Override
    public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug) {
        int rootId=action.getActRootId();
        try{
            // All three maps are built before the function is looked up, so a bad argument fails
            // the call even when the do field is valid.
            IndexedTreeMap<String,Variable>inOutArgs=getArgVars(sess,rootId,ARGINOUT,re);
            IndexedTreeMap<String,VarConst>inArgs=getArgVarConsts(sess,rootId,ARGIN,re);
            IndexedTreeMap<String,Variable>outArgs=getArgVars(sess,rootId,ARGOUT,re);
            int funRootId=sess.getEntryId(rootId,DO,true);
            Function f = Function.getFunction(sess,funRootId);
            return f.call(action, inOutArgs,inArgs,outArgs,re,debug);            
        }catch(Exception e){
            return new ElementaryActReturn(action,"",e);
        }
    }    
        
    /**
     * In-arguments may be variables or constants, and each chain element must resolve to one or
     * the whole call fails. An absent field gives an empty map. A name repeated within one chain
     * throws, naming both values.
     */
    private static IndexedTreeMap<String,VarConst> getArgVarConsts(Session sess,int rootId,String fieldName, RuntimeEnvironment re)throws ConciseException{
        IndexedTreeMap<String,VarConst> args=new IndexedTreeMap<String, VarConst>();  
        int pos=0;
        Integer argLinkRootId=sess.getEntry(rootId,fieldName);
        if (argLinkRootId!=null){
            SemanticIterator it=new SemanticIterator(
                sess.getSemanticMemory(),argLinkRootId,sess.getNameId(NEXT),sess.getNameId(DATA),256);
            while(it.hasNext()){
                int argRootId=it.next();
                String name=sess.getString(argRootId,NAME,false);
                if(name==null) name=NONAME_PREFIX+pos; 
                VarConst v =re.fetchVarConst(argRootId,DATA,false); 
                if(v==null) throw new ConciseException("failed to fetch the variable '"+name+"'");              
                if(args.containsKey(name)) throw new ConciseException("collision of the argument name '"+name+"' between the values '"+v+"' and '"+args.get(name)+"'");
                args.put(name,v);
                pos++;
            }            
        }      
        return args;
    }
    
    /**
     * Unlike the in-argument walk, elements for which fetchVariable returns null are skipped
     * quietly, and pos counts only the accepted ones. Example: unnamed x, a skipped element, then
     * unnamed y are stored as '&#_0' and '&#_1'.
     */
    private static IndexedTreeMap<String,Variable> getArgVars(Session sess,int rootId,String fieldName, RuntimeEnvironment re)throws ConciseException{
        IndexedTreeMap<String,Variable> args=new IndexedTreeMap<String, Variable>();        
        Integer argLinkRootId=sess.getEntry(rootId,fieldName);
        int pos=0;
        if (argLinkRootId!=null){
            SemanticIterator it=new SemanticIterator(
                sess.getSemanticMemory(),argLinkRootId,sess.getNameId(NEXT),sess.getNameId(DATA),256);
            while(it.hasNext()){                 
                int argRootId=it.next();                  
                Variable v =re.fetchVariable(argRootId,DATA,false); 
                if(v!=null){
                    String name=sess.getString(argRootId,NAME,false);
                    if(name==null) name=NONAME_PREFIX+pos; 
                    if(args.containsKey(name)) throw new ConciseException("collision of the argument name '"+name+"' between the values '"+v+"' and '"+args.get(name)+"'");
                    args.put(name,v);
                    pos++;
                }
            }             
        }        
        return args;
    }
    
    /**
     * Reads the do link of a call root without the checks made in execute.
     */
    public static int getDoRootId(Session sess,int callRootId){
        return sess.getEntry(callRootId,DO);           
    }
}
