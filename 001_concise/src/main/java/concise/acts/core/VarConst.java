/*
 * Wraps one root entry of the session's semantic memory as a typed slot whose required category
 * and content are linked through the requirement and content fields. The constructor reads both
 * links into cached ids. Every setter changes a cached id together with the matching sem, so cache
 * and memory stay aligned; referenceContent is the exception and changes only the cache. Content
 * can be set by id or as an External value, and both checked routes test it against the category
 * when one is set. getVarConst picks the Constant or Variable view for a root.
 */
package concise.acts.core;

import concise.core.ConciseException;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.MutableExternal;
import concise.session.Session;

public abstract class VarConst {
    
    /**
     * Shared with subclasses; every memory read and write goes through this session.
     */
    protected Session sess; 
  
    private static final String REQUIREMENT="requirement(English,ElementaryActs)";
    private static final String CONTENT = "content(English,ElementaryActs)";
    
    private Integer rootId;
    /**
     * Cached entry ids, null when the root has no requirement or content sem. A null categoryId
     * turns off the type checks in the setters.
     */
    private Integer categoryId;
    private Integer contentId;
    
    protected VarConst(Session sess,int rootId) throws ConciseException{
        this.sess=sess;
        this.rootId=rootId;
        this.categoryId=sess.getEntry(rootId,REQUIREMENT);
        this.contentId=sess.getEntry(rootId,CONTENT);        
    }
    
    public int getRootId(){
        return rootId;
    }
    
    public Integer getCategoryId() {
        return categoryId;
    }  
    
    public boolean isEmpty(){
        return contentId==null;
    }
        
    public void setEmpty(){
        contentId=null;
    }
    
    /**
     * With a category set, the content must have a type id and isSubType(categoryId, typeId) must
     * hold. Otherwise a ConciseException is thrown before memory is touched.
     */
    protected void setContentId(Integer contentId) throws ConciseException {
        if(categoryId!=null){
            Integer typeId = sess.getTypeId(contentId); 
            if(typeId==null){
                throw new ConciseException("invalid value assigment found, required type: '"
                    +sess.getName(categoryId) +"', but the content #"+(contentId)+" has no type.");                
            }
            if(!sess.isSubType(categoryId,typeId )){
                throw new ConciseException("invalid value assigment found, required type: '"
                    +sess.getName(categoryId)+"', found type: '"+sess.getTypeId(contentId)+"'");
            }            
        }
        setContentIdInternal(contentId);
    }
    /**
     * An existing content sem is removed before the new one is added. Assigning the id already
     * held returns without touching memory. A null id removes the stored content sem and leaves the
     * value empty.
     */
    private void setContentIdInternal(Integer contentId)  {         
        if((rootId!=null && this.contentId!=null) || contentId==null){
            if(contentId!=null && this.contentId==contentId) return;
            sess.removeSem(new SemTemplate(rootId,CONTENT,""));             
        }
        if(contentId!=null){
            sess.addSem(new SemTemplate(rootId,CONTENT,contentId));            
        }        
        this.contentId=contentId;
    } 
    /**
     * The type is looked up by the external's simple name in the current language, through
     * getNameId with 108, and must pass isSubType against the category. On failure nothing is
     * written.
     */
    protected void setContent(External ex)throws ConciseException{
        if(categoryId!=null){              
            if(!sess.isSubType(categoryId, sess.getNameId(ex.getSimpleName(), sess.getCurrentLangId(),108))){
                throw new ConciseException("invalid value assigment found, required type: '"
                    +sess.getName(categoryId)+"', found type: '"+ex.getSimpleName()+"'");
            }
        }
        setContentInternal(ex);        
    }
    
    /**
     * If the current content is a MutableExternal of exactly ex's class, it is changed in place
     * through changeExternal and the content id stays the same. Otherwise any old content sem is
     * removed and a new one is added, and its entry becomes contentId.
     */
    private void setContentInternal(External ex) {
         if(contentId!=null){
            if(sess.isExternal(contentId)){
                External oldVal=sess.getExternal(contentId);    
                if(oldVal instanceof MutableExternal && oldVal.getClass().equals(ex.getClass())){                  
                    sess.changeExternal(contentId,(MutableExternal)ex); 
                    return;
                }
            }                       
            SimpleSem s=sess.getSem(rootId,CONTENT);
            if(s!=null) sess.removeSem(s);
        } 
        // A mutable value is not stored as given. A new instance, fetched from ExternalRegistry by
        // ex's simple name, takes ex's value through changeValue and is stored in its place.
        if(ex instanceof MutableExternal){
            try{
                MutableExternal newExt=(MutableExternal)ExternalRegistry.getInstance(ex.getSimpleName());
                newExt.changeValue(ex);
                ex=newExt;
            }catch(Exception e){
                e.printStackTrace();
            }            
        }
        Sem s = sess.addSem(new SemTemplate(rootId,CONTENT,ex));
        contentId=s.getEntry();           
    }     
    
    /**
     * External content goes through setContentInternal. Any other content, or none, is relinked by
     * id. No category check is made here.
     */
    public void copyContent(VarConst vc) throws ConciseException{       
        if(vc.contentId!=null && sess.isExternal(vc.contentId)){
            setContentInternal(sess.getExternal(vc.contentId));
        }else{            
            setContentIdInternal(vc.contentId);
        }
    } 
    
    /**
     * Only the cached id is shared with vc. No content sem is written or removed for this root, so
     * memory keeps its earlier link.
     */
    public void referenceContent(VarConst vc) throws ConciseException{        
        this.contentId=vc.contentId;       
    }
    
    public Integer getContentId() {
        return contentId;
    } 
     
    /**
     * The same category returns early. Otherwise the old requirement sem is removed first, and a
     * null category leaves none stored and none required.
     */
    public void setCategoryId(Integer categoryId) {
        if(categoryId!=null && this.categoryId==categoryId) return;
        sess.removeSem(new SemTemplate(rootId,REQUIREMENT,""));
        if(categoryId!=null){
            sess.addSem(new SemTemplate(rootId,REQUIREMENT,categoryId));              
        }
        this.categoryId=categoryId;
    }
    
    @Override
    public abstract String toString();
    
    public static boolean isVarConst(Session sess, int rootId){
        return Constant.isConst(sess,rootId) || Variable.isVar(sess,rootId);
    }
    
    /**
     * Constant is tried first, so a root that both classes accept comes back as a Constant.
     * Returns null when neither accepts it.
     */
    public static VarConst getVarConst(Session sess,int rootId)throws ConciseException{
        Constant c=Constant.getConstant(sess,rootId);
        if(c!=null) return c;
        Variable v=Variable.getVariable(sess,rootId);
        if(v!=null) return v;        
        return null;
    }      
}
