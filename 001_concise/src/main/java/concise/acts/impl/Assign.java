/*
 * Elementary act registered under id 274 that copies the content of the right-hand variable or
 * constant into the left-hand variable. Both fields are required, and a missing one or a failed
 * copy is returned as an error in the ElementaryActReturn.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.core.VarConst;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.session.Session;

public class Assign extends ElementaryAct {    
    public static final boolean ISREGISTERED = ElementaryActRegistry.register(274,new Assign());
    
    public static final String LEFT = "left(English,ElementaryActs)";          
    public static final String RIGHT = "right(English,ElementaryActs)";
    
    @Override
    public ElementaryActReturn execute(Session sess,ExecutionAction action, RuntimeEnvironment re,boolean debug) {
        int rootId=action.getActRootId();
        StringBuilder message=new StringBuilder();        
        try{
            Variable left = re.fetchVariable(rootId,LEFT,true);
            if(debug)message.append("'").append(left).append("' = ");

            VarConst right = re.fetchVarConst(rootId,RIGHT,true);
            if(debug) message.append("'").append(right).append("'");
            
            // copyContent also gives left the kind of right, or 253 when right is not a Variable,
            // and makes no category check.
            left.copyContent(right); 
            if(debug) message.append("... success, result '").append(left).append("'");
           
            return new ElementaryActReturn(action,message.toString());            
        }catch(Exception e){
            return new ElementaryActReturn(action,message.toString(),e);
        }         
       
    }
   
}
