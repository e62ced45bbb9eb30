/*
 * Elementary act registered under id 283 that asks for a supervision dialog when its optional
 * conditions pass. The if and ifNot variables are checked in turn, and both must allow the act.
 * The question variables and an optional return variable are then gathered and handed to a
 * StartSuperviseDialogAction, which is returned to the caller. Any exception, including a failed
 * condition check, is placed in the returned ElementaryActReturn and is not thrown.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.StartSuperviseDialogAction;
import concise.external.External;
import concise.external.values.ExternalBoolean;
import concise.session.Session;

import java.util.ArrayList;
import java.util.Iterator;

public class Ask extends ElementaryAct {
    public static final boolean ISREGISTERED = ElementaryActRegistry.register(283,new Ask());
    private final String IF= "if(English,ElementaryActs)";
    private final String IF_NOT= "ifNot(English,ElementaryActs)";
    private final String RETURN="return(English,ElementaryActs)";
    private final String QUESTION="question(English,ElementaryActs)";
    
    @Override
    public ElementaryActReturn execute(Session sess,ExecutionAction action, RuntimeEnvironment re,boolean debug) {
        int rootId=action.getActRootId();
        StringBuilder message=new StringBuilder();
        try{
            Variable ifVar = re.fetchVariable(rootId,IF,false); //condition variable
            Variable ifNotVar = re.fetchVariable(rootId,IF_NOT,false); //condition variable
            // Only one condition is logged; when both are present, ifNot is left out of the
            // message.
            if(debug) if(ifVar!=null)message.append("if(").append(ifVar).append(") ");else  if(ifNotVar!=null) message.append("if not(").append(ifNotVar).append(") ");           
        
            boolean excecute=true;            
            if(ifVar!=null){
                int contId=ifVar.getContentId();
                // A condition must be an ExternalBoolean or one of the plain content ids 15 and
                // 14; anything else throws. Content 15 keeps the act enabled and 14 disables it.
                if(sess.isExternal(contId)){
                    External ex = sess.getExternal(contId);
                    if(ex instanceof ExternalBoolean) excecute &= ((ExternalBoolean)ex).get();
                    else  throw new ExecutionException(rootId,"non boolean condition type: '"+ex.getSimpleName()+"' found");
                }else
                if(contId==15 || contId==14) excecute &= contId==15;
                else throw new ExecutionException(rootId,"invalid conditional variable found");          
            }
            if(ifNotVar!=null){
                int contId=ifNotVar.getContentId();
                // This check is inverted: 14 keeps the act enabled, while 15 or a true boolean
                // disables it. Example: if holding 15 and ifNot holding 15 give true & false, so
                // no dialog is started.
                if(sess.isExternal(contId)){ 
                    External ex = sess.getExternal(contId);
                    if(ex instanceof ExternalBoolean) excecute &= !((ExternalBoolean)ex).get();
                    else  throw new ExecutionException(rootId,"invalid conditional variable type '"+ex.getSimpleName()+"' found");
                }else
                if(contId==15 || contId==14) excecute &= contId==14;
                else throw new ExecutionException(rootId,"invalid conditional variable found");
            }            
            
            if(excecute){
                ArrayList<Variable> questionVars=Supervise.getQuestion(sess,re,rootId,QUESTION);
                // The else belongs to the inner if, so 'no question' is logged only in debug mode.
                if(debug)if(!questionVars.isEmpty()){
                    message.append("question: <");
                    Iterator<Variable> it=questionVars.iterator();
                    while(it.hasNext()){
                        message.append("'").append(it.next()).append("'");
                        if(it.hasNext()) message.append(", ");
                    }
                    message.append(">, ");
                }else message.append("no question, ");
        
                Variable returnVar=null;            
                // The return field is optional. Once present, its target must resolve to a
                // variable, because fetchVariable is called with fail set.
                Integer returnRootId=sess.getEntry(rootId,RETURN);
                if(excecute && returnRootId!=null){
                    returnVar =re.fetchVariable(rootId,RETURN,true);            
                    if(debug) message.append("return: ").append(returnVar).append(" ");
                }else if(debug) message.append("no return ");          

                // The same message text goes into both the act's return and the dialog action.
                return new ElementaryActReturn(action,message.toString(),new ExecutionAction[]{
                    new StartSuperviseDialogAction(rootId,message.toString(),questionVars,returnVar)
                });
            }else{
                message.append("supervisor not called");
                return new ElementaryActReturn(action,message.toString());
            }
        }catch(Exception e){
            return new ElementaryActReturn(action,message.toString(),e);
        }     
    }
}
