/*
 * Variable bound to a root entry, adding to VarConst a name and a kind stored as the root's type
 * id. The string constructors allocate the next free object id and write the name as an
 * ExternalUniqueString sem; the int constructor loads an existing root. copyContent and
 * referenceContent also take over the source's kind and write it with setType before moving the
 * content. isVar accepts the four kind ids 250 to 253.
 */
package concise.acts.core;

import concise.core.ConciseException;
import concise.core.memory.SemTemplate;
import concise.external.External;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;

import org.apache.commons.lang.StringEscapeUtils;

public class Variable extends VarConst{       
    
    private static final String NAME = "name(English,ElementaryActs)";
    private Integer nameId;
    private int varTypeId;
    
    public Variable(Session sess, String name)throws ConciseException{
        super(sess,sess.getNextFreeObjectId());
        nameId=sess.addSem(new SemTemplate(getRootId(),NAME,new ExternalUniqueString(name))).getEntry();        
    }
    
    /**
     * The category is set after the name sem exists, and a requirement sem is stored unless catId
     * is null.
     */
    public Variable(Session sess, String name, Integer catId)throws ConciseException{
        this(sess,name);
        setCategoryId(catId);
    }
    
    public Variable(Session sess, int rootId)throws ConciseException{
        super(sess,rootId);
        this.varTypeId=sess.getTypeId(rootId); 
        nameId = sess.getEntry(rootId,NAME);
        if(nameId==null) nameId=rootId;//anonymous variable: the root id serves as name
    }
    
    @Override
    public void setContent(External ex)throws ConciseException {        
        super.setContent(ex);
    }    
    
    @Override
    public void setContentId(Integer contentId) throws ConciseException {
        super.setContentId(contentId);
    }
    
    @Override
    public void copyContent(VarConst vc) throws ConciseException{
        // A non-Variable source makes this a 253-kind variable, the id isLocal tests for; a
        // Variable source passes its own kind on.
        if(vc instanceof Variable){
            this.varTypeId=((Variable)vc).varTypeId;
        }else{
            this.varTypeId=253;
        }
        sess.setType(getRootId(),varTypeId);
        super.copyContent(vc);        
    } 
    
    @Override
    public void referenceContent(VarConst vc) throws ConciseException{
        if(vc instanceof Variable){
            this.varTypeId=((Variable)vc).varTypeId;
        }else{
            this.varTypeId=253;
        }
        sess.setType(getRootId(),varTypeId);
        super.referenceContent(vc);
    } 
    
    public String getName(){
        if(sess.isExternal(nameId)) return sess.getExternalString(nameId);       
        return sess.getName(nameId);        
    }
    
    public int getVarTypeId(){
        return varTypeId;
    }    
    
    @Override
    public String toString(){
        // Content is shown through sess.getString with Java escapes, so a newline appears as \n.
        // No content shows as 'empty'.
        return (getCategoryId()!=null?sess.getName(getCategoryId()):"var")+" "+getName()+"="+(getContentId()!=null?StringEscapeUtils.escapeJava(sess.getString(getContentId())):"empty");
    }
    
    public boolean isGlobal(){
        return sess.getTypeId(getRootId()).intValue()==250;
    }
    public boolean isStatic(){
        return sess.getTypeId(getRootId()).intValue()==251;
    }
    public boolean isPersistent(){
        return sess.getTypeId(getRootId()).intValue()==252;
    }
    public boolean isLocal(){
        return sess.getTypeId(getRootId()).intValue()==253;
    }
    
    
    public static boolean isVar(Session sess, int rootId){
        Integer typeId = sess.getTypeId(rootId);
        return typeId!=null && ((typeId.intValue() == 250)||(typeId.intValue() == 251)||(typeId.intValue() == 252)||(typeId.intValue() == 253));
    }
    
    /**
     * Returns null when the root's type is not one of the four variable kinds.
     */
    public static Variable getVariable(Session sess,int rootId)throws ConciseException{
        if(isVar(sess,rootId)){
            return new Variable(sess,rootId);            
        }             
        return null;
    }   
   
    
}
