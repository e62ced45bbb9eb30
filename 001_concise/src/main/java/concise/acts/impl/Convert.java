/*
 * Elementary act registered under id 273 that converts the content of a variable or constant to an
 * external type and stores the result in a variable. The content is first wrapped as an External.
 * ExternalConverters then turns it into the class that ExternalRegistry gives for the target
 * type's name. setContent on the result applies its category check.
 */
package concise.acts.impl;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.core.VarConst;
import concise.acts.core.Variable;
import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.external.External;
import concise.external.ExternalConverters;
import concise.external.ExternalRegistry;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalInteger;
import concise.session.Session;

public class Convert extends ElementaryAct{
    public static final boolean ISREGISTERED = ElementaryActRegistry.register(273,new Convert());  
    
    private final String FROM = "from(English,ElementaryActs)";
    private final String TO_TYPE = "toType(English,ElementaryActs)";
    private final String RESULT = "result(English,ElementaryActs)"; 
    
    @Override
    public ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug) {
       int rootId=action.getActRootId();
       StringBuilder message=new StringBuilder();
       try{
            VarConst from = re.fetchVarConst(rootId,FROM,true);
            if(debug)message.append("'").append(from).append("' ");
            int toTypeId = sess.getEntryId(rootId,TO_TYPE,true); 
            if(debug) message.append("to '").append(sess.getName(toTypeId)).append("' ");
            Variable result = re.fetchVariable(rootId,RESULT,true); 
            if(debug) message.append("store in '").append(result).append("'... ");      
           
            Integer fromContentId = from.getContentId();
            // Empty source content throws before anything is converted.
            if(fromContentId==null) throw new ExecutionException(rootId,"empty 'from' content found");
            External source;
            // Name ids become an ExternalName of the name, and stored externals are used as they
            // are. Any other id is itself taken as a number; e.g. plain content 42 becomes
            // ExternalInteger(42).
            if(sess.isNameId(fromContentId)){
                source=new ExternalName(sess.getName(fromContentId.intValue()));
            }else
            if(sess.isExternal(fromContentId)){            
                source=sess.getExternal(fromContentId.intValue());
            }else{
                source=new ExternalInteger(fromContentId.intValue());
            }
            // Targets for which isContainedInTypeSystem with 108 fails throw before any
            // conversion, leaving result unchanged.
            if(!sess.isContainedInTypeSystem(toTypeId,108)) throw new ExecutionException(rootId,"converters for non external values are not implemented.");
            Class c =ExternalRegistry.findClass(sess.getName(toTypeId));
            External res=ExternalConverters.convert(source,c);
           
            result.setContent(res);
            if(debug) message.append("succsess, result: '").append(result).append("'");
            return new ElementaryActReturn(action,message.toString());
        }catch(Exception e){
            return new ElementaryActReturn(action,message.toString(),e);
        }         
       
    }
    
    
}
